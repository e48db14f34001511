/*
 * A FragmentTransaction over a manager of type F that carries out only the three-argument add.
 * When the manager is a CompatFragmentManager with a host fragment, that add goes onto a new
 * transaction from the host fragment's own fragment manager, and commit or commitAllowingStateLoss
 * later commits it. So that add must come before commit, or commit returns 0. Other builder calls
 * return this without recording anything. Private helpers read or write a fragment's mHost field
 * through reflection.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentHostCallback;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.annotation.AnimatorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

public abstract class CompatFragmentTransaction<F extends  FragmentManager> extends FragmentTransaction {

    /**
     * Set only by the three-argument add and committed by commitInt; it stays null until such an
     * add reaches a host fragment manager. Each later add replaces it, so an earlier add held here
     * is left uncommitted.
     */
    private FragmentTransaction hostTransaction;

    private final F fragmentManager;

    public CompatFragmentTransaction(F fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public FragmentTransaction add(Fragment fragment, String tag) {
        return this;
    }

    @Override
    public FragmentTransaction add(@IdRes int containerViewId, Fragment fragment) {
        return this;
    }

    @SuppressWarnings("unchecked")
    private CompatFragmentManager<Fragment,F> getCFM() {
        CompatFragmentManager<Fragment, F> result = null;
        if(fragmentManager != null)
        {
            if(CompatFragmentManager.class.isAssignableFrom(fragmentManager.getClass())) {
                result = (CompatFragmentManager<Fragment, F>) fragmentManager;
            }
        }
        return result;

    }

    @Override
    public FragmentTransaction add(@IdRes int containerViewId, Fragment fragment, String tag) {
        // Each missing link leaves hostTransaction as it was and still returns this for chaining:
        // a plain manager, no host fragment, or a host fragment without a fragment manager.
        CompatFragmentManager<Fragment, F> cfm = getCFM();
        if (cfm != null) {
            Fragment hostFragment = cfm.getHostFragment();
            if(hostFragment != null) {
                FragmentManager innerFragmentManager = hostFragment.getFragmentManager();
                if(innerFragmentManager != null) {
                    hostTransaction = innerFragmentManager.beginTransaction();
                    hostTransaction.add(containerViewId, fragment, tag);
                }
            }
        }
        return this;
    }

    @Override
    public FragmentTransaction replace(@IdRes int containerViewId, Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction replace(@IdRes int containerViewId, Fragment fragment, String tag) {
        return this;
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction hide(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction show(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction detach(Fragment fragment) {
        return this;
    }

    @Override
    public FragmentTransaction attach(Fragment fragment) {
        return this;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public FragmentTransaction setCustomAnimations(@AnimatorRes int enter, @AnimatorRes int exit) {
        return this;
    }

    @Override
    public FragmentTransaction setCustomAnimations(@AnimatorRes int enter, @AnimatorRes int exit, @AnimatorRes int popEnter, @AnimatorRes int popExit) {
        return this;
    }

    @Override
    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    @Override
    public FragmentTransaction addSharedElement(View sharedElement, String name) {
        return this;
    }

    @Override
    public FragmentTransaction setTransitionStyle(@StyleRes int styleRes) {
        return this;
    }

    @Override
    public FragmentTransaction addToBackStack(@Nullable String name) {
        return this;
    }

    @Override
    public boolean isAddToBackStackAllowed() {
        return false;
    }

    @Override
    public FragmentTransaction disallowAddToBackStack() {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(@StringRes int res) {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(@StringRes int res) {
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
        return this;
    }

    @Override
    public int commit() {
        return commitInt(false);
    }

    @Override
    public int commitAllowingStateLoss() {
        return commitInt(true);
    }

    @Override
    public void commitNow() {

    }

    @Override
    public void commitNowAllowingStateLoss() {

    }

    /**
     * Returns the host transaction's commit id, or 0 when no add was forwarded. allowSateLoss
     * picks commitAllowingStateLoss, which Android allows after the host's state was saved, where
     * commit would throw.
     */
    private int commitInt(boolean allowSateLoss) {
        if(hostTransaction != null)
        {
            return allowSateLoss ? hostTransaction.commitAllowingStateLoss() : hostTransaction.commit();
        }
        return 0;
    }

    /**
     * Gives the fragment the activity of the CompatFragmentManager's host fragment by writing it
     * into mHost; with a plain manager nothing happens.
     */
    private void attachInternal(Fragment fragment) {
        CompatFragmentManager<Fragment, F> cfm = getCFM();
        if(cfm != null) {
            Fragment hostFragment = cfm.getHostFragment();
            Activity hostActivity = hostFragment.getActivity();
            setHost(fragment, hostActivity);
        }
    }

    /**
     * An IllegalAccessException is printed and swallowed, leaving the fragment unchanged; a
     * missing field skips the write.
     */
    private void setHost(Fragment fragment,Activity activity) {
        Field field = getHostField(fragment);
        if(field != null) {
            try {
                field.set(fragment, activity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getDeclaredField searches only the fragment's runtime class, not its superclasses. When
     * mHost isn't declared there, the trace is printed and null is returned, which both callers
     * check.
     */
    private Field getHostField(Fragment fragment) {
        Field field = null;
        Class fragmentClass = fragment.getClass();
        try {
            field = fragmentClass.getDeclaredField("mHost");
            UtilsAccessible.setAccessible(field, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return field;
    }

    /**
     * Reads mHost and returns it only when the value's class is a FragmentHostCallback; a missing
     * field, failed access or null value gives null.
     */
    private FragmentHostCallback<F> getHostCallback(Fragment fragment) {
        FragmentHostCallback<F> callback = null;
        Object hostOfField;
        Field field = getHostField(fragment);
        hostOfField = null;
        if(field != null) {
            try {
                hostOfField = field.get(fragment);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if(hostOfField != null && FragmentHostCallback.class.isAssignableFrom(hostOfField.getClass()))
            callback = (FragmentHostCallback<F>) hostOfField;
        return callback;
    }

    /**
     * Source-only retention means the annotation can't be read through reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerAnnotation {

    }
}
