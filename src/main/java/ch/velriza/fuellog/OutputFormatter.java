/*
 * Turns stored fuel-log numbers (distances, volumes, prices, costs and consumption) into display
 * strings by converting them through a shared UnitManager and appending unit labels or a currency
 * code. One instance is created on the first getInstance call and returned on every later call.
 * Decimal numbers are formatted with Locale.US, so the separator is a dot whatever the device
 * locale. Dates use the device's date format, taken from the stored context. Rates per unit are
 * converted by scaling with the factor that UnitManager gives for one stored unit.
 */
package ch.velriza.fuellog;

import android.content.Context;

import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

public class OutputFormatter {
	private static OutputFormatter instance = null;
	private Context context;
	private UnitManager unitManager;
	
	private OutputFormatter() {
	}
	
	public static OutputFormatter getInstance(Context context) {		

		// Only the first caller's context and manager are kept; contexts passed on later calls are
		// ignored.
		if (instance == null)
			{
			instance = new OutputFormatter();
			instance.context = context;
			instance.unitManager = UnitManager.getInstance(context);
			// Units start at index 1 for length, volume and consumption until setUnits or
			// initUnits changes them.
			instance.unitManager.setUnits(1, 1, 1);
			}
			  
		return instance;
		}
	
	public void setUnits(int lengthUnit, int volumeUnit, int consumptionUnit) {
		unitManager.setUnits(lengthUnit, volumeUnit, consumptionUnit);
	}
	
	
	public String oneDecimals(float input) {
		return String.format(Locale.US, "%.1f", input);
	}
	
	
	public String twoDecimals(float input) {
		return String.format(Locale.US, "%.2f", input);
	}
	
	public String threeDecimals(float input) {
		return String.format(Locale.US, "%.3f", input);		
	}

	
	/**
	 * Math.round rounds halves upward, so 2.5 prints as "3" and -2.5 as "-2".
	 */
	public String zeroDecimals(float input) {
		// round
		int tmpInt = Math.round(input);
		// output without decimals
		return String.format(Locale.US, "%d", tmpInt);		
	}
	
	
	public String dateOutput(Calendar calendar) {
		java.util.Date date = calendar.getTime();
		// Needs the context kept by getInstance, so the format follows the device's date settings.
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		return dateFormat.format(date);
	}
	
	
	public String mileageOutput(float mileage) {
		return zeroDecimals(unitManager.db2outputLength(mileage)) + getLengthUnit();
	}
	
	
	public String fuelOutput(float fuel) {
		return twoDecimals(unitManager.db2outputVolume(fuel)) + getVolumeUnit();
	}
	
	
	/**
	 * Dividing by the output size of one stored volume unit gives the price per output unit. If
	 * db2outputVolume(1f) returns 0.5, a price of 1.50 becomes "3.00".
	 */
	public String priceOutput(float price) {
		// converts the price per stored volume unit into the price per output volume unit
		return getCurrencyCode() + " " + twoDecimals(price / unitManager.db2outputVolume(1f)) + "/" + getVolumeUnit();
	}
	
	
	public String costsOutput(float costs) {
		return getCurrencyCode() + " " + twoDecimals(costs);
	}
	
	
	public String fuelConsumptionOutput_old(float fuelConsumption) {
		// Multiplies by the volume factor and divides by the length factor, then labels the result
		// as volume per 100 length units.
		return twoDecimals(fuelConsumption * unitManager.db2outputVolume(1f) / unitManager.db2outputLength(1f)) + getVolumeUnit() + "/" + "100" + getLengthUnit();
	}

	public String fuelConsumptionOutput_new(float trip, float fuel) {
		// UnitManager computes the value from trip and fuel, and the label comes from the same
		// consumption setting.
		float consumption = unitManager.getConsumption(trip,fuel);
		String outputUnit = getConsumptionUnit();

		return twoDecimals(consumption) + outputUnit;
    }

	public String fuelConsumptionOutput(float consumption) {
		return twoDecimals(consumption) + getConsumptionUnit();
	}
	
	public String fuelEconomyOutput(float fuelEconomy) {
		String unit = getLengthUnit() + "/"  + getVolumeUnit();
		// The pair mi/gal is shown with the shorter label mpg.
		if (unit.equals("mi/gal"))
			unit = "mpg";
		// Length is the numerator and volume the denominator. With a length factor of 2, a volume
		// factor of 0.5 and an economy of 10, the output is 10 * 2 / 0.5 = "40.00".
		return twoDecimals(fuelEconomy * unitManager.db2outputLength(1f) / unitManager.db2outputVolume(1f)) + unit;
	}
	
	
	public String costsPerMileageOutput(float averageCostsPerMileage) {
		// Costs per stored length unit are divided by the length factor, the same way priceOutput
		// handles volume.
		return getCurrencyCode() + " " + twoDecimals(averageCostsPerMileage / unitManager.db2outputLength(1f));
	}
	
	
	public String costsPerFuelOutput(float averageCostsPerFuel) {
		return getCurrencyCode() + " " + twoDecimals(averageCostsPerFuel / unitManager.db2outputVolume(1f));
	}
	
	
	public String mileagePerCostsOutput(float averageMileagePerCosts) {
		// Mileage is in the numerator here, so it is multiplied by the length factor rather than
		// divided.
		return twoDecimals(averageMileagePerCosts * unitManager.db2outputLength(1f)) + getLengthUnit();
	}
	
	
	public String mileagePerMonthOutput(float averageMileagePerMonth) {
		return twoDecimals(averageMileagePerMonth * unitManager.db2outputLength(1f)) + getLengthUnit();
	}

	
	public String getLengthUnit() {
		return unitManager.getLengthUnit();
	}

	public String getLengthName() {
		return unitManager.getLengthEntry();
	}
	
	
	public void initUnits() {
		unitManager.init();
    }
	
	
	public String getLengthNamePlural() {
		return unitManager.getLengthEntryPlural();
	}
	
	
	public String getVolumeUnit() {
		return unitManager.getVolumeUnit();		
	}
	
	
	public String getConsumptionUnit() {
		// Stays "l/100km" when the manager returns a value outside 1 to 48. Several indexes share
		// a label, for example 2 and 3 both give "mpg".
		String consumptionUnit = "l/100km";
		switch(unitManager.getConsumptionValue()){
			case 1: consumptionUnit = "l/100km"; break;
			case 2: consumptionUnit = "mpg"; break;
			case 3: consumptionUnit = "mpg"; break;
			case 4: consumptionUnit = "km/l"; break;
			case 5: consumptionUnit = "l/km"; break;
			case 6: consumptionUnit = "l/mi"; break;
			case 7: consumptionUnit = "l/100mi"; break;
			case 8: consumptionUnit = "mi/l"; break;
			case 9: consumptionUnit = "gal/km"; break;
			case 10: consumptionUnit = "gal/100km"; break;
			case 11: consumptionUnit = "gal/mi"; break;
			case 12: consumptionUnit = "gal/100mi"; break;
			case 13: consumptionUnit = "km/gal"; break;
			case 14: consumptionUnit = "gal/km"; break;
			case 15: consumptionUnit = "gal/100km"; break;
			case 16: consumptionUnit = "gal/mi"; break;
			case 17: consumptionUnit = "gal/100mi"; break;
			case 18: consumptionUnit = "km/gal"; break;
			case 19: consumptionUnit = "kWh/km"; break;
			case 20: consumptionUnit = "kWh/100km"; break;
			case 21: consumptionUnit = "kWh/mi"; break;
			case 22: consumptionUnit = "kWh/100mi"; break;
			case 23: consumptionUnit = "km/kWh"; break;
			case 24: consumptionUnit = "mi/kWh"; break;
			case 25: consumptionUnit = "kg/km"; break;
			case 26: consumptionUnit = "kg/100km"; break;
			case 27: consumptionUnit = "kg/mi"; break;
			case 28: consumptionUnit = "kg/100mi"; break;
			case 29: consumptionUnit = "km/kg"; break;
			case 30: consumptionUnit = "mi/kg"; break;
			case 31: consumptionUnit = "gge/km"; break;
			case 32: consumptionUnit = "gge/100km"; break;
			case 33: consumptionUnit = "gge/mi"; break;
			case 34: consumptionUnit = "gge/100mi"; break;
			case 35: consumptionUnit = "km/gge"; break;
			case 36: consumptionUnit = "mi/gge"; break;
			case 37: consumptionUnit = "l/h"; break;
			case 38: consumptionUnit = "h/l"; break;
			case 39: consumptionUnit = "gal/h"; break;
			case 40: consumptionUnit = "h/gal"; break;
			case 41: consumptionUnit = "gal/h"; break;
			case 42: consumptionUnit = "h/gal"; break;
			case 43: consumptionUnit = "kWh/h"; break;
			case 44: consumptionUnit = "h/kWh"; break;
			case 45: consumptionUnit = "kg/h"; break;
			case 46: consumptionUnit = "h/kg"; break;
			case 47: consumptionUnit = "gge/h"; break;
			case 48: consumptionUnit = "h/gge"; break;
		}
		return consumptionUnit;
	}
	
	
	public String getVolumeName() {
		return unitManager.getVolumeEntry();
	}
	
	
	public String getVolumeNamePlural() {
		return unitManager.getVolumeEntryPlural();
	}
	
	
	public String getPriceUnit() {
		return getCurrencyCode() + "/" + getVolumeUnit();
    }
	
	
	public String getInputCostsUnit() {
		return getCurrencyCode();
	}
	
	
	public String getCurrencyCode() {
		// The stored currency unit is looked up with java.util.Currency and shown as its ISO 4217
		// code.
		return Currency.getInstance(unitManager.getCurrencyUnit()).getCurrencyCode();
	}
	
	
	/**
	 * These conversion helpers pass straight through to the shared UnitManager and do not depend
	 * on the selected units.
	 */
	public float km2mi(float km) {
		return unitManager.km2mi(km);
	}
	
	
	public float mi2km(float mi) {
		return unitManager.mi2km(mi);
	}
	
	public float l2galUk(float l) {
		return unitManager.l2galUk(l);
	}
	
	public float galUk2l(float galUk) {
		return unitManager.galUk2l(galUk);
	}
	
	public float l2galUs(float l) {
		return unitManager.l2galUs(l);
	}
	
	public float galUs2l(float galUs) {
		return unitManager.galUs2l(galUs);
	}
}
