package pl.torvavik.os.users.base;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

/**
 * Interface for base user account.
 * Extendable clients.
 */
@Keep
public interface IUserAccountBase extends IUserAccountExtData {

    /**
     * Key of user properties state
     */
    String STATE_FLAGS_KEY                          =  "account_state_flags_key";
    /**
     * Extended data is read and written by key through get and set, so these strings must stay
     * distinct from each other and from the IUserAccountBaseData keys. Flags stored under
     * STATE_FLAGS_KEY are bits: SET 1, ENABLED 2 and DISABLED 4 combine with OR, and UNSET 0 is
     * the empty mask.
     */
    String PIN_KEY                                  =  "pin_key";

    /**
     * Define user account flags.
     */
    @Keep
    @IntDef(flag=true,value={
            AccountBaseState.UNSET,
            AccountBaseState.SET,
            AccountBaseState.ENABLED,
            AccountBaseState.DISABLED
    })
    @interface AccountBaseState {
        /**
         * User data are undefined.
         */
        int UNSET = 0;
        /**
         * User data were set.
         */
        int SET = 1;
        /**
         * User data ar enabled (login/show).
         */
        int ENABLED = 2;
        /**
         * User don't want show (login) to this profile.
         */
        int DISABLED = 4;
    }

    /**
     * Set base user data.
     * @param userName username.
     * @param password password.
     * @param stateFlags state flags.
     * @return result code.
     */
    @Keep
    int set(String userName, String password, @AccountBaseState int stateFlags);
    /**
     * Set base user data.
     * @param userName username.
     * @param password password.
     * @param pin pin.
     * @param stateFlags state flags.
     * @return result code.
     */
    @Keep
    int set(String userName, String password, String pin, @AccountBaseState int stateFlags);
    /**
     * Check if this account has got logins enabled.
     * @return int which are values from <code>AccountBaseState</code> or User Defined (extended)/
     */
    @Keep
    @AccountBaseState int getStateFLags();

    /**
     * Set account flags state.
     * @param stateFlags flags.
     * @return true on success,false otherwise.
     */
    @Keep
    boolean setStateFlags(@AccountBaseState int stateFlags);



}
