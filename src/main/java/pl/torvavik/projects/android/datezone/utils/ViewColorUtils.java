/*
 * Colors a view's background or text by a TextMessage's type: -1 gives red, 0 gives orange and 1
 * gives green, and other types leave the view as it is. Also finds the previous or next sibling of
 * a view inside its parent ViewGroup.
 */
package pl.torvavik.projects.android.datezone.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import pl.torvavik.base.common.R;
import pl.torvavik.os.message.MessageManager.TextMessage;

public class ViewColorUtils {

    /**
     * set view green bg base on param
     * @param v a view
     * @param bgOrText true to set as view bg else text color
     */
    private static void setViewWithGreen(View v,boolean bgOrText) {
        // The color is resolved from the view's own context on each call.
        int color = ContextCompat.getColor(v.getContext(), R.color.green_positive);
        setViewBgOrTextInternal(v,color,bgOrText);
    }

    private static void setViewWithRed(View v,boolean bgOrText) {
        int color = ContextCompat.getColor(v.getContext(), R.color.red_negative);
        setViewBgOrTextInternal(v,color,bgOrText);
    }

    private static void setViewWithYellow(View v,boolean bgOrText) {
        int color = ContextCompat.getColor(v.getContext(), R.color.orange5);
        setViewBgOrTextInternal(v,color,bgOrText);
    }

    /**
     * set bg color or text color
     * @param v the view
     * @param color the color
     * @param bgOrText true to set bg color
     */
    private static void setViewBgOrTextInternal(View v,int color,boolean bgOrText) {
        // The text branch only applies to TextView subclasses, and any other view is left
        // unchanged without an error.
        if(bgOrText)
            v.setBackgroundColor(color);
        else {
            if(TextView.class.isAssignableFrom(v.getClass())) {
                TextView tv = (TextView) v;
                tv.setTextColor(color);
            }
        }
    }

    public static void setViewBgBaseOnErrorMessage(View v, TextMessage rm) {
        setViewBaseOnErrorMessage(v,rm,true);
    }
    /**
     * The TextView parameter makes sure the text-color branch applies.
     */
    public static void setViewTextBaseOnErrorMessage(TextView v, TextMessage rm) {
        setViewBaseOnErrorMessage(v,rm,false);
    }

    private static void setViewBaseOnErrorMessage(View v, TextMessage rm,boolean bgOrText) {
        // No default branch, so any other type keeps the view's current color. A null message
        // throws NullPointerException.
        switch (rm.getMessageTypeId()) {
            case -1: {
                //red
                setViewWithRed(v,bgOrText);
                break;
            }
            case 0: {
                //yellow
                setViewWithYellow(v,bgOrText);
                break;
            }
            case 1: {
                //green
                setViewWithGreen(v,bgOrText);
                break;
            }
        }
    }

    public static View prev(View view) {
        if(view != null) {
            ViewParent viewParent = view.getParent();
            if(viewParent != null) {
                if(ViewGroup.class.isAssignableFrom(viewParent.getClass())) {
                    ViewGroup vg = (ViewGroup)viewParent;
                    // indexOfChild gives -1 for a view not in the group, so prevIndex is -2 and
                    // null is returned. The first child gives -1, which also returns null.
                    int indexOfChild = vg.indexOfChild(view);
                    int prevIndex = indexOfChild - 1;
                    if(prevIndex >= 0) {
                        return vg.getChildAt(prevIndex);
                    }
                }
            }
        } return null;
    }

    public static View next(View view) {
        if(view != null) {
            ViewParent viewParent = view.getParent();
            if(viewParent != null) {
                if(ViewGroup.class.isAssignableFrom(viewParent.getClass())) {
                    ViewGroup vg = (ViewGroup)viewParent;
                    int indexOfChild = vg.indexOfChild(view);
                    int nextChildIndex = indexOfChild + 1;
                    // With 3 children, the view at index 2 gives 3, which is not below the count,
                    // so null is returned for the last child.
                    if(vg.getChildCount() > nextChildIndex) {
                        return vg.getChildAt(nextChildIndex);
                    }
                }
            }
        } return null;
    }
}
