/*
 * Returns the data directory path from an ApplicationInfo, or null when UtilsObjects.nonNull
 * rejects the ApplicationInfo.
 */
package pl.torvavik.base.android.instrumentations;

import android.content.pm.ApplicationInfo;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * android.content.pm utils
 */
@Keep
public class UtilsApplicationInfo {

    @Keep
    public static String getAppDirName(ApplicationInfo applicationInfo) {
        return UtilsObjects.nonNull(applicationInfo) ? applicationInfo.dataDir : null;
    }
}
