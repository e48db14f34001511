/*
 * A Preference subclass that adds no behaviour of its own: each of its four constructors passes
 * its arguments unchanged to the matching Preference constructor, so it can be inflated from
 * layouts or built in code.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ExtendedPreference extends Preference {
    public ExtendedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExtendedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExtendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedPreference(Context context) {
        super(context);
    }
}
