/*
 * Sends broadcasts built from an action and optional extras, and asks the package manager which
 * broadcast receivers resolve a given intent. The broadcast overloads all funnel into the
 * four-argument version. When its test flag is set, that version first registers a listener on the
 * application context for the same action. After sending, it then returns the receivers the
 * package manager matched for the sent intent; otherwise it returns null. The boot-completed
 * lookup and the package-name filter both reuse the generic receiver query.
 */
package pl.torvavik.base.android.utils.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class UtilsReceivers {
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";


    /**
     * Returns null rather than an empty list when the context yields no PackageManager, so callers
     * must check for null.
     */
    public static List<ResolveInfo> getReceiversCouldHandle(Context context,Intent intent,int flags) {
        PackageManager pm = UtilsPackages.getContextPackageManagerOrNull(context);
        return pm != null ? pm.queryBroadcastReceivers(intent,flags):null;
    }

    public static List<ResolveInfo> getReceiversCanHandleBootComplete(Context context) {
        return getReceiversCouldHandle(context,new Intent(ACTION_BOOT_COMPLETED),0);
    }

    /**
     * Keeps only boot-completed receivers whose package name contains the given substring, for
     * example "ex" matches "com.ex.app". Entries lacking activityInfo or a package name are
     * skipped.
     */
    private  ArrayList<ResolveInfo> getSpecPath(Context context,String contain) {
        List<ResolveInfo> receiversCanHandleBootComplete = getReceiversCanHandleBootComplete(context);
        ArrayList<ResolveInfo> resolveInfos = new ArrayList<>();
        for(ResolveInfo r : receiversCanHandleBootComplete) {

            if(r!=null && r.activityInfo!=null && r.activityInfo.packageName != null && r.activityInfo.packageName.contains(contain))
                resolveInfos.add(r);
        }

        return resolveInfos;
    }

    /**
     * Sends the action with no extras and with the test flag on, so the caller gets the matched
     * receivers back instead of null.
     */
    public static List<ResolveInfo> test(Context context,String testAction) {
         return broadcast(context,testAction,null,true);
    }


    @Keep
    public static List<ResolveInfo> broadcast(Context context,String action) {
        return broadcast(context,action,null);
    }

    @Keep
    public static List<ResolveInfo> broadcast(Context context,String action,Bundle extras) {
        return broadcast(context,action,extras,false);
    }



        /**
         * With a null context nothing is registered or sent and null is returned. The listener is
         * registered before sendBroadcast so that it can catch this very broadcast.
         */
        @Keep
    public static List<ResolveInfo> broadcast(Context context,String action,Bundle extras,boolean addTest) {
        List<ResolveInfo> willReceive = null;
        if(UtilsObjects.nonNull(context)) {

            if(addTest) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(action);
                final Context applicationContextFrom = UtilsContext.getApplicationContextFromContext(context);
                if(UtilsObjects.nonNull(applicationContextFrom)) {
                    // one-shot receiver: unregisters itself on the first delivery
                    applicationContextFrom
                    .registerReceiver(
                        new BroadcastReceiver() {
                            @Override
                            @Keep
                            public void onReceive(Context context, Intent intent) {
                                // Unregisters through the same application context that registered
                                // it, so the listener runs at most once.
                                applicationContextFrom.unregisterReceiver(this);
                                UtilsIntentsBase.getExtrasCopyOrNull(intent);

                            }
                        }
                        ,intentFilter
                    );
                }
            }

            Intent broadcast = UtilsIntent.newIntent(action);
            if(UtilsObjects.nonNull(extras)) {
                // The given bundle replaces the new intent's extras instead of being merged into
                // them.
                UtilsIntentsBase.replaceExtras(broadcast,extras);
            }

            if(addTest) {
                PackageManager pm = UtilsPackages.getContextPackageManagerOrNull(context);
                // From API 23 (M) on, MATCH_ALL turns off the platform's result filtering so every
                // matching receiver is listed; older releases get 0.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PackageManager.MATCH_ALL :
                    0;

                // The query uses the same intent that is about to be sent, so the result reflects
                // exactly that action and its extras.
                willReceive = pm != null
                    ? pm.queryBroadcastReceivers(broadcast,flags)
                    : null;
            }

            context.sendBroadcast(broadcast);
        }
        return willReceive;
    }
}
