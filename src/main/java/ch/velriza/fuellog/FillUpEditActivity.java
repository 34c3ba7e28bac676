/*
 * Provides the Android screen for adding or editing one fuel fill-up of a car: date, mileage, a
 * partial flag, a note, and two of three linked money and volume values, with the third computed
 * as the user types. onCreate takes the row id and car id from saved state or intent extras, sets
 * the car's units on the shared OutputFormatter, lays out and labels the inputs, then
 * populateFields loads an existing row. Edits to inputs 1 and 2 go through afterTextChanged to
 * fillInput3. Save runs invalidInputs and then saveState, which converts input units to database
 * units, turns a trip distance into an odometer reading, and inserts or updates the row.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Implements TextWatcher so the activity itself can be registered on inputs 1 and 2 in
 * setInputFields.
 */
public class FillUpEditActivity extends Activity implements TextWatcher {

	/**
	 * Opened in onCreate before any fetch and closed in onDestroy.
	 */
	private FuelLogDbAdapter mDbHelper;

	/**
	 * The three label, edit and unit triplets have no fixed meaning: setInputFields assigns fuel,
	 * volume costs and total costs to them according to the price setting, and input 3 is always
	 * the derived, read-only one.
	 */
	private TextView mInput1Text;
	private TextView mInput2Text;
	private TextView mInput3Text;

	private TextView mInput1UnitText;
	private TextView mInput2UnitText;
	private TextView mInput3UnitText;

	private EditText mInput1Edit;
	private EditText mInput2Edit;
	private EditText mInput3Edit;

	private TextView mMileageUnitText;
	private TextView mMileageOdometerText;

	private ImageButton mHelpButtonPartial;

	private Button mDateButton;
	private Button mNowButton;

	private EditText mMileageText;
	private CheckBox mPartialCheckbox;
	private EditText mNoteEdit;

	/**
	 * Null means a new entry is being added; saveState sets it to the new id after a successful
	 * insert.
	 */
	private Long mRowId;
	private Long mCarId;

	/**
	 * Shared by the date dialog, setToday and populateFields; updateDisplay and the dialog
	 * callbacks always read the current instance.
	 */
	private Calendar date;

	private OutputFormatter outputFormatter;
	private UnitManager unitManager;

	/**
	 * Holds the most recent help dialog so onDestroy can dismiss it if it is still showing.
	 */
	private AlertDialog alert;

	/**
	 * Passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker reports a zero-based month, the same base Calendar.set expects, so no
			// adjustment is needed.
			date.set(year, month, day);
			updateDisplay();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new FuelLogDbAdapter(this);
		// Must be opened before fetchCar and fetchFillUp are called further down.
		mDbHelper.open();

		// Initialize singletons
		outputFormatter = OutputFormatter.getInstance(this);
		unitManager = UnitManager.getInstance(this);

		setContentView(R.layout.fill_up_edit);
		setTitle(R.string.menu_fillups_edit);

		mDateButton = (Button) findViewById(R.id.date);
		mNowButton = (Button) findViewById(R.id.today);
		mHelpButtonPartial = (ImageButton) findViewById(R.id.help);

		mMileageText = (EditText) findViewById(R.id.mileage);

		setInputFields();

		mPartialCheckbox = (CheckBox) findViewById(R.id.partial);
		mNoteEdit = (EditText) findViewById(R.id.note);
		mMileageUnitText = (TextView) findViewById(R.id.unit_distance);
		mMileageOdometerText = (TextView) findViewById(R.id.fillupmileage);

		date = Calendar.getInstance();

		Button saveButton = (Button) findViewById(R.id.save);
		Button cancelButton = (Button) findViewById(R.id.cancel);

		// Runs after setInputFields because it needs the edit fields found there.
		setInputTypes();

		// If activity will be resumed later
		mRowId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("_id");
		// If activity is launched new
		if (mRowId == null) {
			Bundle extras = getIntent().getExtras();
			// An _id extra means an existing fill-up is being edited; without it the screen adds a
			// new one.
			mRowId = extras.containsKey("_id") ? Long.valueOf(extras.getLong("_id")) : null;
		}

		// If activity will be resumed later
		mCarId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("carid");
		// If activity is launched new
		if (mCarId == null) {
			Bundle extras = getIntent().getExtras();
			// getLong returns 0 when the carid key is absent from the extras.
			mCarId = extras != null ? Long.valueOf(extras.getLong("carid")) : null;
		}

		Cursor car = mDbHelper.fetchCar(mCarId);
		startManagingCursor(car);
		if (car.getCount() >= 1) {
			int distanceUnit = car.getInt(car.getColumnIndexOrThrow("distance"));
			int volumeUnit = car.getInt(car.getColumnIndexOrThrow("volume"));
			int consumptionUnit = car.getInt(car.getColumnIndexOrThrow("consumption"));

			// The car's stored unit codes configure the shared formatter, which later supplies
			// unit labels and the number and date formats used by populateFields.
			outputFormatter.setUnits(distanceUnit, volumeUnit, consumptionUnit);
		}

		// Hide the keyboard when editing, show it when adding a new entry
		if(mRowId!=null){
			// Hidden soft-input state is requested only when a row id exists.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		mNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setToday();
			}
		});

		// Listen to button clicks
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The activity finishes only when these inputs are complete and saveState could
				// parse them; otherwise it stays open with a message.
				if (!invalidInputs()) {
					if (saveState()) {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					makeToast(R.string.invalid_inputs);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		mHelpButtonPartial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is built on each click; only the latest one is kept in alert.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(R.string.info);
				builder.setIcon(R.drawable.icon);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				View helpView = View.inflate(view.getContext(), R.layout.dialog_help, null);

				TextView help = (TextView) helpView.findViewById(R.id.help);
				help.setText(getString(R.string.help_fillups_partial));

				builder.setView(helpView);
				alert = builder.create();
				alert.show();
			}
		});

		// Shows the current date first; for an existing row populateFields then replaces it with
		// the stored date.
		updateDisplay();
		// Filled once here, so a pause keeps the typed text and the note, and a recreated screen
		// gets them back after onCreate.
		populateFields();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing here matches the open in onCreate; dismissing the help dialog keeps its window
		// from outliving the activity.
		mDbHelper.close();
		if (alert != null) {
			alert.dismiss();
		}
	}

	/**
	 * Binds the nine input views and labels them for one of three price modes: fuel and price give
	 * total costs, fuel and total costs give price, or price and total costs give fuel. If the
	 * price setting matches none of the three keys, the labels keep their layout text.
	 */
	private void setInputFields() {
		mInput1Text = (TextView) findViewById(R.id.input1_text);
		mInput2Text = (TextView) findViewById(R.id.input2_text);
		mInput3Text = (TextView) findViewById(R.id.input3_text);

		mInput1Edit = (EditText) findViewById(R.id.input1);
		mInput2Edit = (EditText) findViewById(R.id.input2);
		mInput3Edit = (EditText) findViewById(R.id.input3);

		mInput1UnitText = (TextView) findViewById(R.id.input1_unit);
		mInput2UnitText = (TextView) findViewById(R.id.input2_unit);
		mInput3UnitText = (TextView) findViewById(R.id.input3_unit);

		// Input 3 is never typed into; fillInput3 and populateFields write it.
		mInput3Edit.setEnabled(false);
		mInput3Edit.setTextColor(0xffffffff);

		if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_PRICE_KEY)) {
			// Input 1: Fuel
			mInput1Text.setText(getResources().getText(R.string.fuel));
			mInput1UnitText.setText(outputFormatter.getVolumeUnit());

			// Input 2: Volume costs
			mInput2Text.setText(getResources().getText(R.string.volume_costs));
			mInput2UnitText.setText(outputFormatter.getPriceUnit());

			// Input 3: Total costs
			mInput3Text.setText(getResources().getText(R.string.total_costs));
			mInput3UnitText.setText(outputFormatter.getInputCostsUnit());
		} else {
			if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_COSTS_KEY)) {
				// Input 1: Fuel
				mInput1Text.setText(getResources().getText(R.string.fuel));
				mInput1UnitText.setText(outputFormatter.getVolumeUnit());

				// Input 2: Total costs
				mInput2Text.setText(getResources().getText(R.string.total_costs));
				mInput2UnitText.setText(outputFormatter.getInputCostsUnit());

				// Input 3: Volume costs
				mInput3Text.setText(getResources().getText(R.string.volume_costs));
				mInput3UnitText.setText(outputFormatter.getPriceUnit());
			} else {
				if (unitManager.getPriceValue().equals(Settings.PRICE_PRICE_COSTS_KEY)) {
					// Input 1: Volume costs
					mInput1Text.setText(getResources().getText(R.string.volume_costs));
					mInput1UnitText.setText(outputFormatter.getPriceUnit());

					// Input 2: Total costs
					mInput2Text.setText(getResources().getText(R.string.total_costs));
					mInput2UnitText.setText(outputFormatter.getInputCostsUnit());

					// Input 3: Fuel
					mInput3Text.setText(getResources().getText(R.string.fuel));
					mInput3UnitText.setText(outputFormatter.getVolumeUnit());
				}
			}
		}

		// Only inputs 1 and 2 are marked required, matching the fields invalidInputs checks.
		mInput1Text.append(" *");
		mInput2Text.append(" *");

		// Because these listeners are attached here, later setText calls on inputs 1 and 2,
		// including those in populateFields and invalidInputs, also trigger fillInput3.
		mInput1Edit.addTextChangedListener(this);
		mInput2Edit.addTextChangedListener(this);
	}

	/**
	 * Recomputes input 3 from inputs 1 and 2 for the active price mode. Characters other than
	 * digits and dots are ignored, so "40 l" is read as 40. If either input is empty, input 3 is
	 * cleared; if a string still fails to parse, such as "1.2.3", the exception is swallowed and
	 * input 3 keeps its old text.
	 */
	private void fillInput3() {

		String input1String = mInput1Edit.getText().toString().replaceAll("[^0-9\\.]", "");
		String input2String = mInput2Edit.getText().toString().replaceAll("[^0-9\\.]", "");

		if ((input1String.equals("")) || (input2String.equals(""))) {
			mInput3Edit.setText("");
		} else {
			try {
				float input1 = Float.parseFloat(input1String);
				float input2 = Float.parseFloat(input2String);
				float input3 = 0;

				if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_PRICE_KEY)) {
					float fuel = unitManager.input2dbVolume(input1);
					float volumeCosts = input2 / unitManager.input2dbVolume(1);
					// For example, if input2dbVolume is the identity, 40 volume units at 1.8 per
					// unit give a total of 72.000.
					input3 = fuel * volumeCosts;

					mInput3Edit.setText(outputFormatter.threeDecimals(input3));
				} else {
					if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_COSTS_KEY)) {
						float fuel = unitManager.input2dbVolume(input1);
						float totalCosts = input2;
						float volumeCosts;
						// Both values being zero would make 0 / 0, so the price is set to 0
						// instead.
						if (totalCosts == 0f && fuel == 0f) {
							volumeCosts = 0f;
						} else {
							// The price per database volume unit is divided by db2outputVolume(1)
							// to express it per display unit; with identical units, 90 for 50
							// gives 1.800.
							volumeCosts = (totalCosts / fuel) / unitManager.db2outputVolume(1);
						}

						mInput3Edit.setText(outputFormatter.threeDecimals(volumeCosts));
					} else {
						if (unitManager.getPriceValue().equals(Settings.PRICE_PRICE_COSTS_KEY)) {
							float volumeCosts = input1 / unitManager.input2dbVolume(1);
							float totalCosts = input2;
							float fuel;
							// A zero price or zero total makes the fuel 0 and avoids dividing by a
							// zero price.
							if (volumeCosts == 0f || totalCosts == 0f) {
								fuel = 0f;
							} else {
								// For example, with identical units, a total of 72 at 1.8 per unit
								// gives 40.000 of fuel.
								fuel = (totalCosts / volumeCosts) * unitManager.db2outputVolume(1);
							}

							mInput3Edit.setText(outputFormatter.threeDecimals(fuel));
						}
					}

				}

			} catch (NumberFormatException e) {
			}
		}

	}

	// Sets the date of today
	private void setToday() {
		// Replaces the Calendar, so any date picked earlier is discarded along with its time of
		// day.
		date = Calendar.getInstance();
		updateDisplay();
	}

	// Show proper input Type (Integer or Decimal)
	private void setInputTypes() {

		// All four numeric fields accept decimal numbers. When the keyboard setting is the first
		// value, the raw input type is overridden; the second value leaves these types unchanged.
		mMileageText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mInput1Edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mInput2Edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mInput3Edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		if (unitManager.getKeyboardValue().equals(Settings.KEYBOARD_1_VALUE)) {
			mMileageText.setRawInputType(Configuration.KEYBOARD_12KEY);
			mInput1Edit.setRawInputType(Configuration.KEYBOARD_12KEY);
			mInput2Edit.setRawInputType(Configuration.KEYBOARD_12KEY);
			mInput3Edit.setRawInputType(Configuration.KEYBOARD_12KEY);
		} else {
			if (unitManager.getKeyboardValue().equals(Settings.KEYBOARD_2_VALUE)) {
				// Default qwerty (do nothing)
			}
		}
	}

	// Displays the chosen date as String in the button
	private void updateDisplay() {
		// The date text comes from the shared formatter, so it follows whatever format that
		// formatter is set to.
		String dateText = outputFormatter.dateOutput(date);
		mDateButton.setText(dateText);
	}

	// Initialize DatePickerDialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id to build the dialog; an unknown id returns null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
			break;
		}
		return dialog;
	}

	// Update DatePickerDialog
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Called before every show, so a reused dialog picks up a date changed since it was built,
		// for example by setToday.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
			break;
		}
	}

	// Populates the fields with correct data
	private void populateFields() {

		// Disable note field if Pro version not installed
		if (!ProHandler.isProInstalled(this)) {
			// Without the pro check passing, the note field is disabled and shows a placeholder
			// text in grey.
			mNoteEdit.setEnabled(false);
			mNoteEdit.setText(getString(R.string.proonly));
			mNoteEdit.setTextColor(Color.parseColor("#AAAAAA"));
		} else {

			mNoteEdit.setEnabled(true);
			mNoteEdit.setText("");
			// Copies the mileage field's colours to restore the normal text colour.
			mNoteEdit.setTextColor(mMileageText.getTextColors());
		}

		// If we are editing an existing entry
		if (mRowId != null) {
			Cursor fillUp = mDbHelper.fetchFillUp(mRowId);
			startManagingCursor(fillUp);

			String dateString = fillUp.getString(fillUp.getColumnIndexOrThrow("date"));
			String note = fillUp.getString(fillUp.getColumnIndexOrThrow("note"));

			// Convert date from string to calendar
			DateHelper.string2Date(date, dateString);
			// Displays the fill up as data in button
			mDateButton.setText(outputFormatter.dateOutput(date));

			// Convert mileage from float to proper unit
			float mileage = fillUp.getFloat(fillUp.getColumnIndexOrThrow("mileage"));
			// In trip mode the stored odometer value is shown as a distance: the row after this
			// one in the cursor is taken as the previous fill-up and its mileage subtracted, e.g.
			// 12500 − 12100 = 400. The loop stops before the last row, so if this row is last
			// nothing is subtracted.
			if (unitManager.getMileageValue().equals(Settings.MILEAGE_TRIP_KEY)) {
				Cursor fillUps = mDbHelper.fetchAllFillUpsByCarId(mCarId);
				startManagingCursor(fillUps);
				fillUps.moveToFirst();
				while (!fillUps.isLast()) {
					if (fillUps.getInt(fillUps.getColumnIndexOrThrow("_id")) == mRowId) {
						fillUps.moveToNext();
						float previousMileage = fillUps.getFloat(fillUps.getColumnIndexOrThrow("mileage"));
						mileage -= previousMileage;
						break;
					}
					fillUps.moveToNext();
				}
			}
			// Stored mileage is in database length units and is converted for display here, after
			// the trip subtraction.
			mileage = unitManager.db2outputLength(mileage);

			// Convert fuel from float to proper unit
			float fuel = fillUp.getFloat(fillUp.getColumnIndexOrThrow("fuel"));
			fuel = unitManager.db2outputVolume(fuel);

			mMileageText.setText(outputFormatter.oneDecimals(mileage));

			// Partial = true or false
			if (fillUp.getInt(fillUp.getColumnIndexOrThrow("partial")) == 1) {
				mPartialCheckbox.setChecked(true);
			} else {
				mPartialCheckbox.setChecked(false);
			}

			// Price is stored per liter gallon, calculate it per output unit
			float volumeCosts = fillUp.getFloat(fillUp.getColumnIndexOrThrow("price"));
			// The stored price is per database volume unit; dividing by db2outputVolume(1) gives
			// the price per display unit, the inverse of what saveState stores.
			volumeCosts = volumeCosts / unitManager.db2outputVolume(1);

			float totalCosts = fillUp.getFloat(fillUp.getColumnIndexOrThrow("costs"));

			// Set output values depending on settings
			if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_PRICE_KEY)) {
				// Setting inputs 1 and 2 fires fillInput3, but the following write to input 3
				// replaces that result with the stored value.
				mInput1Edit.setText(outputFormatter.threeDecimals(fuel));
				mInput2Edit.setText(outputFormatter.threeDecimals(volumeCosts));
				mInput3Edit.setText(outputFormatter.threeDecimals(totalCosts));
			} else {
				if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_COSTS_KEY)) {
					mInput1Edit.setText(outputFormatter.threeDecimals(fuel));
					mInput2Edit.setText(outputFormatter.threeDecimals(totalCosts));
					mInput3Edit.setText(outputFormatter.threeDecimals(volumeCosts));
				} else {
					if (unitManager.getPriceValue().equals(Settings.PRICE_PRICE_COSTS_KEY)) {
						mInput1Edit.setText(outputFormatter.threeDecimals(volumeCosts));
						mInput2Edit.setText(outputFormatter.threeDecimals(totalCosts));
						mInput3Edit.setText(outputFormatter.threeDecimals(fuel));
					}
				}
			}

			// The note is restored only in the same case that enabled the note field above.
			if (ProHandler.isProInstalled(this)) {
				mNoteEdit.setText(note);
			}
		}

		// Display the right units for mileage
		mMileageUnitText.setText(outputFormatter.getLengthUnit());
		// The label depends on the mileage setting; any other value leaves only the " *" marker
		// appended.
		if (unitManager.getMileageValue().equals(Settings.MILEAGE_ODOMETER_KEY)) {
			mMileageOdometerText.setText(getResources().getText(R.string.odometer));
		} else {
			if (unitManager.getMileageValue().equals(Settings.MILEAGE_TRIP_KEY)) {
				mMileageOdometerText.setText(getResources().getText(R.string.trip));
			}
		}
		mMileageOdometerText.append(" *");
	}

	// Store data on pause
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the row id is saved; on recreation onCreate reads it before the intent extras, so
		// an entry inserted before the restart is edited rather than added again.
		outState.putSerializable("_id", mRowId);
	}

	// Save data in database; false when a field fails to parse
	private boolean saveState() {
		// Calls invalidInputs again, which also rewrites the fields with their stripped text.
		if (!invalidInputs()) {
			String dateString = DateHelper.date2String(date);
			String note = "";

			// Read note only if Pro version is installed
			if (ProHandler.isProInstalled(this)) {
				note = mNoteEdit.getText().toString();
			}

			try {
				// Unboxes the car id read in onCreate.
				long carId = mCarId;

				// Convert mileage to db format
				float mileage = unitManager.input2dbLength(Float.parseFloat(mMileageText.getText().toString()));

				// Read partial
				int partial = 0;
				if (mPartialCheckbox.isChecked()) {
					partial = 1;
				}

				float fuel = 0f;
				float volumeCosts = 0f;
				float totalCosts = 0f;

				float input1 = Float.parseFloat(mInput1Edit.getText().toString());
				float input2 = Float.parseFloat(mInput2Edit.getText().toString());

				if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_PRICE_KEY)) {
					fuel = unitManager.input2dbVolume(input1);
					volumeCosts = input2 / unitManager.input2dbVolume(1);
					totalCosts = fuel * volumeCosts;
				} else {
					if (unitManager.getPriceValue().equals(Settings.PRICE_FUEL_COSTS_KEY)) {
						fuel = unitManager.input2dbVolume(input1);
						totalCosts = input2;
						if (totalCosts == 0f && fuel == 0f) {
							volumeCosts = 0f;
						} else {
							// Fuel is already in database units here, so this price is per
							// database volume unit, as stored.
							volumeCosts = totalCosts / fuel;
						}
					} else {
						if (unitManager.getPriceValue().equals(Settings.PRICE_PRICE_COSTS_KEY)) {
							volumeCosts = input1 / unitManager.input2dbVolume(1);
							totalCosts = input2;
							if (volumeCosts == 0f || totalCosts == 0f) {
								fuel = 0f;
							} else {
								fuel = totalCosts / volumeCosts;
							}
						}
					}
				}

				// If we are inserting a new entry
				if (mRowId == null) {

					// Convert mileage to odometer, if a trip value is entered
					if (unitManager.getMileageValue().equals(Settings.MILEAGE_TRIP_KEY)) {
						// Turns a new trip distance into an odometer value: rows are read by
						// mileage descending, and the first one whose date string is not after the
						// new date supplies the base, e.g. trip 400 on base 12100 stores 12500. If
						// no row qualifies, the trip value is stored unchanged. Dates are compared
						// as the strings from DateHelper.date2String.
						Cursor fillUps = mDbHelper.fetchAllFillUpsByCarId(carId, "mileage DESC");
						startManagingCursor(fillUps);
						fillUps.moveToFirst();
						while (!fillUps.isAfterLast()) {

							String previousDate = fillUps.getString(fillUps.getColumnIndexOrThrow("date"));

							if (dateString.compareTo(previousDate) >= 0) {
								float previousTrip = fillUps.getFloat(fillUps.getColumnIndexOrThrow("mileage"));
								mileage += previousTrip;
								break;
							}
							fillUps.moveToNext();
						}
					}

					// A positive id is kept as the row id, so the entry is known as existing from
					// then on.
					long id = mDbHelper.createFillUp(carId, dateString, mileage, fuel, volumeCosts, totalCosts, partial, note);
					if (id > 0) {
						mRowId = id;

					}
				} else {

					// Convert mileage to odometer, if a trip value is entered
					if (unitManager.getMileageValue().equals(Settings.MILEAGE_TRIP_KEY)) {
						// Mirrors the trip subtraction in populateFields: the mileage of the row
						// after this one in the cursor is added back. If this row is last in the
						// cursor, nothing is added.
						Cursor fillUps = mDbHelper.fetchAllFillUpsByCarId(carId);
						startManagingCursor(fillUps);
						fillUps.moveToFirst();
						while (!fillUps.isLast()) {
							int rowId = fillUps.getInt(fillUps.getColumnIndexOrThrow("_id"));
							if (rowId == mRowId) {
								fillUps.moveToNext();
								float lastMileage = fillUps.getFloat(fillUps.getColumnIndexOrThrow("mileage"));
								mileage += lastMileage;
								break;
							}
							fillUps.moveToNext();
						}
					}

					mDbHelper.updateFillUp(mRowId, carId, dateString, mileage, fuel, volumeCosts, totalCosts, partial, note);
				}

			} catch (NumberFormatException e) {
				// Returning false keeps the activity open; the save button finishes only on true.
				makeToast(R.string.invalid_inputs);
				return false;
			}
		}
		return true;
	}

	// If the user did not fill in all fields, do not save
	private boolean invalidInputs() {
		// Strips everything but digits and dots from mileage and inputs 1 and 2 and writes the
		// result back, so the user sees the cleaned text; the writes to inputs 1 and 2 also
		// recompute input 3.
		mMileageText.setText(mMileageText.getText().toString().replaceAll("[^0-9\\.]", ""));
		mInput1Edit.setText(mInput1Edit.getText().toString().replaceAll("[^0-9\\.]", ""));
		mInput2Edit.setText(mInput2Edit.getText().toString().replaceAll("[^0-9\\.]", ""));

		String strMileage = mMileageText.getText().toString();
		String strInput1 = mInput1Edit.getText().toString();
		String strInput2 = mInput2Edit.getText().toString();

		// Only emptiness is checked; malformed numbers are left for saveState's parse to reject.
		return (strMileage.equals("") || strInput1.equals("") || strInput2.equals(""));
	}

	private void makeToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only afterTextChanged is used; the other two TextWatcher callbacks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for every change to input 1 or input 2, because the same listener is registered on
		// both.
		fillInput3();

	}

}
