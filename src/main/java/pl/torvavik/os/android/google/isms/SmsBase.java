package pl.torvavik.os.android.google.isms;

import android.support.annotation.Keep;

/**
 * bazowa implementacja dziedziczona dla @see {@link ISms}.
 */
@Keep
public abstract class SmsBase implements ISms {

    /** id stanu */
    @ISms.ISmsState
    private int _state;
    /** czas zmiany ostatniego stanu */
    private long _stateLastAt;
    /** ostatni stan */
    @ISms.ISmsState
    private int _stateLast;
    /** cechy obiektu */
    @ISms.Feature
    private final int _features;
    /** czas utworzenia */
    private final long _createdAt;


    /**
     * konstruktor z ustawieniem cech
     * @param features  cechy
     */
    @Keep
    public SmsBase(@Feature int features) {
        // A new message starts as NEW in both the mask and the last state; lastStateAt stays 0
        // until set.
        _state = ISmsState.NEW;
        _stateLast = ISmsState.NEW;
        _features = features;
        _createdAt = System.currentTimeMillis();
    }
    /**
     * konstruktor z ustawieniem cech przez kopiowanie ISms
     * @param _iSms obiekt źródłowy
     */
    public SmsBase(ISms _iSms) {
        // A null source gives Feature.NONE instead of throwing.
        this(_iSms != null ? _iSms.getFeatures() : Feature.NONE);
    }

    /** pobranie czasu utworzenia
     *
     * @return znacznik czasu
     */
    @Override
    public final long createdAt() {
        // Returns the time stored when the object was constructed.
        return _createdAt;
    }

    @Override
    @ISmsState
    public final int getState() {
        return _state;
    }

    @ISmsState
    @Override
    public boolean hasState(@ISmsState int state) {
        // True only when every bit of state is set, e.g. mask NEW|SENT (0b101) matches SENT but
        // not SENT|DELIVERED; UNKNOWN (0) always matches.
        return (_state & state) == state;
    }

    @Feature
    @Override
    public final int getFeatures() {
        return _features;
    }

    @Feature
    @Override
    public boolean hasFeature(@Feature int feature) {
        return (_features & feature) == feature;
    }

    @Override
    public final long lastStateAt() {
        return _stateLastAt;
    }

    @ISmsState
    @Override
    public final int getLastState() {
        return _stateLast;
    }

    /**
     * metoda dodaje stan id do aktualnego stanu
     * @param stateId id stanu
     */
    @Keep
    public final void addState(@ISmsState int stateId) {
        // ORs bits in; nothing here clears a bit, so NEW stays set for the object's life.
        this._state |= stateId;
    }

    /**
     * metoda ustawia ostatni stan jako id stanu
     * @param stateId id stanu
     */
    @Keep
    public final void setLastState(@ISmsState int stateId) {
        // Replaces the last state, unlike addState which accumulates.
        this._stateLast = stateId;
    }

    /**
     * metoda ustawia czas wykonania ostatniej zmiany stanu
     * @param time czas wykonania ostatniej zmiany stanu
     */
    @Keep
    public final void setLastStateAt(long time) {
        _stateLastAt = time;
    }

}
