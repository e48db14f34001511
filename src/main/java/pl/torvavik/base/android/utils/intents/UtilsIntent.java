package pl.torvavik.base.android.utils.intents;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.services.notifications.NotificationsService;

/**
 * Intents of the apps: launching, finishable activities (started with the app's register code),
 * stores, urls, choosers.
 */
@Keep
public class UtilsIntent extends UtilsIntentsBase {

    private static final String TAG_UI = "U.INT";

    /**
     * Extras key of the conversation id read by the conversation activity.
     */
    public static final String CONVERSATION_ID_KEY = "conversation_id_key";

    /**
     * Action of the request to parse the user profile (RequestParseUserProfileReceiver).
     */
    public static final String ACTION_START_PARSE_USER_PROFILE = "pl.torvavik.dat3us.RequestParseUserProfileReceiver.ACTION";

    private static final String RECEIVER_PARSE_USER_PROFILE =
            "pl.torvavik.projects.android.datezone.receivers.RequestParseUserProfileReceiver";

    private static final String SCHEME_MARKET_DETAILS = "market://details?id=";
    private static final String SCHEME_MARKET_DEVELOPER = "market://dev?id=";
    private static final String SCHEME_AMAZON_DETAILS = "amzn://apps/android?p=";

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    // region finishable activities

    /**
     * An intent to the activity class, which registers on create to be finished with the other
     * activities of the app's register code.
     *
     * @return the intent or null for a null context or class
     */
    @Keep
    public static Intent getFinishIntentWithAppCode(Context context, Class<?> activityClass) {
        return addFinishableActivityRegisterReceiverCode(
                newIntentNullOnContextOrClassNull(context, activityClass), BaseInstrumentedApp.REG_CODE);
    }

    /**
     * An intent to the activity class registering it under the code; a running instance on top
     * gets the intent as a new intent instead of a new instance being made.
     */
    @Keep
    public static Intent getAutoFinishOnNewIntentIntent(Context context, Class<?> activityClass, int code) {
        Intent intent = addFinishableActivityRegisterReceiverCode(
                newIntentNullOnContextOrClassNull(context, activityClass), code);
        intent = addSingleTop(intent);
        return context instanceof Activity ? intent : addNewTask(intent);
    }

    /**
     * An intent to the activity class registering it under the code, started in a new task.
     */
    @Keep
    public static Intent getAutoFinishNewTaskIntent(Context context, Class<?> activityClass, int code) {
        Intent intent = addFinishableActivityRegisterReceiverCode(
                newIntentNullOnContextOrClassNull(context, activityClass), code);
        return addNewTask(intent);
    }

    /**
     * The intent to the home activity: brought to the front when only reordering, otherwise
     * started on top of a cleared stack.
     */
    @Keep
    public static Intent getHomeIntent(Class<?> homeActivityClass, Context context, boolean onlyReorder) {
        Intent intent = getFinishIntentWithAppCode(context, homeActivityClass);
        if (intent == null) {
            return null;
        }
        if (onlyReorder) {
            intent = addReorderToFront(intent);
        } else {
            intent = addClearTop(intent);
            intent = addSingleTop(intent);
        }
        return context instanceof Activity ? intent : addNewTask(intent);
    }

    /**
     * The intent of the conversation activity for the conversation id.
     */
    @Keep
    public static Intent getCVIntent(Context context, String conversationId, boolean asNewTask) {
        Intent intent = newIntent(new ComponentName(context, Classes.CLASS_CONVERSATION_ACTIVITY));
        addFinishableActivityRegisterReceiverCode(intent, BaseInstrumentedApp.REG_CODE);
        intent.putExtra(CONVERSATION_ID_KEY, conversationId);
        return asNewTask ? addNewTask(intent) : intent;
    }

    // endregion

    // region launching

    /**
     * The launch intent of the context's own package.
     *
     * @param newTask true to add the new task flag
     * @return the intent or null
     */
    @Keep
    public static Intent getLaunchContextIntent(Context context, boolean newTask) {
        return context != null ? getPkgLaunchIntent(context, context.getPackageName(), newTask) : null;
    }

    /**
     * The launch intent of a package.
     *
     * @param newTask true to add the new task flag
     * @return the intent or null when the package has no launcher activity
     */
    @Keep
    public static Intent getPkgLaunchIntent(Context context, String packageName, boolean newTask) {
        Intent intent = context != null ? getLaunchingIntentForPackage(context.getPackageManager(), packageName, newTask) : null;
        return intent;
    }

    /**
     * The launch intent of a package.
     *
     * @param newTask true to add the new task flag
     * @return the intent or null
     */
    @Keep
    public static Intent getLaunchingIntentForPackage(PackageManager pm, String packageName, boolean newTask) {
        Intent intent = pm != null && packageName != null ? pm.getLaunchIntentForPackage(packageName) : null;
        return newTask ? addNewTask(intent) : intent;
    }

    /**
     * Starts the launcher activity of the package.
     *
     * @param sameTask false to start it in its own task
     * @return true if started
     */
    @Keep
    public static boolean openAppViaResolve(Context context, String packageName, boolean sameTask) {
        Intent intent = getPkgLaunchIntent(context, packageName, !sameTask || !(context instanceof Activity));
        return intent != null && tryStartActivityIntent(context, intent);
    }

    /**
     * Starts the intent, in a new task when the context is not an activity.
     *
     * @return true if started
     */
    @Keep
    public static boolean tryStartActivityIntent(Context context, Intent intent) {
        return tryStartActivityIntent(context, intent, null);
    }

    /**
     * Starts the intent with the extras added, in a new task when the context is not an
     * activity.
     *
     * @return true if started; false for a null context or intent, or when no activity handles it
     */
    @Keep
    public static boolean tryStartActivityIntent(Context context, Intent intent, Bundle extras) {
        if (context == null || intent == null) {
            return false;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            addNewTask(intent);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            getLogger().warn("{}:tryStartActivityIntent() {} not started: {}", new Object[]{TAG_UI, intent, e.getMessage()});
            return false;
        }
    }

    /**
     * A chooser of the intent's handlers; the sender learns the component chosen (API 22+).
     */
    @Keep
    public static Intent createChooser(Intent target, CharSequence title, IntentSender sender) {
        if (sender != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return Intent.createChooser(target, title, sender);
        }
        return Intent.createChooser(target, title);
    }

    /**
     * @return true when both intents target the same component (two nulls included)
     */
    @Keep
    public static boolean isSameComponentName(Intent a, Intent b) {
        ComponentName ca = a != null ? a.getComponent() : null;
        ComponentName cb = b != null ? b.getComponent() : null;
        return ca == null ? cb == null : ca.equals(cb);
    }

    /**
     * @return the intent of the system's developer settings
     */
    @Keep
    public static Intent getShowDelveloperSettingsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    }

    // endregion

    // region urls and stores

    /**
     * Opens the url in the view handler (browser), in a new task.
     *
     * @return true if started
     */
    @Keep
    public static boolean openURL(Context context, String url) {
        return openURL(context, url, true);
    }

    /**
     * Opens the url in the view handler (browser).
     *
     * @param newTask true to start it in a new task
     * @return true if started
     */
    @Keep
    public static boolean openURL(Context context, String url, boolean newTask) {
        if (url == null) {
            return false;
        }
        Intent intent = newIntent(Intent.ACTION_VIEW, Uri.parse(url));
        return tryStartActivityIntent(context, newTask ? addNewTask(intent) : intent);
    }

    /**
     * Opens the uri in the given view intent, or in a new intent of the view action.
     *
     * @param newTask true to start it in a new task
     * @return true if started
     */
    @Keep
    public static boolean tryOpenIntentUrl(Context context, Intent viewIntent, Uri data, boolean newTask) {
        if (data == null) {
            return false;
        }
        Intent intent = viewIntent != null ? viewIntent : newIntent(Intent.ACTION_VIEW);
        intent.setData(data);
        return tryStartActivityIntent(context, newTask ? addNewTask(intent) : intent);
    }

    /**
     * Opens the url with the action (e.g. dial, send to), in the given intent or a new one.
     *
     * @return true if started
     */
    @Keep
    public static boolean tryOpenIntentUrl(Context context, Intent intent, String url, String action) {
        if (url == null) {
            return false;
        }
        Intent i = intent != null ? intent : newIntent();
        i.setAction(action != null ? action : Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        return tryStartActivityIntent(context, i);
    }

    /**
     * Opens the app's page in the Google Play store app.
     *
     * @return true if started
     */
    @Keep
    public static boolean openAppInGoogleMarket(Context context, String packageName) {
        return packageName != null && openURL(context, SCHEME_MARKET_DETAILS + packageName, true);
    }

    /**
     * Opens the app's page in the Amazon store app.
     *
     * @return true if started
     */
    @Keep
    public static boolean openAppInAmazonMarket(Context context, String packageName) {
        return packageName != null && openURL(context, SCHEME_AMAZON_DETAILS + packageName, true);
    }

    /**
     * Opens the developer's page in the store app.
     *
     * @return true if started
     */
    @Keep
    public static boolean openVendingFor(Context context, String developerId, boolean newTask) {
        return developerId != null && openURL(context, SCHEME_MARKET_DEVELOPER + developerId, newTask);
    }

    // endregion

    // region broadcasts and services

    /**
     * The broadcast intent asking the app's receiver to parse the user profile.
     */
    @Keep
    public static Intent createParseUserProfileReceiverIntent(Context context) {
        Intent intent = newIntent(ACTION_START_PARSE_USER_PROFILE);
        intent.setComponent(new ComponentName(context, RECEIVER_PARSE_USER_PROFILE));
        return intent;
    }

    /**
     * A pending intent starting the notifications service with the records to update.
     */
    @Keep
    public static PendingIntent getUpdateNotificationServicePendingIntent(Context context, int requestCode, Bundle records) {
        Intent intent = newIntentNullOnContextOrClassNull(context, NotificationsService.class);
        if (intent != null && records != null) {
            intent.putExtras(records);
        }
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // endregion
}
