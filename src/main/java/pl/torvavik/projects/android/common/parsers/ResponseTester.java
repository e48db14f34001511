package pl.torvavik.projects.android.common.parsers;

import android.support.annotation.Keep;

/**
 * Turns the status ("ec") and message ("ecm") codes of a response into int outcome codes.
 */
@Keep
public class ResponseTester {


    private static final int INTERNAL_ERROR = -7;

    /**
     *
     * @param result state of response
     * @return status code or 0 if no result
     */
    @Keep
    public static int getErrorCode(IResponseResultState result) {
        // A null result reads as status 0 and message 100, so no check that compares against
        // status 200 can match it.
        return result != null ? result.getStatusCode() : 0;
    }

    /**
     *
     * @param result state of response
     * @return error code message or 100 if no result
     */
    @Keep
    public static int getErrorCodeMessage(IResponseResultState result) {
        return result != null ? result.getErrorCode() : 100;
    }

    /**
     *
     * @param result state of response
     * @return true if status == 200 and error code message == 0
     */
    @Keep
    public static boolean isNoErrorNoMessage(IResponseResultState result) {
        return (getErrorCode(result) == 200) &&
                (getErrorCodeMessage(result) == 0);
    }

    /**
     *
     * @param result state of response
     * @return true if status == 200 and error code message == 601
     */
    @Keep
    public static boolean isUserRegistered(IResponseResultState result) {
        return (getErrorCode(result) == 200) &&
                (getErrorCodeMessage(result) == 601);
    }


    /**
     *
     * @param result state of response as >
     * @return -4 on unauthorized call, else 2
     */
    @Keep
    public static int isAppApiCallUnAuth(IResponseResultState result) {
        // Same as: ec is not 417 and ecm is 532, 533 or 534. For example, ec 200 with ecm 533
        // gives -4, ec 417 with ecm 532 gives 2, and a null result (0, 100) gives 2.
        int ec = getErrorCode(result);
        int ecm = getErrorCodeMessage(result);
        boolean unAuthCall = !((ec != 0 && ec == 417)
                || (ecm != 532 && ecm != 533 && ecm != 534));
        return unAuthCall ? -4 : 2;
    }


    /**
     *
     * @param result state of response as >
     * @return INTERNAL_ERROR or returnOnFalse
     */
    @Keep
    public static int isInternalError(IResponseResultState result, int returnOnFalse) {
        int ec = getErrorCode(result);
        int ecm = getErrorCodeMessage(result);
        // Only the exact pair 500/1200 counts. Any other 500 returns returnOnFalse.
        boolean error500 = ec == 500 && ecm == 1200;
        return error500 ? INTERNAL_ERROR : returnOnFalse;
    }

    /**
     *
     * @param result state of response as >
     * @return 6 if call authorized, else INTERNAL_ERROR or -4
     */
    @Keep
    public static int isAppApiAuth(IResponseResultState result) {
        int ec = getErrorCode(result);
        int ecm = getErrorCodeMessage(result);
        boolean appAuth = ec == 200 && ecm == 531;
        // Otherwise this falls back to isInternalError, giving -7 for 500/1200 and -4 for
        // everything else.
        return appAuth ? 6 : isInternalError(result, -4);
    }


    /**
     *
     * @param result state of response as >
     * @return 4 if user authorized, else result of isUserBadCredentials
     */
    @Keep
    public static int isUserAuth(IResponseResultState result) {
        int ec = getErrorCode(result);
        int ecm = getErrorCodeMessage(result);
        boolean userAuth = ec == 200 && ecm == 521;
        // Otherwise this returns isUserBadCredentials' code: -1 for 417/532, -2 for everything
        // else.
        return userAuth ? 4 : isUserBadCredentials(result);
    }

    /**
     * Both are negative, which keeps them apart from the positive outcome codes 2 and 4 to 7.
     */
    private static final int LOGIN_INTERNAL_ERROR = -1;
    private static final int LOGIN_BAD_CREDENTIALS = -2;

    /**
     *
     * @param result state of response as >
     * @return -2 on fail to -1
     */
    @Keep
    public static int isUserBadCredentials(IResponseResultState result) {
        int ec = getErrorCode(result);
        int ecm = getErrorCodeMessage(result);
        boolean badCredentials = ec == 417 && ecm == 532;
        return badCredentials ? LOGIN_INTERNAL_ERROR : LOGIN_BAD_CREDENTIALS;
    }

    /**
     *
     * @param result state of response as >
     * @return 5 on auth resend, else -2
     */
    @Keep
    public static int isAuthResend(IResponseResultState result) {
        int ec = getErrorCode(result);
        int ecm = getErrorCodeMessage(result);
        boolean userAuth = ec == 200 && ecm == 612;
        return userAuth ? 5 : LOGIN_BAD_CREDENTIALS;
    }



    /**
     *
     * @param result state of response as >
     * @return 7 on user check-in, else -2
     */
    @Keep
    public static int isUserCheckIn(IResponseResultState result) {
        int ec = getErrorCode(result);
        int ecm = getErrorCodeMessage(result);
        boolean userAuth = ec == 200 && ecm == 541;
        return userAuth ? 7 : LOGIN_BAD_CREDENTIALS;
    }

}
