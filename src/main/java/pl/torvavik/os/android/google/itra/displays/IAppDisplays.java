/*
 * Serializable container exposing a set of display records as an array.
 */
package pl.torvavik.os.android.google.itra.displays;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public interface IAppDisplays extends Serializable {
    IAppDisplay[] getDisplays();
}
