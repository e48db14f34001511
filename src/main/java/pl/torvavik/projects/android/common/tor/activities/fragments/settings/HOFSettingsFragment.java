/*
 * Builds a hall-of-fame settings screen in code: a username field, a publish-score switch, a
 * switch for the losing-score warning, and a Facebook login entry that is added only when a
 * boolean resource allows it. Tapping that entry starts a Facebook login whose result comes back
 * through onActivityResult to the registered callback. That callback then runs an asynchronous
 * Graph "me" request and stores the part of the email before "@" as the username through
 * setUserName. The static getters read the same default SharedPreferences keys, so other code can
 * query these settings without this fragment. Static lookups also turn sound and color names into
 * resource ids.
 */
package pl.torvavik.projects.android.common.tor.activities.fragments.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.projects.android.common.R;

public class HOFSettingsFragment extends PreferenceFragment {
    /**
     * Stays null until the first login tap, so onActivityResult only forwards results after authFb
     * has run.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the player created by the last play call, so it can be released before a replacement
     * is created.
     */
    private MediaPlayer mediaPlayer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every key below is read from string resources, so the static getters and setUserName
        // reach the same SharedPreferences entries these widgets write.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        {
            EditTextPreference etp = new EditTextPreference(getActivity());
            etp.setTitle(R.string.lp_hof_username_title);
            etp.setSummary(R.string.lp_hof_username_summary);
            // This key ties the field to getUserName and setUserName, which can change it from
            // outside this screen.
            etp.setKey(getResources().getString(R.string.lp_hof_username_key));
            root.addPreference(etp);
        }
        {
            CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
            cbp.setTitle(R.string.lp_hof_publish_score_title);
            cbp.setSummary(R.string.lp_hof_publish_score_summary);
            // Read by isPublishScoreEnabled, which treats a never-set box as false.
            cbp.setKey(getResources().getString(R.string.lp_hof_publish_score_key));
            root.addPreference(cbp);
        }
        {
            CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
            cbp.setTitle(R.string.cp_exit_losing_score_title);
            cbp.setSummary(R.string.cp_exit_losing_score_summary);
            // Read by isSkipLosingResultWarningDisabled, which also defaults to false.
            cbp.setKey(getResources().getString(R.string.cp_exit_losing_score_key));
            root.addPreference(cbp);
        }
        {
            Preference loginFB = new Preference(getActivity());
            loginFB.setTitle(R.string.sp_login_fb_title);
            loginFB.setSummary(R.string.sp_login_fb_summary);
            loginFB.setKey(getResources().getString(R.string.sp_login_fb_key));
            // Returning true marks the click as handled, so no further click processing runs.
            loginFB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    authFb(preference.getContext());
                    return true;
                }
            });
            // The listener is attached either way, but the entry is only reachable when the
            // resource flag is true.
            if(getResources().getBoolean(R.bool.sp_login_fb_enabled)) {
                root.addPreference(loginFB);
            }
        }
        setPreferenceScreen(root);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(callbackManager!=null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A fresh CallbackManager is created and registered on the shared LoginManager before login
     * starts, so onActivityResult already has a target when the result arrives.
     */
    private void authFb(final Context context) {
        // Login to Facebook
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Get Facebook User Information

                        getFacebookUserProfile(loginResult.getAccessToken(), context);

                    }

                    // Cancellation stores nothing and leaves the username as it was.
                    @Override
                    public void onCancel() {

                    }

                    // Login errors are dropped the same way, with no message to the user.
                    @Override
                    public void onError(FacebookException e) {

                    }
                });

        // The email permission is what lets the profile request return the address that becomes
        // the username.
        loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Runs after a successful login and writes the derived username on a callback that fires
     * later, off this call.
     */
    private void getFacebookUserProfile(AccessToken currentAccessToken, final Context context) {

        GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse graphResponse) {

                // Getting FB User Data
                try {
                    JSONObject response = graphResponse.getJSONObject();

                    String email = response.optString("email");
                    String[] emailParts;
                    String username = null;
                    if (email != null) {
                        // For "name@host" the split gives ["name", "host"], so username becomes
                        // "name"; an email without "@" gives one part and username stays null, and
                        // that null is stored.
                        emailParts = email.split("@");
                    } else {
                        emailParts = null;
                    }
                    if (emailParts != null && emailParts.length > 1) {
                        username = emailParts[0];

                    }
                    // Passing true also refreshes the visible summary when the context is a
                    // PreferenceActivity.
                    setUserName(context, username, true);
                    String fbId = response.optString("id");

                    String firstName = response.optString("first_name");

                } catch (Exception e) {
                    // Any failure while reading the response is only printed, and the stored
                    // username stays as it was if this happens before setUserName.
                    e.printStackTrace();
                }


            }
        });

        Bundle parameters = new Bundle();
        // The fields parameter limits the Graph response to these values, including the email read
        // above.
        parameters.putString("fields", "id, name, first_name,last_name, email");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Returns false until the checkbox has been ticked at least once.
     */
    public static boolean isSkipLosingResultWarningDisabled(Context context) {
        String key = context.getResources().getString(R.string.cp_exit_losing_score_key);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,false);
    }

    public static boolean isPublishScoreEnabled(Context context) {
        String key = context.getResources().getString(R.string.lp_hof_publish_score_key);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,false);
    }

    /**
     * Returns null when no username has been stored yet.
     */
    public static String getUserName(Context context) {
        String key = context.getResources().getString(R.string.lp_hof_username_key);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,null);
    }

    /**
     * Any exception, including a failed create, is swallowed, so a sound problem never reaches the
     * caller.
     */
    private void play(Context context, int soundResId) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(context, soundResId);
            mediaPlayer.start();
        }catch (Exception e) {
        }
    }

    public static int getSoundId(String soundName) {
        // Null is mapped to an empty string because a switch on a null String throws a
        // NullPointerException.
        if(soundName==null) {
            soundName = "";
        }
        // Names must match exactly, for example "collision 2" gives R.raw.collision2, and any
        // other name falls through to -1.
        switch (soundName) {
            case "power up 1": return R.raw.power_up;
            case "power up 2": return R.raw.power_up2;
            case "collision 1": return R.raw.collision1;
            case "collision 2": return R.raw.collision2;
        }
        return -1;
    }

    public static int getColorId(String colorName) {
        if(colorName==null) {
            colorName = "";
        }
        // Same exact matching as getSoundId, for example "blue" gives R.color.blue and "Blue"
        // gives -1.
        switch (colorName) {
            case "red": return R.color.red;
            case "green": return R.color.green;
            case "orange": return R.color.orange;
            case "yellow": return R.color.yellow;
            case "blue": return R.color.blue;
            case "black": return R.color.black;
        }
        return -1;
    }

    public static boolean setUserName(Context context, String userName, boolean summary) {
        boolean result;
        String key = context.getResources().getString(R.string.lp_hof_username_key);
        // commit writes synchronously and its success flag becomes the return value, whether or
        // not the summary update below works.
        result = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, userName).commit();
        if(summary) {
            if(context!=null && PreferenceActivity.class.isAssignableFrom(context.getClass())) {
                PreferenceActivity activity = (PreferenceActivity)context;
                try {
                    // Looks up the platform's internal "prefs" container id to find the
                    // PreferenceFragment on screen; any failure is caught and only skips the
                    // summary update.
                    int rSource = UtilsResources.getAndroidInternalInt("id", "prefs");
                    Fragment fragment = activity.getFragmentManager().findFragmentById(rSource);
                    if(fragment!=null && PreferenceFragment.class.isAssignableFrom(fragment.getClass())) {
                        PreferenceFragment uipf = (PreferenceFragment)fragment;
                        Preference p = uipf.getPreferenceScreen().findPreference(key);
                        if(p!=null) {
                            String summaryString =
                                    context.getResources().getString(R.string.lp_hof_username_summary);
                            // For userName "ann" the summary becomes "ann - " followed by the
                            // resource summary text.
                            summaryString = userName + " - " + summaryString;
                            p.setSummary(summaryString);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
