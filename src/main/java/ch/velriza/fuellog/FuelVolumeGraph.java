/*
 * Builds a time chart of the fuel volume of each fill-up of one car, with flat lines for the
 * average, smallest and largest volume. The three-argument execute has the calculator re-fetch its
 * fill-ups, queries the adapter, converts each stored volume to the display unit, and fills four
 * parallel date and value arrays. It then sets the renderer through the AbstractChart helpers,
 * closes the cursor and adapter, and returns the view. The formatter and unit manager fields are
 * replaced on each call. The two-argument execute only throws, so callers must use the
 * three-argument form.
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

public class FuelVolumeGraph extends AbstractChart {

	private OutputFormatter outputFormatter;
	private UnitManager unitManager;

	// 1 fill-up is needed for a graph (otherwise no graph is generated)
	private static int neededFillups = 1;

	public GraphicalView execute(Context context, long carId,
			StatsCalculator statsCalculator) {

		// Connect to DB get data
		FuelLogDbAdapter mDbHelper = new FuelLogDbAdapter(context);
		mDbHelper.open();

		// The calculator is refreshed before the average below reads its total fuel and fill-up
		// count.
		statsCalculator.reFetchFillUps();

		outputFormatter = OutputFormatter.getInstance(context);
		unitManager = UnitManager.getInstance(context);

		Cursor cFillUps;
		// The pro path reads every fill-up sorted by ascending mileage; otherwise a different
		// adapter query supplies the rows.
		if (ProHandler.isProInstalled(context)) {
			cFillUps = mDbHelper.fetchAllFillUpsByCarId(carId,
					"mileage ASC");
		} else {
			cFillUps = mDbHelper.fetch10FillUpsByCarId(carId);
		}

		// Series titles
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(context.getString(R.string.graphs_volume));
		titles.add(context.getString(R.string.graphs_average));
		titles.add(context.getString(R.string.graphs_min));
		titles.add(context.getString(R.string.graphs_max));
		// The index of each title is its series index: 0 volumes, 1 average, 2 minimum, 3 maximum.
		// Colors, styles and both axis lists follow the same order.
		int nbrOfSeries = titles.size();

		List<Date[]> xAxis = new ArrayList<Date[]>();
		List<double[]> yAxis = new ArrayList<double[]>();

		// Display settings
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		ArrayList<PointStyle> styleList = new ArrayList<PointStyle>();
		float yMargin = 0.2f;
		int maxValuesDisplayed = 30;

		float minVolume = 0;
		float maxVolume = 0;
		boolean isSetFirstVolume = false;

		// No rows means no chart: the cursor and adapter are closed and null is returned, which
		// callers must check.
		int nbrOfFillUps = cFillUps.getCount();
		if (nbrOfFillUps < neededFillups) {
			cFillUps.close();
			mDbHelper.close();
			return null;
		}

		xAxis.add(new Date[nbrOfFillUps]);
		yAxis.add(new double[nbrOfFillUps]);
		colorList.add(Color.WHITE); // Volume (main)
		colorList.add(Color.YELLOW); // Average
		colorList.add(Color.GREEN); // Minimum
		colorList.add(Color.RED); // Maximum
		styleList.add(PointStyle.CIRCLE);

		// The three reference series each hold two points, one at the first fill-up date and one
		// at the last.
		for (int i = 0; i < 3; i++) {
			xAxis.add(new Date[2]);
			yAxis.add(new double[2]);
			styleList.add(PointStyle.POINT);
		}

		// The cursor is read from its current row and moved after each read, so it must already
		// stand on the first row.
		for (int i = 0; i < nbrOfFillUps; i++) {
			String date = cFillUps.getString(cFillUps
					.getColumnIndex("date"));
			// Min and max are taken from the converted volume, so the axis bounds match the
			// plotted unit.
			float volume = unitManager.db2outputVolume(cFillUps
					.getFloat(cFillUps
							.getColumnIndex("fuel")));

			// Initialization of max and min
			if (!isSetFirstVolume) {
				minVolume = volume;
				maxVolume = volume;
				isSetFirstVolume = true;
			} else if (volume < minVolume) {
				minVolume = volume;
			} else if (volume > maxVolume) {
				maxVolume = volume;
			}

			xAxis.get(0)[i] = DateHelper.standardString2Date(date);
			yAxis.get(0)[i] = Double.valueOf(outputFormatter
					.threeDecimals(volume));
			cFillUps.moveToNext();
		}

		// Y Axis
		float yRange = maxVolume - minVolume;
		// Equal volumes give a zero range, so the volume itself is used instead. For 40 the axis
		// then runs from 32 to 48.
		if (yRange <= 0.001f) { // Almost=0 => 1st fill-up
			yRange = maxVolume;
		}

		// Average
		xAxis.get(1)[0] = xAxis.get(0)[0];
		xAxis.get(1)[1] = xAxis.get(0)[nbrOfFillUps - 1];
		// The average is the calculator's total fuel divided by its fill-up count, converted
		// afterwards. For example, 120 over 3 fill-ups gives 40 stored units before conversion.
		yAxis.get(1)[0] = unitManager.db2outputVolume(statsCalculator
				.getTotalFuel() / statsCalculator.fillUps);
		yAxis.get(1)[1] = yAxis.get(1)[0];

		// Minimum
		xAxis.get(2)[0] = xAxis.get(0)[0];
		xAxis.get(2)[1] = xAxis.get(0)[nbrOfFillUps - 1];
		yAxis.get(2)[0] = minVolume;
		yAxis.get(2)[1] = yAxis.get(2)[0];

		// Maximum
		xAxis.get(3)[0] = xAxis.get(0)[0];
		xAxis.get(3)[1] = xAxis.get(0)[nbrOfFillUps - 1];
		yAxis.get(3)[0] = maxVolume;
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

		String title = context.getString(R.string.graph_fuel_volume);
		String y_label = String.format(
				context.getString(R.string.graph_y_volume),
				outputFormatter.getVolumeUnit());
		setChartSettings(renderer, title,
				context.getString(R.string.date), y_label,
				xAxis.get(0)[0].getTime(),
				xAxis.get(0)[nbrOfFillUps - 1].getTime(), minVolume - yRange
						* yMargin, maxVolume + yRange * yMargin, Color.GRAY,
				Color.LTGRAY);

		renderer.setXLabels(5);
		renderer.setYLabels(10);
		// Beyond 30 fill-ups the view opens at index count minus 31. With 50 fill-ups that is
		// index 19, and the older points stay reachable by panning along the date axis.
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
