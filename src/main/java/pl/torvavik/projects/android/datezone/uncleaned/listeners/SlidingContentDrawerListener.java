/*
 * Shifts a content container sideways as a side drawer slides, so the content moves along with the
 * drawer. The container is found by id from the drawer's root view and cached on the first slide.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Nakładki slajdu paneli bocznych
 */
public abstract class SlidingContentDrawerListener  implements DrawerLayout.DrawerListener {

    /**
     * This default is always replaced by the constructor argument.
     */
    private int _rootContainerId = android.R.id.content;
    private View _containerView;

    public SlidingContentDrawerListener(int rootFrameLayoutId) {
        _rootContainerId = rootFrameLayoutId;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (_containerView == null && drawerView != null)
            _containerView = drawerView.getRootView().findViewById(_rootContainerId);
        if (_containerView != null) {
            // The shift is the slide fraction times the drawer width. For example, an offset of
            // 0.5 on a 300 px drawer moves the content 150 px to the right.
            float offSet = slideOffset * drawerView.getWidth();
            _containerView.setTranslationX(offSet);
        }
    }

    public int getRootFrameContainerId() {
        return _rootContainerId;
    }
}
