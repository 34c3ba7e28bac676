/*
 * Adds, edits, copies and deletes costs through the costs tab and the cost editor, then checks the
 * grouped list and the stored rows. It also checks how blank fields are stored, which inputs the
 * editor refuses, and the limit on costs in the free version.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.Phone.answer;
import static ch.velriza.fuellog.Phone.click;
import static ch.velriza.fuellog.Phone.dialogMessage;
import static ch.velriza.fuellog.Phone.nextStarted;
import static ch.velriza.fuellog.Phone.row;
import static ch.velriza.fuellog.Phone.string;
import static ch.velriza.fuellog.Phone.text;
import static ch.velriza.fuellog.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The costs tab and the cost editor. */
@RunWith(RobolectricTestRunner.class)
public class CostsTest {

	/** Adds a cost from the costs tab; the recurrence is a spinner position. */
	static void addCost(Phone phone, String title, String amount, String odometer, int recurrence) {
		// Fills in the title, amount and odometer, picks the recurrence, saves, and returns to the
		// tab so the list reloads.
		click(phone.tab(1), R.id.add_cost_button);
		CostEditActivity editor = phone.open(CostEditActivity.class);
		type(editor, R.id.title, title);
		type(editor, R.id.costs, amount);
		type(editor, R.id.odometer, odometer);
		Phone.choose(editor, R.id.recurrenceSpinner, recurrence);
		click(editor, R.id.save);
		phone.back();
	}

	@Test
	public void costsAreGroupedByRecurrenceWithTotalsEditedCopiedAndDeleted() {
		Phone phone = Phone.withGolf();
		// Recurrence spinner position 7 is stored as recurrence 4, checked further down, and
		// appears in the yearly group.
		addCost(phone, "Insurance", "600", "", 7);
		addCost(phone, "Parking", "40", "", 3);
		addCost(phone, "Tyres", "400", "12000", 0);
		addCost(phone, "Wash", "", "", 3);

		ListView list = ((CostsListActivity) phone.tab(1)).getListView();
		// one-time: header, Tyres, footer; monthly: header, Parking, Wash, footer; yearly: ...
		assertEquals(10, list.getCount());
		assertEquals("one-time costs", text(row(list, 0), R.id.title));
		assertEquals("Total: USD 400.00", text(row(list, 0), R.id.sum));
		assertEquals("12000km", text(row(list, 1), R.id.mileage));
		assertEquals("Total: USD 40.00", text(row(list, 3), R.id.sum));
		// Rows: 0 to 2 are one-time, 3 to 6 monthly, 7 to 9 yearly. The Wash row has no amount, so
		// the monthly total is only Parking's 40.
		View wash = row(list, 5);
		assertEquals("Wash", text(wash, R.id.title));
		assertEquals(View.GONE, wash.findViewById(R.id.costs).getVisibility());
		assertEquals("yearly costs", text(row(list, 7), R.id.title));
		// Header rows cannot be clicked.
		assertFalse(list.getAdapter().isEnabled(0));

		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		// Sorted by title, so Insurance comes first.
		Cursor insurance = db.fetchAllCosts("title ASC");
		insurance.moveToFirst();
		long insuranceId = insurance.getLong(0);
		assertEquals(4, insurance.getInt(7));
		// The list row keeps the cost's own database id, so a click passes that id to the editor.
		assertEquals(insuranceId, list.getItemIdAtPosition(8));
		list.performItemClick(list.getChildAt(8), 8, insuranceId);
		CostEditActivity editor = phone.open(CostEditActivity.class);
		// Amounts are shown with three decimals. An odometer stored as not entered shows as an
		// empty field.
		assertEquals("600.000", text(editor, R.id.costs));
		assertEquals("", text(editor, R.id.odometer));
		type(editor, R.id.costs, "650");
		Phone.pickDate(editor, "2024-01-15");
		click(editor, R.id.save);
		phone.back();
		assertEquals("Total: USD 650.00", text(row(list, 7), R.id.sum));

		Phone.longPress(list, 8, R.string.menu_costs_copy);
		phone.open(CostEditActivity.class);
		// turned while copying, the editor still saves a copy
		editor = phone.turn();
		assertEquals("Insurance", text(editor, R.id.title));
		click(editor, R.id.save);
		phone.back();
		assertEquals("Total: USD 1300.00", text(row(list, 7), R.id.sum));
		Cursor copy = db.fetchAllCosts("_id DESC");
		// The copy gets today's date, while the edited original keeps the picked 2024-01-15.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), copy.getString(3));
		assertEquals("2024-01-15", db.fetchCost(insuranceId).getString(3));

		Phone.longPress(list, 1, R.string.menu_costs_delete);
		assertEquals(string(R.string.delete_cost), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// The copy raised the count to 11. Deleting Tyres empties the one-time group, so its
		// header and footer go too: 11 − 3 = 8.
		assertEquals(8, list.getCount());
		Phone.longPress(list, 1, R.string.menu_costs_delete_all);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void blankAmountAndOdometerAreStoredAsNotEnteredAndATitleIsRequired() {
		Phone phone = Phone.withGolf();
		addCost(phone, "Vignette", " ", "", 0);
		Cursor cost = new FuelLogDbAdapter(phone.main()).open().fetchAllCosts();
		// The blank amount and the empty odometer are both stored as -1, in columns 4 and 5.
		assertEquals(-1f, cost.getFloat(4), 0f);
		assertEquals(-1f, cost.getFloat(5), 0f);

		click(phone.tab(1), R.id.add_cost_button);
		CostEditActivity editor = phone.open(CostEditActivity.class);
		// A title of only spaces is refused like an empty one.
		type(editor, R.id.title, "  ");
		type(editor, R.id.costs, "20");
		click(editor, R.id.save);
		assertEquals(string(R.string.invalid_inputs), Phone.toast());
		assertFalse(editor.isFinishing());
		type(editor, R.id.title, "Oil");
		// "1.2.3" is not a number, so saving is refused: the editor stays open and only the
		// Vignette cost exists.
		type(editor, R.id.costs, "1.2.3");
		click(editor, R.id.save);
		assertFalse(editor.isFinishing());
		assertEquals(1, new FuelLogDbAdapter(editor).open().fetchAllCosts().getCount());
	}

	@Test
	public void freeVersionStopsAtFifteenCostsAndProDoesNot() {
		Phone phone = Phone.withGolf();
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		for (int i = 0; i < 15; i++) {
			// Inserted straight into the database for car id 1, bypassing the editor, to reach the
			// limit of 15.
			db.createCost(1, "Parking " + i, "2024-01-01", -1, 5, "", 0);
		}
		click(phone.tab(1), R.id.add_cost_button);
		// At the limit, no editor is started and a dialog reports the count.
		assertNull(nextStarted());
		assertEquals(String.format(string(R.string.limited_costs), 15), dialogMessage());

		// Once the pro key package is installed, the same button opens the editor.
		Phone.installProKey();
		click(phone.tab(1), R.id.add_cost_button);
		phone.open(CostEditActivity.class);
	}
}
