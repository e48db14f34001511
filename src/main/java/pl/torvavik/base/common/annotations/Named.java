package pl.torvavik.base.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation used to mark a {@code @Provides} method, field or parameter with
 * a string identifier.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Named {

    /**
     * The name.
     */
    String value() default "";
}
