/*
 * Describes an ad network by name, support and enabled flags, plus a lookup typed by class and
 * method-name suffix.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.support.annotation.Keep;

@Keep
public interface IAdsNetwork {
    @Keep String getName();

    @Keep
    boolean isSupported();

    @Keep
    boolean isEnabled();

    @Keep
    <T> T get(Class<T> type, String methodNameSuffix);
}
