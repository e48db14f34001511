/*
 * Lowercase operating-system name strings; ANY and VARY sit beside the concrete names.
 */
package pl.torvavik.base.common.annotations;

import android.support.annotation.Keep;

/**
 * Os name annotation list.
 */
@Keep
public @interface OsName {
    String ANY = "any";
    String LINUX = "linux";
    String MAC = "mac";
    String ANDROID = "android";
    String WINDOWS = "windows";
    String BSD = "bsd";
    String VARY = "vary";
}
