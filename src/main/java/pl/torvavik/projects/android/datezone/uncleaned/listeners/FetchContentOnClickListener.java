/*
 * Handles a click on the content fetch button by reading the surrounding view tree. If the warning
 * checkbox is visible and unchecked, it only marks that checkbox with an error. When code checking
 * is on, it validates the entered code over HTTP on the processor's executor and forwards the
 * response or error back to the processor. When checking is off, it enforces a page limit for
 * pager-hosted processors and then queues a GalleryResponseHandler. That handler gets the URL and
 * request code derived from the type, gender and content spinners. The mode flag is set at
 * construction and can be changed later through setRegCodeRequired.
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
import java.util.AbstractMap;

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

public class FetchContentOnClickListener implements View.OnClickListener {

    /**
     * Serves as the context source, executor, progress display and error sink. In code-check mode
     * it is cast to RawSerializableProcessor when a response or error arrives, so it must
     * implement that type there.
     */
    private final GalleryResponseHandler.GalleryResultListener _httpRawResponseProcessor;
    /**
     * The search is refused once the pager already holds more than this many pages. With 4 pages
     * the search goes ahead; with 5 it is refused.
     */
    private static final int MAX_ADDED_SEARCH_COUNT = 4;
    /**
     * True means a click validates the entered code; false means a click starts a search.
     */
    private boolean _checkAuthCode = true;

    public FetchContentOnClickListener(
            GalleryResponseHandler.GalleryResultListener multipleRawResponseProcessorHolder,
            boolean checkAcceptCheckBox) {
        _httpRawResponseProcessor = multipleRawResponseProcessorHolder;
        _checkAuthCode = checkAcceptCheckBox;
    }

    private Resources getResources() {
        return _httpRawResponseProcessor.getRRContext()
                .getResources();
    }

    @Override
    public void onClick(View v) {
        // generate url to get query
        View rootView = v.getRootView();
        // content type
        String[] stringArrayContentEntries = getResources().getStringArray(
                R.array.spContentWithoutLoginContent_entries);
        // The content spinner supplies the root view and the selected content entry for the URL
        // choice.
        Spinner spinner = (Spinner) rootView
                .findViewById(R.id.spContentType);

        // If the first content entry is selected, the result is request code 3 with the films URL;
        // otherwise it is request code 1 with the images URL.
        AbstractMap.SimpleEntry<Integer, String> reqCodeURL = getRequestCodeFromSpinner(
                spinner, stringArrayContentEntries);

        String queryURL = reqCodeURL.getValue();
        int requestCode = reqCodeURL.getKey();
        // go searching
        Resources r = rootView.getContext().getResources();

        CheckBox ch = (CheckBox) rootView
                .findViewById(R.id.cbContentWithNoLoginWarning);
        // if warning accepted or not
        if (ch != null && ch.getVisibility() == View.VISIBLE && !ch.isChecked()) {
            String msg = r.getString(R.string.need_actep_warning);
            ch.setError(msg);
        } else {
            if (_checkAuthCode) {
                // In this mode the layout must contain both etAuthCode and etEmail, or the text
                // reads below throw.
                EditText authCode = (EditText) rootView
                        .findViewById(R.id.etAuthCode);
                EditText etEmail = (EditText) rootView.findViewById(R.id.etEmail);
                String authCodeStr = authCode.getText().toString();
                String email = etEmail.getText().toString();
                // An empty email is marked; a code of the service's own ("CB_"), which is checked
                // with the email, is then not sent. A Dotpay code is checked without it.
                if (email == null || email.isEmpty()) {
                    String msg = r.getString(R.string.no_email_set_text);
                    etEmail.setError(msg);
                    if (authCodeStr.contains("CB_"))
                        return;
                }
                try {
                    // One flag picks both the query and the endpoint.
                    boolean cb = authCodeStr.contains("CB_");
                    String uEmail = UtilsHttp.getPairUnEncoded("user_email",email);
                    String uCodeType = UtilsHttp.getPairUnEncoded("code_type",
                            "CB_");
                    String uCodeValue = UtilsHttp.getPairUnEncoded("code",
                            authCodeStr);
                    // The pairs are joined unencoded: email, code type "CB_" and the entered code.
                    String cbValidatequery = UtilsHttp.joinPairs(uEmail,uCodeType,uCodeValue);
                    // select link
                    String queryCB = cb ? cbValidatequery : DotpayQuery.createDotpayQuery(authCodeStr,
                            "CBA");
                    // A code containing "CB_" goes to the service's validation address with the
                    // joined pairs. Any other code goes to the payment check address with a
                    // DotpayQuery built from the code and "CBA".
                    String queryURLCheck = cb ? URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE
                            : "https://ssl.dotpay.pl:443/check_code_fullinfo.php";
                    // Wraps the processor in a forwarding RawSerializableProcessor. The number 5
                    // is passed both to GetRawSerializableResponse and to execute, and it is the
                    // same request code used on an encoding failure.
                    _httpRawResponseProcessor
                            .getExecutorProcessor()
                            .execute(
                                    new GetRawSerializableResponse(
                                            new GetRawSerializableResponse.RawSerializableProcessor(){

                                                @Override
                                                public PriorityExecutor getExecutorProcessor() {
                                                    return _httpRawResponseProcessor.getExecutorProcessor();
                                                }

                                                @Override
                                                public void onRawResponseSerializable(int requestCode, HttpRawResponse response, Serializable bundle) {
                                                     ((GetRawSerializableResponse.RawSerializableProcessor)_httpRawResponseProcessor)
                                                             .onRawResponseSerializable(requestCode,response,bundle);
                                                }

                                                @Override
                                                public void onError(int requestCode, Serializable bundle, Exception e) {
                                                    ((GetRawSerializableResponse.RawSerializableProcessor)_httpRawResponseProcessor)
                                                            .onError(requestCode, bundle, e);
                                                }

                                                @Override
                                                public Context getRRContext() {
                                                    return _httpRawResponseProcessor.getRRContext();
                                                }

                                                @Override
                                                public String getCookies() {
                                                    // Cookies are not forwarded; this always returns
                                                    // null.
                                                    return  null;
                                                }

                                                @Override
                                                public ISettings getSettings() {
                                                    return _httpRawResponseProcessor.getSettings();
                                                }
                                            },
                                             new GetRawSerializableResponse.SerializableWrapper(authCodeStr),
                                            queryURLCheck, queryCB,
                                            5), 5);
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure while building the query pairs is reported through the
                    // processor with request code 5, and no request is queued.
                    _httpRawResponseProcessor
                            .onError(
                                    5,
                                    e);
                }
            } else {
                // check the limit of added searches
                Class<?> hostClass = _httpRawResponseProcessor.getClass();
                if (hostClass != null) {
                    if (PagerChildFragment.class.isAssignableFrom(hostClass)) {
                        PagerChildFragment fr = (PagerChildFragment) _httpRawResponseProcessor;
                        // get host
                        PagerHost ph = fr.getIPagered();
                        if (ph != null && ph.getPager() != null) {
                            PagerFragmentAdapter fa = ph.getPager().getAsPagerFragmentAdapter();
                            if (fa != null) {
                                // pages
                                int pageCount = fa.getCount();
                                // The error is reported with the spinner-derived request code, and
                                // the search is not started.
                                if (pageCount > MAX_ADDED_SEARCH_COUNT) {
                                    // show error
                                    _httpRawResponseProcessor
                                            .onError(
                                                    requestCode,
                                                    new UnsupportedOperationException(
                                                            "Generation result reached. Can't add more search as: "
                                                                    + MAX_ADDED_SEARCH_COUNT));
                                    return;
                                }
                            }
                        }
                    }
                }
                // start the search
                Spinner spPages = (Spinner) rootView.findViewById(R.id.spPages);
                // The selected page-count item must be an Integer, since it is cast directly. It
                // is passed on to the handler as the count.
                Integer cnt = (Integer) spPages.getSelectedItem();
                String msg = r
                        .getString(R.string.loading_albums_pleas_wait_text);
                // Progress is shown before the handler is queued on the executor.
                _httpRawResponseProcessor.showProgress(msg);
                GalleryResponseHandler getMultipleGalleryItemsFromRaw = new GalleryResponseHandler(
                        _httpRawResponseProcessor, cnt, queryURL,requestCode);
                _httpRawResponseProcessor.getExecutorProcessor().execute(
                        getMultipleGalleryItemsFromRaw);
            }
        }
    }

    private AbstractMap.SimpleEntry<Integer, String> getRequestCodeFromSpinner(
            Spinner spinner, String[] stringArrayContentEntries) {
        // The type and gender spinners are found through the content spinner's root view, so all
        // three must sit in the same view tree.
        View rootView = spinner.getRootView();
        Spinner spinnerCT = (Spinner) rootView.findViewById(R.id.spType);

        // The selected item id is used as an array index, so ids must match positions in the
        // values array. For example, id 2 selects stringArray[2].
        int position = (int) spinnerCT.getSelectedItemId();

        String[] stringArray = getResources().getStringArray(
                R.array.spContentWithoutLoginType_values);
        String strType = stringArray[position];

        Spinner spinnerG = (Spinner) rootView.findViewById(R.id.spGender);

        int positionG = (int) spinnerG.getSelectedItemId();

        String[] stringArrayGender = getResources().getStringArray(
                R.array.spContentWithoutLoginGender_values);
        String strG = stringArrayGender[positionG];

        String strURL;
        AbstractMap.SimpleEntry<Integer, String> reqCodeURL;
        // The content choice is made by comparing the selected item with the first entry of the
        // content entries array.
        if (spinner.getSelectedItem().equals(stringArrayContentEntries[0])) {
            // The URL is the base page, then the lower-cased gender value, STRING_SLASH, the
            // lower-cased type value and STRING_SLASH. For example, gender "G" and type "T" give
            // FILMS_PAGE + "g" + STRING_SLASH + "t" + STRING_SLASH.
            strURL = URLS.DatezoneUrls.FILMS_PAGE + strG.toLowerCase() + AsciiStrings.STRING_SLASH
                    + strType.toLowerCase()
                    + AsciiStrings.STRING_SLASH;
            reqCodeURL = new AbstractMap.SimpleEntry<Integer, String>(
                    3, strURL);
        } else {
            strURL = URLS.DatezoneUrls.IMAGES_PAGE + strG.toLowerCase() + AsciiStrings.STRING_SLASH
                    + strType.toLowerCase()
                    + AsciiStrings.STRING_SLASH;
            reqCodeURL = new AbstractMap.SimpleEntry<Integer, String>(
                    1, strURL);
        }
        return reqCodeURL;
    }

    /**
     * Switches the mode used by the next click; a request already queued is not affected.
     */
    public void setRegCodeRequired(boolean b) {
        _checkAuthCode = b;
    }

}
