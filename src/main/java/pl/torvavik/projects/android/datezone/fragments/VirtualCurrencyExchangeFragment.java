/*
 * Builds a screen that lists every packet that can be bought with the virtual currency balance,
 * shows each one's rate, and lets the user turn balance into a generated code. Each table row's
 * redeem button opens a PaymentDialog. The dialog joins the account query with packet, rate and
 * currency pairs and runs a GetRawSerializableResponse on the app's priority executor. The
 * fragment itself is the RawResponseCallback, so success arrives in onPayResult and failure in
 * onError. onPayResult parses the JSON reply and then either reports the service error or appends
 * the new code as a row in the same table found by R.id.tlVirtualCurrencyAccountExchangeTable.
 * Both paths refresh the balance text from that reply.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.ServiceErrorException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * The type Virtual currency account exchange fragment.
 */
public class VirtualCurrencyExchangeFragment extends VirtualCurrencyFragment implements RawResponseCallback {

    /**
     * Passed as the last constructor argument of every GetRawSerializableResponse that
     * PaymentDialog starts.
     */
    private static final int RETRY_COUNT = 10;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The layout is inflated unattached (false), because the fragment framework adds the
       // returned view to the container itself.
       return inflater.inflate(R.layout.exchange_vcurrency_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        // The superclass runs first; only then is the root view disabled and the table filled.
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        view.setClickable(false);
        view.setFocusable(false);
        view.setEnabled(false);
        LinearLayout llCurrBalance = (view!=null?(LinearLayout)view.findViewById(R.id.ll_current_balance):null);
        // The balance header takes its background from the primary colour in the current settings.
        llCurrBalance.setBackgroundColor(getSettings().getPrimColor().getColorOfDrawable());
        TableLayout tableLayoutGather = (TableLayout) view.findViewById(R.id.tlVirtualCurrencyAccountExchangeTable);
        Map<Integer, Float> packetMap = Packet.getAvailablePacketsForExchange();
        // A null packet map leaves the iterator null, so the loop never runs and the table keeps
        // only its static content. The recolouring at the end still runs.
        Set<Map.Entry<Integer, Float>> entries = (packetMap != null) ? packetMap.entrySet() : null;
        Iterator<Map.Entry<Integer, Float>> entryIterator = (entries != null) ? entries.iterator() : null;
        while (entryIterator != null && entryIterator.hasNext()) {
            Map.Entry<Integer, Float> next = entryIterator.next();
            // These are final because the redeem click listener below captures them, one pair per
            // row.
            final Integer packetId  = next.getKey();
            final Float exchangeRate = next.getValue();
            TableRow trExchangeCodeMail = new TableRow(getActivity());
            ViewGroup.LayoutParams lpTrExchangeCodeMail = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trExchangeCodeMail.setLayoutParams(lpTrExchangeCodeMail);
            TextView colTrExchangeCodeMailName = new TextView(getActivity());
            colTrExchangeCodeMailName.setGravity(Gravity.CENTER_HORIZONTAL);
            String pMailName = Packet.toString(packetId, getActivity());
            colTrExchangeCodeMailName.setText(pMailName);
            TextView colTrExchangeCodeMailVal = new TextView(getActivity());
            colTrExchangeCodeMailVal.setGravity(Gravity.CENTER_HORIZONTAL);
            // The value column is the rate, the space constant and the literal label. For example,
            // a rate of 2.5f shows as 2.5, a space, then DZ.
            colTrExchangeCodeMailVal.setText(exchangeRate + AsciiStrings.STRING_SPACE + "DZ");
            ThinButton colTrExchangeCodeMailRedeem = new ThinButton(getActivity());
            colTrExchangeCodeMailRedeem.setText(R.string.redeem_text);
            colTrExchangeCodeMailRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Resources resources = context.getResources();
                    String title = resources.getString(R.string.confirm_transaction_title);
                    Class dialogClass = PaymentDialog.class;
                    String text = resources.getString(R.string.you_are_going_to_exchange_text);
                    PaymentDialog themedDialog;
                    try {
                        // If the dialog cannot be created, the stack trace is printed and the
                        // error is reported to the user.
                        themedDialog = (PaymentDialog) ExtendedDialog.createThemedDialogOrThrow(dialogClass,context,getFragmentSessionManager(),false,title,text);
                        // The current account is wrapped as a VirtualCurrencyAccountUser, which
                        // provides both the domain value checked below and the base query the
                        // dialog sends.
                        VirtualCurrencyAccountUser virtualCurrencyAccountUser = VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(getVirtualCurrencyAccount(),null);
                        themedDialog.setPayment(VirtualCurrencyExchangeFragment.this,packetId,"DZ",exchangeRate,virtualCurrencyAccountUser);
                        // For an account whose domain-with-version differs from this literal, the
                        // dialog still opens. It shows a not-supported message and is marked
                        // cancelled, so its generate button is removed and a tap on it would only
                        // dismiss.
                        if (!"v2.app.example".equals(virtualCurrencyAccountUser.getAccountDomainWithVersion())) {
                            themedDialog.setMessage(R.string.error_virtual_currency_domain_not_supported_text);
                            // This must come after setPayment, because setPayment adds button 22,
                            // and setPaymentCanceled(true) removes it.
                            themedDialog.setPaymentCanceled(true);
                        }
                        themedDialog.show();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                        // A dialog that cannot be created is reported through the fragment's own
                        // onError, under the same request code 29 used for payment failures.
                        onError(29, null, e);
                    }
                }
            });
            trExchangeCodeMail.addView(colTrExchangeCodeMailName);
            trExchangeCodeMail.addView(colTrExchangeCodeMailVal);
            trExchangeCodeMail.addView(colTrExchangeCodeMailRedeem);
            tableLayoutGather.addView(trExchangeCodeMail);
        }
        UtilsGraphics.traversalColorizeTabLayout(tableLayoutGather,true, getSettings());
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        return (context!=null) ? context.getResources().getString(R.string.virtual_currency_account_exchange_fragment_title):null;
    }


    /**
     * Confirmation dialog for one exchange. setPayment wires a cancel button and a generate
     * button. When generate is tapped, the dialog sends the request and then waits with its
     * buttons removed until a processor callback dismisses it.
     */
    private class PaymentDialog extends ExtendedDialog {

        /**
         * This flag is read when generate is clicked, not when the button is created, so
         * setPaymentCanceled can be called after setPayment and still take effect.
         */
        private boolean paymentCanceled = false;

        public PaymentDialog(Context context, IBinder windowToken, CharSequence title, CharSequence message) {
            super(context, windowToken, title, message);
        }

        /**
         * set payment details and button name/events to commit this payment
         *
         * @param iPayCallback receives the payment result or error
         */
        public void setPayment(final RawResponseCallback iPayCallback, final int packetId, final String currencyName, final Float exchangeRate, final VirtualCurrencyAccountUser vcau) {
            setDismissButton(getResources().getString(R.string.cancel_text));
            setButton(22, getResources().getString(R.string.generate_text), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentCanceled) {
                        dismiss();
                    } else {
                            // Each value becomes one unencoded pair. For example, packetId 3 and a
                            // rate of 2.5f give pairs built from "packet"/"3" and
                            // "exchange_rate"/"2.5". These are joined after the account's own
                            // query for "gfab".
                            String pairPacketId = UtilsHttp.getPairUnEncoded("packet",String.valueOf(packetId));
                            String pairPacketExchangeRate = UtilsHttp.getPairUnEncoded("exchange_rate",String.valueOf(exchangeRate));
                            String pairPacketCurrency = UtilsHttp.getPairUnEncoded("currency",currencyName);
                            String query = UtilsHttp.joinPairs(vcau.getQuery("gfab"), pairPacketId, pairPacketExchangeRate, pairPacketCurrency);
                            // The processor forwards every outcome to iPayCallback, which here is
                            // the fragment. It also takes the context and settings the request
                            // needs from that callback.
                            GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<>(new GetRawSerializableResponse.RawSerializableProcessor() {
                                @Override
                                public PriorityExecutor getExecutorProcessor() {
                                    // The executor is looked up from the callback's context at run
                                    // time.
                                    return PoolApp.pEx(getRRContext());
                                }

                                @Override
                                public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable serializable) {
                                    // Success and failure both dismiss the dialog after
                                    // forwarding, so the wait message set below never stays on
                                    // screen after a reply.
                                    if (iPayCallback != null) {
                                        iPayCallback.onPayResult(requestCode, httpRawResponse, serializable);
                                    }
                                    dismiss();
                                }

                                @Override
                                public void onError(int requestCode, Serializable serializable, Exception e) {
                                    if (iPayCallback != null) {
                                        iPayCallback.onError(requestCode, serializable, e);
                                    }
                                    dismiss();
                                }

                                @Override
                                public Context getRRContext() {
                                    return (iPayCallback != null) ? iPayCallback.getContext() : null;
                                }

                                @Override
                                public ISettings getSettings() {
                                    return (iPayCallback != null) ? iPayCallback.getSettings() : null;
                                }

                                @Override
                                public String getCookies() {
                                    return null;
                                }
                            }, new GetRawSerializableResponse.SerializableWrapper(query),
                                    URLS.Torvavik.ClientServiceAddresses.GET_NEW_CODE_FROM_BALANCE, query, RETRY_COUNT);
                            // The same query string is given both as the serializable payload and
                            // as the request query. The request is queued on the executor, and the
                            // dialog switches to the wait message straight away.
                            getRawSerializableResponse.executeSelfOnProcessor();
                            setMessage(getResources().getString(R.string.please_wait_processing_data));
                            // Removing the buttons after queuing leaves no way to send a second
                            // request from this dialog while the first one is pending.
                            removeButton(23);
                            removeButton(22);
                    }
                }
            });
        }

        /**
         * Sets payment canceled.
         *
         * @param canceled the canceled
         */
        public void setPaymentCanceled(boolean canceled) {
            paymentCanceled = canceled;
            // Passing false only clears the flag; it does not restore a generate button that was
            // already removed.
            if(canceled) {
                removeButton(22);
            }

        }
    }

    @Override
    public void onPayResult(int requestCode, HttpRawResponse httpRawResponse, Serializable serializable) {
        // If the reply cannot be turned into a map, nothing happens here: no message, no row and
        // no balance update.
        HashMap<String,String> stringStringHashMap = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);
        if (stringStringHashMap!=null) {
            String result = stringStringHashMap.get("result");
            View view = getView();
            // A result of "error" is reported as a ServiceErrorException built from the whole
            // reply map. The balance is still refreshed from that map, and showBallance handles a
            // null view.
            if (result!=null && result.equals("error")) {
              onError(29,serializable, new ServiceErrorException(stringStringHashMap));
              showBallance(view, stringStringHashMap);
            } else {
                // A missing view or table, for example after the fragment's view is gone, drops
                // the generated code without showing it.
                if (view!=null) {
                    TableLayout tableLayoutGather = (TableLayout) view.findViewById(R.id.tlVirtualCurrencyAccountExchangeTable);
                    if (tableLayoutGather!=null) {
                        String packetIdString = stringStringHashMap.get("packet");
                        // The packet id comes back as a string in the reply and is converted back
                        // to an id only to label the new row.
                        int packetId = Packet.toId(packetIdString);
                        addGeneratedCode(tableLayoutGather,stringStringHashMap.get("creation_code"), packetId);
                        try {
                            // If building the positive message throws, the balance update on the
                            // next line is skipped and the exception goes to onError instead.
                            sendErrorMessageViaInformHandler(29, MessageManager.SYSTEM.createNewPositiveMessage(view.getResources().getString(R.string.code_generate4d_and_added_to_table)));
                            showBallance(view, stringStringHashMap);
                        } catch (java.lang.InstantiationException e) {
                           onError(29,serializable, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Show bAllance.
     *
     * @param view              the view
     * @param stringStringHashMap the string string hash map
     */
    private void showBallance(View view, Map<String, String> stringStringHashMap) {
        // Both a null view and a reply without a "balance" key leave the current balance text
        // unchanged.
        TextView balanceView = (view!=null) ? (TextView) view.findViewById(R.id.tv_current_balance_value):null;
        String balance = stringStringHashMap.get("balance");
        if (balanceView!=null && balance!=null) {
            balanceView.setText(balance);
        }
    }

    /**
     * add generated code to success codes tab layout
     *  @param tableLayoutGather the table layout gather
     */
    private void addGeneratedCode(TableLayout tableLayoutGather,String result,Integer packetId) {
        // Adds a row of packet name, code label and the code from "creation_code", then recolours
        // the whole table so the new row matches the existing ones.
        TableRow trExchangeCodeMail = new TableRow(getActivity());
        ViewGroup.LayoutParams lpTrExchangeCodeMail = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        trExchangeCodeMail.setLayoutParams(lpTrExchangeCodeMail);
        TextView colTrExchangeCodeMailName = new TextView(getActivity());
        colTrExchangeCodeMailName.setGravity(Gravity.CENTER_HORIZONTAL);
        String pMailName = Packet.toString(packetId, getActivity());
        colTrExchangeCodeMailName.setText(pMailName);
        TextView colTrExchangeCodeMailVal = new TextView(getActivity());
        colTrExchangeCodeMailVal.setText(R.string.your_code_label);
        colTrExchangeCodeMailVal.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView colTrExchangeCodeMailCode = new TextView(getActivity());
        colTrExchangeCodeMailCode.setText(result);
        trExchangeCodeMail.addView(colTrExchangeCodeMailName);
        trExchangeCodeMail.addView(colTrExchangeCodeMailVal);
        trExchangeCodeMail.addView(colTrExchangeCodeMailCode);
        tableLayoutGather.addView(trExchangeCodeMail);
        UtilsGraphics.traversalColorizeTabLayout(tableLayoutGather,true, getSettings());
    }

    @Override
    public void onError(int requestCode, Serializable serializable, Exception e) {
        // Every error is forwarded under request code 29, whatever requestCode was passed in.
        trySendExceptionViaInformHandler(getActivity(),29,e);
    }

    @Override
    public ISettings getSettings() {
        // Exposes the inherited settings through RawResponseCallback, which the PaymentDialog
        // processor reads via iPayCallback.getSettings().
        return super.getSettings();
    }

    @Override
    public String onLinerShow(Liner liner) {
        // The liner's label is the OK string, read from the resources of the liner view's context.
        return liner.getView().getContext().getResources().getString(R.string.OK);
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        // Returns true for every click, without changing any state.
        return true;
    }

}
