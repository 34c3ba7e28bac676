/*
 * Checks FuelLog's statistics tab (tab 2): the grouped list of values and the charts reached by
 * the switch button. Data comes either from FillUpsTest's Golf fixture plus three costs written
 * straight through FuelLogDbAdapter, or from fill-ups entered through Phone's helpers. values()
 * flattens the list into "group/title" keys that the value tests compare with formatted strings.
 * chart() picks a spinner entry and returns the dataset of the single GraphicalView it expects in
 * the graph layout, which works because the stub view keeps its dataset for reading back.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.Phone.click;
import static ch.velriza.fuellog.Phone.dialog;
import static ch.velriza.fuellog.Phone.dialogMessage;
import static ch.velriza.fuellog.Phone.string;
import static ch.velriza.fuellog.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The statistics values and the charts. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	/** The Golf of FillUpsTest with weekly, monthly and yearly costs of one per day each. */
	static Phone golfWithFillUpsAndCosts() {
		// The costs are written straight into the database on top of the fixture's four fill-ups,
		// bypassing the cost screens, before the stats tab is first read.
		Phone phone = FillUpsTest.golfWithFourFillUps();
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		// Each cost comes to about one per day (7 a week, 30.42 a month, 365 a year). So the stats
		// show other costs of 3.00 per day and 91.26 per month, which is 3 × 30.42.
		db.createCost(1, "Wash", "2024-01-05", -1, 7, "", 2);
		db.createCost(1, "Parking", "2024-01-01", -1, 30.42f, "", 3);
		db.createCost(1, "Insurance", "2024-01-01", -1, 365, "", 4);
		return phone;
	}

	/** Every row of the value view as "group/title" to value. */
	static Map<String, String> values(StatsActivity stats) {
		ListView list = (ListView) stats.findViewById(R.id.listview);
		Map<String, String> values = new LinkedHashMap<>();
		// Rows before the first group header would be keyed with an empty group, as "/title".
		String group = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = Phone.row(list, i);
			// A header row carries groupname and sets the group for the rows below it, and a value
			// row must have a value view. Rows with neither are skipped, and the LinkedHashMap
			// keeps the list's order.
			if (row.findViewById(R.id.groupname) != null) {
				group = text(row, R.id.groupname);
			} else if (row.findViewById(R.id.value) != null) {
				values.put(group + "/" + text(row, R.id.title), text(row, R.id.value));
			}
		}
		return values;
	}

	@Test
	public void valueViewShowsTheCalculatorsFiguresInTheCarsUnits() {
		// Several figures follow from others: 184.50 / 4 fill-ups gives 46.13, 184.50 / 120 l
		// gives 1.54 per l, and 1100 km / 31 days gives 35.48 km a day. All costs per day are 4.02
		// fill-up plus 3.00 other, 7.02, and kilometers per USD is the inverse of costs per km (1
		// / 8.84 ≈ 0.11, 1 / 5.06 ≈ 0.20).
		Map<String, String> values = values(golfWithFillUpsAndCosts().tab(2));
		assertEquals("7.00l/100km", values.get("Fuel consumption/Best"));
		assertEquals("7.27l/100km", values.get("Fuel consumption/Average"));
		assertEquals("7.50l/100km", values.get("Fuel consumption/Worst"));
		assertEquals("1100km", values.get("Fill-up totals/Distance"));
		assertEquals("120.00l", values.get("Fill-up totals/Fuel"));
		assertEquals("4", values.get("Fill-up totals/Fill-ups"));
		assertEquals("USD 184.50", values.get("Fill-up totals/Fill-up costs"));
		assertEquals("31 days", values.get("Fill-up totals/Period of the fill-ups"));
		assertEquals("USD 30.42", values.get("Other costs totals/Total monthly costs"));
		// One-time costs show 0.00, not N/A, when costs exist but none of them is one-time.
		assertEquals("USD 0.00", values.get("Other costs totals/Total one-time costs"));
		assertEquals("USD 0.11", values.get("Fill-up averages/Costs per km"));
		assertEquals("USD 1.54", values.get("Fill-up averages/Costs per l"));
		assertEquals("USD 46.13", values.get("Fill-up averages/Costs per fill-up"));
		assertEquals("30.00l", values.get("Fill-up averages/Fuel per fill-up"));
		assertEquals("8.84km", values.get("Fill-up averages/Kilometers per USD"));
		assertEquals("USD 4.02", values.get("Fill-up averages/Costs per day"));
		assertEquals("35.48km", values.get("Fill-up averages/Kilometers per day"));
		assertEquals("USD 3.00", values.get("Other costs averages/Costs per day"));
		assertEquals("USD 91.26", values.get("Other costs averages/Costs per month"));
		assertEquals("USD 7.02", values.get("All costs/Costs per day"));
		assertEquals("USD 0.20", values.get("All costs/Costs per km"));
		assertEquals("5.06km", values.get("All costs/Kilometers per USD"));
	}

	@Test
	public void inMilesPerGallonTheLongestTripIsTheBest() {
		Phone phone = new Phone();
		phone.start();
		// With addCar(..., 1, 1, 1) this car's figures come out in mpg and miles, as the expected
		// strings show.
		phone.addCar("Ford", "Ranger", 1, 1, 1);
		// The trips are 300 mi and 200 mi on 10 gallons each, so 30 mpg is best and 20 mpg worst,
		// and the average is 500 mi over 20 gallons, 25 mpg. In mpg the highest number is best,
		// unlike l/100km, where 7.00 is best.
		phone.addFillUp("2024-03-01", "1000", "10", "3", false);
		phone.addFillUp("2024-03-08", "1300", "10", "3", false);
		phone.addFillUp("2024-03-15", "1500", "10", "3", false);
		Map<String, String> values = values(phone.tab(2));
		assertEquals("30.00mpg", values.get("Fuel consumption/Best"));
		assertEquals("25.00mpg", values.get("Fuel consumption/Average"));
		assertEquals("20.00mpg", values.get("Fuel consumption/Worst"));
		assertEquals("500mi", values.get("Fill-up totals/Distance"));
	}

	@Test
	public void carWithTooLittleDataShowsNotAvailable() {
		Phone phone = Phone.withGolf();
		// A single fill-up gives no trip, so distance and consumption show N/A. Fuel and cost per
		// fill-up still work (40 l × 1.5 = 60.00), and the period counts as 1 day while costs per
		// day stay N/A.
		phone.addFillUp("2024-01-01", "10000", "40", "1.5", false);
		Map<String, String> values = values(phone.tab(2));
		assertEquals("N/A", values.get("Fuel consumption/Average"));
		assertEquals("N/A", values.get("Fuel consumption/Worst"));
		assertEquals("N/A", values.get("Fill-up totals/Distance"));
		assertEquals("40.00l", values.get("Fill-up totals/Fuel"));
		assertEquals("1 day", values.get("Fill-up totals/Period of the fill-ups"));
		// No costs were entered, so every other-cost figure shows N/A.
		assertEquals("N/A", values.get("Other costs totals/Total monthly costs"));
		assertEquals("USD 60.00", values.get("Fill-up averages/Costs per fill-up"));
		assertEquals("N/A", values.get("Fill-up averages/Costs per day"));
		assertEquals("N/A", values.get("Other costs averages/Costs per day"));
		assertEquals("N/A", values.get("All costs/Costs per km"));
	}

	@Test
	public void eachGroupsHelpButtonShowsItsHelp() {
		Phone phone = new Phone();
		phone.start();
		StatsActivity stats = phone.tab(2);
		ListView list = (ListView) stats.findViewById(R.id.listview);
		// The help strings are in the order the six group headers appear, even with no car or
		// data. group counts the headers and must end at 6.
		int[] helps = {R.string.help_stats_fuelconsumption, R.string.help_stats_accumulated, R.string.help_stats_totalsfuel,
				R.string.help_stats_totalscosts, R.string.help_stats_avgfuel, R.string.help_stats_avgcosts};
		int group = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = Phone.row(list, i);
			if (row.findViewById(R.id.groupname) != null) {
				row.findViewById(R.id.help).performClick();
				// Each header's help button opens a dialog whose help text must match that group's
				// string.
				assertEquals(string(helps[group++]), text(shadowOf(dialog()).getView(), R.id.help));
			}
		}
		assertEquals(6, group);
	}

	/**
	 * Choosing a spinner entry must leave exactly one GraphicalView in the graph layout, and its
	 * kept dataset is what is returned.
	 */
	private static XYMultipleSeriesDataset chart(StatsActivity stats, int position) {
		Phone.choose(stats, R.id.graphSpinner, position);
		LinearLayout graph = (LinearLayout) stats.findViewById(R.id.graph);
		assertEquals(1, graph.getChildCount());
		return ((GraphicalView) graph.getChildAt(0)).getDataset();
	}

	@Test
	public void switchButtonShowsEachChartOfTheFillUpsAndKeepsTheChoice() {
		Phone phone = golfWithFillUpsAndCosts();
		StatsActivity stats = phone.tab(2);
		// The switch button flips the details ViewFlipper to child 1, shows the reduced-graphs
		// notice and relabels itself with the values string.
		click(stats, R.id.switch_view);
		assertEquals(string(R.string.reduced_graphs), dialogMessage());
		assertEquals(1, ((ViewFlipper) stats.findViewById(R.id.details)).getDisplayedChild());
		assertEquals(string(R.string.values), text(stats, R.id.switch_view));

		// Position 0 holds four series, and positions 1 to 5 are read through their first series.
		// Each chart() call rebuilds the graph for its position.
		XYMultipleSeriesDataset consumption = chart(stats, 0);
		assertEquals(4, consumption.getSeriesCount());
		assertEquals(2, consumption.getSeriesAt(0).getItemCount());
		assertEquals(7.0, consumption.getSeriesAt(0).getY(0), 0.001);
		assertEquals(7.5, consumption.getSeriesAt(0).getY(1), 0.001);
		assertEquals(1.6, chart(stats, 1).getSeriesAt(0).getY(1), 0.001);
		assertEquals(56.0, chart(stats, 2).getSeriesAt(0).getY(1), 0.001);
		XYMultipleSeriesDataset trip = chart(stats, 3);
		assertEquals(3, trip.getSeriesAt(0).getItemCount());
		assertEquals(500.0, trip.getSeriesAt(0).getY(0), 0.001);
		assertEquals(11100.0, chart(stats, 4).getSeriesAt(0).getY(3), 0.001);
		assertEquals(25.0, chart(stats, 5).getSeriesAt(0).getY(3), 0.001);

		// Position 5 was the last chart chosen, so after the restart both the chart view and
		// spinner position 5 must be restored.
		phone.restart();
		stats = phone.tab(2);
		assertEquals(1, ((ViewFlipper) stats.findViewById(R.id.details)).getDisplayedChild());
		assertEquals(5, ((Spinner) stats.findViewById(R.id.graphSpinner)).getSelectedItemPosition());
	}

	@Test
	public void tooFewFillUpsGiveTheToastInsteadOfAChart() {
		Phone phone = Phone.withGolf();
		phone.addFillUp("2024-01-01", "10000", "40", "1.5", false);
		StatsActivity stats = phone.tab(2);
		click(stats, R.id.switch_view);
		// With one fill-up there is no trip to chart, so position 3 shows a toast and leaves the
		// graph layout empty. For that reason chart(), which demands one child, is not used here.
		Phone.choose(stats, R.id.graphSpinner, 3);
		assertEquals(string(R.string.no_fillups), Phone.toast());
		assertEquals(0, ((LinearLayout) stats.findViewById(R.id.graph)).getChildCount());
	}

	@Test
	public void freeVersionChartsTheLastTenFillUpsAndProAll() {
		Phone phone = Phone.withGolf();
		FuelLogDbAdapter db = new FuelLogDbAdapter(phone.main()).open();
		for (int i = 0; i < 12; i++) {
			// Twelve fill-ups run from 10 to 21 January with odometer readings 500 apart, from
			// 10000 to 15500. Each takes 35 l at 1.5, giving a cost of 52.5.
			db.createFillUp(1, "2024-01-" + (10 + i), 10000 + 500 * i, 35, 1.5f, 52.5f, 0, "");
		}
		StatsActivity stats = phone.tab(2);
		click(stats, R.id.switch_view);
		XYMultipleSeriesDataset odometer = chart(stats, 4);
		// The free version charts only the ten latest fill-ups. The first odometer point is 11000,
		// the reading of i = 2, so i = 0 and i = 1 are left out.
		assertEquals(10, odometer.getSeriesAt(0).getItemCount());
		assertEquals(11000.0, odometer.getSeriesAt(0).getY(0), 0.001);

		// The key installed mid-test takes effect on the next chart, because chart() rebuilds it.
		// The charts then show all 12 fill-ups, and the consumption chart shows 11 points, one
		// fewer.
		Phone.installProKey();
		assertEquals(12, chart(stats, 1).getSeriesAt(0).getItemCount());
		assertEquals(11, chart(stats, 0).getSeriesAt(0).getItemCount());
	}
}
