/*
 * Null-tolerant readers for android.os.Message fields: each getter returns the field when the
 * message is non-null and a fallback otherwise. The fallback is -1 for the int and long fields and
 * null for the object fields, so a message whose arg1 is really -1 reads the same as a null
 * message.
 */
package pl.torvavik.base.android.utils.os;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;

import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class UtilsMessage {

	/**
	 * All numeric fallbacks share -1; getWhen widens NO_WHEN to -1L.
	 */
	private static final int NO_ARG_1 = -1;

	private static final int NO_ARG_2 = -1;

	private static final int NO_WHEN = -1;

	private static final int NO_SUID = -1;

	private static final int NO_WHAT = -1;

	public static int getWhat(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.what : 	NO_WHAT;
	}

	public static int getArg1(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.arg1 : NO_ARG_1;
	}

	public static int getArg2(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.arg2 : NO_ARG_2;
	}

	public static long getWhen(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.getWhen() : NO_WHEN;
	}

	/**
	 * sendingUid is only read on API 21 and later, which these annotations declare to lint.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static int getSUID(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.sendingUid : NO_SUID;
	}

	public static Bundle getData(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.getData() : null;
	}

	public static Object getObj(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.obj : null;
	}

	public static Messenger getReplyTo(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.replyTo : null;
	}

	public static Runnable getCallback(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.getCallback() : null;
	}

	public static Handler getTarget(Message msg) {
		return UtilsObjects.nonNull(msg) ? msg.getTarget() : null;
	}
}
