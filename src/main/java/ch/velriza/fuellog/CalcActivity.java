/*
 * Converts a number typed in one unit (distance, volume or currency) into another, using averages
 * that StatsCalculator derives from the selected car's fill-ups and costs. onCreate wires the
 * views, spinners and help dialogs. onResume refreshes the car selection and units through
 * updateView. The calc button runs calc, which validates the fields, picks an average price from
 * the source spinner and sends the value to one of six conversion methods that write into a
 * read-only output field. Spinner positions and the fill-up count go to the default
 * SharedPreferences on pause or on a unit change, and are read back on creation and resume.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class CalcActivity extends Activity implements CarSpinnerCallBack {
    /**
     * Preference keys under which the spinner positions and the fill-up count are kept between
     * sessions; saveFields writes them and the load methods read them back.
     */
    private static final String CALC_SOURCE_POSITION = "calcsourceposition";
    private static final String CALC_INPUT_POSITION = "calcinputposition";
    private static final String CALC_OUTPUT_POSITION = "calcoutputposition";
    private static final String CALC_USED_FILLUPS = "calcusedfillups";
    private static final int CALC_DEFAULT_USED_FILLUPS = 5;
    private static final String NA = "N/A";
    /**
     * Price per volume unit, chosen in calc from the source spinner; calcVolume2Currency and
     * calcCurrency2Volume replace it with the fuel-only average before they use it.
     */
    private float averagePrice = 0;
    
    private EditText mInputText;
    private EditText mOutputText;
    private Spinner mSourceSpinner;
    private EditText mUsedFillups;
    private Spinner mInputSpinner;
    private Spinner mOutputSpinner;
    private CarSpinner carSpinner;
    private long carId;
    private FuelLogDbAdapter mDbHelper;
    private OutputFormatter outputFormatter;
    private UnitManager unitManager;
    private StatsCalculator statsCalculator;
    private SharedPreferences.Editor settingsEditor;
    private SharedPreferences settings;
    private ImageButton mHelpButtonSource;
    private ImageButton mHelpButtonFillups;
    private ImageButton mHelpButtonUsage;
    private AlertDialog alert;
    /**
     * Positions in the source spinner; the order of entries in the calcSources array decides which
     * of these each entry matches.
     */
    private static final int SOURCE_ALL = 0;
    private static final int SOURCE_FUEL = 1;
    private static final int SOURCE_COSTS = 2;
    /**
     * Positions in both unit spinners, matching the order of the units array built in
     * loadUnitSpinners: length, volume, currency.
     */
    private static final int SPINNER_LENGTH = 0;
    private static final int SPINNER_VOLUME = 1;
    private static final int SPINNER_CURRENCY = 2;
  

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new FuelLogDbAdapter(this);
        // The adapter is opened before anything else, because updateView, reached from onResume
        // and from the car spinner callback, fetches the car through it.
        mDbHelper.open();
        setContentView(R.layout.calc);
        setTitle(R.string.calc);
        
        outputFormatter = OutputFormatter.getInstance(this);
        unitManager = UnitManager.getInstance(this);      
        carSpinner = CarSpinner.getInstance(this);
             
        // This sets carId before StatsCalculator is built below, so the calculator starts out with
        // the selected car.
        reloadCarSpinner();
        
        // Getting settings
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Both are assigned before the load calls below and before any spinner listener can reach
        // saveFields, which reads and writes through them.
        settingsEditor = settings.edit();
        
        mSourceSpinner = (Spinner) findViewById(R.id.sourceSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.calcSources, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSourceSpinner.setAdapter(adapter);

        mInputText = (EditText) findViewById(R.id.inputText);
        mOutputText = (EditText) findViewById(R.id.outputText);
        mUsedFillups = (EditText) findViewById(R.id.used_fillups);
        // The output is written only by resetOuputText and setOutputText, never typed by the user.
        mOutputText.setEnabled(false);
        
        mHelpButtonSource = (ImageButton)findViewById(R.id.help_source);
        mHelpButtonFillups = (ImageButton)findViewById(R.id.help_fillups);
        mHelpButtonUsage = (ImageButton)findViewById(R.id.help_usage);

        
        loadSourceSpinnerPosition();
        loadUsedFillups();
        
        mInputSpinner = (Spinner) findViewById(R.id.inputSpinner);
        mOutputSpinner = (Spinner) findViewById(R.id.outputSpinner);
        statsCalculator = new StatsCalculator(this, carId);
        
        // Changing either unit clears a result that no longer applies and stores the new positions
        // at once.
        mInputSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
        	@Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		resetOuputText();
        		saveFields();
            }
        	@Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        mOutputSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
        	@Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		resetOuputText();
        		saveFields();
            }
        	@Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        
        
        
        Button calcButton = (Button) findViewById(R.id.calc);
        calcButton.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View view) {
				calc();
            }
        });
        
        
        // Set up help button for fuel source
        mHelpButtonSource.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View view) {
            	// Each help dialog cannot be cancelled, so only its OK button closes it; the
            	// dialog shown last is held in alert.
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
                help.setText(getString(R.string.help_calc_source));
                builder.setView(helpView);
                alert = builder.create();
                alert.show();           
            }
        });
        
        // Set up help button for fillups
        mHelpButtonFillups.setOnClickListener(new View.OnClickListener() {
        	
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
                help.setText(getString(R.string.help_calc_fillups));
                builder.setView(helpView);
                alert = builder.create();
                alert.show();            
            }
        });
        
        // Set up help button for fuel usage calculations
        mHelpButtonUsage.setOnClickListener(new View.OnClickListener() {
        	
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
                // The usage help string takes four format arguments in this order: length plural,
                // volume plural, currency code and length plural again; the result is then read as
                // HTML.
                help.setText(Html.fromHtml(String.format(getString(R.string.help_calc_usage),outputFormatter.getLengthNamePlural(),outputFormatter.getVolumeNamePlural(), outputFormatter.getCurrencyCode(), outputFormatter.getLengthNamePlural())));
                builder.setView(helpView);
                alert = builder.create();
                alert.show();
            }
        });
       
    }

    @Override
	protected void onResume() {
        super.onResume();
        setInputType();
        reloadCarSpinner();
        // updateView loads the selected car's units into outputFormatter and calls
        // loadUnitSpinners itself, so the spinner labels follow the car.
        updateView();      
        loadUnitSpinners();
    }
    
    @Override
	protected void onPause() {
        super.onPause();
        // Pausing stores the current spinner positions and fill-up count so the next onCreate or
        // onResume restores them.
        saveFields();
    }
    
    @Override
	protected void onDestroy() {
        super.onDestroy();
        // Both database handles opened during the activity's life are closed here.
        statsCalculator.closeDb();
        mDbHelper.close();
    }
    
    /**
     * The parent activity is cast to FuelLog without a check, so this works only while the screen
     * is hosted inside a FuelLog parent.
     */
    private void showNoCarDialog() {
        ((FuelLog) getParent()).showNoCarDialog(this);
    }

    /**
     * A grey placeholder marks that no result is currently shown.
     */
    private void resetOuputText() {
    	mOutputText.setText(getResources().getString(R.string.calc_result));
    	mOutputText.setTextColor(Color.parseColor("#ADAAAD"));
    }
    
    /**
     * White text marks a computed result or N/A.
     */
    private void setOutputText(String output) {
    	mOutputText.setText(output);
    	mOutputText.setTextColor(Color.WHITE);
    }
    
    /**
     * Non-digits are removed from the fillup count, so "1 2" becomes 12. Text with no digits
     * becomes empty and is rejected by correctInputs. If the source position matches no constant,
     * averagePrice keeps its earlier value. "All" adds the fuel average and the costs average.
     * Input that passes correctInputs but cannot be parsed, such as ".", resets the output and
     * shows a message.
     */
    private void calc() {
    	// With no car there are no stats to average, so the dialog takes the place of the
    	// calculation.
    	if (carSpinner.carsCount() <= 0) {
            showNoCarDialog();
        } else {
        	int inputSpinner = mInputSpinner.getSelectedItemPosition();
        	int outputSpinner = mOutputSpinner.getSelectedItemPosition();
        	int sourceSpinnerPosition = mSourceSpinner.getSelectedItemPosition();
    		String usedFillupsString = mUsedFillups.getText().toString().replaceAll("[^0-9]","").trim();
    		
    		if (correctInputs(inputSpinner, outputSpinner, usedFillupsString)) {
    			// At this point the string holds only digits and is not empty, so for example "5"
    			// gives 5.
    			int usedFillups = Integer.parseInt(usedFillupsString);
    			if (sourceSpinnerPosition == SOURCE_FUEL) {
    				averagePrice = statsCalculator.getAveragePriceFuel(usedFillups);
    			} else if (sourceSpinnerPosition == SOURCE_COSTS) {
    				averagePrice = statsCalculator.getAveragePriceCosts();
    			} else if (sourceSpinnerPosition == SOURCE_ALL){
    				averagePrice = statsCalculator.getAveragePriceFuel(usedFillups) + statsCalculator.getAveragePriceCosts();
    			} 
    			
    			try {
    				// Text such as "1.5" parses; anything Float.parseFloat rejects lands in the
    				// catch below.
    				float input = Float.parseFloat(mInputText.getText().toString());
		    		// Equal units never get here, so each of the six ordered pairs of different
		    		// units reaches exactly one conversion method.
		    		if (inputSpinner == SPINNER_LENGTH) {
		    			if (outputSpinner == SPINNER_VOLUME) {
		    				calcLength2Volume(input);
		    			} else if (outputSpinner == SPINNER_CURRENCY) {
			    			calcLength2Currency(input);
			    		}   	
		    		} else if (inputSpinner == SPINNER_VOLUME) {
		    			if (outputSpinner == SPINNER_LENGTH) {
		    				calcVolume2Length(input);
		    		    } else if (outputSpinner == SPINNER_CURRENCY) {
		    				calcVolume2Currency(input, usedFillups);
		    		    }
		    		} else if (inputSpinner == SPINNER_CURRENCY) {
		    			if (outputSpinner == SPINNER_LENGTH) {
		    				calcCurrency2Length(input);
		    			} else if (outputSpinner == SPINNER_VOLUME) {
	    				    calcCurrency2Volume(input, usedFillups);
		    			}	
		    		}  	
    			} catch (NumberFormatException e) {
    				resetOuputText();
    				Toast.makeText(this, R.string.invalid_inputs, Toast.LENGTH_SHORT).show();
    			}
    		} else { 
    			Toast.makeText(this, R.string.invalid_inputs, Toast.LENGTH_SHORT).show();
    		}    		
    	}	
    }
    
    /**
     * Distance divided by average fuel economy gives volume: an input of 100 with economy 12.5
     * gives 8 before conversion to the output volume unit. An economy of zero or below leaves N/A,
     * so the division is never by zero.
     */
    private void calcLength2Volume(float input) {
    	String resultString = NA;
		float fuelEconomy = statsCalculator.getAverageFuelEconomy();		
		if (fuelEconomy > 0) {
			float result = unitManager.input2dbLength(input) / fuelEconomy;
			resultString = outputFormatter.twoDecimals(unitManager.db2outputVolume(result));
		}
		setOutputText(resultString);
    }
    
    /**
     * The volume is worked out as in calcLength2Volume and then multiplied by averagePrice: 100 /
     * 12.5 = 8, and 8 × 1.5 = 12.00. No unit conversion is applied to the currency result.
     */
    private void calcLength2Currency(float input) {
    	String resultString = NA;
		float fuelEconomy = statsCalculator.getAverageFuelEconomy();
		if (fuelEconomy > 0 && averagePrice >= 0) {
			float volume = unitManager.input2dbLength(input) / fuelEconomy;
			float costs = volume * averagePrice;
			resultString = outputFormatter.twoDecimals(costs);	
		}
		setOutputText(resultString);
    }
    
    /**
     * Volume times economy gives distance: 8 × 12.5 = 100 before conversion to the output length
     * unit. An economy of exactly 0 passes the test and yields 0.
     */
    private void calcVolume2Length(float input) {
        String resultString = NA;
		float fuelEconomy = statsCalculator.getAverageFuelEconomy();
		if (fuelEconomy >= 0) {
			float result = unitManager.input2dbVolume(input) * fuelEconomy;
			resultString = outputFormatter.twoDecimals(unitManager.db2outputLength(result));
		}
		setOutputText(resultString);
    }
    
    /**
     * Whatever the source spinner selected, averagePrice is replaced here by the fuel-only average
     * over usedFillups, then multiplied by the volume: 8 × 1.5 = 12.00.
     */
    private void calcVolume2Currency(float input, int usedFillups) {
    	averagePrice = statsCalculator.getAveragePriceFuel(usedFillups);
    	String resultString = NA;
		if (averagePrice >= 0) {
			float result = unitManager.input2dbVolume(input) * averagePrice;
			resultString = outputFormatter.twoDecimals(result);
		}
		setOutputText(resultString); 
    }
    
    /**
     * Money divided by price gives volume, and volume times economy gives distance: 30 / 1.5 = 20,
     * and 20 × 12.5 = 250. Here averagePrice is the one calc chose from the source spinner, and a
     * price of zero or below leaves N/A.
     */
    private void calcCurrency2Length(float input) {
    	String resultString = NA;
		float fuelEconomy = statsCalculator.getAverageFuelEconomy();
		if (fuelEconomy >= 0 && averagePrice > 0) {
			float volume = input / averagePrice;
			float result = fuelEconomy * volume;
			resultString = outputFormatter.twoDecimals(unitManager.db2outputLength(result));
		}
		setOutputText(resultString);
    }
    
    /**
     * This uses the fuel-only average, like calcVolume2Currency: 30 / 1.5 = 20 before conversion
     * to the output volume unit.
     */
    private void calcCurrency2Volume(float input, int usedFillups) {
    	averagePrice = statsCalculator.getAveragePriceFuel(usedFillups);
    	String resultString = NA;
		if (averagePrice > 0) {
			float result = input / averagePrice;
			resultString = outputFormatter.twoDecimals(unitManager.db2outputVolume(result));
		}
		setOutputText(resultString);
    }
    
    
    /**
     * Only presence and distinct units are checked here; the number format is left to the parsing
     * in calc.
     */
    private boolean correctInputs(int inputSpinner, int outputSpinner, String usedFillupsString) {
    	String strInput = mInputText.getText().toString();
    	boolean correct = true;
    	if (inputSpinner == outputSpinner || strInput.equals("") || usedFillupsString.equals("")) {
    		correct = false;
    	} 
    	return correct;
    }
    
    
    
    private void loadUnitSpinners() {
    	// Units are reinitialised before their names are read, so the labels match the current
    	// settings.
    	outputFormatter.initUnits();
    	
    	String[] units = new String[] {
    			outputFormatter.getLengthName(),
    			outputFormatter.getVolumeName(),
    			outputFormatter.getCurrencyCode()
    			};
     	// One adapter backs both spinners, so index 0, 1 and 2 mean the same unit in each. The
     	// stored positions default to 0 and 1, which gives a length-to-volume conversion.
     	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, units);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mInputSpinner.setAdapter(spinnerArrayAdapter);
        mInputSpinner.setSelection(settings.getInt(CALC_INPUT_POSITION, 0));
        mOutputSpinner.setAdapter(spinnerArrayAdapter); 
        mOutputSpinner.setSelection(settings.getInt(CALC_OUTPUT_POSITION, 1));
        spinnerArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the input type of the EditText fields. Depends on which 
     * keyboard the user selected.
     */
    private void setInputType() {
    	
        mInputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mUsedFillups.setInputType(InputType.TYPE_CLASS_NUMBER);

        // With the first keyboard setting, both fields get Configuration.KEYBOARD_12KEY as their
        // raw input type; any other value keeps the number types set above.
        if (unitManager.getKeyboardValue().equals(Settings.KEYBOARD_1_VALUE)) {
            mInputText.setRawInputType(Configuration.KEYBOARD_12KEY);
            mUsedFillups.setRawInputType(Configuration.KEYBOARD_12KEY);
        }
        else if (unitManager.getKeyboardValue().equals(Settings.KEYBOARD_2_VALUE)) {
        }
    }
    
    private void loadCarSpinner() {
        carSpinner = CarSpinner.getInstance(this);
        reloadCarSpinner();
    }
    
    private void reloadCarSpinner() {
        // Registers this activity with the shared CarSpinner, which calls back through
        // CarSpinnerCallBack, rebuilds the selector and then caches the selected car's id.
        carSpinner.setActiveActivity(this);
        carSpinner.initCarSelector();
        carId = carSpinner.getCarId();
    }
    
    private void saveFields() {
    	int sourcePosition = mSourceSpinner.getSelectedItemPosition();
    	int inputPosition = mInputSpinner.getSelectedItemPosition();
    	int outputPosition = mOutputSpinner.getSelectedItemPosition();
    	// The text is parsed without the digit stripping that calc applies, so "1 2" or an empty
    	// field stores the default 5.
    	int usedFillups = CALC_DEFAULT_USED_FILLUPS;
    	
    	try {
    		usedFillups = Integer.parseInt(mUsedFillups.getText().toString());
    	} catch (NumberFormatException e) { }   	

    	settingsEditor.putInt(CALC_USED_FILLUPS, usedFillups);
    	settingsEditor.putInt(CALC_SOURCE_POSITION, sourcePosition);    	
    	settingsEditor.putInt(CALC_INPUT_POSITION, inputPosition);
    	settingsEditor.putInt(CALC_OUTPUT_POSITION, outputPosition);

    	// commit writes the preferences synchronously before returning.
    	settingsEditor.commit();    	
    }
    
    private void loadSourceSpinnerPosition() {
    	// With nothing stored, the source starts on SOURCE_ALL.
    	mSourceSpinner.setSelection(settings.getInt(CALC_SOURCE_POSITION, SOURCE_ALL));
    }
    
    private void loadUsedFillups() {
    	// With nothing stored, the field shows the default count of 5.
    	mUsedFillups.setText(String.valueOf(settings.getInt(CALC_USED_FILLUPS, CALC_DEFAULT_USED_FILLUPS)));
    }
    
    @Override
    public void updateView() {
        carId = carSpinner.getCarId();

        Cursor car = mDbHelper.fetchCar(carId);
        // Adjust units display according to database

        if (car.getCount() >= 1){
            int lengthUnit = car.getInt(car.getColumnIndexOrThrow("distance"));
            int volumeUnit = car.getInt(car.getColumnIndexOrThrow("volume"));
            int consumptionUnit = car.getInt(car.getColumnIndexOrThrow("consumption"));
            outputFormatter.setUnits(lengthUnit, volumeUnit, consumptionUnit);
        }
        car.close();

        // The calculator's car is switched in place and both data sets are fetched again, so later
        // averages come from the new car.
        statsCalculator.carId = carId;
        statsCalculator.reFetchFillUps();
        statsCalculator.reFetchCosts();
        
        loadUnitSpinners();
        resetOuputText();
    }
}
