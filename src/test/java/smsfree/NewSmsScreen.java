/*
 * Locates the views of an activity whose layout is built in code by walking the whole decor view
 * tree and matching hints, texts or exact view classes. all flattens a tree in pre-order, and
 * every lookup scans that list in order, so the first match in tree order wins. field, button and
 * checkbox throw AssertionError when nothing matches, while the alert and counter lookups return
 * null. The colour constants are the ARGB values the tests compare with text colours.
 */
package smsfree;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.views.Button;

import static org.junit.Assert.assertNotNull;

/** Finds the views NewSmsActivity builds in code, by their hints and texts. */
final class NewSmsScreen {

    /**
     * Opaque ARGB colours: alpha FF with full green, red or blue.
     */
    static final int GREEN = 0xFF00FF00;
    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;

    private final Activity activity;

    NewSmsScreen(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pre-order walk: the root first, then each child's subtree in index order; a view that is not
     * a group yields a one-element list.
     */
    static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i)));
        }
        return out;
    }

    /**
     * True when any TextView, subclasses such as buttons and check boxes included, shows exactly
     * this text.
     */
    static boolean shows(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        }
        return false;
    }

    /**
     * The tree is walked afresh on every lookup, so views added after this object was built are
     * still found.
     */
    private List<View> views() {
        return all(activity.getWindow().getDecorView());
    }

    /** The input field with this hint. */
    TextView field(String hint) {
        for (View v : views()) {
            // String.valueOf turns a missing hint into "null", so views without a hint are
            // compared without failing.
            if (v instanceof TextView && hint.contentEquals(String.valueOf(((TextView) v).getHint()))) return (TextView) v;
        }
        throw new AssertionError("no field " + hint);
    }

    String text(String hint) {
        return field(hint).getText().toString();
    }

    void type(String hint, String text) {
        field(hint).setText(text);
    }

    /** The index-th button (0 first) with this text. */
    Button button(String text, int index) {
        for (View v : views()) {
            // Short-circuit evaluation runs index-- only for buttons whose text matches, so it
            // counts matches: with index 1 the first "Send" fails 1 == 0 and leaves index 0, and
            // the second is returned.
            if (v instanceof Button && text.contentEquals(((Button) v).getText()) && index-- == 0) return (Button) v;
        }
        throw new AssertionError("no button " + text);
    }

    CheckBox checkbox(String text) {
        for (View v : views()) {
            if (v instanceof CheckBox && text.contentEquals(((CheckBox) v).getText())) return (CheckBox) v;
        }
        throw new AssertionError("no checkbox " + text);
    }

    /** The plain text view (no input, button or box) that shows this text, or null. */
    TextView alertOrNull(String text) {
        for (View v : views()) {
            // The exact class test skips every subclass of that view class, whatever text it
            // shows.
            if (v.getClass() == pl.torvavik.base.android.views.TextView.class && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        return null;
    }

    /** The plain text view whose text starts with this text, or null. */
    TextView alertStartingOrNull(String start) {
        for (View v : views()) {
            // Matches only the start of the text, under the same exact class rule as alertOrNull.
            if (v.getClass() == pl.torvavik.base.android.views.TextView.class && String.valueOf(((TextView) v).getText()).startsWith(start)) return (TextView) v;
        }
        return null;
    }

    TextView alert(String text) {
        TextView tv = alertOrNull(text);
        assertNotNull("not shown: " + text, tv);
        return tv;
    }

    /** The parts/remaining counter under the message. */
    String counter() {
        for (View v : views()) {
            // String.matches requires the whole text to be digits, a slash and digits, e.g.
            // "2/145"; the method returns null when no such view exists.
            if (v.getClass() == pl.torvavik.base.android.views.TextView.class && String.valueOf(((TextView) v).getText()).matches("\\d+/\\d+")) return ((TextView) v).getText().toString();
        }
        return null;
    }
}
