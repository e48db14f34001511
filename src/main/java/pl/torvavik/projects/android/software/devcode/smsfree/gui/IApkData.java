/*
 * Declares read-only app metadata (id, name, build number and a test-build flag), with @Keep so
 * code shrinking leaves every member in place.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui;

import android.support.annotation.Keep;

@Keep
public interface IApkData {
    @Keep
    String getAppId();

    @Keep
    String getName();

    @Keep
    int getVersionBuild();

    @Keep
    boolean isVersionTest();
}
