/*
 * Screen for creating, editing or copying one cost entry of a car. onCreate binds the views and
 * takes the row id, car id and copy flag from saved state or the intent extras. It wires the
 * buttons and fills the form once from the database when a row id is known. Saving requires a
 * non-blank title, strips everything but digits and dots from the numeric fields, converts the
 * odometer to database units, then inserts a row (new or copy) or updates the existing one. One
 * Calendar holds the chosen date for the date button, the picker dialog and the Now button.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class CostEditActivity extends Activity {
	/*
	 * The CostEditActivity handles the editing of a cost entry
	 */

	private EditText mTitleEdit;
	private EditText mOdometerEdit;
	private EditText mCostsEdit;
	private EditText mNoteEdit;

	private TextView mTitleLabel;
	private TextView mOdometerUnit;
	private TextView mCurrency;

	private Button mDateButton;
	private Button mNowButton;
	private ImageButton mHelpButton;

	private Long mRowId;
	private Long mCarId;
	private Calendar date;

	private FuelLogDbAdapter mDbHelper;
	private UnitManager unitManager;
	private OutputFormatter outputFormatter;

	private AlertDialog alert; // Dialog for showing the onscreen help

	/**
	 * Id passed to showDialog; onCreateDialog and onPrepareDialog both switch on it.
	 */
	static final int DATE_DIALOG_ID = 0;

	private boolean copy = false; // used to show wether the cost should be
									// copied or modified

	private Spinner mRecurrenceSpinner;

	/**
	 * Only year, month and day of the shared Calendar change here; its time-of-day fields keep
	 * their previous values.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			date.set(year, monthOfYear, dayOfMonth);
			updateDisplay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new FuelLogDbAdapter(this);
		mDbHelper.open();
		// Both helpers must exist before setInputFields, which reads unit and currency labels from
		// the formatter.
		outputFormatter = OutputFormatter.getInstance(this);
		unitManager = UnitManager.getInstance(this);

		setContentView(R.layout.cost_edit);
		setTitle(R.string.menu_costs_edit);

		Bundle extras = getIntent().getExtras();

		mDateButton = (Button) findViewById(R.id.date);
		mNowButton = (Button) findViewById(R.id.today);
		mHelpButton = (ImageButton) findViewById(R.id.help);

		// Must run before setInputTypes and populateFields, which use the views it looks up.
		setInputFields();

		// Defaults the date to now; populateFields overwrites it for an existing row.
		date = Calendar.getInstance();
		Button saveButton = (Button) findViewById(R.id.save);
		Button cancelButton = (Button) findViewById(R.id.cancel);

		setInputTypes();

		// Saved state wins over the intent, so a recreated screen keeps an id assigned by an
		// earlier save.
		mRowId = (savedInstanceState == null) ? null
				: (Long) savedInstanceState
						.getSerializable("_id");
		if (mRowId == null) {
			extras = getIntent().getExtras();
			mRowId = extras.containsKey("_id") ? extras
					.getLong("_id") : null;
		}
		// The intent's copy flag holds for a recreated screen too, whose row id comes from the
		// saved state.
		copy = extras.containsKey("copy");
		mCarId = (savedInstanceState == null) ? null
				: (Long) savedInstanceState
						.getSerializable("carid");
		if (mCarId == null) {
			extras = getIntent().getExtras();
			mCarId = extras != null ? extras
					.getLong("carid") : null;
		}
		// Editing an existing row starts with the keyboard hidden; a new entry opens it for
		// typing.
		if (mRowId != null) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		mNowButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setToday();

			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The screen closes with RESULT_OK only when the title is present and saveState
				// parsed and wrote the values; otherwise it stays open and shows a toast.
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

			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}

		});

		mDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showDialog builds the picker once through onCreateDialog and calls
				// onPrepareDialog before each later showing.
				showDialog(DATE_DIALOG_ID);
			}
		});

		mHelpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle(R.string.info);
				builder.setIcon(R.drawable.icon);
				// The back key cannot close the help; only the OK button does.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				View helpView = View.inflate(view.getContext(),
						R.layout.dialog_help, null);
				TextView help = (TextView) helpView.findViewById(R.id.help);
				help.setText(getString(R.string.help_costs));
				builder.setView(helpView);
				// Kept in a field so onDestroy can dismiss it if it is still showing.
				alert = builder.create();
				alert.show();
			}

		});

		updateDisplay();
		// Filled once here, so a pause keeps the typed text and a recreated screen gets it back
		// after onCreate.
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
		mDbHelper.close();
		if (alert != null) {
			alert.dismiss();
		}
	}

	private void populateFields() {
		if (mRowId != null) {
			Cursor cost = mDbHelper.fetchCost(mRowId);
			// The cursor is managed by the activity and follows its lifecycle, so it is not closed
			// here.
			startManagingCursor(cost);

			String title = cost.getString(cost
					.getColumnIndexOrThrow("title"));
			String dateString = cost.getString(cost
					.getColumnIndexOrThrow("date"));
			String note = cost.getString(cost
					.getColumnIndexOrThrow("note"));

			// Parses the stored date into the shared Calendar used by the button and the picker.
			DateHelper.string2Date(date, dateString);

			// A copy keeps the row's values but takes today's date; saveState then inserts it as a
			// new row.
			if (copy) {
				setToday(); // set date to today, if copy
			}
			mDateButton.setText(outputFormatter.dateOutput(date));

			float mileage = cost.getFloat(cost
					.getColumnIndexOrThrow("mileage"));
			// -1 marks a blank odometer, which shows as an empty field.
			if (mileage == -1) {
				mOdometerEdit.setText("");
			} else {
				// The stored length is in database units and is converted to the display unit with
				// one decimal.
				mOdometerEdit
						.setText(outputFormatter.oneDecimals(unitManager
								.db2outputLength(mileage)));
			}
			float costs = cost.getFloat(cost
					.getColumnIndexOrThrow("costs"));
			// A blank cost is stored as -1 and shows empty; unlike the odometer, the amount gets
			// no unit conversion.
			if (costs == -1) {
				mCostsEdit.setText("");
			} else {
				mCostsEdit.setText(outputFormatter.threeDecimals(costs));
			}

			mTitleEdit.setText(title);
			mNoteEdit.setText(note);

			int recurrence = cost.getInt(cost
					.getColumnIndexOrThrow("recurrence"));

			// Maps the stored recurrence value back to the spinner position that shows it.
			int recurrenceSpinnerPosition = getRecurrencePosition(recurrence);
			mRecurrenceSpinner.setSelection(recurrenceSpinnerPosition);
		}
	}

	/**
	 * Linear search of recurrenceValues, which runs parallel to the recurrenceEntries shown in the
	 * spinner; a value that is not found falls back to position 0. Example: if only the third
	 * entry equals the stored recurrence, 2 is returned.
	 */
	private int getRecurrencePosition(int recurrence) {
		String[] recurrencesValues = getResources().getStringArray(
				R.array.recurrenceValues);
		int position = 0;
		for (int i = 0; i < recurrencesValues.length; i++) {
			// Comparing with an int unboxes the Integer, so the values are compared numerically.
			if (Integer.valueOf(recurrencesValues[i]) == recurrence) {
				position = i;
				break;
			}
		}
		return position;
	}

	private void setToday() {
		// Replaces the whole Calendar with the current date and time, not just the day.
		date = Calendar.getInstance();
		updateDisplay();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The row id may be one assigned by an earlier save, so a recreated screen updates that
		// row instead of inserting again.
		outState.putSerializable("_id", mRowId);
	}

	/**
	 * A blank cost or odometer is stored as -1. Text such as "1.2.3" passes the character filter
	 * but fails parsing: a toast is shown, nothing is written and false is returned.
	 */
	private boolean saveState() {
		// Re-running the check also strips non-numeric characters, so the parsing below sees only
		// digits and dots.
		if (!invalidInputs()) {
			String[] recurrencesValues = getResources().getStringArray(
					R.array.recurrenceValues);

			float mileage = -1;
			float costs = -1;

			try {
				String dateString = DateHelper.date2String(date);
				String note = mNoteEdit.getText().toString();
				String title = mTitleEdit.getText().toString();
				long carId = mCarId;
				String costsString = mCostsEdit.getText().toString().trim();
				if (!costsString.equals("")) {
					// The cost is stored as typed, with no unit conversion.
					costs = Float.parseFloat(costsString);
				}
				String mileageString = mOdometerEdit.getText().toString()
						.trim();
				if (!mileageString.equals("")) {
					// The odometer is converted from display units to database units before
					// storage.
					mileage = unitManager.input2dbLength(Float
							.parseFloat(mileageString));
				}

				// The selected position indexes recurrenceValues, so that array must line up entry
				// for entry with recurrenceEntries used by the spinner.
				int recurrence = Integer.valueOf(recurrencesValues[mRecurrenceSpinner
						.getSelectedItemPosition()]);

				// A copy always inserts, even though mRowId still holds the source row's id.
				if (mRowId == null || copy) {
					long id = mDbHelper.createCost(carId, title, dateString,
							mileage, costs, note, recurrence);
					// Keeping the new id means it is saved in instance state and any later save
					// updates this row.
					if (id > 0) {
						mRowId = id;
					}
				} else {
					mDbHelper.updateCost(mRowId, carId, title, dateString,
							mileage, costs, note, recurrence);
				}
			} catch (NumberFormatException e) {
				makeToast(R.string.invalid_inputs);
				return false;
			}
		}
		return true;
	}

	private void setInputFields() {
		mTitleLabel = (TextView) findViewById(R.id.titlelabel);
		mTitleEdit = (EditText) findViewById(R.id.title);
		mOdometerEdit = (EditText) findViewById(R.id.odometer);
		mCostsEdit = (EditText) findViewById(R.id.costs);
		mNoteEdit = (EditText) findViewById(R.id.note);
		// The asterisk marks the title as the required field, the only one invalidInputs checks.
		mTitleLabel.append(" *");

		mOdometerUnit = (TextView) findViewById(R.id.unit_distance);
		mOdometerUnit.setText(outputFormatter.getLengthUnit());
		mCurrency = (TextView) findViewById(R.id.currency);
		mCurrency.setText(outputFormatter.getInputCostsUnit());

		mRecurrenceSpinner = (Spinner) findViewById(R.id.recurrenceSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.recurrenceEntries,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mRecurrenceSpinner.setAdapter(adapter);
	}

	private void setInputTypes() {
		// set right digit input type for odometer and costs
		mOdometerEdit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mCostsEdit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// The 12-key raw input type applies only to the first keyboard setting; the second keeps
		// the decimal number type set above.
		if (unitManager.getKeyboardValue().equals(Settings.KEYBOARD_1_VALUE)) {
			mOdometerEdit.setRawInputType(Configuration.KEYBOARD_12KEY);
			mCostsEdit.setRawInputType(Configuration.KEYBOARD_12KEY);
		} else if (unitManager.getKeyboardValue().equals(Settings.KEYBOARD_2_VALUE)) {
		}
	}

	private boolean invalidInputs() {
		// Removes every character except digits and dots from both numeric fields and writes the
		// result back into the views; for example "1,234.5 km" becomes "1234.5".
		mOdometerEdit.setText(mOdometerEdit.getText().toString()
				.replaceAll("[^0-9\\.]", ""));
		mCostsEdit
				.setText(mCostsEdit.getText().toString().replaceAll("[^0-9\\.]", ""));
		// A blank or whitespace-only title is the only condition that counts as invalid.
		return mTitleEdit.getText().toString().trim().equals("") ? true : false;
	}

	private void makeToast(int resId) {
		// Make a little flash on the screen to tell there are some errors.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private void updateDisplay() {

		String dateText = outputFormatter.dateOutput(date);

		mDateButton.setText(dateText);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DATE_DIALOG_ID yields null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener,
					date.get(Calendar.YEAR), date.get(Calendar.MONTH),
					date.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(date.get(Calendar.YEAR),
					date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}
}
