/*
 * Lets a user account expose a lock whose type is fixed by the generic parameter L.
 */
package pl.torvavik.os.users.accounts;

import android.support.annotation.Keep;

import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.users.base.IUserAccountBase;

@Keep
public interface IUserLockableAccountBase<L extends ILock> extends IUserAccountBase {
	@Keep
	L getLock();
}
