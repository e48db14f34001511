package pl.torvavik.base.android.utils.os;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.Keep;

/**
 * <p>
 * Class {@code UtilsPower} defines utilities for power and Android's <code>PowerManager</code>.
 * </p>
 * @see PowerManager
 */
@Keep
public class UtilsPower {

	/**
	 * The screen could no be measured with {@link PowerManager}.
	 */
	public final static int SCREE_STATE_UNKNOWN = -1;

	/**
	 * the screen is turned on (interactive).
	 */
	public final static int SCREEN_STATE_ON = 0x001;
	/**
	 * the screen is turned off (non interactive).
	 */
	public final static int SCREEN_STATE_OF = 0x000;

	/**
	 * <p>
	 * Instance {@link android.os.PowerManager} using a <i>Context</i> object.
	 * </p>
	 * @param context               the <i>Context</i> object, may be null.
	 * @return the <code>PowerManager</code> using a <i>Context</i> object, or null if context is null.
	 */
	public static PowerManager getPowerManager(Context context) {
		// A null context short-circuits to null without a service lookup.
		return (context != null) ? (PowerManager) context.getSystemService(Context.POWER_SERVICE) : null;
	}

	/**
	 * <p>
	 * Check wheter the screen is in off state.
	 * </p>
	 * @param context               the <i>Context</i> object used to get the <code>PowerManager</code>.
	 * @return {@link #SCREEN_STATE_ON} or {@link #SCREEN_STATE_OF} or {@link #SCREE_STATE_UNKNOWN}.
	 */
	public static int isScreenOn(Context context) {
		PowerManager powerManager = getPowerManager(context);
		return isScreenOn(powerManager);
	}

	/**
	 * Check whether the screen is in off state using a
	 * <p></p>
	 * @param pm                    {@link PowerManager} object.
	 * @return {@link #SCREEN_STATE_ON} or {@link #SCREEN_STATE_OF} or {@link #SCREE_STATE_UNKNOWN}
	 */
	public static int isScreenOn(PowerManager pm) {
		// The result starts as ON and is lowered to OFF only when the manager reports the screen
		// not interactive; a null manager gives UNKNOWN.
		int screenOn = SCREEN_STATE_ON;
		if (pm != null) {
			// isInteractive is used from API 20; older releases go through isScreenOn instead.
			if (android.os.Build.VERSION.SDK_INT >= 20) {
				// API 20 or >
				if (!pm.isInteractive())
					screenOn = SCREEN_STATE_OF;
			} else {
				// below API 20
				if (!pm.isScreenOn())
					screenOn = SCREEN_STATE_OF;
			}
		} else
			screenOn = SCREE_STATE_UNKNOWN;

		return screenOn;
	}
}
