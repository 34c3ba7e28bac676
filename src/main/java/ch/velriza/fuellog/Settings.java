/*
 * Shows the currency, price, mileage and keyboard choices as a preference screen and provides
 * static helpers that seed their defaults. onCreate builds the screen from a resource and attaches
 * a help dialog to the "units" entry. onResume looks up the four list preferences, shows each
 * selected entry as its summary, then starts listening for changes. onPause writes the four values
 * back and stops listening. defaultsNotSet reports whether the currency key is absent, and
 * generateDefaultSettings writes all four keys in one commit.
 */
package ch.velriza.fuellog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Currency;
import java.util.Locale;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_CHANGELOG_VERSION_VIEWED = "viewedChangelogVersion";
    public static final String KEY_CURRENCY = "currency";
    
    /**
     * Values stored under KEY_PRICE are the strings "1" to "3". PRICE_FUEL_PRICE_KEY is both the
     * default seeded here and the fallback UnitManager.getPriceValue uses.
     */
    public static final String KEY_PRICE = "price";
    public static final String PRICE_FUEL_PRICE_KEY = "1";
    public static final String PRICE_FUEL_COSTS_KEY = "2";
    public static final String PRICE_PRICE_COSTS_KEY = "3";
    
    /**
     * Mileage is stored as "1" or "2". MILEAGE_ODOMETER_KEY is the seeded default and also the
     * fallback in UnitManager.getMileageValue.
     */
    public static final String KEY_MILEAGE = "mileage";
    public static final String MILEAGE_ODOMETER_KEY = "1";
    public static final String MILEAGE_TRIP_KEY = "2";
    
    /**
     * KEYBOARD_2_VALUE is seeded only by the model check in generateDefaultSettings; every other
     * device gets "1".
     */
    public static final String KEY_KEYBOARD = "keyboard";
    public static final String KEYBOARD_1_VALUE = "1";
    public static final String KEYBOARD_2_VALUE = "2";
    
    /**
     * These are filled by loadSettings, not onCreate, so they stay null until the first onResume.
     * saveSettings and the change callback both run only after that point in the lifecycle.
     */
    private ListPreference mSettingCurrency;
    private ListPreference mSettingPrice;
    private ListPreference mSettingMileage;
    private ListPreference mSettingKeyboard;
    private SharedPreferences settings;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.settings);
        this.setTitle(getString(R.string.settings));
        
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        
        Preference unitsPref = findPreference("units");
        // The dialog is not cancelable, so back or an outside touch does nothing and only the OK
        // button closes it. Returning true marks the click as handled.
        unitsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(preference.getContext());
                builder.setTitle(R.string.info);
                builder.setIcon(R.drawable.icon);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                View view = View.inflate(preference.getContext(), R.layout.dialog_help, null);
                TextView help = (TextView) view.findViewById(R.id.help);
                help.setText(getString(R.string.unitsinfo));
                builder.setView(view);
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
        // The listener is registered only after loadSettings, so the change callback never sees
        // the list fields unset. onPause removes it again, keeping registration paired with this
        // call.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        saveSettings();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Writes back the value each list currently holds under its own key and commits synchronously.
     * Each getValue() must be non-null, because toString() is called on it.
     */
    private void saveSettings() {
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putString(KEY_CURRENCY, mSettingCurrency.getValue().toString());
        settingsEditor.putString(KEY_PRICE, mSettingPrice.getValue().toString());
        settingsEditor.putString(KEY_MILEAGE, mSettingMileage.getValue().toString());
        settingsEditor.putString(KEY_KEYBOARD, mSettingKeyboard.getValue().toString());
        settingsEditor.commit();
    }
    
    /**
     * getEntry() is the label shown in the list for the stored value, so the summary shows the
     * readable choice rather than a code such as "1".
     */
    private void setSummaries() {
        mSettingCurrency.setSummary(mSettingCurrency.getEntry());
        mSettingPrice.setSummary(mSettingPrice.getEntry());
        mSettingMileage.setSummary(mSettingMileage.getEntry());
        mSettingKeyboard.setSummary(mSettingKeyboard.getEntry());
    }
    
    private void loadSettings() {
        mSettingCurrency = (ListPreference)findPreference(KEY_CURRENCY);
        mSettingPrice = (ListPreference)findPreference(KEY_PRICE);
        mSettingMileage = (ListPreference)findPreference(KEY_MILEAGE);
        mSettingKeyboard = (ListPreference)findPreference(KEY_KEYBOARD);
        setSummaries();
    }
    
    /**
     * Every change refreshes all four summaries, so the changed key is not needed.
     */
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        setSummaries();
    }
    
    /**
     * Seeds all four keys, overwriting any existing values. Currency comes from the default
     * locale; for example, a de_CH locale gives "CHF". Price and mileage always get their first
     * option. Keyboard gets "2" only when the lowercased model contains "i9000" or "x10".
     */
    public static void generateDefaultSettings(Context context) {
        Locale locale = Locale.getDefault();
        String currencyDefault = "USD";
        String priceDefault = PRICE_FUEL_PRICE_KEY;
        String mileageDefault = MILEAGE_ODOMETER_KEY;
        String keyboardDefault = KEYBOARD_1_VALUE;
        // manually detect a few devices that need keyboard setting 2
        String model = Build.MODEL.toLowerCase(Locale.US);
        // Lowercasing with Locale.US keeps the case mapping independent of the device language, so
        // the ASCII substrings match on every locale.
        if (model.contains("i9000")) keyboardDefault = KEYBOARD_2_VALUE;
        if (model.contains("x10")) keyboardDefault = KEYBOARD_2_VALUE;
        
        // Currency.getInstance throws IllegalArgumentException for a locale whose country it
        // cannot map, such as a locale with no country part. "USD" then stays.
        try {
            currencyDefault = Currency.getInstance(locale).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            // ok, use default value
        }
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putString(KEY_CURRENCY, currencyDefault);
        settingsEditor.putString(KEY_PRICE, priceDefault);
        settingsEditor.putString(KEY_MILEAGE, mileageDefault);
        settingsEditor.putString(KEY_KEYBOARD, keyboardDefault);
        settingsEditor.commit();
    }
    
    /**
     * Only the currency key is checked. If it exists, the other three keys are treated as set too.
     */
    public static boolean defaultsNotSet(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (!settings.contains(KEY_CURRENCY)) return true;
        return false;
    }
}
