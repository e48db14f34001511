/*
 * Configures the SMS application's welcome screen by answering the base screen's hooks: which
 * sign-up and settings screens to use, and for each button its label and whether it opens an
 * activity or runs a task. The first button opens the new-SMS screen. The third runs a gateway
 * status check on a worker thread and posts the server's reply into a waiting dialog. Provider
 * visibility and enabling follow one rule. When no provider is visible and sign-up was not
 * requested, the e-coins account settings are opened. Many hooks return null, an empty array or
 * zero.
 */
package pl.torvavik.projects.android.software.devcode.smsfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.google.isms.UtilsSmsGatewayApp;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.common.tor.activities.SignUpActivityBase;
import pl.torvavik.projects.android.common.tor.activities.WelcomeBaseActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.settings.SettingsActivity;

public class WelcomeActivity extends WelcomeBaseActivity {

    //region signup buttom interface

    @Override
    protected Class<? extends SignUpActivityBase> getSignUpActivityClass() {
        // The sign-up button opens the SignUpActivity from this package.
        return SignUpActivity.class;
    }

    @Override
    public int getLogoResId() {
        return R.drawable.r_logo_320x320t;
    }

    @Override
    protected boolean isLogoEnabled() {
        return true;
    }

    // endregion

    //region intro text interface

    @Override
    protected int getIntroResId() {
        boolean isTest = BaseInstrumentedApp.isTest(this);
        // Test runs and the beta variant get the text asking users to move to the standard
        // edition; every other build gets the empty string resource.
        return isTest || BaseInstrumentedApp.isVariant(this, "beta") ? R.string.please_move_to_standard_edition_for_stability: R.string.empty_string;
    }
// endregion
    //region settings activity interface
    @Override
    protected Class<? extends PreferenceActivity> getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    //region first go button interface
    @Override
    protected Class<? extends Activity> getFirstActivityClass() {
        // The first button opens the new-SMS screen. Its bundle and task hooks below return null.
        return NewSmsActivity.class;
    }

    @Override
    protected boolean isProviderEnabled(String sP, boolean sU) {
        // Enabling follows visibility, so a provider is usable exactly when it is shown.
        return isProviderVisible(sP,sU);
    }

    @Override
    protected boolean isProviderVisible(String sP, boolean sU) {
        // Only the provider named email_id is visible, and only when sU is true. For example,
        // (email_id, true) gives true, while (email_id, false) or any other name gives false.
        return "email_id".equals(sP) && sU;
    }

    @Override
    protected void onNoProviderVisible(ExtendedDialog dialog, boolean requestSingUp) {
        super.onNoProviderVisible(dialog,requestSingUp);
        // A sign-up request adds nothing to the base handling. Otherwise the account settings
        // screen is tried: the dialog is closed if it opened, or reused to show the failure
        // message.
        if(!requestSingUp){
            if(ECoinsAccountPreferenceFragment.openEcoinsAccountSettings(dialog.getContext(),
                    ItraActivity.getDefaultSettings())){
                ExtendedDialog.dismissDialog(dialog);
            } else {
                dialog.setMessage(R.string.open_settings_failed);
                dialog.show();
            }
        }
    }

    @Override
    protected Runnable getFirstMethod() {
        return null;
    }

    @Override
    public int getFirstActivityClassBtnResId() {
        return R.string.bt_new_sms_text;
    }

    @Override
    protected Bundle getFirstActivityClassBundle() {
        return null;
    }

    //region second run button interface

    @Override
    public int getSecondActivityClassBtnResId() {
        return R.string.bt_sign_up_text;
    }

    @Override
    protected Bundle getSecondActivityClassBundle() {
        return null;
    }

    @Override
    protected Runnable getSecondMethod() {
        // The second button's task does nothing when run.
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    //endregion
    //region third run button interface
    @Override
    protected Class<? extends Activity> getThirdActivityClass() {
        return null;
    }

    @Override
    public int getThirdActivityClassBtnResId() {
        // The third button has no activity class or bundle. Its label goes with the task returned
        // by getThirdMethod.
        return R.string.bt_check_gateway_status_text;
    }

    @Override
    protected Bundle getThirdActivityClassBundle() {
        return null;
    }

    @Override
    protected Runnable getThirdMethod() {
        return new Runnable() {
            @Override
            public void run() {
                // The dialog can't be cancelled, so it stays up while the request runs. Its
                // dismiss button closes it once the reply is shown.
                final ExtendedDialog extendedDialog = ExtendedDialog.createThemedDialog(
                        WelcomeActivity.this, getDefaultSettings(),
                        R.string.bt_check_gateway_status_text,
                        R.string.please_wait_processing_data).applyExDrawableColorToMessage()
                        .setDismissButton(R.string.OK)
                        .setCancelableAll(false);
                extendedDialog.show();
                // The blocking HTTP call runs off the calling thread. Only the dialog update is
                // posted back.
                new Thread(){

                    // Read when the thread object is built, before start, so one server URL is
                    // fixed for this request.
                    private String srvUrl = UtilsSmsGatewayApp.getSrvUrl(WelcomeActivity.this);
                    @Override
                    public void run() {
                        final String finalStatus = getStatus();
                        // The message is set through a handler on the looper from
                        // ensureLooper(null), not directly from this worker thread.
                        Handler mainHandler = new Handler(UtilsLooper.ensureLooper(null));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                extendedDialog.setMessage(finalStatus);
                            }
                        });
                    }

                    private String getStatus(){
                        // Starts as the generic request-failed text. That text is what the user
                        // sees if the request or parsing throws.
                        String msg = UtilsResources.getString(
                                WelcomeActivity.this,
                                R.string.ecoins_account_processing_request_failed_text
                        );
                        try {
                            // Asks the gateway server for its state with the pairs a=services and
                            // s=get_state.
                            String params = "a=services&s=get_state";
                            IHttpRawResponse raw =
                                HttpClient.getClient().get(
                                        UtilsHttp.getEncodeUrl(srvUrl,params)
                                );
                            // The wrapper reads the raw response and returns its result text. That
                            // text replaces the default message only when nothing throws.
                            msg = ResponseResultWrapper.fromNoDefMessageResultAsString(raw).getResult();
                        } catch (Exception e) {
                            // A failure is only logged, so the dialog still shows the default
                            // failure text.
                            UtilsExceptions.printStackTrace(e);
                        }
                        // Line breaks marked by this literal are turned into the platform's line
                        // separator before the message reaches the dialog.
                        return UtilsManipulation.replaceAll(
                                msg,"\\\n",System.getProperty("line.separator")
                        );
                    }
                }.start();
            }
        };
    }

    // endregion
    //region bottom button interface
    @Override
    protected Class<? extends Activity> getSecondActivityClass() {
        return null;
    }

    @Override
    protected Class<? extends Activity> getBottomActivityClass() {
        return null;
    }

    @Override
    protected Runnable getBottomMethod() {
        return null;
    }

    @Override
    public int getBottomActivityClassBtnResId() {
        // The bottom button gets its label only for tester users; for everyone else it returns
        // zero.
        return isUserTesterDefSM()?R.string.bt_hello_activity_text:0;
    }

    @Override
    protected Bundle getBottomActivityClassBundle() {
        return null;
    }

    // endregion
    //region test button interface
    @Override
    protected Class<? extends Activity> getTestClass() {
        return null;
    }

    @Override
    protected Bundle getTestBundle() {
        return null;
    }

    @Override
    protected int getTestBtnResId() {
        return R.string.bt_test_mode_text;
    }

    @Override
    protected Runnable getTestMethod() {
        return null;
    }

    //endregion

    // region first activity starter

    private void startActivity(Context context, boolean comeback) {
        // Opens the new-SMS screen with one extra. Its key is primary when comeback is true and
        // secondary otherwise, and its value is 1.
        Intent intent = new Intent(context, NewSmsActivity.class);
        Bundle extras = UtilsBundle.forPair(
                                comeback
                                        ?"primary"
                                        :"secondary", 1);
        // The start is only attempted through the helper, so a failure to launch is handled there
        // rather than here.
        UtilsIntent.tryStartActivityIntent(
                context,
                intent,
                extras
        );
    }

    // endregion

    @Override
    protected void onItraCreate(Bundle savedInstanceState) {
        super.onItraCreate(savedInstanceState);
    }

    @Override
    protected void onPostCheckEcoinsCredentialsResume(int securityRequestId) {
        super.onPostCheckEcoinsCredentialsResume(securityRequestId);
    }


    @Override
    public int[] getRawPoolList() {
        // The empty array means this screen supplies no raw resources.
        return new int[0];
    }

    @Override
    protected boolean applyTheme() {
        return true;
    }
}
