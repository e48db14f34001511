/*
 * Avatar settings screen. Once the session guard lets creation succeed, it binds session
 * preference file 3, inflates avatar_preference, and fills the "show my avatar from" list with
 * three integer values. It then makes the selected-avatar preference depend on that list and hands
 * it the session manager. restart relaunches the hosting activity with only this fragment shown,
 * passing arguments such as a file path.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import java.io.File;

import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.preferences.MyAvatarImageViewPreference;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.sessionguardedpreference.AvatarPreferenceActivity;
import pl.torvavik.os.android.preferences.IntListPreference;

/**
 * Fragment obs³ugi preferencji avatara
 */
public class AvatarSettingsPreferenceFragment extends SessionPreferenceFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showFileInPreference(File file){
        Bundle args=new Bundle();
        // The path is passed under the "FILENAME" key in the fragment arguments of the relaunched
        // screen.
        args.putString("FILENAME",file.getPath());
        restart(args);
    }

    private void restart(Bundle args){
        // The new activity opens straight on this fragment with no header list, and the current
        // activity is finished so the new instance replaces it rather than stacking on top.
        Intent intent=UtilsIntent.getFinishIntentWithAppCode(getActivity(), AvatarPreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                AvatarSettingsPreferenceFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS,args);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);

    }

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);

        // The file name must be set before addPreferencesFromResource, because preferences bind to
        // the manager's current file when they are added.
        this.getPreferenceManager().setSharedPreferencesName(getSessionManager().getSettings().getPreferenceFileName(3));
        this.addPreferencesFromResource(R.xml.avatar_preference);
        IntListPreference setMyAvatarInAppFrom=(IntListPreference) findPreference(getString(R.string.lpShowMyAvatarInAppFrom_key));
        String [] avatarFromEntries=getResources().getStringArray(R.array.lpAvatarFromEntries);
        setMyAvatarInAppFrom.setEntries(avatarFromEntries);
        // Entries and values pair by position: the first string maps to 0, the second to 1, the
        // third to 2.
        setMyAvatarInAppFrom.setEntryValues(new Integer[]{0, 1, 2});
        MyAvatarImageViewPreference selectedAvatar=(MyAvatarImageViewPreference) findPreference(getString(R.string.selectedMyAvatar_key));
        // The avatar preference's enabled state now follows the list preference under the standard
        // Preference dependency rules.
        selectedAvatar.setDependency(setMyAvatarInAppFrom.getKey());
        selectedAvatar.setSessionManager(getSessionManager());
    }
}
