package pl.torvavik.projects.android.common.tor.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.common.interfaces.on.IOnReturnVoid;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.AuthEcoinsVirtualAccountHelper;

/**
 * Welcome screen of a tor app, built in code: the logo, an intro text, then up to four buttons
 * (first, second, third and bottom), a test button in test builds and a settings button.
 * A button shows only when its text id is not 0. A click runs the button's method, then opens the
 * button's activity with the button's bundle. The second button, when it has no activity, opens
 * the sign-up dialog while no eCoins account is set, the sign-in dialog otherwise.
 * On every resume the eCoins credentials of a set account are checked by a sign-in job, and
 * {@link #onPostCheckEcoinsCredentialsResume(int)} gets the job status.
 */
@Keep
public abstract class WelcomeBaseActivity extends SoundPlayerActivity {

    private static final String TAG_A_W = "A.W";

    /**
     * Sign-in status reported when no account is set (the job is not run).
     */
    private static final int NO_ACCOUNT_STATUS = -7;

    private Button _firstButton;
    private Button _secondButton;
    private Button _thirdButton;
    private Button _bottomButton;
    private Button _testButton;
    private Button _settingsButton;

    // region logo interface

    /**
     * @return the logo drawable id, 0 for none
     */
    public abstract int getLogoResId();

    /**
     * @return true to show the logo
     */
    protected abstract boolean isLogoEnabled();

    // endregion

    // region intro text interface

    /**
     * @return the intro string id, 0 for none
     */
    protected abstract int getIntroResId();

    // endregion

    // region settings activity interface

    /**
     * @return the settings activity, null for no settings button
     */
    protected abstract Class<? extends PreferenceActivity> getSettingsActivityClass();

    // endregion

    // region first button interface

    protected abstract Class<? extends Activity> getFirstActivityClass();

    protected abstract Runnable getFirstMethod();

    public abstract int getFirstActivityClassBtnResId();

    protected abstract Bundle getFirstActivityClassBundle();

    // endregion

    // region second button interface

    protected abstract Class<? extends Activity> getSecondActivityClass();

    protected abstract Runnable getSecondMethod();

    public abstract int getSecondActivityClassBtnResId();

    protected abstract Bundle getSecondActivityClassBundle();

    // endregion

    // region third button interface

    protected abstract Class<? extends Activity> getThirdActivityClass();

    protected abstract Runnable getThirdMethod();

    public abstract int getThirdActivityClassBtnResId();

    protected abstract Bundle getThirdActivityClassBundle();

    // endregion

    // region bottom button interface

    protected abstract Class<? extends Activity> getBottomActivityClass();

    protected abstract Runnable getBottomMethod();

    public abstract int getBottomActivityClassBtnResId();

    protected abstract Bundle getBottomActivityClassBundle();

    // endregion

    // region test button interface

    protected abstract Class<? extends Activity> getTestClass();

    protected abstract Bundle getTestBundle();

    protected abstract int getTestBtnResId();

    protected abstract Runnable getTestMethod();

    // endregion

    @Override
    protected void onItraCreate(Bundle savedInstanceState) {
        super.onItraCreate(savedInstanceState);
        setContentView(buildContentView(this));
    }

    @Override
    protected void onItraResume() {
        super.onItraResume();
        // Button texts may depend on the user (the tester button), so they are applied again.
        updateButtons();
        checkEcoinsCredentials();
    }

    /**
     * Called on resume once the eCoins credentials were checked.
     *
     * @param securityRequestId the status of the sign-in job, -7 when no account is set or the job
     *                          was refused
     */
    @Keep
    protected void onPostCheckEcoinsCredentialsResume(int securityRequestId) {
        getBaseLogger().infoTagArg0("{}:onPostCheckEcoinsCredentialsResume() status {}", new Object[]{TAG_A_W, securityRequestId});
    }

    /**
     * Runs the sign-in job of a set eCoins account; its status reaches
     * {@link #onPostCheckEcoinsCredentialsResume(int)} on the main thread.
     */
    private void checkEcoinsCredentials() {
        IVirtualCurrencyAccount vca = getVirtualCurrencyAccount();
        if (UtilsObjects.nonNull(vca) && vca.isAccountSet()) {
            AuthEcoinsVirtualAccountHelper.doSignInCallback(vca, getDefaultSettings(), new IOnReturnVoid<Integer>() {
                @Override
                @Keep
                public Void on(final Integer status) {
                    new Handler(UtilsLooper.ensureLooper(null)).post(new Runnable() {
                        @Override
                        @Keep
                        public void run() {
                            if (isActive()) {
                                onPostCheckEcoinsCredentialsResume(status != null ? status : NO_ACCOUNT_STATUS);
                            }
                        }
                    });
                    return null;
                }
            });
        } else {
            onPostCheckEcoinsCredentialsResume(NO_ACCOUNT_STATUS);
        }
    }

    /**
     * @return true when the second button asks for a sign-up: no eCoins account is set
     */
    @Keep
    protected boolean isSignUpRequested() {
        IVirtualCurrencyAccount vca = getVirtualCurrencyAccount();
        return UtilsObjects.isNull(vca) || !vca.isAccountSet();
    }

    // region views

    private View buildContentView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int logoResId = getLogoResId();
        if (isLogoEnabled() && logoResId != 0) {
            ImageView logo = new ImageView(context);
            logo.setImageResource(logoResId);
            logo.setAdjustViewBounds(true);
            int size = dp(context, 160);
            LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(size, size);
            lpLogo.bottomMargin = padding;
            logo.setLayoutParams(lpLogo);
            content.addView(logo);
        }

        int introResId = getIntroResId();
        String intro = introResId != 0 ? context.getString(introResId) : null;
        if (intro != null && !intro.isEmpty()) {
            TextView tvIntro = new TextView(context);
            tvIntro.setText(intro);
            tvIntro.setGravity(Gravity.CENTER_HORIZONTAL);
            IExtDrawable primary = getPrimary();
            if (UtilsObjects.nonNull(primary)) {
                pl.torvavik.base.android.views.TextView.applyBoundedColor(tvIntro, primary);
            }
            tvIntro.setLayoutParams(getButtonLayoutParams(context));
            content.addView(tvIntro);
        }

        _firstButton = addButton(context, content, new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                onButtonClick(getFirstActivityClass(), getFirstActivityClassBundle(), getFirstMethod());
            }
        });
        _secondButton = addButton(context, content, new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                Class<? extends Activity> cls = getSecondActivityClass();
                onButtonClick(cls, getSecondActivityClassBundle(), getSecondMethod());
                if (UtilsObjects.isNull(cls)) {
                    signInUp(WelcomeBaseActivity.this, isSignUpRequested());
                }
            }
        });
        _thirdButton = addButton(context, content, new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                onButtonClick(getThirdActivityClass(), getThirdActivityClassBundle(), getThirdMethod());
            }
        });
        _bottomButton = addButton(context, content, new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                onButtonClick(getBottomActivityClass(), getBottomActivityClassBundle(), getBottomMethod());
            }
        });
        _testButton = addButton(context, content, new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                onButtonClick(getTestClass(), getTestBundle(), getTestMethod());
            }
        });
        _settingsButton = addButton(context, content, new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                onButtonClick(getSettingsActivityClass(), null, null);
            }
        });
        updateButtons();
        scrollView.addView(content);
        return scrollView;
    }

    private void updateButtons() {
        updateButton(_firstButton, getFirstActivityClassBtnResId());
        updateButton(_secondButton, getSecondActivityClassBtnResId());
        updateButton(_thirdButton, getThirdActivityClassBtnResId());
        updateButton(_bottomButton, getBottomActivityClassBtnResId());
        // the test button shows in test builds only
        updateButton(_testButton, BaseInstrumentedApp.isTest(this) ? getTestBtnResId() : 0);
        updateButton(_settingsButton, UtilsObjects.nonNull(getSettingsActivityClass()) ? R.string.bt_settings_text : 0);
    }

    private static void updateButton(Button button, int textResId) {
        if (UtilsObjects.nonNull(button)) {
            if (textResId != 0) {
                button.setText(textResId);
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    private Button addButton(Context context, LinearLayout parent, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(View.generateViewId());
        button.setLayoutParams(getButtonLayoutParams(context));
        IExtDrawable primary = getPrimaryCopy(context);
        if (UtilsObjects.nonNull(primary)) {
            android.graphics.drawable.Drawable background = UtilsThemes.getMutableDrawableCopy(primary);
            if (UtilsObjects.nonNull(background)) {
                button.setBackground(background);
            }
            button.setTextColor(primary.getBoundedColor());
        }
        button.setOnClickListener(listener);
        button.setVisibility(View.GONE);
        parent.addView(button);
        return button;
    }

    private static LinearLayout.LayoutParams getButtonLayoutParams(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 8);
        return lp;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // endregion views

    /**
     * Runs the method, then opens the activity with the bundle. Either may be null.
     */
    private void onButtonClick(Class<? extends Activity> cls, Bundle bundle, Runnable method) {
        if (UtilsObjects.nonNull(method)) {
            method.run();
        }
        if (UtilsObjects.nonNull(cls)) {
            Intent intent = new Intent(this, cls);
            if (UtilsObjects.nonNull(bundle)) {
                intent.putExtras(bundle);
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                getBaseLogger().errorTagArg0("{}:onButtonClick() can't start {}: {}",
                        new Object[]{TAG_A_W, cls.getName(), e.getMessage()});
            }
        }
    }
}
