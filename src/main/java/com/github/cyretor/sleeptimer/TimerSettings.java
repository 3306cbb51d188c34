/*
 * Holds three process-wide flags that CountdownService reads when the deadline passes. They decide
 * whether to stop media, disable Bluetooth and disable Wi-Fi. All three start true, and because
 * they live only in static fields, they return to true whenever the process restarts.
 */
package com.github.cyretor.sleeptimer;

public final class TimerSettings {
	private static boolean stopMediaOnExpire = true;
	private static boolean disableBluetoothOnExpire = true;
	private static boolean disableWifiOnExpire = true;

	public static final void setStopMediaOnExpire(boolean stopMediaOnExpire) {
		TimerSettings.stopMediaOnExpire = stopMediaOnExpire;
	}

	public static final boolean isStopMediaOnExpire() {
		return stopMediaOnExpire;
	}

	public static final void setDisableBluetoothOnExpire(boolean disableBluetoothOnExpire) {
		TimerSettings.disableBluetoothOnExpire = disableBluetoothOnExpire;
	}

	public static final boolean isDisableBluetoothOnExpire() {
		return disableBluetoothOnExpire;
	}

	public static final void setDisableWifiOnExpire(boolean disableWifiOnExpire) {
		TimerSettings.disableWifiOnExpire = disableWifiOnExpire;
	}

	public static final boolean isDisableWifiOnExpire() {
		return disableWifiOnExpire;
	}
}
