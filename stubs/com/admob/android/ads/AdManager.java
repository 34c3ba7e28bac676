/*
 * Stand-in for AdMob's AdManager (an ad service, not rebuilt here): it only keeps the test device
 * list the app hands it. No ad is ever requested.
 */
package com.admob.android.ads;

public class AdManager {
	private static String[] testDevices = new String[0];

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}
}
