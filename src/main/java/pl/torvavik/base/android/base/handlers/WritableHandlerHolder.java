/*
 * Adds a setter to HandlerHolder so that the Handler can be replaced.
 */
package pl.torvavik.base.android.base.handlers;

import android.os.Handler;

public interface WritableHandlerHolder extends HandlerHolder{
	void setHandler(Handler handler);
}
