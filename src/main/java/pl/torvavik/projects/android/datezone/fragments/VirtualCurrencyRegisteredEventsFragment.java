/*
 * Shows a virtual currency account's tier and, on request, a table of its registered events for a
 * chosen number of days. onGuardViewCreatedSuccess fills the tier fields, adds a period spinner,
 * colors both tables and wires the button. Each click clears the events table, adds a header and
 * posts a "gre" query built from the account and the period that getPeriod reads. The response
 * handler walks one JSON array per callback name: addAmount adds a row per event and sums the
 * amounts, and addFooter closes the table with that total. Status codes go through
 * getStatusDesignation and then getStatusColor to color each row's status cell, and the button
 * stays disabled until the response or error has been handled.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.NoDefaultSpinner;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.daos.tier.AccountTier;
import pl.torvavik.base.common.exceptions.ServiceErrorException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Fragment wykazu ostatnich operacji.
 * Lista na żądanie startuje
 */
public class VirtualCurrencyRegisteredEventsFragment extends VirtualCurrencyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching (attachToRoot false); the container adds the returned view
        // itself.
        return inflater.inflate(R.layout.registered_vcurrency_events_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // A null view is only logged, and every later lookup then falls back to null, so none of
        // the setup below runs.
        if (view == null) {
            getLogger().warn("Null resources view in {}", StackTraceInfo.getCurrentMethodName());
        }else{
            //efekt disabled
            view.setClickable(false);
            view.setFocusable(false);
            view.setEnabled(false);
        }
        // Resources stay null when there is no view; the tier code below then uses white text, a
        // transparent background and empty strings instead.
        final Resources resources = view!=null?view.getContext().getResources():null;

        final LinearLayout llSpHolder = view!=null?(LinearLayout) view.findViewById(R.id.llPeriodDaysSpinnerHolder):null;
        // The spinner is added only when the holder is still empty, so running this again on the
        // same view does not stack a second spinner.
        if (llSpHolder != null && llSpHolder.getChildCount() == 0) {
            final Context context = llSpHolder.getContext();
            NoDefaultSpinner spinner = new NoDefaultSpinner(context);
            // The period choices come from the period_days array resource; getPeriod later parses
            // the selected item's value as a day count.
            SpinnerItemAdapter<BaseSpinnerItem> periodDaysAdapter = SpinnerItemAdapter.getAdapterForBaseItemArray(context, R.array.period_days);
            periodDaysAdapter.setSettings(tryGetSettingsNotThrow());
            spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            spinner.setAdapter(periodDaysAdapter);
            spinner.setPrompt(resources.getString(R.string.select_period));
            llSpHolder.addView(spinner);
        }

        // pola nazwy i przywilejów kont
        final TextView tier_value = view != null ? (TextView) view.findViewById(R.id.tv_my_vc_account_tier_value):null;
        final TextView tier_benefits_value = view != null ? (TextView) view.findViewById(R.id.tv_my_vc_account_tier_benefits_val):null;
        // wypełnić dane dla pozimów kont
        if (tier_value != null) {
            // ustawić dane, jeśli istnieją
            if (hasVirtualCurrencyAccountSet()) {
                final int level = getVirtualCurrencyAccount().getLevel();
                final int textColor = resources != null ? resources.getColor(AccountTier.getTextColor(level)) : Color.WHITE;
                final int bgColor = resources != null ? resources.getColor(AccountTier.getBgColor(level)) : Color.TRANSPARENT;
                final String tier_name = resources != null ? resources.getString(AccountTier.getLevelName(level)) : AsciiStrings.STRING_EMPTY;
                tier_value.setBackgroundColor(bgColor);
                tier_value.setTextColor(textColor);
                tier_value.setText(tier_name);
                // ustawić właściwości beneficiów
                final String tier_benefits_value_str = resources != null ? resources.getString(AccountTier.getBenefitsResId(level)) : AsciiStrings.STRING_EMPTY;
                tier_benefits_value.setBackgroundColor(bgColor);
                tier_benefits_value.setTextColor(textColor);
                tier_benefits_value.setText(tier_benefits_value_str);
            }
        }
        final TableLayout layout = view != null ? (TableLayout) view.findViewById(R.id.tlVirtualCurrencyAccountGatherTable) : null;
        // Colors the summary table and the events table with the current settings. addHeader
        // repeats this for the events table after each refill, so the newly added rows are colored
        // too.
        UtilsGraphics.traversalColorizeTabLayout(layout, true, getSettings());
        final TableLayout eventsTable = view != null ? (TableLayout) view.findViewById(R.id.tlVirtualCurrencyAccountGatheringEventsTable) : null;
        UtilsGraphics.traversalColorizeTabLayout(eventsTable, true, getSettings());

        final ThinButton getEventsBT = (view != null) ? (ThinButton) view.findViewById(R.id.btGetRegisteredEvents) : null;
        if (getEventsBT != null) {
            // The button background comes from the settings' primary color.
            getEventsBT.setBackgroundDrawable(getSettings().getPrimColor().getDrawable());
            getEventsBT.setOnClickListener(new View.OnClickListener() {
                // Passed with the request and checked in onRawResponseSerializable, so only the
                // response to this request is turned into table rows.
                public static final int EVENTS_REQUEST_CODE = 1;

                @Override
                public void onClick(final View v) {
                    // Disabling the clicked view blocks a second request while one is running;
                    // both the success path and onError enable it again.
                    v.setEnabled(false);// przycisk aktywny tylko przez czas zbierania statystyk
                    // Clearing before addHeader means each click shows only the latest result,
                    // with no rows left from an earlier period.
                    eventsTable.removeAllViews();// usunięcie wszystkich wierszy
                    addHeader(eventsTable, getSettings());// dodeanie nagłówka
                    final IVirtualCurrencyAccount virtualCurrencyAccount = getVirtualCurrencyAccount();
                    final int period_days = getPeriod(v);
                    // The "gre" query carries the account data and the day count; for example,
                    // choosing 30 days sends period 30, while no usable selection sends 7.
                    final String post_data = VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(virtualCurrencyAccount, null).getQuery("gre", period_days);
                    // The processor provides the executor, context, cookies (none) and settings
                    // for the request, and receives the response or the error.
                    final GetRawSerializableResponse gre_response = new GetRawSerializableResponse<>(new GetRawSerializableResponse.RawSerializableProcessor() {
                        @Override
                        public PriorityExecutor getExecutorProcessor() {
                            // The request runs on the priority executor that PoolApp supplies for
                            // the activity context.
                            return PoolApp.pEx(getRRContext());
                        }

                        @Override
                        public void onRawResponseSerializable(int requestCode, HttpRawResponse rawResponse, Serializable object) {
                            // After the case for EVENTS_REQUEST_CODE runs, control falls into the
                            // default break; any other code renders nothing but still re-enables
                            // the button.
                            switch (requestCode) {
                                case EVENTS_REQUEST_CODE: {
                                    try {
                                        // mapa odpowiedzi
                                        HashMap<String, String> result_map = JsonMap.tryGetFromHttpRawResponse(rawResponse);
                                        final String result_code = result_map.get("result");
                                        // poprawna odpowiedź tylko gdy "result" jest obiektem złożonym
                                        final String result_branch = (result_code == null && UtilsJSON.hasComplexField(result_map, "result")) ? "OK" : "error";
                                        switch (result_branch) {
                                            case "error": {
                                                // Throwing here sends the map to the catch below,
                                                // which routes it to this processor's onError.
                                                throw new ServiceErrorException(result_map);
                                            }

                                            case "OK":
                                            default: {
                                                int total_amount = 0;
                                                // Each callback name gives one sub-key of "result"
                                                // holding a JSON array. Their rows are appended in
                                                // the order of CALLBACK_NAMES, and their amounts add
                                                // up to the footer total.
                                                if (URLS.Torvavik.CallbackNames.CALLBACK_NAMES != null) {
                                                    for (String event_key : URLS.Torvavik.CallbackNames.CALLBACK_NAMES) {
                                                        final String key = UtilsJSON.concatAsComplexKey("result", event_key);
                                                        String events_cb_json = result_map.get(key);
                                                        JSONArray jsonArray = UtilsJSON.getAsArray(events_cb_json);
                                                        total_amount += addAmount(jsonArray, eventsTable);
                                                    }
                                                }
                                                // The footer is added on the OK path, even when no
                                                // events were found, in which case it shows a total
                                                // of 0.
                                                addFooter(eventsTable, total_amount);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Calls the onError defined below, which reports the
                                        // exception and re-enables the button.
                                        onError(EVENTS_REQUEST_CODE, object, e);
                                        e.printStackTrace();
                                    }
                                }
                                default:
                                    break;
                            }
                            // po obsłudze odpowiedzi
                            v.setEnabled(true);
                        }

                        @Override
                        public void onError(int requestCode, Serializable request, Exception e) {
                            // Reports the failure through the inform handler with the given code,
                            // then enables the button so the user can try again.
                            trySendExceptionViaInformHandler(29, e);
                            v.setEnabled(true);
                        }

                        @Override
                        public Context getRRContext() {
                            // The activity serves as the request context and also selects the
                            // executor in getExecutorProcessor.
                            return getActivity();
                        }

                        @Override
                        public String getCookies() {
                            // The request is sent without cookies.
                            return null;
                        }

                        @Override
                        public ISettings getSettings() {
                            return tryGetSettingsNotThrow();
                        }
                    }, virtualCurrencyAccount, URLS.Torvavik.ClientServiceAddresses.GET_VACCOUNT_DATA_URL, post_data, EVENTS_REQUEST_CODE);
                    gre_response.executeSelfOnProcessor();
                }
            });

        }
    }

    /**
     * Looks up the spinner by NODEF_SPINNER_VIEW_DEFAULT_ID from the root view, so it relies on
     * the spinner carrying that id. If there is no such spinner or no selection, the result is 7.
     * Otherwise the selected item's value is parsed with 7 as the fallback, so "30" gives 30.
     */
    private int getPeriod(View v) {
        int period_days = 7;
        final View spView = v.getRootView().findViewById( NoDefaultSpinner.NODEF_SPINNER_VIEW_DEFAULT_ID);
        if (spView != null && NoDefaultSpinner.class.isAssignableFrom(spView.getClass())) {
            NoDefaultSpinner sp = (NoDefaultSpinner) spView;
            BaseSpinnerItem selectedItem = (BaseSpinnerItem) sp.getSelectedItem();
            period_days = UtilsInt.string2Int(selectedItem != null ? selectedItem.getValue() : null, 7, true);
        }
        return period_days;
    }

    @Override
    public String onLinerShow(Liner liner) {
        // When a liner is shown, this returns the OK string from the liner view's resources; with
        // no liner it defers to the superclass.
        return liner != null ? liner.getView().getContext().getResources().getString(R.string.OK) : super.onLinerShow(liner);
    }

    private void addFooter(TableLayout tableLayout, int total_amount) {
        // The footer row holds the total-amount label, the total with " DZ" (for example 17
        // becomes "17 DZ"), an empty time cell and the "-2" status. That status maps to an empty
        // designation and white text.
        addEntry(tableLayout,
                (tableLayout != null) ?
                        tableLayout.getContext().getResources().getString(R.string.total_amount_text) :
                        null,
                String.valueOf(total_amount) + AsciiStrings.STRING_SPACE + "DZ",
                AsciiStrings.STRING_EMPTY,
                getStatusDesignation("-2"));
    }

    private void addHeader(TableLayout tableLayout, ISettings settings) {
        Resources resources = (tableLayout != null) ? tableLayout.getContext().getResources() : null;
        if (resources != null) {
            String actionStr = resources.getString(R.string.action_text);
            String valueStr = resources.getString(R.string.value_text);
            String timeStr = resources.getString(R.string.time_text);
            String statusStr = resources.getString(R.string.status_text);
            // The header goes in as an ordinary entry. Its status label is not a known
            // designation, so getStatusColor colors it like "P".
            addEntry(tableLayout, actionStr, valueStr, timeStr, statusStr);
            // Recoloring after the header row is added lets the traversal include it.
            UtilsGraphics.traversalColorizeTabLayout(tableLayout, true, settings);
        } else {
            getLogger().warn("Null resources in {}", StackTraceInfo.getCurrentMethodName());
        }
    }

    /**
     * Returns the sum of whole amounts from one array and adds one row per event. A JSONException
     * stops the rest of the array, and a bad amount skips only that event.
     */
    private int addAmount(JSONArray entry, TableLayout tableLayout) {
        int total_amount = 0;
        if (entry != null) {
            try {
                List<JSONObject> jsonObjects = ConversionsJson.getJSONObjectListFromJSONArray(entry);
                for (JSONObject jsonObject : jsonObjects) {
                    try {
                        HashMap<String, String> broken = JsonMap.getAsMap(jsonObject);
                        final String action = broken.get("a");
                        final String amount = broken.get("amount");
                        String ts_string = broken.get("tstamp");
                        long millis = 0;
                        try {
                            // The timestamp is first parsed as a formatted date. If that fails, it
                            // is read as Unix seconds and converted to milliseconds; if both fail,
                            // millis stays 0.
                            millis = UtilsTime.getViaSDFUnix(ts_string).getTime();
                        } catch (ParseException e) {
                            getLogger().warn(e.getMessage());
                            try {
                                long unix = Long.parseLong(ts_string);
                                millis = UtilsTime.unixToMillis(unix);
                            } catch (NumberFormatException nfe){
                                getLogger().warn(e.getMessage());
                            }
                        }
                        // Only a timestamp that parsed is reformatted as day-month-year
                        // hour-minute; otherwise the raw "tstamp" text is shown as it is.
                        if (millis != 0) {
                            ts_string = UtilsTime.getDDmmYY_HHmm(millis);
                        }
                        // The fractional part is dropped by keeping the text before the first
                        // period, so "12.50" shows and counts as 12.
                        final String amount_str = amount.contains(AsciiStrings.STRING_PERIOD) ? UtilsManipulation.split(amount, AsciiStrings.STRING_PERIOD)[0] : amount;
                        // The amount is added to the total before the row is built. If parsing
                        // throws NumberFormatException, the event adds neither a row nor an
                        // amount.
                        total_amount += Integer.parseInt(amount_str);
                        String status = getStatusDesignation(broken.get("state"));
                        addEntry(tableLayout, action, amount_str, ts_string,status);
                    } catch (NumberFormatException nfe) {
                        getLogger().warn(nfe.getMessage());
                    }
                }

            } catch (JSONException e) {
                getLogger().warn(e.getMessage());
            }
        }
        return total_amount;
    }

    @VirtualCurrencyAccount.StatusDesignation
    private String getStatusDesignation(@VirtualCurrencyAccount.Status String state) {
        // A missing state counts as "0", which is pending ("P").
        if (state == null) {
            state = "0";
        }

        // "1" maps to "C", "-1" to "R" and "-2" to an empty designation, which only the footer
        // uses; "0" and any other value map to "P".
        switch (state) {
            case "1": {
                return "C";
            }
            case "-1": {
                return "R";
            }
            case "-2": {
                return "";
            }
            default:
            case "0": {
                return "P";
            }
        }
    }

    @ColorRes
    private int getStatusColor(@VirtualCurrencyAccount.StatusDesignation String status_designation) {
        // A null designation is treated as "P".
        if (status_designation == null) {
            status_designation = "P";
        }

        // "C" is green, "R" is red and the empty footer designation is white; "P" and anything
        // else, header labels included, are orange.
        switch (status_designation) {
            case "C": {
                return R.color.green;
            }
            case "R": {
                return R.color.red;
            }
            case "": {
                return R.color.white255;
            }
            default:
            case "P": {
                return R.color.orange4;
            }
        }
    }

    /**
     * Builds one table row with four cells in the fixed order action, amount, time, status, and
     * colors only the status cell. Nothing is added when the table or its context is null.
     */
    private void addEntry(TableLayout tableLayout, String action, String amount, String ts_string, String status) {
        Context context = (tableLayout != null) ? tableLayout.getContext() : null;
        if (context != null) {
            TableRow row = new TableRow(context);
            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // The row is attached to the table first; its cells are then appended in column order.
            tableLayout.addView(row);

            // kolumna "action"
            TextView actionTV = new TextView(context);
            actionTV.setText(action);
            actionTV.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            row.addView(actionTV);

            // kolumna ilość
            TextView amountTV = new TextView(context);
            amountTV.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            amountTV.setText(amount);
            row.addView(amountTV);

            // kolumna daty
            TextView tsTV = new TextView(context);
            tsTV.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tsTV.setText(ts_string);
            row.addView(tsTV);

            // kolumna statusu
            TextView statusTV = new TextView(context);
            statusTV.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            statusTV.setText(status);
            int color = context.getResources().getColor(getStatusColor(status));
            statusTV.setTextColor(color);
            row.addView(statusTV);
        }
    }

    @Override
    public boolean showForceUpdateButton() {
        // This screen has no force-update button.
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        // Returns null when there is no context.
        return context != null ? context.getResources().getString(R.string.registered_virtual_currency_account_events_fragment_title) : null;
    }
}
