package pl.torvavik.os.android.google.isms;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * implementacja @see {@link ISms}.
 */
public class BasicSms extends SmsBase {

    /** id wiadomości */
    private final long _id;
    /** numer nadawcy */
    private final String _sender;
    /** numer sygnatury nadawcy */
    private final String _sender_signature;
    /** numer odbiorcy */
    private final String _recipient;
    /** wiadomość */
    private final String _msg;
    /**
     * konstruktor string, string, boolean
     * @param sender_or_signature nadawca lub podpis (podpis nadawcy)
     * @param msg wiadomość
     * @param sender_or_signature_is_signature jeśli true oznacza że sender_or_signature to sygnatura wtedy
     *                                         identyczna z signatura
     *
     */
    public BasicSms(String sender_or_signature,String msg,boolean sender_or_signature_is_signature) {
        // When the flag is true the same string becomes both number and signature and HIDE_SENDER
        // is set; otherwise the signature is null. Recipient stays null and id is 0.
        this(
            sender_or_signature,
            sender_or_signature_is_signature ? sender_or_signature : null,
             null, // odbiorca null
             msg,
             0L, // id = 0
             sender_or_signature_is_signature ? ISms.Feature.HIDE_SENDER : ISms.Feature.NONE
        );
    }

    /**
     * konstruktor string, string, string,int, dla bramki sms-owej
     * id ustawiany jest, na 0
     * @param sender nadawca
     * @param sender_signature podpis (podpis nadawcy)
     * @param msg wiadomość
     * @param features cechy @see {@link ISms.Feature}
     */
    public BasicSms(String sender,String sender_signature,String msg, @Feature int features) {
        // Same as the full constructor with no recipient and id 0.
        this(sender, sender_signature, null, msg, 0L, features);

    }
    /**
     * konstruktor string, string, string,string, long,int
     *
     * @param sender nadawca
     * @param sender_signature podpis (podpis nadawcy)
     * @param recipient odbiorca
     * @param msg wiadomość
     * @param id identyfikator wiadomości
     * @param features cechy @see {@link ISms.Feature}
     */
    public BasicSms(String sender,String sender_signature,String recipient,String msg, long id, @Feature int features) {
        // UNKNOWN with stateEncodedEmpty false leaves the NEW state set by SmsBase untouched.
        this(sender, sender_signature, recipient, msg, id, features, ISmsState.UNKNOWN, 0,false);
    }
    /** konstruktor  string, string, string,string, long,int,boolean
     *
     * @param sender nadawca
     * @param sender_signature
     * @param recipient
     * @param msg
     * @param id
     * @param features
     * @param stateEncodedEmpty
     */
    public BasicSms(String sender,String sender_signature,String recipient,String msg,long id,int features,boolean stateEncodedEmpty)
    {
        this(sender, sender_signature, recipient, msg, id, features, ISmsState.UNKNOWN, 0,stateEncodedEmpty);
    }
        /**
         * konstruktor string, string, string,string, long,int,long
         *
         * @param sender nadawca
         * @param sender_signature podpis nadawcy
         * @param recipient odbiorca
         * @param msg wiadomość
         * @param id identyfikator wiadomości
         * @param features cechy @see {@link ISms.Feature}
         * @param lastState identyfikator stanu wiadomości @see {@link ISms.ISmsState}
         * @param lastStateAt czas trwania stanu wiadomości
         * @param stateEncodedEmpty jeśli true stan jest ustawiany również gdy lastState jest UNKNOWN
         */
    public BasicSms(String sender,String sender_signature,String recipient,String msg,long id,int features,int lastState,long lastStateAt,boolean stateEncodedEmpty)
    {
        // SmsBase sets the mask and last state to NEW before the fields below are assigned.
        super(features); // features
        _sender = sender;
        _sender_signature = sender_signature;
        _recipient = recipient;
        _msg = msg;
        _id = id;
        // State is applied only when known or forced. The mask is ORed, so NEW stays: lastState
        // SENT gives mask 0b101 and last state SENT. Forced UNKNOWN keeps mask NEW but sets last
        // state to 0 and stores lastStateAt.
        if(lastState != ISmsState.UNKNOWN || stateEncodedEmpty) {
            addState(lastState);
            setLastState(lastState);
            setLastStateAt(lastStateAt);
        }
    }
    /**
     * Konstruktor przez klonowanie wiadomości @see {@link ISms}
     * @param _iSms - wiadomość
     * jeśli null wybrane pola inicializowane są na null
     */
    public BasicSms(ISms _iSms) {
        // A null source gives null fields, id 0, Feature.NONE, last state 0 and time 0. The source
        // mask is ORed onto NEW, so the copy always has NEW even if the source did not.
        super(_iSms);
        boolean valid = UtilsObjects.nonNull(_iSms);
        _recipient = valid ? _iSms.getRecipientNumber() : null;
        _sender = valid ? _iSms.getSenderNumber() : null;
        _sender_signature = valid ? _iSms.getSenderSignature() : null;
        _id = valid ? _iSms.getId() : 0;
        _msg = valid ? _iSms.getMessage() : null;
        addState(valid ? _iSms.getState() : 0);
        setLastState(valid ? _iSms.getLastState() : 0);
        setLastStateAt(valid ? _iSms.lastStateAt() : 0);
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public String getMessage() {
        return _msg;
    }

    @Override
    public final String getRecipientNumber() {
        return _recipient;
    }

    @Override
    public final String getSenderNumber() {
        return _sender;
    }

    @Override
    public String getSenderSignature() {
        return _sender_signature;
    }

    @Override
    public final boolean validate() {
        // Valid only with a recipient longer than 8 characters: "123456789" passes, "12345678"
        // fails.
        return UtilsManipulation.lengthOrNegative(_recipient) > 8; // numer dłuższy niż 8 znaków
    }

}
