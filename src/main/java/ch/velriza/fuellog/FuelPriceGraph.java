/*
 * Builds a time chart of one car's fuel prices from its fill-up rows, with flat reference lines
 * for the average, lowest and highest price. The three-argument execute opens the adapter and
 * picks a query by the pro check. It then has the calculator re-fetch its fill-ups, fills four
 * parallel date and value arrays, configures a renderer through the AbstractChart helpers, closes
 * the cursor and adapter, and returns the view. The formatter and unit manager fields are set
 * again on every call. The two-argument execute only throws, so callers must pass a
 * StatsCalculator.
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

public class FuelPriceGraph extends AbstractChart {

	private OutputFormatter outputFormatter;
	private UnitManager unitManager;

	// 1 fill-up is needed for a graph (otherwise no graph is generated)
	private static int neededFillups = 1;

	public GraphicalView execute(Context context, long carId,
			StatsCalculator statsCalculator) {

		// Connect to DB get data
		FuelLogDbAdapter mDbHelper = new FuelLogDbAdapter(context);
		mDbHelper.open();

		outputFormatter = OutputFormatter.getInstance(context);
		unitManager = UnitManager.getInstance(context);

		Cursor cFillUps;
		statsCalculator.reFetchFillUps();
		// With pro installed, every fill-up of the car is read, sorted by ascending mileage;
		// otherwise the adapter's other fetch method supplies the rows.
		if (ProHandler.isProInstalled(context)) {
			cFillUps = mDbHelper.fetchAllFillUpsByCarId(carId,
					"mileage ASC");
		} else {
			cFillUps = mDbHelper.fetch10FillUpsByCarId(carId);
		}

		// Series titles
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(context.getString(R.string.graphs_price));
		titles.add(context.getString(R.string.graphs_average));
		titles.add(context.getString(R.string.graphs_min));
		titles.add(context.getString(R.string.graphs_max));
		// Series order is fixed: 0 price points, 1 average, 2 minimum, 3 maximum. Titles, colors,
		// styles and axis arrays must all follow it.
		int nbrOfSeries = titles.size();

		List<Date[]> xAxis = new ArrayList<Date[]>();
		List<double[]> yAxis = new ArrayList<double[]>();

		// Display settings
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		ArrayList<PointStyle> styleList = new ArrayList<PointStyle>();
		float yMargin = 0.2f;
		int maxValuesDisplayed = 30;

		float minPrice = 0;
		float maxPrice = 0;
		boolean isSetFirstPrice = false;

		// An empty cursor yields null after both the cursor and the adapter are closed, so callers
		// must handle a null view.
		int nbrOfFillUps = cFillUps.getCount();
		if (nbrOfFillUps < neededFillups) {
			cFillUps.close();
			mDbHelper.close();
			return null;
		}

		xAxis.add(new Date[nbrOfFillUps]);
		yAxis.add(new double[nbrOfFillUps]);
		colorList.add(Color.WHITE); // Prices (main)
		colorList.add(Color.YELLOW); // Average
		colorList.add(Color.GREEN); // Minimum
		colorList.add(Color.RED); // Maximum
		styleList.add(PointStyle.CIRCLE);

		// Series 1 to 3 are horizontal lines of two points each, placed at the first and the last
		// fill-up date.
		for (int i = 0; i < 3; i++) {
			xAxis.add(new Date[2]);
			yAxis.add(new double[2]);
			styleList.add(PointStyle.POINT);
		}

		// Reading starts at the cursor's current row and advances after each read, so the cursor
		// must arrive on its first row.
		for (int i = 0; i < nbrOfFillUps; i++) {
			String date = cFillUps.getString(cFillUps
					.getColumnIndex("date"));
			// Dividing by the display amount of one stored volume unit turns a price per stored
			// unit into a price per shown unit. If one stored unit shows as 0.5, a stored price of
			// 2.0 becomes 4.0.
			float price = cFillUps.getFloat(cFillUps
					.getColumnIndex("price"))
					/ unitManager.db2outputVolume(1f);

			// Initialization of max and min
			if (!isSetFirstPrice) {
				minPrice = price;
				maxPrice = price;
				isSetFirstPrice = true;
			} else if (price < minPrice) {
				minPrice = price;
			} else if (price > maxPrice) {
				maxPrice = price;
			}

			xAxis.get(0)[i] = DateHelper.standardString2Date(date);
			yAxis.get(0)[i] = Double
					.valueOf(outputFormatter.threeDecimals(price));
			cFillUps.moveToNext();
		}

		// Y Axis
		float yRange = maxPrice - minPrice;
		// If all prices are equal the range is zero, so the price itself serves as the range. For
		// 1.5 the axis then spans 1.2 to 1.8 after the 20% margin.
		if (yRange <= 0.001f) { // Almost=0 => 1st fill-up
			yRange = maxPrice;
		}

		// Average
		xAxis.get(1)[0] = xAxis.get(0)[0];
		xAxis.get(1)[1] = xAxis.get(0)[nbrOfFillUps - 1];
		// The average is the calculator's cost per volume, converted by the same division as each
		// point.
		yAxis.get(1)[0] = statsCalculator.getCostsPerVolume()
				/ unitManager.db2outputVolume(1f);
		yAxis.get(1)[1] = yAxis.get(1)[0];

		// Minimum
		xAxis.get(2)[0] = xAxis.get(0)[0];
		xAxis.get(2)[1] = xAxis.get(0)[nbrOfFillUps - 1];
		yAxis.get(2)[0] = minPrice;
		yAxis.get(2)[1] = yAxis.get(2)[0];

		// Maximum
		xAxis.get(3)[0] = xAxis.get(0)[0];
		xAxis.get(3)[1] = xAxis.get(0)[nbrOfFillUps - 1];
		yAxis.get(3)[0] = maxPrice;
		yAxis.get(3)[1] = yAxis.get(3)[0];

		// Graph settings
		int[] colors = new int[colorList.size()];
		for (int i = 0; i < colorList.size(); i++) {
			colors[i] = colorList.get(i);
		}
		PointStyle[] styles = styleList.toArray(new PointStyle[styleList
				.size()]);
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		for (int i = 0; i < nbrOfSeries; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		String title = context.getString(R.string.graph_fuel_price);
		String y_label = String.format(
				context.getString(R.string.graph_y_price),
				outputFormatter.getPriceUnit());
		setChartSettings(renderer, title,
				context.getString(R.string.date), y_label,
				xAxis.get(0)[0].getTime(),
				xAxis.get(0)[nbrOfFillUps - 1].getTime(), minPrice - yRange
						* yMargin, maxPrice + yRange * yMargin, Color.GRAY,
				Color.LTGRAY);

		renderer.setXLabels(5);
		renderer.setYLabels(10);
		// With more than 30 fill-ups, the first view starts at index count minus 31. For 40
		// fill-ups that is index 9, which leaves the last 31 points visible and the earlier ones
		// reachable by horizontal panning.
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
		return ChartFactory.getTimeChartView(context,
				buildDateDataset(titles.toArray(new String[titles.size()]),
						xAxis, yAxis), renderer,
				context.getString(R.string.date_format));
	}

	@Override
	public GraphicalView execute(Context context, long carId) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
