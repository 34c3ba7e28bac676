/*
 * Opens the settings screen from the menu, picks entries in its list preferences and checks the
 * summaries they show. It then checks that the fill-up editor's labels, units and input type and
 * the list's costs follow those choices. tap finds a preference by key in the list's adapter; pick
 * taps it and then chooses an entry in the dialog it opens.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.Phone.click;
import static ch.velriza.fuellog.Phone.dialog;
import static ch.velriza.fuellog.Phone.string;
import static ch.velriza.fuellog.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and what follows its choices. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps the preference with that key in the settings list. */
	private static Preference tap(Settings settings, String key) {
		ListView list = settings.getListView();
		ListAdapter entries = list.getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			Preference preference = (Preference) entries.getItem(i);
			if (key.equals(preference.getKey())) {
				// The click goes through the ListView with no row view, as the preference screen
				// handles it by position.
				list.performItemClick(null, i, entries.getItemId(i));
				Phone.idle();
				return preference;
			}
		}
		// Fails the test when no preference with that key is in the list.
		throw new AssertionError("no preference " + key);
	}

	/** Taps the list preference and picks the entry at that position in its dialog. */
	private static ListPreference pick(Settings settings, String key, int position) {
		ListPreference preference = (ListPreference) tap(settings, key);
		// Picks the entry in the latest dialog, the one the tap has just opened.
		shadowOf(dialog()).clickOnItem(position);
		Phone.idle();
		return preference;
	}

	@Test
	public void choicesShowAsSummariesAndTheEditorAndListsFollowThem() {
		Phone phone = Phone.withGolf();
		phone.menu(R.id.menu_settings);
		Settings settings = phone.open(Settings.class);
		// Before any choice, the currency summary shows the US dollar.
		assertEquals("US dollar (USD)", settings.findPreference("currency").getSummary());
		assertEquals("Euro (EUR)", pick(settings, "currency", 7).getSummary());
		assertEquals("Unit price and total costs", pick(settings, "price", 2).getSummary());
		assertEquals("Trip", pick(settings, "mileage", 1).getSummary());
		assertEquals("Full keyboard", pick(settings, "keyboard", 1).getSummary());

		// The units entry opens a help dialog, not a list.
		tap(settings, "units");
		assertEquals(string(R.string.unitsinfo), text(shadowOf(dialog()).getView(), R.id.help));
		// Leaving closes the settings screen so the fill-ups tab can be used again.
		phone.leave();

		click(phone.tab(0), R.id.add_fill_up_button);
		FillUpEditActivity editor = phone.open(FillUpEditActivity.class);
		// The mileage preference set to trip relabels the mileage field.
		assertEquals("Trip *", text(editor, R.id.fillupmileage));
		// In unit-price-and-costs mode, input1 takes the unit price in EUR/l and input3 holds the
		// computed amount in litres.
		assertEquals("Unit price *", text(editor, R.id.input1_text));
		assertEquals("EUR/l", text(editor, R.id.input1_unit));
		assertEquals("l", text(editor, R.id.input3_unit));
		// With the keyboard entry at position 1, the mileage field has a decimal number input
		// type.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				((EditText) editor.findViewById(R.id.mileage)).getInputType());
		Phone.type(editor, R.id.mileage, "500");
		Phone.type(editor, R.id.input1, "2");
		Phone.type(editor, R.id.input2, "80");
		click(editor, R.id.save);
		phone.back();
		// The typed costs of 80 are shown in the chosen currency.
		assertEquals("EUR 80.00", text(Phone.row(((FillUpListActivity) phone.tab(0)).getListView(), 0), R.id.fill_up_costs));
	}
}
