/*
 * Stand-in for an obfuscated support-annotations type: marks an int as a string resource id (as @StringRes).
 * Its name and members come from the code that uses it; it carries no behaviour of its own.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface aq {}
