/*
 * Static helpers that find views, fragment managers and navigation fragments on an activity or
 * fragment, and wire a ViewPager to its TabLayout. Most entry points branch on the runtime class
 * of the given object: an Activity resolves to its window decor root view, a Fragment to its own
 * inflated view. setupDefaultViewPagerAndTabLayout drives the main chain: root view, pager lookup,
 * adapter creation or refill, tab layout lookup, then linking the two. Setup failures surface as
 * InstantiationException, while the try and find helpers return null.
 */
package pl.torvavik.os.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceFragment;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PagerHost;

/**
 * Klasa narzędzi uwspólniająca operacje na Activity / Fragmentach
 *
 */
public class UtilsActivities extends UtilsActivitiesBase {

    private static <F> boolean isValidFragment(F object) {
        // Class.isInstance returns false for null, so a null argument is rejected like any
        // non-fragment.
        return Fragment.class.isInstance(object);
    }

    /*find android widgets on views */

    public static <F extends Fragment,FF> View getViewOnFragment(F fragment) throws InstantiationException {
        // The cast to Object makes the call resolve to the private generic overload; without it F
        // is the more specific match, and the method would call itself endlessly.
        return getViewOnFragment((Object) fragment);
    }

    @NonNull
    private static <FF> View getViewOnFragment(FF fragment) throws InstantiationException {
        View view = null;
        // Two failures share one exception type: a non-fragment argument, and a fragment whose
        // getView still returns null because its view has not been created.
        if(!isValidFragment(fragment)) {
            throw new InstantiationException("Can't find view on fragment - pass valid fragment");
        }
        @Nullable Fragment f = UtilsReflections.convertInstanceOfObject(fragment,Fragment.class);
        if(f != null) {  view = f.getView();  }
        if(view != null) {  return view;  }
        throw new InstantiationException("Can't find view on fragment - inflate view first");
    }

    @NonNull
    public static <V> View tryGetRootView(@NonNull V objectForViewSearch) throws InstantiationException {
        View view;
        Class<Activity> $activity = Activity.class;
        Class<?> $obj = objectForViewSearch.getClass();
        // Activity is tested first, then PreferenceFragment, so a preference fragment yields its
        // host activity's decor root rather than its own view; other objects fall through to
        // getViewOnFragment. A null argument fails at getClass with NullPointerException.
        if($activity.isAssignableFrom($obj)) {
            Activity a = (Activity) objectForViewSearch;
            view = getRootViewOnActivity(a);
        } else if(PreferenceFragment.class.isAssignableFrom($obj)) {
            // The preference fragment must be attached, since the activity it returns is
            // dereferenced directly.
            view = getRootViewOnActivity(getPrefrenceFragmentActivity((PreferenceFragment)objectForViewSearch));
        } else {
            try {
                view = getViewOnFragment(objectForViewSearch);
            } catch (InstantiationException e) {
                throw new InstantiationException("Can't find view on activity/fragment - pass valid activity/fragment object first");
            }
        }
        return view;
    }

    private static View getRootViewOnActivity(Activity activity) throws InstantiationException {
        // getDecorView installs the decor if needed, and getRootView climbs to the topmost view,
        // so the result covers the whole window rather than only the content area.
        View parentView = activity.getWindow().getDecorView().getRootView();
        if(parentView!=null) {
            return parentView;
        }
        throw new InstantiationException("Can't find view on activity - inflate view first");
    }

    private static Activity getPrefrenceFragmentActivity(PreferenceFragment preferenceFragment) {
        return preferenceFragment.getActivity();
    }

    @android.support.annotation.NonNull
    public static ViewPager getDefaultViewPager(@android.support.annotation.NonNull View rootView) throws InstantiationException {
        // The cast assumes the view with R.id.pager is this ViewPager type; a different view with
        // that id throws ClassCastException instead of the InstantiationException below.
        @android.support.annotation.Nullable ViewPager pager =  (ViewPager) rootView.findViewById(R.id.pager);
        if (pager!=null) {
            return pager;
        }
        throw new InstantiationException("Cant instantiate view pager - view not found");
    }


    @android.support.annotation.NonNull
    private static TabLayout getDefaultTabLayout(@android.support.annotation.NonNull View rootView) throws InstantiationException {
        @android.support.annotation.Nullable TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        if(tabLayout!=null) {
            return tabLayout;
        }
        throw new InstantiationException("Cant instantiate view pager - view not found");
    }

    @android.support.annotation.NonNull
    private static <P extends PagerFragment>PagerFragmentAdapter createPageredAdapter(@android.support.annotation.NonNull  PagerHost<P> iPagered, @android.support.annotation.NonNull FragmentManager fManater, @android.support.annotation.Nullable Vector<P> baseNavigationFragments) {
        return new PagerFragmentAdapter(iPagered, fManater, baseNavigationFragments);
    }

    private static <P extends PagerFragment, H extends PagerHost<P>> PagerFragmentAdapter getAdapterForPager(@android.support.annotation.NonNull final H adapterHost, @android.support.annotation.NonNull FragmentManager fManater, @android.support.annotation.Nullable Vector<P> baseNavigatioFragments) throws InstantiationException {
        Class<PagerHost> ifaceIPaged = PagerHost.class;
        Class<?> clazz = adapterHost.getClass();
        if(ifaceIPaged.isAssignableFrom(clazz)) {
            return createPageredAdapter(adapterHost, fManater, baseNavigatioFragments);
        } else {
            throw new InstantiationException("Cant create pager adapter fort given fragment/activity must implemented IPagered interface ");
        }
    }

    @android.support.annotation.NonNull
    public static <F extends PagerFragment> ViewPager setupDefaultViewPagerAndTabLayout(@android.support.annotation.NonNull PagerHost<F> iPagered, @android.support.annotation.Nullable Vector<F> fragmentTransferableVector) throws InstantiationException {
        // Order matters: the pager gets its adapter before the tab layout is attached, and it
        // receives a reference to the tab layout before setupTabLayout links it back, so each side
        // points at the other. Because a non-null pager is passed, setupTabLayout skips its own
        // pager lookup.
        View rootView = getRootViewOnIPagered(iPagered);
        ViewPager viewPager =  setupDefaultViewPager(iPagered, rootView, fragmentTransferableVector);
        TabLayout tabLayout = getDefaultTabLayout(rootView);
        viewPager.setTabLayoutRef(tabLayout);
        setupTabLayout(tabLayout, viewPager);
        return viewPager;
    }

    @android.support.annotation.NonNull
    public static View getRootViewOnIPagered(@android.support.annotation.NonNull PagerHost iPagered) throws InstantiationException {
        View rootView;
        Class<Activity> activityClass = Activity.class;
        Class<?> obiectClass = iPagered.getClass();
        // Unlike tryGetRootView, this has no PreferenceFragment branch: any Fragment, a preference
        // fragment included, resolves to its own view. Hosts that are neither an Activity nor a
        // Fragment are rejected, with the caller's method name in the message.
        if(activityClass.isAssignableFrom(obiectClass)) {
            PagerHost<?> ph = iPagered;
            Activity a = (Activity) ph;
            rootView = getRootViewOnActivity(a);
        } else if(Fragment.class.isAssignableFrom(obiectClass)) {
            rootView = getViewOnFragment(iPagered);
        } else {
            String calimgMethod = StackTraceInfo.getCurrentMethodName();
            throw new InstantiationException("Given iPaged is not implemented in: " + calimgMethod);
        }
        return rootView;
    }

    private static <F extends PagerFragment> ViewPager setupDefaultViewPager(@android.support.annotation.NonNull PagerHost<F> iPagered , @android.support.annotation.NonNull View rootView, @android.support.annotation.Nullable Vector<F> baseFragmentVector) throws InstantiationException {
        ViewPager pager = getDefaultViewPager(rootView);
        return populatePager(pager, iPagered, baseFragmentVector);
    }

    @android.support.annotation.Nullable
    private static <T> Type getObjectParametrizedType(@android.support.annotation.NonNull T vectorObject) {
        // Returns the superclass of the first element's runtime class, not the declared type
        // argument, which erasure removes. For a Vector whose first item directly extends
        // PagerFragment, the result is PagerFragment. A non-Vector or an empty vector gives null,
        // and a null first element throws NullPointerException.
        if(Vector.class.isAssignableFrom(vectorObject.getClass())) {
            @android.support.annotation.NonNull Vector vector = (Vector) vectorObject;
            if(vector.size() > 0) {
                return vector.get(0).getClass().getSuperclass();
            }
        }
        return null;
    }

    private static <F extends PagerFragment> ViewPager populatePager(ViewPager pager, PagerHost<F> iPagered, @android.support.annotation.Nullable Vector<F> baseFragmentVector) throws InstantiationException {
        // An existing PagerFragmentAdapter is reused and refilled, so the pager keeps the same
        // adapter instance; only when none is attached is a new one built with the host's fragment
        // manager.
        @android.support.annotation.Nullable PagerFragmentAdapter adpater = pager.getAsPagerFragmentAdapter();
        if (adpater==null) {
            FragmentManager fm = getPagerFragmentManager(iPagered);
            adpater = getAdapterForPager(iPagered, fm , baseFragmentVector);
            pager.setAdapter(adpater);
        } else {
            // notifyDataSetChanged runs last, after the old fragments are removed and the new
            // vector added, so the pager refreshes against the finished list.
            adpater.removeAllFragments(false);
            adpater.addFragments(baseFragmentVector , false);
            adpater.notifyDataSetChanged();
        }
        return pager;
    }

    private static <T , F extends PagerFragment> T getPagerFragmentManager(@android.support.annotation.NonNull PagerHost<F> iPagered) throws InstantiationException {
        return getFragmentManager(iPagered);
    }

    /**
     * T is inferred from the assignment target and cast unchecked, so a caller expecting anything
     * other than the framework FragmentManager fails with ClassCastException where the result is
     * used.
     */
    private static <T , F> T getFragmentManager(@android.support.annotation.NonNull F fragmentHolder) throws InstantiationException {
        Class<Activity> activityClass = Activity.class;
        Class<?> clazz = fragmentHolder.getClass();
        if(activityClass.isAssignableFrom(clazz)) {
            Activity a = (Activity)fragmentHolder;
            return (T) a.getFragmentManager();
        } else if(Fragment.class.isAssignableFrom(clazz)) {
            // Fragments use their child fragment manager, which the framework Fragment only offers
            // from API 17 (JELLY_BEAN_MR1). On older releases, and for holders that are neither
            // Activity nor Fragment, the method throws.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Fragment f = (Fragment) fragmentHolder;
                return (T) f.getChildFragmentManager();
            } else {
                throw new InstantiationException("Cant get suitable childFragment/fragment manager on holder ");
            }
        }
        throw new InstantiationException("Cant get suitable childFragment/fragment manager on holder ");
    }

    @android.support.annotation.NonNull
    private static TabLayout setupTabLayout(@android.support.annotation.NonNull TabLayout tabLayout, @android.support.annotation.Nullable ViewPager viewPager) throws InstantiationException {
        // A null pager means the caller has none at hand: the default pager is looked up from the
        // tab layout's root view and given the tab layout reference before linking.
        if(viewPager==null) {
            viewPager = getDefaultViewPager(tabLayout.getRootView());
            viewPager.setTabLayoutRef(tabLayout);
        }
        tabLayout.setupWithViewPager(viewPager);
        return tabLayout;
    }

    @android.support.annotation.NonNull
    public static TabLayout setupDefaultTabLayoutOnDefaultPager(@android.support.annotation.NonNull View rootView) throws InstantiationException {
        TabLayout tabLayout = getDefaultTabLayout(rootView);
        // Passing null makes setupTabLayout find the pager itself, so this works only when the
        // pager and the tab layout share a root view.
        return setupTabLayout(tabLayout, null);
    }

    public static void setDefaultTaLayoutDesign(@android.support.annotation.NonNull View rootView, @android.support.annotation.Nullable ISettings settings) throws InstantiationException {
        TabLayout tabLayout = getDefaultTabLayout(rootView);
        tabLayout.setTabMode(0);
        tabLayout.setTabGravity(1);
        // Without settings, a theme or its toolbar drawable, the text colour stays 0 for both the
        // normal and selected state. The background below then becomes null, clearing any existing
        // background.
        @ColorInt int color = 0;
        if(settings!=null&&settings.getTheme()!=null&&settings.getTheme().getToolbarExDrawable()!=null) {
            color = settings.getTheme().getToolbarExDrawable().getBoundedColor();
        }
        tabLayout.setTabTextColors(color,color);
        Drawable d = settings != null && settings.getTheme() != null && settings.getTheme().getToolbarExDrawable()!=null?settings.getTheme().getToolbarExDrawable().getDrawableMutableCopy():null;
        tabLayout.setBackground(d);
        UtilsViewsBase.addBorderToView(tabLayout);
    }

    @android.support.annotation.Nullable
    public static <T extends PagerFragment> T getChildFragmentFromPager(ViewPager pager, PagerFragmentAdapter pagerAdapter) {
        // The adapter is passed separately and is not read from the pager. The item at the pager's
        // current index is cast unchecked, so a wrong T surfaces as ClassCastException in the
        // caller.
        return (T) pagerAdapter.getItem(pager.getCurrentItem());
    }

    @android.support.annotation.NonNull
    public static <A extends PagerFragmentAdapter> A getAdapter(@android.support.annotation.NonNull ViewPager pager) throws InstantiationException {
        PagerFragmentAdapter pa = pager.getAsPagerFragmentAdapter();
        if(pa == null) {
            throw new InstantiationException("Cant' get adapter for given type on view pager");
        } else {
            // The cast target is the runtime class of the adapter from getAsPagerFragmentAdapter,
            // not A. Since A is erased, a caller expecting another adapter subclass fails at its
            // own assignment, outside this try block.
            Class<A> pac = (Class<A>) pa.getClass();
            try {
                return pac.cast(pager.getAdapter());
            } catch(ClassCastException ce) {
                throw new InstantiationException("Cant' get adapter for given type on view pager");
            }
        }
    }

    @android.support.annotation.NonNull
    public static NavigationFragment findNavigationFragmentOnContext(@android.support.annotation.NonNull Context context, int layoutNavigationId) throws IllegalArgumentException, NoSuchElementException, ClassNotFoundException {
        NavigationFragment navigationFragment;
        Class<?> contextClass = context.getClass();
        // The context itself must be an Activity; a wrapper around one is rejected with
        // IllegalArgumentException. A missing fragment under layoutNavigationId gives
        // NoSuchElementException, and a fragment of another type gives ClassNotFoundException.
        if(Activity.class.isAssignableFrom(contextClass)) {
            Activity a = (Activity) context;
            FragmentManager fmanager = a.getFragmentManager();
            Fragment fragment = fmanager.findFragmentById(layoutNavigationId);
            if(fragment == null) {
                throw new NoSuchElementException("Cant find fragment on activity fragment manager");
            }
            if (NavigationFragment.class.isAssignableFrom(fragment.getClass())) {
                navigationFragment = (NavigationFragment) fragment;
            } else {
                throw new ClassNotFoundException("No valid fragment found on given fragment manager");
            }
        } else {
            throw new IllegalArgumentException("Given context is not valid activity");
        }
        return navigationFragment;
    }

    @Deprecated
    @android.support.annotation.Nullable
    public Toolbar statictryGetToolBar(@android.support.annotation.NonNull View view) {
        View rootView = view.getRootView();
        return rootView!=null?(Toolbar)rootView.findViewById(MainView.TOOLBAR_ID):null;
    }

    @Deprecated
    @android.support.annotation.Nullable
    public static ActionBar tryGetActionBar(@android.support.annotation.NonNull View view) {
        ActionBar actionBar = null;
        // tryGetActivityOnView comes from UtilsActivitiesBase; a null activity leaves the result
        // null rather than throwing.
        Activity a = tryGetActivityOnView(view);
        if(a!=null) {
            actionBar = a.getActionBar();
        }
        return actionBar;
    }

    @android.support.annotation.Nullable
    public static DrawerLayout tryGetDrawerLayout(@android.support.annotation.NonNull View currentView, @android.support.annotation.IdRes int layoutId) {
        @android.support.annotation.Nullable DrawerLayout drawerLayout = null;
        if(currentView!=null) {
            // Searching from the root view lets any descendant view find the drawer layout; a null
            // view or root returns null.
            View rootView = currentView.getRootView();
            if(rootView!=null) {
                drawerLayout = (DrawerLayout) rootView.findViewById(layoutId);
            }
        }
        return drawerLayout;
    }

    @android.support.annotation.Nullable
    public static RefreshLayout findRefreshLayout(@android.support.annotation.Nullable View rootView) {
        RefreshLayout refreshLayout;
        if(rootView!=null) {
            refreshLayout = (RefreshLayout) rootView.findViewById(R.id.layout_refresh);
        } else {
            refreshLayout = null;
        }
        return  refreshLayout;

    }

    public static Activity getActivityOnContext(Context ctx) {
        return UtilsActivitiesBase.getActivityOnContext(ctx,Activity.class);
    }

    /**
     * SOURCE retention means the compiler discards this marker, so it never appears in class files
     * and cannot be read by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {}


    public static int getVisibility(boolean show) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        return show ? View.VISIBLE : View.GONE;
    }


    /**
     * Returns false only for a null base view. Every other path returns true, including when no
     * drawer layout or drawer child is found, or when onlyClose is set and the drawer is already
     * closed. An open drawer is always closed; a closed one is opened only when onlyClose is
     * false.
     */
    public static boolean flipDrawerState(@android.support.annotation.NonNull View baseView, int leftNavigationControlId, int listProgressViewId, boolean onlyClose) {
        View view = null;
        if(baseView == null) {
            return false;
        } else {
            @android.support.annotation.Nullable DrawerLayout drawerLayout = tryGetDrawerLayout(baseView, leftNavigationControlId);
            if(drawerLayout != null && (view = drawerLayout.findViewById(listProgressViewId)) != null) {
                if(drawerLayout.isDrawerOpen(view)) {
                    drawerLayout.closeDrawer(view);
                    return true;
                } else if (!onlyClose) {
                    drawerLayout.openDrawer(view);
                }
            }
        }
        return true;
    }
}
