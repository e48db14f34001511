/*
 * Cancel check that also exposes an int serial, with NO_SERIAL as -1.
 */
package pl.torvavik.base.common.interfaces.cancelable;

import android.support.annotation.Keep;

@Keep
public interface IOnSerialCancel<T> extends IOnCancel<T> {

	final static int NO_SERIAL = -1;

	@Keep
	int getSerial();
}
