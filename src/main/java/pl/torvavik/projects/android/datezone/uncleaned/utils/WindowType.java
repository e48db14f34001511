/*
 * Defines each dialog the app shows as an enum constant and builds an ExtendedDialog from it. A
 * constant holds a numeric id, string resources for the title, the message and the button, an icon
 * and a click listener. A static map indexes the constants by id when the class loads, and getById
 * reads that map. createDialog resolves the text, sets the icon, cancelability and listeners, and
 * lets a listener that implements DialogAdjuster adjust the finished dialog. Each constant creates
 * its listener object once, so every dialog of that constant shares the same instance and rewires
 * it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.text.util.Linkify;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.network.DeviceIdUtils;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.listeners.AppUpdateListener;
import pl.torvavik.projects.android.common.listeners.DialogAdjuster;
import pl.torvavik.projects.android.common.listeners.DiscontinuedListener;
import pl.torvavik.projects.android.common.listeners.GSFWarningListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ChangelogWarningListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissBootListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissErrorListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.LicenseListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.PermissionListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.WarningListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;

/**
 * Implements both BootThread code interfaces, so a constant can be passed where either an error
 * code or a warning code is expected.
 */
public enum WindowType implements BootThread.ErrorCode,BootThread.WarningCode {

    /**
     * A null listener makes the dialog cancelable and gives it a fresh DismissListener. A message
     * id of 0 means no resource text: ABOUT_INFO and WND_DISCLAIMERS get the disclaimers text, and
     * the other constants with 0 get an empty string from getMessage.
     */
    ABOUT_INFO(104, R.string.itemAbout_title,
            0,
            R.drawable.info_draw_32, R.string.OK, null),

    CURRENT_CHANGELOG(400, R.string.changelog_service_title,
            0,
            R.drawable.info_draw_32, R.string.OK, new ChangelogWarningListener()),

    WND_DISCLAIMERS(100, R.string.disclaimersInfo_title,
            0,
            R.drawable.info_draw_32, R.string.OK, new WarningListener()),

    FORCED_LOGOUT(103, R.string.itemAbout_title,
            0,
            R.drawable.info_draw_32, R.string.OK, new WarningListener()),

    OFFLINE_DISALLOWED(3, R.string.bootError_title,
            R.string.no_offline_mode_allowed_text,
            R.drawable.error_draw_32, R.string.exit_text, new DismissErrorListener()),

    DISCONTINUED_VERSION(9, R.string.discontinued_version_title,
            R.string.discontinued_version_message,
            R.drawable.error_draw_32, R.string.OK, new DiscontinuedListener()),

    NO_NETWORK(102, R.string.no_network_connection_title,
            R.string.no_network_connection_text,
            R.drawable.alert_draw_32, R.string.OK, new WarningListener()),

    KEEP_ACTIVITIES(101, R.string.keep_activities_Title,
            R.string.keep_activities_message,
            R.drawable.alert_draw_32, R.string.OK, new WarningListener()),

    EXPIRED(2, R.string.bootError_title,
            R.string.licenseExpired_text,
            R.drawable.error_draw_32, R.string.exit_text, new LicenseListener()),

    /**
     * A ResIdList joins several strings into one message in the listed order, each followed by a
     * space.
     */
    UPDATE_FAILED(1, R.string.bootError_title,
            new ResIdList(R.string.update_failed_text,
                    R.string.try_again_or_visit_help_text),
            R.drawable.error_draw_32, R.string.exit_text, new DismissErrorListener()),

    SERVER_UNREACHABLE_DISALLOWED(4, R.string.bootError_title,
            R.string.unreachable_mode_allowed_text,
            R.drawable.error_draw_32, R.string.exit_text, new DismissErrorListener()),

    SERVER_UNREACHABLE(105, R.string.server_unreachable,
            R.string.server_unreachable_text,
            R.drawable.alert_draw_32, R.string.OK, new WarningListener()),

    SESSION_MANAGER_NOT_INSTANTIATED(5, R.string.bootError_title,
            new ResIdList(R.string.session_manager_not_initialized_text,
                    R.string.try_again_or_visit_help_text),
            R.drawable.error_draw_32, R.string.exit_text, new DismissErrorListener()),

    SETTINGS_NOT_INSTANTIATED(6, R.string.bootError_title,
            new ResIdList(R.string.settings_manager_not_initialized_text,
                    R.string.try_again_or_visit_help_text),
            R.drawable.error_draw_32, R.string.exit_text, new DismissErrorListener()),
    AUTO_TAGS_ADJUST_FAILED(110, R.string.bootWarning_Auto_Adjust_Tags_title,
            new ResIdList(R.string.bootWarning_Auto_Adjust_Tags_failed,
                    R.string.bootWarning_Auto_Adjust_Tags_failed_disable,
                    R.string.try_again_or_visit_help_text),
            R.drawable.alert_draw_32, R.string.OK, new WarningListener()),
    /**
     * This constant's message resource is the one whose $100 and $200 markers
     * replaceVariablesInString fills with auto-tag data.
     */
    AUTO_TAGS_ADJUST_LOADED(111, R.string.bootWarning_Auto_Adjust_Tags_title,
            R.string.bootWarning_Auto_Adjust_Tags_loaded,
            R.drawable.add_draw_32, R.string.OK, new WarningListener()),
    CRYPTO_ERROR(8, R.string.bootError_title,
            R.string.cryptoError_text,
            R.drawable.error_draw_32, R.string.exit_text, new DismissErrorListener()),
    CRYPTO_GENERATION_FAILED(201, R.string.bootError_title,
            R.string.cryptoGenerationFailed_text,
            R.drawable.alert_draw_32, R.string.OK,new WarningListener()),
    CRYPTO_LOAD_FAILED(200, R.string.bootError_title,
            R.string.cryptoLoadFailed_text,
            R.drawable.alert_draw_32, R.string.OK,new WarningListener()),
    NEW_VERSION_IS_AVAILABLE(106, R.string.new_version_available_title,
            R.string.new_version_available_message,
            R.drawable.alert_draw_32, R.string.OK,new AppUpdateListener()),
    MISSING_SERVICES_GSF(500,R.string.missing_gsf_title,R.string.missing_gsf_message,
            R.drawable.alert_draw_32, R.string.OK,new GSFWarningListener()),
    /**
     * Each permission listener is built with the same number as its constant's id.
     */
    MISSING_PERMISSIONS_NORMAL(300,R.string.missing_permissions_title,R.string.missing_permissions_message,
            R.drawable.alert_draw_32, R.string.OK,new PermissionListener(300)),
    MISSING_PERMISSIONS_DANGEROUS(301, R.string.missing_dangerous_permissions_title, R.string.missing_dangerous_permissions_message,
            R.drawable.alert_draw_32, R.string.OK,new PermissionListener(301)),;

    private static final int ALERT_PERMISSION_CODE = 12341234;
    private final int _id;

    private final int  _title;
    private final int _message;

    private final ResIdList _concatenatedRes;

    private final int _icon;

    private final int _neutralButton;

    /**
     * Not final. When none was given, createDialog uses a new DismissListener for that dialog
     * only. Listener instances are shared by every dialog of a constant, so each createDialog
     * call overwrites their id, reply handler and activity.
     */
    private OnClickListener _onClickListener;

    private boolean _requiresSettings = true;

    private static final Map<Integer, WindowType> byId =
            new HashMap<Integer, WindowType>();

    static {
        for(WindowType windowType: WindowType.values())
        {
            // Map.put returns the previous value, so a non-null result means two constants share
            // an id. The exception thrown in this static initializer makes class loading fail with
            // ExceptionInInitializerError.
            if(byId.put( windowType.getId(), windowType) != null)
            {
                throw new IllegalArgumentException("duplicate id: "+ windowType.getId());
            }
        }
    }

    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    public boolean requiresSettings(){
        return _requiresSettings;
    }


    WindowType(int id, int tittle, int message, ResIdList concatenatedRes, int icon, int neutralButton, OnClickListener listener, boolean requiresSettings) {
        _id = id;
        _title = tittle;
        _message = message;
        _concatenatedRes = concatenatedRes;
        _icon = icon;
        _neutralButton = neutralButton;
        _onClickListener = listener;
        // Only a listener whose exact class is WarningListener or DismissErrorListener forces
        // false, because getClass().equals ignores subclasses. Example: NO_NETWORK gets false,
        // while CURRENT_CHANGELOG with a ChangelogWarningListener and ABOUT_INFO with no listener
        // keep the true passed to them.
        _requiresSettings = (listener!=null && (listener.getClass().equals(WarningListener.class)
                                || listener.getClass().equals(DismissErrorListener.class)))?
                false:requiresSettings;
    }


    WindowType(int id, int tittle, int message, int icon, int neutralButton, OnClickListener listener, boolean requiresSettings) {
        this(id,tittle,message,null, icon, neutralButton, listener, requiresSettings);
    }

    /**
     * The shorter constructors default requiresSettings to true and fill the message slot they
     * lack with 0 or null.
     */
    WindowType(int id, int tittle, int message, int icon, int neutralButton, OnClickListener listener) {
        this(id,tittle,message,null, icon, neutralButton, listener, true);
    }

    WindowType(int id, int tittle, ResIdList concatenatedRes, int icon, int neutralButton, OnClickListener listener, boolean requiresSettings) {
        this(id,tittle,0, concatenatedRes, icon, neutralButton, listener, requiresSettings);
    }

    WindowType(int id, int tittle, ResIdList concatenatedRes, int icon, int neutralButton, OnClickListener listener) {
        this(id,tittle,0, concatenatedRes, icon, neutralButton, listener,true);
    }



    public int getId() {
        return _id;
    }

    /**
     * Throws IllegalArgumentException, rather than returning null, for an id that no constant
     * carries.
     */
    public static WindowType getById(int id) throws IllegalArgumentException
    {
        WindowType wt = byId.get(id);
        if(wt == null){
            throw new IllegalArgumentException("No associated window with given id:"+id);
        }
        return wt;
    }

    public ExtendedDialog createDialog(Context context){
        // Without settings or a handler, the disclaimers text and any DialogAdjuster receive null
        // settings, and the listeners get a null reply handler.
        return createDialog(context,null);
    }

    public ExtendedDialog createDialog(final Context context, ISettings settings){
        return createDialog(context,settings,null);
    }

    public ExtendedDialog createDialog(final Context context, ISettings settings, Handler backHandler){

        getLogger().trace("Creating extended dialog in Window Type ...");

        DismissBootListener dismissListener;
        // Starts as the constant's shared listener and is replaced by a DismissListener for this
        // dialog only when the constant has none.
        OnClickListener clickListener = _onClickListener;

            String title = getTitle(context);
            String message = getMessageInternal(context, settings);

            ExtendedDialog extendedDialog = ExtendedDialog.createThemedDialog(context, title, message);

        // On TV devices the message gets no links; elsewhere, web addresses and e-mail addresses
        // in it become links drawn in the orange5 color.
        if(!DeviceIdUtils.isTv(context)) {
            // make message linkable
            int color = context.getResources().getColor(R.color.orange5);
            extendedDialog.linkyfyMessage(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES, color);
        }

            if (_icon != 0) {
                extendedDialog.getTitleIv().setImageResource(_icon);
            }
            dismissListener = null;


            // set cancelable or not only for bootneutral dialogs
            // and assigning window id for dismiss action listener
            if (_onClickListener != null) {

                // isAssignableFrom also accepts subclasses of WarningListener here, unlike the
                // exact-class test in the constructor; only these dialogs get a
                // DismissBootListener, and every other dialog gets a null dismiss listener.
                if (WarningListener.class.isAssignableFrom(_onClickListener.getClass())) {

                    // set window id on boot dialogs
                    ((WarningListener) _onClickListener).setWarningId(getId());

                    // set reply handler for runnable reply on ok after dismiss
                    ((WarningListener) _onClickListener).setReplyHandler(backHandler);

                    // dismiss listener
                    dismissListener = new DismissBootListener(context, false);

                }

                // Any dialog with its own listener is not cancelable, so the back key does not
                // close it. If that listener is a DismissErrorListener, it is then given this
                // context, the id and the reply handler, replacing what the previous dialog of the
                // same constant set.
                extendedDialog.setCancelable(false);
            } else {

                // Without a listener the dialog is cancelable, and the new DismissListener belongs
                // to this dialog alone.
                extendedDialog.setCancelable(true);

                // assign default listener
                clickListener = new DismissListener();

            }

            // set dismiss listener
            extendedDialog.setOnDismissListener(dismissListener);

            // assign activity, id and reply handler to the error listener
            if (clickListener != null
                    && DismissErrorListener.class.isAssignableFrom(clickListener.getClass())) {

                ((DismissErrorListener) clickListener).setActivity(context);
                ((DismissErrorListener) clickListener).setErrorId(getId());
                ((DismissErrorListener) clickListener).setReplyHandler(backHandler);

            }


            // set neutral button if requested
            if (clickListener != null) {

                // The label and the listener are attached only when a label resource is set; every
                // constant here sets one.
                if (_neutralButton != 0) {
                    extendedDialog.setButton(
                            ExtendedDialog.BUTTON_CONFIRM,
                            getNeutralButton(context), clickListener
                    );
                }

            }

            // adjust dialog
            if (clickListener != null &&
                    DialogAdjuster.class.isAssignableFrom(clickListener.getClass())) {
                // Runs last, so the adjuster sees the dialog with its text, icon, listeners and
                // button already in place; the settings passed to it may be null.
                DialogAdjuster iOnAdjust = (DialogAdjuster) clickListener;
                iOnAdjust.setSettings(settings);
                iOnAdjust.adjust(extendedDialog);
            }

            return extendedDialog;
    }

    private String getMessageInternal(Context context, ISettings iSettings) {

        // These two constants take their text from the disclaimers provider instead of their
        // resources, which hold message 0.
        boolean disclaimers = (
                equals(ABOUT_INFO) ||
                equals(WND_DISCLAIMERS));

        if(disclaimers){
            return Classes.getInstance().getDisclaimersText(context, iSettings);
        } else {
            return getMessage(context );
        }


    }

    private String getMessage(Context context)
    {
        String message = null;
        List<Integer> resIds;

        if(_concatenatedRes!= null) {
            resIds = _concatenatedRes.getResList();

            if (resIds != null) {

                StringBuilder concatenatedStringBuilder = new StringBuilder();
                // Example: UPDATE_FAILED yields "<first> <second> ", its two strings each followed
                // by a space, including a trailing one after the last.
                for (Integer resId : resIds) {
                    concatenatedStringBuilder.append(context.getResources()
                            .getString(resId.intValue())).append(" ");
                }
                message = concatenatedStringBuilder.toString();
            }
        } else {
            // resIds holds exactly one id here, even 0, so the replacement step and the warning
            // below still get a list.
            resIds = new ArrayList<>(Collections.singleton(_message));

            // A message id of 0 gives an empty string, which triggers the warning below unless a
            // later step fills it.
            if(_message != 0)
                message = context.getResources().getString(_message);
            else
                message = AsciiStrings.STRING_EMPTY;
        }

        // may replace any variables like $$$
        message = replaceVariablesInString(context,resIds,message);


        // update message using pattern for dollar inline message update
        if(message!=null && message.contains(AsciiStrings.STRING_DOLAR)){

                // Only a message that still contains the dollar marker after
                // replaceVariablesInString reaches this hook, which also receives the resource
                // ids.
                message = Classes.getInstance().onWindowTypeCreateMessage(message, resIds);

        }


        // Empty or null text is only logged; the dialog is still built with it.
        if(message == null || message.isEmpty())
            DLogger.get().getRootLogger().warn(getClass().getSimpleName()+
                    ":missing dialog message for window: {}, res: {} after replace!",
                    getId(),resIds);

        return message;
    }

    private String replaceVariablesInString(Context context,List<Integer> stringsList, String message) {

        try {

            for(int resId : stringsList){

                // Only AUTO_TAGS_ADJUST_LOADED's message resource triggers replacement: $100
                // becomes the auto-tag version and $200 its date, and the loop stops at the first
                // such id.
                if (resId == R.string.bootWarning_Auto_Adjust_Tags_loaded) {
                        AutoTags autoTags = AutoTags.getInstance(context);
                        message=message.replace("$100", autoTags.getAutoTagVersion()) ;
                        message=message.replace("$200", autoTags.getAutoTagDate());
                        break;
                }
            }

        } catch (NullPointerException npx){
            // A null here, such as a null version or date passed to String.replace, is only
            // logged, and the message is returned with whatever replacements had already been
            // made.
            getLogger().error(npx.getMessage());
        }

        return message;
    }

    private String getTitle(Context context){
        // A title id of 0 gives an empty title instead of a resource lookup.
        return (_title != 0)? context.getResources().getString(_title):AsciiStrings.STRING_EMPTY;
    }

    private String getNeutralButton(Context context){
        // The button label follows the same rule, though createDialog calls this only when the id
        // is not 0.
        return (_neutralButton != 0)? context.getResources().getString(_neutralButton):AsciiStrings.STRING_EMPTY;
    }

    /**
     * Holds the ordered resource ids of a multi-part message; getResList hands out the internal
     * list itself, which getMessage only reads.
     */
    private static class ResIdList{

        private List<Integer> resIds = new ArrayList<>();
        public ResIdList(Integer ... resIds){
            for(Integer resId : resIds)
                this.resIds.add(resId);
        }

        public List<Integer> getResList(){
            return resIds;
        }
    }
}
