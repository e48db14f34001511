/*
 * A preference fragment base that adds a redraw helper and static lookups of the default settings
 * and session manager. Each getter checks a state flag first and returns null when that flag is
 * false. The user checks build on these getters and answer false when no manager is available.
 */
package pl.torvavik.projects.android.common.fragments.settings;

import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;

public class SettingsPreferenceFragment extends CallbackFragment {
    /**
     * Returns true only when the screen exists and the null-checked result of UtilsObjects.aS on
     * its root adapter is a BaseAdapter, which is then told its data changed so the rows redraw.
     */
    protected boolean refreshState() {
        boolean refreshed = false;
        PreferenceScreen screen = getPreferenceScreen();
        ListAdapter adapter = UtilsObjects.nonNull(screen)?screen.getRootAdapter():null;
        BaseAdapter notifyAdapter = UtilsObjects.aS(adapter, BaseAdapter.class);
        if (UtilsObjects.nonNull(notifyAdapter)) {
            notifyAdapter.notifyDataSetChanged();
            refreshed = true;
        }
        return refreshed;
    }

    protected static final boolean getSettingsState()
    {
        return Settings.getState("S-D");
    }

    protected static final ISettings getDefaultSettings()
    {
        return getSettingsState() ? Settings.getDefault():null;
    }

    protected static final boolean getDefaultSessionManagerState()
    {
        return SM.getState(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME);
    }

    protected static final ISessionManager getSessionManager()
    {
        return getDefaultSessionManagerState() ? SM.getDefault():null;
    }

    protected static final boolean isUserTrusted() {
        ISessionManager manager = getSessionManager();
        // The current user is used without a null check, so only a missing manager produces false.
        return manager!=null && manager.getCurrentUser().isTrusted();
    }

    protected static final boolean isUserTester() {
        ISessionManager manager = getSessionManager();
        return manager!=null && manager.getCurrentUser().isTester();
    }

}
