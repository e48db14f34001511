/*
 * Describes a winning result as an array of digits, plus typed properties looked up by name.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui.scanner;

import android.support.annotation.Keep;

@Keep
public interface IWinResult {

    @Keep
    int[] getDigits();

    @Keep
    <T> T getProperty(String propName, Class<T> forClass);

    @Keep
    <T> boolean hasProperty(String propName, Class<T> forClass);
}
