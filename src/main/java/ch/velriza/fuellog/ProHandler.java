/*
 * Decides whether pro features are unlocked by looking up PRO_KEY_PACKAGE in the PackageManager,
 * and offers a dialog whose positive button sends the user to that package's market page. The
 * check is true when getPackageInfo finds the package and false only on NameNotFoundException.
 */
package ch.velriza.fuellog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Pro counts as present only when the separate pro key package is installed on the device.
 */
public class ProHandler {
	/**
	 * The installed-package check and the market link both use this value, so they always refer to
	 * the same package.
	 */
	public static final String PRO_KEY_PACKAGE = "ch.velriza.fuellogpro";

	public static boolean isProInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PRO_KEY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public static void showGetProDialog(Context context, int resId) {
		showGetProDialog(context, context.getString(resId));
	}

	public static void showGetProDialog(Context context, String message) {
		// A final copy, so the anonymous positive-button listener can reach the context.
		final Context con = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		       .setTitle(R.string.info)
		       .setIcon(R.drawable.icon)
		       .setCancelable(false)
		       .setPositiveButton(R.string.get_pro_button, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                getFuelLogPro(con);
		           }
		       })
		       .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		builder.create().show();
	}

	/**
	 * Opens the market page of the pro key package.
	 */
	public static void getFuelLogPro(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_KEY_PACKAGE));
		try {
			// The success toast appears only if startActivity returns. When no app handles market:
			// links, ActivityNotFoundException shows the other toast instead.
			context.startActivity(intent);
			Toast.makeText(context, R.string.redirecting_to_market, Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.not_redirecting_to_market, Toast.LENGTH_LONG).show();
		}
	}
}
