/*
 * Static wrappers over Context calls that first check their inputs, mostly with
 * UtilsObjects.nonNull and, for file and preference names, UtilsManipulation.nonEmpty. When a
 * check fails they return null, false or 0 instead of calling the Context. Application lookup
 * makes two attempts. The application context is cast to the requested Application type first, and
 * the fallback casts whatever getApplicationContextFromOr returns. A typed system-service lookup
 * resolves the service name from the class and then fetches the service by that name.
 * ApplicationInfo retrieval turns runtime failures into a logged warning and null, and the target
 * SDK helper builds on that.
 */
package pl.torvavik.base.android.instrumentations;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.Keep;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

@Keep
public class UtilsContext {
    /**
     * Log tag for the warning written when the ApplicationInfo lookup throws.
     */
    private static final String TAG_UC = "U.CONTEXT";
    /**
     * Returned by getAppInfoTargetSdkVersion when no ApplicationInfo is available; real API levels
     * start at 1, so callers can test for 0.
     */
    public static final int SDK_VERSION_UNKNOWN = 0;
    /**
     * Catches RuntimeException from Context.getApplicationInfo, logs it under TAG_UC and returns
     * null, so getAppInfo and getAppInfoTargetSdkVersion get null instead of an exception.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo ai = null;
        try {
            ai = getApplicationInfoOrNull(context);
        } catch (RuntimeException e) {
            Log.w(TAG_UC, "Failure while trying to obtain ApplicationInfo from Context.", e);
        }
        return ai;
    }

    public static ApplicationInfo getAppInfo(Context context) {
        return getApplicationInfo(context);
    }

    public static Resources.Theme getContextTheme(Context context) {
        return UtilsObjects.nonNull(context) ? context.getTheme() : null;
    }

    public static Context getBaseContext(Application anyApp) {
        return UtilsObjects.nonNull(anyApp) ? anyApp.getBaseContext() : null;
    }

    /**
     * Finds the Application through lookupApplication and returns the base Context that the
     * Application wraps, or null when no Application is found.
     */
    public static Context getApplicationFromContextThenBaseContext(Context context) {
        Application app = lookupApplication(context);
        return getBaseContext(app);
    }

    public static Application lookupApplication(Context context) {
        return lookupApplicationFor(context, Application.class);
    }

    /**
     * Java evaluates the fallback argument before whenNonNullOr runs, so the second cast is
     * computed on every call, even when the first one already produced an Application.
     */
    public static <I extends Application> I lookupApplicationFor(Context context, Class<I> forClass) {
        I result = getAppContextCastToApplicationAs(context, forClass);
        result = UtilsObjects.whenNonNullOr(result,
                castContextToApplicationAs(getApplicationContextFromOr(context),forClass));
        return result;
    }

    /**
     * Reads the application context and passes the given context to UtilsObjects.whenNonNullOr as
     * the alternative.
     */
    @Keep
    public static Context getApplicationContextFromOr(Context context) {
        Context result = getApplicationContextFromContext(context);
        result = UtilsObjects.whenNonNullOr(result, context);
        return result;
    }


    public static Context getApplicationContextFromContext(Context context) {
        return UtilsObjects.nonNull(context) ? context.getApplicationContext() : null;
    }

    public static <I extends Application> I getAppContextCastToApplicationAs(Context context, Class<I> forClass) {
        Context appContext = getApplicationContextFromContext(context);
        return castContextToApplicationAs(appContext, forClass);
    }


    public static <I extends Application> I castContextToApplicationAs(Context contextAsApplication, Class<I> forClass){
        return contextAs(contextAsApplication, forClass);
    }

    @Keep
    public static <I extends Application> I contextAs(Context context, Class<I> forClass) {
        return UtilsObjects.aS(context, forClass);
    }


    @Keep
    public static String getContextPackageName(Context context) {
        return UtilsObjects.nonNull(context) ? context.getPackageName() : null;
    }

    private static ApplicationInfo getApplicationInfoOrNull(Context context) {
        return UtilsObjects.nonNull(context) ? context.getApplicationInfo() : null;
    }

    @Keep
    public static ContentResolver getContentResolver(Context context) {
        return UtilsObjects.nonNull(context) ? context.getContentResolver() : null;
    }

    @Keep
    public static AssetManager getAssetManager(Context context) {
        return UtilsObjects.nonNull(context) ? context.getAssets() : null;
    }


    @Keep
    public static File getFileStreamPath(Context context, String sourceName) {
        return UtilsObjects.nonNull(context) ? context.getFileStreamPath(sourceName) : null;
    }


    /**
     * Context.createPackageContext throws NameNotFoundException for a package that is not
     * installed; the stack trace is printed and null is returned, so a missing package looks the
     * same to callers as a null context.
     */
    @Keep
    public static Context createPackageContext(Context context, String packageName, int flags) {
        Context ctx = null;
        try {
            ctx = UtilsObjects.nonNull(context) ?
                    context.createPackageContext(packageName, flags) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ctx;
    }

    @Keep
    public static ClassLoader getClassLoader(Context context) {
        return UtilsObjects.nonNull(context) ? context.getClassLoader() : null;
    }

    /**
     * Example: with a null context, or after a failure logged in getApplicationInfo, there is no
     * ApplicationInfo and this returns SDK_VERSION_UNKNOWN, which is 0.
     */
    @Keep
    public static int getAppInfoTargetSdkVersion(Context context) {
        ApplicationInfo ai = getAppInfo(context);
        return UtilsObjects.nonNull(ai) ? ai.targetSdkVersion : SDK_VERSION_UNKNOWN;
    }

    @Keep
    public static <S> S getSystemService(Context context, String name, Class<S> forClass){
        Object service = getSystemService(context, name);
        return UtilsObjects.aS(service, forClass);
    }

    @Keep
    public static Object getSystemService(Context context, String name) {
        return UtilsObjects.nonNull(context) ? context.getSystemService(name) : null;
    }

    /**
     * Checks both the context and the class before Context.getSystemServiceName is called; a null
     * result from this method flows on into getSystemService(Context, Class).
     */
    @Keep
    public static<S> String getSystemServiceName(Context context,  Class<S> forClass){
        return (UtilsObjects.nonNull(context) && UtilsObjects.nonNull(forClass)) ? context.getSystemServiceName(forClass) : null;
    }

    /**
     * Works in two steps. The class is mapped to its registered service name, then the service is
     * fetched by that name and the Object is passed with the class to UtilsObjects.aS for the
     * typed result.
     */
    @Keep
    public static<S> S getSystemService(Context context, Class<S> forClass){
        String name = getSystemServiceName(context, forClass);
        return getSystemService(context, name, forClass);
    }

    @Keep
    public static SharedPreferences getSharedPreferencesPrivate(Context context, String name) {
        return getSharedPreferences(context, name, Context.MODE_PRIVATE);
    }

    /**
     * Needs a non-null context and a name that passes UtilsManipulation.nonEmpty; otherwise it
     * returns null without touching storage.
     */
    @Keep
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return (UtilsObjects.nonNull(context) && UtilsManipulation.nonEmpty(name))
                ? context.getSharedPreferences(name, mode) : null;
    }

    /**
     * Callers must handle two failure paths: null when the context or name check fails, and the
     * FileNotFoundException thrown by Context.openFileOutput when the file cannot be opened.
     */
    @Keep
    public static FileOutputStream openFileOutput(Context context, String name, int mode) throws FileNotFoundException {
        return (UtilsObjects.nonNull(context) && UtilsManipulation.nonEmpty(name)) ? context.openFileOutput(name, mode) : null;
    }

    /**
     * Defaults to Context.MODE_PRIVATE, so the file is private to the app and an existing file is
     * overwritten rather than appended to.
     */
    @Keep
    public static FileOutputStream openFileOutput(Context context, String name) throws FileNotFoundException {
        return openFileOutput(context, name, Context.MODE_PRIVATE);
    }

    /**
     * Follows the same null-or-exception contract as openFileOutput.
     */
    @Keep
    public static FileInputStream openFileInput(Context context,String name)  throws FileNotFoundException{
        return (UtilsObjects.nonNull(context) && UtilsManipulation.nonEmpty(name)) ? context.openFileInput(name) : null;
    }

    @Keep
    public static String[] fileList(Context context){
        return UtilsObjects.nonNull(context) ? context.fileList() : null;
    }

    /**
     * The && chain short-circuits, so Context.deleteFile is reached only when both checks pass;
     * otherwise the result is false, the same as for a file that did not exist.
     */
    @Keep
    public static boolean deleteFile(Context context, String name){
        return (UtilsObjects.nonNull(context) && UtilsManipulation.nonEmpty(name)) && context.deleteFile(name);
    }
}
