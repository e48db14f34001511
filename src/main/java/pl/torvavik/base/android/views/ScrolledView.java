/*
 * A ScrollView whose only child is a LinearLayout built in the constructor. Callers add, remove
 * and replace views in that layout, not in the scroll view itself. The scroll view and the layout
 * each get an id shared by every instance.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import pl.torvavik.base.android.utils.views.UtilViews;

public class ScrolledView extends ScrollView{

    public static final int CONTENT_VIEW_ID = UtilViews.generateViewId();
    public static final int VIEW_ID = UtilViews.generateViewId();
    private final LinearLayout _linearLayout;

    public ViewGroup getContentView() {
      return _linearLayout;
    }
    public void addToContentView(View view) {
      getContentView().addView(view);
    }


    public void removeFromContentView(View view) {
        getContentView().removeView(view);
    }
    public void setContentOrientation(int orientation) {
        ((LinearLayout) getContentView()).setOrientation(orientation);

    }

    public ScrolledView(Context context) {
        super(context);
        setId(VIEW_ID);
        _linearLayout = new LinearLayout(context);
        _linearLayout.setId(CONTENT_VIEW_ID);
        FrameLayout.LayoutParams lp2 = generateDefaultLayoutParams();
        _linearLayout.setLayoutParams(lp2);
        addView(_linearLayout);
    }

    /**
     * Removes the content view found under view's id, then appends view. A replaced view therefore
     * moves to the end, and null is ignored.
     */
    public void replaceOrAdd(View view) {
        if(view != null) {
            View old = getContentView().findViewById(view.getId());
            if(old != null) {
                getContentView().removeView(old);
            }
            getContentView().addView(view);
        }
    }
}
