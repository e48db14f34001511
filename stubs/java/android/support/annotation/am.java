/*
 * Stand-in for an obfuscated support-annotations type: a required-permission marker (as @RequiresPermission): a names one permission, c any of several.
 * Its name and members come from the code that uses it; it carries no behaviour of its own.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface am {
    /** The one permission needed. */
    String a() default "";

    /** Permissions of which at least one is needed. */
    String[] c() default {};
}
