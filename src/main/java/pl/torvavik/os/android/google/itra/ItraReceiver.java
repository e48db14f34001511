/*
 * Receives package install, update, first-launch and install-referrer broadcasts and forwards each
 * one to a service binder, together with the intent's extras, its data Uri and a timestamp taken
 * on receipt. The binder must be set with setItraBinder before such broadcasts arrive; without it
 * the event is logged as an error and dropped. TrackInstallsIntentFilter builds the filter used to
 * register the receiver. Some actions in that filter, such as package changed or restarted, fall
 * through the switch and are ignored.
 */
package pl.torvavik.os.android.google.itra;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import pl.torvavik.base.android.receivers.SelfRegisteringReceiver;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsTime;

/**
 * ITra recevier
 */

public class ItraReceiver extends SelfRegisteringReceiver {

    /**
     * Fallback action so the string switch never gets null, which would throw; it matches no case,
     * so an intent without an action is ignored.
     */
    private static final String ACTION_UNKNOWN = "action_unknown";
    private static final String PLAY_VENDING_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static final String SCHEME_PACKAGE = "package";

    public ItraReceiver() {
    }

    public TrackInstallsIntentFilter createTrackingFilter() {
        return new ItraReceiver.TrackInstallsIntentFilter();
    }

    private ItraServiceBinder _itraBinder;

    /**
     * Called from outside to hand over the binder; in strict debug mode the caller's method name
     * is logged to trace where it was set.
     */
    protected void setItraBinder(ItraServiceBinder binder) {
        this._itraBinder = binder;
        if(isStrictDebugEnabled()) {
            getLogger()
                    .debug("{}: setting binder from {} ", getDes(), StackTraceInfo.getInvokingMethodName());
        }
    }

    private ItraServiceBinder getItraBinder() {
        return _itraBinder;
    }


    /**
     * Log tag; the hash code tells apart several receiver instances in the same log.
     */
    private String getDes() {return "ITraRec"+hashCode();}

    @Override
    public void onReceive(Context context, Intent intent) {
        if(isStrictDebugEnabled())
            getLogger().debug("{} on receive data... ",getDes());

        if (intent != null) {
            String actionName = UtilsIntentsBase.getActionOr(intent, ACTION_UNKNOWN);
            Bundle extras = UtilsIntentsBase.getExtrasCopyOrNull(intent);
            Uri uri = UtilsIntentsBase.getData(intent);
            if(isStrictDebugEnabled())
                getLogger().debug("{} checking action... ",getDes());
            switch (actionName) {
                case PLAY_VENDING_REFERRER:
                case Intent.ACTION_PACKAGE_FIRST_LAUNCH:
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED:
                case Intent.ACTION_INSTALL_PACKAGE: {
                    if(isStrictDebugEnabled())
                        getLogger().debug("{} getting ItraServiceBinder... ",getDes());
                    ItraServiceBinder binder = getItraBinder();
                    // Stub.asInterface turns the stored binder into the service interface; a null
                    // result means nothing can take the event.
                    ItraService.IItraServiceBinder serviceBinder = ItraService.Stub.asInterface(binder);
                    if (serviceBinder != null) {
                        if(isStrictDebugEnabled())
                            getLogger().debug("{} forwarding data to ItraServiceBinder... ",getDes());

                        String tStamp = UtilsTime.currentMillisToUnixAsString();
                        boolean handled = serviceBinder.handle(actionName,extras,uri,tStamp);
                        if(isStrictDebugEnabled())
                            getLogger().debug("{} done with status {} from itra!",getDes(),handled);
                    }
                    // Logs which of the two steps failed, as booleans for binder presence and
                    // interface presence, along with the package name when a context is given.
                    if(binder == null || serviceBinder == null) {
                        getLogger().error(getDes()+" "+(context!=null?context.getPackageName():" unknown package(context null")+
                                "/ItraServiceBinder({})/Stub({}) - abandon!!!",binder != null, serviceBinder != null);
                    }
                    break;
                }
            }
        }
    }




    /**
     * Inner non-static class, so it needs an enclosing receiver instance; createTrackingFilter
     * supplies one.
     */
    public class TrackInstallsIntentFilter extends IntentFilter {
        public TrackInstallsIntentFilter() {
            addAction(Intent.ACTION_PACKAGE_ADDED);
            addAction(Intent.ACTION_PACKAGE_CHANGED);
            addAction(Intent.ACTION_PACKAGE_INSTALL);
            //gdy aktualizacja
            addAction(Intent.ACTION_PACKAGE_REPLACED);
            addAction(Intent.ACTION_PACKAGE_RESTARTED);

            addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);

            //gp
            addAction(PLAY_VENDING_REFERRER);

            // With a data scheme set, only intents whose data Uri uses the package scheme match
            // this filter; a referrer broadcast without such data would not pass it.
            addDataScheme(SCHEME_PACKAGE);
        }
    }

}
