package pl.torvavik.base.android.utils.views;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View id helpers.
 */
public final class UtilViews {

    /**
     * Fallback counter; like the platform's generated ids these stay below 0x00FFFFFF, so they never
     * clash with aapt's ids (0x7f......).
     */
    private static final AtomicInteger NEXT_GENERATED_ID = new AtomicInteger(1);

    private UtilViews() {
    }

    /**
     * A new id for a view made in code, unique in the process and never one of aapt's ids.
     *
     * @return the id
     */
    public static int generateViewId() {
        try {
            return View.generateViewId();
        } catch (Throwable t) {
            // before API 17, or outside the platform
            for (;;) {
                final int result = NEXT_GENERATED_ID.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                if (NEXT_GENERATED_ID.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }
}
