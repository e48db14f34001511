package pl.torvavik.projects.android.common.dao.user;

import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsMask;
import pl.torvavik.os.android.google.IBaseUser;

/**
 * Klasa implementująca interfejs {@link IBaseUser} służąca do używania obiektów nie implementujących {@link IBaseUser}
 * jako os.android.google.IBaseUser
 */
@Keep
public class IUserWrapper implements IBaseUser {

    private final String _userLogin;

    /**
     * Konstruktor
     * @param userLogin login użytkownika
     */
    public IUserWrapper(String userLogin) {
            // No null check is made, so getLogin may return null.
            _userLogin = userLogin;
    }

    @Override
    public String getLogin() {
        return _userLogin;
    }


    /**
     * Metoda statyczna zwraca nazwę użytkownika dla obiektu {@link IBaseUser}
     * @param currentUser obiekt do pobrania nazwy użytkownika
     * @return nazwa użytkownika lub null
     */
    public static String getUserName(IBaseUser currentUser) {
        return currentUser != null ? currentUser.getLogin() : null;
    }

    public static String getUserNameMasked(IBaseUser currentUser) {
        // A null user or a null login reaches maskHalf as null.
        return UtilsMask.maskHalf(getUserName(currentUser));
    }
}
