/*
 * Shows fuel and cost statistics for the car picked in the shared car selector, either as a list
 * of labelled values or as a chart, with a button flipping between the two. onCreate restores the
 * last shown view from the default shared preferences, opens the database adapter and builds a
 * StatsCalculator for the selected car. The value view refetches fill-ups and costs, then appends
 * group headers, stat rows and separators to a fresh MergeAdapter in a fixed order before handing
 * it to the list. The graph view fills a spinner whose saved position picks the chart class.
 * updateView re-reads the car's units, points the calculator at the current car and reloads
 * whichever view is active; visibleView and graphId are kept in the same preferences.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.achartengine.GraphicalView;

/**
 * updateView at the end is the CarSpinnerCallBack method, so the car selector can make this
 * activity redraw for another car.
 */
public class StatsActivity extends Activity implements CarSpinnerCallBack {

	/**
	 * Group ids index both groupTitles, read from R.array.statsGroups, and the help-text switch in
	 * addGroupView, so they must match the order of that array.
	 */
	static private final int STATS_GROUP_FUELCONSUMPTION = 0;
	static private final int STATS_GROUP_TOTALSFUEL = 1;
	static private final int STATS_GROUP_TOTALSCOSTS = 2;
	static private final int STATS_GROUP_AVGFILLUPCOSTS = 3;
	static private final int STATS_GROUP_AVGOTHERCOSTS = 4;
	static private final int STATS_GROUP_ACCUMULATED = 5;

	/**
	 * Preference key holding the graph spinner's zero-based position.
	 */
	static private final String GRAPH_SPINNER_POSITION = "graphspinnerposition";

	/**
	 * Preference key holding visibleView, which is VIEW_VALUE or VIEW_GRAPH.
	 */
	static private final String STATS_VIEW = "statsview";

	/**
	 * These two view ids are one-based: onCreate shows flipper child visibleView-1, so the value
	 * list is child 0 and the chart is child 1.
	 */
	static private int VIEW_VALUE = 1;
	static private int VIEW_GRAPH = 2;

	/**
	 * Each graph id equals spinner position plus one, so this order must follow
	 * R.array.graphSpinnerEntries; position 0 gives id 1, the fuel consumption chart.
	 */
	static private int GRAPH_FUEL_CONSUMPTION = 1;
	static private int GRAPH_FUEL_PRICE = 2;
	static private int GRAPH_COSTS = 3;
	static private int GRAPH_TRIP = 4;
	static private int GRAPH_ODOMETER = 5;
	static private int GRAPH_FUEL_VOLUME = 6;

	/**
	 * Shown in place of a value when the calculator's result fails the row's check, such as a
	 * negative average or a zero total.
	 */
	static private String NA = "N/A";

	private MyViewFlipper vf;
	private Button mSwitchViewButton;

	/**
	 * Zero means no chart chosen yet; onCreate swaps it for the fuel consumption chart, and
	 * loadGraphSpinnerPosition later sets it from the saved position.
	 */
	private int graphId = 0;
	/**
	 * Holds 0 until loadStatsView runs, then VIEW_VALUE or VIEW_GRAPH.
	 */
	private int visibleView = 0;

	private FuelLogDbAdapter mDbHelper;
	private StatsCalculator statsCalculator;
	private long carId;

	private CarSpinner carSpinner;
			
	private Spinner graphSpinner;
	private LinearLayout graphLayout;

	private SharedPreferences settings;

	private ListView listView;
	/**
	 * Replaced with a new adapter on each generateStats run, so rows from an earlier run are not
	 * shown again.
	 */
	private MergeAdapter statsAdapter;
	private CharSequence[] groupTitles;
	private GraphicalView mChartView;
	private String[] recurrencesEntries;
	private String[] recurrencesValues;

	/**
	 * Cached by generateStats from the calculator so calcTotalFillUps can show it without another
	 * lookup.
	 */
	private int fillUps;

	private OutputFormatter outputFormatter;
	

	/**
	 * Shared by every group's help button; each click overwrites it with the text for that
	 * button's group before the dialog reads it.
	 */
	private String helpString;

	private UnitManager unitManager;

	/**
	 * Keeps the most recent help dialog so onDestroy can dismiss it if it is still open.
	 */
	private AlertDialog alert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_flipper);

		setTitle(R.string.stats);

		// Labels and recurrence codes are read as a pair by index in generateStats, entry i
		// labelling the total for the code parsed from value i.
		recurrencesEntries = this.getResources().getStringArray(R.array.recurrenceEntriesPlural);
		recurrencesValues = this.getResources().getStringArray(R.array.recurrenceValues);
		
		statsAdapter = new MergeAdapter();
		groupTitles = this.getResources().getTextArray(R.array.statsGroups);
		listView = (ListView) findViewById(R.id.listview);
		
		// Also assigns settings, which saveStatsView and saveGraphSpinnerPosition write through,
		// so it must run before either save.
		loadStatsView();
		
		// graphId is still 0 here, so the fuel consumption chart is the default until a saved
		// spinner position is read.
		if (graphId == 0)
			graphId = GRAPH_FUEL_CONSUMPTION;

		outputFormatter = OutputFormatter.getInstance(this);

		mDbHelper = new FuelLogDbAdapter(this);
	    mDbHelper.open();

	    unitManager = UnitManager.getInstance(this);
		
		// The car id must be known before the calculator is built, because StatsCalculator takes
		// it in its constructor.
		loadCarSpinner();
		carId = carSpinner.getCarId();
		
		statsCalculator = new StatsCalculator(this, carId);
		
		vf = (MyViewFlipper) findViewById(R.id.details);
		mSwitchViewButton = (Button) findViewById(R.id.switch_view);
		
		// The switch button is shown only from API level 7 on; below that the flipper stays on the
		// child chosen in onCreate.
		if (Build.VERSION.SDK_INT >= 7) {
			mSwitchViewButton.setVisibility(View.VISIBLE);
		} else {
			mSwitchViewButton.setVisibility(View.GONE);
		}
		
		// Each tap fills the target view first, then animates to it, so the incoming child already
		// has its list or chart during the flip.
		mSwitchViewButton.setOnClickListener(new View.OnClickListener()
		{        				
			@Override
			public void onClick(View view) {
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);
				vf.setInAnimation(view.getContext(), R.anim.flip_in);
				vf.setOutAnimation(view.getContext(), R.anim.flip_out);

				if (visibleView == VIEW_VALUE) {
					loadGraphView();
					vf.showNext();
					// Entering the graph view asks for the pro version when it is not installed,
					// using the reduced-graphs message.
					if (!ProHandler.isProInstalled(view.getContext()))
						ProHandler.showGetProDialog(view.getContext(), R.string.reduced_graphs);
				}
				else if (visibleView == VIEW_GRAPH) {
					loadValueView();
					vf.showPrevious();
				}
				
				// loadValueView and loadGraphView already save visibleView, so this call writes
				// the same value a second time.
				saveStatsView();
			}
		});
		// A saved VIEW_GRAPH of 2 shows child 1 straight away; its content is filled only when
		// updateView calls loadGraphView.
		vf.setDisplayedChild(visibleView-1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this activity with the shared selector and rereads the car id, which may
		// have changed in another screen.
		reloadSpinner();	
		//Only reload single cars
		if(carSpinner.carsCount() <= 1)
			updateView();
	}
	
	/**
	 * The calculator's database, the help dialog and the adapter opened in onCreate are released
	 * here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		statsCalculator.closeDb();
		if (alert != null) {
			alert.dismiss();
		}
		mDbHelper.close();
	}

	/**
	 * The button names the view it will switch to, so the value view labels it graphs and the
	 * graph view labels it values.
	 */
	private void setValueViewButton() {
		mSwitchViewButton.setText(R.string.graphs);
	}

	private void setGraphViewButton() {
		mSwitchViewButton.setText(R.string.values);
	}

	/**
	 * Sets the label, records the view in preferences, then rebuilds every stat row for the
	 * current car.
	 */
	private void loadValueView() {
		setValueViewButton();
		visibleView = VIEW_VALUE;
		saveStatsView();
		generateStats();
	}

	/**
	 * Only sets up the spinner; charts are drawn by setGraph from the spinner's selection
	 * listener, not from here.
	 */
	private void loadGraphView() {
		setGraphViewButton();
		visibleView = VIEW_GRAPH;
		saveStatsView();
		loadGraphSpinner();
	}

	/**
	 * With no saved key the value view is used; a saved key overrides it, falling back to
	 * VIEW_VALUE only if reading gives the default.
	 */
	private void loadStatsView() {
		visibleView = VIEW_VALUE;
		//check, if savedpreference exists
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings.contains(STATS_VIEW)) {
			visibleView = settings.getInt(STATS_VIEW, VIEW_VALUE);
		}
	}

	/**
	 * commit writes synchronously, so the stored view is current before the flip or reload that
	 * follows.
	 */
	private void saveStatsView() {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt(STATS_VIEW, visibleView);
		settingsEditor.commit();
	}

	private void loadCarSpinner(){
		carSpinner = CarSpinner.getInstance(this);
	}

	/**
	 * Each call builds a new adapter and listener, replacing those from a previous visit to the
	 * graph view.
	 */
	private void loadGraphSpinner(){
		graphSpinner = (Spinner)findViewById(R.id.graphSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.graphSpinnerEntries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		graphSpinner.setAdapter(adapter);
		// Restores the saved selection before the listener is attached, and sets graphId from it.
		loadGraphSpinnerPosition();
		graphSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Saving also sets graphId to pos + 1, which setGraph reads, so this order is
				// required.
				saveGraphSpinnerPosition(pos);
				setGraph();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
					
		}
		);
	}

	/**
	 * Clears the graph container, then builds the chart matching graphId; any id outside 1 to 6
	 * falls back to the fuel price chart.
	 */
	private void setGraph() {
		graphLayout = (LinearLayout)findViewById(R.id.graph);
		graphLayout.removeAllViews();

		if (graphId == GRAPH_FUEL_PRICE) {
			FuelPriceGraph fuelPriceGraph = new FuelPriceGraph();
			mChartView = fuelPriceGraph.execute(this, carId, statsCalculator);
		} else if (graphId == GRAPH_COSTS) {
			CostsGraph costsGraph = new CostsGraph();
			mChartView = costsGraph.execute(this, carId, statsCalculator);
		} else if (graphId == GRAPH_TRIP) {
			TripGraph tripGraph = new TripGraph();
			mChartView = tripGraph.execute(this, carId, statsCalculator);
		} else if (graphId == GRAPH_ODOMETER) {
			// The odometer chart takes only the car id, while the others also receive the shared
			// calculator.
			OdometerGraph odometerGraph = new OdometerGraph();
			mChartView = odometerGraph.execute(this, carId);
		} else if (graphId == GRAPH_FUEL_CONSUMPTION) {
			FuelConsumptionGraph fuelConsumptionGraph = new FuelConsumptionGraph();
			mChartView = fuelConsumptionGraph.execute(this, carId, statsCalculator);
		} else if (graphId == GRAPH_FUEL_VOLUME) {
			FuelVolumeGraph fuelVolumeGraph = new FuelVolumeGraph();
			mChartView = fuelVolumeGraph.execute(this, carId, statsCalculator);
		} else {
			FuelPriceGraph fuelPriceGraph = new FuelPriceGraph();
			mChartView = fuelPriceGraph.execute(this, carId, statsCalculator);
		}

		// A null chart is taken to mean there is nothing to plot, so a no-fill-ups toast is shown
		// instead and the container stays empty.
		if (mChartView == null) {
			Toast.makeText(this, R.string.no_fillups, Toast.LENGTH_LONG).show();
		} else {
			// The chart fills the width and gets a fixed height of 320 pixels.
			graphLayout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 320));
		}

	}

	/**
	 * Reads the saved position, resets it to 0 when it is past the end of the entries, then
	 * applies it to graphId and the spinner.
	 */
	private void loadGraphSpinnerPosition() {
		int pos = 0;
		//check, if savedpreference exists
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings.contains(GRAPH_SPINNER_POSITION)) {
			pos = settings.getInt(GRAPH_SPINNER_POSITION, 0);
		}
		// A second adapter is built from the same array only to learn how many entries there are.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.graphSpinnerEntries, android.R.layout.simple_spinner_item);
		// Clamping covers a saved position left from a longer list, for example a saved 7 with six
		// entries becomes 0, which gives graphId 1.
		if (pos >= adapter.getCount()) {
			pos = 0;
		}
		graphId = pos+1;
		// graphId-1 is just pos again, so the selection matches the restored preference.
		graphSpinner.setSelection(graphId-1);
	}
	
	private void saveGraphSpinnerPosition(int pos) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt(GRAPH_SPINNER_POSITION, pos);
		settingsEditor.commit();
		graphId = pos + 1;
	}
	
	/**
	 * Makes this activity the selector's active callback target, rebuilds its car list and takes
	 * the car it now reports.
	 */
	private void reloadSpinner(){
		carSpinner.setActiveActivity(this);
		carSpinner.initCarSelector();
		carId = carSpinner.getCarId();
	}

	/**
	 * Appends one group header whose help button shows the text for that group; group is final so
	 * the click listener can read it later.
	 */
	private void addGroupView(final int group) {
		
		View groupView = View.inflate(this, R.layout.stats_group_row, null);
		TextView groupTitle = (TextView)groupView.findViewById(R.id.groupname);
		groupTitle.setText(groupTitles[group]);
		
		// Reset for each header, but every header's listener writes the same field, so the text is
		// chosen again at each click.
		helpString = new String();
		ImageButton helpButton = (ImageButton)groupView.findViewById(R.id.help);
        helpButton.setOnClickListener(new View.OnClickListener()
        	{        				
			@Override
			public void onClick(View view){
					
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(R.string.info);
				builder.setIcon(R.drawable.icon);
				// The help text is picked at click time; for a group outside 0 to 5 no case
				// matches and helpString keeps its last value.
				switch(group){
					case STATS_GROUP_FUELCONSUMPTION:
						helpString = getString(R.string.help_stats_fuelconsumption);
						break;

					case STATS_GROUP_TOTALSFUEL:
						helpString = getString(R.string.help_stats_totalsfuel);
						break;

					case STATS_GROUP_TOTALSCOSTS:
						helpString = getString(R.string.help_stats_totalscosts);
						break;

					case STATS_GROUP_AVGFILLUPCOSTS:
						helpString = getString(R.string.help_stats_avgfuel);
						break;

					case STATS_GROUP_AVGOTHERCOSTS:
						helpString = getString(R.string.help_stats_avgcosts);
						break;

					case STATS_GROUP_ACCUMULATED:
						helpString = getString(R.string.help_stats_accumulated);
						break;
				}
				// Not cancelable, so only the OK button closes the dialog.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		        
				View helpView = View.inflate(view.getContext(), R.layout.dialog_help, null);
		        TextView help = (TextView)helpView.findViewById(R.id.help);
		        help.setText(helpString);
		        
		        builder.setView(helpView);
				
				// Overwrites any earlier dialog reference, so onDestroy dismisses only the latest
				// one.
				alert = builder.create();
				alert.show();
				}
		    });       

		statsAdapter.addView(groupView);
	}

	/**
	 * Adds a thin separator row between groups.
	 */
	private void addSeparatorView(){
		View separatorView = View.inflate(this, R.layout.stats_separator, null);
		statsAdapter.addView(separatorView);
	}

	/**
	 * Refetches fill-ups and costs, then appends rows group by group in display order and only
	 * then attaches the adapter to the list.
	 */
	private void generateStats() {
				
		statsCalculator.reFetchFillUps();
		statsCalculator.reFetchCosts();

		fillUps = statsCalculator.getTotalFillUps();

		// Fresh adapter, so the calc methods, which append through addStats and addColoredStats,
		// start from an empty list.
		statsAdapter = new MergeAdapter();
		
		try {

          addGroupView(STATS_GROUP_FUELCONSUMPTION);

          calcBestFuelConsumption();
          calcAverageFuelConsumption();     
          calcWorstFuelConsumption();
          
          addSeparatorView();
          // Display order differs from the numeric group ids: accumulated costs, id 5, is shown
          // second.
          addGroupView(STATS_GROUP_ACCUMULATED);

          calcAccumulatedCostsPerMileage();
          calcAccumulatedCostsPerDay();
          calcAccumulatedCostsPerWeek();
          calcAccumulatedCostsPerMonth();
          calcAccumulatedCostsPerYear();
          calcAccumulatedMileagePerCost();

          addSeparatorView();
          addGroupView(STATS_GROUP_TOTALSFUEL);

          calcTotalMileage();
          calcTotalFuel(); 		
			calcTotalFillUps();
			calcTotalFillUpCosts(); 
			calcTotalFuelPeriod();
			
			addSeparatorView();
			addGroupView(STATS_GROUP_TOTALSCOSTS);
	
			// One total row per recurrence; Integer.parseInt throws NumberFormatException, an
			// IllegalArgumentException, for a non-numeric value and so ends up in the catch below.
			for (int i = 0; i < recurrencesEntries.length; i++) {
				calcTotalOtherCosts(i,Integer.parseInt(recurrencesValues[i]));
			}
			calcTotalOtherCostsPeriod();
			
			addSeparatorView();
			addGroupView(STATS_GROUP_AVGFILLUPCOSTS);
			
			calcAverageFuelCostsPerMileage();
			calcAverageFuelCostsPerFuel();
			calcAverageFuelCostsPerFillUp();
			calcAverageFuelPerFillUp();
			calcAverageFuelMileagePerCosts(); 
			
			
			calcAverageFuelCostsPerDay();

			calcAverageFuelCostsPerWeek();

			calcAverageFuelCostsPerMonth();
			
			calcAverageFuelCostsPerYear();
	
			calcAverageFuelMileagePerDay();
			calcAverageFuelMileagePerWeek();
			calcAverageFuelMileagePerMonth();
			calcAverageFuelMileagePerYear();
			
			addSeparatorView();
			addGroupView(STATS_GROUP_AVGOTHERCOSTS);

			calcAverageCostsDay();
			calcAverageCostsWeek();
			calcAverageCostsMonth();
			calcAverageCostsYear();
		
			addSeparatorView();		
							
			// The adapter is set only after all rows are added; if an exception stops the run, the
			// list keeps its previous adapter.
			listView.setAdapter(statsAdapter);
			
		}	catch(IllegalArgumentException e){
			Log.e("StatsActivity", e.getMessage());
		} 	catch(CursorIndexOutOfBoundsException e){
			Log.e("StatsActivity", e.getMessage());
		}
	}

	/**
	 * Inflates a title and value row and appends it to the current statsAdapter.
	 */
	private void addStats(String titleString, String valueString){
		View child = View.inflate(this, R.layout.stats_child_row, null);
		TextView title = (TextView) child.findViewById(R.id.title);
		TextView value = (TextView) child.findViewById(R.id.value);
		
		title.setText(titleString);
		value.setText(valueString);

		statsAdapter.addView(child);
	}
	
	/**
	 * Like addStats, but colours the value; a null typeface family with a style such as BOLD gives
	 * the default font in that style.
	 */
	private void addColoredStats(String titleString, String valueString, int color, int style){
		View child = View.inflate(this, R.layout.stats_child_row, null);
		TextView title = (TextView) child.findViewById(R.id.title);
		TextView value = (TextView) child.findViewById(R.id.value);
		
		title.setText(titleString);
		value.setText(valueString);
		value.setTextColor(color);
		value.setTypeface(null, style);

		statsAdapter.addView(child);
	}
	
	
	/**
	 * A negative result marks the average as unavailable and shows N/A; zero is still formatted.
	 */
	private void calcAverageFuelConsumption(){
		String titleString = this.getResources().getString(R.string.stats_fuel_consumption_average);
		String valueString = NA;
		@SuppressWarnings("unused")
		int color_disabled = Color.parseColor("#BBBBBB");
		// Yellow for average, matching the green best and red worst rows next to it.
		int color_average = Color.parseColor("#EBE413");
		int style = Typeface.BOLD;

		// Values below zero are left as N/A.
		float fuelConsumption = statsCalculator.getAverageFuelConsumption();
		if (fuelConsumption >= 0)
			valueString = outputFormatter.fuelConsumptionOutput(fuelConsumption);

		addColoredStats(titleString, valueString, color_average, style);
	}

	private void calcWorstFuelConsumption(){
		String titleString = this.getResources().getString(R.string.stats_fuel_consumption_worst);
		String valueString = NA;
		@SuppressWarnings("unused")
		int color_disabled = Color.parseColor("#BBBBBB");
		int color_bad = Color.parseColor("#EB4314");
		int style = Typeface.BOLD;

		float fuelConsumption = statsCalculator.getWorstFuelConsumption();
		if (fuelConsumption >= 0)
          valueString = outputFormatter.fuelConsumptionOutput(fuelConsumption);

		addColoredStats(titleString, valueString, color_bad, style);
	}
	
	
	private void calcBestFuelConsumption(){
		String titleString = this.getResources().getString(R.string.stats_fuel_consumption_best);
		String valueString = NA;
		@SuppressWarnings("unused")
		int color_disabled = Color.parseColor("#BBBBBB");
		int color_good = Color.parseColor("#31EB14");
		int style = Typeface.BOLD;

		float fuelConsumption = statsCalculator.getBestFuelConsumption();
		if (fuelConsumption >= 0)
          valueString = outputFormatter.fuelConsumptionOutput(fuelConsumption);

		addColoredStats(titleString, valueString, color_good, style);
	}
	
	
	/**
	 * Totals check for more than zero, so a zero mileage shows N/A rather than a formatted zero.
	 */
	private void calcTotalMileage(){
		String titleString = this.getResources().getString(R.string.stats_total_mileage);
		String valueString = NA;

		float totalMileage = statsCalculator.getTotalMileage();
		if (totalMileage > 0)
           valueString = outputFormatter.mileageOutput(totalMileage);

		addStats(titleString, valueString);
	}

	
	private void calcTotalFuel(){
		String titleString = this.getResources().getString(R.string.stats_total_fuel);
		String valueString = NA;

		float totalFuel = statsCalculator.getTotalFuel();
		if (totalFuel > 0)
            valueString = outputFormatter.fuelOutput(totalFuel);
		
		addStats(titleString, valueString);
	}

	
	/**
	 * Zero total fill-up costs also shows N/A, unlike the other-costs totals, which format zero.
	 */
	private void calcTotalFillUpCosts(){
		String titleString = this.getResources().getString(R.string.stats_total_costs);
		String valueString = NA;

		float totalCosts = statsCalculator.getTotalCosts();
		if (totalCosts > 0)
            valueString = outputFormatter.costsOutput(totalCosts);
		
		addStats(titleString, valueString);
	}

	
	/**
	 * The title joins the total label and the plural recurrence entry; the sum comes from the
	 * calculator for that recurrence code.
	 */
	private void calcTotalOtherCosts(int entriesPos, int recurrence){
		String titleString = getString(R.string.total)+ " " + recurrencesEntries[entriesPos];
		String valueString = NA;

		float totalOtherCosts = statsCalculator.getTotalOtherCosts(recurrence);
		// Greater than or equal to zero, so a recurrence with no costs shows a formatted zero.
		if (totalOtherCosts >= 0)
          valueString = outputFormatter.costsOutput(totalOtherCosts);

		addStats(titleString, valueString);
	}

	/**
	 * Chooses the plural word for more than one day and the singular for exactly one; 0 or fewer
	 * days shows N/A, so 1 gives "1 " plus the singular day string.
	 */
	private void calcTotalFuelPeriod(){
		String titleString = getString(R.string.stats_period_registered_fillups);

		String valueString = NA;
		int days = statsCalculator.getTotalDays();
		if (days > 1) {
			valueString = days + " " + getString(R.string.days);
		}else if (days > 0){
			valueString = days + " " + getString(R.string.day);
		}
		
		addStats(titleString, valueString);
	}
	
	/**
	 * Same day-count wording as calcTotalFuelPeriod, but over the span of the registered costs.
	 */
	private void calcTotalOtherCostsPeriod(){
		String titleString = getString(R.string.stats_period_registered_costs);
		String valueString = NA;
		
		int days = statsCalculator.getTotalDaysCosts();
		if (days > 1) {
			valueString = days + " " + getString(R.string.days);
		}else if (days > 0){
			valueString = days + " " + getString(R.string.day);
		}

		addStats(titleString, valueString);
	}

	/**
	 * Uses the count cached at the start of generateStats; zero fill-ups shows N/A.
	 */
	private void calcTotalFillUps(){
		String titleString = this.getResources().getString(R.string.stats_total_fillups);
		String valueString = NA;

		if (fillUps > 0)
          valueString = String.valueOf(fillUps);
		
		addStats(titleString, valueString);
	}


	private void calcAverageFuelCostsPerMileage(){
		// The car's length unit is appended to the title, so the label names the distance the cost
		// is spread over.
		String titleString = getString(R.string.stats_average_costs_per_mileage) +  " " + outputFormatter.getLengthUnit();
		String valueString = NA;

		float averageCostsPerMileage = statsCalculator.getCostsPerMileage();
		if (averageCostsPerMileage >= 0)
            valueString = outputFormatter.costsPerMileageOutput(averageCostsPerMileage);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelCostsPerFuel(){
		// The car's volume unit is appended to the title.
		String titleString = getString(R.string.stats_average_costs_per_fuel) + " " + outputFormatter.getVolumeUnit();
		String valueString = NA;

		float averageCostsPerFuel = statsCalculator.getCostsPerVolume();
		if (averageCostsPerFuel >= 0)
            valueString = outputFormatter.costsPerFuelOutput(averageCostsPerFuel);
 		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelMileagePerCosts(){
		// The title template takes two placeholders, filled with the plural length name and the
		// currency code.
		String titleString = String.format(getString(R.string.stats_average_mileage_per_costs), outputFormatter.getLengthNamePlural(), outputFormatter.getCurrencyCode());
		String valueString = NA;

		float averageMileagePerCosts = statsCalculator.getLengthPerCurrency();
		if (averageMileagePerCosts >= 0)
			valueString = outputFormatter.mileagePerCostsOutput(averageMileagePerCosts);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelCostsPerFillUp(){
		String titleString = getString(R.string.stats_average_costs_per_fillup);
		String valueString = NA;

		float averageCostsPerFillUp = statsCalculator.getCostsPerFillUp();
		if (averageCostsPerFillUp >= 0)
            valueString = outputFormatter.costsOutput(averageCostsPerFillUp);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelPerFillUp(){
		String titleString = getString(R.string.stats_average_fuel_per_fillup);
		String valueString = NA;

		float averageVolumePerFillUp = statsCalculator.getVolumePerFillUp();
		if (averageVolumePerFillUp >= 0)
			valueString = outputFormatter.fuelOutput(averageVolumePerFillUp);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelCostsPerDay(){
		String titleString = getString(R.string.stats_average_costs_per_day);
		String valueString = NA;

		float averageCostsPerDay = statsCalculator.getCostsPerDay();
		if (averageCostsPerDay >= 0)
          valueString = outputFormatter.costsOutput(averageCostsPerDay);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelCostsPerWeek(){
		String titleString = getString(R.string.stats_average_costs_per_week);
		String valueString = NA;

		float averageCostsPerWeek = statsCalculator.getCostsPerWeek();
		if (averageCostsPerWeek >= 0)
          valueString = outputFormatter.costsOutput(averageCostsPerWeek);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelCostsPerMonth(){
		String titleString = getString(R.string.stats_average_costs_per_month);
		String valueString = NA;
		// The monthly cost is the only fuel-cost average drawn in bold and coloured.
		int color_average = Color.parseColor("#EBB615");
		int style = Typeface.BOLD;

		float averageCostsPerMonth = statsCalculator.getCostsPerMonth();
		if (averageCostsPerMonth >= 0)
          valueString = outputFormatter.costsOutput(averageCostsPerMonth);
		
		addColoredStats(titleString, valueString, color_average, style);
	}

	private void calcAverageFuelCostsPerYear(){
		String titleString = getString(R.string.stats_average_costs_per_year);
		String valueString = NA;

		float averageCostsPerYear = statsCalculator.getCostsPerYear();
		if (averageCostsPerYear >= 0)
          valueString = outputFormatter.costsOutput(averageCostsPerYear);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelMileagePerDay(){
		// The plural length name fills the template's placeholder; the value is formatted with
		// mileagePerMonthOutput.
		String titleString = String.format(getString(R.string.stats_average_mileage_per_day), outputFormatter.getLengthNamePlural());
		String valueString = NA;

		float averageMileagePerDay = statsCalculator.getMileagePerDay();
		if (averageMileagePerDay >= 0)
			valueString = outputFormatter.mileagePerMonthOutput(averageMileagePerDay);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelMileagePerWeek(){
		// Weekly distance uses the same mileagePerMonthOutput formatter as the day, month and year
		// rows.
		String titleString = String.format(getString(R.string.stats_average_mileage_per_week), outputFormatter.getLengthNamePlural());
		String valueString = NA;

		float averageMileagePerWeek = statsCalculator.getMileagePerWeek();
		if (averageMileagePerWeek >= 0)
			valueString = outputFormatter.mileagePerMonthOutput(averageMileagePerWeek);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelMileagePerMonth(){
		String titleString = String.format(getString(R.string.stats_average_mileage_per_month), outputFormatter.getLengthNamePlural());
		String valueString = NA;

		float averageMileagePerMonth = statsCalculator.getMileagePerMonth();
		if (averageMileagePerMonth >= 0)
			valueString = outputFormatter.mileagePerMonthOutput(averageMileagePerMonth);
		
		addStats(titleString, valueString);
	}

	private void calcAverageFuelMileagePerYear(){
		// Yearly distance, formatted the same way as the other three distance averages.
		String titleString = String.format(getString(R.string.stats_average_mileage_per_year), outputFormatter.getLengthNamePlural());
		String valueString = NA;

		float averageMileagePerYear = statsCalculator.getMileagePerYear();
		if (averageMileagePerYear >= 0)
			valueString = outputFormatter.mileagePerMonthOutput(averageMileagePerYear);
		
		addStats(titleString, valueString);
	}

	
	/**
	 * The other-costs averages come from separate calculator getters from the fill-up cost
	 * averages above them.
	 */
	private void calcAverageCostsDay(){
		String titleString = getString(R.string.stats_average_other_costs_per_day);
		String valueString =NA;

		float averageOtherCostsPerDay = statsCalculator.getAverageOtherCostsDay();
		if (averageOtherCostsPerDay >= 0)
          valueString = outputFormatter.costsOutput(averageOtherCostsPerDay);
		
		addStats(titleString, valueString);
	}

	private void calcAverageCostsWeek(){
		String titleString = getString(R.string.stats_average_other_costs_per_week);
		String valueString =NA;

		float averageOtherCostsPerWeek = statsCalculator.getAverageOtherCostsWeek();
		if (averageOtherCostsPerWeek >= 0)
          valueString = outputFormatter.costsOutput(averageOtherCostsPerWeek);
		
		addStats(titleString, valueString);
	}
	
	private void calcAverageCostsMonth(){
		String titleString = getString(R.string.stats_average_other_costs_per_month);
		String valueString =NA;
		// As with fill-up costs, the monthly average is the highlighted row of its group.
		int color_average = Color.parseColor("#EBB615");
		int style = Typeface.BOLD;

		float averageOtherCostsPerMonth = statsCalculator.getAverageOtherCostsMonth();
		if (averageOtherCostsPerMonth >= 0)
          valueString = outputFormatter.costsOutput(averageOtherCostsPerMonth);
		
		addColoredStats(titleString, valueString, color_average, style);
	}

	private void calcAverageCostsYear(){
		String titleString = getString(R.string.stats_average_other_costs_per_year);
		String valueString =NA;

		float averageOtherCostsPerYear = statsCalculator.getAverageOtherCostsYear();
		if (averageOtherCostsPerYear >= 0)
          valueString = outputFormatter.costsOutput(averageOtherCostsPerYear);
		
		addStats(titleString, valueString);
	}
	

	/**
	 * The title template's placeholder takes the length unit; accumulated getters are shown in the
	 * group that appears second in the list.
	 */
	private void calcAccumulatedCostsPerMileage(){

		String titleString = String.format(getString(R.string.stats_accumulated_costs_per_mileage),  outputFormatter.getLengthUnit());
		String valueString = NA;

		float accumulatedCostsPerMileage = statsCalculator.getAccumulatedCostsPerMileage();
		if (accumulatedCostsPerMileage >= 0)
            valueString = outputFormatter.costsPerMileageOutput(accumulatedCostsPerMileage);
		
		addStats(titleString, valueString);
	}

	private void calcAccumulatedCostsPerDay(){

		String titleString = getString(R.string.stats_accumulated_costs_per_day);
		String valueString = NA;

		float accumulatedCostsPerDay = statsCalculator.getAccumulatedCostsPerDay();
		if (accumulatedCostsPerDay >= 0)
          valueString = outputFormatter.costsOutput(accumulatedCostsPerDay);
		
		addStats(titleString, valueString);
	}

	private void calcAccumulatedCostsPerWeek(){

		String titleString = getString(R.string.stats_accumulated_costs_per_week);
		String valueString = NA;

		float accumulatedCostsPerWeek = statsCalculator.getAccumulatedCostsPerWeek();
		if (accumulatedCostsPerWeek >= 0)
          valueString = outputFormatter.costsOutput(accumulatedCostsPerWeek);
		
		addStats(titleString, valueString);
	}

	private void calcAccumulatedCostsPerMonth(){

		String titleString = getString(R.string.stats_accumulated_costs_per_month);
		String valueString = NA;
		// Monthly accumulated cost is the highlighted row in its group.
		int color_average = Color.parseColor("#EBB615");
		int style = Typeface.BOLD;

		float accumulatedCostsPerMonth = statsCalculator.getAccumulatedCostsPerMonth();
		if (accumulatedCostsPerMonth >= 0)
          valueString = outputFormatter.costsOutput(accumulatedCostsPerMonth);
		
		addColoredStats(titleString, valueString, color_average, style);
	}

	private void calcAccumulatedCostsPerYear(){

		String titleString = getString(R.string.stats_accumulated_costs_per_year);
		String valueString = NA;

		float accumulatedCostsPerYear = statsCalculator.getAccumulatedCostsPerYear();
		if (accumulatedCostsPerYear >= 0)
          valueString = outputFormatter.costsOutput(accumulatedCostsPerYear);
		
		addStats(titleString, valueString);
	}

	

	private void calcAccumulatedMileagePerCost(){
		// Formatted with the plural length name and currency code, like the fill-up
		// distance-per-cost row.
		String titleString = String.format(getString(R.string.stats_accumulated_mileage_per_costs), outputFormatter.getLengthNamePlural(), outputFormatter.getCurrencyCode());
		String valueString = NA;

		float accumulatedMileagePerCost = statsCalculator.getAccumulatedMileagePerCost();
		if (accumulatedMileagePerCost >= 0)
			valueString = outputFormatter.mileagePerCostsOutput(accumulatedMileagePerCost);
		
		addStats(titleString, valueString);
	}


	@Override
	public void updateView() {
		carId = carSpinner.getCarId();

		Cursor car = mDbHelper.fetchCar(carId);
		// Units are changed only when the car row exists; with no row the formatter keeps the
		// units it already had.
		if (car.getCount() >= 1) {
			int lengthUnit = car.getInt(car.getColumnIndexOrThrow("distance"));
			int volumeUnit = car.getInt(car.getColumnIndexOrThrow("volume"));
			int consumptionUnit = car.getInt(car.getColumnIndexOrThrow("consumption"));
			outputFormatter.setUnits(lengthUnit, volumeUnit, consumptionUnit);
		}
		// Read at once and closed, so repeated updates leave no cursors open.
		car.close();

		// The calculator's car field is set directly, so the same calculator and its database stay
		// in use across car changes.
		statsCalculator.carId = carId;
		// loadValueView refetches through generateStats as well, so in the value view fill-ups and
		// costs are fetched twice.
		statsCalculator.reFetchFillUps();
		statsCalculator.reFetchCosts();
		// Called after setUnits so the formatter's unit labels follow the car just loaded.
		outputFormatter.initUnits();

		//reload active view
		if(visibleView == VIEW_VALUE){
			loadValueView();
		}else if(visibleView == VIEW_GRAPH){
			loadGraphView();
		}
	}
}
