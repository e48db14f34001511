/*
 * Declares a read/write lock: take and release read or write holds, check write ownership, and
 * move between write and read.
 */
package pl.torvavik.os.locks;

import android.support.annotation.Keep;

@Keep
public interface ILock {

	ILock asILock();

	String getDescription();

	 boolean isWriteLockedByCurrentThread();


	 void lockForWrite();

	 void releaseWriteLock();

	boolean isLockedForWrite();

	int upgradeToWriteLock();

	 void downgradeToReadLock(int readLocks);

	 void lockForRead();

	 void releaseReadLock();

}
