package ch.velriza.fuellog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

public class CarSpinner extends Activity {
	/*
	 * this class implements a car selector based on a spinner. It is a
	 * singleton class which is managing the selected car for all activities.
	 * All parts in a view which has to change according to the selected car
	 * have to implement the CarSpinnerCallBack interface and need to register
	 * after changing the view at the CarSpinner via CarSpinner.register()
	 */
	private FuelLogDbAdapter mDbHelper;

	private static CarSpinner instance = null;
	CarsCursorAdapterSpinner carAdapter;
	private Context context;
	private Activity activity;

	private int carCounter = 0; // number of cars available
	private int carId;
	private int carSpinnerPosition;
	private Button createCarButton;
	private Spinner spinner;
	private SharedPreferences settings;

	private static final String CAR_SPINNER_POSITION = "carspinnerposition"; // key
																				// for
																				// SharedPreferences
																				// entry

	private CarSpinner(Activity context) {
		// The order matters: the activity must be set before the preferences are read, and the
		// saved position must be loaded before initCarSelector so loadSpinner can restore it.
		this.mDbHelper = new FuelLogDbAdapter(context);
		this.mDbHelper.open();
		this.setActiveActivity(context);
		this.loadCarSpinnerPosition();
		this.initCarSelector();
	}

	private void createCarButton() {
		// button for adding a car

		createCarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(context, CarEditActivity.class);
				activity.startActivityForResult(i, 1);
			}
		});
	}

	/**
	 * The argument is used only on the first call. Later calls return the existing instance still
	 * bound to its first activity, so binding another activity needs setActiveActivity followed by
	 * initCarSelector.
	 */
	public static CarSpinner getInstance(Activity context) {
		// getInstance method for the CarSpinner singleton
		if (instance == null) {
			instance = new CarSpinner(context);
		}
		return instance;
	}

	public void setActiveActivity(Activity context) {
		this.activity = context;
		this.context = context;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	/**
	 * updateView runs at once and synchronously on the given callback.
	 */
	public void register(CarSpinnerCallBack callback) {
		// needs to be called after any view transition which requires an update
		// following a car change

		callback.updateView();
	}

	public int getCarId() {
		return this.carId;
	}

	private void loadCarSpinnerPosition() {
		// load last used spinner position from SharedPreferences and set
		// default to 0 if none available

		int pos = 0;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		if (settings.contains(CAR_SPINNER_POSITION)) {
			// The fallback of 1 is never returned because the key is checked first. A missing key
			// gives position 0.
			pos = settings.getInt(CAR_SPINNER_POSITION, 1);
		}
		this.carSpinnerPosition = pos;
	}

	private void saveCarSpinnerPosition() {
		// save current carSPinnerPosition in SharedPreferences

		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt(CAR_SPINNER_POSITION, this.carSpinnerPosition);
		settingsEditor.commit();
	}

	private void loadSpinner() {
		if (mDbHelper.isDbOpen() == false) {
			mDbHelper.open();
		}
		Cursor carsCursor = mDbHelper.fetchAllCars();

		// The activity that shows the spinner manages its cursor; the cursor this spinner showed
		// before is released.
		if (spinner.getAdapter() != null) {
			Cursor oldCursor = ((CarsCursorAdapterSpinner) spinner.getAdapter()).getCursor();
			activity.stopManagingCursor(oldCursor);
			oldCursor.close();
		}
		activity.startManagingCursor(carsCursor);

		// With no car only the create button shows, and carId keeps its earlier value. With one
		// car the spinner is hidden, that car is chosen directly and position 0 is saved.
		if (carsCursor.getCount() <= 0) {
			spinner.setVisibility(View.GONE);
			createCarButton.setVisibility(View.VISIBLE);
		} else if (carsCursor.getCount() == 1) {
			spinner.setVisibility(View.GONE);
			createCarButton.setVisibility(View.GONE);
			this.carSpinnerPosition = 0;
			this.saveCarSpinnerPosition();
			String strId = carsCursor.getString(carsCursor
					.getColumnIndexOrThrow("_id"));
			this.carId = Integer.parseInt(strId);
		} else {
			spinner.setVisibility(View.VISIBLE);
			createCarButton.setVisibility(View.GONE);
		}

		carAdapter = new CarsCursorAdapterSpinner(context,
				android.R.layout.simple_spinner_item, android.R.id.text1,
				carsCursor);

		carAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Refreshed on every load, so carsCount follows reloadCars.
		carCounter = carAdapter.getCount();
		spinner.setAdapter(carAdapter);

		// set the last selected car

		if (this.carSpinnerPosition >= carsCursor.getCount()) {
			spinner.setSelection(0);
		} else {
			spinner.setSelection(this.carSpinnerPosition);
		}

		// Each selection saves the position, reads the row's _id and calls updateView on the
		// active activity. That activity must implement CarSpinnerCallBack or the cast throws
		// ClassCastException.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				carSpinnerPosition = pos;
				saveCarSpinnerPosition();

				Cursor mCursor = (Cursor) parent.getItemAtPosition(pos);
				String strId = mCursor.getString(mCursor
						.getColumnIndexOrThrow("_id"));
				carId = Integer.parseInt(strId);
				register((CarSpinnerCallBack) activity);

			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});

	}

	/**
	 * The current activity's layout must contain R.id.no_car_button and R.id.spinner, since both
	 * are looked up through it.
	 */
	public void initCarSelector() {
		// Initialize the spinner for selecting the car
		createCarButton = (Button) ((Activity) context)
				.findViewById(R.id.no_car_button);
		spinner = (Spinner) ((Activity) context).findViewById(R.id.spinner);
		this.createCarButton();
		this.loadSpinner();
	}

	public void reloadCars() {

		loadSpinner();
	}

	public int carsCount() {
		// returns the number of available cars
		return carCounter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
