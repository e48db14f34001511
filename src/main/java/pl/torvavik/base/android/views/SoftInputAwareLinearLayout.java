/*
 * Reports height changes of this layout to registered listeners during measurement. When the
 * parent proposes a height smaller than the current laid-out height, each listener gets
 * onKeyboardShown; when it proposes a larger one, each gets onKeyboardHidden, with both heights
 * passed along. The check runs before LinearLayout's own measuring, so getHeight() still holds the
 * size from the previous layout pass.
 */
package pl.torvavik.base.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SoftInputAwareLinearLayout extends LinearLayout {


    /**
     * A plain list, so a listener added twice is notified twice, and one removal drops only its
     * first occurrence.
     */
    private ArrayList<IKeyboardChanged> keyboardListener = new ArrayList<>();

    public SoftInputAwareLinearLayout(Context context) {
        super(context);
    }

    public SoftInputAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SoftInputAwareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoftInputAwareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListener.add(listener);
    }

    public void removeKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListener.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // This is 0 before the first layout, so a first measure with any positive proposed height
        // takes the hidden branch. For example, 1800 current against 1000 proposed takes the shown
        // branch, and equal heights notify no one.
        final int actualHeight = getHeight();
        if (actualHeight > proposedheight) {
            // Keyboard is shown
            notifyKeyboardShown(actualHeight, proposedheight);
        } else if (actualHeight < proposedheight) {
            // Keyboard is hidden
            notifyKeyboardHidden(actualHeight, proposedheight);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void notifyKeyboardHidden(int actualHeight, int proposedheight) {
        // Listeners must not add or remove listeners from inside a callback, because that changes
        // the list while it is being iterated.
        for (IKeyboardChanged listener: keyboardListener) {
            listener.onKeyboardHidden(this, actualHeight, proposedheight);
        }
    }

    private void notifyKeyboardShown(int actualHeight, int proposedheight) {
        for (IKeyboardChanged listener: keyboardListener) {
            listener.onKeyboardShown(this, actualHeight, proposedheight);
        }
    }

    public interface IKeyboardChanged {
        void onKeyboardShown(View sender, int actualHeight, int proposedheight);
        void onKeyboardHidden(View sender, int actualHeight, int proposedheight);
    }
}
