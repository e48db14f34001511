/*
 * Handles a click on a ranks form. It builds a ranks-page URL from four spinner choices, then
 * either checks an access code over HTTP or loads gallery results. A visible warning checkbox must
 * be ticked first. When code checking is on, codes containing "CB_" go to the service's own
 * validation address and any other code goes to Dotpay, with results and errors forwarded to the
 * holder. Otherwise a new search is refused once a pager-hosted holder already has too many pages,
 * and a GalleryResponseHandler is queued for the built URL.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.PagerChildFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.dotpay.DotpayQuery;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.GalleryResponseHandler;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;

public class FetchRatesOnClickListener implements View.OnClickListener {

    /**
     * Page limit for added searches. The check below uses ">", so with exactly four pages another
     * search still runs. It is refused only once the adapter already counts five or more.
     */
    private static final int MAX_ADDED_SEARCH_COUNT = 4;
    /**
     * Selects the branch onClick takes. The constructor overwrites this initial value, and
     * setRegCodeRequired can switch it for later clicks.
     */
    private boolean _checkAuthCode = true;
    /**
     * Holder that supplies context, settings and executor and receives progress, results and
     * errors. In the code-checking branch it is cast to RawSerializableProcessor, so it must
     * implement that interface as well, or the callbacks throw ClassCastException.
     */
    private final GalleryResponseHandler.GalleryResultListener _httpRawResponseProcessor;

    public FetchRatesOnClickListener(GalleryResponseHandler.GalleryResultListener multipleRawResponseProcessorHolder, boolean checkAuthCode) {
        _httpRawResponseProcessor = multipleRawResponseProcessorHolder;
        _checkAuthCode = checkAuthCode;
    }

    /**
     * Takes Resources from the holder's context for the spinner value arrays. onClick reads its
     * strings from the root view's context instead.
     */
    private Resources getResources() {
        return _httpRawResponseProcessor.getRRContext().getResources();
    }

    @Override
    public void onClick(View v) {
        View rootView = v.getRootView();
        // The URL is built before any check, so all four spinners must exist in the root view even
        // on the code-checking path, where the URL is replaced below.
        String url = getRequestCodeFromSpinner(rootView);
        Resources resources = rootView.getContext().getResources();
        CheckBox cbWarning = (CheckBox) rootView.findViewById(R.id.cbRanksWithNoLoginWarning);
        // The gate applies only when the checkbox exists and is visible. A missing or hidden box
        // lets the click through.
        if(cbWarning != null && cbWarning.getVisibility() == View.VISIBLE) {
            if(!cbWarning.isChecked()) {
                String warning = resources.getString(R.string.need_actep_warning);
                cbWarning.setError(warning);
                return;
            }
        }
        if (_checkAuthCode) {

            // autoryzacja
            EditText etAuthCode = ((EditText) rootView.findViewById(R.id.etAuthCode));
            EditText etEmail = ((EditText) rootView.findViewById(R.id.etEmail));
            String authCode =etAuthCode.getText().toString();
            String email = etEmail.getText().toString();
            // This marks the field; a code of the service's own ("CB_"), which is checked with the
            // email, is then not sent. A Dotpay code is checked without it.
            if (email == null || email.isEmpty()) {
                etEmail.setError(resources.getString(R.string.no_email_set_text));
                if (authCode.contains("CB_"))
                    return;
            }
            try {
                // This tests for containment, not a prefix: "X_CB_1" also takes the service path.
                // For example, "CB_123" is sent with user_email, code_type and code pairs, while
                // "ABC" is sent as a Dotpay query built with "CBA".
                boolean fromAdz = authCode.contains("CB_"); // guess server
                String mail = UtilsHttp.getPairUnEncoded("user_email", email);
                String code_type = UtilsHttp.getPairUnEncoded("code_type","CB_");
                String code = UtilsHttp.getPairUnEncoded("code",authCode);
                // Both request strings are built every time, but only the one matching fromAdz is
                // passed to the request below.
                String adz_code = UtilsHttp.joinPairs(mail,code_type,code);
                String dot = ((fromAdz) ? null: DotpayQuery.createDotpayQuery(authCode,"CBA"));

                url = ((fromAdz) ? URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE : "https://ssl.dotpay.pl:443/check_code_fullinfo.php" );
                // The anonymous processor forwards every callback to the holder and supplies no
                // cookies. The code is wrapped as the request's serializable so that the callbacks
                // receive it back. Both numeric arguments are 5.
                _httpRawResponseProcessor.getExecutorProcessor().execute(
                        new GetRawSerializableResponse(
                                new GetRawSerializableResponse.RawSerializableProcessor() {
                                    @Override
                                    public PriorityExecutor getExecutorProcessor() {
                                        return _httpRawResponseProcessor.getExecutorProcessor();
                                    }

                                    @Override
                                    public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable serializable) {
                                        ((GetRawSerializableResponse.RawSerializableProcessor)_httpRawResponseProcessor).onRawResponseSerializable(requestCode,
                                                httpRawResponse,
                                                serializable
                                                );
                                    }

                                    @Override
                                    public void onError(int requestCode, Serializable serializable, Exception e) {
                                        ((GetRawSerializableResponse.RawSerializableProcessor)_httpRawResponseProcessor).onError(requestCode,serializable,e);
                                    }

                                    @Override
                                    public Context getRRContext() {
                                        return FetchRatesOnClickListener.this._httpRawResponseProcessor.getRRContext();
                                    }

                                    @Override
                                    public String getCookies() {
                                        return null;
                                    }

                                    @Override
                                    public ISettings getSettings() {
                                        return FetchRatesOnClickListener.this._httpRawResponseProcessor.getSettings();
                                    }
                                },
                                new GetRawSerializableResponse.SerializableWrapper(authCode),
                                url,
                                ((fromAdz) ? adz_code :dot),
                                5),
                        5);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is reported with the same code 5 before any request is
                // queued.
                _httpRawResponseProcessor.onError(5,e);
            }
        } else {
            // The page limit applies only when the holder is a PagerChildFragment. If the pager
            // host, pager or adapter is null, the search proceeds without the check.
            Class<?> hostClass = _httpRawResponseProcessor.getClass();
            if(hostClass != null && PagerChildFragment.class.isAssignableFrom(hostClass)) {
                PagerHost iPagered = ((PagerChildFragment) _httpRawResponseProcessor).getIPagered();
                if(iPagered != null && iPagered.getPager() != null) {
                    PagerFragmentAdapter adapter = iPagered.getPager().getAsPagerFragmentAdapter();
                    if(adapter != null) {
                        if(adapter.getCount() > MAX_ADDED_SEARCH_COUNT) {
                            _httpRawResponseProcessor.onError(7,new UnsupportedOperationException("Generation result reached. Can't add more search as: "+MAX_ADDED_SEARCH_COUNT));
                            return;
                        }
                    }
                }
             }
            // Progress is shown before the handler is queued on the holder's executor. This branch
            // uses the spinner-built URL unchanged, and 7 is the same value the limit error
            // reports.
            _httpRawResponseProcessor.showProgress(resources.getString(R.string.loading_albums_pleas_wait_text));
            GalleryResponseHandler getMultipleGalleryItemsFromRaw = new GalleryResponseHandler(_httpRawResponseProcessor, 0, url, 7);
            _httpRawResponseProcessor.getExecutorProcessor().execute(getMultipleGalleryItemsFromRaw);
        }
    }

    /**
     * Each spinner's selected item id indexes its matching values array. The segments are joined
     * with STRING_SLASH in a fixed order: period, gender, age, the constant region "any/any", then
     * type. The result is appended to RANKS_PAGE.
     */
    private String getRequestCodeFromSpinner(View rootView) {
        String countryAndRegionQuery = "any/any";

        Spinner spPeriod = (Spinner) rootView.findViewById(R.id.spRanksPeriod);
        // The item id is used directly as an array index, so the spinner's ids must equal
        // positions in the values array. An id past the end throws ArrayIndexOutOfBoundsException.
        int selectedPeriod = (int) spPeriod.getSelectedItemId();
        String[] stringArrayPeriodsEntries = getResources().getStringArray(R.array.spRanksPeriod_values);
        String periodQuery = stringArrayPeriodsEntries[selectedPeriod];

        Spinner spGender = (Spinner) rootView.findViewById(R.id.spRanksGender);
        int selectedGenderId = (int) spGender.getSelectedItemId();
        // Gender draws its values from the spContentWithoutLoginGender array, not from a spRanks
        // one.
        String[] stringArrayGenderEntries = getResources().getStringArray(R.array.spContentWithoutLoginGender_values);
        String genderQuery = stringArrayGenderEntries[selectedGenderId];


        Spinner spAge = (Spinner) rootView.findViewById(R.id.spRanksAge);
        int selectedAgeId = (int) spAge.getSelectedItemId();
        String[] stringArrayAgeEntries = getResources().getStringArray(R.array.spRanksAge_values);
        String ageQuery = stringArrayAgeEntries[selectedAgeId];

        Spinner spType = (Spinner) rootView.findViewById(R.id.spRanksType);
        int selectedItemTypeId = (int) spType.getSelectedItemId();
        String[] stringArrayTypeValues = getResources().getStringArray(R.array.spRanksContent_values);
        String typeQuery = stringArrayTypeValues[selectedItemTypeId];

        String query = periodQuery + AsciiStrings.STRING_SLASH + genderQuery + AsciiStrings.STRING_SLASH + ageQuery + AsciiStrings.STRING_SLASH + countryAndRegionQuery + AsciiStrings.STRING_SLASH + typeQuery;

        return URLS.DatezoneUrls.RANKS_PAGE + query;
    }

    /**
     * Takes effect on the next click; a request already queued is unaffected.
     */
    public void setRegCodeRequired(boolean regCodeRequired) {
        _checkAuthCode = regCodeRequired;
    }
}
