package pl.torvavik.base.android.instrumentations;

import android.support.annotation.Keep;

/**
 * Interface ISuperContextInstrumentation.
 */
@Keep
public interface ISuperContextInstrumentation {
}
