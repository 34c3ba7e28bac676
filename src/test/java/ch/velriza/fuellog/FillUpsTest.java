/*
 * Drives the fill-ups tab and the fill-up editor through the Phone helper, as a user would. Most
 * tests start from a car added through the UI. The shared fixture adds four fill-ups and switches
 * the price and mileage preferences between them. The tests then check each result twice: in the
 * database, read back through FuelLogDbAdapter, and in the rows the list's adapter builds.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.Phone.answer;
import static ch.velriza.fuellog.Phone.click;
import static ch.velriza.fuellog.Phone.row;
import static ch.velriza.fuellog.Phone.setting;
import static ch.velriza.fuellog.Phone.string;
import static ch.velriza.fuellog.Phone.text;
import static ch.velriza.fuellog.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fill-up list and the fill-up editor. */
@RunWith(RobolectricTestRunner.class)
public class FillUpsTest {

	/**
	 * Returns columns 3, 4 and 5 and the int column 7 of the fill-up at that position, counted
	 * from the lowest mileage. The tests read them as mileage, amount, unit price and partial
	 * flag.
	 */
	private static float[] stored(FuelLogDbAdapter db, int index) {
		Cursor fillUps = db.fetchAllFillUps("mileage ASC");
		// Positions run in ascending mileage order, so index 0 is the oldest fill-up here and not
		// the list's top row.
		fillUps.moveToPosition(index);
		return new float[] {fillUps.getFloat(3), fillUps.getFloat(4), fillUps.getFloat(5), fillUps.getInt(7)};
	}

	/** Four fill-ups in the three price modes and both mileage modes, one of them partial. */
	static Phone golfWithFourFillUps() {
		Phone phone = Phone.withGolf();
		// Uses the price mode in effect when the phone starts, with amount 40 and unit price 1.5.
		phone.addFillUp("2024-01-01", "10000", "40", "1.5", false);
		// Switches to amount-and-costs mode, so 35 and 56 are stored with a unit price of 56 / 35
		// = 1.6.
		setting(Settings.KEY_PRICE, Settings.PRICE_FUEL_COSTS_KEY);
		phone.addFillUp("2024-01-11", "10500", "35", "56", false);
		// In unit-price-and-costs mode, 1.55 and 31 give an amount of 31 / 1.55 = 20 l; this
		// fill-up is also marked partial.
		setting(Settings.KEY_PRICE, Settings.PRICE_PRICE_COSTS_KEY);
		phone.addFillUp("2024-01-20", "10800", "1.55", "31", true);
		setting(Settings.KEY_PRICE, Settings.PRICE_FUEL_PRICE_KEY);
		// From here the mileage is typed as a trip, so 300 is stored as 10800 + 300 = 11100.
		setting(Settings.KEY_MILEAGE, Settings.MILEAGE_TRIP_KEY);
		phone.addFillUp("2024-02-01", "300", "25", "1.5", false);
		return phone;
	}

	@Test
	public void editorComputesTheThirdFieldInEachPriceMode() {
		Phone phone = Phone.withGolf();
		// Each row holds the price-mode key, the two typed inputs and the expected third field
		// with three decimals: 40 × 1.5 = 60.000, 60 / 40 = 1.500 and 60 / 1.5 = 40.000.
		String[][] modes = {{"1", "40", "1.5", "60.000"}, {"2", "40", "60", "1.500"}, {"3", "1.5", "60", "40.000"}};
		for (String[] mode : modes) {
			setting(Settings.KEY_PRICE, mode[0]);
			click(phone.tab(0), R.id.add_fill_up_button);
			FillUpEditActivity editor = phone.open(FillUpEditActivity.class);
			type(editor, R.id.input1, mode[1]);
			type(editor, R.id.input2, mode[2]);
			assertEquals(mode[3], text(editor, R.id.input3));
			// Cancelling finishes the editor, which back() requires before it pops it and resumes
			// the tab for the next mode.
			click(editor, R.id.cancel);
			phone.back();
		}
	}

	@Test
	public void fillUpsOfEachModeAreStoredAndListedWithTheirConsumption() {
		Phone phone = golfWithFourFillUps();
		// A second adapter on the main activity reads the rows straight from the database and
		// bypasses the list's formatting.
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		assertEquals(4, db.fetchAllFillUps().getCount());
		assertEquals(1.6f, stored(db, 1)[2], 0.0001f);
		assertEquals(20f, stored(db, 2)[1], 0.001f);
		assertEquals(1f, stored(db, 2)[3], 0f);
		assertEquals(11100f, stored(db, 3)[0], 0f);

		// The list shows the newest fill-up first, so row 0 is the trip entry at 11100 km.
		ListView list = ((FillUpListActivity) phone.tab(0)).getListView();
		View newest = row(list, 0);
		// Counts the days from 2024-01-20 to 2024-02-01, which is 12.
		assertEquals("(+12 days)", text(newest, R.id.fill_up_days));
		assertEquals(" 11100km", text(newest, R.id.fill_up_mileage));
		// Shows the distance since the previous fill-up: 11100 − 10800.
		assertEquals("+300km", text(newest, R.id.fill_up_trip));
		assertEquals("25.00l", text(newest, R.id.fill_up_fuel));
		assertEquals("USD 1.50/l", text(newest, R.id.fill_up_price));
		// Costs are 25 l × 1.50 = 37.50.
		assertEquals("USD 37.50", text(newest, R.id.fill_up_costs));
		// (25 + 20) l over 600 km; the average is 80 l over 1100 km, so it shows red
		TextView consumption = (TextView) newest.findViewById(R.id.fill_up_consumption);
		assertEquals("7.50l/100km", consumption.getText().toString());
		assertEquals(235, Color.red(consumption.getCurrentTextColor()));
		// A partial fill-up shows a marker in place of a consumption value.
		assertEquals("(partial)", text(row(list, 1), R.id.fill_up_consumption));
		TextView better = (TextView) row(list, 2).findViewById(R.id.fill_up_consumption);
		// The 10500 km fill-up: 35 l over 500 km is 7.00 l/100km, under the average of 80 / 1100 ×
		// 100 ≈ 7.27, so its red part is lower.
		assertEquals("7.00l/100km", better.getText().toString());
		assertTrue(Color.red(better.getCurrentTextColor()) < 235);
		// The oldest fill-up has no earlier mileage to measure from, so its consumption stays
		// empty.
		assertEquals("", text(row(list, 3), R.id.fill_up_consumption));
	}

	@Test
	public void fillUpIsEditedAsEnteredAndDeleted() {
		Phone phone = golfWithFourFillUps();
		FillUpListActivity fillUps = phone.tab(0);
		ListView list = fillUps.getListView();
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		FillUpEditActivity editor = phone.open(FillUpEditActivity.class);
		// The editor shows the trip as it was typed, 300.0, and not the stored 11100.
		assertEquals("300.0", text(editor, R.id.mileage));
		assertEquals("25.000", text(editor, R.id.input1));
		assertEquals("1.500", text(editor, R.id.input2));
		assertEquals("37.500", text(editor, R.id.input3));
		type(editor, R.id.mileage, "400");
		Phone.pickDate(editor, "2024-02-02");
		// The typed trip and the picked date must survive a pause, stop and restart of the editor
		// before they are saved.
		phone.leaveAndReturn();
		click(editor, R.id.save);
		phone.back();
		// The new trip gives 10800 + 400 = 11200, and 2024-01-20 to 2024-02-02 is 13 days.
		assertEquals(" 11200km", text(row(list, 0), R.id.fill_up_mileage));
		assertEquals("(+13 days)", text(row(list, 0), R.id.fill_up_days));

		Phone.longPress(list, 0, R.string.menu_fillups_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, list.getCount());
		// The delete-all entry in the context menu empties the list after its own confirmation.
		Phone.longPress(list, 0, R.string.menu_fillups_delete_all);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void milesAndGallonsAreStoredAsKilometersAndLitersAndShownBack() {
		Phone phone = new Phone();
		phone.start();
		// Spinner positions 1, 1 and 1 choose the car's distance, volume and consumption units;
		// the values below show miles, gallons and mpg.
		phone.addCar("Ford", "Ranger", 1, 1, 1);
		phone.addFillUp("2024-03-01", "1000", "10", "3", false);
		phone.addFillUp("2024-03-08", "1300", "10", "3", false);
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		float[] newest = stored(db, 1);
		// 1300 mi / 0.621371 ≈ 2092.14 km; 10 gal ≈ 37.854 l; 3 USD/gal ÷ 3.7854 ≈ 0.7925 USD/l.
		assertEquals(2092.14f, newest[0], 0.01f);
		assertEquals(37.854f, newest[1], 0.001f);
		assertEquals(0.7925f, newest[2], 0.0001f);

		View row = row(((FillUpListActivity) phone.tab(0)).getListView(), 0);
		assertEquals(" 1300mi", text(row, R.id.fill_up_mileage));
		assertEquals("10.00gal", text(row, R.id.fill_up_fuel));
		assertEquals("USD 3.00/gal", text(row, R.id.fill_up_price));
		// 300 mi on 10 gal gives 30 mpg.
		assertEquals("30.00mpg", text(row, R.id.fill_up_consumption));
	}

	@Test
	public void editorRefusesAnEmptyRequiredField() {
		Phone phone = Phone.withGolf();
		click(phone.tab(0), R.id.add_fill_up_button);
		FillUpEditActivity editor = phone.open(FillUpEditActivity.class);
		// The mileage field is left empty while both price inputs are filled.
		type(editor, R.id.input1, "40");
		type(editor, R.id.input2, "1.5");
		click(editor, R.id.save);
		assertEquals(string(R.string.invalid_inputs), Phone.toast());
		// The editor stays open and stores nothing, so the user can correct the input.
		assertFalse(editor.isFinishing());
		assertEquals(0, new FuelLogDbAdapter(editor).open().fetchAllFillUps().getCount());
	}

	@Test
	public void noteIsForProOnly() {
		Phone phone = Phone.withGolf();
		click(phone.tab(0), R.id.add_fill_up_button);
		FillUpEditActivity editor = phone.open(FillUpEditActivity.class);
		// Without the pro key package the note field is disabled and shows the pro-only text in
		// place of an input.
		assertFalse(editor.findViewById(R.id.note).isEnabled());
		assertEquals(string(R.string.proonly), text(editor, R.id.note));
		click(editor, R.id.cancel);
		phone.back();

		// Installing the key package is enough to enable the field for the next editor opened.
		Phone.installProKey();
		click(phone.tab(0), R.id.add_fill_up_button);
		editor = phone.open(FillUpEditActivity.class);
		assertTrue(editor.findViewById(R.id.note).isEnabled());
		type(editor, R.id.mileage, "10000");
		type(editor, R.id.input1, "40");
		type(editor, R.id.input2, "1.5");
		type(editor, R.id.note, "Full tank");
		click(editor, R.id.save);
		phone.back();
		View row = row(((FillUpListActivity) phone.tab(0)).getListView(), 0);
		assertEquals("Full tank", text(row, R.id.fill_up_note));
	}
}
