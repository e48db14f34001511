/*
 * Stand-in for an obfuscated support-annotations type: a not-null marker on parameters, fields, methods and locals (as @NonNull).
 * Its name and members come from the code that uses it; it carries no behaviour of its own.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface af {}
