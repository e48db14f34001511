/*
 * Hands the wrapped runnable to the activity's runOnUiThread. That call runs it at once when
 * already on the UI thread, and otherwise posts it to the UI thread.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.app.Activity;

public class RunOnUiRunnable implements Runnable {

	private final Activity activity;
	private final Runnable runnable;

	public RunOnUiRunnable(Activity activity, Runnable runnable) {
		this.activity = activity;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		activity.runOnUiThread(runnable);
	}

}
