/*
 * Hands the settings to a virtual currency account as job 1 and reports a sign-in status through a
 * callback. When the job finishes, its completion hook passes on the status it receives. If the
 * account is null or doJob returns false, the callback gets -7 right away.
 */
package pl.torvavik.projects.android.common.tor.activities.fragments.settings;

import android.support.annotation.Keep;

import pl.torvavik.base.common.interfaces.on.IOnReturnVoid;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.vc.IOnEcoinsArgsJobSimple;

@Keep
public class AuthEcoinsVirtualAccountHelper {

    /**
     * wywolanie przy  zwrotce server login job
     *
     * @param vc stan wirtualnego portfela gdzie ma logowac
     *
     * @param se settings from acquire keys i prefs
     *
     * @param iOnSignStatus status autoryzacji konta ecoins (-7 gdy job nie zostal obsluzony)
     */
    @Keep
    public static void doSignInCallback(final IVirtualCurrencyAccount vc,
                                                final ISettings se,
                                                final IOnReturnVoid<Integer> iOnSignStatus) {
        // res stays false when vc is null, which sends control to the -7 branch below.
        boolean res = false;
        if(UtilsObjects.nonNull(vc)) {
            // The job carries one named argument: the settings stored under the name "ISettings".
            // The names array and the values array match by position.
            res = vc.doJob(1,
                    new IOnEcoinsArgsJobSimple(1,
                            new String[]{
                                    "ISettings"
                            },
                            new Object[]{
                                    se
                            }) {
                        @Keep
                        @Override
                        protected void onJobDone(IVirtualCurrencyAccount account, int jobId, int status) {
                            // The base handling runs first, and only then is the status passed to
                            // the caller. A null callback just skips the report.
                            super.onJobDone(account, jobId, status);
                            if (UtilsObjects.nonNull(iOnSignStatus)) {
                                iOnSignStatus.on(status);
                            }
                        }
                    });
        }
        // -7 is reported only when the job was not accepted. An accepted job reports later,
        // through onJobDone.
        if(!res && UtilsObjects.nonNull(iOnSignStatus)) {
            iOnSignStatus.on(-7);
        }
    }

}
