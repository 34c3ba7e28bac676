/*
 * Drives FuelLog through a Robolectric-built Phone and checks the top level a user meets: the four
 * tab activities, the defaults and two dialogs of a first start, the options menu with and without
 * the pro key, and the info dialog's four items. Each test builds its own Phone and reads results
 * back through Phone's static helpers: nextStarted for the next started Intent, dialog and
 * dialogMessage for dialogs, toast for toasts. Pro status comes from Phone.installProKey, called
 * before the Phone is built.
 */
package ch.velriza.fuellog;

import static ch.velriza.fuellog.Phone.answer;
import static ch.velriza.fuellog.Phone.dialog;
import static ch.velriza.fuellog.Phone.dialogMessage;
import static ch.velriza.fuellog.Phone.nextStarted;
import static ch.velriza.fuellog.Phone.string;
import static ch.velriza.fuellog.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Start, options menu, info dialog and the pro check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsFourRunningTabsWritesDefaultsAndShowsBothDialogsOnce() {
		Phone phone = new Phone();
		FuelLog main = phone.launchFuelLog();

		// Tab order is fixed as fill-ups, costs, stats and calculator, and the other tests reach
		// the stats tab as phone.tab(2). Each tab's parent must be the FuelLog itself, which holds
		// only because TabShadows give every child its real parent.
		assertEquals(4, main.getTabWidget().getTabCount());
		Class<?>[] tabs = {FillUpListActivity.class, CostsListActivity.class, StatsActivity.class, CalcActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			Activity tab = phone.tab(i);
			assertEquals(tabs[i], tab.getClass());
			assertSame(main, tab.getParent());
		}

		// A first start must leave these defaults stored. The fallbacks null and 0 make a missing
		// key fail the check instead of passing by chance.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("USD", settings.getString(Settings.KEY_CURRENCY, null));
		assertEquals("1", settings.getString(Settings.KEY_PRICE, null));
		assertEquals("1", settings.getString(Settings.KEY_MILEAGE, null));
		assertEquals("1", settings.getString(Settings.KEY_KEYBOARD, null));
		assertEquals(220, settings.getInt(Settings.KEY_CHANGELOG_VERSION_VIEWED, 0));

		// The settings prompt comes first and the changelog second, and the changelog text starts
		// with the current version, 2.2.0.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(2, shown.size());
		assertEquals(string(R.string.init_settings), shadowOf((AlertDialog) shown.get(0)).getMessage());
		assertTrue(text(shadowOf((AlertDialog) shown.get(1)).getView(), R.id.changelog).startsWith("2.2.0"));

		// In the free version an AdView is appended as the last child of the main layout, while
		// the pro test expects only one child there.
		LinearLayout mainLayout = (LinearLayout) main.findViewById(R.id.mainlayout);
		assertTrue(mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof AdView);

		// ShadowDialog counts every dialog shown so far. A total still of 2 after the restart
		// means neither dialog comes back once the defaults and the viewed changelog version are
		// stored.
		phone.restart();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void settingsDialogOpensTheSettings() {
		Phone phone = new Phone();
		phone.launchFuelLog();
		// Index 0 is the first start's settings prompt, and its positive button must lead to the
		// Settings activity.
		AlertDialog settingsDialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		settingsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		phone.open(Settings.class);
	}

	@Test
	public void freeVersionHasTheGetProItemAndNoExportImport() {
		Phone phone = new Phone();
		FuelLog main = phone.start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_key));
		// The free version has six items and the pro test finds five, the difference being the
		// get-pro item.
		assertEquals(6, menu.size());
		assertFalse(ProHandler.isProInstalled(main));

		// Without the pro key, export/import starts nothing and offers the market page of the pro
		// key package instead.
		phone.menu(R.id.menu_export_import);
		assertNull(nextStarted());
		assertEquals(string(R.string.no_export_in_free_version), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + ProHandler.PRO_KEY_PACKAGE, market.getDataString());
		assertEquals(string(R.string.redirecting_to_market), Phone.toast());

		// The get-pro item starts the same market Intent as the export/import dialog.
		phone.menu(R.id.menu_key);
		assertEquals(market.getDataString(), nextStarted().getDataString());
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for an Intent
		// that no installed activity handles. The app has to catch it and show the not-redirecting
		// toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		phone.menu(R.id.menu_key);
		assertEquals(string(R.string.not_redirecting_to_market), Phone.toast());
	}

	@Test
	public void proKeyPackageGivesTheProMenuExportImportAndNoAd() {
		// The key is installed before the Phone is built, so the menu and layout are made with the
		// pro key already present.
		Phone.installProKey();
		Phone phone = new Phone();
		FuelLog main = phone.start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.menu_key));
		assertEquals(5, menu.size());

		phone.menu(R.id.menu_export_import);
		ExportImportActivity exportImport = phone.open(ExportImportActivity.class);
		Phone.click(exportImport, R.id.export_button);
		assertEquals(ExportActivity.class.getName(), nextStarted().getComponent().getClassName());
		Phone.click(exportImport, R.id.import_button);
		assertEquals(ImportActivity.class.getName(), nextStarted().getComponent().getClassName());

		LinearLayout mainLayout = (LinearLayout) main.findViewById(R.id.mainlayout);
		// There is one child here, against the free version's trailing AdView.
		assertEquals(1, mainLayout.getChildCount());
	}

	@Test
	public void menuOpensCarsSettingsAndExits() {
		Phone phone = new Phone();
		FuelLog main = phone.start();
		phone.menu(R.id.menu_cars);
		assertEquals(CarsListActivity.class.getName(), nextStarted().getComponent().getClassName());
		phone.menu(R.id.menu_settings);
		assertEquals(Settings.class.getName(), nextStarted().getComponent().getClassName());
		phone.menu(R.id.menu_exit);
		// Exit only has to leave the FuelLog activity finishing.
		assertTrue(main.isFinishing());
	}

	@Test
	public void infoDialogLeadsToContactChangelogAboutAndNews() {
		Phone phone = new Phone();
		phone.start();
		phone.menu(R.id.menu_info);
		AlertDialog info = dialog();
		// Item 0 is the contact entry, and items 1 to 3 are told apart by what they open.
		assertEquals("Contact", shadowOf(info).getItems()[0]);

		shadowOf(info).clickOnItem(0);
		// Contact opens a chooser that wraps an ACTION_SEND mail Intent, with the support address
		// first in EXTRA_EMAIL.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@fuellog.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		shadowOf(info).clickOnItem(1);
		// The changelog opened from the info dialog reaches back to the 1.0.0 entry.
		assertTrue(text(shadowOf(dialog()).getView(), R.id.changelog).contains("1.0.0"));

		shadowOf(info).clickOnItem(2);
		// The about dialog shows the app version and, without the pro key, the "no" string in its
		// pro field.
		TextView version = (TextView) shadowOf(dialog()).getView().findViewById(R.id.version);
		assertEquals("2.2.0", version.getText().toString());
		assertEquals(string(R.string.no), text(shadowOf(dialog()).getView(), R.id.pro));

		shadowOf(info).clickOnItem(3);
		// The last item starts an ACTION_VIEW Intent, and its data is not checked.
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
	}
}
