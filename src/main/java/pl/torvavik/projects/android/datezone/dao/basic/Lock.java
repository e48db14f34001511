/*
 * ILock backed by one ReentrantReadWriteLock, with a description. Each release first checks the
 * current thread's hold count, so an extra release is a no-op rather than an exception. Upgrading
 * drops all of the thread's read holds, takes the write lock and returns the count that
 * downgradeToReadLock needs to restore them.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.torvavik.os.locks.ILock;

public class Lock implements ILock {

    private final String _description;
    private ReentrantReadWriteLock _lock;


    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public ILock asILock() {
        return this;
    }

    public Lock(String description) {
        this._description = description;
        this._lock = new ReentrantReadWriteLock();
    }

    public Lock() {
        this(null);
    }


    @Override
    public void lockForWrite() {
        if (isWriteLockedByCurrentThread()){
            _lock.writeLock().getHoldCount();
        }
        else if (_lock.isWriteLocked()){

        }
        // Blocks until the write lock is free; the same thread may take it again, and each take
        // needs its own release.
        _lock.writeLock().lock();
        if (isWriteLockedByCurrentThread()) {

        }
    }

    @Override
    public void releaseWriteLock() {
        // Write hold count of the current thread only.
        int count = _lock.writeLock().getHoldCount();
        if (count != 0) {
            _lock.writeLock().unlock();
        }
    }

    @Override
    public void lockForRead() {
        _lock.readLock().lock();
    }

    @Override
    public void releaseReadLock() {
        int count = readLockCountByCurrent();
        if (count != 0) {
            _lock.readLock().unlock();
        }
    }

    @Override
    public boolean isLockedForWrite() {
        return _lock.isWriteLocked();
    }

    @Override
    public boolean isWriteLockedByCurrentThread() {
        return _lock.writeLock().isHeldByCurrentThread();
    }

    public int readLockCountByCurrent() {
        // read holds of the current thread only
        return _lock.getReadHoldCount();
    }

    public int writeLockCountByCurrent() {
        return _lock.getWriteHoldCount();
    }

    @Override
    public int upgradeToWriteLock() {
        // ReentrantReadWriteLock cannot upgrade a held read lock, so every read hold is released
        // first, and another thread may write in between; example: two read holds are released,
        // the write lock is taken and 2 is returned.
        int result = readLockCountByCurrent();
        for (int i = 0; i < result; i++) {
            releaseReadLock();
        }
        lockForWrite();
        return result;
    }

    @Override
    public void downgradeToReadLock(int previousReadLocks) {
        // Reads are taken while the write lock is still held, which the lock allows, so no writer
        // can get in before the write lock is released.
        for (int i = 0; i < previousReadLocks; i++) {
            lockForRead();
        }
        releaseWriteLock();
    }
}
