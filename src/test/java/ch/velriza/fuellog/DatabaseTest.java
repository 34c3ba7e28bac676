/*
 * Builds a version 8 database by hand with the old global unit settings, then opens it the way the
 * app does and checks what the upgrade leaves behind. That covers the fill-up still listed, units
 * copied onto each car, the new note column, a usable costs table, and the old settings removed. A
 * table of cases pins down how each combination of old settings becomes car units.
 */
package ch.velriza.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A version 8 database is upgraded through steps 9, 10 and 11. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/** Writes a version 8 database with one car and one fill-up, and the old unit settings. */
	private static void version8(String length, String volume, String consumption, String inputVolume) {
		Application app = RuntimeEnvironment.getApplication();
		// Any database from an earlier case is deleted so each case starts at version 8.
		app.deleteDatabase("fuellog");
		File file = app.getDatabasePath("fuellog");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The old schema has no note column and no costs table; the upgrade must add both.
		old.execSQL("create table fillups (_id integer primary key autoincrement, carid integer not null, "
				+ "date text not null, mileage real not null, fuel real not null, price real not null, "
				+ "costs real not null, partial integer not null)");
		old.execSQL("create table cars (_id integer primary key autoincrement, make text not null, model text not null)");
		old.execSQL("insert into cars (make, model) values ('VW', 'Golf')");
		old.execSQL("insert into fillups (carid, date, mileage, fuel, price, costs, partial) "
				+ "values (1, '2011-05-01', 1000, 40, 1.5, 60, 0)");
		// Version 8 makes the next open through FuelLogDbAdapter run the upgrade steps.
		old.setVersion(8);
		old.close();
		// The old global settings the upgrade reads and then removes.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("length", length)
				.putString("volume", volume).putString("consumption", consumption)
				.putString("input_volume", inputVolume).commit();
	}

	@Test
	public void version8DatabaseOpensInTheAppWithCostsTableAndCarUnits() {
		version8("2", "3", "2", "1");
		Phone phone = new Phone();
		phone.start();
		assertEquals(1, ((FillUpListActivity) phone.tab(0)).getListAdapter().getCount());

		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		Cursor car = db.fetchCar(1);
		assertEquals(2, car.getInt(car.getColumnIndex("distance")));
		assertEquals(3, car.getInt(car.getColumnIndex("volume")));
		// Old settings 2, 3, 2, 1 become car units 2, 3, 3.
		assertEquals(3, car.getInt(car.getColumnIndex("consumption")));
		// The fill-up's note column (index 8) exists after the upgrade and is null for the old
		// row.
		assertNull(db.fetchFillUp(1).getString(8));
		assertTrue(db.createCost(1, "Tax", "2011-01-01", -1, 100, "", 4) > 0);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(phone.main());
		assertFalse(settings.contains("length") || settings.contains("volume")
				|| settings.contains("consumption") || settings.contains("input_volume"));
	}

	@Test
	public void upgradeMapsTheOldUnitSettingsToTheCarsUnits() {
		// Each row: the first four values are written as old settings, and the last three are the
		// distance, volume and consumption units expected on the car.
		String[][] cases = {
				// length, volume, consumption, input_volume -> distance, volume, consumption
				{"1", "1", "1", "1", "1", "1", "1"},
				{"1", "1", "2", "3", "1", "2", "4"},
				{"2", "2", "2", "1", "2", "2", "2"},
				{"1", "5", "1", "1", "1", "5", "26"},
				{"2", "6", "2", "1", "2", "6", "36"},
				{"3", "1", "1", "1", "3", "1", "1"}};
		for (String[] c : cases) {
			version8(c[0], c[1], c[2], c[3]);
			// Opening with the application context runs the upgrade without starting any activity.
			FuelLogDbAdapter db = new FuelLogDbAdapter(RuntimeEnvironment.getApplication()).open();
			Cursor car = db.fetchCar(1);
			String units = car.getInt(4) + "," + car.getInt(5) + "," + car.getInt(6);
			// The message joins the whole case, so a failure shows which row broke.
			assertEquals(String.join(",", c), c[4] + "," + c[5] + "," + c[6], units);
			db.close();
		}
	}
}
