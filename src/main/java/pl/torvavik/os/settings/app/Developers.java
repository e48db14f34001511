/*
 * Holds developer identifier strings and an MD5 digest that is computed once, when the class is
 * first loaded.
 */
package pl.torvavik.os.settings.app;

import android.support.annotation.Keep;

import pl.torvavik.base.common.crypto.UtilsSecurity;

@Keep
public class Developers {
    public static final String CEPHEUS = "devalpha";
    @Keep
    public static final String CEPHEUS_MD5 = UtilsSecurity.MD5("devalpha-rul3z");
    public static final String DEVCODE_SOFTWARE = "devstudio.example";
}
