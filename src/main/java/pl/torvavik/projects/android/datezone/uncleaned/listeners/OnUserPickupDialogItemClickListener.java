/*
 * Lets a user list either log in as the tapped user or start deleting an account when a row is
 * swiped left. Both paths turn the touched row into an ISUser through getUser. A tap passes that
 * user and the force-login checkbox state to the session manager, then finishes the hosting
 * activity. A left swipe opens a confirmation dialog that either asks for a password through a
 * prompt or uses plain buttons routed back to this object's onClick. Both dialog paths end in
 * reallyDelete, which reads the account back from the dialog's parcelable, removes it, and on
 * success lets the user close the picker.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.DialogInputAdapter;

/**
 * Listener kliknięć w dialog
 */
public class OnUserPickupDialogItemClickListener extends OnSwipeTouchListener implements DialogInterface.OnClickListener {
    /**
     * Handles the user-picker list: a click logs in as the chosen user and closes the activity,
     * and a left swipe starts account deletion. The BUTTON_CONFIRM (delete) and BUTTON_CANCEL
     * (cancel) buttons are shared by the dialogs below.
     */
    private static final int POSITION_INVALID = -1;
    /**
     * Registration code passed to the session manager both when queuing a login and when
     * rechecking login after a deletion.
     */
    private final int _activityRegCode;
    /**
     * Context used to build dialogs and to find the activity to finish; the listener holds a
     * strong reference to it for as long as the listener exists.
     */
    private final Context _context;

    private final ISessionManager _sessionManager;

    public OnUserPickupDialogItemClickListener(ISessionManager sm, Context context, int activityRegCode) {
        super(context);
        this._context = context;
        this._activityRegCode = activityRegCode;
        this._sessionManager = sm;
    }

    /**
     * Maps the touched row view to its list position and returns the adapter item at that
     * position, cast to ISUser. With no list view it returns null, and the cast requires the
     * adapter to hold ISUser items.
     */
    private ISUser getUser(AbsListView parentView, View childView) {
        int position = parentView != null ? parentView.getPositionForView(childView) : POSITION_INVALID;
        return parentView != null ?  (ISUser) parentView.getItemAtPosition(position):null;
    }

    @Override
    public void onChildViewClick(AbsListView parentView, View childView) {
        super.onChildViewClick(parentView, childView);
        ((Vibrator)parentView.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        ISUser user = getUser(parentView, childView);
        if(user!=null) {
            // The force-login checkbox is searched from the row's root view, so it can sit
            // anywhere in the window's layout rather than inside the row.
            CheckBox cbForceLogin = (CheckBox) childView.getRootView().findViewById(R.id.cbForceLogIn);
            // The login is queued under this listener's registration code; the third argument is
            // always true and the fourth carries the checkbox state.
            _sessionManager.setToLogin(_activityRegCode, user, true, cbForceLogin.isChecked());
            // The activity is found from the list view and finished only after the login is
            // queued, so the picker closes once a user has been chosen.
            Activity act = UtilsViewsBase.getActivity(parentView);
            if(act!=null){
                act.finish();
            }
        }
    }

    @Override
    public void onChildViewSwipe(AbsListView parentView, View childView, int direction) {
        super.onChildViewSwipe(parentView, childView, direction);
        ISUser user = getUser(parentView, childView);
        switch (direction){
            // Only a left swipe acts; every other swipe direction is ignored.
            case SWIPE_LEFT:
                deleteUser(_sessionManager, user);
                break;
        }
    }

    private void deleteUser(ISessionManager sessionManager, ISUser user) {
        // Only the user's id is carried forward; the dialog then fetches a fresh copy by that id
        // from the session manager's user set.
        IBaseData bd = user.getBaseData();
        long intendedUserID = bd.getId();
        askIfYouReallyWannaDeleteAccount(sessionManager, intendedUserID);
    }

    private void askIfYouReallyWannaDeleteAccount(ISessionManager sessionManager, long intendedUserID) {
        ExtendedDialog dlg = ExtendedDialog.createThemedDialog(_context,
                "Uwaga!!!",
                "Czy na pewno chcesz usunąć konto? Utracisz bezpowrotnie  wszystkie zachowane na urządzeniu wiadomości!!!");

        // The copy's base data is stored in the dialog as a parcelable, and reallyDelete reads it
        // back from there to learn which account to remove and which password to check, whether it
        // was reached from the prompt or from onClick.
        ISUser su = sessionManager.getUserSet().getUserCopyById(sessionManager, intendedUserID);
        dlg.setParcelable(su.getBaseData().asParcelable());
        // Accounts without auto-login must confirm with their password in the prompt. Auto-login
        // accounts get plain confirm/cancel buttons routed to onClick below.
        if(!su.getBaseData().isAutoLoginEnabled()){
            DialogInputAdapter dialogInputAdapter = new DialogInputAdapter(){

                @Override
                public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {

                    // The typed input argument is not read here; reallyDelete takes the text from
                    // the dialog's prompt field itself.
                    reallyDelete(sender);
                    return false;
                }
            };

            // Adds the password prompt with delete and abort captions, then labels its input
            // field.
            dlg.addPromptView(dialogInputAdapter,"Usuń","Przerwij").getPromptLabelView().setText("Hasło");
        }else{
            dlg.setButton(ExtendedDialog.BUTTON_CONFIRM,"Usuń",this);
            dlg.setButton(ExtendedDialog.BUTTON_CANCEL,"Przerwij",this);
        }
        dlg.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case ExtendedDialog.BUTTON_CONFIRM:
                reallyDelete((ExtendedDialog) dialog);
            break;
            case ExtendedDialog.BUTTON_CANCEL:
                dialog.dismiss();
            break;
        }
    }

    private void reallyDelete(final ExtendedDialog sender) {
        // Starts as true so that auto-login accounts skip the password check entirely.
        boolean allowInput   = true;
        Parcelable parcelable =  sender.getParcelable();
        // The parcelable must be a BaseData instance, as stored by
        // askIfYouReallyWannaDeleteAccount.
        BaseData baseData = parcelable!=null ? (BaseData) parcelable:null;
        // With no attached data there is nothing to delete, so the confirm button is hidden and
        // only cancel remains.
        if(baseData==null){
            sender.setMessage("Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.");
            sender.getButton(ExtendedDialog.BUTTON_CONFIRM).setVisibility(View.GONE);
        }else{
            final long id = baseData.getId();
            if(!baseData.isAutoLoginEnabled()){
                // For accounts protected by a password, deletion is allowed only when a prompt
                // field exists and its text equals the stored password exactly. For example, a
                // stored "abc" against a typed "abc " fails because of the trailing space.
                allowInput =    sender.getPromptInputView()!=null
                        &&
                                baseData.getPassword()
                                        .equals(sender.getPromptInputView()
                                                .getText()
                                                .toString());
            }

            if(allowInput){
                EditText promptInputView = sender.getPromptInputView();
                // The prompt field is hidden once the password is accepted, so the result message
                // is shown on its own.
                if(promptInputView!=null)
                    promptInputView.setVisibility(View.GONE);

                // Removal is by id. When it returns false, the dialog's title, message and buttons
                // are left as they were.
                boolean deleted = _sessionManager.getUserSet().removeUserById(_context, id );
                if(deleted){
                    sender.setTitle("Usunięto!");
                    sender.setMessage("Konto zostało poprawnie usunięte.");
                    // After deletion only the confirm button remains, now "OK", which closes the dialog
                    // and finishes the picker activity.
                    sender.getButton(ExtendedDialog.BUTTON_CANCEL).setVisibility(View.GONE);
                    sender.setButton(ExtendedDialog.BUTTON_CONFIRM, "OK", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishPickupUserActivity(_context);
                        }
                    });
                }
            }else{
                // A wrong password retitles the same dialog and turns confirm into a retry, which
                // opens a new confirmation dialog for the same id.
                sender.setTitle("Błędne hasło!");
                sender.setMessage("Podano błędne hasło. Czy powtórzyć operację usunięcia konta?");
                sender.setButton(ExtendedDialog.BUTTON_CONFIRM, "Powtórz", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askIfYouReallyWannaDeleteAccount(_sessionManager, id);
                    }
                });
            }
        }

    }

    /**
     * Finishes the activity behind the context, then asks the session manager to check login for
     * the registration code. If no activity is found, neither step runs.
     */
    private void finishPickupUserActivity(Context context) {
        Activity act = UtilsActivities.getActivityOnContext(context);
        if(act!=null){
            act.finish();
            _sessionManager.checkLogin(_activityRegCode);
        }
    }
}
