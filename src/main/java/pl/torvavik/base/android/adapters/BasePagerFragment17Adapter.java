/*
 * Drives a pager from a caller-supplied vector of pager fragments, keeping each fragment's own
 * position number in step with its index in that vector. Add, insert and remove calls renumber the
 * affected fragments and can notify the pager, while the count and position lookups read those
 * stored numbers. The pager's update cycle runs startUpdate, then instantiateItem and destroyItem,
 * then finishUpdate: the middle calls queue add, attach and detach steps on one lazily begun
 * fragment transaction, and finishUpdate commits and executes it. setPrimaryItem toggles menu and
 * visibility hints, and onUpdateFinished, once the pager is laid out, posts a show callback to the
 * primary fragment when it or its parent's state changed.
 */
package pl.torvavik.base.android.adapters;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;

import ch.qos.logback.classic.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.PagerAdapter;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Abstract pager adapter that holds its fragments in a shared vector and relies on each fragment's
 * stored position rather than on vector indexes alone when looking items up.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class BasePagerFragment17Adapter<P extends PagerFragment>
        extends PagerAdapter {

    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;
    private static final int NO_OFFSET = 0;


    /**
     * Sentinel passed to addFragment meaning append at the end; it is not a real index.
     */
    public static final int POSITION_LAST = -3;

    public Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }
    /**
     * Fragment manager into which every add, attach and detach of this adapter's transactions is
     * issued.
     */
    private final FragmentManager mFragmentManager;

    /**
     * Transaction shared by all steps of one update cycle; null between cycles and set back to
     * null after each commit.
     */
    private FragmentTransaction mCurTransaction = null;

    /**
     * Fragment currently shown as primary; finishInstantiate and the show runnables compare
     * against or call into it.
     */
    private P _currentPrimaryItem = null;
    private P _lastPrimaryItem = null;

    /**
     * Counter feeding new identifiers to fragments when item ids are built for fragment tags.
     */
    private AtomicInteger atomicId = new AtomicInteger(0);

    private boolean _reuse = true;

    /**
     * Backing list, owned by the caller and mutated in place; a fragment's position is expected to
     * equal its index here.
     */
    private final Vector<P> _pagerFragmentsVector;

    public BasePagerFragment17Adapter(FragmentManager fm, Vector<P> fragmentsVector) {
        mFragmentManager = fm;
        this._pagerFragmentsVector = fragmentsVector;
        // Renumbers the whole supplied vector from 0 so stored positions match indexes, e.g. three
        // fragments get 0, 1 and 2.
        setFragmentsPositions(0, this._pagerFragmentsVector, NO_OFFSET);


    }

    public Vector<P> getPagerFragmentsVector(){
        return _pagerFragmentsVector;
    }

    public void setReuseFragment(boolean reuse){
        this._reuse = reuse;
    }

    private boolean reuseFragment(){
        return this._reuse;
    }

    @Nullable
    public P getItem(int position) {
        return lookupItemAtPosition(position);
    }

    /**
     * Linear scan for the first fragment whose stored position equals the argument, so lookups
     * follow stored positions, not vector indexes; returns null when none matches or the vector is
     * null.
     */
    private P lookupItemAtPosition(int position) {
        P retval = null;
        if (_pagerFragmentsVector != null) {
            for (P p :
                    _pagerFragmentsVector) {
                if (p.getPositionInPager() == position) {
                    retval = p;
                    break;
                }
            }
        }
        return retval;
    }

    @Override
    public int getCount() {
        // Counts distinct stored positions other than -2, so fragments marked as removed do not
        // count and two fragments sharing a position count once.
        return lookupCountWithValidPosition();
    }

    /**
     * Builds a position-to-fragment map from the stored positions; a later fragment with the same
     * position replaces an earlier one in the map.
     */
    protected Map<Integer,P> doMapByCurrentPosition(Vector<P> vectorFragments, boolean checkValidOnly) {
        Map<Integer,P> integerPMap = new HashMap<>();
        if(vectorFragments!=null) {
            for (P fragment : vectorFragments) {
                int position = fragment.getPositionInPager();
                if(checkValidOnly && position != -2) {
                    integerPMap.put(position, fragment);
                }
            }
        }
        return integerPMap;


    }

    /**
     * Size of the map of valid positions, used as the page count.
     */
    protected int lookupCountWithValidPosition() {
        Map<Integer, P> fragmentsMapTree = doMapByCurrentPosition(_pagerFragmentsVector,true);
        return fragmentsMapTree != null ? fragmentsMapTree.size() : 0;
    }


    public void addFragment(P pagerFragment) {
        this.addFragment(pagerFragment, POSITION_LAST);
    }

    public void addFragment(P pagerFragment, int positionToAdd) {
        this.addFragment(pagerFragment, positionToAdd, true);
    }

    /**
     * Appends with POSITION_LAST or inserts at an index, assigns the fragment its position, then
     * optionally notifies; nothing happens, not even notification, when the backing vector is
     * null.
     */
    public void addFragment(P pagerFragment, int positionToAdd, boolean notify) {
        int newPosition = 0;
        if (_pagerFragmentsVector != null) {
            // Append case: the new position is the current size, e.g. size 3 gives position 3.
            if (positionToAdd == POSITION_LAST) {
                newPosition = _pagerFragmentsVector.size();
                pagerFragment.setPositionInPager(newPosition);
                _pagerFragmentsVector.add(pagerFragment);
            } else {
                newPosition = positionToAdd;
                pagerFragment.setPositionInPager(newPosition);
                _pagerFragmentsVector.add(newPosition, pagerFragment);
                // Insert case: the fragments pushed one index to the right get their positions
                // raised by one, e.g. inserting at 1 into 0,1,2 leaves 0,1,2,3 with the new one at
                // 1.
                shiftFragmentsPositionsRight(newPosition + 1, _pagerFragmentsVector);

            }
            if(notify) {
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Adds one to the stored position of every fragment from index start to the end of the vector;
     * start must lie between 0 and the size.
     */
    private void shiftFragmentsPositionsRight(
            final int start,
            Vector<P> fragmentsVector) {
        if (fragmentsVector != null) {
            List<P> fragmentsList = fragmentsVector.subList(start, fragmentsVector.size());
            for (P fragment : fragmentsList) {
                int position = fragment.getPositionInPager();
                position++;
                fragment.setPositionInPager(position);
            }
        }
    }

    /**
     * Subtracts one from the stored position of every fragment from index start to the end,
     * closing the gap left by a removal.
     */
    private void shiftFragmentsPositionsLeft(
            final int start,
            Vector<P> fragmentsVector) {
        if (fragmentsVector != null) {
            List<P> fragmentsList = fragmentsVector.subList(start, fragmentsVector.size());
            for (P fragment : fragmentsList) {
                int position = fragment.getPositionInPager();
                position--;
                fragment.setPositionInPager(position);
            }
        }
    }

    /**
     * Assigns consecutive positions starting at defOffset to the fragments from index start
     * onward, overwriting whatever they held.
     */
    private void setFragmentsPositions(
            final int start,
            Vector<P> fragmentsVector,
            final int defOffset) {
        if (fragmentsVector != null) {
            List<P> fragmentsList = fragmentsVector.subList(start, fragmentsVector.size());
            int position = defOffset;
            for (P fragment : fragmentsList) {
                fragment.setPositionInPager(position);
                position++;
            }
        }
    }

    public void addFragments(Vector<P> pagerFragmentVector) {
        this.addFragments(pagerFragmentVector, true);
    }

    /**
     * Numbers the incoming fragments from the current size before appending them in order, e.g.
     * two added to a size of 3 get 3 and 4; notification still runs when the backing vector is
     * null.
     */
    public void addFragments(Vector<P> pagerFragmentVector, boolean notify) {
        if(_pagerFragmentsVector!=null){
            int startPosition = _pagerFragmentsVector.size();
            for (P pager : pagerFragmentVector) {
                pager.setPositionInPager(startPosition++);
            }
            _pagerFragmentsVector.addAll(pagerFragmentVector);

        }
        if(notify) {
            notifyDataSetChanged();
        }
    }

    public boolean removeFragment(P pagerFragment) {
        return removeFragment(pagerFragment, true);
    }

    /**
     * Reads the position before removal because the shift must start at the index the fragment
     * occupied; assumes that position equals its former index.
     */
    public boolean removeFragment(P pagerFragment, boolean notify) {
        int position = pagerFragment.getPositionInPager();
        boolean isRemoved = false;
        if (_pagerFragmentsVector != null && _pagerFragmentsVector.remove(pagerFragment)) {
                isRemoved = true;
        }
        if (isRemoved) {
            // After removal the later fragments sit one index lower, so their positions drop by
            // one; the removed fragment is then marked -2 so getCount skips it if it is still
            // referenced.
            shiftFragmentsPositionsLeft(position, _pagerFragmentsVector);
            pagerFragment.setPositionInPager(-2);
        }
        if(isRemoved && notify) {
            notifyDataSetChanged();
        }
        return isRemoved;
    }

    public boolean removeAllFragments() {
        return removeAllFragments(true);
    }

    /**
     * Marks every fragment -2 before clearing, so references held elsewhere no longer report a
     * valid position; returns false only when the vector is null.
     */
    public boolean removeAllFragments(boolean notify) {
        boolean is_removed = false;
        if(_pagerFragmentsVector!=null) {
                for (P p : _pagerFragmentsVector) {
                    p.setPositionInPager(-2);
                }
                _pagerFragmentsVector.clear();
                is_removed = true;
                if(notify) {
                    notifyDataSetChanged();
                }
        }
        return is_removed;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);

        if(isStrictDebugEnabled()) {
            getLogger().info("PFA - START UPDATE CALLED");
        }
        // Validates the container at the start of each update cycle, before any item is
        // instantiated.
        preconditionContainer(container);
    }

    /**
     * Fragment tags and add calls use the container's id, so a container without one cannot host
     * fragments and is rejected with an exception.
     */
    protected void preconditionContainer(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    /**
     * Tags the page by container id and item id, looks that tag up in the fragment manager, and
     * compares the result with the adapter's fragment at this position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        P fragment;
        initTransaction();
        final String name = constructName(container, position);
        if(isStrictDebugEnabled()) {
            getLogger().debug("FPA - will try instantiate fragment for name: {}",name);
        }
        // Do we already have this fragment?
        Fragment fromManager = mFragmentManager.findFragmentByTag(name);
        P fromManagerCasted = getAsP(fromManager);
        // Takes the fragment from the adapter's vector by stored position; a missing one makes
        // precondition throw.
        fragment = getItem(position);


        precondition(fragment,position);

        // With identity comparison, any mismatch, including nothing found under the tag, queues an
        // add of the adapter's fragment under that tag; the same instance found in the manager is
        // only re-attached.
        if (hasChanged(fromManagerCasted,fragment)){
            if (isStrictDebugEnabled()) {
                getLogger().debug("FPA - fragment from manager is different as from adapter "
                        + "so will add new one via transaction...");
            }
            add(fragment,container,name);
            finishInstantiate(fragment);
        }else{
            if (isStrictDebugEnabled()) {
                getLogger().debug("FPA - fragment from manager didn't change as the one from adapter "
                        + "so will attach new one via transaction...");
            }
            // The manager already holds this exact instance, detached by an earlier destroyItem,
            // so attaching restores it without creating a new fragment.
            attach(fromManagerCasted);
            finishInstantiate(fromManagerCasted);
            fragment = fromManagerCasted;
        }
        return fragment;
    }

    /**
     * Queues an attach on the shared transaction; a null fragment queues nothing.
     */
    private void attach(P reusedFragment) {
        initTransaction();
        if(reusedFragment != null) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [attach old fragment id: {}] " +
                        "to transaction", reusedFragment.getId());
            }
            mCurTransaction.attach(reusedFragment);
        }

    }

    /**
     * Queues an add into the container under the given tag, which is how a later instantiateItem
     * can find the fragment again.
     */
    private void add(P newFragment,ViewGroup container, String fragmentId) {
        initTransaction();
        if(newFragment != null) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [add new fragment id: {}] " +
                        "to transaction", newFragment.getId());
            }
            mCurTransaction.add(container.getId(),newFragment,fragmentId);
        }
    }

    /**
     * Queues a detach, which keeps the fragment registered in the manager under its tag so it can
     * be re-attached later.
     */
    private void detach(P oldFragment) {
        initTransaction();
        if(oldFragment != null) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [detach fragment id: {}] " +
                        "to transaction", oldFragment.getId());
            }
            mCurTransaction.detach(oldFragment);
        }
    }

    private void remove(P oldFragment) {
        initTransaction();
        if(oldFragment != null) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("FPA - adding [remove fragment id: {}] " +
                        "to transaction", oldFragment.getId());
            }
            mCurTransaction.remove(oldFragment);
        }
    }

    /**
     * Builds the manager tag from the container id and the item id for this position; as long as
     * the item id stays the same the tag stays the same.
     */
    protected String constructName(ViewGroup container, int position) {
        long fragmentId = getItemId(position);
        if(isStrictDebugEnabled()) {
            getLogger().trace("FPA - constructing name for fragment for id: {}",fragmentId);
        }
        return makeFragmentName(container.getId(),fragmentId);
    }

    /**
     * Logs and throws when no fragment is stored at the requested position, so instantiateItem
     * never queues a null.
     */
    private void precondition(P fragment,int position) {
        if (fragment == null) {
            RuntimeException exception = new IllegalStateException("FPA - " +
                    "fragment in adapter on position " + position + " is null!");
            getLogger().error(exception.getMessage());
            throw  exception;
        }
	}

    /**
     * Every newly instantiated fragment other than the current primary starts with menu and
     * visibility hint off, leaving setPrimaryItem to turn them on.
     */
    public void finishInstantiate(P fragment) {
        if (isStrictDebugEnabled()) {
            getLogger().trace("FPA - finishing instantiate " +
                            "fragment id: {}",
                    (fragment != null ?fragment.getId() : "null"));
        }
        if (fragment != _currentPrimaryItem && fragment != null) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
    }

    /**
     * compareOnObject currently returns false, so this is a reference comparison: true when the
     * manager's fragment is not the very same instance as the adapter's.
     */
    protected boolean hasChanged(P fromManagerCasted, P fragmentFromAdapter) {
        boolean compareByObject = compareOnObject();
        boolean retVal = false;
        if (isStrictDebugEnabled()) {
            getLogger().trace("FPA - checking if fragment "
                    + "from adapter is different as from manager...");
        }
        if (compareByObject) {
            // Equality path: a missing manager fragment always counts as changed.
            retVal = fromManagerCasted == null || !fromManagerCasted.equals(fragmentFromAdapter);
        } else {
            retVal = fragmentFromAdapter !=  fromManagerCasted ;
        }
        return  retVal;
    }

    private P removeOldFragmentFromActivity(P reusedFragment) {
        if(reusedFragment!=null) {
            mCurTransaction.remove(reusedFragment);
        }
        return reusedFragment;
    }

    private P addNewFragmentToActivity(ViewGroup container, int position,String tag) {
        P afterFragment = getItem(position);
        mCurTransaction.add(container.getId(), afterFragment,tag);
        return afterFragment;
    }

    private P reAttachOldFragmentToActivity(P reusedFragment) {
        mCurTransaction.attach(reusedFragment);
        return reusedFragment;
    }



    /**
     * Non-fragment objects become null and queue nothing; fragments are detached, not removed, so
     * they stay findable by tag.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        P fragment = getAsP(object);
        initTransaction();
        detach(fragment);
    }

    /**
     * Runs only when the primary actually changes: the old primary loses menu and hint and gets
     * its hide callback, the new one gains menu and hint.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        P fragment =getAsP(object);
        if (fragment != _currentPrimaryItem) {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.setMenuVisibility(false);
                _currentPrimaryItem.setUserVisibleHint(false);
                //callback
                _currentPrimaryItem.onFragmentHide(
                        1
                );
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            // Stores the outgoing primary as the last one, so doCheck will see the new primary as
            // different and post a show callback.
            _lastPrimaryItem = _currentPrimaryItem;
            _currentPrimaryItem = fragment;
        }
    }

    protected boolean isSameAsCurrent(P fragment) {
        return _currentPrimaryItem == fragment;
    }

    /**
     * Reference comparison with the fragment recorded as last shown or last checked.
     */
    protected boolean isSamAsLast(P fragment) {
        return _lastPrimaryItem == fragment;
    }

    protected boolean didFragmentChange() {
        return _lastPrimaryItem != _currentPrimaryItem;
    }

    /**
     * Defers the show check until the pager has been laid out, either running it at once or from a
     * one-shot layout listener; any exception is printed and logged rather than propagated.
     */
    public void onUpdateFinished(final ViewPager pager,int position,Object object) {
        try {
            final P fragment = getAsP(object);
            if (pager.isLaidOut()) {
                doCheck(pager, fragment);
            } else {
                // The listener may fire several times before the pager is laid out; only the first
                // laid-out pass runs the check.
                pager.addOnLayoutChangeListener(
                        new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(
                                    View v,
                                    int left,
                                    int top,
                                    int right,
                                    int bottom,
                                    int oldLeft,
                                    int oldTop,
                                    int oldRight,
                                    int oldBottom) {
                                if (pager.isLaidOut()) {
                                    doCheck(pager, fragment);
                                    // Unregisters itself after the check, so later layout passes
                                    // do not post repeated show callbacks.
                                    v.removeOnLayoutChangeListener(this);
                                }
                            }
                        }
                );
            }

        }catch (Exception e){
            e.printStackTrace();
            getLogger().error(e.getMessage());
        }
    }

    /**
     * Posted when the primary fragment differs from the last checked one; reads the current
     * primary when it runs, not when posted.
     */
    Runnable onShowFragmentChanged = new Runnable() {
        @Override
        public void run() {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.onFragmentShow(
                        4
                );
            }
        }
    };

    /**
     * Posted when the primary is unchanged but informParentStateChanged flagged the parent; also
     * reads the current primary at run time.
     */
    Runnable onShowParentChanged = new Runnable() {
        @Override
        public void run() {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.onFragmentShow(
                        1
                );
            }
        }
    };

    /**
     * Set by informParentStateChanged and cleared by doCheck whenever it posts either callback.
     */
    private boolean _parentChanged;


    /**
     * Sends at most one callback per check: a new fragment takes precedence over a parent change,
     * and both clear the parent flag.
     */
    private void doCheck(ViewPager pager, P fragment) {
        //sprawdza czy zmienił się fragment
        if(!isSamAsLast(fragment)) {
            // Recording the fragment here means a second check for the same fragment posts nothing
            // unless the parent flag is set.
            _lastPrimaryItem = fragment;
            pager.post(onShowFragmentChanged);
            _parentChanged = false;

        }else
        //sprawdza czy zmienilł się parent
        if(_parentChanged) {
            pager.post(onShowParentChanged);
            _parentChanged = false;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only state 1 sets the parent flag; other values are ignored.
     */
    public void informParentStateChanged(int state) {
        switch (state) {
            case 1:
                _parentChanged = true;
                break;
        }
    }

    /**
     * Ends the update cycle by committing the transaction that instantiateItem and destroyItem
     * filled.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if(isStrictDebugEnabled()) {
            getLogger().info("PFA - FINISH UPDATE CALLED");
        }
        commitTransactions();
    }

    /**
     * Begins a transaction only if none is open, so all steps of one update cycle share a single
     * transaction.
     */
    protected void initTransaction() {
        if (mCurTransaction == null) {
            if (isStrictDebugEnabled()) {
                getLogger().info("FPA - beginning transaction");
            }
            mCurTransaction = mFragmentManager.beginTransaction();
        }
    }

    /**
     * Does nothing when no step was queued; otherwise commits, clears the field so the next cycle
     * begins a new transaction, and runs the pending work.
     */
    protected void commitTransactions() {
        if (isStrictDebugEnabled()) {
            getLogger().info("FPA - performing to finish transaction");
        }
        if (mCurTransaction != null) {
            String addToBackstack = getAddToBackstack();
            if (isStrictDebugEnabled()) {
                getLogger().info("FPA - adding transaction to backstack as : {}", addToBackstack);
            }
            if (isStrictDebugEnabled()) {
                getLogger().info("FPA - committing transaction");
            }
            // Commits without throwing even if the host's state has already been saved, at the
            // cost of losing this change if that state is restored.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            if (isStrictDebugEnabled()) {
                getLogger().info("FPA - executing pending transaction");
            }
            // Runs the committed steps immediately, so the added or attached fragments are in
            // place before finishUpdate returns instead of on a later pass of the main loop.
            mFragmentManager.executePendingTransactions();
        }
        if (isStrictDebugEnabled()) {
            getLogger().info("FPA - transaction finished");
        }
    }

    private String getAddToBackstack() {
        return null;
    }

    /**
     * With compareOnObject false, a page matches only if the view is the same instance as the
     * fragment's view; objects that are not pager fragments never match a non-null view.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        P fragment = getAsP(object);
        View fragmentView = fragment != null ? fragment.getView() : null;
        boolean compareByObject = compareOnObject();
        if (compareByObject) {
            return fragmentView != null && fragmentView.equals(view);
        } else {
            return fragmentView == view;
        }
    }

    private boolean compareOnObject() {
        return false;
    }

    /**
     * The counter advances on every call with a fragment present, whether or not the fragment
     * needs a new identifier; -666 is returned when no fragment holds the position.
     */
    public long getItemId(int position) {
        P fragment = getItem(position);
        long itemId =  fragment != null ? fragment.getUIDAssignIfNone(atomicId.getAndIncrement()) : -666L;
        return itemId;
    }

    /**
     * Reports the stored position, so renumbered fragments report their new index and fragments
     * marked removed report -2; objects that are not pager fragments also get -2.
     */
    @Override
    public int getItemPosition(Object object) {
        P fragment = getAsP(object);
        return fragment != null ? fragment.getPositionInPager() : -2;


    }

    /**
     * Tag format combining container id and page id, e.g. view id 5 and page id 2 give
     * android:switcher:5:2.
     */
    protected static String makeFragmentName(int viewId, long pageId) {
        return "android:switcher:" + viewId + ":" + pageId;
    }

    /**
     * The adapter saves nothing, and restoreState below ignores whatever it receives.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Unchecked cast of the pager fragment check; any PagerFragment passes, not only instances of
     * the exact type P.
     */
    @Nullable
    protected P getAsP(Object object) {
        return (P) getAsPagerFragment(object);
    }

    /**
     * Returns the object as a PagerFragment when its class is PagerFragment or a subclass,
     * otherwise null; a null object also yields null.
     */
    @Nullable
    protected PagerFragment getAsPagerFragment(Object object) {
        return object != null && PagerFragment.class.isAssignableFrom(object.getClass()) ? (PagerFragment) object : null;
    }


    public void removeFragmentsFrom(int index) {
        this.removeFragmentsFrom(index, false);
    }

    /**
     * Drops every fragment at index and beyond, marking each -2; the earlier ones keep their
     * positions since nothing before the index moves, e.g. index 2 on five fragments leaves
     * positions 0 and 1.
     */
    public boolean removeFragmentsFrom(int index, boolean notify) {
        if (_pagerFragmentsVector != null) {
            boolean result;
            // Holds the vector's lock across the loop and notification, so other code locking the
            // vector sees no partial removal.
            synchronized (_pagerFragmentsVector){
                while(_pagerFragmentsVector.size() > index) {
                    P fragRemove = this._pagerFragmentsVector.remove(index);
                    if(fragRemove != null) {
                        fragRemove.setPositionInPager(-2);
                    }
                }
                result = true;
                if(notify) {
                    notifyDataSetChanged();
                }
            }
            return result;
        }
        return false;
    }

}
