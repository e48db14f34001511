/*
 * Lets an object expose and replace the ILock that guards it.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import android.support.annotation.Keep;

import pl.torvavik.os.locks.ILock;

@Keep
public interface ILocked<L extends ILock> {
    L getLock();

    void setLock(L lock);
}
