/*
 * Runs the sleep-timer screen. onCreate creates the notification channel, wires the start button,
 * and binds three checkboxes that write straight through to TimerSettings. onResume and onPause
 * start and stop a once-per-second refresh loop on the main looper; the activity is itself the
 * Runnable, so posting or removing `this` controls that loop. Toggling reads TimerState to decide
 * whether to stop CountdownService or start it with an absolute "timeout" extra in epoch
 * milliseconds.
 */
package com.github.cyretor.sleeptimer;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Start screen: shows the time left, starts and stops CountdownService and sets the expiry options.
 */
public final class MainActivity extends Activity implements Runnable {
	/**
	 * Bound to the main looper so run() always updates views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView time;
	private EditText minutes;
	private Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		// Low importance keeps the countdown notification silent. Android treats creating an
		// existing channel id again as an update, so repeating this on every onCreate is harmless.
		this.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
				"timer_channel", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		this.time = this.findViewById(R.id.time);
		this.minutes = this.findViewById(R.id.minutes);
		this.start = this.findViewById(R.id.start);
		this.start.setOnClickListener(view -> this.toggleTimer());
		// Each checkbox starts from the stored setting and writes every change back at once; there
		// is no separate save step.
		this.bindOption(R.id.stop_media, TimerSettings.isStopMediaOnExpire(),
				(view, checked) -> TimerSettings.setStopMediaOnExpire(checked));
		this.bindOption(R.id.disable_bluetooth, TimerSettings.isDisableBluetoothOnExpire(),
				(view, checked) -> TimerSettings.setDisableBluetoothOnExpire(checked));
		this.bindOption(R.id.disable_wifi, TimerSettings.isDisableWifiOnExpire(),
				(view, checked) -> TimerSettings.setDisableWifiOnExpire(checked));
	}

	/**
	 * The checked state is set before the listener is attached, so the initial setChecked does not
	 * write the setting back.
	 */
	private final void bindOption(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		CheckBox option = this.findViewById(id);
		option.setChecked(checked);
		option.setOnCheckedChangeListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting without delay refreshes the display as soon as the screen resumes, rather than
		// one second later.
		this.handler.post(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this, run() would keep rescheduling itself while the activity is hidden.
		this.handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		this.time.setText(TimerState.getDisplayText());
		this.start.setText(TimerState.isRunning() ? R.string.stop : R.string.start);
		// run() reschedules itself, so the single post in onResume keeps the loop going until
		// onPause removes it.
		this.handler.postDelayed(this, 1000L);
	}

	private final void toggleTimer() {
		Intent intent = new Intent(this, CountdownService.class);
		if (TimerState.isRunning()) {
			this.stopService(intent);
		} else if (this.minutes.length() == 0) {
			this.minutes.setError(this.getString(R.string.minutes_missing));
		} else {
			// The extra is a deadline, not a duration: "90" gives 5,400,000 ms, which is added to
			// the current time.
			long millis = Long.parseLong(this.minutes.getText().toString()) * 60000L;
			this.startService(intent.putExtra("timeout", System.currentTimeMillis() + millis));
		}
	}
}
