/*
 * Stand-in for an obfuscated support-annotations type: a required-API-level marker (as @RequiresApi); the level is given as a or b.
 * Its name and members come from the code that uses it; it carries no behaviour of its own.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ak {
    /** API level the annotated element needs. */
    int a() default 1;

    /** API level the annotated element needs (same meaning as {@link #a()}). */
    int b() default 1;
}
