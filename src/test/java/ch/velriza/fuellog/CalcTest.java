/*
 * Drives the calculator tab through its spinners, input field and button, and checks conversions
 * between length, volume and money against averages from a car's recorded data. It also checks the
 * refusals: a missing car raises a dialog, and identical units or an empty input raise toasts.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.Phone.choose;
import static ch.velriza.fuellog.Phone.click;
import static ch.velriza.fuellog.Phone.dialogMessage;
import static ch.velriza.fuellog.Phone.string;
import static ch.velriza.fuellog.Phone.text;
import static ch.velriza.fuellog.Phone.type;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The calculator converts with the car's averages. */
@RunWith(RobolectricTestRunner.class)
public class CalcTest {
	/**
	 * Positions in both unit spinners. The source spinner uses 0 to 2 to pick which price is
	 * applied.
	 */
	private static final int LENGTH = 0;
	private static final int VOLUME = 1;
	private static final int MONEY = 2;

	/**
	 * Sets every spinner, converts 100 and parses the output field, so each assertion below is the
	 * result for an input of 100.
	 */
	private static float convert(CalcActivity calc, int source, int from, int to) {
		choose(calc, R.id.sourceSpinner, source);
		choose(calc, R.id.inputSpinner, from);
		choose(calc, R.id.outputSpinner, to);
		type(calc, R.id.inputText, "100");
		click(calc, R.id.calc);
		return Float.parseFloat(text(calc, R.id.outputText));
	}

	@Test
	public void eachConversionUsesTheCarsAveragesForEachSource() {
		// 13.75 km per litre; fuel 1.5375 per litre (mean of the prices), other costs 3 per day
		// over 35.48 km per day, that is 1.1625 per litre
		CalcActivity calc = StatsTest.golfWithFillUpsAndCosts().tab(3);
		// Per-source price used for length and money. Volume and money always use the fuel price
		// 1.5375, for example 100 l gives 153.75. For source 0, 100 km gives 100 / 13.75 = 7.27 l,
		// which costs 7.27 × 2.7 = 19.64.
		float[] prices = {2.7f, 1.5375f, 1.1625f};
		for (int source = 0; source < 3; source++) {
			float price = prices[source];
			assertEquals(100 / 13.75f, convert(calc, source, LENGTH, VOLUME), 0.01f);
			assertEquals(100 / 13.75f * price, convert(calc, source, LENGTH, MONEY), 0.01f);
			assertEquals(1375f, convert(calc, source, VOLUME, LENGTH), 0.01f);
			assertEquals(153.75f, convert(calc, source, VOLUME, MONEY), 0.01f);
			// Two divisions compound float error, hence the wider 0.02 tolerance.
			assertEquals(100 / price * 13.75f, convert(calc, source, MONEY, LENGTH), 0.02f);
			assertEquals(100 / 1.5375f, convert(calc, source, MONEY, VOLUME), 0.01f);
		}
	}

	@Test
	public void sameUnitOrEmptyFieldIsRefusedAndNoCarAsksForOne() {
		Phone phone = new Phone();
		phone.start();
		CalcActivity calc = phone.tab(3);
		// With no car there are no averages, so the calculator raises the no_car dialog instead of
		// converting.
		click(calc, R.id.calc);
		assertEquals(string(R.string.no_car), dialogMessage());

		phone.addCar("VW", "Golf", 0, 0, 0);
		calc = phone.tab(3);
		choose(calc, R.id.inputSpinner, VOLUME);
		choose(calc, R.id.outputSpinner, VOLUME);
		type(calc, R.id.inputText, "100");
		click(calc, R.id.calc);
		assertEquals(string(R.string.invalid_inputs), Phone.toast());
		choose(calc, R.id.outputSpinner, LENGTH);
		type(calc, R.id.inputText, "");
		click(calc, R.id.calc);
		// An empty input resets the output to the calc_result placeholder. Together with the
		// same-unit refusal, it accounts for the two toasts counted below.
		assertEquals(string(R.string.calc_result), text(calc, R.id.outputText));
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
