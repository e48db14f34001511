/*
 * Holds a virtual currency account's credentials together with the preference keys whose summaries
 * should show it. It builds the query string for account actions. It can be built from a login and
 * password, or from an existing account cast to IContainer. The state and job overrides are no-ops
 * that return constant results. That leaves the query builder and the preference keys as the parts
 * with real behaviour.
 */
package pl.torvavik.os.android.preferences.fragments;

import java.io.Serializable;

import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.vc.IOnEcoinsJob;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.Period;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.network.consts.Actions;

public class VirtualCurrencyAccountUser extends VirtualCurrencyAccount implements Serializable {
    /**
     * These are the preference keys handed in at construction. getPreferenceKey returns this same
     * array, with no copy made.
     */
    private final String[] _prefKeySummaryToChange;

    public VirtualCurrencyAccountUser(String userName, String password, String[] prefKeySummaryToChange) {
        super(userName, password);
        _prefKeySummaryToChange=prefKeySummaryToChange;
    }

    public VirtualCurrencyAccountUser(IVirtualCurrencyAccount vca,String[] prefKeySummaryToChange) {
        // The cast assumes the implementation passed in is also an IContainer; if it is not, a
        // ClassCastException is thrown here.
        super((IContainer) vca);
        _prefKeySummaryToChange=prefKeySummaryToChange;
    }

    /**
     * This reports false and leaves result unused, so callers never get a job callback from this
     * class.
     */
    @Override
    public boolean doJob(int forBalanceMode, IOnEcoinsJob result) {
        return false;
    }

    @Override
    public void update(IUserSet newData) {

    }

    @Override
    public void mapFromExistingAccountPreserveRest(IVirtualCurrencyAccount userVirtualCurrencyAccount) {

    }

    /**
     * This stores nothing and always reports 0, whatever the flags are.
     */
    @Override
    public int set(String userLogin, String userPassword, int flags) {
        return 0;
    }

    @Override
    public int getStateFLags() {
        return 0;
    }

    @Override
    public boolean setStateFlags(int stateFLags) {
        return false;
    }

    /**
     * This uses a period of 7. For example, getQuery(action) adds "period=7" after the fixed
     * "period_days=ptd" pair.
     */
    public String getQuery(@Actions.VirtualCurrencyAccountActions String action) {
        return getQuery(action,7);
    }

    /**
     * Login and password are URL-encoded; the other values go in through getPairUnEncoded, so
     * nothing else is escaped here. period_days is always "ptd"; only period varies with the argument.
     */
    public String getQuery(@Actions.VirtualCurrencyAccountActions String action,@Period int period) {
        return UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("a", action)
                ,UtilsHttp.getPairEncodedQuiet("user_login", getUserName())
                ,UtilsHttp.getPairEncodedQuiet("user_password", getPassword())
                ,UtilsHttp.getPairUnEncoded("domain",getAccountDomain())
                ,UtilsHttp.getPairUnEncoded("dv",getAccountDomainVersion())
                ,UtilsHttp.getPairUnEncoded("period_days","ptd")
                ,UtilsHttp.getPairUnEncoded("period",String.valueOf(period))
        );
    }

    public String[] getPreferenceKey() {
        return _prefKeySummaryToChange;
    }

    /**
     * This is the same as the second constructor, kept as a static entry point for callers that
     * map an existing account.
     */
    public static VirtualCurrencyAccountUser fromVirtualCurrencyAccount(IVirtualCurrencyAccount from
            , String[] preferenceToMapBalance) {
        return new VirtualCurrencyAccountUser(from,preferenceToMapBalance);
    }
}
