/*
 * Drives the export screen, opened from the menu with the pro key installed, and compares the CSV
 * files written under FuelLog on the mounted external storage with fixed expected text. It also
 * checks the refusals that write nothing, and the free version, which shows a get-pro button
 * instead of exporting and a dialog instead of importing.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.Phone.answer;
import static ch.velriza.fuellog.Phone.click;
import static ch.velriza.fuellog.Phone.dialogMessage;
import static ch.velriza.fuellog.Phone.string;
import static ch.velriza.fuellog.Phone.text;
import static ch.velriza.fuellog.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** CSV export to the memory card. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	/**
	 * Each section begins with a "## name" line and a header row. Every field is quoted; commas
	 * separate fields, or semicolons with the Excel option.
	 */
	static final String VEHICLES = "## vehicles\n"
			+ "\"make\",\"model\",\"note\",\"distance\",\"volume\",\"consumption\"\n"
			+ "\"VW\",\"Golf\",\"\",\"1\",\"1\",\"1\"\n";
	/**
	 * Mileage has one decimal and fuel and price have three. The third fill-up is partial (1).
	 */
	static final String FILLUPS = "## fillups\n"
			+ "\"make\",\"model\",\"date\",\"mileage\",\"fuel\",\"price\",\"partial\",\"note\"\n"
			+ "\"VW\",\"Golf\",\"2024-01-01\",\"10000.0\",\"40.000\",\"1.500\",\"0\",\"\"\n"
			+ "\"VW\",\"Golf\",\"2024-01-11\",\"10500.0\",\"35.000\",\"1.600\",\"0\",\"\"\n"
			+ "\"VW\",\"Golf\",\"2024-01-20\",\"10800.0\",\"20.000\",\"1.550\",\"1\",\"\"\n"
			+ "\"VW\",\"Golf\",\"2024-02-01\",\"11100.0\",\"25.000\",\"1.500\",\"0\",\"\"\n";

	@Before
	public void mountMemoryCard() {
		// Export needs mounted external storage; without it, Robolectric reports it as not
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "FuelLog");
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** Opens the export screen from the menu, as pro. */
	static ExportActivity openExport(Phone phone) {
		phone.menu(R.id.menu_export_import);
		click(phone.open(ExportImportActivity.class), R.id.export_button);
		return phone.open(ExportActivity.class);
	}

	/** Exports the Golf of StatsTest to the named file with the chosen sections. */
	static void export(ExportActivity export, String name, boolean fillUps, boolean costs, boolean excel) {
		// The name typed here becomes the file name, with spaces replaced by underscores.
		type(export, R.id.export, name);
		((CheckBox) export.findViewById(R.id.fill_ups_checkbox)).setChecked(fillUps);
		((CheckBox) export.findViewById(R.id.costs_checkbox)).setChecked(costs);
		((CheckBox) export.findViewById(R.id.excel_checkbox)).setChecked(excel);
		click(export, R.id.export_button);
	}

	@Test
	public void exportWritesVehiclesAndTheChosenSectionsAndAsksBeforeOverwriting() throws Exception {
		Phone.installProKey();
		Phone phone = StatsTest.golfWithFillUpsAndCosts();
		ExportActivity export = openExport(phone);
		// The destination shows the folder with a trailing slash. The name field defaults to
		// today's date.
		assertEquals(folder().getAbsolutePath() + "/", text(export, R.id.export_destination_text));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(export, R.id.export));

		export(export, "my log", true, true, false);
		// "my log" is written as my_log.csv, and the toast names the full path.
		assertEquals(string(R.string.export_success) + " " + new File(folder(), "my_log.csv").getAbsolutePath(), Phone.toast());
		String written = read("my_log.csv");
		// The sections follow the order vehicles, fill-ups, costs.
		assertTrue(written.startsWith(VEHICLES + FILLUPS + "## costs\n"
				+ "\"make\",\"model\",\"title\",\"date\",\"mileage\",\"costs\",\"note\",\"recurrence\"\n"));
		assertTrue(written.contains("\"VW\",\"Golf\",\"Parking\",\"2024-01-01\",\"\",\"30.420\",\"\",\"3\"\n"));
		assertTrue(written.endsWith("\"VW\",\"Golf\",\"Wash\",\"2024-01-05\",\"\",\"7.000\",\"\",\"2\"\n"));

		// Same file again, so an overwrite question appears. This time costs are off and the Excel
		// option is on.
		export(export, "my_log", true, false, true);
		assertEquals(string(R.string.overwrite_file), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Only the separators between quoted fields change to semicolons, and the costs section is
		// gone.
		assertEquals((VEHICLES + FILLUPS).replace("\",\"", "\";\""), read("my_log.csv"));
	}

	@Test
	public void noCategoryNoNameOrNoDataWriteNothing() {
		Phone.installProKey();
		Phone phone = new Phone();
		phone.start();
		ExportActivity export = openExport(phone);
		// Checks in order: no section chosen, an empty name (which also refills today's date), no
		// data at all, and a car whose only entries are costs while only fill-ups are chosen.
		export(export, "log", false, false, false);
		assertEquals(string(R.string.export_no_category), Phone.toast());
		export(export, "", true, true, false);
		assertEquals(string(R.string.invalid_inputs), Phone.toast());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(export, R.id.export));
		export(export, "log", true, true, false);
		assertEquals(string(R.string.export_no_data), Phone.toast());
		FuelLogDbAdapter db = new FuelLogDbAdapter(export).open();
		db.createCost(db.createCar("VW", "Golf", "", 1, 1, 1), "Wash", "2024-01-05", -1, 7, "", 2);
		export(export, "log", true, false, false);
		assertEquals(string(R.string.export_no_data), Phone.toast());
		// None of the refused exports creates log.csv.
		assertFalse(new File(folder(), "log.csv").exists());
	}

	@Test
	public void freeVersionShowsTheGetProButtonInstead() {
		// Without the pro key package, the layout has no export button.
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		assertTrue(export.findViewById(R.id.export_button) == null);
		click(export, R.id.get_pro_button);
		Intent market = Phone.nextStarted();
		// The get-pro button opens the market page of the pro key package.
		assertEquals("market://details?id=" + ProHandler.PRO_KEY_PACKAGE, market.getDataString());

		ActivityController<ImportActivity> importer = Robolectric.buildActivity(ImportActivity.class).setup();
		assertEquals(string(R.string.no_export_in_free_version), dialogMessage());
		// The importer is torn down once its free-version dialog has been checked.
		importer.pause().stop().destroy();
	}
}
