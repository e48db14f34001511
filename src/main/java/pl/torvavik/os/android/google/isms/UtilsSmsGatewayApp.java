package pl.torvavik.os.android.google.isms;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Narzędzia i uslugi obsługi bramki sms'owych w systemie Android
 */
@Keep
public class UtilsSmsGatewayApp {

    /**
     * The lengths of these texts are subtracted from the single-message limit, so rewording them
     * changes how much user text fits.
     */
    private final static String GATEWAY_TEXT ="wiadomość z darmowej bramki SMS:"; // CRLF appended in prefix
    private final static String SENDER_TEXT ="nadawca:"; // CRLF prepended in postfix
    private final static String APP_ID_BETA_FORTESTERS = "T";
    private final static int DEF_SMS_SINGLE_LIMIT_LENGTH = 164;
    private static final int DEF_SMS_LIMIT_LENGTH = 254;
    /**
     * Room reserved for the sender number after the postfix text.
     */
    private final static int DEF_NUMBER_LENGTH = 9;

    /** pobranie identyfikatora aplikacji
     *
     * @param context kontekst aplikacji
     * @return String
     */
    @Keep
    public static String getAppId(Context context)
    {
        String app_id;
        // dla beta wyznaczany jest wariant app id 'T' lub zwykly package
        if(BaseInstrumentedApp.isVariant(context, "beta")) {
            // Beta builds use "T" when running as a test, otherwise the package name; non-beta
            // builds always use the package name.
            app_id = BaseInstrumentedApp.isTest(
                    context
            )
                    ? APP_ID_BETA_FORTESTERS : UtilsContext.getContextPackageName(
                    context
            )
            ;
        }
        else {
            app_id =
                    UtilsContext.getContextPackageName(
                            context
                    )
            ;
        }
        return app_id;
    }

    /**
     * pobranie url bramki sms
     * @param context kontekst aplikacji
     * @return adres url endpoint'a bramki sms
     */
    @Keep
    public static String getSrvUrl(Context context) {
        // Test builds get ISMST_URL even outside the beta variant, unlike getAppId where isTest
        // counts only for beta.
        return
                BaseInstrumentedApp.isTest(
                        context
                )
                        ||
                        BaseInstrumentedApp.isVariant(
                                context,
                                "beta"
                        )
                        ? URLS.ISMST_URL
                        : URLS.ISMS_URL
        ;
    }

    /**
     * pobranie technicznego postfixu bramki sms
     * @param context kontekst aplikacji
     * @return String
     */
    @Keep
    public static String getSrvReservedPostfix(Context context) {
        // context is unused; postfix and prefix are fixed texts.
        return AsciiStrings.STRING_CRLF+SENDER_TEXT+" ";
    }

    /** pobranie technicznego prefixu bramki sms
     *
     * @param context kontekst aplikacji
     * @return String
     */
    @Keep
    public static String getSrvReservedPrefix(Context context) {
        return GATEWAY_TEXT +AsciiStrings.STRING_CRLF;
    }

    /** pobranie długości typowego prefixu
     *
     * @param context kontekst aplikacji
     * @return int
     */
    @Keep
    public static int getSrvReservedPrefixLength(Context context) {
        return UtilsManipulation.lengthOrNegative(getSrvReservedPrefix(context));
    }

    /** pobranie długości typowego postfixu
     *
     * @param context kontekst aplikacji
     * @return int
     */
    @Keep
    public static int getSrvReservedPostfixLength(Context context) {
        // Postfix text plus DEF_NUMBER_LENGTH for the number; with a two-character CRLF: 2 + 8 + 1
        // + 9 = 20.
        return UtilsManipulation.lengthOrNegative(getSrvReservedPostfix(context))+DEF_NUMBER_LENGTH;
    }

    /** pobranie dopuszczalnej dlugosci sms'a bez odniesienia do @see {@link #getSingleMessageLimitLength(Context,boolean)}
     *
     * @return int
     */
    @Keep
    public static int getSingleMessageLimitLengthNoServer() {
        // A null context is fine: the no-server branch never reads it.
        return getSingleMessageLimitLength(null,false);
    }

    /** pobranie dopuszczalnej dlugosci sms'a
     *
     * @param context kontekst aplikacji
     * @param withServer z uwzględnieniem prefixu/postfixu serwera
     * @return int
     */
    @Keep
    public static int getSingleMessageLimitLength(Context context,boolean withServer) {
        // With a two-character CRLF the prefix is 32 + 2 = 34, so the server limit is 164 - 20 -
        // 34 = 110.
        return
                withServer
                        ?
                        DEF_SMS_SINGLE_LIMIT_LENGTH
                                -getSrvReservedPostfixLength(context)
                                -getSrvReservedPrefixLength(context)
                        :
                        DEF_SMS_SINGLE_LIMIT_LENGTH
        ;
    }

    /** pobranie dopuszczalnej liczby sms'ow na podstawie liczy znaków
     *
     * @param len liczba znakow sms
     * @param prefixWithPostfix jeśli brany jest pod uwage prefixWithPostfix
     * @return int
     */
    @Keep
    public static int getMessageParts(int len,int prefixWithPostfix) {
        // Computes 1 + (len - prefixWithPostfix) / 164 with integer division, e.g. len 400,
        // reserved 50: 1 + 350/164 = 3. Exactly 164 over gives 2, and len at or below the
        // reservation gives 1.
        int part;
        int rdiff = (len - prefixWithPostfix);
        if(rdiff > 0) {
            part = 1 + rdiff / getSingleMessageLimitLengthNoServer();
        } else part = 1;
        return part;
    }

}
