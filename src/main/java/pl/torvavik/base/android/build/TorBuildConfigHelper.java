/*
 * Reads build constants from another installed package that must share this app's signing
 * certificate. getTorBuildConfigClass loads that package's code through a package context and
 * instantiates the application class named in its ApplicationInfo. It then calls that class's
 * declared getAppBuildConfigClass method to get the class that holds the constants. Field and
 * version-pair lookups build on that class, and the NoThrow variants print the stack trace and
 * return null.
 */
package pl.torvavik.base.android.build;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.arrays.EmptyArray;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class TorBuildConfigHelper {
	@Keep
	public static Class<?> getTorBuildConfigClass(Context context,String packageName) throws NoSuchMethodException,
			ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException {
		//only load code from packages signed with the same certificate as this app
		if (context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
				!= PackageManager.SIGNATURE_MATCH) {
			// A mismatched or unknown package stops here with SecurityException, before any of its
			// code is loaded.
			throw new SecurityException("Package " + packageName + " is not signed with this app's certificate");
		}
		//get copy of external app context
		Context appContext = UtilsContext.createPackageContext(context,packageName,
				Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		//get external app applicationInfo
		ApplicationInfo appInfo = UtilsContext.getAppInfo(appContext);
		//get external app ClassName
		String className = getAppInfoClassName(appInfo);
		//get ClassLoader of external app
		ClassLoader cl = UtilsContext.getClassLoader(appContext);
		//new instance of external app ClassName
		Class<?> clazz = cl != null ? cl.loadClass(className) : null;
		Object instance = UtilsClassesBase.newInstance(clazz);
		//define method name
		String mName = "getAppBuildConfigClass";
		//get declared method from external app class
		Method method = UtilsClassesBase.getDeclaredMethod(clazz, mName);
		Class<?> torBuildConfigClass = null;
		//make method accessible and call it if present
		if (UtilsObjects.nonNull(method)) {
			method.setAccessible(true);
			// Called on the new instance with no arguments. The result is cast to Class, so a
			// method that returns some other type throws ClassCastException.
			torBuildConfigClass = (Class<?>) method.invoke(instance,EmptyArray.OBJECT);
		}
		// null when no such method was found.
		return torBuildConfigClass;
	}

	@Keep
	public static String getAppInfoClassName(ApplicationInfo appInfo) {
		// A null ApplicationInfo gives null instead of throwing.
		return UtilsObjects.nonNull(appInfo) ? appInfo.className : null;
	}

	@Keep
	public static Class<?> getTorBuildConfigClassNoThrow(Context context, String packageName) {
		Class<?> result = null;
		try {
			result = getTorBuildConfigClass(context,packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Keep
	public static <T> T getTorBuildConfigFieldNoThrow(Context context,String packageName, String fieldName,Class<T> forClass) {
		Object result = getTorBuildConfigFieldNoThrow(context,packageName, fieldName);
		// The raw field value is passed through aS with the requested type.
		return UtilsObjects.aS(result,forClass);
	}

	@Keep
	public static Object getTorBuildConfigFieldNoThrow(Context context,String packageName, String fieldName) {
		Object result = null;
		try {
			result = getTorBuildConfigField(context,packageName, fieldName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Keep
	public static Object getTorBuildConfigField(Context context,String packageName, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Class<?> torBuildConfigClass = getTorBuildConfigClassNoThrow(context,packageName);
		// If the class lookup failed, torBuildConfigClass is null and this line throws
		// NullPointerException, which the NoThrow wrapper catches.
		Field field = torBuildConfigClass.getDeclaredField(fieldName);
		// Allows non-public static fields to be read; get(null) needs the field to be static.
		field.setAccessible(true);
		Object value = field.get(null);
		return value;
	}

	@Keep
	public static Map.Entry<Integer,Integer> getVersionBuildAppPairNoThrow(Context context,String packageName){
		Class<?> torBuildConfigClass = getTorBuildConfigClassNoThrow(context,packageName);
		// A failed class lookup passes null on to getVersionBuildPairAppNoThrow.
		return UtilsBuildConfig.getVersionBuildPairAppNoThrow(torBuildConfigClass);
	}



}
