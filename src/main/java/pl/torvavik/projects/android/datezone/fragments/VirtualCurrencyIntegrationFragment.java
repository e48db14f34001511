/*
 * Drives a step-by-step checklist for linking a virtual currency account: register, bind, gather
 * clicks and test a rewarded video. After the view is created, the table is colorized and
 * onBindAccount wires one shared click listener to the account buttons. When the account is
 * already set, onBindAccount replays clicks on the "has account" and "bind" buttons so the
 * finished steps show as done. A bind click on an unset account turns bind mode on and opens the
 * account preference screen. While bind mode stays on, onGuardResumeSuccess runs onBindAccount
 * again, which refreshes the checklist after the user comes back. The static testRewardedVideo
 * arms a button that loads a rewarded video and records the granted amount on the account.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.ads.base.interfaces.IReward;
import pl.torvavik.os.android.ads.cepheus.anads.AdsIfacesHelper;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.rewarded.OnRewardedVideoCallbacks;
import pl.torvavik.os.android.preferences.activities.VirtualCurrencyAccountPreferenceActivity;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Klasa fragmentu Integracji z kontem woirtualnej waluty
 */
public class VirtualCurrencyIntegrationFragment extends VirtualCurrencyFragment {
    /**
     * Obsługa zdarzeń kliknięć przycisków
     */
    View.OnClickListener accountButtonClickListener = new View.OnClickListener() {
        // Shared by the create, has-account and bind buttons, and also called directly by
        // onBindAccount to replay clicks. The tapped view is disabled before branching, so a
        // second tap cannot run the same step again while it is handled.
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            View rootView = v.getRootView();
            String doneText = rootView.getResources().getString(R.string.done_text);
            int clickedId = v.getId();
            Context context = v.getContext();
            // Choosing "already has an account" skips registration. Both registration buttons are
            // hidden, bind becomes the next available step, and the registration state is shown as
            // done in green.
            if (clickedId == R.id.btHasAlreadyVCurrencyAccount) {
                // klikniety przycisk ma już konto, ukrywamy go i włączamy przycisk powiąż
                v.setVisibility(View.GONE);
                // ukrywamy przycisk utworz konto wirtualnej waluty
                View vCaB = rootView.findViewById(R.id.btCreateVCurrencyAccount);
                vCaB.setVisibility(View.GONE);
                // włączamy funkcję przycisku powiąż
                rootView.findViewById(R.id.btBindVCurrencyAccount).setEnabled(true);
                // ustawiamy status konta
                TextView tvs = (TextView) rootView.findViewById(R.id.tvRegisterAccountState);
                tvs.setText(doneText);
                tvs.setTextColor(context.getResources().getColor(R.color.green_positive));
            } else if (clickedId == R.id.btCreateVCurrencyAccount) {
                // klikniety przycisk obsługi tworzenia konta
                UtilsIntent.openURL(context, "https://ecoins.space/index.php?a=register");
            } else if (clickedId == R.id.btBindVCurrencyAccount) {
                // uruchamiamy aktywnosc konta i ustawiamy aktywny tryb bindowania
                ISessionManager sessionManager = getFragmentSessionManager();
                ISettings settings = sessionManager.getSettings();
                IVirtualCurrencyAccount account = getVirtualCurrencyAccount();
                boolean isSet = isVirtualCurrencyAccountSet();
                if (!isSet) {
                    account.setIsInBindMode(true);
                    // A request code registered for the hosting activity's class is passed to
                    // openPreferenceActivityFragment, so the opened screen is tied to this
                    // activity.
                    int rRC = FinishableActivity.requestToGetActivityRegisteredCode(getActivity().getClass(), getActivity());
                    settings.openPreferenceActivityFragment(v.getContext(), VirtualCurrencyAccountPreferenceActivity.class, ECoinsAccountPreferenceFragment.class, null, rRC);
                } else {
                    // deaktywujemy tryb
                    account.setIsInBindMode(false);
                    // ukrywamy przycisk
                    rootView.findViewById(R.id.btBindVCurrencyAccount).setVisibility(View.GONE);
                    // ustawiamy stan
                    TextView tvs = (TextView) rootView.findViewById(R.id.tvBindAccountState);
                    tvs.setText(doneText);
                    tvs.setTextColor(context.getResources().getColor(R.color.green_positive));
                    // rozpoczynamy testwoe punkty
                    int counter = account.getCount("adClicked");
                    if(counter>0) {
                        // uruchamiamy testowe nagrodzenie uzytkownika
                        TextView test = (TextView) rootView.findViewById(R.id.tvGatherCurrencyCounter);
                        // Shows the label, a space and the count, for example the clicked-clicks
                        // label followed by " 3" when the counter is 3.
                        test.setText(getResources().getString(R.string.clicked_clicks_label) + AsciiStrings.STRING_SPACE + counter);

                        tvs = (TextView) rootView.findViewById(R.id.tvGatherCurrencyState);
                        tvs.setText(doneText);
                        tvs.setTextColor(context.getResources().getColor(R.color.green_positive));
                        // naglaca uzytkownika
                        rewardUser(account);

                        // test rewarded video
                        Button checkRegisteredClicks = (Button) rootView.findViewById(R.id.btTestRewardedVideo);
                        // Passing true makes a granted reward mark tvTestRewardedVideoState as
                        // done and hide the test button.
                        testRewardedVideo(getAsIActivity(), checkRegisteredClicks, sessionManager, true);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment host
        // attaches the returned view.
        return inflater.inflate(R.layout.integration_vcurrency_fragment_layout,container,false);
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    /**
     * Metoda docelowa jest wywoływana po tym jak został utworzony widok w cyklu życia fragmentu
     * @param view      widok po utworzeniu
     * @param savedInstanceState zapisane
     */
    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState){
        // The base class runs first. The account lookup and the settings used below come from the
        // base class.
        super.onGuardViewCreatedSuccess(view,savedInstanceState);
        TableLayout tableLayoutGather = (TableLayout) view.findViewById(R.id.tlVirtualCurrencyAccountIntegrationCheckup);

        // koloryzujemy całe drzewo
        UtilsGraphics.traversalColorizeTabLayout(tableLayoutGather, true, getSettings());

        IVirtualCurrencyAccount account = getVirtualCurrencyAccount();

        // Buttons are locked and listeners wired before the account state is replayed. On a set
        // account this can already mark the register and bind steps done.
        onBindAccount(view, account);
        // nagradzamy uzytkownika
        rewardUser(account);
    }


    /**
     * Metoda pobierająca klikniecia użytkownika
     */
    private void getRegisteredClicks(TextView viewToBindValue, IVirtualCurrencyAccount account){
        // Enables and shows the check button. The request below is built once and is sent only
        // when that button is tapped.
        final View rootView = viewToBindValue.getRootView();
        // pobieramy przycisk
        final View btCheckRegistered = rootView.findViewById(R.id.btCheckRegisteredCurrencyAccountClicks);
        btCheckRegistered.setEnabled(true);
        btCheckRegistered.setVisibility(View.VISIBLE);
        // wykonanie asynchroniczne zapytanie
        final GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<Object>(
                new GetRawSerializableResponse.RawSerializableProcessor() {
                    @Override
                    public PriorityExecutor getExecutorProcessor() {
                        // Requests run on the application's priority executor, looked up for the
                        // hosting activity.
                        return PoolApp.pEx(getActivity());
                    }

                    @Override
                    public void onRawResponseSerializable(int callId, HttpRawResponse response, Serializable idPass) {
                        // Only a status-200 response with a body updates the view. Any other
                        // response leaves the labels unchanged.
                        if (response != null && response.isStatus200() && response.hasBody()) {
                            try {
                                String tBody = response.getBody();
                                JSONObject jObj = new JSONObject(tBody);
                                Map<?, ?> map = JsonMap.getAsMap(jObj);
                                // The "result" string is split on STRING_COMMA, and each piece is
                                // split on STRING_COLON. A piece counts when its key part contains
                                // "value", and its quoted number is added to the total. For
                                // example, "value":"2","value":"3" gives 2 + 3 = 5.
                                String result = (String) map.get("result");
                                String[] values = result.split(AsciiStrings.STRING_COMMA);
                                int clicks = 0;
                                for (String value:values) {
                                    // A piece that fails to parse is skipped, so one bad number
                                    // does not discard the clicks already summed.
                                    try {
                                        String[] value_pair = value.split(AsciiStrings.STRING_COLON);
                                        if(value_pair!=null && value_pair.length>1 &&
                                                value_pair[0].replace(AsciiStrings.STRING_HYP, AsciiStrings.STRING_EMPTY).contains("value")){
                                            int iValue = Integer.parseInt(value_pair[1].replaceAll(AsciiStrings.STRING_DOUBLE_QUOTES, AsciiStrings.STRING_EMPTY));
                                            clicks += iValue;
                                        }
                                    } catch (Exception e) {
                                        // nic nie robimy
                                    }
                                }
                                // Shows the registered-clicks label, a space and the total, then
                                // marks the registered-count state as done in green.
                                viewToBindValue.setText(getResources().getString(R.string.registered_clicks_label) +
                                                                    AsciiStrings.STRING_SPACE + clicks);
                                viewToBindValue.setVisibility(View.VISIBLE);
                                TextView tvs = (TextView) rootView.findViewById(R.id.tvCheckRegisteredCurrencyCountState);
                                tvs.setTextColor(tvs.getContext().getResources().getColor(R.color.green_positive));
                                tvs.setText(tvs.getContext().getResources().getString(R.string.done_text));
                            } catch (Exception e) {
                                onError(callId, idPass, e);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int callId, Serializable idPass, Exception e) {
                    }

                    @Override
                    public Context getRRContext() {
                        return VirtualCurrencyIntegrationFragment.this.getActivity();
                    }

                    @Override
                    public String getCookies() {
                        return null;
                    }

                    @Override
                    public ISettings getSettings() {
                        // The not-throwing settings getter is used because the request may run
                        // after the fragment has lost its settings.
                        return VirtualCurrencyIntegrationFragment.this.tryGetSettingsNotThrow();
                    }
                }, null, URLS.Torvavik.ClientServiceAddresses.GET_VACCOUNT_DATA_URL,
                VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(account, null).getQuery("grc")
        );
        // ustawiamy listenera
        btCheckRegistered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the request is queued, so each arming sends at most
                // one request.
                v.setVisibility(View.GONE);
                getRawSerializableResponse.getRawSerializableProcessor().getExecutorProcessor().execute(getRawSerializableResponse);
            }
        });
    }


    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        // The account is read from the session's current user. When bind mode is on, the checklist
        // is rebuilt on resume, so the result of the preference screen is reflected. A null
        // getView() is ignored by onBindAccount.
        IVirtualCurrencyAccount account = getFragmentSessionManager().getCurrentUser().getVirtualCurrencyAccount();
        if(account.isInBindMode())
            onBindAccount(getView(), account);
    }


    /**
     * Metoda testuje rewarded video pozwalające zarobić uzytkownikowi 1 click
     */
    public static void testRewardedVideo(final IActivity activity,
                                         final Button checkRegisteredClicks,
                                         final ISessionManager sessionManager,
                                         final boolean testRewarded) {
           /// ustawiamy listenera
        final IVirtualCurrencyAccount virtualCurrencyAccount = sessionManager.getCurrentUser().getVirtualCurrencyAccount();
            // Enabling the button and installing its listener is all the setup this method does;
            // the video is loaded only when the button is tapped.
            checkRegisteredClicks.setEnabled(true);
            checkRegisteredClicks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button btn = null;
                    CharSequence bthOrgText = null;
                    // Only a Button gets the loading text. Its original text is kept in final
                    // copies, so both callbacks can restore it.
                    if(v != null && Button.class.isAssignableFrom(v.getClass())){
                       btn = (Button) v;
                    }
                    bthOrgText = btn !=null ? btn.getText() : null;
                    if(btn != null) {
                        btn.setText(R.string.is_loading_text);
                    }
                    // The view stays disabled while the video loads. It is re-enabled in the
                    // finally block of either the grant callback or the failure callback.
                    v.setEnabled(false);
                    ISettings settings = sessionManager.getSettings();
                    AdsInterfaces ads = AdsIfacesHelper.getAdsInterface(settings);
                    final Button myBtn = btn;
                    final CharSequence myBtnText = bthOrgText;
                    // The rewarded video is requested through the ads interface chosen by the
                    // current settings, using a unit id resolved by that interface's delegate.
                    ads.loadRewardedVideo(activity, ads.getDelegateSafe().getMoPubUnit("mopub_rw1"),
                            true,
                            new OnRewardedVideoCallbacks<IReward>() {
                                @Override
                                public void onRewardedVideoFinished() {
                                    // A finished video is treated as a grant with a null reward,
                                    // so the amount falls back to 1.
                                    super.onRewardedVideoFinished();
                                    onRewardGranted(null);
                                }

                                @Override
                                public void onRewardGranted(IReward reward) {
                                    super.onRewardGranted(reward);
                                    try {
                                        // Test mode marks the test-video state done and hides the
                                        // button, so this checklist step cannot be run again from
                                        // this view.
                                        if(testRewarded) {
                                            View rootView = checkRegisteredClicks.getRootView();
                                            Context context = rootView.getContext();
                                            // ustawiamy stan na ukończony
                                            TextView tvs = (TextView) rootView.findViewById(R.id.tvTestRewardedVideoState);
                                            if(tvs != null) {
                                                tvs.setTextColor(context.getResources().getColor(R.color.green_positive));
                                                tvs.setText(context.getResources().getString(R.string.done_text));
                                            }
                                            // ukrywamy przycisk
                                            checkRegisteredClicks.setVisibility(View.GONE);
                                        }

                                        // The reward's amount is used when a reward is present;
                                        // otherwise one unit is recorded. The action is stored as
                                        // "videoWatched", and only when the account is set.
                                        int amount = reward != null ? reward.getAmount() : 1;
                                        if (virtualCurrencyAccount != null && virtualCurrencyAccount.isAccountSet()) {
                                            // dodajemy czynnosc dodawnia
                                            virtualCurrencyAccount.addGatheringAction("videoWatched", amount);
                                        }
                                    } finally {
                                        // Runs even if the view updates throw, so the button
                                        // always gets its original text back and becomes usable
                                        // again.
                                        if(myBtn != null && myBtnText != null)
                                            myBtn.setText(myBtnText);
                                        v.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onRewardedVideoFailed(int errorCode) {
                                    super.onRewardedVideoFailed(errorCode);
                                    try {
                                        int messageCode = R.string.video_request_error_unknown_text;
                                        // Error code 1 selects the no-fill message. Every other
                                        // code falls back to the unknown-error message.
                                        switch (errorCode) {
                                            case 1:
                                                messageCode = R.string.video_request_error_no_fill_text;
                                                break;
                                            default:
                                                messageCode = R.string.video_request_error_unknown_text;
                                        }
                                        // The error dialog uses the activity's resources and
                                        // themed context. It can be cancelled in any way, and it
                                        // has a single OK dismiss button.
                                        Resources resources = activity.getActivity().getResources();
                                        ExtendedDialog.createThemedDialog(activity.asContext(),
                                                resources
                                                        .getString(R.string.video_request_error_dialog_title),
                                                resources.getString(messageCode)
                                        )
                                                .setDismissButton(resources.getString(R.string.OK))
                                                .setCancelableAll(true).show();
                                    } finally {
                                        if(myBtn != null && myBtnText != null)
                                            myBtn.setText(myBtnText);
                                        v.setEnabled(true);
                                    }
                                }
                            }
                    );
                }
            });
    }

    /**
     * Zdarzenie uruchmienia fragmentu
     * @param reason powód
     */
    @Override
    public void onFragmentShow(int reason){
        super.onFragmentShow(reason);
    }

    /**
     * Metoda biznesowa powiązującą inicjalizującą listenery do przycisków
     * @param view              rootview
     * @param account           konto wirtualnej waluty
     */
    private void onBindAccount(View view, IVirtualCurrencyAccount account){
        // A null view does nothing. This can happen when onGuardResumeSuccess runs before a view
        // exists.
        if(view != null) {
            // pobieramy pola tekstowe
            TextView tvsreg = (TextView) view.findViewById(R.id.tvRegisterAccountState);
            TextView tvsBind = (TextView) view.findViewById(R.id.tvBindAccountState);
            TextView tvsGather = (TextView) view.findViewById(R.id.tvGatherCurrencyState);
            // pobieramy przyciski
            Button btCreateAcc = (Button) view.findViewById(R.id.btCreateVCurrencyAccount);
            Button btHasAlreadyAcc = (Button) view.findViewById(R.id.btHasAlreadyVCurrencyAccount);
            Button btBind = (Button) view.findViewById(R.id.btBindVCurrencyAccount);

            Button btCheckClicks = (Button) view.findViewById(R.id.btCheckRegisteredCurrencyAccountClicks);

            Button btRewarded = (Button) view.findViewById(R.id.btTestRewardedVideo);

            // lockujemy przycisk bind
            btBind.setEnabled(false);
            // przycisk sprawdzenia klikniec narazie wyłaczys
            btCheckClicks.setEnabled(false);
            // testowy przycisk rewarded
            btRewarded.setEnabled(false);

            // dodajemy metody zdarzeń
            btCreateAcc.setOnClickListener(accountButtonClickListener);
            // Create, has-account and bind share one listener, which tells them apart by view id.
            btHasAlreadyAcc.setOnClickListener(accountButtonClickListener);
            btBind.setOnClickListener(accountButtonClickListener);
            // sprawdzamy czy isnieje konto wirtualne
            if (account.isAccountSet()) {
                // symulujemy klina w przyciski
                accountButtonClickListener.onClick(btHasAlreadyAcc);
                accountButtonClickListener.onClick(btBind);
            } else {
                // sprawdzamy czy trzeba aktywować powiązanie
                boolean isInBindMode = account.isInBindMode();
                // On an unset account, bind is unlocked only while bind mode is still on from an
                // earlier bind click.
                if (isInBindMode) {
                    btBind.setEnabled(true);
                }
            }
        }
    }


    /**
     * Naliczanie punktów uzytkownikowi - obecnie bez implementacji
     * @param account konto
     */
    private void rewardUser(IVirtualCurrencyAccount account){
    }

    @Override
    public String onGetTitle(Context context) {
        // With a null context no title can be resolved, so null is returned.
        return context != null
                ? context.getResources().getString(R.string.virtual_currency_integration_fragment_title)
                : null;
    }
}
