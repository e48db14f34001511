package pl.torvavik.projects.android.datezone.gui.content;

import android.app.Fragment;

/**
 * <b>callback to swap child root fragment</b>
 */
public interface RootFragmentSwapper<F extends Fragment> {

    /**
     * swap root fragment with new one
     *
     * @param fragment new root fragment
     */
    void swapRootChildFragment(F fragment);

}
