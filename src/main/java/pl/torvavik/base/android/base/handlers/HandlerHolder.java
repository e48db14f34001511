/*
 * Gives read-only access to a Handler.
 */
package pl.torvavik.base.android.base.handlers;

import android.os.Handler;

public interface HandlerHolder {
	Handler getHandler();
}
