package pl.torvavik.base.common.exceptions;

import android.content.res.Resources;

import java.util.HashMap;

import pl.torvavik.base.common.constrains.R;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IOnExceptionMessage;

/**
 * Exception for service erros strings has a forms:
 * <li>error code[s]</li>
 * <br/>or<br/>
 * <li>result message</li>
 *
 */
public class ServiceErrorException extends Exception {

    /**
     * interface describinc errors constants
     */
    public interface ErrorCodes {
        /** error value */
        public static final String ERROR_KEY = "error";
        /** result key value*/
        public static final String RESULT_KEY = "result";
        /** negative statuses in range */
        public static final int ERROR_NEG_99 = -99;
        /** bad response */
        public static final int BAD_RESPONSE_ERROR = -100;

        /** negative statuses in range */
        public static final int ERROR_NEG_101 = -101;
        /** negative statuses in range */
        public static final int ERROR_NEG_102 = -102;
        /** negative statuses in range */
        public static final int ERROR_NEG_103 = -103;
        /** negative statuses in range */
        public static final int ERROR_NEG_104 = -104;
        /** negative statuses in range */
        public static final int ERROR_NEG_105 = -105;
        /** bad credentials */
        public static final int BAD_CREDENTIALS_ERROR = -106;
        /** no error code*/
        public static final int NO_ERROR_CODE = 0;
        /** error code 1 */
        public static final int ERROR_CODE_1 = 1;
        /** error code 2 */
        public static final int ERROR_CODE_2 = 2;
        /** error code 3 */
        public static final int ERROR_CODE_3 = 3;
        /** negative statuses in range */
        public static final int ERROR_NEG_110 = -110;
        /** no user error */
        public static final int NO_USER_ERROR = -111;
        /** no password error */
        public static final int NO_PASSWORD_ERROR = -112;
        /** no domain error */
        public static final int NO_DOMAIN_ERROR = -113;
        /** no email error */
        public static final int NO_EMAIL_ERROR = -114;
        /** transaction unknown error */
        public static final int TRANSACTION_UNKNOWN_ERROR = -120;
        /** transaction rejected error */
        public static final int TRANSACTION_REJECTED_ERROR = -121;
        /** insuffivient balance error */
        public static final int INSUFFICIENT_BALANCE_ERROR = -122;
        /** license not set error */
        public static final int LICENSE_NOT_SET_ERROR = -130;
        /** license invalid error */
        public static final int LICENSE_INVALID_ERROR = -131;
        /** license expired erro */
        public static final int LICENSE_EXPIRED_ERROR = -132;
        /** license send to email error */
        public static final int LICENSE_SEND_TO_EMAIL_ERROR = -133;
        /** license send via sms error */
        public static final int LICENSE_SEND_VIA_SMS_ERROR = -134;
        /** lincence sends error */
        public static final int LICENSE_SENDS_ERROR = -135;
        /** licence parsing error */
        public static final int LICENSE_PARSING_ERROR = -136;
        /** no license parsing error */
        public static final int LICENSE_PARSING_NO_ERROR = -137;
        /** license added error */
        public static final int LICENSE_ADDED_ERROR = -138;
        /** no license arded error */
        public static final int LICENSE_ADDED_NO_ERROR = -139;
        /** license save error */
        public static final int LICENSE_SAVE_ERROR = -140;
        /** liense type nt set error */
        public static final int LICENSE_TYPE_NOT_SET_ERROR = -141;

        /** no resource found error */
        public static final int NO_RESOURCE_FOUND_ERROR = -404;
    }

    /** no resource id value */
    private static final int NO_RESOURCE_ID = -1;
    /**
     * error string value
     */
    private final String error;
    /**
     * result string value
     */
    private final String result;
    /**
     * message callback
     */
    private IOnExceptionMessage messageCallback;

    /**
     * Set the on get message callback
     * @param onMessageGetCallback callback to set
     * @return this
     */
    public ServiceErrorException setOnMessageGetCallback(
            IOnExceptionMessage onMessageGetCallback) {
        // Returns this so the callback can be chained onto construction. When a callback is set,
        // it decides the final text of every getMessage call.
        this.messageCallback = onMessageGetCallback;
        return this;
    }

    /**
     * this(String.valueOf(errorId))
     *
     * @param errorId the error id
     */
    public ServiceErrorException(int errorId) {
        // The code is stored as its decimal string so it goes through the same parse path as
        // server data. For example, -106 becomes "-106", which maps to the bad credentials text.
        this(String.valueOf(errorId));
    }

    /**
     * @param data data string
     */
    public ServiceErrorException(String data) {
        // Both fields hold the same string. It is parsed as the error code, and when no resource
        // matches, the same text is returned as the message.
        this.result = data;
        this.error = data;
    }

    /**
     * Reads the "error" and "result" entries. A null map leaves both fields null, and a missing
     * key leaves that field null.
     */
    public ServiceErrorException(HashMap<String, String> parseResultData) {
        this.error = parseResultData != null ? parseResultData.get(ErrorCodes.ERROR_KEY) : null;
        this.result = parseResultData != null ? parseResultData.get(ErrorCodes.RESULT_KEY) : null;
    }

    /**
     * @return error ID parsed from error data
     * @throws NumberFormatException
     */
    private int getErrorFromDataInternal()
            throws NumberFormatException {
        // The error field wins whenever it is non-null, even if it is not numeric; result is
        // parsed only when error is null. Integer.parseInt(null) throws NumberFormatException, so
        // both null ends up as the default code.
        return error != null ? Integer.parseInt(error) : Integer.parseInt(result);
    }

    /**
     * gets teh error id from the exception data
     *
     * @return the error id or -100 (negative ones)
     */
    protected int getErrorIdFromData() {
        // Any missing or non-numeric code falls back to -100, which maps to the bad response text.
        int errorId = ErrorCodes.BAD_RESPONSE_ERROR;
        try {
            errorId = getErrorFromDataInternal();
        } catch (NumberFormatException e) {
            //wasn't a number
        }
        return errorId;
    }

    @Override
    public String getMessage() {
        // With no Resources given, the resource lookup is skipped and the raw result string,
        // possibly null, is returned unless a callback replaces it.
        return getMessage(null);
    }

    /**
     * @param res resources to get string from
     * @return the message gathered from data it it's messagef rom data - or received.
     */
    public String getMessage(Resources res) {
        String message;
        int idInRes;
        idInRes = getResForId();
        // Both Resources and a matched code are needed. Otherwise the message is the result
        // string, so a numeric code with no matching resource yields the code text itself from the
        // String and int constructors.
        if (res != null && idInRes != NO_RESOURCE_ID) {
            message = res.getString(idInRes);
        } else {
            //message just by transaction status
            message = result;
        }

        // The callback receives the message chosen above and the resource id, which is -1 when no
        // code matched.
        return messageCallback != null ?
                messageCallback.onMessageGet(message, idInRes) : message;
    }

    /**get the res id for erro codee form errorcodes
     * @see ErrorCodes
     * @return string resource id or -1 if none matches
     */
    private int getResForId() {
        int idInRes;
        // -106 and -102 to -104 share one text. Listed codes such as -99, -101, -105, -110, 0, 1,
        // 2 and 3 have no case and fall to the default.
        switch (getErrorIdFromData()) {
            case ErrorCodes.BAD_RESPONSE_ERROR:
                idInRes = R.string.bad_response_error;
                break;
            case ErrorCodes.BAD_CREDENTIALS_ERROR:
            case ErrorCodes.ERROR_NEG_102:
            case ErrorCodes.ERROR_NEG_103:
            case ErrorCodes.ERROR_NEG_104:
                idInRes = R.string.bad_credentials_text;
                break;
            case ErrorCodes.NO_DOMAIN_ERROR:
                idInRes = R.string.no_domain_set_text;
                break;
            case ErrorCodes.NO_EMAIL_ERROR:
                idInRes = R.string.no_email_set_text;
                break;
            case ErrorCodes.NO_PASSWORD_ERROR:
                idInRes = R.string.no_password_set_text;
                break;
            case ErrorCodes.NO_USER_ERROR:
                idInRes = R.string.no_user_set_text;
                break;
            case ErrorCodes.LICENSE_NOT_SET_ERROR:
                idInRes = R.string.license_not_set_error;
                break;
            case ErrorCodes.LICENSE_INVALID_ERROR:
                idInRes = R.string.license_invalid_error;
                break;
            case ErrorCodes.LICENSE_EXPIRED_ERROR:
                idInRes = R.string.license_expired_error;
                break;
            case ErrorCodes.LICENSE_SEND_TO_EMAIL_ERROR:
                idInRes = R.string.license_send_to_email_error;
                break;
            case ErrorCodes.LICENSE_SEND_VIA_SMS_ERROR:
                idInRes = R.string.license_send_via_sms_error;
                break;
            case ErrorCodes.LICENSE_SENDS_ERROR:
                idInRes = R.string.license_sends_error;
                break;
            case ErrorCodes.LICENSE_PARSING_ERROR:
                idInRes = R.string.license_parsing_error;
                break;
            case ErrorCodes.LICENSE_PARSING_NO_ERROR:
                idInRes = R.string.license_parsing_no_error;
                break;
            case ErrorCodes.LICENSE_ADDED_ERROR:
                idInRes = R.string.license_added_error;
                break;
            case ErrorCodes.LICENSE_ADDED_NO_ERROR:
                idInRes = R.string.license_added_no_error;
                break;
            case ErrorCodes.LICENSE_SAVE_ERROR:
                idInRes = R.string.license_save_error;
                break;
            case ErrorCodes.LICENSE_TYPE_NOT_SET_ERROR:
                idInRes = R.string.license_type_not_set_error;
                break;
            case ErrorCodes.NO_RESOURCE_FOUND_ERROR:
                idInRes = R.string.general_error_no_resource_found;
                break;
            case ErrorCodes.TRANSACTION_UNKNOWN_ERROR:
                idInRes = R.string.transaction_unknown_error;
                break;
            case ErrorCodes.TRANSACTION_REJECTED_ERROR:
                idInRes = R.string.transaction_rejected_error;
                break;
            case ErrorCodes.INSUFFICIENT_BALANCE_ERROR:
                idInRes = R.string.transaction_rejected_insufficient_balance;
                break;
            // An unmatched code returns -1, which getMessage treats as "use the result string".
            default:
                idInRes = NO_RESOURCE_ID;
                break;
        }
        return idInRes;
    }


}
