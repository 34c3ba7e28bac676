/*
 * Exports the app's vehicles, plus the chosen fill-ups and costs, from the database to a CSV file
 * on external storage. When the add-on is present, onCreate builds the form and proposes a
 * date-based file name, and the button runs createExportFile. That method checks storage, the file
 * name and the chosen categories, may ask before overwriting, and then calls exportCsv. exportCsv
 * fetches cursors into fields, prepareData turns them into text in one shared buffer, and
 * writeData writes that buffer to exportFile. Each section starts with an unquoted marker line and
 * a quoted header of column names, and fields are joined by a comma or, with the Excel box
 * checked, a semicolon.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class ExportActivity extends Activity

{

	private UnitManager unitManager;
	private OutputFormatter outputFormatter;

	/**
	 * Opened in onCreate for both layouts and closed in onDestroy, so it stays open for the
	 * activity's whole life.
	 */
	private FuelLogDbAdapter mDbHelper;

	private File root;
	private File folder;
	/**
	 * Set by createExportFile before exportCsv runs; exportCsv and writeData read it for the
	 * target path and for the result messages.
	 */
	private File exportFile;

	private TextView exportInfo;
	private TextView exportDestinationText;
	private TextView exportFileExtension;
	private EditText exportDestination;
	private CheckBox exportExcel;
	private CheckBox exportFillups;
	private CheckBox exportCosts;

	/**
	 * Filled by getDataSets. The fill-up and cost cursors stay null until their box is checked
	 * during an export, which is why prepareData tests them for null.
	 */
	private Cursor carsCursor;
	private Cursor fillUpsCursor;
	private Cursor costsCursor;

	/**
	 * appendSeparator picks SEPARATOR_EXCEL when the Excel box is checked, giving for example
	 * "a";"b" instead of "a","b".
	 */
	private final static char SEPARATOR = ',';
	private final static char SEPARATOR_EXCEL = ';';
	private final static char TEXT_LIMITER = '"';
	private final static char NEW_LINE = '\n';

	/**
	 * Holds the whole CSV text before it is written; prepareData empties it first, so a repeated
	 * export does not carry the previous text.
	 */
	private StringBuffer outputStringBuffer;

	private final static String EXPORT_FOLDER = "FuelLog/";
	private final static String FILE_EXTENSION = ".csv";

	/**
	 * Marker lines are written unquoted before each section, so a reader can tell where vehicles,
	 * fill-ups and costs begin.
	 */
	private final static String CATEGORY_CARS = "## vehicles";
	private final static String CATEGORY_FILLUPS = "## fillups";
	private final static String CATEGORY_COSTS = "## costs";

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);

		// Opened before the add-on check so that onDestroy can close it whichever layout is shown.
		mDbHelper = new FuelLogDbAdapter(this);
		mDbHelper.open();

		// Without the add-on the export form is never inflated, so the export views stay unbound
		// and only the purchase button is wired.
		if (ProHandler.isProInstalled(this)) {

			setContentView(R.layout.export);

			setTitle(getString(R.string.export));

			unitManager = UnitManager.getInstance(this);
			outputFormatter = OutputFormatter.getInstance(this);

			exportInfo = (TextView) findViewById(R.id.export_info);
			exportDestinationText = (TextView) findViewById(R.id.export_destination_text);
			exportFileExtension = (TextView) findViewById(R.id.fileextension);
			exportDestination = (EditText) findViewById(R.id.export);
			exportExcel = (CheckBox) findViewById(R.id.excel_checkbox);
			exportFillups = (CheckBox) findViewById(R.id.fill_ups_checkbox);
			exportCosts = (CheckBox) findViewById(R.id.costs_checkbox);

			outputStringBuffer = new StringBuffer();

			// Keeps the soft keyboard closed on entry even though the file name field is editable.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Needs the text views found above, so it must run after them.
			createExportFolderString();

			Button exportButton = (Button) findViewById(R.id.export_button);
			exportButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					createExportFile();
				}
			});
		} else {
			setContentView(R.layout.export_not_pro);

			Button buyPackageButton = (Button) findViewById(R.id.get_pro_button);
			buyPackageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Context context = view.getContext();
					ProHandler.getFuelLogPro(context);
				}
			});
		}
	}

	@Override
	protected void onResume()

	{
		super.onResume();
	}

	@Override
	protected void onPause()

	{
		super.onPause();
	}

	@Override
	protected void onDestroy()

	{
		super.onDestroy();
		mDbHelper.close();
	}

	private void createExportFolderString() {
		root = Environment.getExternalStorageDirectory();
		// The folder is only described here; createExportFile creates it when it is first needed.
		folder = new File(root, EXPORT_FOLDER);

		exportDestinationText.setText(folder.getAbsolutePath() + "/");
		exportFileExtension.setText(FILE_EXTENSION);
		// The default name is today's date as formatted by DateHelper; the user edits only the
		// part before the fixed extension.
		exportDestination.setText(getDefaultFileName());
	}

	private String getDefaultFileName() {
		Calendar date = Calendar.getInstance();
		return DateHelper.date2String(date);
	}

	private void exportCsv() {
		// getDataSets must run first because prepareData reads the cursors it stores. prepareData
		// and writeData then run in order, and a false result from either shows the failure text
		// with the target path.
		if (!getDataSets())
			Toast.makeText(this,
					getResources().getString(R.string.export_no_data),
					Toast.LENGTH_LONG).show();
		else if (prepareData() && writeData())
			Toast.makeText(
					this,
					getResources().getString(R.string.export_success) + " "
							+ exportFile.getAbsolutePath(), Toast.LENGTH_LONG)
					.show();
		else
			Toast.makeText(
					this,
					getResources().getString(R.string.export_failure) + " "
							+ exportFile.getAbsolutePath(), Toast.LENGTH_LONG)
					.show();

	}

	private void createExportFile() {
		String sFileNameMain;
		String sFileName;
		String sFileNameExtension;

		// Storage counts as writable only in the mounted state; otherwise a dialog explains this
		// and nothing else happens.
		if (!externalStorageWriteable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.external_storage_not_writeable)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {

			sFileNameMain = exportDestination.getText().toString();
			sFileNameExtension = exportFileExtension.getText().toString();
			// Whitespace is replaced before validation, so a name made only of spaces turns into
			// an underscore and passes the non-empty check.
			sFileNameMain = noBadChars(sFileNameMain);

			if (correctInputs(sFileNameMain, sFileNameExtension)) {

				if (categorySelected()) {

					sFileName = sFileNameMain + sFileNameExtension;

					// Shows the cleaned name in the field, so the user sees the name actually
					// used.
					exportDestination.setText(sFileNameMain);

					if (!folder.exists())
						folder.mkdirs();

					exportFile = new File(folder, sFileName);

					// An existing file is replaced only after the user confirms, because the write
					// truncates it.
					if (exportFile.exists()) {
						overwriteFile(sFileName);
					} else {
						exportCsv();
					}

				} else {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.export_no_category),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this,
						getResources().getString(R.string.invalid_inputs),
						Toast.LENGTH_SHORT).show();
				// An empty name or a changed extension resets the field to today's default name.
				exportDestination.setText(getDefaultFileName());
			}
		}
	}

	/**
	 * The vehicle section is written only alongside another category, so fill-ups or costs must be
	 * checked; the Excel box does not count.
	 */
	private boolean categorySelected() {

		boolean value = false;

		if (exportFillups.isChecked() || exportCosts.isChecked())
			value = true;

		return value;

	}

	private boolean externalStorageWriteable() {
		boolean value = false;

		String state = Environment.getExternalStorageState();

		// Any other state, such as read-only or removed media, returns false.
		if (Environment.MEDIA_MOUNTED.equals(state))
			value = true;

		return value;
	}

	/**
	 * Example: ("trip_1", ".csv") passes, while ("", ".csv") and ("trip", ".txt") fail; the
	 * extension must match exactly.
	 */
	private boolean correctInputs(String sFileNameMain,
			String sFileNameExtension) {
		boolean correct = false;

		if (!(sFileNameMain.equals(""))
				&& (sFileNameExtension.equals(FILE_EXTENSION)))

		{
			correct = true;
		}

		return correct;
	}

	private String noBadChars(String sFileNameMain) {
		String correctFileName;

		// Each run of whitespace becomes one underscore, so "my  car trip" becomes "my_car_trip";
		// other characters are kept.
		correctFileName = sFileNameMain.replaceAll("\\s+", "_");

		return correctFileName;
	}

	/**
	 * Yes runs the full export, which rewrites the file from scratch. No only closes the dialog
	 * and leaves both the file and the name field as they are.
	 */
	public void overwriteFile(String sFileName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.overwrite_file)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								exportCsv();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private boolean getDataSets() {
		boolean successCars = true;
		boolean successFillups = exportFillups.isChecked();
		boolean successCosts = exportCosts.isChecked();

		// Vehicles are always fetched because their section is written with either category.
		// Managed cursors are tied to the activity's lifecycle.
		carsCursor = mDbHelper.fetchAllCarsExportDataSets();
		startManagingCursor(carsCursor);

		if (carsCursor.getCount() <= 0)
			successCars = false;

		if (exportFillups.isChecked()) {
			fillUpsCursor = mDbHelper.fetchAllFillUpExportDataSets();
			startManagingCursor(fillUpsCursor);
			if (fillUpsCursor.getCount() <= 0)
				successFillups = false;
		}

		if (exportCosts.isChecked()) {
			costsCursor = mDbHelper.fetchAllCostsExportDataSets();
			startManagingCursor(costsCursor);
			if (costsCursor.getCount() <= 0)
				successCosts = false;
		}

		// An unchecked category leaves its flag false, so this fails when there are no vehicles or
		// when every checked category is empty.
		return (successCars) && (successFillups || successCosts);
	}

	/**
	 * Builds the complete text in memory: for example, the line ## vehicles, then the quoted
	 * column names, then one quoted line per vehicle. It always returns true, so only writeData
	 * decides success.
	 */
	private boolean prepareData() {
		outputStringBuffer.setLength(0);

		// The vehicle section is written only when a checked category has rows, which getDataSets
		// already ensures whenever exportCsv gets this far.
		if ((exportFillups.isChecked() && fillUpsCursor != null && fillUpsCursor
				.getCount() > 0)
				|| (exportCosts.isChecked() && costsCursor != null && costsCursor
						.getCount() > 0)) {

			writeCategoryCars();
			int numcols = carsCursor.getColumnCount();
			writeCarLine(numcols, true); // header
			// data
			while (!carsCursor.isAfterLast()) {
				writeCarLine(numcols, false);
				carsCursor.moveToNext();
			}
		}

		if (exportFillups.isChecked() && fillUpsCursor != null
				&& fillUpsCursor.getCount() > 0) {

			writeCategoryFillups();
			// The cursor is moved to its first row explicitly, because the loop reads from the
			// current position until it passes the last row.
			fillUpsCursor.moveToFirst();
			int numcols = fillUpsCursor.getColumnCount();
			writeFillupLine(numcols, true); // header

			// data
			while (!fillUpsCursor.isAfterLast()) {
				writeFillupLine(numcols, false);
				fillUpsCursor.moveToNext();
			}
		}

		if (exportCosts.isChecked() && costsCursor != null
				&& costsCursor.getCount() > 0) {

			writeCategoryCosts();
			costsCursor.moveToFirst();
			int numcols = costsCursor.getColumnCount();
			writeCostLine(numcols, true); // header

			// data
			while (!costsCursor.isAfterLast()) {
				writeCostLine(numcols, false);
				costsCursor.moveToNext();
			}
		}

		return true;

	}

	private boolean writeData()

	{
		// True is returned only when the write, flush and close all complete without an
		// IOException.
		boolean value = false;

		FileWriter writer = null;

		try {
			// FileWriter without the append flag replaces any existing contents of the file.
			writer = new FileWriter(exportFile);
			writer.append(outputStringBuffer.toString());
			writer.flush();
			writer.close();

			value = true;

		} catch (IOException e) {
			e.printStackTrace();
			// A failed write still releases the file.
			try {
				if (writer != null)
					writer.close();
			} catch (IOException ignored) {
			}
		}

		return value;
	}

	private void writeCategoryCars() {
		appendRawData(CATEGORY_CARS);
		appendNewLine();
	}
	
	private void writeCategoryFillups() {
		appendRawData(CATEGORY_FILLUPS);
		appendNewLine();
	}

	private void writeCategoryCosts() {
		appendRawData(CATEGORY_COSTS);
		appendNewLine();
	}

	/**
	 * Header mode writes every column name, and the last one is followed by a newline instead of a
	 * separator. With three columns, names 0 and 1 each get a separator and name 2 ends the line.
	 * Data mode reads six fixed positions, so the car query's column order must match them.
	 */
	private void writeCarLine(int numcols, boolean isHeader) {
		String data;
		String make;
		String model;
		String note;
		int distance;
		int volume;
		int consumption;

		if (isHeader) {
			int i;
			for (i = 0; i < numcols - 1; i++) {
				data = carsCursor.getColumnName(i);
				appendData(data);
				appendSeparator();
			}
			data = isHeader ? carsCursor.getColumnName(i) : carsCursor
					.getString(i);
			appendData(data);
			appendNewLine();

		} else {

			make = carsCursor.getString(0);
			appendData(make);
			appendSeparator();

			model = carsCursor.getString(1);
			appendData(model);
			appendSeparator();

			note = carsCursor.getString(2);
			// Line breaks in the note become underscores so each record stays on one line. A null
			// note is written as an empty field rather than as the text null.
			if (note != null && !note.equals(""))
				note = note.replace(System.getProperty("line.separator"), "_");
			else
				note = "";

			appendData(note);
			appendSeparator();

			distance = carsCursor.getInt(3);
			appendData(String.valueOf(distance));
			appendSeparator();

			volume = carsCursor.getInt(4);
			appendData(String.valueOf(volume));
			appendSeparator();

			consumption = carsCursor.getInt(5);
			appendData(String.valueOf(consumption));
			appendNewLine();

		}
	}

	private void writeFillupLine(int numcols, boolean isHeader)

	{
		String data;
		String note;
		String make;
		String model;
		String date;
		float mileage;
		float fuel;
		float price;
		int partial;

		if (isHeader) {
			{
				int i;
				for (i = 0; i < numcols - 1; i++) {
					data = fillUpsCursor.getColumnName(i);
					appendData(data);
					appendSeparator();
				}
				data = isHeader ? fillUpsCursor.getColumnName(i)
						: fillUpsCursor.getString(i);
				appendData(data);
				appendNewLine();
			}

		} else {

			make = fillUpsCursor.getString(0);
			appendData(make);
			appendSeparator();

			model = fillUpsCursor.getString(1);
			appendData(model);
			appendSeparator();

			date = fillUpsCursor.getString(2);
			appendData(date);
			appendSeparator();

			// Must run before the conversions below, so that mileage, fuel and price use this
			// row's car units rather than the previous row's.
			setCarUnits(make, model);

			mileage = unitManager.db2outputLength(fillUpsCursor.getFloat(3));
			appendData(outputFormatter.oneDecimals(mileage));
			appendSeparator();

			fuel = unitManager.db2outputVolume(fillUpsCursor.getFloat(4));
			appendData(outputFormatter.threeDecimals(fuel));
			appendSeparator();

			// Converts a price per stored volume unit into a price per output unit. For example,
			// if one stored unit equals 0.5 output units, a stored price of 2.0 becomes 4.0.
			price = fillUpsCursor.getFloat(5) / unitManager.db2outputVolume(1);
			appendData(outputFormatter.threeDecimals(price));
			appendSeparator();

			partial = fillUpsCursor.getInt(6);
			// Any non-zero flag is written as 1, so the column holds only 0 or 1.
			appendData(partial == 0 ? "0" : "1");
			appendSeparator();

			note = fillUpsCursor.getString(7);
			if (note != null && !note.equals(""))
				note = note.replace(System.getProperty("line.separator"), "_");
			else
				note = "";

			appendData(note);
			appendNewLine();
		}
	}

	private void writeCostLine(int numcols, boolean isHeader) {
		String data;
		String make;
		String model;
		String title;
		String date;
		float mileage;
		float costs;
		String note;
		int recurrence;

		if (isHeader) {
			int i;
			for (i = 0; i < numcols - 1; i++) {
				data = costsCursor.getColumnName(i);
				appendData(data);
				appendSeparator();
			}
			data = isHeader ? costsCursor.getColumnName(i) : costsCursor
					.getString(i);
			appendData(data);
			appendNewLine();

		} else {

			make = costsCursor.getString(0);
			appendData(make);
			appendSeparator();

			model = costsCursor.getString(1);
			appendData(model);
			appendSeparator();

			title = costsCursor.getString(2);
			appendData(title);
			appendSeparator();

			date = costsCursor.getString(3);
			appendData(date);
			appendSeparator();

			setCarUnits(make, model);

			mileage = unitManager.db2outputLength(costsCursor.getFloat(4));
			// A negative value is exported as an empty quoted field. The check is made on the
			// converted value.
			if (mileage < 0)
				appendData("");
			else
				appendData(outputFormatter.oneDecimals(mileage));
			appendSeparator();

			// Costs are written as stored, without unit conversion.
			costs = costsCursor.getFloat(5);
			if (costs < 0)
				appendData("");
			else
				appendData(outputFormatter.threeDecimals(costs));
			appendSeparator();

			note = costsCursor.getString(6);
			if (note != null && !note.equals(""))
				note = note.replace(System.getProperty("line.separator"), "_");
			else
				note = "";

			appendData(note);
			appendSeparator();

			recurrence = costsCursor.getInt(7);
			appendData(String.valueOf(recurrence));
			appendNewLine();

		}
	}

	/**
	 * setUnits changes the UnitManager instance obtained through getInstance, so later conversions
	 * use this car's units. When no car matches, the previous units stay in effect.
	 */
	private void setCarUnits(String make, String model) {
		// Each row is written in its own car's units, the way ImportActivity reads it back.
		Cursor carCursor = mDbHelper.fetchCarByName(make, model);
		if (carCursor.getCount() > 0)
			unitManager.setUnits(carCursor.getInt(carCursor.getColumnIndex("distance")),
					carCursor.getInt(carCursor.getColumnIndex("volume")),
					carCursor.getInt(carCursor.getColumnIndex("consumption")));
		carCursor.close();
	}

	private void appendData(String data) { // add text limiter
		// Example: ford is appended as "ford", with the quotes included and the data placed
		// between them as given.
		outputStringBuffer.append(TEXT_LIMITER + data + TEXT_LIMITER);
	}

	private void appendRawData(String data) { // do not add text limiter
		outputStringBuffer.append(data);
	}

	private void appendSeparator() {
		if (exportExcel.isChecked())
			outputStringBuffer.append(SEPARATOR_EXCEL);
		else
			outputStringBuffer.append(SEPARATOR);
	}

	private void appendNewLine() {
		outputStringBuffer.append(NEW_LINE);
	}
}
