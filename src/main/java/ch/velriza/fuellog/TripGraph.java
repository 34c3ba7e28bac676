/*
 * Plots the distance driven between consecutive fill-ups of one car as a time chart, with flat
 * lines for the average, shortest and longest trip. Fill-ups come from the database adapter. When
 * ProHandler reports the pro version, all of them are loaded, sorted by mileage; otherwise the
 * rows come from fetch10FillUpsByCarId. Each row's mileage minus the previous row's gives one
 * trip. The average line comes from the passed StatsCalculator after reFetchFillUps. The
 * AbstractChart helpers build the renderer and dataset, and ChartFactory wraps them in a view. The
 * overload without a StatsCalculator throws.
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

public class TripGraph extends AbstractChart {
    /**
     * Two fill-ups are the minimum for one trip; with fewer, execute returns null.
     */
    private static int neededFillups = 2;
    
    private OutputFormatter outputFormatter;
    private UnitManager unitManager;
    
    @Override
    public GraphicalView execute(Context context, long carId) {
       throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Returns null when fewer than neededFillups rows exist, so callers must handle that. Every
     * plotted value is copied into the date and value arrays before the view is built, so nothing
     * reads the cursor afterwards.
     */
    public GraphicalView execute(Context context,long carId, StatsCalculator statsCalc) {
        FuelLogDbAdapter mDbHelper;
        Cursor mFillUpsCursor;
        mDbHelper = new FuelLogDbAdapter(context);
        mDbHelper.open();
        if (ProHandler.isProInstalled(context)) {
            mFillUpsCursor = mDbHelper.fetchAllFillUpsByCarId(carId, "mileage ASC");
        } else {
            mFillUpsCursor = mDbHelper.fetch10FillUpsByCarId(carId);
        }
        outputFormatter = OutputFormatter.getInstance(context);
        unitManager = UnitManager.getInstance(context);
        // This must run before getTotalMileage() and fillUps are read below for the average line.
        statsCalc.reFetchFillUps();
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.graphs_trip));
        titles.add(context.getString(R.string.graphs_average));
        titles.add(context.getString(R.string.graphs_min));
        titles.add(context.getString(R.string.graphs_max));
        int nbrOfSeries = titles.size();
        List<Date[]> dates = new ArrayList<Date[]>();
        List<double[]> values = new ArrayList<double[]>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        ArrayList<PointStyle> styles = new ArrayList<PointStyle>();
        float margin = 0.2f;
        int maxValues = 30;
        
        int i;
        String dateStr;
        float value;
        float oldValue = 0;
        float valueAdded = 0;
        float min = 0;
        float max = 0;
        boolean hasValues = false;
        final int startLength = -1;
        // This is the number of trips, one fewer than the fill-ups, since each trip needs a start
        // and an end reading. An empty cursor gives -1 and a single row gives 0; the check below
        // rejects both.
        int length = mFillUpsCursor.getCount()-1;
        
        if (length+1<neededFillups) {
            mFillUpsCursor.close();
            mDbHelper.close();
            return null;
        }
        
        // Series 0 holds one point per trip. Series 1 to 3 each hold only a start and an end
        // point, which draw a flat line across the trip dates.
        dates.add(new Date[length]);
        values.add(new double[length]);
        colors.add(Color.WHITE);
        colors.add(Color.YELLOW);
        colors.add(Color.GREEN);
        colors.add(Color.RED);
        styles.add(PointStyle.CIRCLE);
        for (i=0;i<3;i++) {
            dates.add(new Date[2]);
            values.add(new double[2]);
            styles.add(PointStyle.POINT);
        }

        // the first fill-up only provides the starting mileage for the first trip
        for (i = startLength; i<length; i++) {
            if (i==startLength) {
                oldValue = unitManager.db2outputLength(mFillUpsCursor.getFloat(mFillUpsCursor.getColumnIndex("mileage")));
                mFillUpsCursor.moveToNext();
            } else {
                dateStr = mFillUpsCursor.getString(mFillUpsCursor.getColumnIndex("date"));
                valueAdded = unitManager.db2outputLength(mFillUpsCursor.getFloat(mFillUpsCursor.getColumnIndex("mileage")));
                // A trip is the difference of consecutive mileages in output units, so trips are
                // positive only if rows come in ascending mileage order. Example: readings 1000,
                // 1450 and 1800 give trips 450 and 350, stored at indexes 0 and 1.
                value = valueAdded - oldValue;
                oldValue = valueAdded;
                // The first trip seeds both min and max. After that an else-if is enough, because
                // a value below min cannot also be above max.
                if (!hasValues) {
                    hasValues = true;
                    min = value;
                    max = value;
                } else {
                    if (value<min) {
                        min = value;
                    } else if (value>max) {
                        max = value;
                    }
                }
                dates.get(0)[i] = DateHelper.standardString2Date(dateStr);
                // The plotted value is rounded through oneDecimals and parsed back. min and max
                // keep the unrounded float.
                values.get(0)[i] = Double.valueOf(outputFormatter.oneDecimals(value));
                mFillUpsCursor.moveToNext();
            }
        }
                
        float diff = max - min;
        // When every trip is equal, the range would collapse, so diff falls back to max itself.
        // Example: a single 400 trip gives a y range of 320 to 480 with the 0.2 margin. Trips of
        // 450 and 350 give diff 100 and a range of 330 to 470.
        if (diff<=0.001f) diff = max;
        dates.get(1)[0] = dates.get(0)[0];
        dates.get(1)[1] = dates.get(0)[length-1];
        // The average is total mileage divided by (fill-ups - 1) trips, both as counted by
        // statsCalc, and converted with db2outputLength. Unlike the trip points, it is not
        // rounded.
        values.get(1)[0] =  unitManager.db2outputLength(statsCalc.getTotalMileage() / (statsCalc.fillUps-1));
        values.get(1)[1] = values.get(1)[0];
        dates.get(2)[0] = dates.get(0)[0];
        dates.get(2)[1] = dates.get(0)[length-1];
        values.get(2)[0] = min;
        values.get(2)[1] = values.get(2)[0];
        dates.get(3)[0] = dates.get(0)[0];
        dates.get(3)[1] = dates.get(0)[length-1];
        values.get(3)[0] = max;
        values.get(3)[1] = values.get(3)[0];        

        int[] colorsArray = new int[colors.size()];
        for (i=0;i<colors.size();i++) colorsArray[i] = colors.get(i);
        XYMultipleSeriesRenderer renderer = buildRenderer(colorsArray,styles.toArray(new PointStyle[styles.size()]));
        for (i = 0; i < nbrOfSeries; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
        }

        String title = context.getString(R.string.graph_trip);
        String xaxis = context.getString(R.string.date);
        String yaxis = String.format(context.getString(R.string.graph_y_trip), outputFormatter.getLengthUnit());
        setChartSettings(renderer, title, xaxis, yaxis, dates.get(0)[0].getTime(), dates.get(0)[length-1].getTime(), min-diff*margin, max+diff*margin, Color.GRAY, Color.LTGRAY);
        renderer.setXLabels(5);
        renderer.setYLabels(10);
        // With more than 30 trips, the visible window starts at index length - 31 and runs to the
        // last date set above, so 31 trips are visible. Horizontal panning reaches the earlier
        // ones. Example: 40 trips start the window at index 9.
        if (length>maxValues) renderer.setXAxisMin(dates.get(0)[length-maxValues-1].getTime());
        renderer.setAntialiasing(true);
        renderer.setShowLegend(true);
        renderer.setDisplayChartValues(false);
        renderer.setZoomEnabled(false,false);
        renderer.setMargins(new int[]{0, 30, 5, 5}); // top, left, bottom, right
        renderer.setPanEnabled(true, false);
        
        // The cursor and the database are closed on both return paths.
        mFillUpsCursor.close();
        mDbHelper.close();
        return ChartFactory.getTimeChartView(context, buildDateDataset(titles.toArray(new String[titles.size()]),dates,values), renderer,context.getString(R.string.date_format));
    }
}
