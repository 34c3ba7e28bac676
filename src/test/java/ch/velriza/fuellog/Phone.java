package ch.velriza.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayDeque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper that plays the user on Robolectric's phone: it starts FuelLog as the launcher does,
 * opens the activities the app starts, types, taps and answers dialogs.
 */
class Phone {
	private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	/** A new process: the app's singletons start empty, as after a phone's restart. */
	Phone() {
		ReflectionHelpers.setStaticField(CarSpinner.class, "instance", null);
		ReflectionHelpers.setStaticField(UnitManager.class, "instance", null);
		ReflectionHelpers.setStaticField(OutputFormatter.class, "instance", null);
	}

	/** Only test code installs the pro key package. */
	static void installProKey() {
		PackageInfo key = new PackageInfo();
		key.packageName = ProHandler.PRO_KEY_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(key);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts FuelLog and answers its first-start dialogs with "later" and "close". */
	FuelLog start() {
		FuelLog main = launchFuelLog();
		while (dialog() != null && dialog().isShowing()) {
			answer(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE);
		}
		return main;
	}

	FuelLog launchFuelLog() {
		ActivityController<FuelLog> controller = Robolectric.buildActivity(FuelLog.class).setup();
		stack.push(controller);
		idle();
		return controller.get();
	}

	FuelLog main() {
		return (FuelLog) stack.peekLast().get();
	}

	Activity top() {
		return stack.peek().get();
	}

	/** Shows tab 0 fill-ups, 1 costs, 2 stats or 3 calc and returns its activity. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(int index) {
		main().getTabHost().setCurrentTab(index);
		idle();
		return (T) main().getCurrentActivity();
	}

	void menu(int itemId) {
		shadowOf((Activity) main()).clickMenuItem(itemId);
		idle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the activity the app has just started, as the phone would. */
	<T extends Activity> T open(Class<T> activityClass) {
		Intent intent = nextStarted();
		assertNotNull("no activity started", intent);
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		stack.peek().pause();
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		stack.push(controller);
		idle();
		return controller.get();
	}

	/** The top activity has finished: it goes and the one below comes back. */
	void back() {
		ActivityController<? extends Activity> top = stack.pop();
		assertTrue(top.get() + " has not finished", top.get().isFinishing());
		top.pause().stop().destroy();
		stack.peek().resume();
		idle();
	}

	/** The user leaves the top activity with the back key. */
	void leave() {
		top().finish();
		back();
	}

	/** The user switches to another app for a moment and comes back to the top activity. */
	void leaveAndReturn() {
		stack.peek().pause().stop().restart().resume();
		idle();
	}

	/** The phone is turned: the top activity is built again from its saved state. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T turn() {
		stack.peek().recreate();
		idle();
		return (T) top();
	}

	/** Leaves the app and starts it again in the same process. */
	FuelLog restart() {
		while (!stack.isEmpty()) {
			stack.pop().pause().stop().destroy();
		}
		return start();
	}

	/** A started app with one car, the VW Golf in km, l and l/100km. */
	static Phone withGolf() {
		Phone phone = new Phone();
		phone.start();
		phone.addCar("VW", "Golf", 0, 0, 0);
		return phone;
	}

	/** Adds a car from the menu's car list; the units are spinner positions (code - 1). */
	void addCar(String make, String model, int distance, int volume, int consumption) {
		menu(R.id.menu_cars);
		CarsListActivity cars = open(CarsListActivity.class);
		click(cars, R.id.add_car_button);
		CarEditActivity editor = open(CarEditActivity.class);
		type(editor, R.id.make, make);
		type(editor, R.id.model, model);
		choose(editor, R.id.distanceSpinner, distance);
		choose(editor, R.id.volumeSpinner, volume);
		choose(editor, R.id.consumptionSpinner, consumption);
		click(editor, R.id.save);
		back();
		leave();
	}

	/** Adds a fill-up from the fill-ups tab: mileage and the two price inputs as typed. */
	void addFillUp(String date, String mileage, String input1, String input2, boolean partial) {
		click(tab(0), R.id.add_fill_up_button);
		FillUpEditActivity editor = open(FillUpEditActivity.class);
		pickDate(editor, date);
		type(editor, R.id.mileage, mileage);
		type(editor, R.id.input1, input1);
		type(editor, R.id.input2, input2);
		((CheckBox) editor.findViewById(R.id.partial)).setChecked(partial);
		click(editor, R.id.save);
		back();
	}

	/** Picks a yyyy-MM-dd date in the editor's date dialog. */
	static void pickDate(Activity editor, String date) {
		click(editor, R.id.date);
		String[] parts = date.split("-");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	static void type(Activity activity, int viewId, String text) {
		((EditText) activity.findViewById(viewId)).setText(text);
	}

	static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	static String text(View view, int viewId) {
		return ((TextView) view.findViewById(viewId)).getText().toString();
	}

	static void choose(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	/** Long-presses a row of the list and picks the entry of the context menu with that title. */
	static void longPress(ListView list, int position, int titleId) {
		list.setSelection(position);
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.showContextMenuForChild(row));
		idle();
		Adapter entries = shadowOf(dialog()).getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i).toString().equals(string(titleId))) {
				shadowOf(dialog()).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no context menu entry " + string(titleId));
	}

	/** The rows the list shows, built by its adapter. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Taps the first of the given buttons that the latest dialog has. */
	static void answer(int... buttons) {
		AlertDialog dialog = dialog();
		for (int button : buttons) {
			if (dialog.getButton(button) != null && dialog.getButton(button).getVisibility() == View.VISIBLE) {
				dialog.getButton(button).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("dialog has none of the buttons");
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}
}
