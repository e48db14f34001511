/*
 * Captures a server response as an immutable result: the constructor reads the error block's ec,
 * ecm and ecl codes and the display message through RequestResponseParser, then builds the typed
 * payload. The payload comes from the caller's parser or, when none is given, from a generic
 * result map. The static factories differ in the default message they pass, and in whether
 * construction exceptions propagate or are printed with null returned instead. Since each
 * RequestResponseParser call parses the body again, one construction parses the response several
 * times.
 */
package pl.torvavik.projects.android.common.parsers;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.base.android.utils.resources.UtilsResourcesReplace;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.parsers.IParser;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;

@Keep
public class ResponseResultWrapper<T> 
                                    implements IResponseJobResult<T> {
    private final String _msg;
    private final int _ecm;
    private final int _ec;
    private final String _ecl;
    private final T _result;


    public ResponseResultWrapper(IHttpRawResponse iResponse, String defaultMsg, IParser<T, IHttpRawResponse> theParser) throws Exception {
        //parse common stuff
        this._ec = RequestResponseParser.getErrorCode(iResponse);

        this._ecm = RequestResponseParser.getErrorCodeMessage(iResponse);

        this._ecl = RequestResponseParser.getErrorCodeLang(iResponse);

        // The message is the translated eclt text from the error object, or defaultMsg when that
        // text is absent or empty.
        this._msg = RequestResponseParser.getErrorMsg(iResponse, defaultMsg);

        // With a parser, its output is the result and its exceptions escape the constructor.
        // Without one, the type variable's first declared bound is checked against Object, and
        // when that check passes the untyped result map is cast to T unchecked. A caller expecting
        // another type then only fails later where the value is used.
        this._result = UtilsObjects.nonNull(theParser) ? theParser.parse(iResponse) :
                (UtilsObjects.isAssignableFrom(
                        getClass().getTypeParameters()[0].getBounds()[0], Object.class)  ?
                        (T)RequestResponseParser.getResultAsMap(iResponse)
                        :
                        null
        );
    }

    @Keep
    @Override
    public final T getResult() {
        return this._result;
    }

    @Keep
    @Override
    public final String getMessage() {
        return this._msg;
    }

    @Keep
    @Override
    public final int getErrorCode() {
        // Returns the value read from "ecm", while getStatusCode returns "ec"; callers such as
        // status testers compare the two separately.
        return _ecm;
    }

    @Keep
    @Override
    public final int getStatusCode() {
        return this._ec;
    }


    /**
     * return from if can and catch exceptions
     *
     * @param iResponse    server response
     * @param <T>          result type
     * @return Response Result
     */
    @Keep
    public static <T> ResponseResultWrapper<T> fromNoDefMessage(IHttpRawResponse iResponse) {
        // Any exception during construction is printed and null is returned, so callers must
        // null-check the wrapper.
        ResponseResultWrapper<T> result = null;

        try {
            result = (ResponseResultWrapper<T>)
                    fromNoDefMessageThrow(iResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * return from if can and do not catches exceptions
     *
     * @param iResponse server response
     * @param <T> result
     * @return result
     * @throws Exception if arise
     */
    @Keep
    public static <T> ResponseResultWrapper<T> fromNoDefMessageThrow(IHttpRawResponse iResponse) throws Exception {
        // Goes to the two-argument overload with a null parser, so the payload takes the generic
        // result-map path.
        return (ResponseResultWrapper<T>)
                fromNoDefMessage(iResponse, null);
    }

    @Keep
    public static <T> ResponseResultWrapper<T> fromNoDefMessage(IHttpRawResponse iResponse, IParser<T, IHttpRawResponse> theParser) throws Exception {
        // Null default message means getMessage returns null when the response has no translated
        // error text.
        return from(iResponse, null, theParser);
    }

    @Keep
    public static <T> ResponseResultWrapper<T> fromNoThrow(IHttpRawResponse iResponse, Context context,
                                                           String pageUrl, IParser<T, IHttpRawResponse> theParser) {
        // Builds the help-page default message first, so a Context is needed even if the response
        // supplies its own text.
        String defErrorMsg = ResponseResultWrapper.getDefErrorMsg(context, pageUrl);
        return fromNoThrow(iResponse, defErrorMsg, theParser);
    }

    @Keep
    public static <T> ResponseResultWrapper<T> fromNoThrow(IHttpRawResponse iResponse, String msg, IParser<T, IHttpRawResponse> theParser) {
        ResponseResultWrapper<T> result = null;

        try {
            // Same catch-and-null behavior as fromNoDefMessage(IHttpRawResponse).
            result = from(iResponse, msg, theParser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Keep
    public static <T> ResponseResultWrapper<T> from(IHttpRawResponse iResponse, String msg, IParser<T, IHttpRawResponse> theParser) throws Exception {
        return new ResponseResultWrapper<T>(iResponse, msg, theParser);
    }


    @EcoinsAppConst.Key
    public static String getDefErrorMsg(Context context, String appHelpPage) {
        // Fills the "{app_help_page}" placeholder in the try-again string resource with
        // appHelpPage, using AsciiStrings.STRING_EMPTY when it is null.
        return UtilsResourcesReplace.getReplacedString(context
                , R.string.try_again_or_visit_help_text
                , appHelpPage == null ? AsciiStrings.STRING_EMPTY : appHelpPage,
                "{app_help_page}");
    }

    @Keep
    public static ResponseResultWrapper<String> fromNoDefMessageResultAsString(IHttpRawResponse iResponse) throws Exception {
        // Supplies an explicit parser so the result is fetched through getResultAs with
        // String.class instead of the generic map path; parser exceptions propagate to the caller.
        return ResponseResultWrapper.fromNoDefMessage(iResponse, new IParser<String, IHttpRawResponse>() {
                    @Override
                    public String parse(IHttpRawResponse input) throws Exception {
                        return RequestResponseParser.getResultAs(input, String.class);
                    }
                });
    }

}
