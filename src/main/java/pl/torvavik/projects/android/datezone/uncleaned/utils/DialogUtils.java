/*
 * Gives user feedback on Android: toasts posted to the main thread from any thread, and a
 * StateDialogFragment that is found or created by tag on an Activity's fragment manager and then
 * shown. Static helpers look that fragment up again by the same tag to dismiss or retext its
 * dialog. Others theme and resize a dialog window. The fragment helpers need a context that leads
 * to an Activity.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.android.fragments.StateDialogFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.settings.ISettings;

public class DialogUtils {
    /**
     * A string id of 0 stands for no text, and a null context leaves both texts null, which the
     * final overload treats as nothing to show.
     */
    public static void threadShortToast(final Context context, int stringId1, int stringId2) {
        String sText1 = context!=null && stringId1 != 0 ? context.getResources().getString(stringId1) : null;
        String sText2 = context!=null && stringId2 != 0 ? context.getResources().getString(stringId2) : null;
        threadShortToast(context, sText1, sText2);
    	
    }
    public static void threadShortToast(final Context context, final @StringRes int stringId) {
        threadShortToast(context, stringId, 0);
    }
    public static void threadShortToast(final Context context, final String msg) {
        threadShortToast( context, msg, null);
    }
    /**
     * Does nothing when context or the first message is null, and a second message is joined after
     * a CRLF. The toast is posted to a handler on the main looper, so this can be called from a
     * background thread and the toast appears later.
     */
    public static void threadShortToast(final Context context, final  String msg,String message2) {
        if(context==null || msg== null) return;
        final String msg2 = message2 != null ? msg + AsciiStrings.STRING_CRLF +message2  : msg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg2, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public Dialog createUserListDialog(Context context, AdapterView.OnItemClickListener pickUserListener) {
        return null;
    }
    public void showDialogFragment(final Context context, final String fragmentTag, final String message,final String buttonText) throws IllegalArgumentException{
        showDialogFragment(context,  fragmentTag,  message, buttonText, StateDialogFragment.DialogAction.NONE_ACTION);
    }
    /**
     * Throws IllegalArgumentException when no Activity can be got from the context, and
     * NullPointerException when message is null. A fragment already under the tag is reused as it
     * is, so message, button text and action take effect only when the fragment is first created
     * here.
     */
    public void showDialogFragment(final Context context, final String fragmentTag, final String message,final String buttonText,
                                   @StateDialogFragment.DialogAction String action) throws IllegalArgumentException{
        Activity activityOnContext = UtilsActivities.getActivityOnContext(context);
        if(activityOnContext== null)
            throw new IllegalArgumentException("Given context is not valid. Pass assignable from Activity class context!");
        if(message==null){
            throw new NullPointerException("Message for StateDialogFragment can't be null. Set message first.");
        }
        FragmentManager fm = activityOnContext.getFragmentManager();
        StateDialogFragment notReadyDialogFragment =
                 (StateDialogFragment)fm.findFragmentByTag(fragmentTag);
         if(notReadyDialogFragment==null){
             Bundle dfArguments = new Bundle();
             dfArguments.putString(StateDialogFragment.ACTION_KEY,action);
             dfArguments.putString(StateDialogFragment.MESSAGE_KEY,message);
             notReadyDialogFragment = new StateDialogFragment();
             // A FinishableActivity is handed the new fragment and its arguments bundle before the
             // button text is added and before setArguments runs.
             if(FinishableActivity.class.isAssignableFrom(context.getClass())){
                 ((FinishableActivity)context).requestRegisterCodeForFragment(notReadyDialogFragment,dfArguments);
             }
             if(buttonText !=null){
                 dfArguments.putString(StateDialogFragment.BUTTON_TEXT_KEY,buttonText);
             }
             notReadyDialogFragment.setArguments(dfArguments);
         }
        // A fragment that is already visible is not shown again. An IllegalStateException from
        // show is printed and not rethrown, so the call returns without a dialog.
        if(!notReadyDialogFragment.isVisible()){
            try {
                notReadyDialogFragment.show(fm, fragmentTag);
            }catch (IllegalStateException iEx){
                iEx.printStackTrace();
            }
        }
    }
    /**
     * Returns null when no fragment has that tag. The tag first goes through
     * StateDialogFragment.isValidTag. Unlike showDialogFragment, the context itself must be an
     * Activity subclass or IllegalArgumentException is thrown. The cast throws ClassCastException
     * if the tag belongs to another fragment type.
     */
    public static StateDialogFragment getsDialogFragment(final Context context,
                                                                   final String fragmentTag) throws IllegalArgumentException{
        StateDialogFragment.isValidTag(fragmentTag);
        if(!Activity.class.isAssignableFrom(context.getClass()))
            throw new IllegalArgumentException("Given context is not valid. Pass assignable from Activity class context!");
        FragmentManager fm = ((Activity) context).getFragmentManager();
        return (StateDialogFragment)fm.findFragmentByTag(fragmentTag);
    }
    /**
     * Dismisses only a dialog that exists and is showing; a missing fragment or a hidden dialog is
     * left alone.
     */
    public static void dismissDialogFragment(final Context context, final String fragmentTag) throws IllegalArgumentException{
        StateDialogFragment stateDialogFragment = getsDialogFragment(context,fragmentTag);
        if(stateDialogFragment != null){
            Dialog df = stateDialogFragment.getDialog();
            if(df != null && df.isShowing()){
                df.dismiss();
            }
        }
    }
    /**
     * Changes only a showing dialog that is an AlertDialog; otherwise nothing happens. With a
     * listener, the positive button is replaced by one that uses the retry string and calls that
     * listener.
     */
    public static void setTextDialogFragment(final Context context, final String fragmentTag,CharSequence newMessage,
                                             DialogInterface.OnClickListener onClickListener) throws IllegalArgumentException{
        StateDialogFragment stateDialogFragment = getsDialogFragment(context,fragmentTag);
        if(stateDialogFragment != null){
            Dialog df = stateDialogFragment.getDialog();
            if(df != null && df.isShowing() && AlertDialog.class.isAssignableFrom(df.getClass())){
                AlertDialog ad = (AlertDialog)df;
                ad.setMessage(newMessage);
                if(onClickListener!=null){
                    ad.setButton(AlertDialog.BUTTON_POSITIVE,context.getResources().getString(R.string.retry),onClickListener);
                }
            }
        }
    }

    /**
     * With null settings the window background is set to null. The window is returned so it can go
     * straight into resizeDialogWindow.
     */
    public static Window setDialogThemeBackground(Dialog dialog, ISettings settings) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(settings !=null ?
                settings.getBackgroundDrawable(true):null);
        return window;
    }

    /**
     * Both values are fractions of the visible display frame, not percentages, and 0 keeps the
     * window's current layout width or height. Example: a frame 1080 wide with percentWidth 0.9
     * and percentHeigt 0 gives width (int)(1080*0.9)=972 and leaves the height as it was.
     */
    public static void resizeDialogWindow(Window window, float percentWidth, float percentHeigt) {
        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        int height = percentHeigt !=0 ?  (int)(displayRectangle.height() * percentHeigt) : window.getAttributes().height;
        window.setLayout(
                percentWidth!=0 ? (int)(displayRectangle.width() * percentWidth) : window.getAttributes().width,
                height);
    }
    public static void resizeDialog(Dialog dialog, float percentWidth, float percentHeight){
        Window window = dialog.getWindow();
        resizeDialogWindow(window,percentWidth,percentHeight);
    }
    public static void resizeAndSetDialogThemeBackground(Dialog dialog, ISettings settings, float percentWidth, float percentHeight){
        resizeDialogWindow(setDialogThemeBackground(dialog, settings),percentWidth,percentHeight);
    }
}
