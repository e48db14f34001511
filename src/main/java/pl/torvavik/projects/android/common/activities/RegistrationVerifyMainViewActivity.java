/*
 * Runs the registration-verification screen, where the user enters an email and a registration
 * code and is either sent on to the registration activity or asked for a valid code. The register
 * menu item calls register(), which checks the code remotely while validated is false, and starts
 * registration once it is true. Network work runs as GetRawSerializableResponse tasks, and their
 * results return through onRawResponseSerializable or onError, picked by request ID (4 checks a
 * code, 5 generates one, 6 stores one). BitPay and PayPal payment paths end in generateCode(),
 * whose reply fills the code field and removes the payment buttons. All UI fields are bound in
 * onGuardCreateSuccess before any handler reads them.
 */
package pl.torvavik.projects.android.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.model.Invoice;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.views.UtilsViewGroup;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.menu.SubMenuProvider;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse.SerializableWrapper;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.payments.bitpay.BitPayPayment;
import pl.torvavik.os.android.payments.paypal.OnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalCheckout;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.simpay.SimPay;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Implements RawSerializableProcessor so each GetRawSerializableResponse task built with `this`
 * reports back through onRawResponseSerializable or onError, carrying the request ID it was built
 * with; getRRContext, getCookies and getExecutorProcessor supply the context, cookies and executor
 * those tasks use.
 */
public class RegistrationVerifyMainViewActivity extends MainViewActivity implements GetRawSerializableResponse.RawSerializableProcessor {

    /**
     * Starts false and is set true only after a code check succeeds in onRawResponseSerializable;
     * register() reads it to choose between checking the code and starting registration.
     */
    private boolean validated = false;
    private Toolbar toolbar;
    private TextView messageView;
    private EditText loginEdit;
    private EditText passwordEdit;
    public void setValidated(boolean validated) {
        this.validated = validated;
    }
    public boolean isValidated() {
        return validated;
    }
    private ScrollView scrollView;
    private TextView regCodeLabel;
    private EditText regCodeEdit;
    private RelativeLayout paymentButtonParent;
    private EditText emailEdit;
    /**
     * Any code containing this text anywhere (contains, not startsWith) is checked against the
     * client service instead of SimPay; generateCode also sends it as the code_type value.
     */
    private static final String adzCodePrefix = "CC_";

    /**
     * Request IDs passed to each task and handed back in the callbacks; onError is also called
     * directly with the literals 4 and 5, which land on the check-code and generate-code branches.
     */
    private static final int requestCheckCode = 4;
    private static final int requestGenerateCode = 5;
    private static final int requestStoreCode = 6;

    /**
     * Static, so each ID is generated once per class load and shared by every instance;
     * bitPayButtonId lets the email focus listener find the BitPay button from the root view.
     */
    private static final int infoButtonId = UtilsViewsBase.generateViewId();
    private static final int bitPayButtonId = UtilsViewsBase.generateViewId();

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        MainView mv = new MainView(this, R.layout.registration_verify_activity_layout);
        setContentView(mv);
        bindControls(mv);
        getEventsInterface(this).sendScreen("RegistrationVerifyActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        if (menu != null && SubMenuProvider.class.isAssignableFrom(menu.getClass()))
            addInfoButton(this, (SubMenuProvider) menu);
        MenuItem item = menu != null ? menu.findItem(R.id.itemRegister) : null;
        if (item != null) {
            item.setVisible(true);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.itemRegister) {
            String email = this.collectEmail(getMainView());
            if (email != null && !email.isEmpty())
                register(isValidated(), collectCode(getMainView()), email);
            else if (emailEdit != null)
                emailEdit.setError(getResources().getString(R.string.no_email_set_text));
        } else if (id == R.id.itemLogOut) {
            onBackPressed();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }



    /**
     * Adds a menu item that opens a dialog listing two payment options. Only the second row (index
     * 1, the web service) reacts to a tap, opening the registration-packet URL; tapping the SMS
     * row does nothing.
     */
    private void addInfoButton(final Context context, final SubMenuProvider menu) {
        MenuItem info = menu.add(infoButtonId,
                context.getResources().getString(R.string.item_payments_method_label),
                R.drawable.help_draw_32, true);
        info.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final ListView cont = new ListView(context);
                Resources res = context.getResources();

                final String sms =res.getString(R.string.payment_option_sms);
                final String webService =res.getString(R.string.payment_option_web_service);

                String[] paymentOptions = {sms,webService};

                ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,
                        paymentOptions);

                cont.setAdapter(arrayAdapter);
                final int WEB_SERVICE_POSITION = 1;
                cont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(position == WEB_SERVICE_POSITION) {
                            UtilsIntent.openURL(view.getContext(), URLS.Torvavik.DatezoneMobiAddresses.ACCOUNT_REGISTRATION_PACKET_URL);
                        }
                    }
                });

                ExtendedDialog dlg = ExtendedDialog.createThemedDialog(
                        context, context.getResources().getString(R.string.payment_options_title),
                        res.getString(R.string.payment_info_intro_text));
                dlg.addAdapterView(cont);
                dlg.setCancelableAll(true);
                dlg.show();
                return true;
            }
        });
    }


    /**
     * Prefers the bound email field and falls back to looking it up in mainView, returning null
     * only when both are missing. The field is cast to EditText, so the id must refer to one.
     */
    private String collectEmail(ActivityViewHost mainView) {
        return this.emailEdit!=null?this.emailEdit.getText().toString()
                :mainView!=null?
                ((EditText)mainView.findViewWithId(R.id.etEmail)).getText().toString():null;
    }
    /**
     * Same lookup as collectEmail, for the registration code field; a null result reaches
     * register() and then checkupRegCode when not yet validated.
     */
    private String collectCode(ActivityViewHost mainView) {
        return this.regCodeEdit!=null?this.regCodeEdit.getText().toString()
                :mainView!=null?
                ((EditText)mainView.findViewWithId(R.id.etRegCode)).getText().toString():null;
    }

    /**
     * Any id missing from the layout leaves its field null, and the collect methods then fall back
     * to lookups; only a null root view is rejected outright.
     */
    private void bindControls(View v) {
        if (v != null) {
            this.toolbar = (Toolbar) v.findViewById(MainView.toolbarId);

            this.loginEdit = (EditText) v.findViewById(R.id.etLogin);
            this.passwordEdit = (EditText) v.findViewById(R.id.etPassword);
            this.emailEdit = (EditText) v.findViewById(R.id.etEmail);

            this.messageView = (TextView) v.findViewById(R.id.tvMessage);
            this.scrollView = (ScrollView) v.findViewById(R.id.scrollView);

            this.regCodeEdit = (EditText) v.findViewById(R.id.etRegCode);
            this.regCodeLabel = (TextView) v.findViewById(R.id.tvRegCode);

            this.paymentButtonParent = (RelativeLayout) v.findViewById(R.id.rlPaymentButtonParentView);

        } else {
            throw new NullPointerException("Given view to bind controls is null");
        }
    }

    @Override
    public void onRawResponseSerializable(int requestID, HttpRawResponse response, Serializable unWrappedRequestObject) {
        switch (requestID) {
            case requestCheckCode:
                // True only when the request object is a SerializableWrapper whose wrapped string
                // contains "CC_"; for example a wrapped "CC_7Q2" gives true and "123456" gives
                // false.
                boolean adzType = (unWrappedRequestObject != null &&
                        (SerializableWrapper.class.isAssignableFrom(unWrappedRequestObject.getClass()) &&
                                ((String) SerializableWrapper.unwrapWrappedSerializable(String.class, unWrappedRequestObject))
                                        .contains(adzCodePrefix)));

                // For SimPay codes either test is enough: the code is valid, or it has not expired
                // within 86400 (24 × 60 × 60) from now.
                boolean isValid = adzType ? checkIsValidAdzCode(response) :
                        SimPay.isValidRegCode(response) || SimPay.isCodeNotExpiredFromNow(response, 24 * 60 * 60);
                if (isValid) {
                    // The flag must be set before register() below, otherwise register() would
                    // start another code check instead of registration.
                    setValidated(true);

                    String code = SerializableWrapper.unwrapWrappedSerializable(String.class, unWrappedRequestObject);
                    String email = collectEmail(getMainView());
                    register(isValidated(), code, email);

                    if (!adzType) {
                        // Only SimPay codes are stored, together with the used-at value read from
                        // the response, which becomes valid_from_unix in storeCode.
                        long at = SimPay.getUsedAt(response);
                        storeCode(code, email, at);
                    }
                } else {
                    Activity a = getActivity();
                    String msg = a.getResources().getString(R.string.regCodeNeedText);
                    // Passes 4, the requestCheckCode value, so the failure is reported through the
                    // code-checking branch of onError.
                    onError(4, unWrappedRequestObject, new InstanceCreationException(msg));
                }
                break;
            case requestGenerateCode:
                checkResponsCode(response, unWrappedRequestObject, getMainView());
                break;
            // Store results are not read; a failed store reaches onError, which only logs it.
            case requestStoreCode:
                break;
        }
    }

    /**
     * Hides the keyboard, then either sends the code to be checked (first pass) or starts
     * registration (after validation), logging a different accounting event for each.
     */
    private void register(boolean registered, String code, String email) {
        UtilsApp.hideSoftKeyboard(this);
        if (!registered) {
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeChecking", email);
            checkupRegCode(code, email);
        } else {
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeChecking-Ok", email);
            startRegistration(email);
        }
    }

    /**
     * The email is handed to the registration activity in a bundle under the key "user_email".
     */
    void startRegistration(String email) {
        getSessionManager().startRegistrationActivity(this
                , requestToGetActivityRegisteredCode(this), UtilsBundle.forPair("user_email", email));
    }

    /**
     * text must not be null, since contains() is called on it. Codes containing "CC_" are sent
     * with user_email and code pairs to the client service; others use the SimPay PUR query and
     * status URL. The wrapper keeps the raw code so the callback can recover it.
     */
    private void checkupRegCode(String text, String email) {
        SerializableWrapper sw = new SerializableWrapper(text);
        boolean isAdzCode = text.contains(adzCodePrefix);
        String query = isAdzCode ?
                UtilsHttp.joinPairs(
                        UtilsHttp.getPairUnEncoded("user_email",email),
                        UtilsHttp.getPairUnEncoded("code",text)
                )
                : SimPay.getQueryCheckPUR(text);
        String url = isAdzCode ?
                URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE
                : SimPay.getSimPayUrl(
                "1", "status");
        GetRawSerializableResponse task =
                new GetRawSerializableResponse<SerializableWrapper>(this, sw, url, query,
                        requestCheckCode);
        // The second argument is requestGenerateCode's value (5), whereas generateCode and
        // storeCode pass 10 here.
        submitRunnableTask(task, requestGenerateCode);
    }

    /**
     * Reads "result" from the response JSON, removes the STRING_OSB and STRING_CSB markers, parses
     * what remains as JSON and reads valid_ms. Any failure (bad JSON, missing key, non-numeric
     * value) leaves false. For example valid_ms "5000" gives true, and "0" or "90000" give false.
     */
    private boolean checkIsValidAdzCode(HttpRawResponse response) {
        boolean valid = false;
        try {
            JSONObject json = new JSONObject(response.getBody());
            HashMap<String, String> map = JsonMap.getAsMap(json);
            String results = map.get("result");
            results = results.replace(AsciiStrings.STRING_OSB, AsciiStrings.STRING_EMPTY);
            results = results.replace(AsciiStrings.STRING_CSB, AsciiStrings.STRING_EMPTY);
            json = new JSONObject(results);
            String va = json.getString("valid_ms");
            long time = Long.parseLong(va);
            valid = time>0 && time < (24 * 60 * 60); // 1 doba
        } catch (Exception ignore) {
        }
        return valid;
    }

    @Override
    public void onError(int requestID, Serializable unWrappedRequestObject, Exception e) {
        getLogger().error(e.getMessage());
        switch (requestID) {
            case requestCheckCode:
                getEventsInterface(getActivity()).sendAccountingEvent(
                        "Account-Registration-CodeChecking-Failed", collectEmail(getMainView()));
                MessageManager.SYSTEM.addNewFromException(10, e);
                useInformHandlerToCheckError(10);
                break;
            case requestGenerateCode:
                getEventsInterface(getActivity()).sendAccountingEvent(
                        "Account-Registration-CodeGeneration-Failed", collectEmail(getMainView()));
                MessageManager.SYSTEM.addNewFromException(10, e);
                useInformHandlerToCheckError(10);
                break;
            case requestStoreCode:
                break;
        }
    }

    @Override
    public Context getRRContext() {
        return getActivity();
    }

    @Override
    public String getCookies() {
        return null;
    }

    /**
     * Builds a BitPay button inside the payment container, placed below its last child unless
     * getIdOfLastView returns -2, with a 300×300 scaled icon and the primary settings colour as
     * background.
     */
    private void addBitPayPayPayments(ActivityViewHost mainView) {
        RelativeLayout rlMainView = (RelativeLayout) mainView.findViewWithId(R.id.rlPaymentButtonParentView);
        final ThinButton bitPayButton = new ThinButton(rlMainView.getContext(), null, R.attr.buttonStyleSmall);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams.bottomMargin = 25;
        int lID = UtilsViewGroup.getIdOfLastView(rlMainView);
        if (lID != -2)
            lparams.addRule(RelativeLayout.BELOW, lID);
        bitPayButton.setLayoutParams(lparams);
        bitPayButton.setId(bitPayButtonId);
        rlMainView.addView(bitPayButton);
        Drawable image = getResources().getDrawable(R.drawable.bitcoins_here);
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        bitmap = UtilsGraphics.createScaledBitmap(bitmap, 300, 300, false);

        Drawable imageB = new BitmapDrawable(bitmap);

        bitPayButton.setText(R.string.pay_with_bitpay);
        bitPayButton.setBackground(getSettings().getPrimColor().getDrawable());
        bitPayButton.setCompoundDrawablesWithIntrinsicBounds(imageB, null, null, null);

        bitPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled as soon as it is tapped, before the email is checked, and
                // nothing in this handler enables it again.
                v.setEnabled(false);
                String email = collectEmail(mainView);
                final Context c = v.getContext();
                // Payment starts only for a non-empty email containing AsciiStrings.STRING_AT;
                // otherwise a short toast is shown.
                if (email != null && !email.isEmpty() && email.contains(AsciiStrings.STRING_AT)) {
                    getEventsInterface(c)
                            .sendAccountingEvent(
                                    "Account-Registration-Code-Bitcoin-PaymentStarted", email);
                    // Requests an invoice of 1.23 PLN for this email; the callback receives the
                    // BitPay client and the promised invoice to poll.
                    BitPayPayment.bitPayPayment(v.getContext(), BitPayPayment.apiKey, 1.23, "PLN", email, new BitPayPayment.BitPayCallback() {
                        @Override
                        public void onBitpay(BitPayAndroid bp, Invoice promised) {
                            //do bitpaya pollmaniego
                            final Context context = c;
                            // Polls the invoice identified by promised.r(). Each progress update
                            // checks only the first invoice; on status "paid" or "paidOver" it
                            // requests a code using that invoice's r() value and stops polling,
                            // and any other status lets polling continue.
                            new BitPayAndroid.b_2(bp) {
                                @Override
                                protected void onProgressUpdate(Invoice... values) {
                                    super.onProgressUpdate(values);
                                    if (values != null && values.length > 0) {
                                        final Invoice value = values[0];
                                        String status = value.t();
                                        if (status.equals("paid") || status.equals("paidOver")) {
                                            getEventsInterface(context)
                                                    .sendAccountingEvent(
                                                            "Account-Registration-Code-Bitcoin-Payment-Success",
                                                            email);
                                            generateCode(value.r(), collectEmail(getMainView()));
                                            cancel(true);
                                        }

                                    }
                                }
                            }.execute(promised.r());

                        }
                    });
                } else {
                    DialogUtils.threadShortToast(v.getContext(), "Wrong email!");
                }
            }
        });
    }


    /**
     * Posts paypal_key, user_email and code_type ("CC_") to the new-code URL. The wrapper holds
     * the whole query string, so a failure message from checkResponsCode quotes it back; the reply
     * is handled by checkResponsCode.
     */
    protected void generateCode(String paykey, String email) {
        getEventsInterface(getActivity())
                .sendAccountingEvent("Account-Registration-CodeGeneration", email);
        String payKeyPair = UtilsHttp.getPairUnEncoded("paypal_key", paykey);
        String emailPair = UtilsHttp.getPairUnEncoded("user_email", email);
        String codeTypePair = UtilsHttp.getPairUnEncoded("code_type", adzCodePrefix);
        String data = UtilsHttp.joinPairs(payKeyPair, emailPair, codeTypePair);
        GetRawSerializableResponse task =
                new GetRawSerializableResponse<SerializableWrapper>(this,
                        new SerializableWrapper(data),
                        URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE,
                        data, requestGenerateCode);
        submitRunnableTask(task, 10);
    }

    /**
     * Posts action "sc", the code, email, code_type 620 and the used-at value as valid_from_unix
     * to the store URL; the reply is ignored and errors are only logged.
     */
    protected void storeCode(String code, String email, long at) {
        String actionPair = UtilsHttp.getPairUnEncoded("a", "sc");
        String codePair = UtilsHttp.getPairUnEncoded("code", code);
        String emailPair = UtilsHttp.getPairUnEncoded("user_email", email);
        String codeTypePair = UtilsHttp.getPairUnEncoded("code_type",
                String.valueOf(620));
        String validFromPair = UtilsHttp.getPairUnEncoded("valid_from_unix", String.valueOf(at));
        String data = UtilsHttp.joinPairs(actionPair, codePair, emailPair, codeTypePair, validFromPair);
        GetRawSerializableResponse task =
                new GetRawSerializableResponse<SerializableWrapper>(this,
                        new SerializableWrapper(data),
                        URLS.Torvavik.ClientServiceAddresses.STORE_CODE_URL,
                        data, requestStoreCode);
        submitRunnableTask(task, 10);
    }

    /**
     * Acts only on a 200 reply with a body whose status is "66"; any other status is ignored
     * silently. A non-200 or empty reply, bad JSON or a missing status raises an exception that is
     * caught and passed to onError as 5, the generate-code branch.
     */
    private void checkResponsCode(HttpRawResponse response, Serializable unWrappedRequestObject
            , ActivityViewHost mainView) {
        try {
            if (response != null && response.isStatus200() && response.hasBody()) {
                JSONObject json = new JSONObject(response.getBody());
                HashMap<String, String> map = JsonMap.getAsMap(json);
                String status = map.get("status");
                if (status.equals("66")) {
                    //disable payment - and add text about code
                    onCodeGenerated(map, mainView);
                }
            } else {
                String code = SerializableWrapper.unwrapWrappedSerializable(String.class, unWrappedRequestObject);
                throw new InstanceCreationException("There was an error during code generation. " +
                        "Pleas contact/email app developer providing code: " + code);
            }
        } catch (Exception e) {
            onError(5, unWrappedRequestObject, e);
        }
    }

    /**
     * Puts creation_code into the code field and shows it with an "emailed" note as the field's
     * error text, then empties the payment container so no further purchase buttons remain.
     */
    private void onCodeGenerated(HashMap<String, String> map, ActivityViewHost mainView) {
        getEventsInterface(mainView.getContext())
                .sendAccountingEvent(
                        "Account-Registration-CodeGeneration-Generated", collectEmail(getMainView()));
        String code = map.get("creation_code");
        EditText edit = (EditText) getMainView().findViewWithId(R.id.etRegCode);
        edit.setText(code);

        Resources r = edit.getContext().getResources();
        edit.setError(r.getString(R.string.your_code_label) + code
                + r.getString(R.string.we_sent_it_to_email));
        ((ViewGroup) mainView.findViewWithId(R.id.rlPaymentButtonParentView)).removeAllViews();
    }

    /**
     * The email field's focus listener shows the PayPal checkout and BitPay buttons only while the
     * text contains AsciiStrings.STRING_AT, and hides them otherwise; requesting focus at the end
     * makes the listener run as soon as focus changes.
     */
    private void addPayPalPayment(ActivityViewHost mainView) {
        RelativeLayout rlMainView = (RelativeLayout) mainView.findViewWithId(R.id.rlPaymentButtonParentView);
        Resources r = mainView.getContext().getResources();
        final EditText emailEdit = (EditText) mainView.findViewWithId(R.id.etEmail);
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String txt = ((EditText) v).getText().toString();
                boolean containsAt = txt.contains(AsciiStrings.STRING_AT);
                View ro = v.getRootView();
                View paypalCheckoutButton = ro.findViewById(PayPalCheckout.checkoutButtonId);
                if (paypalCheckoutButton != null)
                    paypalCheckoutButton.setVisibility(containsAt ? View.VISIBLE : View.GONE);
                View bitPayButton = ro.findViewById(bitPayButtonId);
                if (bitPayButton != null)
                    bitPayButton.setVisibility(containsAt ? View.VISIBLE : View.GONE);
            }
        });

        String name = r.getString(R.string.app_reg_code_purchase_item_text);
        emailEdit.requestFocus();

    }

    /////////////////////check paypal callback/////
    OnPayPalPaymentResult payPalCallbacks = new PayPalPaymentCallbacks() {
        {
            setEnabled(true);
        }

        @Override
        public void paymentSucceeded(String payKey) {
            getEventsInterface(getActivity()).sendAccountingEvent(
                    "Account-Registration-Code-PayPal-Payment-Success",
                    collectEmail(getMainView()));
            generateCode(payKey, collectEmail(getMainView()));
        }

        @Override
        public void paymentFailed(String errorID, String errorMessage) {
            final ActivityViewHost mainView = getMainView();
            // Only error IDs "-1" and "10802" rebuild the PayPal view, and the rebuild is posted
            // to the view's queue so it runs on the UI thread; it happens only if the checkout
            // button is still present. Every failure, rebuilt or not, sends the failed event
            // below.
            switch (errorID) {
                case "-1":
                case "10802":
                    //recreate paypal view to reinput other data
                    mainView.post(new Runnable() {
                        @Override
                        public void run() {
                            View v = mainView.findViewWithId(PayPalCheckout.checkoutButtonId);
                            ViewGroup rlMainView = (ViewGroup) mainView.findViewWithId(R.id.rlPaymentButtonParentView);
                            if (v != null) {
                                rlMainView.removeView(v);
                                addPayPalPayment(mainView);
                            }
                        }
                    });
                    break;
            }
            getEventsInterface(getActivity()).sendAccountingEvent(
                    "Account-Registration-Code-PayPal-Payment-Failed",
                    collectEmail(getMainView()));
        }

        @Override
        public void paymentCanceled() {
            getEventsInterface(getActivity()).sendAccountingEvent(
                    "Account-Registration-Code-PayPal-Payment-Canceled",
                    collectEmail(getMainView()));
        }


    };


    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getRRContext());
    }
}
