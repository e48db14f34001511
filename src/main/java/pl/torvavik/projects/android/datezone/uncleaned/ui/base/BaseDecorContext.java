/*
 * Context wrapper that hands out a WindowManager bound to a chosen BinderWindow and can substitute
 * separately supplied Resources. A caller passes the window to setPhoneWindow, which drops the
 * cached manager. The next getSystemService(WINDOW_SERVICE) then asks the system window manager,
 * through reflection, for a local manager tied to that window and caches it. Resource and asset
 * lookups both go through getResources, so the Resources given to the API 23 constructor also
 * supply the assets.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.RequiresApi;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import pl.torvavik.base.android.window.BinderWindow;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

public class BaseDecorContext extends ContextThemeWrapper {

    /**
     * Window that the next local WindowManager is bound to; null until setPhoneWindow is called.
     */
    private BinderWindow mPhoneWindow;

    /**
     * Cache for the WINDOW_SERVICE result; while it is null, the next lookup builds it again.
     */
    private WindowManager mWindowManager;

    private Resources mActivityResources;



    public BaseDecorContext(){
     super();
    }

    public BaseDecorContext(Context base, int themeres) {
        super(base, themeres);
    }

    public BaseDecorContext(Context base) {
        // The theme id is read from base by reflection; if that fails, getThemeId yields 0.
        super(base, getThemeId(base));
    }

    @TargetApi(23)
    @RequiresApi(api = 23)
    public BaseDecorContext(Context context, Resources actRes) {
        // Chains to the Theme constructor with a null theme; the Resources are stored afterwards
        // and from then on are returned by getResources.
        this(context, (Resources.Theme) null);
        this.mActivityResources=actRes;
    }

    @TargetApi(23)
    @RequiresApi(api = 23)
    public BaseDecorContext(Context base, Resources.Theme theme) {
        super(base, theme);
    }

    public void setPhoneWindow(BinderWindow mPhoneWindow) {
        this.mPhoneWindow=mPhoneWindow;
        // Clearing the cache makes the next WINDOW_SERVICE lookup build a manager for the new
        // window, not return one bound to the old window.
        mWindowManager=null;
    }

    @Override
    public Object getSystemService(String name) {
        if (WINDOW_SERVICE.equals(name)) {
            // A null result is not kept, so every later lookup tries the creation again.
            if (mWindowManager == null) {
                WindowManager wm = (WindowManager) super.getSystemService(WINDOW_SERVICE);
                mWindowManager = createLocalWindowManager(wm, mPhoneWindow);

            }
            return mWindowManager;
        }
        return super.getSystemService(name);
    }

    private WindowManager createLocalWindowManager(WindowManager wm, BinderWindow window) {
        // Stays null when the system manager's class is not WindowManagerImpl or the reflective
        // call throws; the exception is only printed.
        WindowManager wmLocal = null;

        // WindowManagerImpl is not public, so the local window manager is created via reflection
        if (wm != null && wm.getClass().getSimpleName().equals("WindowManagerImpl")) {
            try {

                    wmLocal = UtilsReflections.invokeMethodObjNullFor(
                                    WindowManager.class,
                                    "createLocalWindowManager",
                                    wm, // this
                                    new Class[]{Window.class}, // parameters
                                    new Object[]{window} // window
                            );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wmLocal;
    }


    @Override
    public Resources getResources() {
        // The Resources given to the (Context, Resources) constructor, else those of the wrapper.
        return mActivityResources != null ? mActivityResources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        // Goes through getResources so the assets follow any substituted Resources; null resources
        // give null assets.
        return getResources()!=null?
                getResources().getAssets()
                :null;
    }

    protected static int getThemeId(Context context) {
        // 0 is returned when the reflective call fails; the exception is printed, not thrown.
        int themeId = 0;
        try {
            Class wrapper = Context.class;
            Method method = wrapper.getMethod("getThemeResId");
            UtilsAccessible.setAccessible(method,true);
            themeId = (int) method.invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeId;
    }

}
