/*
 * Shows the preference screen for the virtual currency account, behind a guard on the session. The
 * screen is tracked under a fixed name, and its header comes from one XML resource.
 */
package pl.torvavik.os.android.preferences.activities;

import android.os.Bundle;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.android.activities.sessionguardedpreference.DefaultSessionActivityGuardedPreferenceActivity;
import pl.torvavik.os.managers.sessions.ISessionManager;

public class VirtualCurrencyAccountPreferenceActivity extends DefaultSessionActivityGuardedPreferenceActivity {

    @Override
    protected String getTrackingScreenName() {
        return "VirtualCurrencyAccountSettingsActivity";
    }

    /**
     * This adds nothing to the inherited guard success path and only forwards the saved state.
     */
    @Override
    protected void onGuardCreateSuccess(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
    }

    /**
     * The header is the same whatever the session manager is, so a null manager is fine here.
     */
    @Override
    protected int getValidHeaderResId(@Nullable ISessionManager sessionManager) {
        return R.xml.virtual_currency_account_preferences_header;
    }

}
