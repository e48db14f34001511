package pl.torvavik.base.android.instrumentations;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Interface ISuperContext.
 */
@Keep
public interface ISuperContext {
    /**
     * Gets the as context impl.
     *
     * @param context the context
     * @return the as context impl
     */
    @Keep
    Context getAsContextImpl(Context context);

    /**
     * Gets the super instrumentation.
     *
     * @return the super instrumentation
     */
    @Keep
    ISuperContextInstrumentation getInstrumentation();
}
