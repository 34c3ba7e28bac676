/*
 * Drives the car list, the car editor and the car selector shared by the four tabs, then checks
 * the screens and the database after each step. The tests also show how a car's units are named
 * and how its statistics are derived from its fill-ups.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car list, the car editor and the car selector of the tabs. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	/**
	 * Looks up a car's id by make and model, reading column 0 of the fetched row, and closes its
	 * own adapter.
	 */
	static long carId(Activity context, String make, String model) {
		FuelLogDbAdapter db = new FuelLogDbAdapter(context).open();
		long id = db.fetchCarByName(make, model).getLong(0);
		db.close();
		return id;
	}

	@Test
	public void carsAreAddedListedEditedAndDeletedWithTheirEntries() {
		Phone phone = Phone.withGolf();
		phone.addCar("Ford", "Ranger", 1, 1, 1);
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		long golf = carId(phone.main(), "VW", "Golf");
		db.createFillUp(golf, "2024-01-01", 10000, 40, 1.5f, 60, 0, "");
		// The second fill-up closes the interval: 10500 − 10000 = 500 km on 35 l gives 7.00
		// l/100km. The first fill-up's 40 l is not counted.
		db.createFillUp(golf, "2024-01-11", 10500, 35, 1.5f, 52.5f, 0, "");
		db.createCost(golf, "Tax", "2024-01-01", -1, 200, "", 4);

		phone.menu(R.id.menu_cars);
		CarsListActivity cars = phone.open(CarsListActivity.class);
		ListView list = cars.getListView();
		// Ford is on row 0 and the Golf on row 1; the later row numbers rely on this order.
		assertEquals(2, list.getCount());
		View ford = row(list, 0);
		assertEquals("Ford Ranger", text(ford, R.id.car_makemodel));
		// Unit indexes 1, 1, 1 are shown as mi, gal, mpg; the Golf's row shows km, l, l/100km.
		assertEquals("mi, gal, mpg", text(ford, R.id.units));
		// With no fill-ups, the Ford row hides its mileage.
		assertEquals(View.GONE, ford.findViewById(R.id.mileage).getVisibility());
		View vw = row(list, 1);
		assertEquals("km, l, l/100km", text(vw, R.id.units));
		assertEquals("500km", text(vw, R.id.mileage));
		assertEquals("2 Fill-ups", text(vw, R.id.fillups));
		assertEquals("7.00l/100km", text(vw, R.id.consumption));
		assertEquals(View.GONE, vw.findViewById(R.id.note).getVisibility());

		// The id passed here is the Golf's, so the editor loads that car.
		list.performItemClick(list.getChildAt(1), 1, golf);
		CarEditActivity editor = phone.open(CarEditActivity.class);
		assertEquals("Golf", text(editor, R.id.model));
		assertEquals(0, ((Spinner) editor.findViewById(R.id.consumptionSpinner)).getSelectedItemPosition());
		type(editor, R.id.model, "Golf Variant");
		type(editor, R.id.note, "Company car");
		// Text typed into the editor must survive the activity being left and resumed.
		phone.leaveAndReturn();
		assertEquals("Golf Variant", text(editor, R.id.model));
		click(editor, R.id.save);
		// Going back resumes the list, whose onResume refetch shows the new model and note.
		phone.back();
		assertEquals("VW Golf Variant", text(row(list, 1), R.id.car_makemodel));
		assertEquals("Company car", text(row(list, 1), R.id.note));

		// Deleting the Golf also deletes its two fill-ups and its cost, checked through the
		// database below.
		Phone.longPress(list, 1, R.string.menu_cars_delete);
		assertEquals(string(R.string.delete_car), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		assertEquals(0, db.fetchAllFillUps().getCount());
		assertEquals(0, db.fetchAllCosts().getCount());

		// the fill-ups and costs tables are empty now: delete all still removes every car
		Phone.longPress(list, 0, R.string.menu_cars_delete_all);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
		assertEquals(0, db.fetchAllCars().getCount());
	}

	@Test
	public void carEditorNeedsMakeAndModel() {
		Phone phone = new Phone();
		phone.start();
		phone.menu(R.id.menu_cars);
		click(phone.open(CarsListActivity.class), R.id.add_car_button);
		CarEditActivity editor = phone.open(CarEditActivity.class);
		type(editor, R.id.make, "VW");
		click(editor, R.id.save);
		assertEquals(string(R.string.invalid_inputs), Phone.toast());
		assertFalse(editor.isFinishing());
		FuelLogDbAdapter db = new FuelLogDbAdapter(editor).open();
		assertEquals(0, db.fetchAllCars().getCount());
	}

	/**
	 * Covers the selector in three states: no car, where each tab shows the no-car button; one
	 * car, where the spinner stays hidden; and two cars, where the choice is shared across tabs
	 * and kept after a restart.
	 */
	@Test
	public void carSelectorOffersTheEditorUntilThereIsACarAndEveryTabFollowsTheChoice() {
		Phone phone = new Phone();
		phone.start();
		for (int i = 0; i < 4; i++) {
			Activity tab = phone.tab(i);
			assertEquals(View.VISIBLE, tab.findViewById(R.id.no_car_button).getVisibility());
			assertEquals(View.GONE, tab.findViewById(R.id.spinner).getVisibility());
		}
		click(phone.tab(3), R.id.no_car_button);
		assertEquals(CarEditActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Adding a fill-up without a car raises the no_car dialog, and answering yes opens the car
		// editor.
		click(phone.tab(0), R.id.add_fill_up_button);
		assertEquals(string(R.string.no_car), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(CarEditActivity.class.getName(), nextStarted().getComponent().getClassName());

		phone.addCar("VW", "Golf", 0, 0, 0);
		long golf = carId(phone.main(), "VW", "Golf");
		FillUpListActivity fillUps = phone.tab(0);
		assertEquals(View.GONE, fillUps.findViewById(R.id.spinner).getVisibility());
		assertEquals(View.GONE, fillUps.findViewById(R.id.no_car_button).getVisibility());
		click(fillUps, R.id.add_fill_up_button);
		Intent editor = nextStarted();
		assertEquals(FillUpEditActivity.class.getName(), editor.getComponent().getClassName());
		// The fill-up editor receives the only car's id in the "carid" extra.
		assertEquals(golf, editor.getLongExtra("carid", 0));

		phone.addCar("Audi", "A4", 0, 0, 0);
		fillUps = phone.tab(0);
		assertEquals(View.VISIBLE, fillUps.findViewById(R.id.spinner).getVisibility());
		// With the Audi added, position 1 is the Golf. Choosing it in one tab also selects it in
		// the costs tab.
		Phone.choose(fillUps, R.id.spinner, 1);
		assertEquals(golf, fillUps.carId);
		CostsListActivity costs = phone.tab(1);
		assertEquals(golf, costs.carId);
		assertEquals(1, ((Spinner) costs.findViewById(R.id.spinner)).getSelectedItemPosition());

		// The chosen car is still selected after the app restarts.
		phone.restart();
		assertEquals(golf, ((FillUpListActivity) phone.tab(0)).carId);
	}
}
