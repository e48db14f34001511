package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.ComponentName;
import android.support.annotation.Keep;

import pl.torvavik.os.managers.sessions.ISUser;

@Keep public interface Result {
    /**
     * Result exeption
     */
    int EXCEPTION                                                                           	= -1;
    /**
     * result is OK
     */
    int OK                                                                                  	= 1;
    /**
     * for in background repeated
     */
    int PROCESSING 	                                                                            = 2;

    /**
     * Holds the user-state codes; the listener interfaces below extend it to inherit them.
     */
    @Keep interface IOnUserState<U> {

        int USER_LOGIN_OUT = -1;
        /**
         * USER_ERROR lies far below the other codes, which run from -2 to 5.
         */
        int USER_ERROR 	= -99;
        int USER_UNKNOWN 	= -2;
        int USER_LOG_IN 	= 1;
        int USER_PAUSED 	= 2;
        int USER_RESUMED 	= 3;
        int USER_ENTER 	= 4;
        int USER_LEAVE 	= 5;
    }

    /**
     * Every callback gets both the component being left and the one being entered.
     */
    @Keep interface IOnUserStateChangedWithComponent<U extends ISUser> extends IOnUserState<U> {
        /**
         *
         * @param user           user
         * @param last           last component
         * @param newComponent   new component
         */
        public void onUserEnter(U user,ComponentName last, ComponentName newComponent);

        public void onUserLeave(U user,ComponentName last, ComponentName newComponent);

        /**
         * user log out event
         *
         * @param user           user
         */
        public void onUserLogOut(U user, ComponentName last, ComponentName newComponent);

        public void onUserLoggedIn(U user, ComponentName last, ComponentName newComponent);

        public void onUserPaused(U user,ComponentName last, ComponentName newComponent);

        public void onUserResumed(U user,ComponentName last, ComponentName newComponent);
    }

    /**
     * listener for states of users
     *
     * @param <U> subclass of user
     */
    @Keep interface IOnUserStateChanged<U extends ISUser> extends IOnUserState<U> {

        /**
         * user log out event
         *
         * @param user           user
         */
        public void onUserLogOut(U user);

        public void onUserLoggedIn(U user);

        public void onUserPaused(U user);

        public void onUserResumed(U user);

    }

}
