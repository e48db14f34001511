package pl.torvavik.base.android.activities.preferences;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switch preference that, while disabled, still reports the clicks on it to its listener (e.g.
 * to tell why it is disabled).
 */
public class DisabledSwitchPreference extends SwitchPreference {

    /**
     * Listener of the clicks on the preference while it is disabled.
     */
    public interface OnDisabledPreferenceClickListener {
        void onDisabledPreferenceClick(Preference preference);
    }

    private OnDisabledPreferenceClickListener _onDisabledClickListener;

    public DisabledSwitchPreference(Context context) {
        super(context);
    }

    public DisabledSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisabledSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreferenceDisabledClickListener(OnDisabledPreferenceClickListener listener) {
        _onDisabledClickListener = listener;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (!isEnabled() && _onDisabledClickListener != null) {
            // the row stays greyed (its children disabled) but takes the clicks
            view.setEnabled(true);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_onDisabledClickListener != null && !isEnabled()) {
                        _onDisabledClickListener.onDisabledPreferenceClick(DisabledSwitchPreference.this);
                    }
                }
            });
        }
    }
}
