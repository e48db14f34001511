package pl.torvavik.base.android.providers.location;

import android.support.annotation.Keep;

/**
 * The location tools under their providers name: one class with
 * {@link pl.torvavik.base.android.location.UtilsLocation}, which holds them all.
 */
@Keep
public class UtilsLocation extends pl.torvavik.base.android.location.UtilsLocation {
}
