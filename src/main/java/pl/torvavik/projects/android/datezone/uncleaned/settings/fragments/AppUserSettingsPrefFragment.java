/*
 * Builds the per-user settings screen from an XML resource bound to settings preference file 2,
 * filling it from the session's current user. Creation first sets up the sync-pages list entries,
 * then sets the login, password, avatar, emoji, sync limit, virtual-account and agreements
 * preferences, and then binds the change listener. The listener copies the remember-me flag and
 * the sync-page limit back into the user and saves the user once when either changed. The static
 * helpers take the fragment or group as a parameter, so they can be called with any screen holding
 * the same keys.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.activities.preferences.DisabledSwitchPreference;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.android.activities.sessionguardedpreference.AgreementsPreferenceActivity;
import pl.torvavik.os.android.activities.sessionguardedpreference.AvatarPreferenceActivity;
import pl.torvavik.os.android.preferences.IntListPreference;
import pl.torvavik.os.android.preferences.activities.VirtualCurrencyAccountPreferenceActivity;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;

public class AppUserSettingsPrefFragment extends SessionPreferenceFragment {
    private EditTextPreference loginPreference;
    private EditTextPreference passwordPreference;

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        setHasOptionsMenu(true);
        // The file name must be set before inflation, so the inflated preferences read and write
        // file 2.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(2));
        addPreferencesFromResource(R.xml.app_user_preferences);
        // The list entries and values are installed before setRestPrefs assigns a value, so the
        // selected value has matching entries and labels.
        setMailSyncEntries(this);
        ISUser currentUser = getCurrentUser();
        setRestPrefs(currentUser,this);
    }

    /**
     * Calls each setter in turn, with a null-checked screen for the virtual-account entry. The
     * listener is bound last, after every preference has been set up. The user must be non-null,
     * since its base data is read directly.
     */
    private void setRestPrefs(ISUser currentUser,PreferenceFragment preferenceFragment) {
        setUserLogin(currentUser);
        setUserPassword(currentUser.getBaseData().getPassword());
        setUserAvatar(currentUser);
        setUserEmoji(currentUser);
        setSyncMaxPages(currentUser,preferenceFragment);
        PreferenceScreen preferenceScreen = preferenceFragment != null ? preferenceFragment.getPreferenceScreen() : null;
        setUserVirtualCurrencyAccount(currentUser,preferenceScreen);
        setAgreements(currentUser);
        getSettings().bindCurrentListener(this,preferenceChangeListener);
    }




    /**
     * Builds a new entry and appends it to the end of the group. With a null group there is no
     * context, so the method returns without adding anything. The click listener uses the clicked
     * preference's own context to start the account activity. The extras make that activity show
     * ECoinsAccountPreferenceFragment directly, without its header list.
     */
    public static void setUserVirtualCurrencyAccount(ISUser currentUser,PreferenceGroup preferenceScreen) {
        Context context = preferenceScreen!= null ? preferenceScreen.getContext() : null;
        Resources resources = context != null ? context.getResources() : null;
        if(resources == null) return;
        Preference preference = new Preference(context);
        preference.setTitle(resources.getString(R.string.virtual_account_text));
        preference.setSummary(resources.getString(R.string.virtual_account_summary));
        preference.setIcon(R.drawable.vcurrency_draw_32);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = preference.getContext();
                Intent intent = UtilsIntent.getFinishIntentWithAppCode(context,VirtualCurrencyAccountPreferenceActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ECoinsAccountPreferenceFragment.class.getName());
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                context.startActivity(intent);
                return true;
            }
        });
        if(preferenceScreen!=null)
            preferenceScreen.addPreference(preference);
    }

    private void setUserEmoji(ISUser currentUser) {
        IPacket emojiPacket = currentUser.getActivation().getPacket(311);
        // Access is granted only when the packet exists and reports itself valid.
        boolean isEmojiPaid = emojiPacket != null && emojiPacket.isValid();
        DisabledSwitchPreference emojiPref = (DisabledSwitchPreference) findPreference(getString(R.string.spEmojiEnabled_key));
        emojiPref.setIcon(R.drawable.e1f631);
        String emojiSummaryOn = getString(R.string.spEmojiEnabled_SummaryOn);
        emojiPref.setSummaryOn(emojiSummaryOn);
        String emojiSummaryOff = getString(R.string.spEmojiEnabled_SummaryOff);
        emojiPref.setSummaryOff(emojiSummaryOff);
        String emojiTitle = getString(R.string.spEmojiEnabled_title);
        emojiPref.setTitle(emojiTitle);
        emojiPref.setEnabled(isEmojiPaid);
        if(isEmojiPaid) {
            emojiPref.setOnPreferenceClickListener(null); /*no text prompt if accessible*/
        } else {
            /*add text prompt if no access*/
            emojiPref.setOnPreferenceDisabledClickListener(new DisabledSwitchPreference.OnDisabledPreferenceClickListener() {
                @Override
                public void onDisabledPreferenceClick(Preference preference) {
                    ExtendedDialog.createThemedDialog(preference.getContext(),
                    R.string.spEmojiEnabled_title,
                    R.string.emoji_access_available_in_packet_or_mail_package)
                    .setDismissButton(R.string.close).show();
                }
            });
            // Without access, the stored switch value is forced to false, so the feature stays off
            // even if it was saved as on earlier.
            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
            editor.putBoolean(emojiPref.getKey(),false).apply();
        }
    }

    /**
     * Does nothing if the avatar key is absent from the XML. The icon is chosen from the user's
     * gender id at size "32".
     */
    private void setUserAvatar(ISUser currentUser) {
        Preference preference = findPreference(getString(R.string.prefShowMyAvatar_key));
        if(preference!=null) {
            int genderId = currentUser.getBaseData().getGenderId();
            int avatarIco32Res = UtilsGraphics.getAvatarResIdBaseOnGender
                    (getActivity(), genderId, "32");
            preference.setIcon(avatarIco32Res);
            // A disabled preference receives no clicks, so the listener below does not run while
            // the entry stays disabled.
            preference.setEnabled(false); /* disable click by default*/
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(),AvatarPreferenceActivity.class);
                    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AvatarSettingsPreferenceFragment.class.getName());
                    intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }


    /**
     * Does nothing if the agreements key is absent. A click opens the agreements activity showing
     * AgreementsSettingsFragment directly, without headers.
     */
    private void setAgreements(ISUser currentUser) {
        Preference preference = findPreference(getString(R.string.prefShowAgreements_key));
        if(preference!=null) {
            preference.setIcon(R.drawable.notepad_draw_32);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(),AgreementsPreferenceActivity.class);
                    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AgreementsSettingsFragment.class.getName());
                    intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Copies the profile's limit into the list and shows the raw number in the summary. For
     * example, a limit of 20 yields the summary text followed by "20". A limit of
     * Integer.MAX_VALUE shows "2147483647", because only a null or empty string is replaced with
     * the whole-text label. A null fragment, or a missing key, leaves everything unchanged.
     */
    public static void setSyncMaxPages(ISUser currentUser, PreferenceFragment pf) {
        int syncMaxPagesLimit = currentUser.getProfile().getSyncMailMaxPagesLimit();
        IntListPreference intListPreference = pf != null ?
        (IntListPreference) pf.findPreference(pf.getActivity().getResources().getString(R.string.sp_max_sync_pages_count_key)) : null;
        String asString = String.valueOf(syncMaxPagesLimit);
        if(intListPreference != null) {
            intListPreference.setValue(syncMaxPagesLimit);
            intListPreference.setSummary(getSyncMailMaxPagesSummary(asString,pf.getActivity()));
        }
    }

    /**
     * The summary normally comes from the base data's toString(); getLogin() is used only if that
     * returns null. The result is lowercased, so it must not be null.
     */
    private void setUserLogin(ISUser user) {
        String userLogin = user.getBaseData().toString();
        if(userLogin == null) {
            userLogin = user.getBaseData().getLogin();
        }
        loginPreference = (EditTextPreference) findPreference(getString(R.string.userLogin_key));
        loginPreference.setSummary(userLogin.toLowerCase());
    }

    /**
     * The summary changes to the "is set" text only when a password exists; otherwise the XML
     * summary stays.
     */
    private void setUserPassword(String userPassword){
        if (userPassword!=null) {
            passwordPreference = (EditTextPreference) findPreference(getString(R.string.userPassword_key));
            passwordPreference.setSummary(getString(R.string.userPassword_summary_isSet));
        }
    }

    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        ISettings sett = getSettings();
        if(sett!=null) {
            sett.unBindCurrentListener(this);
        }
    }

    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        ISettings sett = getSettings();
        if(sett!=null) {
            // Null checks on both sides keep a missing settings object from failing the pause or
            // resume.
            getSettings().bindCurrentListener(this, preferenceChangeListener);
        }
    }

    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The current user is fetched on every change, so edits apply to whoever is logged in
            // at that moment.
            ISUser currentUser = getSessionManager().getCurrentUser();
            boolean altered = false;
	    	if(key.equals(getString(R.string.cb_RememberMe_key))) {
                // A missing remember-me value is read as true.
                currentUser.getBaseData().setUserAutoLog(sharedPreferences.getBoolean(key, true));
                altered = true;
            }
            if((key.equals(getString(R.string.userLogin_key)))
            || (key.equals(getString(R.string.userPassword_key)))
                    ) {
                getLogger().debug("Preference changed,  key name: {} - refreshing view!",key);
            }
            if(key.equals(getString(R.string.sp_max_sync_pages_count_key))){
                IntListPreference preference = (IntListPreference) findPreference(getActivity().getResources().getString(R.string.sp_max_sync_pages_count_key));
                altered = updateSyncMaxPages(sharedPreferences, preference,key,currentUser);
            }
            // The user is saved at most once per change, and only when the remember-me or
            // sync-limit handling reports a modification.
            if(altered) currentUser.update(getSessionManager().getUserSet());
            getLogger().debug("Preference changed - key name: {} ", key);
        }
    };

    /**
     * Parses the list's stored value as the new profile limit and shows the selected entry's label
     * as the summary. For example, the value "2147483647" sets the limit to Integer.MAX_VALUE, and
     * the summary shows the whole-text label. Returns true only when parsing succeeds. A null
     * preference returns false.
     */
    public static boolean updateSyncMaxPages(SharedPreferences sharedPreferences, IntListPreference preference, String key, ISUser currentUser) {
        if(preference != null) {
            String value = preference.getValue();
            CharSequence entry = preference.getEntry();
            try {
                int limit = Integer.parseInt(value);
                currentUser.getProfile().setSyncMaxPagesLimit(limit);
                preference.setSummary(getSyncMailMaxPagesSummary(entry != null ? entry.toString() : null, preference.getContext()));
                return true;
            }catch(NumberFormatException nfe) {
                if(sharedPreferences!=null) {
                    sharedPreferences.edit().remove(key).commit();
                }
            }
        }
        return false;
    }

    /**
     * Produces the summary text followed by STRING_SPACE, STRING_HYP, STRING_SPACE and the limit;
     * a null or empty limit is replaced by the whole-text label.
     */
    private static String getSyncMailMaxPagesSummary(String limit, Context context) {
        return new StringBuilder()
        .append(context.getResources().getString(R.string.sp_max_sync_pages_count_summary))
        .append(AsciiStrings.STRING_SPACE)
        .append(AsciiStrings.STRING_HYP)
        .append(AsciiStrings.STRING_SPACE)
        .append(limit == null || limit.isEmpty() ? context.getResources().getString(R.string.whole_text) : limit)
        .toString();
    }

    /**
     * A null fragment passes null down, which leaves the list untouched. The key is resolved
     * through this fragment's resources, even when another fragment is passed.
     */
    public void setMailSyncEntries(PreferenceFragment preferenceFragment) {
        setupMaxSyncPagesPref(preferenceFragment != null ?
        (IntListPreference)
                preferenceFragment
                        .findPreference(getString(R.string.sp_max_sync_pages_count_key))
        : null);
    }

    /**
     * Labels and values are parallel arrays of ten items each. Index 0 maps the "off" label to
     * "0", index 1 maps the whole-text label to String.valueOf(Integer.MAX_VALUE), and the
     * remaining numeric labels equal their values. The default is Integer.MAX_VALUE, which is the
     * whole-text choice.
     */
    public static void setupMaxSyncPagesPref(IntListPreference intListPreference) {
        if(intListPreference!=null) {
            Context ctx = intListPreference.getContext();
            Resources resources = ctx.getResources();

            CharSequence[] mSynPageCountTexts = new CharSequence[]{
                    resources.getString(R.string.off_text),
                    resources.getString(R.string.whole_text), "1", "3", "5", "10", "20", "50", "100", "500"
            };
            CharSequence[] mSynPageCountValues = new CharSequence[]{
            "0", String.valueOf(Integer.MAX_VALUE), "1", "3", "5", "10", "20", "50", "100", "500"};


            intListPreference.setEntryValues(mSynPageCountValues);
            intListPreference.setEntries(mSynPageCountTexts);
            intListPreference.setDefaultValue(Integer.MAX_VALUE);


        }
    }
}
