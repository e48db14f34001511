/*
 * Builds a ranking search form shown as a pager page, colours its rows, spinners and buttons from
 * the settings colours, and wires its show button to a FetchRatesOnClickListener. When the
 * arguments mark it as opened from the content activity, it also shows auth-code and email fields
 * and adds BitPay and PayPal purchase buttons. A confirmed payment leads to generateCode, whose
 * reply and any validation reply come back through onRawResponseSerializable and are told apart by
 * request code. Gallery results arrive in onGalleryHolder, which appends a results fragment to the
 * pager or swaps it into a ContentActivityCallbacks activity. onFragmentLaidOut then updates that
 * fragment and scrolls to the last page, and failures funnel into onError, which reports them and
 * hides progress.
 */
package pl.torvavik.projects.android.datezone.gui.ranks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.model.Invoice;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.ObserveLaidOutFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.fragments.UpdatableFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.views.UtilsViewGroup;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.SubMenuProvider;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetMultipleRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.payments.bitpay.BitPayPayment;
import pl.torvavik.os.android.payments.paypal.OnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalCheckout;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.dotpay.DotpayQuery;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.gui.content.ContentActivityCallbacks;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.GalleryResponseHandler;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.FetchRatesOnClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

/**
 * Implements four callback interfaces so one instance serves as laid-out listener, progress
 * listener, processor of serializable responses and gallery listener; getNewShowMediaFragment and
 * GetRawSerializableResponse both receive this instance.
 */
public class RankingFragment extends PagerFragment implements ObserveLaidOutFragment.OnFragmentLaidOutListener, GetMultipleRawResponse.ProgressListener, GetRawSerializableResponse.RawSerializableProcessor, GalleryResponseHandler.GalleryResultListener {

    /**
     * Argument keys read in onGuardViewCreatedSuccess and isFromContentActivity; a missing key
     * reads as false.
     */
    public static final String agreementKey = "agreement_key";
    public static final String stdCompilantKey = "std_compilant_key";
    public static final String contentActivityKey = "content_act_key";
    /**
     * Request code matched in onRawResponseSerializable to route a reply to the registration-code
     * validation branch.
     */
    public static final int validationRequestCode = 5;
    /**
     * Sent as the code_type value by generateCode; a validation reply whose body contains this
     * prefix is checked with checkIsValidAdzCode instead of DotpayQuery.
     */
    public static final String codeTypePrefix = "CB_";
    /**
     * Request code that routes a code-generation reply to checkResponsCode.
     */
    private static final int codeGenerationRequestCode = 6;
    /**
     * Generated once per class load, so the email focus listener can find the BitPay button by
     * this id from the root view.
     */
    private static final int bitPayButtonId = UtilsViewsBase.generateViewId();
    private static final int menuGroupId = UtilsViewsBase.generateViewId();

    /**
     * Created only while null, so a re-created view reuses the existing listener together with the
     * hasRegCode value it was built with; a valid code reply clears its requirement and replays
     * its click.
     */
    private FetchRatesOnClickListener ratesClickListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view.
        return inflater.inflate(R.layout.ranks_search_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(final View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);

        ISettings settings = getSettings();

        Context context = settings.getContext();
        // Row backgrounds take the primary colour's bounded transparent colour, and spinners below
        // take the secondary one; each falls back to the ExtDrawable default when its setting is
        // null.
        int ranksSearchColor;
        if (settings.getPrimColor() != null) {
            ranksSearchColor = settings.getPrimColor().getBoundedTransExColor();
        }
        else {
            ranksSearchColor = ExtDrawable.getDEFAULT().getBoundedTransExColor();
        }
        view.findViewById(R.id.llRanksPeriod).setBackgroundColor(ranksSearchColor);
        view.findViewById(R.id.llRanksGender).setBackgroundColor(ranksSearchColor);
        view.findViewById(R.id.llRanksType).setBackgroundColor(ranksSearchColor);
        view.findViewById(R.id.llRanksAge).setBackgroundColor(ranksSearchColor);

        int ranksSearchItemColor;
        if (settings.getSecColor() != null) {
            ranksSearchItemColor = settings.getSecColor().getBoundedTransExColor();
        }
        else {
            ranksSearchItemColor = ExtDrawable.getDEFAULT().getBoundedTransExColor();
        }
        view.findViewById(R.id.spRanksPeriod).setBackgroundColor(ranksSearchItemColor);
        view.findViewById(R.id.spRanksType).setBackgroundColor(ranksSearchItemColor);
        view.findViewById(R.id.spRanksGender).setBackgroundColor(ranksSearchItemColor);
        view.findViewById(R.id.spRanksAge).setBackgroundColor(ranksSearchItemColor);

        // Each button receives its own copy of the drawable so two views never hold the same
        // drawable instance.
        Drawable drawable;
        if (settings.getPrimColor() != null) {
            drawable =  settings.getPrimColor().copy(context);
        }
        else {
            drawable =  ExtDrawable.getDEFAULT().copy(context);
        }
        view.findViewById(R.id.btShow).setBackground(drawable);

        if (settings.getPrimColor() != null) {
            drawable =  settings.getPrimColor().copy(context);
        }
        else {
            drawable =  ExtDrawable.getDEFAULT().copy(context);
        }
        view.findViewById(R.id.btClearSearch).setBackground(drawable);

        // Without arguments both flags stay false, which hides the agreement widgets;
        // fromContentActivity is read separately and is also false then.
        Bundle args = getArguments();
        boolean agreementNeeded = false;
        boolean stdCompilant = false;
        boolean fromContentActivity = isFromContentActivity(this);
        if(args != null) {
            agreementNeeded = args.getBoolean(RankingFragment.agreementKey);
            stdCompilant = args.getBoolean(RankingFragment.stdCompilantKey);
        }
        // True only for a standards-compliant fragment opened from the content activity; it
        // reaches the listener only when the listener is first created.
        boolean hasRegCode = stdCompilant && fromContentActivity;

        Activity activity = getActivity();
        Resources resources = activity.getResources();
        TextView rankIntro = (TextView)view.findViewById(R.id.tvRanksWithoutLoginIntro);
        // Replaces CRLF sequences in the resource text with the platform line separator before it
        // is wrapped as spannable text.
        String RANK_BROWSER_INFO = resources.getString(R.string.tvContentWithoutLoginIntro_text).replace(AsciiStrings.STRING_CRLF,System.getProperty("line.separator"));
        SpannableStringBuilder sps = new SpannableStringBuilder(RANK_BROWSER_INFO);
        EditText authCode = (EditText)view.findViewById(R.id.etAuthCode);
        View cbAgree = view.findViewById(R.id.cbRanksWithNoLoginWarning);
        EditText email = (EditText)view.findViewById(R.id.etEmail);
        if(!agreementNeeded) {
            rankIntro.setVisibility(View.GONE);
            cbAgree.setVisibility(View.GONE);
        }
        else {
            rankIntro.setVisibility(View.VISIBLE);
            cbAgree.setVisibility(View.VISIBLE);
        }

        if(fromContentActivity) {
            // The BitPay button is added first, so it becomes an anchor for later children of the
            // payment parent, and PayPal setup then focuses the email field.
            addBitPayPayPayments(getMainView());
            addPayPalPayment(getMainView());
            authCode.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);
        }
        else {
            authCode.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }

        if(fromContentActivity) {
            // Title and subtitle are changed only in content activity mode; the action bar is
            // obtained from the host activity's bind helper.
            ActionBar ab = getMainViewActivity().getActionBarTryBind();
            ab.setTitle(R.string.content_browser);
            ab.setSubtitle(R.string.btContentWithoutLogin_text);
        }

        rankIntro.setText(sps, TextView.BufferType.SPANNABLE);
        if(this.ratesClickListener==null) {
            ratesClickListener = new FetchRatesOnClickListener(
                    this,
                    hasRegCode
            );
        }
        // btViewFilm is the same btShow view coloured above; its click runs the shared rates
        // listener.
        ThinButton btViewFilm = (ThinButton)view.findViewById(R.id.btShow);

        if (settings.getPrimColor() != null) {
            drawable =  settings.getPrimColor().copy(context);
        }
        else {
            drawable =  ExtDrawable.getDEFAULT().copy(context);
        }
        btViewFilm.setBackground(drawable);
        btViewFilm.setOnClickListener(ratesClickListener);
        Spinner spType = (Spinner)view.findViewById(R.id.spType);
        ThinButton btClearSearch = (ThinButton)view.findViewById(R.id.btClearSearch);
        // Uses the settings caution drawable when a primary colour is set, otherwise the default
        // caution drawable, each as a fresh copy.
        btClearSearch.setBackground(
                settings.getPrimColor() != null ?
                        settings.getCaution().copy(context) :
                        ExtDrawable.getDefaultCaution().copy(context)
        );
        // Clearing removes pager pages from index 1 onward, keeping the page at index 0; it does
        // nothing without a pager host, a fragment list, fragments or a view pager.
        btClearSearch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PagerHost<PagerFragment> pager = getIPagered();
                        if(pager!=null) {
                            Vector<PagerFragment> fragments = pager.returnFragmentsVector();
                            if(fragments!=null) {
                                int size = fragments.size();
                                if(size>0) {
                                    ViewPager viewPager = pager.getPager();
                                    if(viewPager!=null)
                                        viewPager.clearFrom(1,true);
                                }
                            }

                        }
                    }
                }
        );

    }

    /**
     * Returns false for a null fragment, missing arguments or a missing content activity flag.
     */
    private boolean isFromContentActivity(Fragment fr) {
        Bundle args = fr!=null?fr.getArguments():null;
        return args!=null && args.getBoolean(contentActivityKey);
    }

    /**
     * Adds one item in menuGroupId with the payment-methods label and help icon; its click opens a
     * cancelable themed dialog listing the PayPal, bitcoin and SMS option texts, and returns true
     * so the click is consumed.
     */
    private void addInfoButton(final Context context, SubMenuProvider menu) {
        MenuItem item = menu.add(
                menuGroupId,
                context.getResources().getString(R.string.item_payments_method_label),
                R.drawable.help_draw_32,
                true);
        item.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ListView v = new ListView(context);
                        Resources res =  context.getResources();
                        String paypal = res.getString(R.string.payment_option_paypal2);
                        String bitCoins = res.getString(R.string.payment_option_bitcoins2);
                        String sms = res.getString(R.string.payment_option_sms2);
                        v.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,new String[]{paypal,bitCoins,sms}));
                        ExtendedDialog d =
                                ExtendedDialog.createThemedDialog(
                                        context,
                                        context.getResources().getString(R.string.payment_options_title),
                                        res.getString(R.string.payment_info_intro_text));
                        d.addAdapterView(v);
                        d.setCancelableAll(true);
                        d.show();

                        return true;
                    }
                }
        );
    }

    /**
     * Creates a small ThinButton in the payment parent, below the parent's last child unless the
     * helper returns -2, in which case no BELOW rule is added; a click checks the email and
     * requests a BitPay invoice.
     */
    private void addBitPayPayPayments(final View registrationView) {

        RelativeLayout regButtonParent = (RelativeLayout)registrationView.findViewById(R.id.rlPaymentButtonParentView);
        ThinButton bitPayButton = new ThinButton(
                regButtonParent.getContext(),
                null,
                R.attr.buttonStyleSmall
        );
        final RelativeLayout.LayoutParams lpfs = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lpfs.bottomMargin=25;
        int prevId = UtilsViewGroup.getIdOfLastView(regButtonParent);

        if(prevId!=-2){
            lpfs.addRule(RelativeLayout.BELOW,prevId);
        }
        bitPayButton.setLayoutParams(lpfs);
        // The static id lets addPayPalPayment's focus listener find this button by id.
        bitPayButton.setId(bitPayButtonId);

        regButtonParent.addView(bitPayButton);
        Drawable dr = getResources().getDrawable(R.drawable.bitcoins_here);
        // The resource is cast to BitmapDrawable and its bitmap rescaled to 300 by 300 for the
        // left compound drawable.
        dr = new BitmapDrawable(UtilsGraphics.createScaledBitmap(((BitmapDrawable) dr).getBitmap(), 300, 300, false));

        bitPayButton.setText(R.string.pay_with_bitpay);
        bitPayButton.setBackground(getSettings().getPrimColor().getDrawable());
        bitPayButton.setCompoundDrawablesWithIntrinsicBounds(dr,null,null,null);
        bitPayButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.setEnabled(false);
                        final String email = collectEmail(registrationView);
                        // Accepts any non-empty text containing the at sign, so "a@" passes while
                        // "abc" shows the toast below.
                        if(email != null && !email.isEmpty() && email.contains(AsciiStrings.STRING_AT)) {
                            // Requests an invoice for 2.0 PLN with the entered email; the callback
                            // receives the SDK object and the promised invoice.
                            BitPayPayment.bitPayPayment(v.getContext(), BitPayPayment.bitPayApiKey,2.0,"PLN",email,
                                    new BitPayPayment.OnBitPayPayment() {
                                        @Override
                                        public void onBitpay(BitPayAndroid bitpay,Invoice promised) {
                                            // Watches invoice progress: when the first progress
                                            // item's t() value is "paid" or "paidOver",
                                            // generateCode receives that item's r() value and the
                                            // email read again from the main view at that moment,
                                            // so later edits to the field are used.
                                            BitPayAndroid.b_2 waitForPayment =new BitPayAndroid.b_2(bitpay) {

                                                @Override
                                                protected void onProgressUpdate(Invoice... progress) {
                                                    super.onProgressUpdate(progress);
                                                    if(progress!=null && progress.length > 0) {
                                                        Invoice state = progress[0];
                                                        String is = state.t();
                                                        if(is.equals("paid") || is.equals("paidOver")) {
                                                            generateCode(
                                                                    state.r(),
                                                                    collectEmail(RankingFragment.this.getMainView())
                                                            );
                                                            this.cancel(true);
                                                        }

                                                    }
                                                }
                                            };
                                            // Starts the watcher with the promised invoice's r()
                                            // value.
                                            waitForPayment.execute(promised.r());


                                        }
                                    });
                        }
                        else {
                            DialogUtils.threadShortToast(v.getContext(),"Wrong email!");
                        }
                    }
                }
        );
    }

    /**
     * Joins unencoded paypal_key, user_email and code_type pairs into one string, used both as the
     * wrapped serializable (later quoted in the error message) and as the request body sent to the
     * registration-code address; request code 6 routes the reply to checkResponsCode. Both PayPal
     * success and a paid BitPay invoice call this.
     */
    protected void generateCode(String paypalKey,String buyerEmail) {
        String paypalKeyPair = UtilsHttp.getPairUnEncoded("paypal_key",paypalKey);
        String buyerEmailPair = UtilsHttp.getPairUnEncoded("user_email",buyerEmail);
        String codeType = UtilsHttp.getPairUnEncoded("code_type",codeTypePrefix);
        String data = UtilsHttp.joinPairs(paypalKeyPair, buyerEmailPair,codeType);
        GetRawSerializableResponse getPost = new GetRawSerializableResponse<>(
                this,
                new GetRawSerializableResponse.SerializableWrapper(data),
                URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE,
                data,
                codeGenerationRequestCode
        );

        this.submitTaskOnBaseActivityExecutor(getPost, 10);
    }

    /**
     * Only a 200 reply with a body is parsed; status "66" leads to onCodeGenerated and any other
     * status does nothing. A non-200 or empty reply raises an exception quoting the request data,
     * and every exception here, including bad JSON or a missing status key, goes to onError with
     * the code-generation request code.
     */
    private void checkResponsCode(HttpRawResponse response,Serializable ser,View view) {
        try {
            if(response!=null && response.isStatus200() && response.hasBody()) {
                HashMap<String,String> res = JsonMap.getAsMap(new JSONObject(response.getBody()));
                if(res.get("status").equals("66")) {
                    onCodeGenerated(res,view);
                }
            }
            else {
                String shortenReturn = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(String.class, ser);
                throw new InstanceCreationException("There was an error during code generation. Pleas contact/email app developer providing code: " + shortenReturn);
            }
        }
        catch(Exception e) {
            onError(codeGenerationRequestCode,ser,e);
        }
    }

    /**
     * Puts creation_code into the auth-code field of the main view and shows it as that field's
     * error text, label plus code plus email notice, then removes all payment buttons from the
     * container found in the given view.
     */
    private void onCodeGenerated(HashMap<String,String> res,View view)  {
        String code = res.get("creation_code");
        EditText codeView =
                (EditText)getMainView().findViewById(R.id.etAuthCode);
        codeView.setText(code);
        Resources resources = codeView.getContext().getResources();
        codeView.setError(resources.getString(R.string.your_code_label) + code + resources.getString(R.string.we_sent_it_to_email));
        ((ViewGroup)view.findViewById(R.id.rlPaymentButtonParentView)).removeAllViews();
    }

    /**
     * Protected, so a subclass can change which root the payment callbacks and response handling
     * search.
     */
    protected View getMainView() {
        return getView();
    }

    /**
     * Hooks the email field's focus changes, creates the PayPal payment for 1.63 PLN, quantity 1,
     * with 0.37 passed as given, places it in the payment parent, relabels part of it
     * reflectively, and finally focuses the email field.
     */
    private void addPayPalPayment(final View registrationView) {
        Resources res = registrationView.getContext().getResources();
        RelativeLayout regButtonParent = (RelativeLayout)registrationView.findViewById(R.id.rlPaymentButtonParentView);
        EditText email = (EditText) registrationView.findViewById(R.id.etEmail);
        email.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Runs on both focus gain and loss; both payment buttons are shown only
                        // while the text contains the at sign.
                        boolean contains = ((EditText)v).getText().toString().contains(AsciiStrings.STRING_AT);
                        View mV = v.getRootView();
                        // Looked up from the root view because the buttons live in the payment
                        // parent, not under the email field.
                        View btn= mV.findViewById(PayPalCheckout.checkoutButtonId);
                        if(btn!=null)
                            btn.setVisibility(contains ? View.VISIBLE : View.GONE);

                        btn= mV.findViewById(bitPayButtonId);
                        if(btn!=null)
                            btn.setVisibility(contains ? View.VISIBLE : View.GONE);
                    }
                }
        );

        String purchaseItemText = res.getString(R.string.content_browser_code_purchase_item_text);

        // Reads the member named m from the object createPayment returns, without a checked type,
        // so it is handled as Object below.
        Object etPay =
                ReflectionsBase.getFromObjectClassUnchecked(
                        PayPalInstance.createPayment(
                                "seller@shop.example", //paypal
                                "PLN", //currency
                                "1.63",
                                1,
                                "0.37",
                                purchaseItemText,
                                regButtonParent,
                                paypalCallbacks
                        ), "m", false
                );
        String text = res.getString(R.string.deliver_with_text)+AsciiStrings.STRING_EMPTY;
        try {
            // getDeclaredMethod finds only a setText declared directly on etPay's own class, not
            // an inherited one; each reflection failure is printed and setup continues without the
            // new label.
            Method mt = etPay.getClass().getDeclaredMethod("setText",CharSequence.class);
            UtilsAccessible.setAccessible(mt,true);
            mt.invoke(etPay,text);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Requesting focus after the listener is installed lets a focus change run that listener,
        // hiding the buttons while the field has no at sign.
        email.requestFocus();
    }

    /**
     * Returns null for a null view, otherwise the field text, which may be empty; callers check
     * it.
     */
    private String collectEmail(View registrationView) {
        return registrationView!=null ? ((EditText) registrationView.findViewById(R.id.etEmail)).getText().toString() : null;
    }

    @Override
    public void onUpdateFragment(boolean forUpdatedContent, int forceReason) {
        super.onUpdateFragment(forUpdatedContent, forceReason);
    }

    @Override
    public String onGetTitle(Context context) {
        // Null context gives a null title.
        return context!=null ? context.getResources().getString(R.string.ranks_browser) : null;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Executor comes from PoolApp for the current activity.
        return  PoolApp.pEx(getActivity());
    }

    /**
     * Initialised with the fragment, so it exists before onGuardViewCreatedSuccess passes it to
     * createPayment; the instance initializer enables it once at construction. Success generates a
     * code from the payment ID and the current email, and cancellation does nothing.
     */
    OnPayPalPaymentResult paypalCallbacks = new PayPalPaymentCallbacks() {
        {
            this.setEnabled(true);
        }

        @Override
        public void paymentSucceeded(String paymentID) {
            generateCode(paymentID, collectEmail(getMainView()));
        }

        @Override
        public void paymentCanceled() {
        }

        @Override
        public void paymentFailed(String errorID, String errorMessage) {
            final View mainView = getMainView();
            switch (errorID) {
                // Only error IDs "-1" and "10802" rebuild the payment; the work is posted to the
                // main view's queue, and runs only if the checkout view is still found, removing
                // it before adding a fresh payment.
                case "-1":
                case "10802":
                    mainView.post(
                            new Runnable() {
                                @Override
                                public void run() {

                                    View laidOutWebView = mainView.findViewById(PayPalCheckout.checkoutButtonId);
                                    ViewGroup buttnContainer = ((ViewGroup) mainView.findViewById(R.id.rlPaymentButtonParentView));
                                    if (laidOutWebView != null) {
                                        buttnContainer.removeView(laidOutWebView);
                                        addPayPalPayment(mainView);
                                    }
                                }
                            }
                    );
                default:
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dispatches by request code; any other code is ignored.
     */
    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse response, Serializable ser) {
        switch (requestCode) {

            case validationRequestCode :
                try {
                    if(response!=null && response.isStatus200() && response.hasBody()) {
                        // The prefix decides the check: a body containing it is read as JSON by
                        // checkIsValidAdzCode, otherwise DotpayQuery validates the raw response.
                        boolean jsonFormat = response.getBody().contains(codeTypePrefix);
                        if(!(jsonFormat ? checkIsValidAdzCode(response) : DotpayQuery.isValidRegCode(response))) {
                            Activity activity = this.getActivity();
                            Resources resources = activity.getResources();
                            String REG_CODE_NEED = resources.getString(R.string.regCodeNeedText);
                            MessageManager mng = MessageManager.SYSTEM;
                            // The negative message is stored under 10 and the same number is
                            // handed to the inform handler, so the two must stay equal.
                            mng.addNew(10, mng.createNewNegativeMessage(REG_CODE_NEED));
                            useInformHandlerToCheckError(10);
                        }
                        else {
                            // A valid code lifts the listener's requirement and replays its click
                            // with the root view, so the pending search runs without another tap.
                            if(ratesClickListener!=null) {
                                ratesClickListener.setRegCodeRequired(false);
                                ratesClickListener.onClick(getView());
                            }
                        }
                    }
                    else {
                        // Non-200 or bodyless replies become an exception so they take the same
                        // onError path as parse failures.
                        throw new InstanceCreationException("Server response error. Pleas contact app publisher.");
                    }
                }
                catch(Exception e) {
                    onError(validationRequestCode,e);
                }

               break;
            case codeGenerationRequestCode :
                try {
                    // checkResponsCode already catches its own exceptions and reports them with
                    // the code-generation request code.
                    checkResponsCode(response, ser, getMainView());
                }
                catch(Exception e) {
                    onError(validationRequestCode,e);
                }
                break;
        }

    }

    @Override
    public void onMultipleRawResponse(int requestCode, List<IHttpRawResponse> responses) {

    }

    /**
     * Drops the serializable and reports through the two-argument onError.
     */
    @Override
    public void onError(int requestCode, Serializable ser, Exception e) {
        onError(requestCode,e);
    }

    @Override
    public Context getRRContext() {
        // Returns the host activity, null once the fragment is detached.
        return getActivity();
    }


    /**
     * Reads the top-level "result" string, removes every STRING_OSB and STRING_CSB from it, parses
     * the rest as JSON and reads valid_ms as a long. The code is valid only when 0 < valid_ms <
     * 86400 (24*60*60): "3600" gives true, "0" or "86400" give false. Any missing key, bad JSON or
     * non-number leaves false.
     */
    private boolean checkIsValidAdzCode(HttpRawResponse response) {
        boolean withinLimit = false;
        try {
            String innerResult = JsonMap.getAsMap(
                    new JSONObject(response.getBody())).
                    get("result").
                    replace(AsciiStrings.STRING_OSB, AsciiStrings.STRING_EMPTY).
                    replace(AsciiStrings.STRING_CSB, AsciiStrings.STRING_EMPTY);
            String value = new JSONObject(innerResult).getString("valid_ms");
            long valid_ms = Long.parseLong(value);
            withinLimit = valid_ms > 0 & valid_ms < 24 * 60 * 60;
        } catch (Exception e) {
        }
        return withinLimit;
    }

    /**
     * Reports through the inform handler under 16 whatever the request code; a failure to do so is
     * only printed, and progress is hidden in every case.
     */
    @Override
    public void onError(int request_code, Exception e) {
        try {
            sendExceptionViaInformHandler(16, e);
        } catch (java.lang.InstantiationException e1) {
            e1.printStackTrace();
        }
        hideProgress();
    }

    @Override
    public String getCookies() {
        // Builds the cookie string of the current user's web part for the user's content language
        // or the default supported one.
        ISessionManager fragmentSesMan = getFragmentSessionManager();
        return fragmentSesMan.getCurrentUser().getUserWebPart().getCookieStringForLang(fragmentSesMan.getSettings().getUserContentLangOrDefaultSupported());
    }

    // gallery result handling

    public ShowRankProfilesGridClickableItemSearchFragment getNewShowMediaFragment(ObserveLaidOutFragment.OnFragmentLaidOutListener<UpdatableFragment> o,GalleryItemHolder holder, int id) {
        // Builds a new results fragment with the given id, arguments from the holder's bundle or
        // null without a holder, and the given laid-out listener; the casts are needed because
        // each setter returns a base type.
        return (ShowRankProfilesGridClickableItemSearchFragment)((ShowRankProfilesGridClickableItemSearchFragment)new ShowRankProfilesGridClickableItemSearchFragment()
                .setId(id).setArgumentsWithReturn(holder!=null ? holder.holderIntoBundle() : null))
                .setOnLaidOutListener(o);
    }

    /**
     * With a pager host the new fragment's id is the current fragment count, so with 2 pages it
     * gets id 2; without one, progress is hidden and, if the activity implements
     * ContentActivityCallbacks, the fragment with id 1 replaces the activity's root child.
     */
    @Override
    public void onGalleryHolder(final GalleryItemHolder holder, int requestCode) {
        PagerHost iPager = this.getIPagered();
        if(iPager != null) {
            int id = iPager.returnFragmentsVector().size();
            final ShowMediaGridClickableItemFragment cont  = this.getNewShowMediaFragment(this,holder,id);
            final ViewPager pager = iPager.getPager();
            TabLayout tabLayout  =pager.getTabLayoutRef();
            if(tabLayout != null) {
                // Installed before addNewFragment so the new tab is seen when laid out; matching
                // is by tab text, so any tab whose text equals the fragment's title triggers
                // onFragmentLaidOut.
                tabLayout.setOnTabAddedListener(new TabLayout.IOnTabAddedListener() {
                    @Override
                    public void onAllTabsLaidOut(TabLayout tabLayout) {

                    }

                    @Override
                    public void onSingleTabsLaidOut(TabLayout tabLayout, TabLayout.Tab container) {
                        if(container.getText().equals(cont.getTitle(tabLayout.getContext()))) {
                            RankingFragment.this.onFragmentLaidOut(cont);
                        }
                    }
                });
            }
            pager.addNewFragment(cont);
        }
        else {
            hideProgress();
            Activity act = this.getActivity();
            if(act!=null && ContentActivityCallbacks.class.isAssignableFrom(act.getClass())) {
                ContentActivityCallbacks acti = (ContentActivityCallbacks)act;
                acti.swapRootChildFragment(this.getNewShowMediaFragment(acti,holder,1));
            }
        }
    }

    @Override
    public void onFragmentShow(int flags) {
        super.onFragmentShow(flags);
    }

    /**
     * Only NonUpdatablePagerFragment instances are updated and scrolled to; progress is hidden for
     * every call, including a null fragment.
     */
    @Override
    public void onFragmentLaidOut(ObserveLaidOutFragment fragment) {
        if(fragment != null && NonUpdatablePagerFragment.class.isAssignableFrom(fragment.getClass())) {
            NonUpdatablePagerFragment newFragment = (NonUpdatablePagerFragment) fragment;
            newFragment.onUpdateFragment(true,2);// firstly update fragment

            // The scroll happens only on the first layout, because the seen flag is set before
            // posting.
            if(!newFragment.wasAlreadySeen()) {
                newFragment.setWasAlreadySeen(true);
                final PagerHost pager = this.getIPagered();
                final ViewPager vpager = pager!=null ? pager.getPager() : null;
                if(vpager !=null) {
                    // Posted so the adapter count includes the new page; with 3 pages it moves to
                    // position 2, and a single page is left in place.
                    vpager.post(new Runnable() {
                        @Override
                        public void run() {
                            PagerFragmentAdapter padapter = vpager.getAsPagerFragmentAdapter();
                            if (padapter != null) {
                                int count = padapter.getCount();
                                if(count>1) {
                                    int newPos = count - 1;
                                    vpager.setCurrentItem(newPos);

                                }
                            }
                        }
                    });
                }

            }
        }

        hideProgress();
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    /**
     * Returns the localized OK text, or an empty string when the liner has no view.
     */
    @Override
    public String onLinerShow(Liner linerInstance) {
        View view = linerInstance.getView();
        Context ctx = null;
        if(view!=null)
            ctx = view.getContext();

        return  ctx != null ? ctx.getResources().getString(R.string.OK) : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The info item is added only to a SubMenuProvider menu, in content activity mode, when
        // the "uncut" setting is off; super runs for every menu afterwards.
        if(menu != null && SubMenuProvider.class.isAssignableFrom(menu.getClass())) {
            if(isFromContentActivity(this) && !getSettings().is("uncut")) {
                addInfoButton(getActivity(), (SubMenuProvider) menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
