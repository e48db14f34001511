/*
 * Sends a one-time-password activation request and hands the outcome back to an IOnActivate
 * listener on the UI thread. The constructor builds the query once. activate() queues a network
 * runnable on the pool's priority executor, with this object as its response processor. A
 * successful response is parsed from JSON into an Activation. A failed or unparsable one becomes
 * an error Activation through onError. Both paths end in onPostActivation, which delivers the
 * result only when the listener's context is an Activity.
 */
package pl.torvavik.os.android.activation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.usr.Activation;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.IOnActivate;

public class ActivationRequest implements GetRawSerializableResponse.RawSerializableProcessor {

    // typy requestów
    public static final int TYPE_ACTIVATE = 1;
    public static final int TYPE_VERIFY_OTP = 2;

    private final IOnActivate listener;
    @Activation.RequestType
    private final int requestType;
    @IPacket.PacketCode
    private final int packetId;
    private final Map<Integer, ? extends IPacket> prevActivationPacketMap;
    private final String unlockCode;
    private final String userLogin;
    private final String requestQuery;
    private final String verifyUrl;
    /**
     * Overwritten by each success or error callback.
     */
    private Activation activationResult;


    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public ActivationRequest(@NonNull IOnActivate listener,
                             @Activation.RequestType int requestType,
                             Map<Integer, ? extends IPacket> prevActivationPacketMap,
                             @IPacket.PacketCode int packetId,
                             @NonNull String unlockCode,
                             @NonNull String userLogin
    ) {
        this.listener = listener;
        this.packetId = packetId;
        this.requestType = requestType;
        this.userLogin = userLogin;
        this.unlockCode = unlockCode;
        this.prevActivationPacketMap = prevActivationPacketMap;
        // otp verification url
        verifyUrl = URLS.Torvavik.ClientServiceAddresses.URL_VERIFY_OTP;
        // set all params
        String query = UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("a", "ap"),
                UtilsHttp.getPairUnEncoded("packet_id", String.valueOf(packetId)),
                UtilsHttp.getPairUnEncoded("sms_otp", unlockCode),
                UtilsHttp.getPairUnEncoded("user_login", userLogin)
        );
        requestQuery = query;
    }


    /**
     * May be called more than once; each call queues a new request with the same URL and query.
     */
    public void activate() {
        GetRawSerializableResponse getRawSerializableResponse =
                new GetRawSerializableResponse<>(
                        this,
                        null,
                        verifyUrl,
                        requestQuery);

        // The result comes back through onRawResponseSerializable or onError, not through a return
        // value.
        getExecutorProcessor().execute(getRawSerializableResponse);
    }

    /**
     * Each key is read with a strict getter, so a missing key or a wrong type throws
     * JSONException, which the caller routes to onError. The server's flags are combined with this
     * request's type, packet id and previous packet map.
     */
    private @NonNull Activation parseActivationResponse(String json_string) throws JSONException {
        JSONObject jsonObject = new JSONObject(json_string);
        boolean is_authorised = jsonObject.getBoolean("is_authorized");
        int response_code = jsonObject.getInt("response_code");
        String message = jsonObject.getString("message");
        String wasOtpSet = jsonObject.getString("sms_otp_set");
        String wasLoginSet = jsonObject.getString("user_login_set");
        Long date_as_long = jsonObject.getLong("created_at");
        return Activation.get(
                User.class, requestType, prevActivationPacketMap, packetId, wasOtpSet, wasLoginSet,
                is_authorised, response_code, message, date_as_long);
    }

    /**
     * Unlike a parsed result, this one carries the OTP and login that were sent, together with the
     * exception message, which may be null.
     */
    private @NonNull Activation createErrorActivation(String errorMessage) {
        return Activation.onError(User.class, requestType, prevActivationPacketMap, packetId,
                unlockCode, userLogin, errorMessage);
    }

    private void onPostActivation(@NonNull Activation activation) {
        // Delivery goes through runOnUiThread, so with a null or non-Activity context the result
        // is not passed to the listener at all.
        if (getRRContext() != null && Activity.class.isAssignableFrom(getRRContext().getClass())) {
            Activity activity = (Activity) getRRContext();
            activity.runOnUiThread(new ActivationDoneRunnable(activation));
        }
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse method, Serializable data) {
        // Any exception thrown while parsing or posting is caught here, so the listener still
        // receives an error Activation.
        try {
            activationResult =
                    parseActivationResponse(method.getBody());
            onPostActivation(activationResult);
        } catch (Exception e) {
            onError(requestCode, data, e);
        }
    }

    @Override
    public void onError(int requestCode, Serializable data, Exception ex) {
        // The message may be null; it is logged and stored in the error Activation unchanged.
        getLogger().warn(ex.getMessage());
        activationResult = createErrorActivation(ex.getMessage());
        onPostActivation(activationResult);
    }

    @Override
    public Context getRRContext() {
        return listener.getActivationContext();
    }

    @Override
    public ISettings getSettings() {
        return listener.getSettings();
    }

    @Override
    public String getCookies() {
        return "";
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // The executor is looked up from the listener's current context on every call.
        return PoolApp.pEx(getRRContext());
    }


    /**
     * Non-static inner class so that run() can reach the outer listener; it carries one finished
     * Activation onto the UI thread.
     */
    class ActivationDoneRunnable implements Runnable {
        private Activation activation;

        public ActivationDoneRunnable(@NonNull Activation activation) {
            this.activation = activation;
        }

        @Override
        public void run() {
            listener.onActivationDone(activation);
        }
    }

}
