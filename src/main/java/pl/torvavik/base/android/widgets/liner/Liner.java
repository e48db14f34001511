package pl.torvavik.base.android.widgets.liner;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import pl.torvavik.base.common.R;

/**
 * A short message shown in a line at the bottom of the screen, with an optional action: the
 * design library's snackbar, whose text view carries the id {@code R.id.liner_text}.
 */
public final class Liner {

    /**
     * Durations, as the snackbar's.
     */
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private final Snackbar _snackbar;

    private Liner(Snackbar snackbar) {
        _snackbar = snackbar;
        TextView text = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (text != null) {
            text.setId(R.id.liner_text);
        }
    }

    /**
     * Makes a liner for the view's window.
     *
     * @param view     a view of the window (the liner finds its parent from it)
     * @param text     the message
     * @param duration {@link #LENGTH_SHORT}, {@link #LENGTH_LONG}, {@link #LENGTH_INDEFINITE} or
     *                 milliseconds
     * @return the liner, not shown yet
     */
    public static Liner make(View view, CharSequence text, int duration) {
        return new Liner(Snackbar.make(view, text, duration));
    }

    /**
     * @return the liner's view
     */
    public View getView() {
        return _snackbar.getView();
    }

    public Liner setAction(CharSequence text, View.OnClickListener listener) {
        _snackbar.setAction(text, listener);
        return this;
    }

    public Liner setActionTextColor(int color) {
        _snackbar.setActionTextColor(color);
        return this;
    }

    public Liner setText(CharSequence text) {
        _snackbar.setText(text);
        return this;
    }

    public Liner setDuration(int duration) {
        _snackbar.setDuration(duration);
        return this;
    }

    public void show() {
        _snackbar.show();
    }

    public void dismiss() {
        _snackbar.dismiss();
    }

    public boolean isShown() {
        return _snackbar.isShown();
    }

    /**
     * @return true once the liner's view went through a layout
     */
    public boolean isLaidOut() {
        return getView().isLaidOut();
    }
}
