/*
 * Defines the contract for one user's account record: identity, credentials, preferences, login
 * and lockout timestamps, plus hooks called after login and on account creation. Because it
 * extends Parcelable, Serializable and IContainer, an implementation can be passed between Android
 * components, written to storage and placed in the container hierarchy typed by C.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public interface IBaseData<L extends ILock,C extends IContainer<C>> extends Parcelable,Serializable,IContainer<C> {

    long getId();

    void setUserId(long uuid);

    String getLogin();

    void setUserLogin(String login);

    String getPassword();

    void setUserPassword(String password);

    String getEmail();

    void setUserEmail(String email);


    String getUserLang();

    void setUserLang(String userLang);

    long getLastLoginDate();

    void setUserLastLoginDate(long lastLoginDate);

    boolean isAutoLoginEnabled();

    void setUserAutoLog(boolean autoLog);

    long getUserLastLockOutDate();

    void setIntro(boolean show);

    boolean isFingerprintAccessEnabled();

    void setFingerprintAccessEnabled(boolean enabled);

    boolean showIntro();

    void setUnsetShowIntroSession();

    boolean showIntroSession();

    void setLockoutDate(long lockoutMilis);

    void handlePostLoggedIn(IUserCookies cookies);


    void handleCreate(WebAccountSession session);


    boolean isNew();

    Parcelable asParcelable();

    /**
     * Returns the same contract with the same L and C types, so a Parcel can be read back into an
     * IBaseData.
     */
    IBaseData<L,C> fromParcel(Parcel source);

    int getGenderId();

    void setGenderId(int genderId);

    boolean isWithoutLogin();
}
