package pl.torvavik.projects.android.datezone.dao.usr;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * basic data model class / base for all user data models
 * * parceable
 *
 * @param <L> lock (ILock)
 * @param <C> container (extends IContainer&lt;C&gt;)
 */
public abstract class BaseData<L extends ILock, C extends IContainer<C>> extends Container<L, C> implements Parcelable,
        Serializable, IContainer<C>, IBaseData<L, C> {
    /**
     * Defaults that fromBaseData applies when it has no source.
     */
    private static final int INITIAL_GENDER = Gender.NONE.getId();
    private static final long INITIAL_LAST_LOGIN_DATE = -1L;
    private static final long INITIAL_LAST_LOCKOUT_DATE = -1L;
    private static final boolean INITIAL_AUTO_LOGIN = false;
    private static final boolean INITIAL_SHOW_INTRO = true;
    private static final boolean INITiAL_FINGERPRINT_ACCESS = false;

    public static final String LOGIN_UNSET = "login_unset";
    /**
     * An id of NO_ID marks a user as new (see isNew).
     */
    public static final int NO_ID = -99;
    private static final int NO_WEB_ID = -1;
    /**
     * Equals Integer.MAX_VALUE, 2^31 - 1. isWithoutLogin tests the id against it.
     */
    public static final long WITHOUT_LOGIN_ID = 2147483647L;

    /**
     * A fixed-size list. isMe compares only against its first entry.
     */
    private List<String> inTestList = Arrays.asList("sampleuser");

    protected
    @NonNull
    long _user_id;
    protected
    @NonNull
    String _user_login;
    protected
    @NonNull
    String _user_password;
    protected
    @NonNull
    String _user_email;
    protected
    @NonNull
    boolean _user_auto_login;
    protected
    @NonNull
    boolean _is_fingerprint_access_enabled;
    protected
    @NonNull
    long _user_last_login_date;
    protected
    @NonNull
    long _user_last_lockout_date;
    protected
    @NonNull
    int _user_gender_as_int;

    /**
     * Transient fields and their initializers are not restored by Java deserialization, so there
     * these read false and null. Parcels do not carry them either.
     */
    private transient boolean _transientIntorSession = true;
    private transient String _user_lang;



    protected @NonNull
    boolean _user_show_intro;

    /*
    INIT
     */
    {
        // Every instance built by a constructor starts with language "pl".
        _user_lang = "pl";
    }

    /**
     * Field initializers run before fromParcel. A null parcel leaves the user fields at Java
     * defaults (0, null, false).
     */
    public BaseData(Parcel parcel) {
        fromParcel(parcel);
    }

    public BaseData(C object) {
        super(object);
    }


    @Override
    public Class<C> getContainerType() {
        return null;
    }

    @Override
    public void onContainer(C obj) {
        super.onContainer(obj);
    }

    /**
     * copy from existing base data to self
     *
     * @param bd automatic props for base data
     */
    public void fromBaseData(IBaseData bd) {
        // A null source resets every user field to the defaults: id NO_ID, empty strings, dates
        // -1, gender NONE, intro shown, auto login and fingerprint access off.
        if (bd != null) {
            _user_id = bd.getId();
            _user_login = bd.getLogin();
            _user_password = bd.getPassword();
            _user_auto_login = bd.isAutoLoginEnabled();
            _is_fingerprint_access_enabled = bd.isFingerprintAccessEnabled();
            _user_email = bd.getEmail();
            _user_last_login_date = bd.getLastLoginDate();
            _user_last_lockout_date = bd.getUserLastLockOutDate();
            _user_gender_as_int = bd.getGenderId();
            _user_show_intro = bd.showIntro();
        } else {
            _user_id = NO_ID;
            _user_login = AsciiSymbols.STRING_EMPTY;
            _user_password = AsciiSymbols.STRING_EMPTY;
            _user_auto_login = INITIAL_AUTO_LOGIN;
            _is_fingerprint_access_enabled = INITiAL_FINGERPRINT_ACCESS;
            _user_email = AsciiSymbols.STRING_EMPTY;
            _user_last_login_date = INITIAL_LAST_LOGIN_DATE;
            _user_last_lockout_date = INITIAL_LAST_LOCKOUT_DATE;
            _user_gender_as_int = INITIAL_GENDER;
            _user_show_intro = INITIAL_SHOW_INTRO;
        }
    }

    @Override
    public String getUserLang() {
        return _user_lang;
    }

    @Override
    public void setUserLang(String userLang) {
        this._user_lang = userLang;
    }

    @Override
    public void setUserId(long id) {
        this._user_id = id;
    }

    @Override
    public void setUserLogin(String login) {
        this._user_login = login;
    }

    @Override
    public void setUserPassword(String password) {
        this._user_password = password;
    }

    @Override
    public void setUserEmail(String email) {
        this._user_email = email;
    }

    @Override
    public void setUserAutoLog(boolean auto_login) {
        this._user_auto_login = auto_login;
    }

    @Override
    public void setFingerprintAccessEnabled(boolean isEnabled) {
        this._is_fingerprint_access_enabled = isEnabled;
    }

    @Override
    public void setUserLastLoginDate(long last_login_date) {
        this._user_last_login_date = last_login_date;
    }



    @Override
    public boolean isFingerprintAccessEnabled() {
        return _is_fingerprint_access_enabled;
    }

    @Override
    public String getLogin() {
        return _user_login;
    }

    @Override
    public long getId() {
        return _user_id;
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return _user_auto_login;
    }

    @Override
    public String getPassword() {
        return _user_password;
    }

    @Override
    public String getEmail() {
        return _user_email;
    }

    @Override
    public long getLastLoginDate() {
        return _user_last_login_date;
    }

    @Override
    public void setLockoutDate(long userLastLockOutDate) {
        this._user_last_lockout_date = userLastLockOutDate;
    }

    @Override
    public int getGenderId() {
        return _user_gender_as_int;
    }

    @Override
    public void setGenderId(int genderId) {
        this._user_gender_as_int = genderId;
    }

    @Override
    public long getUserLastLockOutDate() {
        return _user_last_lockout_date;
    }

    @Override
    public boolean showIntro() {
        return _user_show_intro;
    }

    @Override
    public void setIntro(boolean showIntro) {
        this._user_show_intro = showIntro;
    }

    @Override
    public boolean isNew() {
        return getId() == NO_ID;
    }

    @Override
    public boolean isWithoutLogin() {
        return getId() == WITHOUT_LOGIN_ID;
    }

    /**
     * Returns a hash code value for the object. This method is
     * supported for the benefit of hash tables such as those provided by
     * {@link HashMap}.
     * <p>
     * The general contract of {@code hashCode} is:
     * <ul>
     * <li>Whenever it is invoked on the same object more than once during
     * an execution of a Java application, the {@code hashCode} method
     * must consistently return the same integer, provided no information
     * used in {@code equals} comparisons on the object is modified.
     * This integer need not remain consistent from one execution of an
     * application to another execution of the same application.
     * <li>If two objects are equal according to the {@code equals(Object)}
     * method, then calling the {@code hashCode} method on each of
     * the two objects must produce the same integer result.
     * <li>It is <em>not</em> required that if two objects are unequal
     * according to the {@link #equals(Object)}
     * method, then calling the {@code hashCode} method on each of the
     * two objects must produce distinct integer results.  However, the
     * programmer should be aware that producing distinct integer results
     * for unequal objects may improve the performance of hash tables.
     * </ul>
     * <p>
     * As much as is reasonably practical, the hashCode method defined by
     * class {@code Object} does return distinct integers for distinct
     * objects. (This is typically implemented by converting the internal
     * address of the object into an integer, but this implementation
     * technique is not required by the
     * Java&trade; programming language.)
     *
     * @return a hash code value for this object.
     * @see Object#equals
     * @see System#identityHashCode
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves. For example, id 5 gives 5, and id
        // -99 (NO_ID) gives 98. The remaining fields are the same ones equals compares.
        int result = (int) (_user_id ^ (_user_id >>> 32));
        result = 31 * result + (_user_login != null ? _user_login.hashCode() : 0);
        result = 31 * result + (_user_password != null ? _user_password.hashCode() : 0);
        result = 31 * result + (_user_email != null ? _user_email.hashCode() : 0);
        result = 31 * result + _user_gender_as_int;
        return result;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * <p>
     * The {@code equals} method implements an equivalence relation
     * on non-null object references:
     * <ul>
     * <li>It is <i>reflexive</i>: for any non-null reference value
     * {@code x}, {@code x.equals(x)} should return
     * {@code true}.
     * <li>It is <i>symmetric</i>: for any non-null reference values
     * {@code x} and {@code y}, {@code x.equals(y)}
     * should return {@code true} if and only if
     * {@code y.equals(x)} returns {@code true}.
     * <li>It is <i>transitive</i>: for any non-null reference values
     * {@code x}, {@code y}, and {@code z}, if
     * {@code x.equals(y)} returns {@code true} and
     * {@code y.equals(z)} returns {@code true}, then
     * {@code x.equals(z)} should return {@code true}.
     * <li>It is <i>consistent</i>: for any non-null reference values
     * {@code x} and {@code y}, multiple invocations of
     * {@code x.equals(y)} consistently return {@code true}
     * or consistently return {@code false}, provided no
     * information used in {@code equals} comparisons on the
     * objects is modified.
     * <li>For any non-null reference value {@code x},
     * {@code x.equals(null)} should return {@code false}.
     * </ul>
     * <p>
     * The {@code equals} method for class {@code Object} implements
     * the most discriminating possible equivalence relation on objects;
     * that is, for any non-null reference values {@code x} and
     * {@code y}, this method returns {@code true} if and only
     * if {@code x} and {@code y} refer to the same object
     * ({@code x == y} has the value {@code true}).
     * <p>
     * Note that it is generally necessary to override the {@code hashCode}
     * method whenever this method is overridden, so as to maintain the
     * general contract for the {@code hashCode} method, which states
     * that equal objects must have equal hash codes.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj
     * argument; {@code false} otherwise.
     * @see #hashCode()
     * @see HashMap
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Any BaseData subclass can be equal. Auto login, fingerprint access, dates and intro are
        // not compared. This object's login and password must be non-null, and a null email only
        // matches a null email.
        if (obj instanceof BaseData) {
            BaseData<?, ?> eq = (BaseData) obj;
            return
                    _user_id == eq._user_id
                            && _user_gender_as_int == eq._user_gender_as_int
                            &&
                            _user_login.equals(eq._user_login)
                            &&
                            _user_password.equals(eq._user_password)
                            &&
                            //email can be null
                            (_user_email != null ? (_user_email).equals(eq._user_email) :
                                    (eq._user_email == null));
        }
        return false;
    }

    @Override
    public String toString() {
        String rLogin;
        // A null login switches on the text "null" and returns null. The listed test login is
        // shown under an alias, and every other login is returned as is.
        switch (String.valueOf(_user_login).toLowerCase()) {
            case "sampleuser":
                rLogin = "androidek";
                break;
            case "null":
                rLogin = _user_login;
                break;
            default:
                rLogin = _user_login;
                break;
        }
        return rLogin;
    }

    @Override
    public void handleCreate(WebAccountSession webAccount) {
        //does nothing
    }

    @Override
    public void handlePostLoggedIn(IUserCookies accountCookies) {
        // A login containing STRING_AT is taken as an email. The email is stored before the login
        // is replaced by the login from the cookies; swapping the two lines would lose it.
        if (this._user_login.contains(AsciiStrings.STRING_AT)) {
            this._user_email = this._user_login;
            this._user_login = accountCookies.getLogin();
        }
    }

    public boolean isInTestList(ISettings appSettings) {
        // With fake data enabled, this is always true. Otherwise it is true only for a login in
        // inTestList, ignoring case, and the login must be non-null.
        boolean inList = true;
        if (!(appSettings.isFakeDataEnabled())) {
            for (String str : inTestList) {
                if (_user_login.equalsIgnoreCase(str)) {
                    return inList;
                }
            }
            inList = false;
        }
        return inList;
    }

    public boolean isMe() {
        return _user_login.equalsIgnoreCase(inTestList.get(0));
    }

    public static <L extends ILock, C extends ISUser<L, C>> IBaseData<L, C> createFromUser(final C user) {
        // Copies the user's base data in onInitialize. A null user resets to the defaults of
        // fromBaseData.
        return new BaseData<L, C>(user) {
            @Override
            public void onInitialize(C obj) {
                super.onInitialize(obj);
                this.fromBaseData(obj != null ? obj.getBaseData() : null);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        toParcel(dest);
    }

    private static <L extends ILock, C extends ISUser<L, C>> IBaseData
    createFromParcel(Parcel in) {
        // Builds a blank instance with no user and then fills it from the parcel.
        IBaseData<? extends L, ? extends C> baseData = createFromUser(null);
        return baseData.fromParcel(in);
    }

    @Override
    public IBaseData<L,C> fromParcel(Parcel in) {
        // The read order and types must match toParcel exactly: long, two strings, two ints,
        // string, two longs, two ints. Any nonzero int reads as true.
        if (in != null) {
            _user_id = in.readLong();
            _user_login = in.readString();
            _user_password = in.readString();
            _user_auto_login = in.readInt() != 0;
            _is_fingerprint_access_enabled = in.readInt() != 0;
            _user_email = in.readString();
            _user_last_login_date = in.readLong();
            _user_last_lockout_date = in.readLong();
            _user_gender_as_int = in.readInt();
            _user_show_intro = in.readInt() != 0;
        }
        return this;
    }

    public Parcel toParcel(Parcel parcel) {
        // Booleans are written as 1 or 0. The flags are ignored, and a null parcel is returned
        // unchanged.
        if (parcel != null) {
            parcel.writeLong(_user_id);
            parcel.writeString(_user_login);
            parcel.writeString(_user_password);
            parcel.writeInt(_user_auto_login ? 1 : 0);
            parcel.writeInt(_is_fingerprint_access_enabled ? 1 : 0);
            parcel.writeString(_user_email);
            parcel.writeLong(_user_last_login_date);
            parcel.writeLong(_user_last_lockout_date);
            parcel.writeInt(_user_gender_as_int);
            parcel.writeInt(_user_show_intro ? 1 : 0);
        }
        return parcel;
    }

    @Override
    public Parcelable asParcelable() {
        return this;
    }

    @Override
    public void setUnsetShowIntroSession() {
        // Once cleared, the flag stays false for this instance only.
        _transientIntorSession = false;
    }

    @Override
    public boolean showIntroSession() {
        return _transientIntorSession;
    }

    /**
     * Android looks up this CREATOR field to rebuild instances from a parcel.
     */
    public static Creator<IBaseData> CREATOR = new Creator<IBaseData>() {
        @Override
        public IBaseData createFromParcel(Parcel in) {
            return BaseData.createFromParcel(in);
        }

        @Override
        public IBaseData[] newArray(int size) {
            return new IBaseData[size];
        }
    };

    public String genderToAdColony() {
        int genderId = getGenderId();
        Gender gender = Gender.getById(genderId);
        gender.ordinal();
        // every gender is reported as unknown
        return "unknown";
    }
}
