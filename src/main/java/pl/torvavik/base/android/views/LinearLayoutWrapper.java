package pl.torvavik.base.android.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * Linear layout wrapping a view (an ad banner) whose clicks it can stop: while clicks are
 * disabled it takes every touch from its children; a catcher can take touches too. It also
 * keeps the name of the ad account of the wrapped unit.
 */
public class LinearLayoutWrapper extends LinearLayout {

    private IInterceptCatcher _catcher;

    private boolean _clkEnabled = true;

    private String _mpuAccountName;

    public LinearLayoutWrapper(Context context) {
        super(context);
    }

    /**
     * @return a new vertical wrapper with the catcher, may be null
     */
    public static LinearLayout getTouchWrapperLayout(Context context, IInterceptCatcher catcher) {
        LinearLayoutWrapper wrapper = new LinearLayoutWrapper(context);
        wrapper.setOrientation(VERTICAL);
        wrapper.setCatcher(catcher);
        return wrapper;
    }

    /**
     * Enables or disables the clicks of the wrapper around the view.
     *
     * @return true when the view is wrapped
     */
    public static boolean setParentClkState(View view, boolean enabled) {
        LinearLayoutWrapper wrapper = getParentWrapper(view);
        if (wrapper != null) {
            wrapper.setClkEnabled(enabled);
        }
        return wrapper != null;
    }

    /**
     * Sets the ad account name on the wrapper around the view.
     *
     * @return true when the view is wrapped
     */
    public static boolean setParentMpuAccountNameIAN(View view, String accountName) {
        LinearLayoutWrapper wrapper = getParentWrapper(view);
        if (wrapper != null) {
            wrapper.setMpuAccountName(accountName);
        }
        return wrapper != null;
    }

    private static LinearLayoutWrapper getParentWrapper(View view) {
        ViewParent parent = view != null ? view.getParent() : null;
        return parent instanceof LinearLayoutWrapper ? (LinearLayoutWrapper) parent : null;
    }

    public void setCatcher(IInterceptCatcher catcher) {
        _catcher = catcher;
    }

    public boolean isClkEnabled() {
        return _clkEnabled;
    }

    public void setClkEnabled(boolean enabled) {
        _clkEnabled = enabled;
    }

    public String getMpuAccountName() {
        return _mpuAccountName;
    }

    public void setMpuAccountName(String accountName) {
        _mpuAccountName = accountName;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!_clkEnabled) {
            return true;
        }
        if (_catcher != null && _catcher.onInterceptTouchEvent(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touches taken from the children end here
        return !_clkEnabled || super.onTouchEvent(event);
    }
}
