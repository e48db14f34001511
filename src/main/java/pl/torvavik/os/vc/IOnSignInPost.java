/*
 * A single callback that hands over an account with a VcJobStatus code.
 */
package pl.torvavik.os.vc;

import android.support.annotation.Keep;

import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

@Keep
public interface IOnSignInPost {
    void finishPostSignIn( IVirtualCurrencyAccount account,
                           @VcJobStatus int status);
}
