/*
 * Stand-in for the MoPub ad SDK's initialisation callback (com.mopub.common.SdkInitializationListener).
 */
package com.mopub.common;

public interface SdkInitializationListener {

    /** Called on the main thread once MoPub.initializeSdk has finished. */
    void onInitializationFinished();
}
