/*
 * Implements ISms by forwarding every call to the wrapped instance and returning its result
 * unchanged. Subclasses can override individual methods to change one part of the behaviour while
 * the rest still comes from the wrapped message.
 */
package pl.torvavik.os.android.google.isms;

import android.support.annotation.Keep;

/** wrapper wiadomości @see {@link ISms} dla innych klas dziedziczących
 *
 */
@Keep
public class SmsWrapper implements ISms {

    /**
     * Every method dereferences this field, so wrapping null makes the first call throw a
     * NullPointerException.
     */
    private final ISms _iSms;
    /**
     * konstruktor wiadomości sms
     * @param _iSms_para obiekt wiadomości sms dla którego jest tworzony wrapper
     */
    @Keep
    public SmsWrapper(ISms _iSms_para) {
        // Only the reference is kept, so later state changes in the wrapped object show through
        // this wrapper.
        _iSms = _iSms_para;
    }
    @Override
    public long getId() {
        return _iSms.getId();
    }

    @Override
    public String getMessage() {
        return _iSms.getMessage();
    }

    @Override
    public String getRecipientNumber() {
        return _iSms.getRecipientNumber();
    }

    @Override
    public String getSenderNumber() {
        return _iSms.getSenderNumber();
    }

    @Override
    public String getSenderSignature() {
        return _iSms.getSenderSignature();
    }

    @Override
    public int getState() {
        return _iSms.getState();
    }

    @Override
    public boolean hasState(int state) {
        return _iSms.hasState(state);
    }

    @Override
    public long createdAt() {
        return _iSms.createdAt();
    }

    @Override
    public int getLastState() {
        return _iSms.getLastState();
    }

    @Override
    public int getFeatures() {
        return _iSms.getFeatures();
    }

    @Override
    public boolean hasFeature(int feature) {
        return _iSms.hasFeature(feature);
    }

    @Override
    public long lastStateAt() {
        return _iSms.lastStateAt();
    }

    @Override
    public boolean validate() {
        return _iSms.validate();
    }

}
