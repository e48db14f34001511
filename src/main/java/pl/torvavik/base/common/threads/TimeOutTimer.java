/*
 * Keeps at most one pending ten-minute timeout in the static instance: each doOnTimeOut call
 * cancels any previous timer and schedules a fresh one, and disableTimeOut cancels it. When the
 * task fires, it clears the instance if that is still its own timer, then asks the listener
 * whether to override and calls onTimeOut only when it does not.
 */
package pl.torvavik.base.common.threads;

import java.util.Timer;
import java.util.TimerTask;

public class TimeOutTimer extends Timer {


	private static TimeOutTimer instance;

	/**
	 * 10 * 60 * 1000 = 600000 ms, so the timeout fires ten minutes after the last doOnTimeOut
	 * call.
	 */
	static final int timeOutMs = 10 * 60 * 1000;

	private final Runnable job;

	protected Runnable getJob() {
		return job;
	}

	public TimeOutTimer(Runnable job) {
		super();
		this.job = job;
	}

	public synchronized static void doOnTimeOut(final OnTimeOutListener iOnTimeOut, final Runnable job) {
		if (instance != null) {
			instance.cancel();
			instance = null;
		}
		if (instance == null) {
			final TimeOutTimer timer = new TimeOutTimer(job);
			instance = timer;
			instance.schedule(new TimerTask() {
				@Override
				public void run() {
					cancel();
					timer.cancel();
					synchronized (TimeOutTimer.class) {
						// A later doOnTimeOut may already have replaced instance with a new timer,
						// so it is cleared only if it still points at the timer that fired.
						if (instance == timer) {
							instance = null;
						}
					}
					boolean overrideTimeOut = iOnTimeOut.overrideTimeOut(job);
					if (!overrideTimeOut) {
						iOnTimeOut.onTimeOut(job);
					}

				}
			}, timeOutMs);
		}
		if (instance != null && instance.job != null) {
		}

	}

	public synchronized static void disableTimeOut() {
		if (instance != null) {
			instance.cancel();
			instance = null;
		}
	}

	public static interface OnTimeOutListener {

		boolean overrideTimeOut(Runnable poster);

		void onTimeOut(Runnable poster);
	}

}
