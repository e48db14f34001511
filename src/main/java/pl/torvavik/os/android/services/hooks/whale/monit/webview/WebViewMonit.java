/*
 * Hooks android.webkit.WebView so that each setWebViewClient() call is logged with the view and
 * its client. The WebView class is resolved by name, and its (Context, AttributeSet, int)
 * constructor is hooked. After every construction, that hook walks the new object's class chain
 * and hooks setWebViewClient(WebViewClient) on each class in it. Failures to install the
 * constructor hook are logged and rethrown, while "#exact" lookup failures for setWebViewClient()
 * are logged and skipped.
 */
package pl.torvavik.os.android.services.hooks.whale.monit.webview;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.classes.UtilsClassLoading;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.services.hooks.whale.xposed.XC_MethodHook;
import pl.torvavik.os.android.services.hooks.whale.xposed.XposedHelpers;

@Keep
public class WebViewMonit {

    private final static String TAG = WebViewMonit.class.getSimpleName();

    /**
     * Handed to setBlockMillis() before the error logs below.
     */
    private final static long LOG_CRITICAL_BLOCK_TIME = 4000;

    @Keep
    public static boolean webViewMonit() {
        BaseLogger.get().info(TAG,":webViewMonit() init..");
        // Resolved by name; with a null result or a null entry nothing is hooked, and the method
        // still returns true.
        Class<?>[] hookClasses = UtilsClassLoading.resolveClasses(new String[]{
                "android.webkit.WebView"
        });
        if(null!=hookClasses) {
            for (final Class<?> hookedClass: hookClasses) {
                if (null != hookedClass) {
                    try {
                        // Only this three-argument constructor is hooked, so a WebView built
                        // through another constructor gets no setWebViewClient() hooks unless that
                        // constructor delegates to this one.
                        final Class[] hookedClassParams = {
                                Context.class,
                                AttributeSet.class,
                                int.class
                        };
                        final Class<?>[] paramsMethodHook = {
                                WebViewClient.class
                        };
                        BaseLogger.get().info(TAG, ":webViewMonit() hooking class {} <init>({}) method (constructor/s)..", hookedClass, hookedClassParams);
                        XposedHelpers.findAndHookConstructor(
                                hookedClass,
                                hookedClassParams,
                                new XC_MethodHook() {
                                    @Override
                                    @Keep
                                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                                        super.afterHookedMethod(param);
                                        Object thisObj = getParamThisObjAs(param, Object.class);
                                        // Climbs from the runtime class through its superclasses
                                        // for as long as the assignability check against WebView
                                        // holds; for a MyView extending WebView, MyView is tried
                                        // first, then WebView.
                                        for (Class<?> clazz = UtilsClassesBase.getObjectClass(thisObj);
                                             UtilsClassesBase.isAssignableFrom(clazz, hookedClass);
                                             clazz = UtilsClassesBase.getClassSuperClass(clazz)) {
                                            try {
                                                BaseLogger.get().info(TAG, ":webViewMonit()->afterHookedMethod() kooking class {} method {}/{} ..",
                                                        clazz, clazz, "setWebViewClient", paramsMethodHook);
                                                // Runs on every construction, so each new WebView
                                                // installs the setWebViewClient() hooks again on the
                                                // same classes.
                                                XposedHelpers.findAndHookMethod(clazz, "setWebViewClient", paramsMethodHook, new XC_MethodHook() {
                                                    @Override
                                                    @Keep
                                                    protected void afterHookedMethod(MethodHookParam param2) throws Throwable {
                                                        super.afterHookedMethod(param2);
                                                        // This thisObj shadows the outer one and is the view
                                                        // whose client was set; the client is read as
                                                        // argument 0 after the call has returned.
                                                        Object thisObj = getParamThisObjAs(param2, Object.class);
                                                        Object wViewClient = getParamArgAs(param2, 0, Object.class);
                                                        BaseLogger.get().info(TAG, ":webViewMonit()->afterHookedMethod() {} this {} / {}"
                                                                , "setWebViewClient", thisObj, wViewClient);
                                                    }
                                                });
                                            } catch (NoSuchMethodError e) {
                                                // An "#exact" lookup failure, as for a subclass that
                                                // does not declare setWebViewClient(), is logged and
                                                // the loop moves on to the superclass; any other
                                                // NoSuchMethodError is rethrown out of the
                                                // constructor hook.
                                                if (UtilsManipulation.contains(UtilsExceptions.getMessage(e), "#exact")) {
                                                    BaseLogger.get().setBlockMillis(LOG_CRITICAL_BLOCK_TIME)
                                                            .error(TAG,
                                                                    ":safetyNetApiMonit()->webViewMonit()" +
                                                                            " failed hook class {} method {} is it override in this class? - {}",
                                                                    clazz, "setWebViewClient", e.getMessage());
                                                } else throw e;
                                            }
                                        }
                                    }
                                });
                    } catch (Throwable t) {
                        // A failure to hook the constructor is logged and rethrown, so
                        // webViewMonit() then does not return true.
                        BaseLogger.get().setBlockMillis(LOG_CRITICAL_BLOCK_TIME).error(TAG,
                                ":webViewMonit() hookAllConstructors failed hook class {} <init>() - {}", hookedClass, t.getMessage());
                        throw t;
                    }
                }
            }
        }
        // Returns true whether or not WebView was resolved and hooked.
        return true;
    }

}
