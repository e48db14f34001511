/*
 * Turns two broadcast receivers on or off as context components, depending on the settings passed
 * in. enableReceivers asks the ISettings about each receiver separately and, if it is enabled,
 * goes through the private helpers to Components, using the Context stored at construction.
 * disableReceivers turns both off without consulting settings. Separate static helpers register a
 * receiver with a filter of given actions plus the default category, or send a self-unregister
 * broadcast carrying that same category, logging each step through the root logger.
 */
package pl.torvavik.base.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.qos.logback.classic.Logger;

import java.util.List;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.receivers.RequestParseUserProfileReceiver;
import pl.torvavik.projects.android.datezone.uncleaned.receivers.user_panel.NotificationCancelReceiver;
import pl.torvavik.projects.android.datezone.uncleaned.utils.Components;

public class ReceiverManager {

    /**
     * Looked up on every call rather than held in a field, so the static helpers can log without
     * an instance.
     */
    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    /**
     * Shared by every enable and disable call and by broadcastSelfUnregister; being final, it is
     * fixed for the manager's lifetime.
     */
    private final Context context;

    public ReceiverManager(Context context) {
        this.context = context;
    }

    private void enableParseUserProfileBroadcastReceiver() throws IllegalArgumentException{
        enableReceiver(context, RequestParseUserProfileReceiver.class);
    }

    private void disableParseUserProfileBroadcastReceiver() throws IllegalArgumentException{
        disableReceiver(context, RequestParseUserProfileReceiver.class);
    }

    private void enableNotificationCancelReceiver() throws IllegalArgumentException{
        enableReceiver(context, NotificationCancelReceiver.class);
    }

    private void disableNotificationCancelReceiver() throws IllegalArgumentException{
        disableReceiver(context, NotificationCancelReceiver.class);
    }

    @Deprecated
    private void enableConversationListReceiver() throws IllegalArgumentException{
    }

    @Deprecated
    private void disableConversationListReceiver() throws IllegalArgumentException{
    }

    @Deprecated
    private Intent registerConversationListReceiver() {
        return null;
    }

    /**
     * Both static helpers only delegate to Components; nothing is caught here, so any exception
     * from there reaches the caller unchanged.
     */
    private static void enableReceiver(Context context, Class<?> receiverToEnable)
            throws IllegalArgumentException {
        Components.enableContextComponent(context, receiverToEnable);
    }

    private static void disableReceiver(Context context, Class<?> receiverToDisable)
            throws IllegalArgumentException {
        Components.disableContextComponent(context, receiverToDisable);
    }

    /**
     * A null settings enables nothing, and each receiver is checked on its own, so one can be on
     * while the other stays off. There is no try/catch here, so an IllegalArgumentException from
     * the first enable ends the method before the second receiver is checked.
     */
    public void enableReceivers(ISettings settings) throws IllegalArgumentException{

        // enable parse user profile
        if(settings!=null && settings.isComponentEnabled(321)) {
            enableParseUserProfileBroadcastReceiver();
        }

        //enable notification cancel
        if(settings!=null && settings.isComponentEnabled(332)) {
            enableNotificationCancelReceiver();
        }
    }

    /**
     * Each disable has its own try/catch, so a failure on the first receiver is logged as a
     * warning (message only, no stack trace) and the second is still attempted.
     */
    public void disableReceivers() throws IllegalArgumentException{
        //disable parse user profile
        try{
            disableParseUserProfileBroadcastReceiver();
        }
        catch (IllegalArgumentException iae) {
            getLogger().warn(iae.getMessage());
        }

        //disable notification cancel
        try{
            disableNotificationCancelReceiver();
        } catch (IllegalArgumentException iae) {
            getLogger().warn(iae.getMessage());
        }
    }

    public void registerAllReceivers() {
    }

    public void unregisterAllReceivers() {
    }

    @Deprecated
    private void sendSelfUnregisterBroadcastToConversationReceiver(){
    }

    /**
     * The intent gets the default category, so a receiver registered through registerReceiver
     * below for the same action matches it, because that filter also carries CATEGORY_DEFAULT.
     */
    private void broadcastSelfUnregister(String broadcastAction){
        getLogger().trace("Creating broadcast for self unregister... ");
        Intent i = new Intent();
        getLogger().trace("Setting broadcast action to {}",broadcastAction);
        i.setAction(broadcastAction);//broadcast specified
        getLogger().trace("Setting category to {}",Intent.CATEGORY_DEFAULT);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        getLogger().trace("Sending broadcast to self unregister... ");
        context.sendBroadcast(i);
    }


    /**
     * All listed actions go into one filter together with CATEGORY_DEFAULT; an empty list gives a
     * filter with no actions. The returned Intent is whatever Context.registerReceiver yields: the
     * current sticky broadcast matching the filter, or null.
     */
    private static Intent registerReceiver(Context context, BroadcastReceiver receiver, List<String> actions){
        getLogger().info("Going to receiver {} by {}",receiver.getClass().getName(), StackTraceInfo.getInvokingClassName());
        getLogger().info("Creating filter for receiver ");
        IntentFilter i = new IntentFilter();
        for(String a : actions) {
            getLogger().info("Adding actions {} to filter",a);
            i.addAction(a);
        }
        getLogger().info("Adding category default to filter");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        getLogger().info("Registering receiver {}",receiver.getClass().getName());
        return context.registerReceiver(receiver, i);
    }

    /**
     * No registration state is checked here; Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private static void unregisterrReceiver(Context context, BroadcastReceiver receiver){
        getLogger().info("Unregister receiver {}",receiver.getClass().getName());
        context.unregisterReceiver(receiver);
    }
}
