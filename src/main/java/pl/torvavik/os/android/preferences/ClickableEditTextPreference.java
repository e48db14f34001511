/*
 * Adds to EditTextPreference a way to open its dialog from code through onPublicClick, and themes
 * the dialog from an ISettings. onPublicClick attaches the given PreferenceManager, then runs
 * onClick, which shows the dialog and then sets the window background. onCreateDialogView sets the
 * same background on the content view. Theming applies only after setSettings has supplied
 * initialised settings before the dialog opens.
 */
package pl.torvavik.os.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.ISettings;

@SuppressWarnings("unused")
public class ClickableEditTextPreference extends EditTextPreference  {

    private static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * A zero style attribute means no platform style was found, so a fixed dialog layout resource
     * is used instead.
     */
    public ClickableEditTextPreference(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(defStyleAttr==0) {
            setDialogLayoutResource(R.layout.abc_alert_dialog_material);
        }
    }

    public ClickableEditTextPreference(final Context context, final AttributeSet attrs) {
        // Looks up the platform's internal editTextPreferenceStyle attribute by name. If that
        // lookup gives 0, the constructor above falls back to its own layout.
        this(context, attrs, UtilsResources.getAndroidInternalInt("attr","editTextPreferenceStyle"));
    }

    public ClickableEditTextPreference(final Context context) {
        this(context, null);
    }


    /**
     * Does nothing unless a dialog exists and the settings are set and initialised.
     */
    protected void onDialogCreated(final Dialog dialog) {
        if (dialog != null && _settings != null && _settings.isInitialized()) {
            Drawable d = _settings.getBackgroundDrawable(true);
            dialog.getWindow().setBackgroundDrawable(d);
        }
    }

    @Override
    protected void onClick() {
        // super.onClick shows the dialog, so getDialog returns it only after this call.
        super.onClick();
        onDialogCreated(getDialog());
    }


    public void onPublicClick(PreferenceManager preferenceManager) {
        onPublicClick(preferenceManager, AsciiStrings.STRING_EMPTY);
    }


    /**
     * Without a manager the dialog is not opened and only an error naming the current method is
     * logged.
     */
    public void onPublicClick(PreferenceManager preferenceManager, String initialValue) {
        if(preferenceManager!=null) {
            // Binds the preference to the manager before the dialog is shown, which the dialog
            // display relies on.
            onAttachedToHierarchy(preferenceManager);
            if (initialValue != null && !initialValue.isEmpty()) {
            }
            onClick();
        } else {
            getRootLogger().error("ClickableListPreference:{} failed call attach PreferenceManager as it is null!", StackTraceInfo.getCurrentMethodName());
        }
    }

    @Override
    public void onAttachedToHierarchy(final PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
    }


    /**
     * Null until setSettings is called, and every theming step is skipped while it is null or not
     * initialised.
     */
    private ISettings _settings;

    public void setSettings(ISettings settings){
        _settings = settings;
    }


    @Override
    protected View onCreateDialogView() {
        View v = super.onCreateDialogView();
        // Colours the content view in addition to the window background that onDialogCreated sets.
        if(v!=null && _settings!=null && _settings.isInitialized()) {
            Drawable d = _settings.getBackgroundDrawable(true);
            v.setBackgroundDrawable(d);
        }
        return v;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }
}
