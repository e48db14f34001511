package pl.torvavik.os.android.ui.base;

import android.support.annotation.Keep;

/**
 * Text sizes in scaled pixels (sp).
 */
@Keep
public interface TextSizes {

    /**
     * An int holding a text size in sp, e.g. one of these.
     */
    @interface TextSizeUnit {
        int SMALL = 12;
        int MEDIUM = 14;
        int LARGE = 18;
        int TITLE = 22;
    }
}
