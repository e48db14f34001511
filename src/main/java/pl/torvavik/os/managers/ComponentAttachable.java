/*
 * Lets a component report whether its state listener is attached and register an attach listener.
 */
package pl.torvavik.os.managers;

import pl.torvavik.os.android.threads.InitializationListener;

public interface ComponentAttachable {

	boolean isComponentStateListenerAttached();

	void setOnComponentAttachedListener(InitializationListener mComponentAttachedListener);
}
