/*
 * Describes a parsed coupon: a matrix of number rows with a fixed group width and counts, plus
 * typed properties looked up by name.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui.scanner;

import android.support.annotation.Keep;
import android.support.annotation.StringDef;

@Keep
public interface ICoupon {
    @StringDef({PropertyKeys.PRICE,PropertyKeys.COMPLEMENT,
            PropertyKeys.DATE,PropertyKeys.REINTEGRO,PropertyKeys.DINDEX})
    @interface PropertyKeys{
        String PRICE = "price";
        String DATE = "date";
        String DINDEX = "dindex";
        String REINTEGRO = "reintegro";
        String COMPLEMENT = "complement";
    }

    @Keep
    int[][] getDigitsMatrix();

    @Keep
    int getDigitsFixedLength();

    @Keep
    int getDigitsCountX();

    @Keep
    int getDigitsCountY();

    @Keep
    <T> T getProperty(String propName, Class<T> forClass);

    @Keep
    <T> boolean hasProperty(String propName, Class<T> forClass);
}
