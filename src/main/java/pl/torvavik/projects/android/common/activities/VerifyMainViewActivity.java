/*
 * Runs a registration screen that checks a registration code before creating an auto-login user,
 * and offers PayPal and BitPay routes to buy a new code. After the guarded create, the layout is
 * built and its controls are bound to fields. The Register menu item reads the email and code and
 * calls register, which either submits a server check of the code or, once validated is true,
 * starts registration through the session manager. Network replies return through
 * onRawResponseSerializable and onError, keyed by the request constants. A passing check sets
 * validated, re-enters register and, for codes without the CC_ marker, stores the code on the
 * server, while payment success paths call generateCode, whose reply fills the code field.
 */
package pl.torvavik.projects.android.common.activities;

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
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.payments.bitpay.BitPayPayments;
import pl.torvavik.os.android.payments.paypal.OnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalCheckout;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.simpay.SimPay;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Main view activity that verifies registration codes and handles payments for new ones
 */
@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class VerifyMainViewActivity extends MainViewActivity implements GetRawSerializableResponse.RawSerializableProcessor {


    // Input and display controls set by bindControls. Any of them stays null when the layout has
    // no view with that id, which is why collectEmail and collectCode check for null before
    // reading.
    private EditText loginInput;
    private EditText passwordInput;
    private EditText emailInput;
    private TextView messageView;
    private ScrollView scrollView;
    // These ids are generated once when the class loads, so every instance shares them.
    // bitPayButtonId lets the focus listener in addPayPalPayment find the BitPay button again from
    // the root view.
    private static final int infoMenuItemId = UtilsViewsBase.generateViewId();
    private static final int bitPayButtonId = UtilsViewsBase.generateViewId();

    private Toolbar toolbar;
    private EditText regCodeInput;
    private TextView regCodeView;
    // Whether the entered code has passed the server check. register branches on it, and in this
    // class only the check-reply handler in onRawResponseSerializable sets it to true.
    private boolean validated = false;
    private RelativeLayout paymentButtonParent;

    public void setValidated(boolean validated) { this.validated=validated; }
    public boolean isValidated() {
        return validated;
    }

    // Request codes handed to GetRawSerializableResponse and passed back to
    // onRawResponseSerializable and onError to tell replies apart. storeCodeRequest has a case in
    // neither switch, so store replies are not acted on and store failures are only logged.
    private static final int checkCodeRequest = 4;
    private static final int generateCodeRequest = 5;
    private static final int storeCodeRequest = 6;
    // Marker that routes a code to the service's own validation instead of the SimPay checks, both
    // in checkupRegCode and in the check-reply handling. generateCode also sends it as the
    // code_type value.
    private static final String ccCodePrefix = "CC_";
    @Override
    protected void onGuardCreateSuccess(@Nullable  Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);

        View currentView= new MainView(VerifyMainViewActivity.this, R.layout.verify_activity_layout);
        setContentView(currentView);
        setTitle(R.string.code_verification);
        bindControls(currentView);
        this.getEventsInterface(VerifyMainViewActivity.this).sendScreen("RegistrationVerifyActivity");
    }

    // show the registration item in the menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent fills the menu first. The info item is added only when the menu is a
        // SubMenuProvider, because addInfoButton needs that type's four-argument add.
        boolean shown = super.onCreateOptionsMenu(menu);
        if (menu!=null && SubMenuProvider.class.isAssignableFrom(menu.getClass())) {
            addInfoButton(this,(SubMenuProvider)menu);
        }
        // The register item is forced visible. A null menu or a missing item leaves nothing to
        // change, and the parent's result is returned unchanged.
        MenuItem reg = null;
        if (menu != null) {
            reg = menu.findItem(R.id.itemRegister);
        }
        if (reg != null) {
            reg.setVisible(true);
        }
        return shown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Register needs a non-empty email. With one, register is called with the current
        // validated flag and the typed code; otherwise the email field shows an error and nothing
        // is sent. Log out is treated as a back press, and every other id goes to the parent,
        // whose answer becomes the return value.
        int id = item.getItemId();
        boolean handled=true;
        if (id == R.id.itemRegister) {
               String email = collectEmail(getMainView());
               if (email!=null && !email.isEmpty()) {
                   register(this.isValidated(),collectCode(getMainView()),email);
               } else {
                   if (emailInput!=null) {
                       emailInput.setError(getResources()
                               .getString(R.string.no_email_set_text));
                   }
               }
        } else if(id == R.id.itemLogOut) {
            this.onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Prefers the bound field. Only when bindControls left emailInput null does it look up etEmail
    // in the given host, and it returns null when both are missing. Example: with emailInput
    // bound, the registrationView argument is never read.
    private String collectEmail(ActivityViewHost registrationView) {
        return  (emailInput!=null)
            ? emailInput.getText().toString()
            : (registrationView!=null)
                ? ((EditText) registrationView.findViewWithId(R.id.etEmail)).getText().toString()
                    : null;
    }

    // Same lookup order as collectEmail, applied to the registration code field etRegCode, with
    // the same null result when neither source exists.
    private String collectCode(ActivityViewHost registrationView) {
        return  (regCodeInput!=null)
                ? regCodeInput.getText().toString()
                : (registrationView!=null)
                ? ((EditText) registrationView.findViewWithId(R.id.etRegCode)).getText().toString()
                    : null;
    }

    // binds the layout's controls to fields
    private void bindControls(View view) {
        // A null view fails fast instead of silently leaving every field null. Each lookup can
        // still yield null when the layout lacks that id.
        if (view==null) {
            throw new NullPointerException("Given view to bind controls is null");
        } else {
            //bind toolbar
            toolbar = (Toolbar) view.findViewById(MainView.toolbarId);
            //bind input login
            loginInput = (EditText) view.findViewById(R.id.etLogin);
            //bind input password
            passwordInput = (EditText) view.findViewById(R.id.etPassword);
            //bind input email
            emailInput = (EditText) view.findViewById(R.id.etEmail);
            //bind message view
            messageView = (TextView) view.findViewById(R.id.tvMessage);
            //bind main scroll view
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            //bind reg code input
            regCodeInput = (EditText) view.findViewById(R.id.etRegCode);
            //bind reg code label
            regCodeView= (TextView) view.findViewById(R.id.tvRegCode);
            //bind relative parent for payment button
            paymentButtonParent= (RelativeLayout) view.findViewById(R.id.rlPaymentButtonParentView);
        }
    }

    /**
     * Handles responses of the code check and code generation requests
     *
     * @param requestCode         identifier requestCode
     * @param spv             raw http response
     * @param serializable        wrapped request data
     */
    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse spv, Serializable serializable) {
        // Only the check and generate requests are handled here. Any other request code, including
        // storeCodeRequest, falls through with no effect.
        switch (requestCode) {
            case checkCodeRequest:

                // A CC_ code is detected from the wrapped request payload, which for a check
                // request is the code string itself. A null or unwrapped payload leaves the flag
                // false, so the SimPay checks apply.
                boolean adzCode=false;

                if (serializable!=null) {

                    if (GetRawSerializableResponse.SerializableWrapper.class.isAssignableFrom(serializable.getClass())) {

                        adzCode= GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(
                                String.class,
                                serializable).contains(ccCodePrefix);

                    }

                }

                //check did we got valid 1 day code(second step registration)
                if (adzCode ? !checkIsValidAdzCode(spv) :
                        !(SimPay.isValidRegCode(spv)
                        ||
                    SimPay.isCodeNotExpiredFromNow(spv,86400L))
                    )
                {
                    // Reached when the check fails. A CC_ code fails when checkIsValidAdzCode
                    // returns false; any other code fails only when SimPay reports it neither a
                    // valid code nor unexpired within the 86400 window. The failure goes through
                    // onError with checkCodeRequest, so it is logged, reported and shown the same
                    // way as a network error.
                    Resources res= VerifyMainViewActivity.this.getActivity().getResources();
                    String message =res.getString(R.string.regCodeNeedText);
                    this.onError(checkCodeRequest,serializable,new InstanceCreationException(message));
                } else {

                    //set validated registration code status to true
                    this.setValidated(true);
                    //extract reg code
                    String regCodeUC = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(String.class, serializable);
                    //send reg
                    String email = collectEmail(getMainView());
                    // validated is now true, so register skips the check and goes straight to
                    // startRegistration. The email is read again from the screen, not from the
                    // request.
                    this.register(isValidated(), regCodeUC, email);
                    // complete code store request on server
                    if (!adzCode) {
                        // Only non-CC_ codes are stored on the server, using the timestamp from
                        // SimPay.getUsedAtOrNow as their start time.
                        long usedAt = SimPay.getUsedAtOrNow(spv);
                        storeCode(regCodeUC,email, usedAt);
                    }
                }
                break;
            case generateCodeRequest:
                //do simple checkup
                this.checkResponsCode(spv,serializable, VerifyMainViewActivity.this.getMainView());
                break;
        }
    }


    // Hides the keyboard first. When not yet validated it sends a checking event and submits a
    // server check of the code; when validated it sends a checking-ok event and starts
    // registration. The flag comes in as an argument rather than being read from the field, so
    // each caller picks the branch.
    private void register(boolean validated,String regCodeUC,String email)
    {
        //hide soft keyboard if is shown
        UtilsApp.hideSoftKeyboard(VerifyMainViewActivity.this);
        if (!validated) {
            //send event
            this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
                    .sendAccountingEvent("Account-Registration-CodeChecking",email);
            //create checkup reg code runnable
            checkupRegCode(regCodeUC,email);
        } else {
            //send event
            this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
                    .sendAccountingEvent("Account-Registration-CodeChecking-Ok",email);
            startRegistration(email);
        }
    }

    // Returns an anonymous BaseData subclass built around a null container. The class argument is
    // never read and only fixes the generic type C for the caller.
    public static <L extends ILock, C extends IContainer<C>> BaseData<L, C> get(Class<? extends C> c) {
        return new BaseData<L, C>((C) null) {};
    }

    /**
     * Start registration with a new auto-login user
     */
    void startRegistration(String email)
    {
        // rq id
        int RQID = requestToGetActivityRegisteredCode(VerifyMainViewActivity.this);
        // obtain session manager
        ISessionManager sessionManager= getSessionManager();
        // obtain set
        IUserSet UserSet = sessionManager.getUserSet();
        // create new user
        ISUser userCreated = UserSet.createNew(sessionManager.getPasswordStorage());
        // get data manager
        IBaseData iBaseData = userCreated.getBaseData();
        // set login for registered
        iBaseData.setUserId(Integer.MAX_VALUE);
        // The new user gets placeholder credentials: the largest int as its id, a login text from
        // resources and a fixed password, with auto-login on, so it can be logged in without user
        // input. setToLogin then hands the user to the session manager under the request id
        // obtained at the start.
        iBaseData.setUserLogin(getResources().getString(R.string.btContentWithoutLogin_text));
        iBaseData.setUserPassword("wlogin");
        iBaseData.setUserAutoLog(true);
        // hand the new user over for login
        sessionManager.setToLogin(RQID, userCreated);
    }


    // Wraps the raw code so the reply handler can recover it later. CC_ codes go to the service's
    // validate address with user_email and code pairs; other codes go to the SimPay status URL
    // with its check query. The runnable carries checkCodeRequest, so its reply lands in the check
    // branch of onRawResponseSerializable.
    private void checkupRegCode(String regCodeUC,String email) {


        GetRawSerializableResponse.SerializableWrapper wrap =
                new GetRawSerializableResponse.SerializableWrapper(regCodeUC);

        // regCodeUC must be non-null here, since contains is called on it. collectCode returns
        // null when neither the bound field nor the host is available.
        boolean isAdzCode = regCodeUC.contains(ccCodePrefix);
        //build query and url for request
        String query = isAdzCode ? UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("user_email",email),
                UtilsHttp.getPairUnEncoded("code",regCodeUC))
                :
                SimPay.getQueryCheckPUR(regCodeUC);
        String url = isAdzCode ?
                (URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE)
                : (SimPay.getSimPayUrl("1", "status"));
        //create driver
        GetRawSerializableResponse mRSon = new GetRawSerializableResponse<>(
                VerifyMainViewActivity.this, wrap, url, query, checkCodeRequest);
        //submit
        submitRunnableTask(mRSon,generateCodeRequest);


    }

    // Parses the reply body as JSON, takes its result string and strips every square bracket so a
    // one-element array becomes a bare object. It then parses that object and reads valid_ms as a
    // long, and the code counts as valid only when that number is above 0 and below 86400.
    // Example: a result of [{"valid_ms":"3600"}] becomes {"valid_ms":"3600"} and yields true,
    // while 0 or 90000 yields false. Any exception, such as a missing result key or a non-numeric
    // value, leaves the result false.
    private boolean checkIsValidAdzCode(HttpRawResponse resp) {
          boolean valid = false;
        try {
           //extract json map from service response
           HashMap<String,String> jm=  JsonMap.getAsMap(new JSONObject(resp.getBody()));
           //strip square brackets so the result parses as a json object
            String unJson =   jm.get("result")
                    .replace( AsciiStrings.STRING_OSB,
                            AsciiStrings.STRING_EMPTY)
                    .replace( AsciiStrings.STRING_CSB,
                            AsciiStrings.STRING_EMPTY);
            // create from unescaped json string another JSONObject
            JSONObject internal = new JSONObject(unJson);
            // get value from map
              String type = internal.getString("valid_ms");
            // convert milliseconds to long
              long lim = Long.parseLong(type);
            // check if is greater than zero and lower than the limit
              valid = lim > 0 && lim < 86400L;
        } catch (Exception e) {
            //invalid return
        }
        // return validity
        return valid;
    }


    @Override
    public void onError(int requestCode, Serializable serializable, Exception e) {
        // Logs the exception message. Check and generate failures each send their own accounting
        // event with the current email, queue the exception as a message under 10, and ask the
        // inform handler to show it with the same 10. Any other request code is only logged.
        getLogger().error(e.getMessage());
        switch (requestCode) {
            case checkCodeRequest:
                this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
                        .sendAccountingEvent("Account-Registration-CodeChecking-Failed",collectEmail(getMainView()));
                MessageManager.messages.addNewFromException(10, e);
                useInformHandlerToCheckError(10);
                break;
            case generateCodeRequest:
                this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
                        .sendAccountingEvent("Account-Registration-CodeGeneration-Failed",collectEmail(getMainView()));
                MessageManager.messages.addNewFromException(10, e);
                useInformHandlerToCheckError(10);
                break;
        }
    }


    @Override
    public Context getRRContext() {
        return VerifyMainViewActivity.this.getActivity();
    }

    @Override
    public String getCookies() {
        return null;
    }
    /**
     * Adds a BitPay payment button below the other payment buttons
     * @param activity - registration view
     */
    private void addBitPayPayPayments(ActivityViewHost activity) {
        // Adds a small button to the payment parent view, placed below that group's last child
        // unless getIdOfLastView returns -2, in which case no BELOW rule is set. The parent must
        // exist in the host, because it is used without a null check.
        final ActivityViewHost registrationView = activity;
        final RelativeLayout regButtonParent = (RelativeLayout)registrationView.findViewWithId(R.id.rlPaymentButtonParentView);
        ThinButton db = new ThinButton(regButtonParent.getContext(),null,R.attr.buttonStyleSmall);

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.bottomMargin=25;
        int viewId = UtilsViewGroup.getIdOfLastView(regButtonParent);
        if(viewId!=-2) {
            lps.addRule(RelativeLayout.BELOW,viewId);
        }
        db.setLayoutParams(lps);
        db.setId(bitPayButtonId);
        regButtonParent.addView(db);
        Drawable draw = getResources().getDrawable( R.drawable.bitcoins_here);
        // The drawable must be a BitmapDrawable for this cast to work. Its bitmap is scaled to 300
        // by 300 and rewrapped before being set as the button's left compound drawable.
        Bitmap b = UtilsGraphics.createScaledBitmap(((BitmapDrawable) draw).getBitmap(), 300, 300, false);
        draw = new BitmapDrawable(b);
        db.setText(R.string.pay_with_bitpay);
        db.setBackground(this.getSettings().getPrimColor().getDrawable());
        db.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
        db.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The button disables itself before checking anything. An email that is null,
                 // empty or has no @ only shows a toast, so no payment is started.
                 v.setEnabled(false);
                 //get email for process
                 String email = collectEmail(registrationView);
                 Context context= v.getContext();
                 if ( email!=null && !email.isEmpty() && email.contains(AsciiStrings.STRING_AT)) {
                     getEventsInterface(context)
                             .sendAccountingEvent("Account-Registration-Code-Bitcoin-PaymentStarted",email);
                     // Requests a payment of 1.23 PLN tied to the email. When the callback
                     // delivers the client and invoice, a task is started with iv.r() and its
                     // progress updates are watched.
                     BitPayPayments.bitPayPayment(v.getContext(),
                            BitPayPayments.bitPayApiKey,
                            1.23,
                            "PLN",
                            email,
                            new BitPayPayments.BitPayCallback() {
                                @Override
                                public void onBitpay( BitPayAndroid bitpay, Invoice iv) {
                                    BitPayAndroid.b_2 task = new BitPayAndroid.b_2(bitpay) {
                                        @Override
                                        protected void onProgressUpdate(Invoice... values) {
                                            super.onProgressUpdate(values);
                                            // Each progress update is checked. When the value from
                                            // inv.t() equals paid or paidOver, a success event is
                                            // sent, generateCode is called with inv.r() and the
                                            // email on screen, and the task is cancelled.
                                            if ( values != null && values.length > 0 ) {
                                                Invoice inv = values[0];
                                                String status = inv.t();
                                                if (status.equals("paid") || status.equals("paidOver")) {
                                                    getEventsInterface(context)
                                                            .sendAccountingEvent("Account-Registration-Code-Bitcoin-Payment-Success",email);
                                                    generateCode(inv.r(),collectEmail(getMainView()));
                                                    this.cancel(true);
                                                }

                                            }
                                        }
                                    };
                                    task.execute(iv.r());
                                }
                            });
                } else {
                    DialogUtils.threadShortToast(v.getContext(),"Wrong email!");
                 }


            }
        });
    }
    // Posts the payment key as paypal_key, the email, and code_type CC_ to the new-code address.
    // The post body is also the wrapped payload, so checkResponsCode can quote it in its error
    // text. Both the PayPal and the BitPay success paths end here, the BitPay one passing an
    // invoice value as the key.
    protected void generateCode(String payment_key,String email)
    {
        this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
                .sendAccountingEvent("Account-Registration-CodeGeneration",email);
        String paypal_key = UtilsHttp.getPairUnEncoded("paypal_key", payment_key );
        String user_email = UtilsHttp.getPairUnEncoded("user_email", email);
        String code_type = UtilsHttp.getPairUnEncoded("code_type", "CC_");
        String post =UtilsHttp.joinPairs(paypal_key,user_email,code_type);
        //create response wrapper
        GetRawSerializableResponse.SerializableWrapper wrapper=
                new GetRawSerializableResponse.SerializableWrapper(post);
        GetRawSerializableResponse getter = new GetRawSerializableResponse<>(
                VerifyMainViewActivity.this,
                wrapper,
                URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE,
                post,
                generateCodeRequest
        );
        submitRunnableTask(getter, 10);
    }

    // Builds a post of a=sc, the code, the email, code_type 620 and the given start time, then
    // submits it under storeCodeRequest. Since neither response switch has that case, its outcome
    // is not acted on.
    protected void storeCode(String code, String email, long validFromUnix) {
        final String a= UtilsHttp.getPairUnEncoded("a","sc");
        final String codeV= UtilsHttp.getPairUnEncoded("code", code);
        final String em= UtilsHttp.getPairUnEncoded("user_email", email);
        final String ct= UtilsHttp.getPairUnEncoded("code_type", String.valueOf(620));
        final String valid=UtilsHttp.getPairUnEncoded("valid_from_unix",String.valueOf(validFromUnix));
        final String post =UtilsHttp.joinPairs(a,codeV,em,ct,valid);
        //create response wrapper
        GetRawSerializableResponse.SerializableWrapper wrapper=
                new GetRawSerializableResponse.SerializableWrapper(post);
        GetRawSerializableResponse getter = new GetRawSerializableResponse<>(
                VerifyMainViewActivity.this,
                wrapper,
                URLS.Torvavik.ClientServiceAddresses.STORE_CODE_URL,
                post,
                storeCodeRequest
        );
        submitRunnableTask(getter, 10);
    }

    // Accepts only a 200 reply with a body. Status 66 hands the parsed map to onCodeGenerated, and
    // any other status does nothing. A non-200 or empty reply throws with the wrapped post data in
    // its text. That exception, like a JSON parse error or a null status reaching the switch, is
    // reported to onError as a generate failure.
    private void checkResponsCode(HttpRawResponse code, Serializable data, ActivityViewHost activity) {
        final ActivityViewHost registrationView = activity;
        try {
            if(code!=null && code.isStatus200() && code.hasBody()) {
                HashMap<String,String> serv =  JsonMap.getAsMap(new JSONObject(code.getBody()));
                String status = serv.get("status");
                switch (status) {
                    case "66":
                        // code was generated
                        this.onCodeGenerated(serv,registrationView);
                        break;
                }
            } else {
                // server error
                String serializedData = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(String.class, data);
                throw new InstanceCreationException("There was an error during code generation. Pleas contact/email app developer providing code: "+ serializedData);
            }
        }catch(Exception e) {
            this.onError(generateCodeRequest,data,e);
        }
    }




    // Puts creation_code into the code field and uses setError to show a label, the code and the
    // sent-to-email text on that field. It then empties the payment parent view, so no payment
    // buttons remain.
    private void onCodeGenerated(HashMap<String,String> serv,ActivityViewHost activity) {
        this.getEventsInterface(activity.getContext())
                .sendAccountingEvent("Account-Registration-CodeGeneration-Generated",collectEmail(getMainView()));
        String code = serv.get("creation_code");
        EditText code_text = (EditText) getMainView().findViewWithId(R.id.etRegCode);
        code_text.setText(code);
        Resources res = code_text.getContext().getResources();
        code_text.setError(
            res.getString(R.string.your_code_label)
                    +code+
            res.getString(R.string.we_sent_it_to_email));
        ((ViewGroup)activity.findViewWithId(R.id.rlPaymentButtonParentView)).removeAllViews();
    }


    /**
     * Shows the payment buttons only while the email field holds an address
     * @param activity - registration view
     */
    private void addPayPalPayment(ActivityViewHost activity) {
        // Adds no button itself. It installs a focus listener on etEmail that shows the PayPal
        // checkout button and the BitPay button when the text contains @ and hides them otherwise.
        // Each button is looked up by id from the root view, so either may be absent. Focus is
        // requested last, which fires the listener when the field was not already focused.
        final ActivityViewHost registrationView = activity;
        final RelativeLayout regButtonParent = (RelativeLayout)registrationView.findViewWithId(R.id.rlPaymentButtonParentView);
        Resources resources = registrationView.getContext().getResources();
        EditText emailI= (EditText)registrationView.findViewWithId(R.id.etEmail);
        emailI.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                boolean isMailValid = ((EditText) view).getText().toString().contains(AsciiStrings.STRING_AT);
                View v = view.getRootView();
                View payPal = v.findViewById(PayPalCheckout.checkoutButtonId);
                if (payPal != null)
                payPal.setVisibility(isMailValid ? View.VISIBLE : View.GONE);
                View payBit = v.findViewById(bitPayButtonId);
                if (payBit != null)
                payBit.setVisibility(!isMailValid ? View.GONE : View.VISIBLE);
            }
        });
        resources.getString(R.string.app_reg_code_purchase_item_text);
         emailI.requestFocus();
    }

    // Payment callbacks, enabled in the instance initializer. Success sends an event and generates
    // a code from the payment key and the current email; failure and cancel each send their own
    // event.
    OnPayPalPaymentResult paymentCallbacks = new PayPalPaymentCallbacks() {
        {
            //enable payment callbacks
            this.setEnabled(true);
        }
        @Override
        public void paymentSucceeded(final String paymentKey) {
            // send an event that registration code for current email is generated
            VerifyMainViewActivity.this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
            .sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Success",
                    collectEmail(VerifyMainViewActivity.this.getMainView())
            );
            // generate code
            generateCode(paymentKey,VerifyMainViewActivity.this.collectEmail(getMainView()));
        }

        @Override
        public void paymentFailed(String errorID, final String errorMessage) {
            final ActivityViewHost currentView = VerifyMainViewActivity.this.getMainView();
            // For error ids -1 and 10802, the checkout button is removed and addPayPalPayment runs
            // again. This is posted to the view, so it runs on the UI thread after this callback
            // returns, and nothing is rebuilt if the button is already gone. The failure event
            // below is sent for every error id.
            switch (errorID) {
                case "-1" :
                case "10802" :
                    // post to clean and recreate button
                    currentView.post( new Runnable() {
                        @Override
                        public void run() {
                               View payB = currentView.findViewWithId(PayPalCheckout.checkoutButtonId);
                               ViewGroup payP = (ViewGroup) currentView.findViewWithId(R.id.rlPaymentButtonParentView);
                               if (payB!=null)  {
                                   payP.removeView(payB);
                                   VerifyMainViewActivity.this.addPayPalPayment(currentView);
                               }
                        }
                    } );
                    break;
            }


            // send event that payment has failed
            VerifyMainViewActivity.this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
                    .sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Failed",
                            collectEmail(VerifyMainViewActivity.this.getMainView())
                    );
        }

        @Override
        public void paymentCanceled() {
            // send event that payment has been canceled
            VerifyMainViewActivity.this.getEventsInterface(VerifyMainViewActivity.this.getActivity())
                    .sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Canceled",
                            collectEmail(VerifyMainViewActivity.this.getMainView())
                    );
        }
    };



    // Adds a help item whose click opens a cancelable dialog listing the SMS and web service
    // options. Only the second entry, at index ITEM_INDEX 1, opens the registration packet URL;
    // tapping the SMS entry does nothing. Returning true marks the menu click as handled.
    private void addInfoButton(final Context context, SubMenuProvider menu) {
        MenuItem info   = menu.add(infoMenuItemId, context.getResources().getString(R.string.item_payments_method_label), R.drawable.help_draw_32, true);
        info.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            public static final int ITEM_INDEX=1;
            @Override
            public boolean onMenuItemClick(MenuItem v) {
                ListView lv = new ListView(context);
                Resources resources = context.getResources();
                String sms = resources.getString(R.string.payment_option_sms);
                String www = resources.getString(R.string.payment_option_web_service);
                String[] items = new String[] {sms, www};
                lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
                lv.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adaptView, View view, final int itemIndex, long l) {
                            if (itemIndex==ITEM_INDEX) {
                                UtilsIntent.openURL(view.getContext(), URLS.Torvavik.DatezoneMobiAddresses.ACCOUNT_REGISTRATION_PACKET_URL);
                            }
                        }
                });
                ExtendedDialog dialog = ExtendedDialog.createThemedDialog(
                        context,
                        context.getResources().getString(R.string.payment_options_title),
                        resources.getString(R.string.payment_info_intro_text)
                );
                dialog.addAdapterView(lv);
                dialog.setCancelableAll(true);
                dialog.show();
                return true;
            }
        });
    }

    /**
     * Gets executor wrapper for processor action.
     *
     * @return the executor processor
     */
    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Runnables run on the priority executor that PoolApp provides for the context from
        // getRRContext.
        Context xContext = this.getRRContext();
        return PoolApp.pEx(    xContext     );
    }
}
