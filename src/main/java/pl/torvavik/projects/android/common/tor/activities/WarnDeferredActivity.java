/*
 * Shows a progress scene, then reacts to the integer code carried in the launching intent's
 * extras. On each resume the latest intent is read and handled on a posted message. Ready and end
 * codes finish the activity. The progress code leaves only the progress scene up. Every other code
 * opens a non-cancelable caution dialog whose OK button tries to release the pending deferred
 * activity through the app instrumentation.
 */
package pl.torvavik.projects.android.common.tor.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.base.android.instrumentations.DeferredStartInstrumentation;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.tor.apps.TorApp;

/**
 * Warn deferred activity doors
 */
@Keep
public class WarnDeferredActivity extends ProgressActivity {

    /**
     * Extras key for the int code read by getCode; a missing key counts as 0.
     */
    public static final String CODE_KEY = "code_key";

    @Override
    protected void onCreateInstrumentedUnchecked(Bundle savedInstanceState) {
        super.onCreateInstrumentedUnchecked(savedInstanceState);
    }

    @Override
    protected void onCreateInstrumented(Bundle savedInstanceState, boolean instrumented) {
        super.onCreateInstrumented(savedInstanceState, instrumented);
    }

    /**
     * Both resume paths call init, so the progress scene and code handling run again on every
     * resume, not just the first.
     */
    @Override
    protected void onResumeInstrumented(boolean instrumented) {
        super.onResumeInstrumented(instrumented);
        init();
    }

    @Override
    protected void onResumeInstrumentedUnchecked() {
        super.onResumeInstrumentedUnchecked();
        init();
    }

    @Override
    protected void onNewIntentInstrumented(Intent intent, boolean instrumented) {
        // Replacing the stored intent matters because init reads getIntent at the next resume;
        // without it a stale code would be handled.
        super.onNewIntentInstrumented(intent, instrumented);
        // set this new one as original from system for this activity
        setIntent(intent);
    }

    @Override
    protected void onNewIntentInstrumentedUnchecked(Intent intent) {
        super.onNewIntentInstrumentedUnchecked(intent);
        // set this new one as original from system for this activity
        setIntent(intent);
    }

    /**
     * Gets the code from intent
     * @param intent original from sys
     * @return the code
     */
    private int getCode(Intent intent) {
        // Reads from a copy of the extras (or null), so a null intent or missing extras falls back
        // to 0 rather than failing.
        return UtilsBundle.getInt(UtilsIntentsBase.getExtrasCopyOrNull(intent), CODE_KEY, 0);
    }

    /**
     * init as new - handle new intent
     * set progress scene
     */
    private void init() {
        // The progress scene is shown before any code is handled, so it stays visible while the
        // posted work is pending and under any dialog.
        gotoProgressScene(false);
        final Intent intent = getIntent();
        final WarnDeferredActivity activity = this;
        // Posting defers code handling until after the current resume call returns; the activity
        // and intent are captured first so the runnable uses the intent seen at this resume.
        new Handler(UtilsLooper.ensureLooper(null)).post(new Runnable() {
            @Override
            public void run() {
                init(activity,intent);
            }
        });
    }

    /**
     * handle new intent - handle codes
     * @param activity this activity origin
     * @param intent from system
     */
    private void init(Context activity,Intent intent) {
        final int code = getCode(intent);
        // Ready or end means nothing is left to report, so the activity finishes without a dialog.
        if(code == DeferredStartInstrumentation.DeferredCode.DEFERRED_READY || code == DeferredStartInstrumentation.DeferredCode.DEFERRED_END) {
            tryFinishContextActivity(this, false);
            return;
        }
        // code 16 shows no dialog
        if(code != DeferredStartInstrumentation.DeferredCode.DEFERRED_ACTIVITY_PROGRESS) {
            String strMsg = getMessage(code);
            ExtendedDialog.createThemedDialog(activity, R.string.caution_title)
                .setMessageApplyTheme(strMsg)
                .setIconAlert()
                .setCancelableAll(false)
                .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    @Keep
                    public void onClick(final DialogInterface dialog, int which) {
                        // Stays false when no instrumentation is found, which for non-DNS codes
                        // leads to the failure message below.
                        boolean canContinueByRequest = false;
                        Context activity = ExtendedDialog.get(dialog).getContext();
                        BaseAppInstrumentation appInstrumentation = TorApp.getInstrumentation(activity, BaseAppInstrumentation.class);
                        if (UtilsObjects.nonNull(appInstrumentation)) {
                            canContinueByRequest = appInstrumentation.hasDeferredActivity();
                            // A DNS error never attempts a release; only other codes try
                            // releaseDeferred, and only when a deferred activity is waiting.
                            if(canContinueByRequest && code!=DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR_DNS) {
                                canContinueByRequest = appInstrumentation.releaseDeferred(null, false);
                                if(canContinueByRequest) {
                                    ExtendedDialog.dismissDialog(dialog);
                                    BaseActivity.tryFinishContextBaseActivity(activity, false);
                                }
                            }
                        }
                        // On a failed release the dialog stays up and its text changes, since it
                        // cannot be cancelled any other way.
                        if(!canContinueByRequest && code!=DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR_DNS) {
                            ExtendedDialog.get(dialog).setMessage("failed to start deferred activity");
                        }
                        // For a DNS error, OK just closes the dialog and the activity remains on
                        // its progress scene.
                        if(code==DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR_DNS) {
                            ExtendedDialog.dismissDialog(dialog);
                        }
                    }
                }).show();
        }
    }


    private String getMessage(int code) {
        String net;
        // Only the DNS code picks the network text; every other code, including 0, falls to the
        // default text.
        switch (code) {
            default:
                net = UtilsResources.getString(this,R.string.unreachable_ecoins_text);
                break;
            case DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR_DNS:
                net = UtilsResources.getString(this,R.string.unreachable_network_text);
                break;
        }
        final String caution = UtilsResources.getString(this, R.string.unreachable_network_caution_text);
        // The chosen line and the shared caution text are joined with CRLF, e.g. the network line,
        // a line break, then the caution.
        return (net+AsciiStrings.STRING_CRLF + caution);
    }
}
