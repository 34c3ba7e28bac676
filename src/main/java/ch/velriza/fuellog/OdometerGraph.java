/*
 * Plots one car's odometer readings against fill-up dates as a single-series time chart. Execute
 * opens the adapter and chooses a query by the pro check. It converts each stored mileage to the
 * display length unit and tracks the smallest and largest reading for the Y bounds. It then
 * configures the renderer through the AbstractChart helpers, closes the cursor and adapter, and
 * returns the view. The formatter and unit manager fields are set again on every call.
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

public class OdometerGraph extends AbstractChart {

	private OutputFormatter outputFormatter;
	private UnitManager unitManager;

	// 1 fill-up is needed for a graph (otherwise no graph is generated)
	private static int neededFillups = 1;

	@Override
	public GraphicalView execute(Context context, long carId) {
		// Connect to DB get data
		FuelLogDbAdapter mDbHelper = new FuelLogDbAdapter(context);
		mDbHelper.open();

		outputFormatter = OutputFormatter.getInstance(context);
		unitManager = UnitManager.getInstance(context);

		Cursor cFillUps;
		// With pro installed, all fill-ups of the car are read in ascending mileage order;
		// otherwise the adapter's other fetch method is used.
		if (ProHandler.isProInstalled(context)) {
			cFillUps = mDbHelper.fetchAllFillUpsByCarId(carId,
					"mileage ASC");
		} else {
			cFillUps = mDbHelper.fetch10FillUpsByCarId(carId);
		}

		String[] titles = new String[] { context.getString(R.string.odometer) };
		List<Date[]> xAxis = new ArrayList<Date[]>();
		List<double[]> yAxis = new ArrayList<double[]>();

		// Display settings
		float yMargin = 0.2f;
		int maxValuesDisplayed = 30;

		float minKm = 0;
		float maxKm = 0;
		boolean isSetFirstOdometer = false;

		// An empty cursor returns null after both resources are closed, so callers must handle a
		// missing view.
		int nbrOfFillUps = cFillUps.getCount();
		if (nbrOfFillUps < neededFillups) {
			cFillUps.close();
			mDbHelper.close();
			return null;
		}

		xAxis.add(new Date[nbrOfFillUps]);
		yAxis.add(new double[nbrOfFillUps]);

		// Each row is read at the cursor's current position before moving on, so the cursor must
		// start on its first row.
		for (int i = 0; i < nbrOfFillUps; i++) {
			String date = cFillUps.getString(cFillUps
					.getColumnIndex("date"));
			float odometer = unitManager
					.db2outputLength(cFillUps.getFloat(cFillUps
							.getColumnIndex("mileage")));

			// Initialization of max and min
			if (!isSetFirstOdometer) {
				minKm = odometer;
				maxKm = odometer;
				isSetFirstOdometer = true;
			} else if (odometer < minKm) {
				minKm = odometer;
			} else if (odometer > maxKm) {
				maxKm = odometer;
			}

			xAxis.get(0)[i] = DateHelper.standardString2Date(date);
			// Plotted values are passed through the formatter's one-decimal method; min and max
			// keep the unformatted converted reading.
			yAxis.get(0)[i] = Double.valueOf(outputFormatter
					.oneDecimals(odometer));
			cFillUps.moveToNext();
		}

		// Y Axis
		float yRange = maxKm - minKm;
		// A zero range, as with one reading, falls back to the reading itself. For 1000 alone the
		// axis spans 800 to 1200; for readings from 1000 to 2000 it spans 800 to 2200.
		if (yRange <= 0.001f) { // Almost=0 => 1st fill-up
			yRange = maxKm;
		}

		// Graph settings
		int[] colors = new int[] { Color.WHITE };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		((XYSeriesRenderer) renderer.getSeriesRendererAt(0)).setFillPoints(true);

		String title = context.getString(R.string.graph_odometer);
		String y_label = String.format(
				context.getString(R.string.graph_y_odometer),
				outputFormatter.getLengthUnit());
		setChartSettings(renderer, title,
				context.getString(R.string.date), y_label,
				xAxis.get(0)[0].getTime(),
				xAxis.get(0)[nbrOfFillUps - 1].getTime(),
				minKm - yRange * yMargin, maxKm + yRange * yMargin, Color.GRAY,
				Color.LTGRAY);

		renderer.setXLabels(5);
		renderer.setYLabels(10);
		// Past 30 fill-ups the view starts at index count minus 31, so 45 fill-ups open at index
		// 14, with the earlier readings reachable by horizontal panning.
		if (nbrOfFillUps > maxValuesDisplayed) {
			renderer.setXAxisMin(xAxis.get(0)[nbrOfFillUps
					- maxValuesDisplayed - 1].getTime());
		}

		renderer.setAntialiasing(true);
		renderer.setShowLegend(true);
		renderer.setDisplayChartValues(false);
		renderer.setZoomEnabled(false, false); // Disable zooming

		// Fixed margins (top, left, bottom, right)
		renderer.setMargins(new int[] { 0, 30, 5, 5 });

		renderer.setPanEnabled(true, false); // Disable panning in Y direction

		// Close DB
		cFillUps.close();
		mDbHelper.close();

		// Generate chart
		return ChartFactory.getTimeChartView(context, buildDateDataset(titles,
				xAxis, yAxis), renderer, context.getString(R.string.date_format));
	}
}
