/*
 * Converts distances, volumes and consumption between the stored units and the units chosen for
 * display or input, and supplies unit labels and a few stored preference values. The first
 * getInstance call creates the single instance, keeps that call's Context and loads the label
 * arrays through init; later calls return the same instance. setUnits provides the 1-based length
 * and volume codes and the consumption code that every conversion and label getter reads, so it
 * must run before them. Stored values are in km and litres, as the conversion helpers imply. Each
 * input2db method undoes the matching db2output method.
 */
package ch.velriza.fuellog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UnitManager {
	public static final String KEY_INPUT_VOLUME = "input_volume";
	public static final String KEY_LENGTH = "length";
	public static final String KEY_VOLUME = "volume";
	public static final String KEY_CURRENCY = "currency";
	
	private static UnitManager instance = null;
	
	private Context context;
	private SharedPreferences settings;
	
	/**
	 * These are miles per kilometre, UK gallons per litre and US gallons per litre. The reverse
	 * helpers divide by the same factors, so a round trip returns the input up to float rounding.
	 * Example: 100 km becomes 62.1371 mi.
	 */
	private float kmInMi = 0.621371f;
	private float lIngalUk = 0.219969f;
	private float lIngalUs = 0.264172f;

	/**
	 * These are zero-based positions into the label arrays, compared against lengthUnit - 1.
	 * Position 2 passes through unchanged, like km.
	 */
	private static int LENGTH_KM_VALUE = 0;
	private static int LENGTH_MI_VALUE = 1;
	private static int LENGTH_H_VALUE = 2;
	
	/**
	 * Positions 3, 4 and 5 are stored and shown without conversion; only the two gallon positions
	 * change the number.
	 */
	private static int VOLUME_L_VALUE = 0;
	private static int VOLUME_GALUS_VALUE = 1;
	private static int VOLUME_GALUK_VALUE = 2;
	private static int VOLUME_KWH_VALUE = 3;
	private static int VOLUME_CNGKG_VALUE = 4;
	private static int VOLUME_CNGGGE_VALUE = 5;
	
	String[] mLengthUnits;
	String[] mLengthEntries;
	String[] mLengthEntriesPlural;
	String[] mLengthValues;
	String[] mVolumeUnits;
	String[] mVolumeEntries;
	String[] mVolumeEntriesPlural;
	String[] mInputVolumeUnits;
	String[] mVolumeValues;
	/**
	 * These default to 0 until setUnits runs, which makes the selected position -1. The label
	 * getters then throw ArrayIndexOutOfBoundsException, and the db and input conversions return
	 * 0.
	 */
	private int lengthUnit;
	private int volumeUnit;
	private int consumptionUnit;
	
	private UnitManager() {
	}
	
	/**
	 * The context passed on later calls is ignored; labels and preferences always come from the
	 * first caller's context.
	 */
	public static UnitManager getInstance(Context context) {
		if (instance == null) {
			instance = new UnitManager();
			instance.context = context;
			instance.init();
		}
		return instance;
	}
	
	public void setUnits(int lengthUnit, int volumeUnit, int consumptionUnit) {
	    this.lengthUnit = lengthUnit;
	    this.volumeUnit = volumeUnit;
	    this.consumptionUnit = consumptionUnit;
	}
	
	/**
	 * Reloads the label arrays and the preference handle from the stored context. It can be called
	 * again after getInstance.
	 */
	public void init() {
		mLengthUnits = context.getResources().getStringArray(R.array.lengthUnits);
		mLengthEntries = context.getResources().getStringArray(R.array.lengthEntries);
		mLengthEntriesPlural = context.getResources().getStringArray(R.array.lengthEntriesPlural);
		mVolumeUnits = context.getResources().getStringArray(R.array.volumeUnits);
		mVolumeEntries = context.getResources().getStringArray(R.array.volumeEntries);
		mVolumeEntriesPlural = context.getResources().getStringArray(R.array.volumeEntriesPlural);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	// unit values are 1-based, array positions 0-based
	private int getSelectedLengthPosition() {
		return lengthUnit - 1;
	}
	
	private int getSelectedVolumePosition() {
		return volumeUnit - 1;
	}
	
	/**
	 * Example: lengthUnit 2 selects mLengthUnits[1].
	 */
	public String getLengthUnit() {
	    int position = getSelectedLengthPosition();
		return mLengthUnits[position];
	}
	
	public String getLengthEntry() {
		return mLengthEntries[getSelectedLengthPosition()];
	}
	
	public String getLengthEntryPlural() {
		return mLengthEntriesPlural[getSelectedLengthPosition()];
	}
	
	public String getVolumeUnit() {
	    int position = getSelectedVolumePosition();
		return mVolumeUnits[position];
	}
	
	public String getVolumeEntry() {
		return mVolumeEntries[getSelectedVolumePosition()];
	}
	
	public String getVolumeEntryPlural() {
		return mVolumeEntriesPlural[getSelectedVolumePosition()];
	}
	
	/**
	 * Reads the same "currency" key as Settings.KEY_CURRENCY, with the same "USD" fallback that
	 * generateDefaultSettings uses.
	 */
	public String getCurrencyUnit() {
		return settings.getString(KEY_CURRENCY, "USD");
	}
	
	/**
	 * Returns the stored price code, "1" to "3". When the key is absent, the fallback matches the
	 * default Settings seeds.
	 */
	public String getPriceValue() {
		return settings.getString(Settings.KEY_PRICE, Settings.PRICE_FUEL_PRICE_KEY);
	}
	
	public String getMileageValue() {
		return settings.getString(Settings.KEY_MILEAGE, Settings.MILEAGE_ODOMETER_KEY);
	}
	
	public int getConsumptionValue() {
		return consumptionUnit;
	}
	
	/**
	 * The listed codes are exactly the getConsumption cases that divide distance by fuel. Every
	 * other code returns true, including 0 and codes above 48, for which getConsumption returns 0.
	 */
	public boolean isConsumptionVolPerDist() {
	    if (consumptionUnit==2
            ||consumptionUnit==3
            ||consumptionUnit==4
            ||consumptionUnit==8
            ||consumptionUnit==13
            ||consumptionUnit==18
            ||consumptionUnit==23
            ||consumptionUnit==24
            ||consumptionUnit==29
            ||consumptionUnit==30
            ||consumptionUnit==35
            ||consumptionUnit==36
            ||consumptionUnit==38
            ||consumptionUnit==40
            ||consumptionUnit==42
            ||consumptionUnit==44
            ||consumptionUnit==46
            ||consumptionUnit==48) {
	        return false;
	    } else {
	        return true;
	    }
	}
	
	/**
	 * trip is in km and fuel in litres. The code decides whether each is converted to miles or
	 * gallons, and whether the ratio is fuel per distance, fuel per 100 distance, or distance per
	 * fuel. Example with trip 500 and fuel 35: code 1 gives 7.0, and code 2 gives 310.6855 mi /
	 * 9.24602 gal ≈ 33.6. The division is float, so a zero trip or fuel yields Infinity or NaN
	 * rather than an exception. An unknown code returns 0.
	 */
	public float getConsumption(float trip, float fuel) {
		float consumption = 0;
		switch (consumptionUnit) {
			case 1 : consumption = fuel/trip*100; break;
			case 2 : consumption = km2mi(trip)/l2galUs(fuel); break;
			case 3 : consumption = km2mi(trip)/l2galUk(fuel); break;
			case 4 : consumption = trip/fuel; break;
			case 5 : consumption = fuel/trip; break;
			case 6 : consumption = fuel/km2mi(trip); break;
			case 7 : consumption = fuel/km2mi(trip)*100; break;
			case 8 : consumption = km2mi(trip)/fuel; break;
			case 9 : consumption = l2galUs(fuel)/trip; break;
			case 10 : consumption = l2galUs(fuel)/trip*100; break;
			case 11 : consumption = l2galUs(fuel)/km2mi(trip); break;
			case 12 : consumption = l2galUs(fuel)/km2mi(trip)*100; break;
			case 13 : consumption = trip/l2galUs(fuel); break;
			case 14 : consumption = l2galUk(fuel)/trip; break;
			case 15 : consumption = l2galUk(fuel)/trip*100; break;
			case 16 : consumption = l2galUk(fuel)/km2mi(trip); break;
			case 17 : consumption = l2galUk(fuel)/km2mi(trip)*100; break;
			case 18 : consumption = trip/l2galUk(fuel); break;
			case 19 : consumption = fuel/trip; break;
			case 20 : consumption = fuel/trip*100; break;
			case 21 : consumption = fuel/km2mi(trip); break;
			case 22 : consumption = fuel/km2mi(trip)*100; break;
			case 23 : consumption = trip/fuel; break;
			case 24 : consumption = km2mi(trip)/fuel; break;
			case 25 : consumption = fuel/trip; break;
			case 26 : consumption = fuel/trip*100; break;
			case 27 : consumption = fuel/km2mi(trip); break;
			case 28 : consumption = fuel/km2mi(trip)*100; break;
			case 29 : consumption = trip/fuel; break;
			case 30 : consumption = km2mi(trip)/fuel; break;
			case 31 : consumption = fuel/trip; break;
			case 32 : consumption = fuel/trip*100; break;
			case 33 : consumption = fuel/km2mi(trip); break;
			case 34 : consumption = fuel/km2mi(trip)*100; break;
			case 35 : consumption = trip/fuel; break;
			case 36 : consumption = km2mi(trip)/fuel; break;
			case 37 : consumption = fuel/trip; break;
			case 38 : consumption = trip/fuel; break;
			case 39 : consumption = l2galUs(fuel)/trip; break;
			case 40 : consumption = trip/l2galUs(fuel); break;
			case 41 : consumption = l2galUk(fuel)/trip; break;
			case 42 : consumption = trip/l2galUk(fuel); break;
			case 43 : consumption = fuel/trip; break;
			case 44 : consumption = trip/fuel; break;
			case 45 : consumption = fuel/trip; break;
			case 46 : consumption = trip/fuel; break;
			case 47 : consumption = fuel/trip; break;
			case 48 : consumption = trip/fuel; break;
			default: break;
		}
		return consumption;
	}
	
	/**
	 * Falls back to "1", the same default Settings seeds for most devices.
	 */
	public String getKeyboardValue() {
		return settings.getString(Settings.KEY_KEYBOARD, Settings.KEYBOARD_1_VALUE);
	}
	
	/**
	 * Only the miles position converts. km and position 2 pass through, and any other position
	 * yields 0.
	 */
	public float db2outputLength(float dbLength) {
		float outputLength = 0;
		int item = getSelectedLengthPosition();
		if (item==LENGTH_KM_VALUE) {
			outputLength = dbLength;
		} else if (item==LENGTH_MI_VALUE) {
			outputLength = km2mi(dbLength);
		} else if (item==LENGTH_H_VALUE) {
			outputLength = dbLength;
		}
		return outputLength;
	}
	
	/**
	 * Litres become US or UK gallons by multiplication. Other matched positions return the stored
	 * number as is, and an unknown position yields 0.
	 */
	public float db2outputVolume(float dbVolume) {
		float outputVolume = 0;
		int item = getSelectedVolumePosition();
		if (item==VOLUME_L_VALUE) {
			outputVolume = dbVolume;
		} else if (item==VOLUME_GALUS_VALUE) {
			outputVolume = l2galUs(dbVolume);
		} else if (item==VOLUME_GALUK_VALUE) {
			outputVolume = l2galUk(dbVolume);
		} else if (item==VOLUME_KWH_VALUE) {
			outputVolume = dbVolume;
		} else if (item==VOLUME_CNGKG_VALUE) {
			outputVolume = dbVolume;
		} else if (item==VOLUME_CNGGGE_VALUE) {
			outputVolume = dbVolume;
		}
		return outputVolume;
	}
	
	/**
	 * Inverse of db2outputLength: 10 mi entered becomes 10 / 0.621371 ≈ 16.09 km stored.
	 */
	public float input2dbLength(float inputLength) {
		float dbLength = 0;
		int item = getSelectedLengthPosition();
		if (item==LENGTH_KM_VALUE) {
			dbLength = inputLength;
		} else if (item==LENGTH_MI_VALUE) {
			dbLength = mi2km(inputLength);
		} else if (item==LENGTH_H_VALUE) {
			dbLength = inputLength;
		}
		return dbLength;
	}
	
	/**
	 * Gallon inputs are divided by the litres-to-gallons factor; for example, 10 US gal becomes 10
	 * / 0.264172 ≈ 37.85 l. The other matched positions store the input as is.
	 */
	public float input2dbVolume(float inputVolume) {
		float dbVolume = 0;
		int item = getSelectedVolumePosition();
		if (item==VOLUME_L_VALUE) {
			dbVolume = inputVolume;
		} else if (item==VOLUME_GALUS_VALUE) {
			dbVolume = galUs2l(inputVolume);
		} else if (item==VOLUME_GALUK_VALUE) {
			dbVolume = galUk2l(inputVolume);
		} else if (item==VOLUME_KWH_VALUE) {
			dbVolume = inputVolume;
		} else if (item==VOLUME_CNGKG_VALUE) {
			dbVolume = inputVolume;
		} else if (item==VOLUME_CNGGGE_VALUE) {
			dbVolume = inputVolume;
		}
		return dbVolume;
	}
	
	public float km2mi(float km) {
		return km*kmInMi;
	}
	
	public float mi2km(float mi) {
		return mi/kmInMi;
	}
	
	public float l2galUk(float l) {
		return l*lIngalUk;
	}
	
	public float galUk2l(float galUk) {
		return galUk/lIngalUk;
	}
	
	public float l2galUs(float l) {
		return l*lIngalUs;
	}
	
	public float galUs2l(float galUs) {
		return galUs/lIngalUs;
	}
}
