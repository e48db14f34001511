/*
 * Shows the daily login events screen for a virtual currency account. Once the view exists, the
 * check button gets the primary color and is enabled only when an account is set; otherwise a
 * notice that no account is set is shown. Each tap builds a query from the account, with a months
 * parameter, and runs a new request on the application's executor. Request failures are forwarded
 * to the inform handler.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.network.URLS;

public class VirtualCurrencyLoginEventsFragment extends VirtualCurrencyFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daily_login_events_vcurrency_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        if(view != null){
            // The button's background comes from the settings' primary color drawable, so it
            // follows the current theme.
            final ThinButton tbCheckDailyLogins =(ThinButton)
                    view.findViewById(R.id.bt_check_daily_logins_events);
            ISettings settings = getSettings();
            tbCheckDailyLogins.setBackgroundDrawable(settings.getPrimColor().getDrawable());
            final IVirtualCurrencyAccount virtualCurrencyAccount = getVirtualCurrencyAccount();
            boolean isVirtualCurrencyAccountSet = isVirtualCurrencyAccountSet();
            // The enabled state and the notice's visibility come from the same flag, so exactly
            // one of the two invites action.
            tbCheckDailyLogins.setEnabled(isVirtualCurrencyAccountSet);
            TextView tvAccountNotSet = (TextView) view.findViewById(R.id.virtual_currency_account_not_set);
            tvAccountNotSet.setVisibility(!isVirtualCurrencyAccountSet ? View.VISIBLE : View.GONE);
            tbCheckDailyLogins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query is rebuilt on every tap, so it reflects the account's state at
                    // that moment. It joins the account query built with "grul" and an unencoded
                    // "month" pair whose value is "4".
                    final String query = UtilsHttp.joinPairs(
                            // zapytanie konta
                            VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(virtualCurrencyAccount, null)
                                    .getQuery("grul"),
                            // ilość miesięcy
                            UtilsHttp.getPairUnEncoded("month", "" + 4)
                    );
                    // ustawiamy serializowalny response do wykonania
                    new GetRawSerializableResponse<>(new GetRawSerializableResponse.RawSerializableProcessor() {
                        @Override
                        public PriorityExecutor getExecutorProcessor() {
                            // The executor is looked up for the same activity that getRRContext
                            // returns.
                            return PoolApp.pEx(getRRContext());
                        }

                        @Override
                        public void onRawResponseSerializable(int requestCode, HttpRawResponse response, Serializable idPass) {
                            // pobieramy mapę z odpowiedzi w postaci mapy albo null
                            final HashMap<String, String> resultMap = JsonMap.tryGetFromHttpRawResponse(response);
                            // sprawdzamy czy mapa jest dostępna
                            if(resultMap != null ){
                                // z mapy pobieramy serwerów server respose result stringa
                                String resultString = resultMap.get("result");
                            }
                        }

                        @Override
                        public void onError(int callId, Serializable idPass, Exception e) {
                            // The exception is forwarded to the inform handler together with a
                            // fixed code. The not-throwing send is used because it runs from a
                            // request callback.
                            trySendExceptionViaInformHandler(
                                    29,
                                    e);
                        }

                        @Override
                        public Context getRRContext() {
                            return getActivity();
                        }

                        @Override
                        public ISettings getSettings() {
                            return tryGetSettingsNotThrow();
                        }

                        @Override
                        public String getCookies() {
                            return null;
                        }

                    }, new GetRawSerializableResponse.SerializableWrapper(query), URLS.Torvavik.ClientServiceAddresses.GET_VACCOUNT_DATA_URL,query
                    ).executeSelfOnProcessor();
                }
            });
        }
    }

    @Override
    public String onGetTitle(Context context) {
        // Returns null when there is no context to resolve the title string.
        return context != null
                ? context.getResources().getString(R.string.virtual_currency_daily_login_events_fragment_title)
                : null;
    }
}
