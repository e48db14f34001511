package pl.torvavik.os.managers.sessions;

import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

/**
 * Interfejs dostępu do danych sesji
 *
 * @param <L> typ lock
 * @param <C> typ container
 */
public interface UserAccess<L extends ILock, C extends IContainer<C>> {

    /**
     * Profil użytkownika
     *
     * @return aktualny profil
     */
    UserDetails getProfile();

    /**
     * Base user data, typed by the same lock and container parameters as this access object.
     */
    IBaseData<L, C> getBaseData();

    /**
     * Virtual currency account, sharing the lock and container types of this access object.
     */
    IVirtualCurrencyAccount<L, C> getVirtualCurrencyAccount();

    boolean showAds();

    /**
     * Getter adaptera avatara
     *
     * @return adapter avatara
     */
    AvatarLoader<C> getAvatar();

    /**
     * Sesja połączenia
     *
     * @return sesja połączenia
     */
    UserSession<C> getSession();

    IFirebaseAuth.IBaseAuthProvider getFirebaseWebIdAuth();

    /**
     * Web part of the session, typed by the container only, like getSession and getAvatar.
     */
    WebAccountSession<C> getUserWebPart();
}
