package pl.torvavik.projects.android.common.tor.sm.users;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.basic.Lock;

/**
 * helper dla Ecoins
 */
@Keep
public class EcoinsVirtualAccountHelper {


    /**
     * czy user ecoins
     *
     * @param virtualCurrencyAccount konto wirtualne
     * @return true jeśli user jest typu ecoins
     */
    @Keep
    public static boolean isEcoinsUser(IVirtualCurrencyAccount virtualCurrencyAccount) {
        // A null account yields false without calling isInGroup. The listed values are all the
        // nonzero user types from 1 to 128.
        return virtualCurrencyAccount != null
                && virtualCurrencyAccount
                .isInGroup(1, 2,
                        4, 8,
                        16, 32,
                        64, 128);
    }


    /**
     * czy ustawione konto
     *
     * @param virtualCurrencyAccount konto wirtualne
     * @return czy konto jest ustawione
     */
    public static boolean isEcoinsAccountSet(IVirtualCurrencyAccount virtualCurrencyAccount) {
        // A null account counts as not set.
        return virtualCurrencyAccount != null && virtualCurrencyAccount.isAccountSet();
    }

    /**
     * pobierz konto wirtualnę usera
     *
     * @param manager instancja session managera
     * @return konto wirtualnej waluty
     */
    @Nullable
    public static IVirtualCurrencyAccount getVirtualCurrencyAccount(ISessionManager manager) {
        // The current user is requested only from an initialized manager. A null manager, an
        // uninitialized one or a missing user all give null.
        ISUser eUser = manager != null && manager.isInitialized()
                ? manager.getCurrentUser() : null;
        return eUser != null ? eUser.getVirtualCurrencyAccount() : null;
    }

    /**
     * czy user zaufany
     *
     * @param virtualCurrencyAccount konto wirtualne
     * @param <LO>                   typ Lock
     * @param <C>                    typ containera
     * @return czy user zaufany
     */
    @Keep
    public static <LO extends Lock, C extends IContainer<C>>
    boolean isUserTrusted(@Nullable IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount) {
        // Trusted covers groups 16, 64 and 128; group 32 is checked separately by isUserTester.
        return virtualCurrencyAccount != null
                && virtualCurrencyAccount.isInGroup(16,
                64, 128);
    }

    /**
     * czy user tester
     *
     * @param virtualCurrencyAccount konto wirtualne
     * @param <LO>                   typ Lock
     * @param <C>                    typ containera
     * @return czy user tester
     */
    @Keep
    public static <LO extends Lock, C extends IContainer<C>>
    boolean isUserTester(@Nullable IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount) {
        // Only group 32 is tested here, so a tester is not counted as trusted by isUserTrusted.
        return virtualCurrencyAccount != null
                && virtualCurrencyAccount.isInGroup(32);
    }

    /**
     * czy user jest danego typu
     *
     * @param virtualCurrencyAccount konto wirtualne
     * @param user_group             typ usera
     * @param <LO>                   typ Lock
     * @param <C>                    typ containera
     * @return czy user jest danego typu
     */
    @Keep
    public static <LO extends Lock, C extends IContainer<C>>
    boolean isUserType(@Nullable IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount,
                       @ISUser.UserType int user_group) {
        // A null account gives false for every user_group, including 0.
        return virtualCurrencyAccount != null
                && virtualCurrencyAccount.isInGroup(user_group);
    }
}
