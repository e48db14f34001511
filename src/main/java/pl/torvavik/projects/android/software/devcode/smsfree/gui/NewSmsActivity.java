/*
 * Builds an SMS compose form in code and submits each message to a web gateway over HTTP, not from
 * the device's own SMS stack. onItraCreate lays out the form with generated view ids. Every later
 * read or write of a field looks the view up again by those ids, so the views plus appId are the
 * state the methods share. The send button validates both numbers and the disclaimer checkbox on
 * the UI thread. A worker thread then posts the request and hands an alert message back through a
 * callback, which reposts to a Handler before touching views. The intent extra "secondary" picks
 * between two back ends, and the sender number can come from the SIM, the active subscriptions,
 * the Google hint picker or a contact pick.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.activities.IOnRequestResultCallback;
import pl.torvavik.base.android.activities.IResultCallback;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.base.android.views.EditText;
import pl.torvavik.base.android.views.TextView;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.daos.info.AlertMessageBase;
import pl.torvavik.base.common.daos.info.IAlertMessage;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.interfaces.on.IOnReturnVoid;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.google.isms.ISmsStated;
import pl.torvavik.os.android.google.isms.SmsGateway;
import pl.torvavik.os.android.google.isms.UtilsSmsGatewayApp;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.projects.android.common.parsers.RequestResponseParser;
import pl.torvavik.projects.android.common.tor.activities.BaseActivity;
import pl.torvavik.projects.android.common.tor.activities.MoPubBaseActivity;
import pl.torvavik.projects.android.common.tor.consts.ConstBase;
import pl.torvavik.projects.android.datezone.network.consts.Actions;
import pl.torvavik.projects.android.datezone.network.consts.Params;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.software.devcode.smsfree.R;

/**
 * Activity behind the compose screen; it builds no XML layout and finds all of its widgets through
 * the static ids below, with a bottom banner added after the content view is set.
 */
public class NewSmsActivity extends MoPubBaseActivity {
    /**
     * Regular expression for the Polish country code, with the plus escaped; validatePhoneNumber
     * replaces its first match with an empty string, so "+48600100200" becomes "600100200".
     */
    public static final String POLAND_PREFIX_PATTERN = "(\\+48)";
    /**
     * Request codes keep the three result paths apart: the phone hint result comes back through
     * onActivityResult, while the two contact picks come back through the request callback in
     * pickNumber, which uses its own captured code to choose the target field.
     */
    private static final int REQUEST_CODE_PHONE_HINT = 141414;
    private static final int REQUEST_CODE_PICK_SENDER = 131313;
    private static final int REQUEST_CODE_PICK_RECIPIENT = 121212;
    /**
     * Name given to each worker thread that sendSms starts, one per accepted send.
     */
    private static final String SEND_THREAD_NAME = "T.SEND.SMS";
    /**
     * Colors are ARGB ints with alpha 0xFF, so each one is fully opaque; blue marks neutral or
     * in-progress messages, red marks errors and green marks success.
     */
    private static final int COLOR_BLUE = 0xFF0000FF;
    private static final int COLOR_RED = 0xFFFF0000;
    private static final int COLOR_GREEN = 0xFF00FF00;
    /**
     * Tag passed to the base logger for hint picker failures, subscription details and the
     * outgoing query.
     */
    private static final String LOG_TAG = "A.SMS";
    /**
     * View ids are generated once, when the class is loaded, and are static, so every instance of
     * this activity uses the same ids; every getter and setter below finds its widget by one of
     * these values.
     */
    private static final int RECIPIENT_INPUT_ID = UtilsViewsBase.generateViewId();
    private static final int SENDER_NUMBER_INPUT_ID = UtilsViewsBase.generateViewId();
    private static final int SENDER_SIGNATURE_INPUT_ID = UtilsViewsBase.generateViewId();
    private static final int HIDE_SENDER_CHECKBOX_ID = UtilsViewsBase.generateViewId();
    private static final int PICK_RECIPIENT_BUTTON_ID = UtilsViewsBase.generateViewId();
    private static final int PICK_SENDER_BUTTON_ID = UtilsViewsBase.generateViewId();
    private static final int MY_NUMBER_BUTTON_ID = UtilsViewsBase.generateViewId();
    private static final int SMS_CONTENT_INPUT_ID = UtilsViewsBase.generateViewId();
    private static final int SMS_COUNTER_ID = UtilsViewsBase.generateViewId();
    private static final int SEND_BUTTON_ID = UtilsViewsBase.generateViewId();
    private static final int ALERT_TEXT_ID = UtilsViewsBase.generateViewId();
    private static final int DISCLAIMERS_CHECKBOX_ID = UtilsViewsBase.generateViewId();
    private static final int DELIVERY_REPORT_CHECKBOX_ID = UtilsViewsBase.generateViewId();
    private static final int SEND_REPORT_CHECKBOX_ID = UtilsViewsBase.generateViewId();


    /**
     * Reports the activity as active exactly when the base class does not report it paused.
     */
    @Override
    protected boolean isActive() {
        return !isPaused();
    }

    @Override
    protected void applyMoPubUnitProperties() {
    }


    /**
     * Application id read in onItraCreate and sent with both primary-mode requests; it is null
     * until onItraCreate has run.
     */
    private String appId;

    /**
     * Chooses the endpoint by mode: the primary mode asks UtilsSmsGatewayApp for the server
     * address, and the secondary mode uses a fixed web address.
     */
    protected String getUrl() {
        return isPrimOrSec() ? UtilsSmsGatewayApp.getSrvUrl(this) : "http://www.nowabramka.pl/";
    }

    /**
     * Returns true for the primary mode, meaning the launching intent carries no "secondary"
     * extra; sendSms, getQuery and getUrl all branch on this same test, so one intent always uses
     * one back end.
     */
    private boolean isPrimOrSec() {
        return !getIntent().hasExtra("secondary");
    }

    /**
     * Dispatches by mode. The boolean order here is delivery then send, while getQuery1 takes send
     * then delivery, so the call swaps them to land each flag in its named slot; sendSms calls
     * this with the delivery-then-send order to match.
     */
    protected String getQuery(final String sender,
                              final String recipient,
                              final String message,
                              final String signature,
                              final boolean hideNumber,
                              final boolean requestDelivery,
                              final boolean requestSend,
                              final String appId) {
        return isPrimOrSec() ? getQuery1(sender, recipient, message, signature, hideNumber, requestSend, requestDelivery, appId) :
                getQuery2(sender, recipient, message);
    }

    /**
     * Builds the primary-mode query: fixed action values, the message fields, the three flags as
     * "true" or "false", device details and a Unix timestamp taken when the query is built.
     */
    protected String getQuery1(final String sender,
                               final String recipient,
                               final String message,
                               final String signature,
                               final boolean hideNumber,
                               final boolean requestSend,
                               final boolean requestDelivery,
                               final String appId) {

        // Device details come from the settings' device object at call time, so they are read on
        // the worker thread that builds the query.
        IDevice deviceSafe = getDefaultSettings().getDeviceSafe();
        String dev_ip_int = deviceSafe.getIP();
        String dev_ip_ext = deviceSafe.getExternalIP();
        String dev_id = deviceSafe.getId();
        String dev_name = deviceSafe.getName();
        String dev_mac = deviceSafe.getMAC();


        // Subaction and state are both sent as "1" for this first request; the server's reply
        // supplies the state and id that getQueryC echoes in the follow-up.
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded(Params.APP_ID, appId),
                UtilsHttp.getPairUnEncoded(Params.ACTION_NAME, Actions.SEND_MESSAGES),
                UtilsHttp.getPairUnEncoded(Params.SUBACTION_NAME, String.valueOf(1)),
                UtilsHttp.getPairUnEncoded(Params.STATE, String.valueOf(1)),

                UtilsHttp.getPairUnEncoded(Params.MessageParams.SENDER, sender),
                UtilsHttp.getPairUnEncoded(Params.MessageParams.RECIPIENT, recipient),
                UtilsHttp.getPairUnEncoded(Params.MessageParams.MESSAGE, message),
                UtilsHttp.getPairUnEncoded(Params.MessageParams.SENDER_SIGNATURE, signature),
                UtilsHttp.getPairUnEncoded(Params.MessageParams.SENDER_HIDE, String.valueOf(hideNumber)),
                UtilsHttp.getPairUnEncoded(Params.MessageParams.REQUEST_STATUS_SENT, String.valueOf(requestSend)),
                UtilsHttp.getPairUnEncoded(Params.MessageParams.REQUEST_STATUS_DELIVERY, String.valueOf(requestDelivery)),


                UtilsHttp.getPairUnEncoded(Params.Device.DEVICE_ID, dev_id),
                UtilsHttp.getPairUnEncoded(Params.Device.DEVICE_NAME, dev_name),
                UtilsHttp.getPairUnEncoded(Params.Device.Network.DEVICE_MAC_ADDRESS, dev_mac),
                UtilsHttp.getPairUnEncoded(Params.Device.Network.DEVICE_IP_INT_VALUE, dev_ip_int),
                UtilsHttp.getPairUnEncoded(Params.Device.Network.DEVICE_IP_EXT_VALUE, dev_ip_ext),
                UtilsHttp.getPairUnEncoded(Params.TIMESTAMP, UtilsTime.currentMillisToUnixAsString())

        );

    }

    /**
     * Builds the secondary-mode form body; only sender, recipient and text are sent, so the
     * signature and all three checkbox flags play no part in this mode. registerTerms is always
     * "1" and sharer_url_id is always empty.
     */
    protected String getQuery2(final String sender,
                               final String recipient,
                               final String message) {
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("senderNumber", sender),
                UtilsHttp.getPairUnEncoded("receiverNumber", recipient),
                UtilsHttp.getPairUnEncoded("comment", message),
                UtilsHttp.getPairUnEncoded("registerTerms", String.valueOf(1)),
                UtilsHttp.getPairUnEncoded("sharer_url_id", "")
        );
    }


    /**
     * Builds the whole form in code inside a ScrollView, wires the buttons and the text watcher,
     * and sets it as the content view; the appId read comes first because the send path reads that
     * field.
     */
    @Override
    protected void onItraCreate(Bundle savedInstanceState) {
        super.onItraCreate(savedInstanceState);

        // Read once per creation; the application context is passed rather than the activity.
        appId = UtilsSmsGatewayApp.getAppId(getApplicationContext());
        ScrollView sw = new ScrollView(this);
        ViewGroup.LayoutParams swLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sw.setLayoutParams(swLp);
        // With fillViewport set, a form shorter than the screen is stretched to the viewport
        // height, so the weighted content field can take the spare space.
        sw.setFillViewport(true);
        sw.setVerticalScrollBarEnabled(true);
        sw.setVerticalFadingEdgeEnabled(false);
        LinearLayout llContent = new LinearLayout(this);
        llContent.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lpLlContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llContent.setLayoutParams(lpLlContent);


        LinearLayout llTitle = new LinearLayout(this);
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpLlTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llTitle.setLayoutParams(lpLlTitle);
        llTitle.setGravity(Gravity.CENTER_HORIZONTAL);


        TextView tvSmsComposeTitle = new TextView(this);
        ViewGroup.LayoutParams lpEtSmsComposeTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvSmsComposeTitle.setLayoutParams(lpEtSmsComposeTitle);
        tvSmsComposeTitle.setText(R.string.compose_sms_text);
        TextView.setTextSpSize(tvSmsComposeTitle, 22);
        llTitle.addView(tvSmsComposeTitle);


        LinearLayout llReceiver = new LinearLayout(this);
        llReceiver.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpLlReceiver = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llReceiver.setLayoutParams(lpLlReceiver);

        EditText etRecipientNumber = new EditText(this);
        // Width 0 with weight .7 beside the button's .3 splits the row 70/30 of its width.
        ViewGroup.LayoutParams lpEtSmsReceiverNumber = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .7f);
        etRecipientNumber.setLayoutParams(lpEtSmsReceiverNumber);
        etRecipientNumber.setMinLines(1);
        etRecipientNumber.setMaxLines(1);
        etRecipientNumber.setId(RECIPIENT_INPUT_ID);
        etRecipientNumber.setHint(R.string.recipient_number_hint);


        Button btSmsRecipientNumber = new Button(this);
        ViewGroup.LayoutParams lpEtSmsReceiverNumberBtn = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        btSmsRecipientNumber.setLayoutParams(lpEtSmsReceiverNumberBtn);
        btSmsRecipientNumber.setText(R.string.bt_select_number);
        btSmsRecipientNumber.setId(PICK_RECIPIENT_BUTTON_ID);
        // Opens the contact picker tagged as a recipient pick; the result is written into the
        // recipient field by pickNumber's callback.
        btSmsRecipientNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                pickNumber(view.getContext(), REQUEST_CODE_PICK_RECIPIENT);

            }
        });

        llReceiver.addView(etRecipientNumber);
        llReceiver.addView(btSmsRecipientNumber);


        LinearLayout llSmsSenderNumber = new LinearLayout(this);
        llSmsSenderNumber.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpLlSmsSenderNumber = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llSmsSenderNumber.setLayoutParams(lpLlSmsSenderNumber);


        EditText etSmsSenderNumber = new EditText(this);
        // Weights are .5 for the field and .3 for each of the two buttons, 1.1 in all, so the
        // field gets about 0.5/1.1, roughly 45 percent of the row, and each button about 27
        // percent.
        ViewGroup.LayoutParams lpEtSmsSenderNumber = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .5f);
        etSmsSenderNumber.setLayoutParams(lpEtSmsSenderNumber);
        etSmsSenderNumber.setMinLines(1);
        etSmsSenderNumber.setMaxLines(1);
        etSmsSenderNumber.setId(SENDER_NUMBER_INPUT_ID);
        etSmsSenderNumber.setHint(R.string.your_number_hint);


        Button btSmsSenderNumber = new Button(this);
        ViewGroup.LayoutParams lpBtSenderNumber = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        btSmsSenderNumber.setLayoutParams(lpBtSenderNumber);
        btSmsSenderNumber.setText(R.string.bt_select_number);
        btSmsSenderNumber.setId(PICK_SENDER_BUTTON_ID);
        btSmsSenderNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                pickNumber(view.getContext(), REQUEST_CODE_PICK_SENDER);
            }
        });

        Button btSmsMineNumber = new Button(this);
        ViewGroup.LayoutParams lpBtSmsMineNumber = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        btSmsMineNumber.setLayoutParams(lpBtSmsMineNumber);
        btSmsMineNumber.setText(R.string.bt_mine_number);
        btSmsMineNumber.setId(MY_NUMBER_BUTTON_ID);
        // Looks up the device's own number and, when found, writes it into the sender field; see
        // readMyNumber for the fallback order.
        btSmsMineNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Context context = view.getContext();
                readMyNumber(context);
            }
        });

        // Child order sets the on-screen order: field, then the own-number button, then the
        // contact pick button.
        llSmsSenderNumber.addView(etSmsSenderNumber);
        llSmsSenderNumber.addView(btSmsMineNumber);
        llSmsSenderNumber.addView(btSmsSenderNumber);

        LinearLayout llSmsSenderSignature = new LinearLayout(this);
        llSmsSenderSignature.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpLlSmsSenderSignature = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llSmsSenderSignature.setLayoutParams(lpLlSmsSenderSignature);


        EditText etSmsSenderSignature = new EditText(this);
        ViewGroup.LayoutParams lpEtSmsSender = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .5f);
        etSmsSenderSignature.setLayoutParams(lpEtSmsSender);
        etSmsSenderSignature.setMinLines(1);
        etSmsSenderSignature.setMaxLines(1);
        etSmsSenderSignature.setId(SENDER_SIGNATURE_INPUT_ID);
        etSmsSenderSignature.setHint(R.string.your_signature_hint);

        llSmsSenderSignature.addView(etSmsSenderSignature);

        LinearLayout llSenderAnon = new LinearLayout(this);
        llSenderAnon.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpllSenderAnon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llSenderAnon.setLayoutParams(lpllSenderAnon);


        CheckBox cbRequestSenderAnon = new CheckBox(this);
        ViewGroup.LayoutParams lpCbbAcceptSenderAnon = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        cbRequestSenderAnon.setLayoutParams(lpCbbAcceptSenderAnon);
        cbRequestSenderAnon.setId(HIDE_SENDER_CHECKBOX_ID);
        // Created disabled, so the user cannot toggle it here; getHideSenderPhoneNumber still
        // reads its checked state for the counter and for sending.
        cbRequestSenderAnon.setEnabled(false);
        cbRequestSenderAnon.setText(R.string.request_anon);
        cbRequestSenderAnon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Context context = buttonView.getContext();

            }
        });
        TextView tvRequestSenderAnonText = new TextView(this);
        ViewGroup.LayoutParams lpCbRequestSenderAnonText = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .4f);
        tvRequestSenderAnonText.setLayoutParams(lpCbRequestSenderAnonText);
        tvRequestSenderAnonText.setText(R.string.request_anon);

        llSenderAnon.addView(cbRequestSenderAnon);
        llSenderAnon.addView(tvRequestSenderAnonText);

        // This is the counter line under the message field, not a content view, despite the
        // variable name; it shows "parts/remaining", right-aligned with a 20 margin at the end.
        TextView tvSmsContent = new TextView(this);
        ViewGroup.LayoutParams lptvSmsContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvSmsContent.setLayoutParams(lptvSmsContent);
        tvSmsContent.setMinLines(1);
        tvSmsContent.setMaxLines(1);
        tvSmsContent.setMarginEnd(20);
        tvSmsContent.setId(SMS_COUNTER_ID);
        tvSmsContent.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);


        EditText etSmsContent = new EditText(this);
        // Height 0 with weight 0.6 lets the field take spare vertical space when fillViewport
        // stretches the form; otherwise it wraps its text, with at least three lines.
        ViewGroup.LayoutParams lpEtSmsContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f);
        etSmsContent.setLayoutParams(lpEtSmsContent);
        etSmsContent.setMinLines(3);
        etSmsContent.setHint(R.string.type_sms_here_hint);
        etSmsContent.setId(SMS_CONTENT_INPUT_ID);

        // Recomputes the counter on each edit of the message body; edits to the sender, signature
        // or checkboxes do not update it until the body changes again.
        etSmsContent.addTextChangedListener(new TextWatcher() {
            // These four values are read once, when the watcher is created in onItraCreate, so
            // later changes to the server-side limits or reserved prefix and postfix do not reach
            // the counter for this activity.
            int singleMessageLimit = UtilsSmsGatewayApp.getSingleMessageLimitLength(NewSmsActivity.this, true);

            int singleMessageLimitNoServer = UtilsSmsGatewayApp.getSingleMessageLimitLengthNoServer();

            String reservedPrefix = UtilsSmsGatewayApp.getSrvReservedPrefix(NewSmsActivity.this);

            String reservedPostfix = UtilsSmsGatewayApp.getSrvReservedPostfix(NewSmsActivity.this);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i3) {
                // Only onTextChanged does work; the before and after hooks are empty.
                setCount(charSequence, tvSmsContent);
            }

            // Builds a throwaway SmsGateway from the current sender value and body, then shows its
            // part count and remaining units. A null body becomes the empty string, so clearing
            // the field still yields a count.
            private void setCount(CharSequence charSequence, TextView tvSmsContent) {
                String body = UtilsObjects.nonNull(charSequence) ?
                        charSequence.toString() : AsciiStrings.STRING_EMPTY;

                Context context = UtilsViewsBase.getContext(tvSmsContent);

                // The hide flag picks which sender text counts toward the message length: the
                // signature when hidden, otherwise the validated number.
                boolean hideSenderPhoneNumber = getHideSenderPhoneNumber(context);

                // alert is false here, so an invalid number does not touch the alert line while
                // typing; the value is then null, and that null goes on to SmsGateway.
                String senderValue = hideSenderPhoneNumber ?
                        getSenderSignature(context) :
                        validatePhoneNumber(context, getSenderPhoneNumber(context), false);


                // The second argument is true when the number is shown, so it is the inverse of
                // the hide flag.
                SmsGateway smsGateway = new SmsGateway(senderValue,
                        !hideSenderPhoneNumber,
                        body,
                        reservedPrefix,
                        reservedPostfix);

                int countLeft = smsGateway.getSmsRemainingUnits();

                int parts = smsGateway.getSmsCount();

                // Format is parts first, then remaining units; for example 2 parts and 57 units
                // left shows "2/57".
                TextView.setText(tvSmsContent, String.valueOf(parts) + "/" + String.valueOf(countLeft));
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        LinearLayout llSend = new LinearLayout(this);
        llSend.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpLlSend = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llSend.setLayoutParams(lpLlSend);
        llSend.setGravity(Gravity.END);


        Button btSendSms = new Button(this);
        ViewGroup.LayoutParams lpBtSendSms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btSendSms.setLayoutParams(lpBtSendSms);
        btSendSms.setId(SEND_BUTTON_ID);
        // Reads every field at click time on the UI thread and hands them to sendSms, whose
        // callback may run on the worker thread.
        btSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Context context = UtilsViewsBase.getContext(view);
                String smsContent = getSmsContent(context);
                String receiverNumber = getReceiverPhoneNumber(context);
                String senderNumber = getSenderPhoneNumber(context);
                String signature = getSenderSignature(context);
                boolean hideSender = getHideSenderPhoneNumber(context);
                boolean requestDelivery = getRequestDelivery(context);
                boolean requestSend = getRequestSend(context);


                // sendSms validates before sending, so this callback only fires for a send that
                // was actually attempted; validation failures report through the alert line
                // directly.
                sendSms(context, smsContent, senderNumber, signature, hideSender, requestSend, requestDelivery, receiverNumber, new IOnReturnVoid<IAlertMessage>() {
                    @Override
                    public Void on(final IAlertMessage iAlertMessage) {
                        // The callback runs on the send thread, so the view updates are posted to
                        // a Handler built on the looper that ensureLooper returns, instead of
                        // touching views from the worker.
                        new Handler(UtilsLooper.ensureLooper(null))
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null alert message falls back to the unknown-error
                                        // text in red.
                                        final boolean iAlertMsgExist = UtilsObjects.nonNull(iAlertMessage);
                                        setAlert(context, iAlertMsgExist ?
                                                        iAlertMessage.getMessage() :
                                                        UtilsResources.getString(context, R.string.error_unknown),
                                                iAlertMsgExist ?
                                                        iAlertMessage.getTextColor() :
                                                        COLOR_RED
                                        );
                                        // Sender, recipient and body are cleared after every
                                        // result, failures included; the signature and the
                                        // checkboxes keep their values.
                                        setSenderPhoneNumber(context, "");
                                        setReceiverPhoneNumber(context, "");
                                        setSmsContent(context, "");
                                    }
                                });
                        return null;
                    }
                });
            }
        });
        btSendSms.setText(R.string.bt_send);

        LinearLayout llAlert = new LinearLayout(this);
        llAlert.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpllAlert = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llAlert.setLayoutParams(lpllAlert);
        llAlert.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);


        // Single alert line shared by validation, disclaimer, permission and send results; each
        // setAlert call overwrites the previous text and color.
        TextView tvAlert = new TextView(this);
        ViewGroup.LayoutParams lpTvAlert = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvAlert.setLayoutParams(lpTvAlert);
        tvAlert.setId(ALERT_TEXT_ID);
        tvAlert.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView.setTextSpSize(tvAlert, 18);

        llAlert.addView(tvAlert);


        LinearLayout llDisclaimers = new LinearLayout(this);
        llDisclaimers.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpllDisclaimers = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llDisclaimers.setLayoutParams(lpllDisclaimers);


        CheckBox cbAcceptDisclaimers = new CheckBox(this);
        ViewGroup.LayoutParams lpCbbAcceptDisclaimers = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        cbAcceptDisclaimers.setLayoutParams(lpCbbAcceptDisclaimers);
        cbAcceptDisclaimers.setId(DISCLAIMERS_CHECKBOX_ID);
        cbAcceptDisclaimers.setText(R.string.accepting_disclaimers);
        // Ticking the box clears the alert in blue; unticking it shows the accept-disclaimers
        // prompt in red. sendSms checks the box again at send time.
        cbAcceptDisclaimers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Context context = buttonView.getContext();
                setAlert(context,
                        isChecked ?
                                "" :
                                UtilsResources.getString(context, R.string.accept_disclaimers_first),
                        isChecked ?
                                COLOR_BLUE :
                                COLOR_RED
                );
            }
        });
        TextView tvAcceptDisclaimersText = new TextView(this);
        ViewGroup.LayoutParams lpCbbAcceptDisclaimersText = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .4f);
        tvAcceptDisclaimersText.setLayoutParams(lpCbbAcceptDisclaimersText);
        tvAcceptDisclaimersText.setText(R.string.accepting_disclaimers);

        Button btShowDisclaimers = new Button(this);
        ViewGroup.LayoutParams lpBtShowDisclaimers = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        btShowDisclaimers.setLayoutParams(lpBtShowDisclaimers);
        btShowDisclaimers.setText(R.string.bt_show_disclaimers);
        btShowDisclaimers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showDisclaimers(view.getContext());
            }
        });

        llDisclaimers.addView(cbAcceptDisclaimers);
        llDisclaimers.addView(tvAcceptDisclaimersText);
        llDisclaimers.addView(btShowDisclaimers);


        LinearLayout llSendReport = new LinearLayout(this);
        llSendReport.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpllSendReport = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llSendReport.setLayoutParams(lpllSendReport);

        CheckBox cbRequestSendReport = new CheckBox(this);
        ViewGroup.LayoutParams lpCbbAcceptSendReport = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        cbRequestSendReport.setLayoutParams(lpCbbAcceptSendReport);
        cbRequestSendReport.setId(SEND_REPORT_CHECKBOX_ID);
        // Disabled like the hide checkbox, so the send-report flag sent to the server is whatever
        // state the box holds.
        cbRequestSendReport.setEnabled(false);
        cbRequestSendReport.setText(R.string.request_send_report);
        cbRequestSendReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Context context = buttonView.getContext();

            }
        });
        TextView tvRequestSendReportText = new TextView(this);
        ViewGroup.LayoutParams lpCbRequestSendReportText = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .4f);
        tvRequestSendReportText.setLayoutParams(lpCbRequestSendReportText);
        tvRequestSendReportText.setText(R.string.request_send_report);

        llSendReport.addView(cbRequestSendReport);
        llSendReport.addView(tvRequestSendReportText);


        LinearLayout llDeliveryReport = new LinearLayout(this);
        llDeliveryReport.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lpllDeliveryReport = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llDeliveryReport.setLayoutParams(lpllDeliveryReport);

        CheckBox cbRequestDeliveryReport = new CheckBox(this);
        ViewGroup.LayoutParams lpCbbAcceptDeliveryReport = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
        cbRequestDeliveryReport.setLayoutParams(lpCbbAcceptDeliveryReport);
        cbRequestDeliveryReport.setId(DELIVERY_REPORT_CHECKBOX_ID);
        // Disabled as well; getRequestDelivery reads its state for the delivery-report flag.
        cbRequestDeliveryReport.setEnabled(false);
        cbRequestDeliveryReport.setText(R.string.request_delivery_report);
        cbRequestDeliveryReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                Context context = buttonView.getContext();

            }
        });
        TextView tvRequestDeliveryReportText = new TextView(this);
        ViewGroup.LayoutParams lpCbRequestDeliveryReportText = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .4f);
        tvRequestDeliveryReportText.setLayoutParams(lpCbRequestDeliveryReportText);
        tvRequestDeliveryReportText.setText(R.string.request_delivery_report);


        llDeliveryReport.addView(cbRequestDeliveryReport);
        llDeliveryReport.addView(tvRequestDeliveryReportText);


        llSend.addView(btSendSms);

        // Adds the rows top to bottom: title, alert line, recipient, sender, signature, hide row,
        // body, counter, two report rows, disclaimers, then the send button.
        llContent.addView(llTitle);
        llContent.addView(llAlert);

        llContent.addView(llReceiver);
        llContent.addView(llSmsSenderNumber);
        llContent.addView(llSmsSenderSignature);


        llContent.addView(llSenderAnon);
        llContent.addView(etSmsContent);
        llContent.addView(tvSmsContent);
        llContent.addView(llSendReport);
        llContent.addView(llDeliveryReport);
        llContent.addView(llDisclaimers);
        llContent.addView(llSend);
        sw.addView(llContent);
        // The ScrollView becomes the content view, so the id lookups used by the getters and
        // setters work from here on.
        setContentView(sw);

        // The banner is added to the content layout after setContentView, so it sits below the
        // send row inside the scrolling area.
        addNewDefBottomBanner(llContent, ConstBase.MOPUB_UNIT_B1);

    }

    /**
     * Returns the PhoneAccount for the first call-capable account handle, or null when the telecom
     * service or the first handle is missing; getAtSafe with index 0 also covers an empty or null
     * list.
     */
    private PhoneAccount getPhoneAccount(final Context context) {
        TelecomManager telecomManager = UtilsContext.getSystemService(context, Context.TELECOM_SERVICE, TelecomManager.class);
        List<PhoneAccountHandle> callCapablePhoneAccounts = null;
        if (UtilsObjects.nonNull(telecomManager)) {
            callCapablePhoneAccounts = telecomManager.getCallCapablePhoneAccounts();
        }
        PhoneAccountHandle atSafe = UtilsArrays.getAtSafe(callCapablePhoneAccounts, 0);
        return UtilsObjects.nonNull(atSafe) ? telecomManager.getPhoneAccount(atSafe) : null;
    }

    /**
     * Asks for the default outgoing account for the "tel" URI scheme and resolves it to a
     * PhoneAccount, or null when there is no service or no default.
     */
    private PhoneAccount getDefaultOutgoingPhoneAccount(final Context context) {
        TelecomManager telecomManager = UtilsContext.getSystemService(context, Context.TELECOM_SERVICE, TelecomManager.class);
        PhoneAccountHandle phoneAccountHandleUser = null;
        if (UtilsObjects.nonNull(telecomManager)) {
            phoneAccountHandleUser = telecomManager.getDefaultOutgoingPhoneAccount("tel");
        }
        return UtilsObjects.nonNull(phoneAccountHandleUser) ? telecomManager.getPhoneAccount(phoneAccountHandleUser) : null;
    }

    /**
     * Starts the Google hint picker for a phone number; the chosen credential arrives in
     * onActivityResult under REQUEST_CODE_PHONE_HINT. The argument must be an Activity because the
     * picker is launched with startIntentSenderForResult.
     */
    private void requestGoogleApiPhoneNumber(final Activity context) throws IntentSender.SendIntentException {
        // The hint request asks for phone-number identifiers only, and the picker is built without
        // a cancel button.
        HintRequest hintRequest = new HintRequest
                .Builder()
                .setPhoneNumberIdentifierSupported(true)
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(false)
                        .build())
                .build();
        CredentialsOptions options = new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build();
        // The client registers the credentials API with the options above and logs connection
        // failures with the error message, or "null".
        GoogleApiClient mCredentialsApiClient = new GoogleApiClient.Builder(context)
                .useDefaultAccount()
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
                        getBaseLogger().error(LOG_TAG, "GoogleApiClient:onConnectionFailed() {}", new Object[]{
                                connectionResult != null ? connectionResult.getErrorMessage() : "null"
                        });
                    }
                })
                .addApi(Auth.CREDENTIALS_API, options)
                .build();
        // The picker intent comes from the credentials API for this client and hint request; a
        // failure to start it surfaces as SendIntentException, which readMyNumber turns into the
        // no-Google-number alert.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mCredentialsApiClient, hintRequest);
        context.startIntentSenderForResult(intent.getIntentSender(),
                REQUEST_CODE_PHONE_HINT, null, 0, 0, 0, new Bundle());
    }


    /**
     * Finds the user's own number in three steps. First the SIM line-1 number, then the first
     * active subscription number, and only if both are empty the Google hint picker, whose answer
     * arrives in onActivityResult. A missing READ_PHONE_STATE shows up as SecurityException and
     * leads to the permission dialog. A failure to launch the picker shows the no-Google-number
     * alert instead.
     */
    private void readMyNumber(final Context context) {
        String line1Number = null;
        try {
            TelephonyManager telephonyManager = UtilsContext.getSystemService(context, Context.TELEPHONY_SERVICE, TelephonyManager.class);

            if (UtilsObjects.nonNull(telephonyManager)) {
                line1Number = telephonyManager.getLine1Number();
            }

            // If the SIM line-1 number is null or empty, only the first entry from getNumbers is
            // tried; later subscriptions are not looked at.
            if (UtilsManipulation.nullOrEmpty(line1Number)) {
                String[] numbers = getNumbers(context);
                line1Number = UtilsArrays.getAtSafe(numbers, 0, String.class);
            }
            // Still empty means the picker is launched; the cast requires the context to be this
            // Activity, and a context of another type would throw ClassCastException, which is not
            // caught here.
            if (UtilsManipulation.nullOrEmpty(line1Number)) {
                requestGoogleApiPhoneNumber((Activity) context);
            } else {
                // In this branch the number is non-empty, so the following setAlert always writes
                // the empty string and clears the alert line.
                setSenderPhoneNumber(context, line1Number);
                setAlert(context,
                        UtilsManipulation.nullOrEmpty(line1Number) ?
                                UtilsResources.getString(context, R.string.no_line1_number) :
                                "",
                        COLOR_RED
                );
            }

        } catch (SecurityException ex) {
            // Thrown when phone-state access is denied; the alert is set first, then the
            // permission dialog offers to request access and retry.
            setAlert(context,
                    UtilsResources.getString(context, R.string.no_phone_permission),
                    COLOR_RED
            );
            showPhonePermission(context);
        } catch (IntentSender.SendIntentException ex) {
            setAlert(context,
                    UtilsResources.getString(context, R.string.no_google_number),
                    COLOR_RED
            );
        }
    }

    /**
     * Collects the number of each non-null active subscription on API 23 and above; below 23 it
     * returns an empty array. Numbers are added as the system gives them, null or empty included,
     * and each one is logged with its carrier name and country code.
     */
    @Keep
    private String[] getNumbers(final Context context) {
        List<String> numbers = new ArrayList<>();
        // On older platforms the list stays empty, so readMyNumber goes straight on to the hint
        // picker.
        if (Build.VERSION.SDK_INT >= 23) {
            SubscriptionManager subscriptionManager =
                    UtilsContext.getSystemService(context,
                            Context.TELEPHONY_SUBSCRIPTION_SERVICE,
                            SubscriptionManager.class
                    );
            List<SubscriptionInfo> activeSubscriptionInfoList = null;
            if (UtilsObjects.nonNull(subscriptionManager)) {
                activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            }

            if (UtilsObjects.nonNull(activeSubscriptionInfoList)) {
                for (SubscriptionInfo info : activeSubscriptionInfoList) {
                    if (UtilsObjects.nonNull(info)) {
                        String number = info.getNumber();
                        numbers.add(number);
                        getBaseLogger().debug(LOG_TAG, "number [{}]", new Object[]{
                                number
                        });
                        getBaseLogger().debug(LOG_TAG, "network name [{}]", new Object[]{
                                info.getCarrierName()
                        });
                        getBaseLogger().debug(LOG_TAG, "country iso [{}]", new Object[]{
                                info.getCountryIso()
                        });
                    }
                }
            }
        }
        // An empty list becomes a zero-length array, which getAtSafe in readMyNumber treats as
        // having no first entry.
        return numbers.toArray(new String[]{});
    }


    /**
     * Validates and then sends on a background thread. Each failed check sets the alert line
     * itself and returns without calling onResult. Sender and recipient are checked first, then
     * the disclaimer box, and only then is a thread started; the alert and color for the outcome
     * reach onResult.
     */
    private void sendSms(final Context context,
                         final String smsContent,
                         final String senderNumber,
                         final String signature,
                         final boolean hideNumber,
                         final boolean requestSend,
                         final boolean requestDelivery,
                         final String receiverNumber,
                         IOnReturnVoid<IAlertMessage> onResult) {

        // The keyboard is hidden before any check, so it closes even when validation fails.
        UtilsApp.hideSoftKeyboard((Activity) context);

        // Validation with alert true shows the invalid-number message on failure; success clears
        // the alert in blue, and the recipient check may then overwrite it.
        final String validSenderNr = validatePhoneNumber(context, senderNumber, true);
        if (UtilsObjects.nonNull(validSenderNr)) {
            final String validRecipientNr = validatePhoneNumber(context, receiverNumber, true);
            if (UtilsObjects.nonNull(validRecipientNr)) {
                // Disclaimer acceptance is checked only after both numbers pass, so a number error
                // is shown ahead of the disclaimer prompt.
                if (isAcceptedDisclaimers(context)) {
                    setAlert(context,
                            UtilsResources.getString(context, R.string.sending_please_wait),
                            COLOR_BLUE
                    );

                    // Each click that passes the checks starts its own named thread; the final
                    // values captured above are what it sends.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The validated sender and recipient are sent, so "+48" and spaces are
                            // already stripped; the body and signature go as typed.
                            String query = getQuery(validSenderNr,
                                    validRecipientNr,
                                    smsContent,
                                    signature,
                                    hideNumber,
                                    requestDelivery,
                                    requestSend,
                                    appId
                            );
                            String url = getUrl();
                            getBaseLogger().info(LOG_TAG, query);
                            String result = null;
                            int color = COLOR_BLUE;
                            try {
                                HttpClient<Socket> client = HttpClient.getClient();
                                IHttpRawResponse response = client.post(url, query);
                                // The redirect flag is read from the first response in both modes
                                // but is used only by the secondary branch.
                                boolean redirect = response.isRedirect();
                                if (isPrimOrSec()) {
                                    // Primary mode reads "state" and "id" from the JSON reply,
                                    // both defaulting to 0 when absent, and posts them straight
                                    // back as a state update.
                                    JSONObject jsonO = RequestResponseParser.getResultAs(response, JSONObject.class);
                                    int state = jsonO.optInt("state", 0);
                                    int lastId = jsonO.optInt("id", 0);
                                    // The second POST goes to the same URL; only its reply decides
                                    // success. Any exception here, parsing included, ends in the
                                    // catch block's failure text.
                                    response = client.post(url, getQueryC(state, lastId, appId));
                                    jsonO = RequestResponseParser.getResultAs(response, JSONObject.class);
                                    state = jsonO.optInt("state", 0);
                                    lastId = jsonO.optInt("id", 0);
                                    // the server reports a successfully queued message with state 4096
                                    boolean isSuccess = 4096 == state;
                                    color = isSuccess ? COLOR_GREEN : COLOR_RED;
                                    result = UtilsResources.getString(context, isSuccess ?
                                            R.string.success_post_message_to_send :
                                            R.string.failed_post_message_to_send
                                    );
                                } else if (redirect) {
                                    // In secondary mode the result is read only after a redirect.
                                    // The same URL is fetched again and its ".alert" element is
                                    // read. The button inside it is removed first so the
                                    // close-button label does not end up in the shown text. The
                                    // "alert-success" class decides between green and red. Without
                                    // a redirect, the unknown-error text is shown in red.
                                    IHttpRawResponse r = client.get(url);
                                    IElements alert = r.getAsIDocumentForUTF8().select(".alert");
                                    alert.select(">button").remove();
                                    result = alert.text();
                                    color = alert.hasClass("alert-success") ? COLOR_GREEN : COLOR_RED;
                                } else {
                                    result = UtilsResources.getString(context, R.string.error_unknown);
                                    color = COLOR_RED;
                                }
                            } catch (Exception e) {
                                // The exception message is appended after a space to the localized
                                // failure text, shown in red.
                                color = COLOR_RED;
                                result = UtilsResources.getString(context, R.string.failed_post_message_to_send);
                                // A null exception message still gets appended, giving the failure
                                // text followed by " null".
                                result += AsciiStrings.STRING_SPACE + e.getMessage();
                            }
                            // onResult may be null, in which case the outcome is computed and
                            // dropped.
                            if (UtilsObjects.nonNull(onResult)) {
                                onResult.on(new AlertMessageBase(result, color));
                            }
                        }
                    }, SEND_THREAD_NAME);
                    thread.start();

                } else {
                    // Unaccepted disclaimers produce the prompt in blue here, while the checkbox
                    // listener shows the same prompt in red.
                    setAlert(context,
                            UtilsResources.getString(context, R.string.accept_disclaimers_first),
                            COLOR_BLUE
                    );
                }
            }
        }
    }

    /**
     * Builds the follow-up state-update query from the state and id of the first reply plus a
     * fresh timestamp; with an empty reply both are sent as "0".
     */
    private String getQueryC(final int state, final int lastId, final String appId) {
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded(Params.APP_ID, appId),
                UtilsHttp.getPairUnEncoded(Params.ACTION_NAME, Actions.SEND_MESSAGES),
                UtilsHttp.getPairUnEncoded(Params.SUBACTION_NAME, ISmsStated.Action.STATE_UPDATE),
                UtilsHttp.getPairUnEncoded(Params.ID, String.valueOf(lastId)),
                UtilsHttp.getPairUnEncoded(Params.STATE, String.valueOf(state)),
                UtilsHttp.getPairUnEncoded(Params.TIMESTAMP, UtilsTime.currentMillisToUnixAsString())
                );
    }

    /**
     * Opens the phone-number picker through the activity's request-callback mechanism instead of
     * startActivityForResult. If the context cannot supply that callback host, nothing happens.
     * The field to fill is chosen by the code passed in.
     */
    @Keep
    private void pickNumber(final Context context, final int reqCode) {
        Intent pickIntent = UtilsIntentsBase.newIntent(Intent.ACTION_PICK);
        pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // asOnResultCallback may return null for a context that is not a callback host, and the
        // pick is then skipped silently.
        IOnRequestResultCallback iOnRequestResultCallback = asOnResultCallback(context);
        if (iOnRequestResultCallback != null) {
            iOnRequestResultCallback.requestResultWithCallback(new IResultCallback() {
                @Override
                public int getRequestCode() {
                    return reqCode;
                }

                @Override
                @Keep
                public boolean onResultCallback(final int requestCode,
                                                final int resultCode,
                                                final Intent intent) {
                    // resultCode is not checked, so whatever getSelectedPhoneNumber returns, null
                    // included, is written into the target field.
                    final String phoneNumber = getSelectedPhoneNumber(context, intent);
                    // The captured reqCode, not the requestCode argument, decides the field; any
                    // code other than the two pick codes fills nothing.
                    if (reqCode == REQUEST_CODE_PICK_RECIPIENT) {
                        setReceiverPhoneNumber(context, phoneNumber);
                    } else if (reqCode == REQUEST_CODE_PICK_SENDER) {
                        setSenderPhoneNumber(context, phoneNumber);
                    }
                    return true;
                }
            }, pickIntent);
        }
    }

    /**
     * Normalises and checks a Polish mobile number. Spaces are removed, the first "+48" match is
     * dropped, and the rest must be exactly 9 characters that parse to a positive int; for example
     * "+48 600 100 200" gives "600100200". Invalid input returns null, and alert controls whether
     * the alert line is touched.
     */
    private String validatePhoneNumber(final Context context, final String phoneNumber, boolean alert) {
        String validNr = UtilsManipulation.removeSpaces(phoneNumber);
        // lengthOrNegative makes a null input skip the prefix step; it then fails the length check
        // below.
        if (UtilsManipulation.lengthOrNegative(validNr) > 0) {
            validNr = UtilsManipulation
                    .replaceFirst(validNr, POLAND_PREFIX_PATTERN, AsciiStrings.STRING_EMPTY)
                    .replaceAll(AsciiStrings.STRING_SPACE, AsciiStrings.STRING_EMPTY);
        }
        // Both conditions are needed: "60010020" is only 8 long, and "abcdefghi" is 9 long but
        // does not parse.
        if (UtilsManipulation.lengthOrNegative(validNr) == 9 && onlyDigits(validNr)) {
            if (alert) {
                setAlert(context, AsciiStrings.STRING_EMPTY, COLOR_BLUE);
            }
        } else {
            validNr = null;
            if (alert) {
                // The message quotes the raw input, not the normalised form, then appends the
                // required-format hint.
                String invalidNumber = UtilsResources.getString(context, R.string.invalid_number) +
                        AsciiStrings.STRING_SPACE +
                        "\"" + phoneNumber + "\"" +
                        AsciiStrings.STRING_SPACE;
                String requiredFormat = UtilsResources.getString(context, R.string.required_format);
                setAlert(context, invalidNumber + requiredFormat, COLOR_RED);
            }
        }
        return validNr;
    }

    /**
     * Relies on parsing to a positive int, with -1 as the fallback for text that does not parse:
     * "012345678" passes as 12345678, while "000000000" gives 0 and fails. Nine digits at most
     * 999999999 stay inside the int range.
     */
    private boolean onlyDigits(final String validNr) {
        return UtilsInt.string2Int(validNr, -1) > 0;
    }

    /**
     * Reads the NUMBER column from the first row at the URI returned by the picker. Any exception
     * is printed and null is returned, as it is when there is no URI, no resolver or no row.
     */
    private String getSelectedPhoneNumber(Context context, Intent data) {
        String phoneNumber = null;
        Cursor cursor = null;
        try {
            Uri contactData = UtilsIntentsBase.getData(data);
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            ContentResolver contentResolver = UtilsContext.getContentResolver(context);
            if (UtilsObjects.nonNull(contactData) && UtilsObjects.nonNull(contentResolver)) {
                cursor = contentResolver.query(contactData, projection, null, null, null);
            }
            // Only the first row is used; moveToFirst returns false for an empty result, leaving
            // the number null.
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNumber = cursor.getString(column);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            UtilsExceptions.printStackTrace(e);
        }
        return phoneNumber;
    }


    /**
     * False when the checkbox cannot be found as well as when it is unticked.
     */
    private boolean isAcceptedDisclaimers(Context context) {
        CheckBox viewById = UtilsActivitiesBase.findViewById(context, DISCLAIMERS_CHECKBOX_ID, CheckBox.class);
        return UtilsObjects.nonNull(viewById) && viewById.isChecked();
    }

    /**
     * Explains the missing phone-state permission in a dialog with cancel and a neutral grant
     * button; the grant path dismisses the dialog, asks for READ_PHONE_STATE and, on any reply,
     * retries readMyNumber.
     */
    private void showPhonePermission(final Context context) {
        final String permission = Manifest.permission.READ_PHONE_STATE;
        ExtendedDialog
                .createThemedDialog(
                        context,
                        R.string.missing_permissions_title,
                        R.string.no_phone_permission)
                .setCancelButton(R.string.cancel_text)
                .setNeutralButton(
                        R.string.go_add_permissions,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExtendedDialog.dismissDialog(dialog);
                                // The permission request goes through the activity's permission
                                // callback host, found from the same context.
                                IOnRequestPermissions iOnRequestPermissions = BaseActivity.asOnPermissionCallback(context);
                                UtilsPermissions.askPermission(iOnRequestPermissions, permission,
                                        new IOnRequestPermissions.IOnRequestPermissionsCallback() {
                                            @Override
                                            public void onRequestPermissionsResult(String[] permissions,
                                                                                   String[] grantResults) {
                                                // Only the permissions array is checked, not
                                                // grantResults. A denial therefore also retries
                                                // readMyNumber, which lands back in its
                                                // SecurityException path and shows this dialog
                                                // again.
                                                if (UtilsArrays.nonNullOrEmpty(permissions)) {
                                                    setAlert(context, AsciiStrings.STRING_EMPTY, COLOR_BLUE);
                                                    readMyNumber(context);
                                                }
                                            }
                                        }
                                );
                            }
                        }
                ).setCancelableAll(false)
                .show();
    }

    /**
     * Shows the disclaimer text in a dialog with only a cancel button; reading it does not tick
     * the acceptance box.
     */
    private void showDisclaimers(final Context context) {
        ExtendedDialog
                .createThemedDialog(
                        context,
                        R.string.disclaimersInfo_title,
                        R.string.disclaimers_bramka)
                .setCancelButton(R.string.cancel_text)
                .setCancelableAll(false)
                .show();
    }

    /**
     * Sets both text and color on the single alert line, so each call fully replaces the previous
     * message.
     */
    private void setAlert(final Context context, final String msg, final int textColor) {
        TextView viewById = UtilsActivitiesBase.findViewById(context, ALERT_TEXT_ID, TextView.class);
        TextView.setText(viewById, msg);
        TextView.setTextColor(viewById, textColor);
    }

    /**
     * The setters and getters below look the widget up by its static id on every call rather than
     * keeping references.
     */
    @Keep
    private void setReceiverPhoneNumber(final Context context, final String phoneNumber) {

        EditText viewById = UtilsActivitiesBase.findViewById(context, RECIPIENT_INPUT_ID, EditText.class);
        TextView.setText(viewById, phoneNumber);
    }

    @Keep
    private void setSenderPhoneNumber(final Context context, final String phoneNumber) {
        EditText viewById = UtilsActivitiesBase.findViewById(context, SENDER_NUMBER_INPUT_ID, EditText.class);
        TextView.setText(viewById, phoneNumber);
    }

    /**
     * Returns the body as shown in the field; sendSms passes it on unchanged.
     */
    @Keep
    private String getSmsContent(final Context context) {
        EditText viewById = UtilsActivitiesBase.findViewById(context, SMS_CONTENT_INPUT_ID, EditText.class);
        return EditText.getText(viewById);
    }

    /**
     * Used after each send result to clear the body, which also triggers the text watcher and
     * resets the counter.
     */
    private void setSmsContent(final Context context, final String text) {
        EditText viewById = UtilsActivitiesBase.findViewById(context, SMS_CONTENT_INPUT_ID, EditText.class);
        TextView.setText(viewById, text);
    }

    private String getReceiverPhoneNumber(final Context context) {
        EditText viewById = UtilsActivitiesBase.findViewById(context, RECIPIENT_INPUT_ID, EditText.class);
        return EditText.getText(viewById);
    }

    private String getSenderPhoneNumber(final Context context) {
        EditText viewById = UtilsActivitiesBase.findViewById(context, SENDER_NUMBER_INPUT_ID, EditText.class);
        return EditText.getText(viewById);
    }

    private String getSenderSignature(final Context context) {
        EditText viewById = UtilsActivitiesBase.findViewById(context, SENDER_SIGNATURE_INPUT_ID, EditText.class);
        return EditText.getText(viewById);
    }

    /**
     * The three checkbox getters return false when the box is missing, as well as when it is
     * unchecked.
     */
    private boolean getHideSenderPhoneNumber(final Context context) {
        CheckBox viewById = UtilsActivitiesBase.findViewById(context, HIDE_SENDER_CHECKBOX_ID, CheckBox.class);
        return UtilsObjects.nonNull(viewById) && viewById.isChecked();
    }

    private boolean getRequestSend(final Context context) {
        CheckBox viewById = UtilsActivitiesBase.findViewById(context, SEND_REPORT_CHECKBOX_ID, CheckBox.class);
        return UtilsObjects.nonNull(viewById) && viewById.isChecked();
    }

    private boolean getRequestDelivery(final Context context) {
        CheckBox viewById = UtilsActivitiesBase.findViewById(context, DELIVERY_REPORT_CHECKBOX_ID, CheckBox.class);
        return UtilsObjects.nonNull(viewById) && viewById.isChecked();
    }

    /**
     * Handles only the hint picker's result here; all other request codes are left to super, which
     * runs first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_PHONE_HINT) {
            // A null intent, for example from a dismissed picker, gives a null credential and then
            // a null number.
            Credential cred = UtilsObjects.nonNull(intent) ?
                    (Credential) intent.getParcelableExtra(Credential.EXTRA_KEY) : null;
            String phoneNumber = UtilsObjects.nonNull(cred) ? cred.getId() : null;

            // Populate phone field
            setSenderPhoneNumber(this, phoneNumber);
            // An empty or null number shows the no-Google-number alert; otherwise the alert line
            // is cleared. Any "+48" in the number is stripped later by validatePhoneNumber.
            setAlert(this,
                    UtilsManipulation.nullOrEmpty(phoneNumber) ?
                            UtilsResources.getString(this, R.string.no_google_number) :
                            "",
                    COLOR_RED
            );
        }
    }


}
