package pl.torvavik.base.common.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specify custom search strategies
 */
@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface Search {
    /**
     * Find the first annotation found with the searchable type.
     *
      * @return the class for search
     */
    Class<? extends Searchable> searchFor() default VoidSearchable.class;
}
