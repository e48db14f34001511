/*
 * Wraps an integer visibility code in an object, with shared instances for visible, invisible and
 * visible-but-disabled items.
 */
package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.base.common.annotations.NonNull;

/**
 * <h1>{@link VisibleFlag}</h1>
 * >constants for item visiblity
 */
public class VisibleFlag {

    private interface FlagId {
        int ITEM_ALWAYS_VISIBLE = 0;
        int ITEM_VISIBLE_FOR_LOGGED_IN = 1;
        int ITEM_VISIBLE_FOR_LOGGED_OUT = 2;
        int ITEM_NOT_VISIBLE = 3;
        int ITEM_VISIBLE_BUT_DISABLED = 4;
    }


    @NonNull
    public static final VisibleFlag VISIBLE_BUT_DISABLED = new VisibleFlag(FlagId.ITEM_VISIBLE_BUT_DISABLED);
    @NonNull
    public static final VisibleFlag INVISIBLE = new VisibleFlag(FlagId.ITEM_NOT_VISIBLE);
    @NonNull
    public static final VisibleFlag VISIBLE = new VisibleFlag(FlagId.ITEM_ALWAYS_VISIBLE);


    private final int _flagId;

    /**
     * Prevents creating a flag without a code.
     */
    private VisibleFlag(){
        throw new UnsupportedOperationException("Unavailable");
    }
    /**
     * Any int is accepted, so codes outside FlagId can be built too.
     */
    public VisibleFlag(int flagId) {
        this._flagId = flagId;
    }

    public static VisibleFlag getVisibleFlag(boolean visible) {
        // Maps true to VISIBLE (code 0) and false to INVISIBLE (code 3); the disabled flag is
        // never returned here.
        return visible ? VISIBLE : INVISIBLE;
    }

    public int getFlag() {
        return _flagId;
    }
}
