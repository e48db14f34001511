/*
 * Handles a broadcast by logging its action and whether the sender marked it as sent from code,
 * then starts ParseUserProfileService only when the action equals ACTION_START_PARSE_USER_PROFILE.
 * The manual-trigger check only changes what is logged, never whether the service starts.
 */
package pl.torvavik.projects.android.datezone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ParseUserProfileService;

/**
 * Logs the received action and whether it was fired from code. A matching action starts the
 * ParseUserProfileService, which parses the logged-in user's profile.
 */
public class RequestParseUserProfileReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE = 998877;
    public static final String ACTION_START_PARSE_USER_PROFILE = "pl.torvavik.dat3us.RequestParseUserProfileReceiver.ACTION";
    private static final String PENDING_INTENT_RESULT_CODE_KEY = "rowId";
    /**
     * Marker a sender stores as an int extra under the "rowId" key to flag the broadcast as sent
     * directly from code.
     */
    public static final int RECEIVED_FIRED_MANUAL_FLAG = 8822;

    private static Logger getLogger() { return DLogger.get().getRootLogger(); }

    @Override
    public void onReceive(Context context, Intent intent) {
        getLogger().trace("Recording {} RECEIVER ACTION... {} ", getClass().getName(),intent.getAction());
        Bundle bundle = intent.getExtras();

        boolean trigeredMannualy = checkWasTrigeredMannually(bundle);
        if(trigeredMannualy) {

            getLogger().trace("{} was CALLED MANUALLY from CODE ",StackTraceInfo.getCurrentClassName());
        }
        getLogger().trace("Checking ACTION...");
        String action = intent.getAction();
        // Calling equals on the constant keeps a null action from throwing; any other action ends
        // after logging.
        if(ACTION_START_PARSE_USER_PROFILE.equals(action)) {
            getLogger().trace("Starting service...");
            UtilsServices.startService(context, ParseUserProfileService.class);
        }
    }

    public boolean checkWasTrigeredMannually(Bundle bundle) {
        // Bundle.getInt reads a missing key as 0, which never equals 8822, so broadcasts without
        // the extra count as not manual.
        return bundle != null && bundle.getInt(PENDING_INTENT_RESULT_CODE_KEY) == RECEIVED_FIRED_MANUAL_FLAG;
    }
}
