package pl.torvavik.base.android.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.SOURCE;

/**
 * Marks a method that overrides a method hidden from the public SDK (so no @Override can be put).
 */
@Documented
@Retention(SOURCE)
@Target({METHOD})
public @interface IsOverride {
}
