package pl.torvavik.os.android.google.isms;

import android.support.annotation.Keep;
import android.telephony.SmsMessage;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/** implementacja @see {@link ISms}.
 *  z uwzględnieniem dopisywanych stref ogłoszeówych bramki sms
 */
@Keep
public class SmsGateway extends BasicSms {

    /**
     * Cached result of SmsMessage.calculateLength for getMessage(); computed once and never reset.
     */
    private int[] size;
    private final ISms _iSmsOrigin;
    private final String _addPreText;
    private final String _addPostText;
    /** konstruktor String,boolean,String,String,String
     *
     * @param sender_signature sender lub podpis (podpis nadawcy)
     * @param sender_is_signature jeśli true oznacza że sender to signatura wtedy
     *                            sender number jest identyczny z signatura
     * @param msg wiadomość
     * @param addPreText cześć wiadomości dopisywana przed wiadomością
     * @param addPostText cześc wiadomosci dopisywana po wiadomości
     */
    @Keep
    public SmsGateway(String sender_signature,boolean sender_is_signature, String msg, String addPreText, String addPostText) {
        // Wraps the text as a BasicSms (HIDE_SENDER when the sender is a signature) and starts the
        // gateway message as DRAFT.
        this(
                new BasicSms(sender_signature,msg,sender_is_signature),
                addPreText,
                addPostText,
                ISmsState.DRAFT
             );
    }

    /**
     * konstruktor ISms,String,ISmsState
     * @param _iSms obiekt wiadomosci sms
     * @param addPreText cześć wiadomości dopisywana przed wiadomością
     * @param addPostText cześc wiadomosci dopisywana po wiadomości
     * @param state id stanu
     */
    @Keep
    public SmsGateway(ISms _iSms,String addPreText,String addPostText,@ISmsState int state) {
        // super copies the source's features, fields and state mask; the given state is ORed on
        // top, so source states stay set.
        super(_iSms);
        // Separate copy of the source, kept apart from this object's own state.
        _iSmsOrigin = new BasicSms(_iSms);
        _addPreText = addPreText;
        _addPostText = addPostText;
        addState(state);
        setLastState(state);
        // Last-state time is the construction time, replacing the one copied from the source.
        setLastStateAt(System.currentTimeMillis());
    }

    @Override
    public String getMessage() {
        // A null body becomes empty; a null pre or post text is appended as the text "null" by
        // StringBuilder.
        String sms_text = super.getMessage();
        return new StringBuilder()
                .append(_addPreText)
                .append(UtilsObjects.nonNull(sms_text) ? sms_text : AsciiStrings.STRING_EMPTY)
                .append(_addPostText)
                .append(getSignature())
                .toString();
    }

    private String getSignature()
    {
        String nadawca = getSenderSignature();
        // The signature stands alone only when HIDE_SENDER is set and it is non-empty; otherwise
        // the sender number, then STRING_BACKSLASH and the signature if one exists.
        if(!hasFeature(Feature.HIDE_SENDER) || !UtilsManipulation.nonEmpty(nadawca)) {
            nadawca = new StringBuilder()
                .append(getSenderNumber())
                .append(
                    UtilsManipulation.nonEmpty(nadawca)
                       ? AsciiStrings.STRING_BACKSLASH + getSenderSignature()
                       : AsciiStrings.STRING_EMPTY
                ).toString();
        }
            return nadawca;
    }

    private void initSize()
    {
        // calculateLength with use7bitOnly true returns {parts, code units used, code units left
        // in the current part, code unit size}; only the first three are read.
        if(size == null) {
            //init
            size = SmsMessage.calculateLength(
                         getMessage()
                         ,true
                    );

        }

    }
    @Keep
    public int getSmsCount() {
        initSize();
        return size[0]; // count
    }
    @Keep
    public int getSmsUsedUnits() {
        initSize();
        return size[1]; // used
    }
    @Keep
    public int getSmsRemainingUnits() {
        initSize();
        return size[2]; // remaining
    }

}
