/*
 * Abstract base that pairs the IContainer callbacks with a held ILock. Its constructor runs
 * onInitialize and then onContainer with the given container; both are empty here for subclasses
 * to override. Node id, name, parent and type default to "none" values.
 */
package pl.torvavik.projects.android.datezone.dao.basic;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.locks.ILock;

public abstract class Container<L extends ILock, C extends IContainer<C>> implements IContainer<C>,
        ILocked<L> {
    @Nullable
    private L _lock;
    private boolean _onInitCalled;

    public Container() {
        this(null);
    }

    public Container(C ccontainer) {
        // Overrides run from this constructor before any subclass field initializers, so they must
        // not depend on subclass fields.
        onInitialize(ccontainer);
        onContainer(ccontainer);
    }

    @Override
    public L getLock() {
        return _lock;
    }

    @Override
    public void setLock(L lock) {
        _lock = lock;
    }

    @Nullable
    public ILock getLockNotThrow() {
        ILock lock;
        try {
            // A subclass getLock that throws NullPointerException is turned into a null result.
            lock = getLock();
        } catch (NullPointerException e) {
            lock = null;
        }
        return lock;
    }

    @Override
    public void onInitialize(C container) {

    }

    @Override
    public void onContainer(C container) {

    }

    @Override
    public int getNodeId() {
        return IContainer.NO_NODE_ID;
    }

    @Override
    public String getNodeName() {
        return null;
    }

    @Override
    public Class<C> getContainerType() {
        // Runtime class of the parent container, or null while getParentContainer returns null, as
        // it does by default.
        return getParentContainer() != null ? ((Class<C>) getParentContainer().getClass()) : null;
    }

    @Override
    public C getParentContainer() {
        return null;
    }
}
