/*
 * Runs a navigation menu in which each menu item may carry a NavigationFragment, swapping the
 * shown fragment whenever the selected item changes. The constructor numbers the fragments with
 * UIDs that avoid every menu item id, and setFragmentsContainerInitialViewId tells each fragment
 * which container view it is added into the first time. setPrimaryItem detaches the old fragment
 * and attaches or adds the new one in one transaction, runs it at once, and then calls the hide
 * and show callbacks, pushes history and updates the current item. clearNavFragmentManagerStack
 * removes all item fragments and resets selection and history.
 */
package pl.torvavik.base.android.adapters.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;

public class NavigationFragmentAdapter extends NavigationAdapter  {
    private final FragmentManager _fragmentManager;
    /**
     * Source of fragment UIDs; setFragmentsUID resets it to its start value and it only counts up
     * from there.
     */
    private AtomicInteger _atomicId = new AtomicInteger(0);
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public NavigationFragmentAdapter(ISessionManager sessionManager,
                                     FragmentManager manager,
                                     Vector<NavigationMenuItem> navigationMenuItems) {
        super(sessionManager,navigationMenuItems);
        _fragmentManager = manager;
        // UIDs are handed out from 0 up as soon as the adapter is built.
        setFragmentsUID(0);
    }

    /**
     * Items without a fragment are skipped; addAttachFragment later adds a fragment to this view
     * id when the manager does not hold it yet. Returns this so calls can be chained.
     */
    public NavigationFragmentAdapter setFragmentsContainerInitialViewId(int initialContainerViewId) {
        NavigationFragment nf;
        for (NavigationMenuItem mi : getNavItemsVector()) {
            nf = mi.getNavigationFragment();
            if (nf != null) {
                nf.setInitialContainerViewId(initialContainerViewId);
            }
        }
        return this;
    }
    /**
     * Each fragment in vector order takes the next counter value that is not a menu item id.
     * Example: item ids 0 and 2, three fragments, start 0: the first gets 1 (0 is taken), the
     * second 3 (2 is taken), the third 4.
     */
    public NavigationFragmentAdapter setFragmentsUID(int initialUID) {
        _atomicId.set(initialUID);
        Vector<NavigationMenuItem> vector =  getNavItemsVector();
        int[] usedUIDs =  getUsedIds(vector);
        NavigationFragment nf;
        for (NavigationMenuItem mi : vector) {
            nf = mi.getNavigationFragment();
            if (nf != null) {
                // skip UIDs already taken by menu item ids
                int atomicUID = _atomicId.getAndIncrement();
                while (isUsed(usedUIDs,atomicUID)) {
                    atomicUID = _atomicId.getAndIncrement();
                }
                nf.getUIDAssignIfNone(atomicUID);
            }
        }
        return this;
    }

    /**
     * Linear scan; a null array counts as nothing being used.
     */
    private boolean isUsed(int[] usedIds, int uid) {
        if (usedIds == null) {
            return false;
        } else
        for (int usedId : usedIds) {
            if (usedId == uid) {
                return true;
            }
        }
        return false;
    }
    /**
     * Items whose id is -1 are left out, so -1 never blocks a UID.
     */
    private int[] getUsedIds(Vector<NavigationMenuItem> navItemsVector) {
        List<Integer> usedNavItemIds = new ArrayList<>();
        for (NavigationMenuItem itemMenu : navItemsVector) {
            int idAssigned = itemMenu.getItemId();
            if (idAssigned != -1) {
                usedNavItemIds.add(idAssigned);
            }
        }
        return ArraysManipulation.toIntArray(usedNavItemIds);
    }

    /**
     * Returns the vector index of the first item whose fragment compares equal to the argument by
     * compare(), or -1 when none does. The cast to P is unchecked.
     */
    public <P extends NavigationFragment> int getNavigationFragmentPosition(P navigationFragment) {
        int pos = -1;
        P nf;
        for (NavigationMenuItem mi : getNavItemsVector()) {
            nf = (P) mi.getNavigationFragment();
            if (nf != null) {
                if (nf.compare(navigationFragment)) {
                    pos = getNavItemsVector().indexOf(mi);
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    protected boolean allowSave() {
        // Answers false where NavigationMenuAdapter answers true.
        return false;
    }

    @Override
    public void setPrimaryItem(Context context, NavigationMenuItem oldNavigationItem, NavigationMenuItem newNavigationItem, int newSelectedPagerPosition) {
        // The base class runs first, even when the selected item has not changed.
        super.setPrimaryItem(context,oldNavigationItem, newNavigationItem, newSelectedPagerPosition);
        NavigationFragment currentNavigationFragment,nevNavigationFragment;
        // Reference comparison: reselecting the same item opens no transaction, fires no callbacks
        // and saves no history.
        if (newNavigationItem != oldNavigationItem)  {
            getLogger().trace("Setting primary item in navigation adapter...");
            // Detach and attach share one transaction, so both changes are committed together.
            FragmentTransaction ft = _fragmentManager.beginTransaction();
            if (oldNavigationItem != null) {
                getLogger().trace("Handling current item in navigation adapter...");
                currentNavigationFragment =oldNavigationItem.getNavigationFragment();
                if (currentNavigationFragment != null) {
                    addDetachFragment(ft, currentNavigationFragment);
                }
            }
            if (newNavigationItem != null) {
                getLogger().trace("Handling new selected item in navigation adapter...");
                nevNavigationFragment = newNavigationItem.getNavigationFragment();
                if (nevNavigationFragment != null) {
                    addAttachFragment(ft,nevNavigationFragment);
                }
            }
            commitTransaction(ft);
            // Runs only after commitTransaction has executed the transaction, so the callbacks see
            // the new fragment attached and the old one detached.
            finishUpdate(context,oldNavigationItem, newNavigationItem, newSelectedPagerPosition);
        }
    }

    private void addAttachFragment(FragmentTransaction ft, NavigationFragment nevNavigationFragment) {
        // If the manager finds a fragment under this fragment's id, the fragment is reattached;
        // otherwise it is added into its initial container view.
        Fragment inFragment = _fragmentManager.findFragmentById(nevNavigationFragment.getId());
        if (inFragment != null) {
            ft.attach(nevNavigationFragment);
        } else {
            ft.add(nevNavigationFragment.getInitialContainerViewId(), nevNavigationFragment);
        }
    }

    private void addDetachFragment(FragmentTransaction ft, NavigationFragment currentNavigationFragment) {
        ft.detach(currentNavigationFragment);
    }

    private boolean commitTransaction(FragmentTransaction ft) {
        // The swap goes on the back stack without a name; commit alone is asynchronous, so
        // executePendingTransactions applies it now. Its result is ignored by the caller.
        ft.addToBackStack(null).commit();
        return _fragmentManager.executePendingTransactions();
    }

    /**
     * selectedMenuId receives the new pager position from setPrimaryItem and is passed on to
     * setSelectedMenuEntry.
     */
    private void finishUpdate(Context context, NavigationMenuItem oldNavigationItem, NavigationMenuItem newNavigationItem, int selectedMenuId) {
        if (oldNavigationItem != null) {
            cleanAfterDetached(context, oldNavigationItem);
        }
        if (newNavigationItem != null) {
            setupAfterAttached(context, newNavigationItem,selectedMenuId);
        }
        getLogger().trace("After wap done setting current item  to new item in navigation adapter...");
        // The current item changes last, after both the hide and show callbacks.
        setCurrentNavItem(newNavigationItem);
    }

    private void cleanAfterDetached(Context context, NavigationMenuItem oldMenuItem) {
        NavigationFragment off = oldMenuItem.getNavigationFragment();
        if (off != null) {
            off.onFragmentHide(1);
            // When wasPop is false, the old fragment's position is saved to history; -1 is saved
            // if no item's fragment compares equal to it.
            if(!wasPop()) {
                getLogger().trace("Pushing fragment to history stack  in navigation adapter...");
                int pos = getNavigationFragmentPosition(off);
                saveInHistory(pos);
            }
        }
    }


    /**
     * Public, so it can also be called without a fragment swap; the selected entry is set even
     * when the item has no fragment.
     */
    public void setupAfterAttached(Context context, NavigationMenuItem newNavigationItem, int selectedMenuId) {
        setSelectedMenuEntry(selectedMenuId);
        NavigationFragment nff = newNavigationItem.getNavigationFragment();
        if (nff != null) {
            nff.onFragmentShow(1);

            // Only logs; a pop changes nothing here.
            if(wasPop()){
                getLogger().trace("Pop detected in navigation adapter setting primary item method...");
            }
            informPagerParentStateChanged(nff, 1);
        }
    }
    /**
     * Returns true only when the fragment's class implements PagerHost and its pager exposes a
     * PagerFragmentAdapter, which is then passed the state; the return value is not used by the
     * caller.
     */
    private boolean informPagerParentStateChanged(NavigationFragment navigationFragment,int state) {
         if (navigationFragment != null && PagerHost.class
                .isAssignableFrom(navigationFragment.getClass())) {
             ViewPager pager = navigationFragment.getPager();
             if (pager != null) {
                 PagerFragmentAdapter pf = pager.getAsPagerFragmentAdapter();
                 if (pf != null) {
                     pf.informParentStateChanged(state);
                     return true;
                 }
             }
        }
        return false;
    }

    /**
     * Removes every item fragment; commitAllowingStateLoss does not throw once state is saved, but
     * the removal is not executed right away.
     */
    public void clearNavFragmentManagerStack() {
        if (_fragmentManager != null) {
            FragmentTransaction t = _fragmentManager.beginTransaction();
            for(NavigationMenuItem mi : getNavItemsVector()) {
                if (mi.getNavigationFragment() != null) {
                    t.remove(mi.getNavigationFragment());
                }
            }
            t.commitAllowingStateLoss();
        }
       // Selection, history and the deinitialized flag are reset even when there is no fragment
       // manager.
       setSelectedMenuEntry(-1);
        clearHistory();
       setDeinitialized(true);
    }
}
