/*
 * Lets the user create a car or edit an existing one: make, model, note, and distance, volume and
 * consumption units. The row id comes from saved state or the "_id" intent extra, and null means a
 * new car. populateFields fills the form from the database or from locale defaults. The save
 * button checks that make and model are filled, writes through createCar or updateCar, and
 * finishes with RESULT_OK. Unit choices are stored as spinner position plus one.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class CarEditActivity extends Activity {
	private EditText mMakeText;
    private EditText mModelText;
    private EditText mNoteText;
    private Spinner mDistanceSpinner;
    private Spinner mVolumeSpinner;
    private Spinner mConsumptionSpinner;
    
    /**
     * Null for a new car; set when an id arrives through saved state or the intent, or once a new
     * row has been created.
     */
    private Long mRowId;
    private FuelLogDbAdapter mDbHelper;
    private ImageButton mHelpButton;
    private AlertDialog alert;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new FuelLogDbAdapter(this);
        mDbHelper.open();
      
        setContentView(R.layout.car_edit);
        setTitle(R.string.menu_cars_edit);

        mMakeText = (EditText) findViewById(R.id.make);
        mModelText = (EditText) findViewById(R.id.model);
        mNoteText = (EditText) findViewById(R.id.note);
        Button saveButton = (Button) findViewById(R.id.save);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        mHelpButton = (ImageButton)findViewById(R.id.help);
                
        // Set up help button
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            // The help dialog cannot be cancelled, so only its OK button closes it.
            public void onClick(View view) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.info);
                builder.setIcon(R.drawable.icon);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            	LayoutInflater inflater = LayoutInflater.from(view.getContext());
                View helpView = inflater.inflate(R.layout.dialog_help, null);
                TextView help = (TextView) helpView.findViewById(R.id.help);
                help.setText(getString(R.string.nostartodometerneeded));
                builder.setView(helpView);
                alert = builder.create();
                alert.show();
            }
        });
       
        setSpinners();
        
        // Saved state is read before the intent, so a recreated screen keeps its row id.
        mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras(); 
            // Any extras bundle yields a non-null id, since getLong returns 0 when the key is
            // missing.
            mRowId = extras != null ? extras.getLong("_id")
                                    : null;
        }
        // Editing opens with the keyboard hidden; a new car opens with it shown so the make can be
        // typed.
        if (mRowId != null) {
        	getWindow().setSoftInputMode(
        			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	
        } else {
        	getWindow().setSoftInputMode(
        			WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            	// On failure the screen stays open with its text intact; saveState checks the same
            	// rule again before writing.
            	if (!invalidInputs()) {
                    saveState();
                    setResult(RESULT_OK);
                    finish();
            	} else {
            		makeToast(R.string.invalid_inputs);
            	}
            	
            }

        });
                
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            	// Nothing is written, and the caller receives RESULT_CANCELED.
            	setResult(RESULT_CANCELED);
                finish();
            }

        });

        // Filled once here: a recreated screen gets its typed text back after onCreate, and a
        // pause keeps it as it is.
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
    }
    
    /**
     * The three spinners use 0-based positions, which populateFields and saveState map to 1-based
     * unit codes.
     */
    private void setSpinners() {
        mDistanceSpinner = (Spinner) findViewById(R.id.distanceSpinner);
        mVolumeSpinner = (Spinner) findViewById(R.id.volumeSpinner);
        mConsumptionSpinner = (Spinner) findViewById(R.id.consumptionSpinner);
        ArrayAdapter<CharSequence> adapterDistance = ArrayAdapter.createFromResource(
                this, R.array.lengthEntriesCombined, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterVolume = ArrayAdapter.createFromResource(
                this, R.array.volumeEntriesCombined, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterConsumption = ArrayAdapter.createFromResource(
                this, R.array.consumptionEntries, android.R.layout.simple_spinner_item);
        adapterDistance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterVolume.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterConsumption.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDistanceSpinner.setAdapter(adapterDistance);
        mVolumeSpinner.setAdapter(adapterVolume);
        mConsumptionSpinner.setAdapter(adapterConsumption);
    }
    
    private void populateFields() {
        if (mRowId != null) {
            Cursor car = mDbHelper.fetchCar(mRowId);
            // The activity manages this cursor, so it is not closed here.
            startManagingCursor(car);
            mMakeText.setText(car.getString(
                    car.getColumnIndexOrThrow("make")));
            mModelText.setText(car.getString(
                    car.getColumnIndexOrThrow("model")));
            mNoteText.setText(car.getString(
                    car.getColumnIndexOrThrow("note")));            
            // Stored unit codes start at 1, so code 2 selects position 1; saveState adds the 1
            // back.
            mDistanceSpinner.setSelection(car.getInt(
                    car.getColumnIndexOrThrow("distance")) - 1);            
            mVolumeSpinner.setSelection(car.getInt(
                    car.getColumnIndexOrThrow("volume")) - 1);            
            mConsumptionSpinner.setSelection(car.getInt(
                    car.getColumnIndexOrThrow("consumption")) - 1);
        } else {
			// get current set locale.
			Locale locale = Locale.getDefault();

			// get the ISO 3166-1 alpha-3 country code for this country. 
			String iso3CountryCode = locale.getISO3Country();
			
			// Only US and UK locales get preset units; in other countries each spinner keeps its
			// first entry.
			if (iso3CountryCode.equals("USA")){
				// defaults valid for USA.
				mDistanceSpinner.setSelection(1);            
	            mVolumeSpinner.setSelection(1);            
	            mConsumptionSpinner.setSelection(1);            
			} else if (iso3CountryCode.equals("GBR")){
				mDistanceSpinner.setSelection(1);            
	            mVolumeSpinner.setSelection(0);            
	            mConsumptionSpinner.setSelection(2);            
			}
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id, which is null for an unsaved car, so the restore in onCreate can read it.
        outState.putSerializable("_id", mRowId);
    }
    
    /**
     * Unit codes are position plus one; for example, position 0 is saved as 1.
     */
    private void saveState() { 
    	if (!invalidInputs()) {
		    String make = mMakeText.getText().toString();
	        String model = mModelText.getText().toString();
	        String note = mNoteText.getText().toString();
	        int distance = mDistanceSpinner.getSelectedItemPosition() + 1;
	        int volume = mVolumeSpinner.getSelectedItemPosition() + 1;
	        int consumption = mConsumptionSpinner.getSelectedItemPosition() + 1;
	        
	        if (mRowId == null) {
	            long id = mDbHelper.createCar(make, model, note, distance, volume, consumption);
	            // Only a positive id is kept; otherwise mRowId stays null.
	            if (id > 0) {
	                mRowId = id;
	            }
	        } else {
	        	mDbHelper.updateCar(mRowId, make, model, note, distance, volume, consumption);
	        }
	    }
    }
    
    /**
     * Only make and model are required; the note may be empty, and a field holding only spaces
     * counts as filled.
     */
    private boolean invalidInputs() {
    	String make = mMakeText.getText().toString();
        String model = mModelText.getText().toString();
        
        boolean invalid = false;
        
        if (make.equals("") || model.equals("")) {
        	invalid = true;
        }

        return invalid;
    }

	private void makeToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}


}
