package pl.torvavik.base.android.utils.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * Static helpers for building, posting and inspecting notifications and channels; a null context
 * or manager makes them do nothing or return false or null.
 */
public class UtilsNotifications {
    /**
     * Sentinel for "leave when unset"; a real timestamp of -1 therefore cannot be set.
     */
    private static final long NO_TIMESTAMP = -1;
    /**
     * Content text longer than 16 characters gets BigTextStyle: 16 characters stay plain, 17
     * expand.
     */
    public static final int QUALIFY_BIG = 0x10;

    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    public static boolean isNotificationVisible(Context context, int id) {
        NotificationManager nm = getNotificationManager(context);
        // getActiveNotifications exists from M, so earlier levels always return false; only the id
        // is compared, the tag is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = UtilsObjects.nonNull(nm)
                    ? nm.getActiveNotifications()
                    : null;

            if (UtilsObjects.nonNull(notifications)) {
                for (StatusBarNotification notification : notifications) {
                    if (UtilsObjects.nonNull(notification) && notification.getId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param context    context
     * @param subText    content info
     * @param smallIcon  drawable/mipmap
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String subText, String contentTitle, int smallIcon) {
        // Parameter order here is subText, then contentTitle; text and summary are passed as null.
        return getStandardNotificationBuilder(context, subText, contentTitle, null, null, smallIcon);
    }

    /**
     * @param context    context
     * @param subText    subtext
     * @param smallIcon  drawable/mipmap
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentTitle, String contentText, String subText, int smallIcon) {

        // subText is passed in the summaryText position, so it becomes the builder's sub text (M
        // and up) and content info stays null.
        return getStandardNotificationBuilder(context, null, contentTitle, contentText, subText, smallIcon);
    }

    /**
     * @param context    context
     * @param contentTitle contentTitle
     * @param contentText  contentTest
     * @param largeIcon  large Icon
     * @param pendingIntent intent to launch
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentTitle, String contentText, int largeIcon, PendingIntent pendingIntent) {

        // largeIcon is also used as the small icon, because the delegated call enables it.
        return getStandardNotificationBuilder(context, null, contentTitle, contentText, null, largeIcon, NO_TIMESTAMP, false, pendingIntent);
    }

    /**
     * calls  static Notification.Builder getStandardNotificationBuilder(Context context, String subText, String contentTitle, String contentText, String summaryText, int largeIcon, long timestamp, boolean autocancel, PendingIntent contentPendingIntent)
     * @param context           context
     * @param subText           content info
     * @param contentTitle      content title
     * @param contentText       content text
     * @param summaryText       sub text
     * @param largeIcon         large icon
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String subText, String contentTitle, String contentText,String summaryText, int largeIcon){


        return getStandardNotificationBuilder(context, subText, contentTitle, contentText,summaryText, largeIcon, NO_TIMESTAMP, false,null);

    }

    /**
     * calls  static Notification.Builder getStandardNotificationBuilder(Context context, String subText, String contentTitle, String contentText, String summaryText, int largeIcon, long timestamp, boolean autocancel, PendingIntent contentPendingIntent)
     * @param context           context
     * @param contentTitle      content title
     * @param contentText       content text
     * @param summaryText       sub text
     * @param largeIcon         large icon
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context,String contentTitle, String contentText,String summaryText, int largeIcon, PendingIntent pendingIntent){


        return getStandardNotificationBuilder(context, null, contentTitle, contentText,summaryText, largeIcon, NO_TIMESTAMP,false, pendingIntent);

    }

    /**
     * @param context           context
     * @param subText           content info
     * @param contentText       content text
     * @param contentTitle      content title
     * @param summaryText       sub text
     * @param largeIcon      large icon
     * @param timestamp         timestamp
     * @param autocancel        autocancle
     * @param contentPendingIntent paending intent
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String subText, String contentTitle, String contentText,
                                                                      String summaryText, int largeIcon, long timestamp,
                                                                      boolean autocancel, PendingIntent contentPendingIntent) {
        // Enables the small icon, so the large-icon resource is also shown as the small icon.
        return getStandardNotificationBuilder(context,subText,contentTitle,contentText,summaryText,largeIcon,true,timestamp,autocancel,contentPendingIntent);
    }

    /**
     * @param context           context
     * @param subText           content info
     * @param contentText       content text
     * @param contentTitle      content title
     * @param summaryText       sub text
     * @param largeIcon      large icon
     * @param timestamp         timestamp
     * @param autocancel        autocancle
     * @param contentPendingIntent paending intent
     * @param enableSmallIcon whether enables small icon
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String subText, String contentTitle, String contentText,
                                                                      String summaryText, int largeIcon,boolean enableSmallIcon, long timestamp,
                                                                      boolean autocancel, PendingIntent contentPendingIntent) {
        Notification.Builder nb = new Notification.Builder(context);
        // subText goes to content info; summaryText is applied as sub text only on M and up, so it
        // is dropped below M.
        nb.setAutoCancel(autocancel).
                setContentTitle(contentTitle).
                setContentInfo(subText).
                setContentText(contentText);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // One resource id serves as both icons; a large icon is set only from M, through Icon.
            Icon icon = Icon.createWithResource(context, largeIcon);
            // A transparent colour resource stands in for the small icon when it is disabled.
            nb.setLargeIcon(icon).setSubText(summaryText).setSmallIcon(enableSmallIcon ? largeIcon :  android.R.color.transparent);

        }else{

            nb.setSmallIcon(enableSmallIcon ? largeIcon :  android.R.color.transparent);
        }

        // Level 16 is where Notification.BigTextStyle appears.
        if (Build.VERSION.SDK_INT >= 16){
            if(UtilsObjects.nonNull(contentText)
                    && contentText.length() > QUALIFY_BIG)
                nb.setStyle(new Notification.BigTextStyle() .bigText(contentText));
        }


        if (UtilsObjects.nonNull(contentPendingIntent)) {


            nb.setContentIntent(contentPendingIntent);
        }

        if(timestamp != NO_TIMESTAMP){
            nb.setWhen(timestamp);
        }

        return nb;
    }

    /**
     * @param context context
     * @return notification manager
     */
    public static NotificationManager getNotificationManager(Context context) {
        // A null context gives a null manager, which the methods here treat as "do nothing".
        return  UtilsObjects.nonNull(context)
                ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)
                : null;
    }


    /**
     * @param context        context
     * @param notificationId notvicationId
     * @param notification   the notificaion to notify
     */
    public static void notify(Context context, int notificationId, Notification notification) {
        NotificationManager nm = getNotificationManager(context);
        notify(nm, notification, notificationId);
    }

    /**
     * @param context        context
     * @param tag            the tag
     * @param notificationId  notvicationId
     * @param notification   the notificaion to notify
     */
    public static void notify(Context context, String tag, int notificationId, Notification notification) {
        NotificationManager nm = getNotificationManager(context);
        notify(nm, notification, notificationId, tag);
    }

    /**
     * @param nm            notificationmanager
     * @param notification  the notification
     * @param id            notification id
     */
    public static void notify(NotificationManager nm, Notification notification, int id) {
        notify(nm, notification, id, null);
    }

    /**
     * @param nm            notificationmanager
     * @param notification  the notification
     * @param id            notification id
     * @param tag           the tag to set
     */
    public static void notify(NotificationManager nm, Notification notification, int id, String tag) {

        if (UtilsObjects.nonNull(nm)) {
            // A null or empty tag posts without a tag; tag and id together identify a
            // notification, so the same id with and without a tag are separate entries.
            if (UtilsManipulation.nonEmpty(tag)) {
                nm.notify(tag, id, notification);

            } else {

                nm.notify(id, notification);
            }
        }
    }

    /**
     * Reads the text set on the notification's RemoteViews through the private "mActions" list and
     * each action's "value", "type" and "viewId" fields.
     */
    public static List<RippedNotification> rippNotification(Notification notification) {

        List<RippedNotification> _rippedList = new ArrayList<RippedNotification>();

        final int TITLE = android.R.id.title;
        final int INFO = 0x0102031A;
        final int TEXT = android.content.res.Resources.getSystem().getIdentifier("text", "id", "android");
        // Read before the try, so a null contentView throws to the caller.
        RemoteViews views = notification.contentView;
        Class secretClass = views.getClass();

        try {
            // iterate the list of items in the Notification
            Map<Integer, String> ftext = new HashMap<Integer, String>();
            Field[] outerFields = secretClass.getDeclaredFields();
            for (int i = 0; i < outerFields.length; i++) {
                if (outerFields[i].getName().equals("mActions")) {
                    UtilsAccessible.setAccessible(outerFields[i], true);
                    @SuppressWarnings("unchecked")
                    ArrayList<Object> actions = (ArrayList<Object>) outerFields[i]
                            .get(views);

                    // iterate its internal actions
                    for (Object action : actions) {
                        Field[] innerFields = action.getClass()
                                .getDeclaredFields();

                        // get fields value
                        Object value = null;
                        // An action without a "type" field leaves type null and is skipped.
                        Integer type = null;
                        Integer viewId = null;
                        for (Field field : innerFields) {
                            UtilsAccessible.setAccessible(field, true);
                            if (field.getName().equals("value")) {
                                value = field.get(action);
                            } else if (field.getName().equals("type")) {
                                type = field.getInt(action);
                            } else if (field.getName().equals("viewId")) {
                                viewId = field.getInt(action);
                            }
                        }

                        // Only actions whose type field is 9 or 10 are kept.
                        if (type != null && (type == 9 || type == 10)) {
                            // A later action for the same viewId replaces an earlier one.
                            ftext.put(viewId, value.toString());
                        }
                    }

                    String title = ftext.get(TITLE);

                    String info = ftext.get(INFO);
                    String text = ftext.get(TEXT);

                    // One entry per "mActions" field declared on the exact RemoteViews class; ids
                    // with no text give null strings.
                    RippedNotification rn = new RippedNotification(title, info, text);
                    _rippedList.add(rn);

                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("title is: " + title);
                        getLogger().debug("info is: " + info);
                        getLogger().debug("text is: " + text);


                    }

                }

            }

        } catch (Exception e) {
            // Any failure leaves an empty or partial list rather than throwing.
            e.printStackTrace();
        }

        return _rippedList;
    }

    /**
     * @param context context
     * @param builder builder
     */
    public static void removeSmallIcon(Context context, Notification.Builder builder) {
        if(UtilsObjects.nonNull(builder)){
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Icon icon = Icon.createWithResource(context, android.R.color.transparent);
                    // Any Throwable below is swallowed, leaving the builder unchanged.
                    builder.setSmallIcon(icon);
                } else {
                    builder.setSmallIcon(android.R.color.transparent);
                }
            }catch (Throwable t){}
        }
    }

    /**
     * @param notification notification
     */
    public static void removeSmallIcon(Notification notification) {
        if(UtilsObjects.nonNull(notification)){
            try {
                notification.icon = android.R.color.transparent;
            } catch (Throwable t) {
            }
        }
    }


    /**
     * @param notification notification
     */
    public static void disableHeadsUpView(Notification notification) {
        // Writes the field only from LOLLIPOP up to below N; from N the builder overload below is
        // used instead.
        if (UtilsObjects.nonNull(notification) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                notification.headsUpContentView = null;
            } catch (Throwable t) {
            }
        }
    }

    /**
     * @param builder builder
     */
    public static void disableHeadsUpView(Notification.Builder builder) {
        if (UtilsObjects.nonNull(builder) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // A null custom heads-up view is passed on from N.
                builder.setCustomHeadsUpContentView(null);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * @param context       context
     * @param channel       channel to register
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void registerChannel(Context context,NotificationChannel channel){
        NotificationManager notificationManager = getNotificationManager(context);
        // A null channel or manager is ignored.
        if(UtilsObjects.nonNull(notificationManager) && UtilsObjects.nonNull(channel))
        {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * @param context           context
     * @return channels found
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static List<NotificationChannel> getChannels(Context context){
        NotificationManager notificationManager = getNotificationManager(context);
        // Returns null without a manager, so callers must check for it.
        return UtilsObjects.nonNull(notificationManager)
                ? notificationManager.getNotificationChannels()
                : null;
    }


    /**
     * @param context           context
     * @param channelId         channelId
     * @return channel or null
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getChannel(Context context, String channelId){
        NotificationManager notificationManager = getNotificationManager(context);
        return UtilsObjects.nonNull(notificationManager) ? notificationManager.getNotificationChannel(channelId) : null;
    }


    /**
     * @param context           context
     * @param defBlocked        value used when no notification manager is available
     * @return result of isBlockedNotify(Context) or the default
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Boolean isBlockedNotify(Context context, boolean defBlocked){
        Boolean notificationChannel = isBlockedNotify(context);
        // A null result, meaning no manager, is replaced by defBlocked.
        return UtilsBoolean.toBoolean(notificationChannel,defBlocked);
    }


    /**
     * @param context           context
     * @return whether notifications are blocked, or null without a notification manager
     */
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Boolean isBlockedNotify(Context context){
        NotificationManager notificationManager = getNotificationManager(context);
        // areNotificationsEnabled exists from N and returns true when notifications are allowed.
        return UtilsObjects.nonNull(notificationManager) ? !notificationManager.areNotificationsEnabled() :  null;
    }


    /**
     * Immutable holder for the texts read out by rippNotification.
     */
    public static class RippedNotification {

        private final String _title;
        private final String _info;
        private final String _text;

        public RippedNotification(String aTitle, String aInfo, String aText) {
            _title = aTitle;
            _info = aInfo;
            _text = aText;
        }

        public String getTitle() {
            return _title;
        }

        public String getInfo() {
            return _info;
        }

        public String getText() {
            return _text;
        }
    }

    /**
     * Clears auto-cancel and writes the given strings into the extras under the keys exactly as
     * spelled; it mutates the passed notification and returns the same instance.
     */
    public Notification appendNonCancel(Notification notification, String aTitle, String aInfo) {

        setFlag(notification, Notification.FLAG_AUTO_CANCEL, false);


        Bundle i =getNotificationExtrasOrNull(notification);
        if(UtilsObjects.nonNull(i))
        {

            i.putString("mContentTitle", aTitle);
            i.putString("mContentInfo)", aInfo);
        }

        return notification;
    }

    /**
     * @param notification notification
     * @param mask         flag bits
     * @param value        whether to set or clear the bits
     */
    public static void setFlag(Notification notification, int mask, boolean value) {
        // notification must be non-null. Example: flags 0x12 with mask FLAG_AUTO_CANCEL (0x10) and
        // value false gives 0x02.
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }


    private static void dumpNotification(Notification aNotification) {

        Bundle i =getNotificationExtrasOrNull(aNotification);
        if(UtilsObjects.nonNull(i))
        {

            Set<String> ks = i.keySet();

            for (String string : ks) {
                // getString yields null for values that are not Strings, so those log as null.
                getLogger().debug("Extra '" + string + "': '" + i.getString(string) + "'");
            }
        }

    }

    /**
     * @param notification          notification
     * @return extras or null
     */
    public static Bundle getNotificationExtrasOrNull(Notification notification){
        Bundle result = null;

        // From KitKat extras is read directly; below that it is read by reflection, and a missing
        // field gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = notification.extras;
        } else {
            Class aClass = Notification.class;
            try {
                Field f = aClass.getDeclaredField("extras");
                UtilsAccessible.setAccessible(f,true);
                result = (Bundle) f.get(notification);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
