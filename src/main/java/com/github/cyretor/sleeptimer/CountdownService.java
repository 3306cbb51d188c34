/*
 * Runs a foreground countdown toward an absolute deadline, given in epoch milliseconds by the
 * start intent's "timeout" extra. A Timer fires about once a second. Each tick computes the
 * remaining time, publishes the formatted text and the seconds to TimerState, and refreshes the
 * notification. Once the deadline has passed, the tick applies the expiry actions enabled in
 * TimerSettings and calls stopSelf. onDestroy then clears the running flag, cancels the timer and
 * removes the notification.
 */
package com.github.cyretor.sleeptimer;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.a.aa;
import android.support.v4.a.ai;
import android.view.KeyEvent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class CountdownService extends Service {
	private final int notificationId = 1;
	/**
	 * The same builder instance is configured in showNotification and then reused by every
	 * updateNotification call.
	 */
	private final aa.b notificationBuilder;
	/**
	 * Stays at epoch 0 until onStartCommand replaces it.
	 */
	private Date timeout;
	/**
	 * Ticks run on this Timer's own thread, not the main thread.
	 */
	private final Timer timer;

	public CountdownService() {
		this.timeout = new Date(0);
		this.timer = new Timer();
		this.notificationBuilder = new aa.b(this, "timer_channel");
	}

	private final void updateTimer() {
		long diff = this.timeout.getTime() - (new Date()).getTime();
		// Divides before the cast, so deadlines over 2^31 ms ahead don't wrap. Example: diff 3725000 ms
		// gives 3725 s, shown as "1:02:05"; diff -500 also gives 0, so 00:00 shows once before expiry.
		int remainingSeconds = (int) (diff / 1000);
		// Zero still counts as running, so "00:00" is shown before expiry.
		if (remainingSeconds >= 0) {
			StringBuilder remainingTime = new StringBuilder();
			// The hours part appears only from one hour up. For example, 3725 / 3600 = 1 gives
			// "1:", while 59 s gives just "00:59".
			if (remainingSeconds / 3600 > 0) {
				remainingTime.append(remainingSeconds / 3600).append(":");
			}
			String minutesAndSeconds = String.format("%02d:%02d", (remainingSeconds / 60) % 60, remainingSeconds % 60);
			remainingTime.append(minutesAndSeconds);
			String displayText = remainingTime.toString();
			TimerState.setDisplayText(displayText);
			TimerState.setRemainingSeconds(remainingSeconds);
			this.updateNotification();
		} else {
			if (TimerSettings.isStopMediaOnExpire()) {
				this.sendMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
			}
			if (TimerSettings.isDisableBluetoothOnExpire()) {
				this.disableBluetooth();
			}
			if (TimerSettings.isDisableWifiOnExpire()) {
				this.disableWifi();
			}
			// stopSelf leads to onDestroy, which cancels the timer so no further ticks run.
			this.stopSelf();
		}
	}

	private final void sendMediaKey(int keyCode) {
		// A full key press is a down event followed by an up event, each dispatched to the
		// active media session.
		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		audioManager.dispatchMediaKeyEvent(eventDown);
		KeyEvent eventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		audioManager.dispatchMediaKeyEvent(eventUp);
	}

	private final void updateNotification() {
		this.notificationBuilder.a(TimerState.getDisplayText());
		// Posts under the same id that startForeground used.
		ai.a(this).a(this.notificationId, this.notificationBuilder.a());
	}

	private final void showNotification() {
		Intent intent = new Intent(this, MainActivity.class);
		// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
		// instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		this.notificationBuilder.a(R.drawable.baseline_music_off_24);
		this.notificationBuilder.a(pendingIntent);
		this.startForeground(this.notificationId, this.notificationBuilder.a());
	}

	private final void hideNotification() {
		ai.a(this).a(this.notificationId);
	}

	private final void disableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth.
		if (adapter != null) {
			adapter.disable();
		}
	}

	private final void disableWifi() {
		Object systemService = this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The instanceof check also rejects a null service.
		if (systemService instanceof WifiManager) {
			((WifiManager) systemService).setWifiEnabled(false);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new a.b("An operation is not implemented: not implemented");
	}

	@Override
	public void onCreate() {
		TimerState.setRunning(true);
		this.showNotification();
	}

	@Override
	public void onDestroy() {
		TimerState.setRunning(false);
		this.timer.cancel();
		this.hideNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long millis = 0L;
		// With a null intent or a missing extra, millis stays 0, so the deadline is the epoch and
		// the first tick runs the expiry path at once.
		if (intent != null) {
			millis = intent.getLongExtra("timeout", 0L);
		}
		this.timeout = new Date(millis);
		// The initial delay of 0 makes the first tick run immediately. Every start command adds
		// another task to the same timer, and all of them read the latest timeout.
		this.timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				CountdownService.tick(CountdownService.this);
			}
		}, 0L, 1000L);
		// START_REDELIVER_INTENT
		return 3;
	}

	/**
	 * Static entry point called by the timer task.
	 */
	public static final void tick(CountdownService receiver) {
		receiver.updateTimer();
	}
}
