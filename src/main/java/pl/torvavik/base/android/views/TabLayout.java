package pl.torvavik.base.android.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

/**
 * The design library's tab layout, telling a listener when its tabs are laid out.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    /**
     * Listener of the tabs laid out.
     */
    public interface IOnTabAddedListener {
        /**
         * Called after a layout pass in which the tabs were laid out.
         */
        void onAllTabsLaidOut(TabLayout tabLayout);

        /**
         * Called for each tab after a layout pass.
         */
        void onSingleTabsLaidOut(TabLayout tabLayout, Tab tab);
    }

    private IOnTabAddedListener _onTabAddedListener;

    private boolean _tabsChanged;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the listener, told on the next layout of the tabs.
     */
    public void setOnTabAddedListener(IOnTabAddedListener listener) {
        _onTabAddedListener = listener;
        _tabsChanged = true;
        requestLayout();
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        _tabsChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (_tabsChanged && _onTabAddedListener != null) {
            _tabsChanged = false;
            IOnTabAddedListener listener = _onTabAddedListener;
            for (int i = 0; i < getTabCount(); i++) {
                Tab tab = getTabAt(i);
                if (tab != null) {
                    listener.onSingleTabsLaidOut(this, tab);
                }
            }
            listener.onAllTabsLaidOut(this);
        }
    }
}
