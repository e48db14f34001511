/*
 * Visibility callbacks for a fragment: show and hide each get the prior state, one of the
 * FRAGMENT_STATE_* values 0 to 4, and onGetTitle builds the title from a Context.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;

public interface FragmentListener {
    int FRAGMENT_STATE_NONE = 0;
    int FRAGMENT_STATE_SHOWN = 1;
    int FRAGMENT_STATE_HIDDEN = 2;
    int FRAGMENT_STATE_ATTACHED = 3;
    int FRAGMENT_STATE_DETACHED = 4;
    /**
     * These codes, 95 to 99, lie outside the 0 to 4 state range, so the two sets cannot be
     * confused.
     */
    int FRAGMENT_CODE_95 = 95;
    int FRAGMENT_CODE_96 = 96;
    int FRAGMENT_CODE_97 = 97;
    int FRAGMENT_CODE_98 = 98;
    int FRAGMENT_CODE_99 = 99;

    void onFragmentShow(int previousState);
    void onFragmentHide(int previousState);
    String onGetTitle(Context context);
}
