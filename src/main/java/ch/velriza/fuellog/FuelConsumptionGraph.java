/*
 * Draws a time chart of fuel consumption per full fill-up for one car, plus optional flat lines
 * for the average, worst and best values taken from a StatsCalculator. The three-argument execute
 * reads the car's fill-ups by mileage and adds up fuel over partial fill-ups until the next full
 * one. It turns each distance and fuel pair into a consumption value through UnitManager and
 * tracks the y range. It then fills parallel lists of titles, colors, point styles, dates and
 * values: index 0 is the consumption series, and the reference lines follow in average, worst,
 * best order. It returns null when there are fewer than two fill-ups or no point can be plotted.
 */
package ch.velriza.fuellog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FuelConsumptionGraph extends AbstractChart
{
    /**
     * The first fill-up only supplies a starting mileage, so two is the minimum that can give one
     * consumption point.
     */
    private static int neededFillups = 2;		//how many fill-ups are needed to show the graph
    
    /**
     * Each flag is set in execute when the matching calculator value is positive. It decides
     * whether a title, color, style and data entry are added, which keeps all those lists the same
     * length.
     */
    private boolean hasAverage = false;
    private boolean hasWorst = false;
    private boolean hasBest = false;
    
    /**
     * Copied from the StatsCalculator; each becomes the y value of both points of a flat reference
     * line and can widen the y range.
     */
    private float averageConsumption = 0;
    private float worstConsumption = 0;
    private float bestConsumption = 0;
    
    /**
     * Fetched per call from the context: outputFormatter supplies the unit text for the y-axis
     * label, and unitManager turns distance and fuel into consumption.
     */
    private OutputFormatter outputFormatter;
    private UnitManager unitManager;

    /**
     * Returns the fuel consumption chart.
     *
     * @return a chart, or null if there is not enough data.
     */
    public GraphicalView execute(Context context, long carId, StatsCalculator statsCalculator) 
    {
    	// The adapter and both cursors are closed on every path below before returning.
    	FuelLogDbAdapter mDbHelper = new FuelLogDbAdapter(context);
    	Cursor fillUpsCursor;
    	Cursor fillUpsCursorNoPartial;
    	mDbHelper.open();
    	// With the pro package every fill-up is charted in ascending mileage order, so consecutive
    	// rows give positive trips; otherwise only the fetch10 results are used.
    	if (ProHandler.isProInstalled(context)) {
    		fillUpsCursor = mDbHelper.fetchAllFillUpsByCarId(carId, "mileage ASC");
    		fillUpsCursorNoPartial = mDbHelper.fetchAllFillUpsByCarIdNoPartial(carId, "mileage ASC");
    	} else {
    		fillUpsCursor = mDbHelper.fetch10FillUpsByCarId(carId);
    		fillUpsCursorNoPartial = mDbHelper.fetch10FillUpsByCarIdNoPartial(carId);
    	}
    	
    	outputFormatter = OutputFormatter.getInstance(context);
    	unitManager = UnitManager.getInstance(context);
    	
    	// Statistics are refreshed before reading so the reference lines match the current data.
    	statsCalculator.reFetchFillUps();
    	averageConsumption = statsCalculator.getAverageFuelConsumption();
        worstConsumption = statsCalculator.getWorstFuelConsumption();
        bestConsumption = statsCalculator.getBestFuelConsumption();
        
        if (averageConsumption > 0) {
        	hasAverage = true;
        }
        if (worstConsumption > 0) {
        	hasWorst = true;
        }
        if (bestConsumption > 0) {
        	hasBest = true;
        }
        
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.graphs_consumption));
        if (hasAverage) {
        	titles.add(context.getString(R.string.graphs_average));
        }
        if (hasWorst) {
        	titles.add(context.getString(R.string.graphs_worst));
        }
        if (hasBest) {
        	titles.add(context.getString(R.string.graphs_best));
        }
        // Counted here so the loop that enables filled points visits exactly one renderer per
        // series.
        int nbrOfSeries = titles.size();
    	
    	final float margin = 0.2f;		//abstand oben/unten
        final int maxValues = 30;
        
    	List<Date[]> dates = new ArrayList<Date[]>();
        List<double[]> values = new ArrayList<double[]>();
        
        float oldMileage = 0;
        float totalFuel = 0;
        
        // Both are overwritten by the first computed point and only stay at these values if no
        // full fill-up follows the first row.
        float min = 0, max = 1000000;
        
    	// The number of rows after the first, since the first row only gives the baseline mileage.
    	int count  = fillUpsCursor.getCount() - 1;
    	GraphicalView graph = null;
    	
    	if (count + 1 < neededFillups) {
    		fillUpsCursor.close();
    		fillUpsCursorNoPartial.close();
    		mDbHelper.close();
    	} else {
    		/*Colors*/
        	ArrayList<Integer> colors = new ArrayList<Integer>();
        	ArrayList<PointStyle> styles = new ArrayList<PointStyle>();
    		// Main series length is full fill-ups minus one, plus the first row's partial flag.
    		// The first row yields no point: if it is full it was counted and must be subtracted,
    		// and if it is partial the flag adds the one back. For example, five full rows with a
    		// full first row give 4 points, while a partial first row plus five full rows give 5.
    		int countNoPartial = fillUpsCursorNoPartial.getCount() - 1;
    		countNoPartial += fillUpsCursor.getInt(fillUpsCursor.getColumnIndex("partial"));
    		dates.add(new Date[countNoPartial]);
    		values.add(new double[countNoPartial]);
    		
    		colors.add(Color.WHITE);
    		styles.add(PointStyle.CIRCLE);
    		
    		if (hasAverage) {
    			dates.add(new Date[2]);
    			values.add(new double[2]);
    			colors.add(Color.YELLOW);
        		styles.add(PointStyle.POINT);
    		}
    		
    		if (hasWorst) {
    			dates.add(new Date[2]);
    			values.add(new double[2]);
    			colors.add(Color.RED);
        		styles.add(PointStyle.POINT);
    		}
    		
    		if (hasBest) {
    			dates.add(new Date[2]);
    			values.add(new double[2]);
    			colors.add(Color.GREEN);
        		styles.add(PointStyle.POINT);
    		}
        	
	        //get Data //und min und max
    		
    		int noPartialCounter = 0;
    		boolean minMaxSet = false;
	        // Iteration -1 takes the first row as the baseline; each later iteration handles one
	        // row and advances the cursor once.
	        for (int i = -1; i < count; i ++) {
	        	if (i == -1) {
		        	oldMileage = fillUpsCursor.getFloat(fillUpsCursor.getColumnIndex("mileage"));
		        	fillUpsCursor.moveToNext();
	        	} else {
		        	int partial = fillUpsCursor.getInt(fillUpsCursor.getColumnIndex("partial"));
		        	float fuel =  fillUpsCursor.getFloat(fillUpsCursor.getColumnIndex("fuel"));
		        	// Fuel is summed over partial rows too, so a full fill-up's point covers all
		        	// fuel bought since the previous full fill-up.
		        	totalFuel +=fuel;
		        	if (partial == 0) {
			        	String dateString = fillUpsCursor.getString(fillUpsCursor.getColumnIndex("date"));
			        	float newMileage = fillUpsCursor.getFloat(fillUpsCursor.getColumnIndex("mileage"));
			        	
			        	// Example: a full fill-up at 1000, a partial of 20 at 1300 and a full of
			        	// 25 at 1700 give trip 700 and totalFuel 45.
			        	float trip = newMileage - oldMileage;
			        	float finalValue;
				        
				        // Zero distance or zero fuel yields 0 instead of calling the conversion
				        // with a zero operand.
				        if (trip == 0 || totalFuel == 0) {
				        	finalValue = 0;
				        } else {
				        	finalValue = unitManager.getConsumption(trip, totalFuel);
				        }

				        // Resetting both makes the next point start from this fill-up.
				        oldMileage = newMileage;
				        totalFuel = 0;
				        
			        	//min & max
				        if (!minMaxSet) {
				        	// The first point seeds both bounds. Later points can move only one
				        	// bound, since a value cannot be below min and above max at once.
				        	min = finalValue;
				        	max = finalValue;
				        	minMaxSet = true;
				        } else {
					        if (finalValue < min) {
					        	min = finalValue;
					        } else if (finalValue > max) {
					        	max = finalValue;
					        }
				        }
				        
				        // noPartialCounter counts only full fill-ups, so the arrays fill from
				        // index 0 without gaps.
				        dates.get(0)[noPartialCounter] = DateHelper.standardString2Date(dateString);
				        values.get(0)[noPartialCounter] = finalValue;

				        noPartialCounter ++;
		        	}
		        	fillUpsCursor.moveToNext();
	        	}
	        }
	        
	        //add "other" series
	        if (noPartialCounter >= 1) {
	        	// Walks the reference series in the order they were added to titles and colors,
	        	// starting after the consumption series at index 0.
	        	int tmpCounter = 1;
	        	if (hasAverage) {
		        	dates.get(tmpCounter)[0] = dates.get(0)[0];
		        	// Each line spans the first to the last consumption date at a constant value.
		        	dates.get(tmpCounter)[1] = dates.get(0)[countNoPartial - 1];
		        	
		        	values.get(tmpCounter)[0] = averageConsumption;
		        	values.get(tmpCounter)[1] = values.get(tmpCounter)[0];
		        	
		        	tmpCounter++;
	        	}
	        	
	        	if (hasWorst) {
	        		dates.get(tmpCounter)[0] = dates.get(0)[0];
		        	dates.get(tmpCounter)[1] = dates.get(0)[countNoPartial - 1];
		        	
		        	values.get(tmpCounter)[0] = worstConsumption;
		        	values.get(tmpCounter)[1] = values.get(tmpCounter)[0];
		        	
		        	tmpCounter++;
	        	}
	        	
	        	if (hasBest) {
	        		dates.get(tmpCounter)[0] = dates.get(0)[0];
		        	dates.get(tmpCounter)[1] = dates.get(0)[countNoPartial - 1];
		        	
		        	values.get(tmpCounter)[0] = bestConsumption;
		        	values.get(tmpCounter)[1] = values.get(tmpCounter)[0];
	        	}
	        }
	        
	        //other min/max
	        if (hasAverage && averageConsumption > max) {
	        	max = averageConsumption;
	        }
	        if (hasAverage && averageConsumption < min) {
	        	min = averageConsumption;
	        }
	        if (hasWorst && worstConsumption > max) {
	        	max = worstConsumption;
	        }
	        if (hasBest && bestConsumption < min) {
	        	min = bestConsumption;
	        }
	        
	        // Example: min 5 and max 9 give diff 4, so with the 0.2 margin the axis runs from 4.2
	        // to 9.8.
	        float diff = max - min;
	        // If all values are equal the span would be zero, so max is used instead: all values
	        // at 6.5 give an axis from 5.2 to 7.8.
	        if (diff <= 0.001f) {
	        	diff = max;
	        }
	        
	        // buildRenderer takes a primitive int array, so the boxed list is copied.
	        int[] colorsArray = new int[colors.size()];
	        for (int i = 0; i < colors.size(); i ++) {
	        	colorsArray[i] = colors.get(i);
	        }

	        XYMultipleSeriesRenderer renderer = buildRenderer(colorsArray, styles.toArray(new PointStyle[styles.size()]));
	        
	        for (int i = 0; i < nbrOfSeries; i ++) {
	        	((XYSeriesRenderer)renderer.getSeriesRendererAt(i)).setFillPoints(true);
	        }
	        
	        
	        // Draw the Chart
	        if (count <= -1 || countNoPartial <= 0) {
	        	fillUpsCursor.close();
	        	fillUpsCursorNoPartial.close();
	        	mDbHelper.close();
	        } else {
	        	String title = context.getString(R.string.graph_fuel_consumption);
	        	String xLabel = context.getString(R.string.date);
	        	String yLabel = String.format(context.getString(R.string.graph_y_consumption),outputFormatter.getConsumptionUnit()); 
	        	
	        	setChartSettings(renderer, title, xLabel, yLabel, dates.get(0)[0].getTime(), dates.get(0)[countNoPartial - 1].getTime(), //x
	        						min - (diff*margin), max + (diff*margin), //y
	        						Color.GRAY, Color.LTGRAY);
	        
	        	renderer.setXLabels(5);
	        	renderer.setYLabels(10);
	        	
	        	// With more than maxValues points the axis starts later. With 40 points it starts
	        	// at index 9 and shows the last 31 dates, and horizontal panning reaches the
	        	// earlier ones.
	        	if (countNoPartial > maxValues) {
	        		renderer.setXAxisMin(dates.get(0)[countNoPartial - maxValues - 1].getTime());
	        	}
	        	
	        	renderer.setAntialiasing(true);
	        	renderer.setShowLegend(true);
	        	renderer.setDisplayChartValues(false);
	        	renderer.setZoomEnabled(false, false);
	        	renderer.setMargins(new int[]{0,30,5,5});
		        renderer.setPanEnabled(true, false);
		        
		        // Cursors close before the dataset is built, because the chart only uses the date
		        // and value arrays filled above.
		        fillUpsCursor.close();
		        fillUpsCursorNoPartial.close();
		        mDbHelper.close();
		        
	        	graph = ChartFactory.getTimeChartView(context, buildDateDataset(titles.toArray(new String[titles.size()]), dates, values), 
	        			renderer, context.getString(R.string.date_format));
	        }
    	}
        return graph;
    }

	@Override
	public GraphicalView execute(Context context, long carId)
	{
		// Only the three-argument execute is implemented, because the reference lines need a
		// StatsCalculator.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	
}
