/*
 * ArrayList that tells registered observers about elements added through add(E) and removed
 * through remove(Object); these are the only two mutators overridden. Observers are held by
 * WeakReference, so an observer referenced nowhere else can be collected and is then skipped.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObservableArrayList<E> extends ArrayList<E> {

    private static final int ADD = 1;
    private static final int REMOVE = 2;

    private List<WeakReference<ListObserver<E>>> _listObserverWeakRefList;

    public ObservableArrayList(int capacity) {
        super(capacity);
        // The observer list starts null, so every constructor creates it before addObserver or a
        // notification can use it.
        ensureObserver();
    }

    public ObservableArrayList() {
        super();
        ensureObserver();
    }

    public ObservableArrayList(Collection<? extends E> c) {
        super(c);
        ensureObserver();
    }

    public void addObserver(ListObserver<E> observer) {
        // The same observer can be added twice and is then notified twice. Cleared references stay
        // in the list and are skipped at notification time.
        _listObserverWeakRefList.add(new WeakReference<>(observer));
    }

    private void ensureObserver() {
        if (_listObserverWeakRefList == null)
            _listObserverWeakRefList = new ArrayList<>();
    }

    @Override
    public boolean add(E object) {
        // Observers are notified after the insertion, so they see the element already in the list.
        super.add(object);
        callObservable(ADD, object);
        return true;
    }

    @Override
    public boolean remove(Object object) {
        boolean removed = super.remove(object);
        // Notifies only when an element was actually removed; only the first equal element is
        // removed.
        if (removed)
            callObservable(REMOVE, object);
        return removed;
    }

    private void callObservable(int methodId, Object o) {
        for (WeakReference<ListObserver<E>> observerRef : _listObserverWeakRefList) {
            ListObserver<E> observer = observerRef.get();
            if (observer != null) {
                switch (methodId) {
                    case ADD:
                        observer.onElementAdded((E) o);
                        break;
                    case REMOVE:
                        // The object passed on is the argument given to remove, not necessarily
                        // the instance that was stored.
                        observer.onElementRemoved((E) o);
                        break;
                }
            }
        }
    }

    public static interface ListObserver<E> {
        void onElementAdded(E e);

        void onElementRemoved(E e);
    }
}
