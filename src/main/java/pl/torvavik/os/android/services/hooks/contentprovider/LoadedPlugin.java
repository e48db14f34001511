/*
 * Holds no state, and each of its four getters returns null, so callers must handle null for the
 * package name, the location and both contexts.
 */
package pl.torvavik.os.android.services.hooks.contentprovider;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class LoadedPlugin {

	public String getPackageName() {
		return null;
	}

	public String getLocation() {
		return null;
	}

	public Context getHostContext() {
		return null;
	}

	public Context getPluginContext() {
		return null;
	}
}
