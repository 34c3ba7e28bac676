/*
 * Tests the CSV import screen against files in the folder shared with ExportTest. These files are
 * either the example files the app writes or files built from a fresh export. openImport walks
 * through the menu to the import activity. importFile selects a file and a mode, confirms, and
 * waits for the worker thread's progress dialog to close. The tests then check the toast or error
 * dialog and count the rows in each table. The last test checks that a failed import leaves the
 * data as it was.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.ExportTest.folder;
import static ch.velriza.fuellog.ExportTest.read;
import static ch.velriza.fuellog.Phone.answer;
import static ch.velriza.fuellog.Phone.click;
import static ch.velriza.fuellog.Phone.dialogMessage;
import static ch.velriza.fuellog.Phone.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** CSV import with backup and restore of the database, and the example files. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	@Before
	public void mountMemoryCardAsPro() {
		// Each test needs external storage mounted and the pro key installed before the import
		// screen is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone.installProKey();
	}

	static ImportActivity openImport(Phone phone) {
		// Goes through the menu to the export/import screen, taps its import button, then opens
		// the import activity that starts.
		phone.menu(R.id.menu_export_import);
		click(phone.open(ExportImportActivity.class), R.id.import_button);
		return phone.open(ImportActivity.class);
	}

	/** Imports the file in mode 0 (replace) or 1 (append) and waits for the worker thread. */
	static void importFile(ImportActivity importer, String name, int mode) throws Exception {
		Spinner files = (Spinner) importer.findViewById(R.id.spinner_import_csv);
		// If no entry matches the name, the spinner keeps its current selection.
		for (int i = 0; i < files.getCount(); i++) {
			if (files.getItemAtPosition(i).equals(name)) {
				files.setSelection(i);
			}
		}
		Phone.choose(importer, R.id.import_mode, mode);
		click(importer, R.id.import_button);
		// Confirms the dialog that the import button shows before the work starts.
		answer(AlertDialog.BUTTON_POSITIVE);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls for up to 500 × 10 ms while the latest dialog is a showing ProgressDialog; idling
		// the main looper lets results posted by the worker thread run.
		for (int i = 0; i < 500 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
			Thread.sleep(10);
			Phone.idle();
		}
	}

	static void write(String name, String content) throws Exception {
		// Writes the file into the same folder the import spinner lists.
		Files.write(new File(folder(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static int count(Phone phone, String table) {
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		// Any table name other than "cars" or "fillups" counts the costs.
		Cursor rows = table.equals("cars") ? db.fetchAllCars() : table.equals("fillups") ? db.fetchAllFillUps() : db.fetchAllCosts();
		int count = rows.getCount();
		db.close();
		return count;
	}

	@Test
	public void examplesAreWrittenListedAndImported() throws Exception {
		Phone phone = new Phone();
		phone.start();
		ImportActivity importer = openImport(phone);
		// The first opening creates the import folder and reports it in a dialog.
		assertEquals(string(R.string.created_import_folder), dialogMessage());
		click(importer, R.id.info_button_import_csv);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming the info dialog writes the example files, explanations.txt among them.
		assertTrue(new File(folder(), "explanations.txt").exists());
		Spinner files = (Spinner) importer.findViewById(R.id.spinner_import_csv);
		assertEquals(3, files.getCount());
		assertEquals("example_combined.csv", files.getItemAtPosition(0));

		importFile(importer, "example_combined.csv", 0);
		assertEquals(String.format(string(R.string.import_success), 2, 6, 4, "example_combined.csv"), Phone.toast());
		// the rows' car look-ups leave no cursors behind
		assertEquals(0, shadowOf((Activity) importer).getManagedCursors().size());
		FuelLogDbAdapter db = new FuelLogDbAdapter(importer).open();
		Cursor pickup = db.fetchCarByName("Example", "Pickup");
		assertEquals(2, pickup.getInt(6));
		Cursor fillUps = db.fetchAllFillUpsByCarId(pickup.getLong(0), "mileage ASC");
		assertEquals(40233.6f, fillUps.getFloat(3), 0.1f);
		assertEquals(56.781f, fillUps.getFloat(4), 0.001f);
		// Appending the costs example leaves the 6 fill-ups from the combined file and brings the
		// costs from 4 to 8.
		importFile(importer, "example_costs.csv", 1);
		assertEquals(6, count(phone, "fillups"));
		assertEquals(8, count(phone, "costs"));
	}

	@Test
	public void exportOfCarsInDifferentUnitsIsReproducedInReplaceModeAndAddedInAppendMode() throws Exception {
		Phone phone = StatsTest.golfWithFillUpsAndCosts();
		phone.addCar("Ford", "Ranger", 1, 1, 1);
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		long ford = db.fetchCarByName("Ford", "Ranger").getLong(0);
		// The Ford's values are stored in km, l and per-litre terms, converted so that its export
		// in its own units reads back as 12000.0, 12.500 and 3.459.
		db.createFillUp(ford, "2024-03-01", 12000 / 0.621371f, 12.5f / 0.264172f, 3.459f * 0.264172f, 43.24f, 0, "");
		db.createCost(ford, "Tyres", "2024-03-05", 12400 / 0.621371f, 500, "", 0);
		ExportTest.export(ExportTest.openExport(phone), "golf", true, true, false);
		String exported = read("golf.csv");
		assertTrue(exported.contains("\"Ford\",\"Ranger\",\"2024-03-01\",\"12000.0\",\"12.500\",\"3.459\",\"0\",\"\"\n"));
		assertTrue(exported.contains("\"Ford\",\"Ranger\",\"Tyres\",\"2024-03-05\",\"12400.0\",\"500.000\",\"\",\"0\"\n"));
		assertTrue(exported.contains("\"VW\",\"Golf\",\"2024-01-01\",\"10000.0\",\"40.000\",\"1.500\",\"0\",\"\"\n"));
		// Two leaves close the export screen and the export/import screen and return to the main
		// tab.
		phone.leave();
		phone.leave();
		// The Audi is not in the file, so replace mode must remove it, leaving the file's two
		// cars.
		phone.addCar("Audi", "A4", 0, 0, 0);

		ImportActivity importer = openImport(phone);
		importFile(importer, "golf.csv", 0);
		assertEquals(2, count(phone, "cars"));
		phone.leave();
		phone.leave();
		ExportTest.export(ExportTest.openExport(phone), "again", true, true, false);
		// A second export after the replace must match the first one character for character.
		assertEquals(exported, read("again.csv"));
		phone.leave();
		phone.leave();

		importer = openImport(phone);
		// Appending the same file again adds its fill-ups and costs a second time, while the car
		// count stays at two.
		importFile(importer, "golf.csv", 1);
		assertEquals(2, count(phone, "cars"));
		assertEquals(10, count(phone, "fillups"));
		assertEquals(8, count(phone, "costs"));
	}

	@Test
	public void badFilesAreRefusedAndAFailedImportIsUndone() throws Exception {
		Phone phone = StatsTest.golfWithFillUpsAndCosts();
		ExportTest.export(ExportTest.openExport(phone), "golf", true, true, false);
		String golf = read("golf.csv");
		// A comma as the decimal separator makes that fill-up line invalid.
		write("bad_line.csv", golf.replace("\"10500.0\"", "\"10500,0\""));
		// Keeps only the part from the old fill-up header onward, which the importer reports as
		// the old file format.
		write("old_format.csv", golf.substring(golf.indexOf("\"make\",\"model\",\"date\"")));
		// Moves one fill-up to a car that does not appear in the file.
		write("unknown_car.csv", golf.replace("\"VW\",\"Golf\",\"2024-01-11\"", "\"BMW\",\"M3\",\"2024-01-11\""));
		phone.leave();
		phone.leave();
		ImportActivity importer = openImport(phone);

		importFile(importer, "bad_line.csv", 0);
		assertEquals("Nothing was imported. Fill-up line 2 is not valid. ", dialogMessage());
		importFile(importer, "old_format.csv", 0);
		assertEquals(string(R.string.import_error_import) + string(R.string.import_error_old_fileformat), dialogMessage());
		importFile(importer, "unknown_car.csv", 0);
		assertEquals(string(R.string.import_error_import) + String.format(string(R.string.import_error_create_fillup_car), 3), dialogMessage());

		// After three failed replace imports, the tables still hold the original 1 car, 4 fill-ups
		// and 3 costs, and no backup database file remains.
		assertEquals(1, count(phone, "cars"));
		assertEquals(4, count(phone, "fillups"));
		assertEquals(3, count(phone, "costs"));
		assertFalse(importer.getDatabasePath("fuellog_bak").exists());
	}
}
