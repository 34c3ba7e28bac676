/*
 * Starts FuelLog the way the launcher does, without answering its first-start dialogs. It prints
 * the tab titles, the visible texts of the current tab and of each dialog still showing. It then
 * draws the main window into target/fuellog-main.png; native graphics mode makes the drawing
 * render real pixels.
 */
package ch.velriza.fuellog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does (README: mvn test -Dtest=LaunchFuelLog): prints the tab
 * titles, the texts visible in the shown tab and the dialogs, and saves the main window as
 * target/fuellog-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchFuelLog {

	@Test
	public void launch() throws Exception {
		FuelLog main = new Phone().launchFuelLog();

		TabWidget tabs = main.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tab numbers are printed from 1.
			System.out.println("Tab " + (i + 1) + ": " + texts(tabs.getChildTabViewAt(i)));
		}
		System.out.println("Shown tab: " + texts(main.getCurrentActivity().getWindow().getDecorView()));
		// Goes over every dialog shown so far and prints only those still open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
			}
		}

		View window = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target", "fuellog-main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/**
	 * Collects texts depth first. An invisible view hides its whole subtree, and a TextView,
	 * including a button, yields its trimmed text in brackets with line breaks turned into spaces.
	 * An empty text yields nothing.
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			return text.isEmpty() ? "" : "[" + text.replace('\n', ' ') + "] ";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(texts(group.getChildAt(i)));
			}
		}
		return all.toString();
	}
}
