package com.github.cyretor.sleeptimer;

/**
 * Holds the state CountdownService publishes: the running flag, the last formatted remaining time
 * and the remaining seconds. The fields are volatile because ticks write them from the timer
 * thread. "--:--:--" remains until the first tick.
 */
public final class TimerState {
	private static volatile boolean running = false;
	private static volatile String displayText = "--:--:--";
	private static volatile int remainingSeconds = 0;

	public static final void setRemainingSeconds(int remainingSeconds) {
		TimerState.remainingSeconds = remainingSeconds;
	}

	public static final void setDisplayText(String displayText) {
		TimerState.displayText = displayText;
	}

	public static final void setRunning(boolean running) {
		TimerState.running = running;
	}

	public static final boolean isRunning() {
		return running;
	}

	public static final String getDisplayText() {
		return displayText;
	}

	public static final int getRemainingSeconds() {
		return remainingSeconds;
	}
}
