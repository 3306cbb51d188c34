/*
 * Runs Robolectric tests on the activity and CountdownService together. Each test gets a fresh
 * activity from setupActivity. The service is built directly with a "timeout" extra, and the test
 * waits half a second before checking it. Checks read the static TimerState, the posted
 * notification, dispatched media keys, and Bluetooth and Wi-Fi state through shadows. Because
 * TimerState is static, tests put back its display text and running flag so later tests see the
 * defaults.
 */
package com.github.cyretor.sleeptimer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
	private static final int[] OPTIONS = {R.id.stop_media, R.id.disable_bluetooth, R.id.disable_wifi};
	private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	private final NotificationManager notifications = this.activity.getSystemService(NotificationManager.class);
	private final WifiManager wifi = this.activity.getApplication().getSystemService(WifiManager.class);
	private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

	/**
	 * startCommand passes flags 0 and start id 1. The 500 ms sleep gives the service time to act
	 * before the caller asserts, so these tests depend on timing.
	 */
	private CountdownService startService(long timeout) throws Exception {
		CountdownService service = Robolectric.buildService(CountdownService.class,
				new Intent().putExtra("timeout", timeout)).create().startCommand(0, 1).get();
		Thread.sleep(500);
		return service;
	}

	private List<KeyEvent> keys() {
		return shadowOf(this.activity.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents();
	}

	private void assertCountdown(long millisAhead, String shown) throws Exception {
		// The extra 500 ms covers the sleep in startService, so about millisAhead is left when the
		// checks run.
		CountdownService service = this.startService(System.currentTimeMillis() + millisAhead + 500);
		assertTrue(TimerState.isRunning());
		assertEquals(shown, TimerState.getDisplayText());
		// The same text must appear in TimerState and as the notification's content text.
		assertEquals(shown, this.notifications.getActiveNotifications()[0].getNotification().extras.get("android.text"));
		service.onDestroy();
	}

	@Test
	public void countdownShowsTimeLeft() throws Exception {
		// 40,000 minutes is 666 h 40 min, so hours are not capped at 24 and can take three digits.
		// 125,000 ms is 2 min 5 s, shown without an hours field.
		this.assertCountdown(40000L * 60000L, "666:40:00");
		this.assertCountdown(125000L, "02:05");
		// Puts back the pre-timer text that opens() expects.
		TimerState.setDisplayText("--:--:--");
	}

	@Test
	public void expiryRunsCheckedActions() throws Exception {
		// Bluetooth is enabled first, so the second run can show that expiry switched it off.
		this.bluetooth.enable();
		// All options start checked (see opens), so these clicks uncheck them all.
		for (int id : OPTIONS) {
			this.activity.findViewById(id).performClick();
		}
		// A timeout of 1 ms after the epoch is long past, so the service expires at once.
		CountdownService service = this.startService(1L);
		// With every option off, expiry sends no keys and leaves both radios on, yet the service
		// still stops itself.
		assertTrue(this.keys().isEmpty() && this.bluetooth.isEnabled() && this.wifi.isWifiEnabled());
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy();
		for (int id : OPTIONS) {
			this.activity.findViewById(id).performClick();
		}
		service = this.startService(1L);
		// Stopping media dispatches a KEYCODE_MEDIA_STOP pair: down first, then up.
		for (int i = 0; i < 2; i++) {
			KeyEvent key = this.keys().get(i);
			assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, key.getKeyCode());
			assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
		}
		assertFalse(this.bluetooth.isEnabled() || this.wifi.isWifiEnabled());
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy();
		// After destroy, the running flag is cleared and the notification is removed.
		assertFalse(TimerState.isRunning());
		assertEquals(0, this.notifications.getActiveNotifications().length);
	}

	@Test
	public void opens() {
		assertEquals("--:--:--", ((TextView) this.activity.findViewById(R.id.time)).getText().toString());
		assertNotNull(this.notifications.getNotificationChannel("timer_channel"));
		for (int id : OPTIONS) {
			// Expects all three options to be on by default.
			assertTrue(((CheckBox) this.activity.findViewById(id)).isChecked());
		}
	}

	@Test
	public void startAndStop() {
		EditText minutes = this.activity.findViewById(R.id.minutes);
		this.activity.findViewById(R.id.start).performClick();
		// Clicking with an empty field sets an error and starts no service.
		assertNotNull(minutes.getError());
		assertNull(shadowOf(this.activity).getNextStartedService());
		minutes.setText("90");
		this.activity.findViewById(R.id.start).performClick();
		Intent started = shadowOf(this.activity).getNextStartedService();
		assertEquals(CountdownService.class.getName(), started.getComponent().getClassName());
		// 90 minutes is 5,400,000 ms ahead, with a 1 s tolerance for the time between the click
		// and the check.
		assertEquals(System.currentTimeMillis() + 5400000L, started.getLongExtra("timeout", 0L), 1000);
		// No service really runs under the shadow, so the running state is faked and then reset to
		// keep the static flag from leaking into other tests.
		TimerState.setRunning(true);
		this.activity.findViewById(R.id.start).performClick();
		TimerState.setRunning(false);
		assertEquals(started.getComponent(), shadowOf(this.activity).getNextStoppedService().getComponent());
	}
}
