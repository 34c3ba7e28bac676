/*
 * Builds a time chart of one car's fill-up costs. It reads every fill-up ordered by mileage when
 * the pro version is installed, and otherwise the ten that fetch10FillUpsByCarId returns. Each
 * cost becomes a point in one series, and three two-point flat series mark the average, minimum
 * and maximum from the first to the last date. The y-range is padded around the extremes, and the
 * x-range opens on the latest points with horizontal panning. The caller's stats object is
 * refetched first and supplies the average. The method returns null when there are fewer fill-ups
 * than required.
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

public class CostsGraph extends AbstractChart
{

    /**
     * Minimum number of fill-ups needed to draw; with 1, only an empty cursor yields a null view.
     */
    private static int neededFillups = 1;
    private OutputFormatter outputFormatter;

    public GraphicalView execute(Context context, long carId, StatsCalculator stats)
    {
        FuelLogDbAdapter mDbHelper = new FuelLogDbAdapter(context);
        mDbHelper.open();

        // Refetched first so that getCostsPerFillUp below reflects the current fill-ups.
        stats.reFetchFillUps();
        Cursor fillUpsCursor;
        if(ProHandler.isProInstalled(context))
        {
            fillUpsCursor = mDbHelper.fetchAllFillUpsByCarId(carId, "mileage ASC");
        }
        else
        {
            fillUpsCursor = mDbHelper.fetch10FillUpsByCarId(carId);
        }
        outputFormatter = OutputFormatter.getInstance(context);

        // Titles of the series
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.graphs_costs));
        titles.add(context.getString(R.string.graphs_average));
        titles.add(context.getString(R.string.graphs_min));
        titles.add(context.getString(R.string.graphs_max));
        // Four series in the order costs, average, min, max; this count bounds the fill-points
        // loop further down.
        int nbrOfSeries = titles.size();

        List<Date[]> dates = new ArrayList<Date[]>();
        List<double[]> values = new ArrayList<double[]>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        ArrayList<PointStyle> styles = new ArrayList<PointStyle>();

        // Fraction of the cost span added above the maximum and below the minimum on the y-axis.
        float margin = 0.2f;
        // Number of trailing points shown before the user pans.
        int maxValues = 30;

        float min = 0;
        float max = 0;
        GraphicalView view;

        int count = fillUpsCursor.getCount();
        if(count < neededFillups)
        {
            fillUpsCursor.close();
            mDbHelper.close();
            view = null;
        }
        else
        {
            // The first row seeds both min and max; later rows widen them.
            boolean minMaxSet = false;
            // data structure
            dates.add(new Date[count]);
            values.add(new double[count]);
            colors.add(Color.WHITE);
            colors.add(Color.YELLOW);
            colors.add(Color.GREEN);
            colors.add(Color.RED);
            styles.add(PointStyle.CIRCLE);

            // add series for min, max & avg
            for(int i = 0; i < 3; i++)
            {
                dates.add(new Date[2]);
                values.add(new double[2]);
                styles.add(PointStyle.POINT);
            }

            // fill data
            for(int i = 0; i < count; i++)
            {
                String dateString = fillUpsCursor.getString(fillUpsCursor.getColumnIndex("date"));
                float tmpCosts = fillUpsCursor.getFloat(fillUpsCursor.getColumnIndex("costs"));

                if(minMaxSet == false)
                {
                    min = tmpCosts;
                    max = tmpCosts;
                    minMaxSet = true;
                }
                else
                {
                    // An else-if is enough because min never exceeds max, so a value below min
                    // cannot also be above max.
                    if(tmpCosts < min)
                    {
                        min = tmpCosts;
                    }
                    else if(tmpCosts > max)
                    {
                        max = tmpCosts;
                    }
                }

                // Costs
                dates.get(0)[i] = DateHelper.standardString2Date(dateString);
                // The cost is passed through the formatter's three-decimal text and parsed back
                // into a double.
                values.get(0)[i] = Double.valueOf(outputFormatter.threeDecimals(tmpCosts));
                fillUpsCursor.moveToNext();
            }
            // If all costs are equal, the span is zero and max is used instead, so the chart still
            // has height. For example, with every cost at 50 the y-range becomes 40 to 60.
            float axis = max - min;
            if(axis <= 0.001f)
            {
                axis = max;
            }

            // Average
            dates.get(1)[0] = dates.get(0)[0];
            dates.get(1)[1] = dates.get(0)[count - 1];
            // The average comes from stats rather than from the plotted values.
            values.get(1)[0] = stats.getCostsPerFillUp();
            values.get(1)[1] = values.get(1)[0];

            // Minimum
            dates.get(2)[0] = dates.get(0)[0];
            dates.get(2)[1] = dates.get(0)[count - 1];
            values.get(2)[0] = min;
            values.get(2)[1] = values.get(2)[0];

            // Maximum
            dates.get(3)[0] = dates.get(0)[0];
            dates.get(3)[1] = dates.get(0)[count - 1];
            values.get(3)[0] = max;
            values.get(3)[1] = values.get(3)[0];

            // The colours are unboxed because buildRenderer takes an int array. Their order
            // matches the series: white costs, yellow average, green min, red max.
            int[] colorsArray = new int[colors.size()];
            for(int i = 0; i < colors.size(); i++)
            {
                colorsArray[i] = colors.get(i);
            }

            XYMultipleSeriesRenderer renderer = buildRenderer(colorsArray, styles.toArray(new PointStyle[styles.size()]));

            // Enable filled points
            for(int i = 0; i < nbrOfSeries; i++)
            {
                ((XYSeriesRenderer)renderer.getSeriesRendererAt(i)).setFillPoints(true);
            }

            String title = context.getString(R.string.graph_costs);
            String xTitle = context.getString(R.string.date);
            String yTitle = String.format(context.getString(R.string.graph_y_costs), outputFormatter.getCurrencyCode());
            // The x-range runs from the first to the last date. With min 40 and max 60, axis is 20
            // and the y-range is 36 to 64.
            setChartSettings(renderer, title, xTitle, yTitle, dates.get(0)[0].getTime(), dates.get(0)[count - 1].getTime(), min - axis * margin, max + axis * margin, Color.GRAY, Color.LTGRAY);
            renderer.setXLabels(5);
            renderer.setYLabels(10);

            // start at "count - maxValues" (if enough data) and show the last "maxValues"
            if(count > maxValues)
            {
                // With 35 fill-ups, this starts at index 4 (35 - 30 - 1), so the last 31 dates are
                // visible at first.
                renderer.setXAxisMin(dates.get(0)[count - maxValues - 1].getTime());
            }
            renderer.setAntialiasing(true);
            renderer.setShowLegend(true);
            renderer.setDisplayChartValues(false);
            renderer.setZoomEnabled(false, false);
            renderer.setMargins(new int[]
                    {
                        0, 30, 5, 5
                    });
            // Only horizontal panning is allowed, so older fill-ups are reached by scrolling left.
            renderer.setPanEnabled(true, false);

            // ----------------------------------------------------
            // Finished setting the view attributes, now create view
            // ----------------------------------------------------

            fillUpsCursor.close();
            // Closing here is possible because all values are already copied into the date and
            // value arrays.
            mDbHelper.close(); 
            view = ChartFactory.getTimeChartView(context, buildDateDataset(titles.toArray(new String[titles.size()]), dates, values), renderer, context.getString(R.string.date_format));
        }
        return view;
    }

    @Override
    public GraphicalView execute(Context context, long carId)
    {
        // The overload without stats is unsupported, so callers must pass a StatsCalculator.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
