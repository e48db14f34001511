package pl.torvavik.base.common.annotations;

import android.support.annotation.Keep;

/**
 * Makes an annotation asearchable to be searched with custom search strategy.
 */
@Keep
public interface Searchable {
}
