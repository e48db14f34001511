/*
 * Adds to ListPreference a way to open its dialog from code through onPublicClick, and themes the
 * dialog from an ISettings. After super.onClick shows the dialog, applyTheme sets the window
 * background. It then walks the window's view tree and recolours each CheckBox text. An optional
 * IOnDialog listener is told when the dialog is created and when its content view is bound.
 * Settings must be supplied through setSettings before the dialog opens.
 */
package pl.torvavik.os.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;

@SuppressWarnings("unused")
public class ClickableListPreference extends ListPreference {

    /**
     * Optional. When it is null, creation and binding events are not reported.
     */
    ClickableMultiSelectPreference.IOnDialog _onDialogListener;

    private static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    public ClickableListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    public ClickableListPreference(final Context context) {
        super(context);
    }

    public void setDialogListener(ClickableMultiSelectPreference.IOnDialog onDialogListener) {
        _onDialogListener = onDialogListener;
    }


    /**
     * Theming runs before the listener is notified, so the listener sees the already themed
     * dialog.
     */
    protected void onDialogCreated(final Dialog dialog) {
        applyTheme(dialog, _settings);
        if (dialog != null && _settings != null && _settings.isInitialized()) {
        }
        if (_onDialogListener != null) {
            _onDialogListener.onDialogCreated(this, dialog);
        }
    }

    /**
     * Starts from the settings' background drawable and text colour. If the theme has an extended
     * drawable, a mutable copy of it and its bound colour replace both.
     */
    protected void applyTheme(final Dialog dialog, final ISettings settings) {
        if (dialog != null && settings != null && settings.isInitialized()) {
            Drawable d = settings.getBackgroundDrawable(true);
            final int textCol = settings.getBackgroundTextColor();
            ITheme theme = settings.getTheme();
            int textColor = textCol;
            if (theme != null) {
                IExtDrawable exDrawable = theme.getBackgroundExDrawable();
                if (exDrawable != null) {
                    d = exDrawable.getDrawableMutableCopy();
                    textColor = exDrawable.getBoundedColor();
                }
            }
            final Window window = dialog.getWindow();
            window.setBackgroundDrawable(d);

            View view = window.getDecorView();
            View rootView = view.getRootView();
            // traverse only when the root is a view group
            ViewGroup root = (rootView != null && ViewGroup.class.isAssignableFrom(rootView.getClass())) ? (ViewGroup) rootView : null;
            // A final copy is needed because the anonymous visitor below captures it.
            final int finalTextCol = textColor;
            UtilsViewsBase.onTraversal(root, new UtilsViewsBase.IOnChild<View>() {
                @Override
                public void onView(View child, ViewGroup parent) {
                    // Only CheckBox views are recoloured, and all other children are left as they
                    // are.
                    if (child != null && CheckBox.class.isAssignableFrom(child.getClass())) {
                        CheckBox checkBox = (CheckBox) child;
                        checkBox.setTextColor(finalTextCol);
                    }
                }

                @Override
                public void onViewGroup(ViewGroup child) {

                }
            });
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // getDialog is only non-null after super.onClick has shown the dialog.
        onDialogCreated(getDialog());
    }


    public void onPublicClick(PreferenceManager preferenceManager) {
        onPublicClick(preferenceManager, AsciiStrings.STRING_EMPTY);
    }


    public void onPublicClick(PreferenceManager preferenceManager, String initialValue) {
        if(preferenceManager!=null) {
            onAttachedToHierarchy(preferenceManager);
            // An empty string, which is what the one-argument overload passes, keeps the stored
            // value. Null or any other string is passed to setValue before the dialog opens.
            if (initialValue == null || !initialValue.isEmpty()) {
                setValue(initialValue);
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


    private ISettings _settings;

    public void setSettings(ISettings settings){
        _settings = settings;
    }


    @Override
    protected View onCreateDialogView() {
        View v = super.onCreateDialogView();
        // Content views get only the settings background, because the theme's extended drawable is
        // applied to the window alone in applyTheme.
        if(v!=null && _settings!=null && _settings.isInitialized()) {
            Drawable d = _settings.getBackgroundDrawable(true);
            v.setBackgroundDrawable(d);
        }
        return v;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The listener gets the bound content view together with whatever getDialog returns at
        // this point in the dialog's setup.
        if (_onDialogListener != null) {
            _onDialogListener.onDialogViewBind(getDialog(), view);
        }

    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return super.getPersistedString(defaultReturnValue);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }
}
