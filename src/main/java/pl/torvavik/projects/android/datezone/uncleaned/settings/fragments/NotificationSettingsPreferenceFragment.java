/*
 * Notification settings screen backed by session preference file 5. While the fragment is resumed,
 * a change to the notification-service checkbox is forwarded to the session manager's services
 * connection. The listener is bound on resume and unbound on pause, so changes made while paused
 * are not forwarded.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISessionManager;

/**
 * Obiekt preference fragmentu
 */
public class NotificationSettingsPreferenceFragment extends SessionPreferenceFragment {
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener=new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to any other key are ignored.
            if(key.equals(getString(R.string.cbNotificationServiceEnabled_key))){
                // If the key has no stored value, it is treated as enabled.
                boolean value=sharedPreferences.getBoolean(key,true);
                ISessionManager sm=getSessionManager();
                // With no session manager, the change is saved in preferences but not forwarded.
                if(sm!=null){
                    sm.getSessionManagerServicesConnection().setNotificationServiceEnabled(value);
                }
            }
        }
    };

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(5));
        addPreferencesFromResource(R.xml.notification_preferences);
    }

    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        getSettings().bindCurrentListener(NotificationSettingsPreferenceFragment.this, preferenceListener);
    }

    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        //unregistering single listener
        getSettings().unBindCurrentListener(NotificationSettingsPreferenceFragment.this);
    }
}
