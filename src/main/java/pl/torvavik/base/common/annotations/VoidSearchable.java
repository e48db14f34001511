package pl.torvavik.base.common.annotations;

import android.support.annotation.Keep;

/**
 * Dummy Void searchable not to be used as a search strategy
 */
@Keep
public interface VoidSearchable extends Searchable { }
