package pl.torvavik.projects.android.common.tor.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.parsers.IOnResultWithDialog;

/**
 * Atk with itra inner apply theme core
 */
public class ThemedActivity extends ItraActivity {

    /**
     * is auto theme naking to layout elements
     *
     * @return the boolean
     */
    protected boolean applyTheme() {
        // Base value is false, so applyNewMutableBackground never replaces the window background
        // unless a subclass overrides this to return true.
        return false;
    }

    /**
     * Gets the def theme.
     *
     * @return the def theme
     */
    protected ITheme getDefTheme() {
        // The theme is looked up from the default settings on every call and never cached, so each
        // getter below reflects the settings as they are at that moment.
        ISettings settings = getDefaultSettings();
        return UtilsThemes.get(settings);
    }


    /**
     * Gets the primary copy.
     *
     * @param context the context
     * @return the primary copy
     */
    protected IExtDrawable getPrimaryCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyPrimary(theme, context);
    }

    /**
     * Gets the secondary copy.
     *
     * @param context the context
     * @return the secondary copy
     */
    protected IExtDrawable getSecondaryCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopySecondary(theme, context);
    }


    /**
     * Gets the third copy.
     *
     * @param context the context
     * @return the third copy
     */
    protected IExtDrawable getThirdCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyThird(theme, context);
    }

    /**
     * Gets the fort copy.
     *
     * @param context the context
     * @return the fort copy
     */
    protected IExtDrawable getFortCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyFort(theme, context);
    }


    /**
     * Gets the background copy.
     *
     * @param context the context
     * @return the background copy
     */
    protected IExtDrawable getBackgroundCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyBackground(theme, context);
    }

    /**
     * Gets the neutral copy.
     *
     * @param context the context
     * @return the neutral copy
     */
    protected IExtDrawable getNeutralCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyNeutral(theme, context);
    }

    /**
     * Gets the caution copy.
     *
     * @param context the context
     * @return the caution copy
     */
    protected IExtDrawable getCautionCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyCaution(theme, context);
    }

    /**
     * Gets the positive copy.
     *
     * @param context the context
     * @return the positive copy
     */
    protected IExtDrawable getPositiveCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyPositive(theme, context);
    }


    /**
     * Gets the negative copy.
     *
     * @param context the context
     * @return the negative copy
     */
    protected IExtDrawable getNegativeCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyNegative(theme, context);
    }

    /**
     * Gets the progress copy.
     *
     * @param context the context
     * @return the progress copy
     */
    protected IExtDrawable getProgressCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyProgress(theme, context);
    }

    /**
     * Gets the toolbar copy.
     *
     * @param context the context
     * @return the toolbar copy
     */
    protected IExtDrawable getToolbarCopy(Context context) {
        ITheme theme = getDefTheme();
        return UtilsThemes.getCopyToolbar(theme, context);
    }

    /**
     * Gets the primary.
     *
     * @return the primary
     */
    protected IExtDrawable getPrimary() {
        // These take no context and pass only the theme to UtilsThemes. The *Copy getters above
        // need a context.
        ITheme theme = getDefTheme();
        return UtilsThemes.getPrimary(theme);
    }

    /**
     * Gets the positive.
     *
     * @return the positive
     */
    protected IExtDrawable getPositive() {
        ITheme theme = getDefTheme();
        return UtilsThemes.getPositive(theme);
    }

    /**
     * Gets the negative.
     *
     * @return the negative
     */
    protected IExtDrawable getNegative() {
        ITheme theme = getDefTheme();
        return UtilsThemes.getNegative(theme);
    }

    /**
     * Gets the toolbar.
     *
     * @return the toolbar
     */
    protected IExtDrawable getToolbar() {
        ITheme theme = getDefTheme();
        return UtilsThemes.getToolbar(theme);
    }

    /**
     * Gets the mutable background.
     *
     * @return the mutable background
     */
    public Drawable getMutableBackground() {
        // This activity serves as the context. The result may be null, and
        // applyNewMutableBackground checks for that before using it.
        IExtDrawable drawable = getBackgroundCopy(this);
        return UtilsThemes.getMutableDrawableCopy(drawable);
    }

    /**
     * On itra resume.
     */
    @Override
    protected void onItraResume() {
        super.onItraResume();
        // Runs on every resume, after the base resume, so the background is set again each time
        // the activity returns, not only once.
        applyNewMutableBackground();
    }

    /**
     * On progress init.
     */
    @Override
    protected void onProgressInit() {
        super.onProgressInit();
        applyProgressTheme();
    }

    /**
     * Apply progress theme.
     */
    protected void applyProgressTheme() {

        // The progress text view may be absent, in which case the progress theme is silently
        // skipped.
        TextView textView = getProgressLayoutText();
        if (UtilsObjects.nonNull(textView)) {
            IExtDrawable progressDrawable = getProgressCopy(this);
            // Fully qualified because android.widget.TextView already holds the simple name in
            // this file.
            pl.torvavik.base.android.views.TextView.applyBoundedColor(textView, progressDrawable);
            // Fixed size of 18 sp, independent of the theme.
            pl.torvavik.base.android.views.TextView.setTextSpSize(textView, 18);
        }

    }

    /**
     * Apply new mutable background.
     */
    protected void applyNewMutableBackground() {

        // get this window
        Window window = getWindow();
        // Nothing changes unless the window exists, applyTheme() returns true and the drawable is
        // non-null.
        if (UtilsObjects.nonNull(window)) {
            // if can change style
            if (applyTheme()) {

                // get background
                Drawable mutableBackground = getMutableBackground();
                // if not null
                if (UtilsObjects.nonNull(mutableBackground)) {
                    // apply as new background
                    window.setBackgroundDrawable(mutableBackground);
                }
            }
        }
    }
    /* ------------------------------------------------ ALERTS --------------------------------------------------------*/

    /**
     * Inform user on result.
     *
     * @param context the context
     * @param title   the title
     * @param msg     the msg
     */
    public static void informUserOnResultDefSettings(final Context context, final String title, final String msg) {
        // Uses the default settings and adds no extra button, only the OK cancel button.
        informUserOnResult(context, getDefaultSettings(), title, msg,null);
    }

    /**
     * Inform user on result.
     *
     * @param context  the context
     * @param settings the settings
     * @param title    the title
     * @param msg      the msg
     */
    public static void informUserOnResult(final Context context, final ISettings settings, final String title, final String msg) {
        informUserOnResult(context,settings,title,msg,null);
    }

    /**
     * Inform user on result.
     *
     * @param context  the context
     * @param settings the settings
     * @param title    the title
     * @param msg      the msg
     */
    public static void informUserOnResult(final Context context, final ISettings settings, final String title, final String msg,final IOnResultWithDialog onResultWithDialog) {
        // Posting to the main looper lets this be called from any thread. The method returns
        // before the dialog exists, and the dialog is built and shown later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The OK cancel button is always present. A second button is added only when a
                // callback is given.
                ExtendedDialog alert = ExtendedDialog.createThemedDialog(context, settings, title)
                        .setMessageApplyTheme(msg)
                        .applyExDrawableColorToMessage()
                        .setCancelButton(R.string.OK);
                if(onResultWithDialog!=null) {
                    // The listener is cast at runtime, so a callback passed here must also
                    // implement DialogInterface.OnClickListener or showing the dialog throws
                    // ClassCastException. Button id 22 is the same one TorBaseActivity uses for
                    // its "yes" button.
                    alert.
                            setButton(22, onResultWithDialog.getButtonText(),(DialogInterface.OnClickListener) onResultWithDialog);
                }
                alert.show();
            }
        });
    }
}
