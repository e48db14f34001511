package pl.torvavik.os.users.base;

import android.support.annotation.Keep;

import pl.torvavik.os.users.base.IUserAccountBase.AccountBaseState;

/**
 * Account state.
 */
@Keep
public class AccountStateHelper {

    /**
     * TAG
     */
    private static final String ASH_TAG = "AccountStateHelper";

    /**
     * Test if <code>state</code> (from @AccountBaseState) is enabled..
     *
     * @param state state to test.
     * @return <code>true</code> if enabled,<code>false</code> otherwise.
     */
    public static boolean isAccountEnabled(final int state) {
        // ENABLED and DISABLED are separate bits, so a state may report enabled while DISABLED is
        // also set.
        return isSet(state, AccountBaseState.ENABLED);
    }

    /**
     * Test if <code>state</code> flag is set (from @AccountBaseState).
     *
     * @param state state to test.
     * @return <code>true</code> if set,<code>false</code> otherwise.
     */
    public static boolean isAccountSet(final int state) {
        return isSet(state, AccountBaseState.SET);
    }

    /**
     * Test if <code>state</code> (from @AccountBaseState) is of given flags.
     *
     * @param state state.
     * @param flags flags which to test @AccountBaseState.
     * @return <code>true</code> if set,<code>false</code> otherwise.
     */
    public static boolean isSet(final int state, final int flags) {
        String stateInfo = "|" + Integer.toBinaryString(state) + "|" + Integer.toBinaryString(flags) + "|" + state + "|" + flags + "|";
        // All bits of flags must be present: state 3 with flags 2 gives true, while state 1 with
        // flags 3 gives false. Flags 0 (UNSET) always gives true.
        return (state & flags) == flags;
    }

    /**
     * Test if <code>group</code> is maintained in flag <code>groups</code>.
     *
     * @param group  test state.
     * @param groups groups to test if <code>group</code> has been set.
     * @return <code>true</code> if <code>group</code> matches.
     */
    public static boolean isInGroup(final int group, final int... groups) {
        // Matching any one entry is enough. Null or empty groups give false.
        if (groups != null) {
            for (int i : groups) {
                if (isSet(group, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets or unsets a state flag.
     *
     * @param flag     flag to modify.
     * @param oldState old state value.
     * @param enabled  true to set, false to unset.
     * @return value with applied flag.
     */
    public static int getNewState(final int flag, final int oldState, final boolean enabled) {
        String stateInfo = Integer.toBinaryString(oldState) + "|" + oldState + "|" + enabled;
        // create new flags
        final int ret = enabled ? oldState | flag : oldState & ~flag;
        String newStateInfo = Integer.toBinaryString(ret) + "|" + ret + "|" + enabled;
        // Only the bits of flag change. For example, flag 2 on state 5 gives 7 when enabled, and
        // on state 7 gives 5 when disabled.
        return ret;
    }


}
