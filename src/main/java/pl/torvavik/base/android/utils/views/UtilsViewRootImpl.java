/*
 * Reaches hidden ViewRootImpl and window manager internals by reflection. One method forces the
 * static first-draw-complete flag to true, one sets a profiling field on a given view root, and
 * one collects the view roots that are not stopped. All three methods are static and keep no
 * state.
 */
package pl.torvavik.base.android.utils.views;

import android.os.Build;
import android.view.ViewParent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

public class UtilsViewRootImpl {

    public static boolean setFirstDrawFlag() {
        boolean called = false;
        Boolean sFirstDrawStatic = ReflectionsBase.getFromClassNameViaCCLorUCLStaticFor(
                Boolean.class,
                "android.view.ViewRootImpl",
                "sFirstDrawComplete");
        boolean sFirstDrawStaticC = ReflectionsBase.getFromClassNameViaCCLorUCLStaticFor(
                boolean.class,
                "android.view.ViewRootImpl",
                "sFirstDrawComplete").booleanValue();
        // The result is exactly what ReflectionsBase.setStatic reports for writing true to the
        // static field.
        called = ReflectionsBase.setStatic("android.view.ViewRootImpl",
                "sFirstDrawComplete", Boolean.valueOf(true));

        return called;
    }

    public static boolean enableViewRootProfile(Object _mViewRootImpl) {
        // Writes true into mProfile of the given object, which is expected to be a ViewRootImpl,
        // and returns what ReflectionsBase.set reports.
        boolean called = ReflectionsBase.set(_mViewRootImpl,"mProfile",true);
        return called;
    }

    /**
     * Returns a list with the not stopped <code>ViewRootImpl</code> objects from the window manager
     * @return list of running view roots, empty on failure
     */
    @Deprecated
    public static List<ViewParent> getViewRoots() {
        List<ViewParent> viewRootList = new ArrayList<>();

        try {
            Object windowManager;
            // From API 17 the window manager comes from WindowManagerGlobal.getInstance(); on
            // earlier releases it is read from the static sWindowManager field of
            // WindowManagerImpl with a null receiver.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            } else {
                Field windowManagerField = Class.forName("android.view.WindowManagerImpl").getDeclaredField("sWindowManager");
                UtilsAccessible.setAccessible(windowManagerField,true);
                windowManager = windowManagerField.get(null);
            }

            Field viewRootArrayField = windowManager.getClass().getDeclaredField("mRoots");
            UtilsAccessible.setAccessible(viewRootArrayField,true);

            /*
            Checking mStopped field on ViewRootIml allows to only include running ViewRootIml instances.
             */
            Field mStoppedField = Class.forName("android.view.ViewRootImpl").getDeclaredField("mStopped");
            UtilsAccessible.setAccessible(mStoppedField,true);

            // mRoots is a List from API 17 and an array before that, so the filter loop exists
            // twice, each with the matching cast.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<ViewParent> viewRoots = (List<ViewParent>) viewRootArrayField.get(windowManager);

                for (ViewParent viewRoot : viewRoots) {
                    boolean stopped = (Boolean) mStoppedField.get(viewRoot);
                    if (!stopped)
                        viewRootList.add(viewRoot);
                }
            } else {
                ViewParent[] viewRoots = (ViewParent[]) viewRootArrayField.get(windowManager);

                for (ViewParent viewRoot : viewRoots) {
                    boolean stopped = (Boolean) mStoppedField.get(viewRoot);
                    if (!stopped)
                        viewRootList.add(viewRoot);
                }
            }
        } catch (Exception e) {
            // Any reflection or cast failure ends here, and the roots added before it are still
            // returned, so failing on the third of five roots yields at most two.
            e.printStackTrace();
        }

        return viewRootList;
    }
}
