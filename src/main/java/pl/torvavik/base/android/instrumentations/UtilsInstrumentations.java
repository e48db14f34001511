package pl.torvavik.base.android.instrumentations;

import android.support.annotation.Keep;

/**
 * Null-safe helpers on the instrumentations held by super contexts.
 */
@Keep
public final class UtilsInstrumentations {

    private UtilsInstrumentations() {
    }

    /**
     * @param superContext the super context, may be null
     * @return its instrumentation, null for a null context or none
     */
    @Keep
    public static ISuperContextInstrumentation get(ISuperContext superContext) {
        return superContext != null ? superContext.getInstrumentation() : null;
    }
}
