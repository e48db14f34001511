/*
 * Reads build-time constants from a generated BuildConfig class by reflection: debug flag, version
 * codes, version name, flavor, build type and application id. The class is found either by name,
 * as the package name plus ".BuildConfig", or is passed in directly, and each value is read as a
 * static field and then cast or converted. The throwing variants pass reflection failures on to
 * the caller. The Context and NoThrow variants log a warning and fall back, first to the package
 * of the application context's class and then to a default such as Integer.MIN_VALUE, an empty
 * string, null or false.
 */
package pl.torvavik.base.android.build;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.Keep;

import java.lang.reflect.Field;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;

@Keep
public class BuildConfigHelper {

	/**
	 * Appended to a package name to build the fully qualified class name.
	 */
	public static final String BUILD_CONFIG_SUFFIX = ".BuildConfig";
	private static final String BUILD_CONFIG_DATEZONE = "pl.torvavik.projects.android.datezone";
	private static final String BUILD_CONFIG_FELLOW = "pl.torvavik.projects.android.fellow";
	/**
	 * Tag inserted at the {} in the warning messages below.
	 */
	private static final String TAG_H_BC = "H.BCFG";

	/**
	 * Names of the static fields looked up in the BuildConfig class.
	 */
	public interface BuildConfigKeys {
		String DEBUG_FIELD = "DEBUG";
		String APPLICATION_ID_FIELD = "APPLICATION_ID";
		String BUILD_TYPE_FIELD = "BUILD_TYPE";
		String FLAVOR_FIELD = "FLAVOR";
		String VERSION_CODE_FIELD = "VERSION_CODE";
		String VERSION_NAME_FIELD = "VERSION_NAME";
		String VERSION_CODE_LIB_FIELD="VERSION_CODE_LIB";
		String VERSION_CODE_TEST_FIELD="VERSION_CODE_TEST";
		String VERSION_CODE_LIB_RELEASE_FIELD="VERSION_CODE_LIB_RELEASE";
		String VERSION_CODE_LIB_TEST_FIELD="VERSION_CODE_LIB_TEST";
		String VERSION_BUILD_RELEASE_FIELD="VERSION_BUILD_RELEASE";
		String VERSION_BUILD_TEST_FIELD="VERSION_BUILD_TEST";

	}

	@Keep
	public static String getBuildConfigClassName(String packageName) {

		// Example: "a.b" becomes "a.b.BuildConfig". A null package name gives "null.BuildConfig"
		// by string concatenation.
		return packageName + BUILD_CONFIG_SUFFIX;
	}

	@Keep
	@Nullable
	private static Object getBuildConfigValue(String packageName, String configKey) throws Exception {
		Object result = null;
		String className = getBuildConfigClassName(packageName);
		// Class.forName throws ClassNotFoundException if no class of that name can be loaded, and
		// callers receive it as the declared Exception.
		Class<?> clazz = Class.forName(className);
		result = getBuildConfigValue(clazz,configKey);
		return result;
	}

	@Keep
	@Nullable
	private static Object getBuildConfigValue(Class clazz, String configKey) throws Exception {
		Object result = null;
		// getDeclaredField sees only fields declared on this class, private ones included. It
		// throws NoSuchFieldException rather than returning null, so only a null class leads to a
		// null result.
		Field field = (clazz != null) ? clazz.getDeclaredField(configKey) : null;
		// Lets non-public fields be read as well.
		if (field != null) field.setAccessible(true);
		// get(null) reads a static field. An instance field would throw NullPointerException here.
		return field != null ? field.get(null): result;
	}

	public static boolean isDebugable(Context ctx) {
		// Checks the debuggable flag of the running application's manifest, not any BuildConfig
		// field.
		return (0 != (ctx.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public static boolean isTest(Class<?> buildConfigClass){
		// A failed lookup yields null, which the String overload treats as not a test build.
		String buildType = getBuildTypeNoThrow(buildConfigClass);
		return  isTest(buildType);
	}

	protected static boolean isTest(String buildType){
		// Only the exact, case-sensitive build type forTesters matches. Calling equals on the
		// literal makes a null buildType simply return false.
		return "forTesters".equals(buildType);
	}

	public static boolean getDebug(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.DEBUG_FIELD);
		Boolean isDebug = UtilsObjects.aS(result,Boolean.class);
		// The nonNull check comes first, so a null Boolean is never unboxed and the method returns
		// false instead of throwing.
		return UtilsObjects.nonNull(isDebug) && isDebug;
	}

	public static String getVersionName(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_NAME_FIELD);
		String versionName = UtilsObjects.aS(result,String.class);
		return versionName;
	}

	public static String getApplicationId(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.APPLICATION_ID_FIELD);
		String appId = UtilsObjects.aS(result,String.class);
		return appId;
	}

	public static String getApplicationId(Class context) throws Exception {
		Object result = getBuildConfigValue(context, BuildConfigKeys.APPLICATION_ID_FIELD);
		String appId = UtilsObjects.aS(result,String.class);
		return appId;
	}

	public static String getFlavor(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.FLAVOR_FIELD);
		String flavor = UtilsObjects.aS(result,String.class);
		return flavor;
	}

	public static String getBuildType(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.BUILD_TYPE_FIELD);
		String buildType = UtilsObjects.aS(result,String.class);
		return buildType;
	}

	public static String getBuildType(Class clazz) throws Exception {
		Object result = getBuildConfigValue(clazz, BuildConfigKeys.BUILD_TYPE_FIELD);
		String buildType = UtilsObjects.aS(result,String.class);
		return buildType;
	}

	public static int getVersionCodeTest(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_CODE_TEST_FIELD);
		// The -1 passed to toInt is separate from the Integer.MIN_VALUE that the NoThrow and
		// Context variants return when the lookup itself throws.
		int versionCodeTest = UtilsInt.toInt(result,-1);
		return versionCodeTest;
	}

	public static int getVersionCodeLibTest(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_CODE_LIB_TEST_FIELD);
		int versionCodeTest = UtilsInt.toInt(result,-1);
		return versionCodeTest;
	}

	public static int getVersionCodeLibTest(Class clazz) throws Exception {
		Object result = getBuildConfigValue(clazz, BuildConfigKeys.VERSION_CODE_LIB_TEST_FIELD);
		int versionCodeTest = UtilsInt.toInt(result,-1);
		return versionCodeTest;
	}

	public static int getVersionCodeLibRelease(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_CODE_LIB_RELEASE_FIELD);
		int versionCodeRelease = UtilsInt.toInt(result,-1);
		return versionCodeRelease;
	}

	public static int getVersionCodeLibRelease(Class clazz) throws Exception {
		Object result = getBuildConfigValue(clazz, BuildConfigKeys.VERSION_CODE_LIB_RELEASE_FIELD);
		int versionCodeRelease = UtilsInt.toInt(result,-1);
		return versionCodeRelease;
	}

	public static int getVersionCode(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_CODE_FIELD);
		return UtilsInt.toInt(result,-1);
	}

	public static int getVersionCode(Class clazz) throws Exception {
		Object result = getBuildConfigValue(clazz, BuildConfigKeys.VERSION_CODE_FIELD);
		return UtilsInt.toInt(result,-1);
	}

	public static int getVersionCodeLib(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_CODE_LIB_FIELD);
		int vcLib = UtilsInt.toInt(result,-1);
		return vcLib;
	}

	public static int getVersionCodeLib(Class clazz) throws Exception {
		Object result = getBuildConfigValue(clazz, BuildConfigKeys.VERSION_CODE_LIB_FIELD);
		int vcLib = UtilsInt.toInt(result,-1);
		return vcLib;
	}

	public static int getVersionBuildRelease(String packageName) throws Exception {
		Object result = getBuildConfigValue(packageName, BuildConfigKeys.VERSION_BUILD_RELEASE_FIELD);
		int vcLibRelease = UtilsInt.toInt(result,-1);
		return vcLibRelease;
	}

	public static int getVersionBuildRelease(Class<?> clazz) throws Exception {
		Object result = getBuildConfigValue(clazz, BuildConfigKeys.VERSION_BUILD_RELEASE_FIELD);
		int vcLibRelease = UtilsInt.toInt(result,-1);
		return vcLibRelease;
	}

	protected static Package getBasePackage(Context context) {
		Package result = null;
		// Uses the package of the application context's class when there is one, otherwise the
		// given context's own class. A null context gives null.
		Context appContext = (context!=null)?context.getApplicationContext():null;
		if(appContext!=null) {
			result = appContext.getClass().getPackage();
		} else if (context != null) {
			result = context.getClass().getPackage();
		}
		return result;
	}

	/**
	 * Unlike the private overloads, this uses getField without setAccessible, so only public
	 * fields are found, inherited ones included. The three reflection failures are logged rather
	 * than thrown, leaving null, while other runtime exceptions still propagate.
	 */
	public static Object getBuildConfigValue(Context context,String fieldName){
		Object result = null;
		try {
			String packageName = UtilsContext.getContextPackageName(context);
			String className = getBuildConfigClassName(packageName);
			Class<?> clazz = Class.forName(className);
			Field field = clazz.getField(fieldName);
			result = field.get(null);
		} catch (ClassNotFoundException e) {
			new LoggableException(e).warn(true);
		} catch (NoSuchFieldException e) {
			new LoggableException(e).warn(true);
		} catch (IllegalAccessException e) {
			new LoggableException(e).warn(true);
		}
		return result;
	}

	public static int getVersionCodeNoThrow(String packageName){
		// Stays Integer.MIN_VALUE only if the lookup throws.
		int result = Integer.MIN_VALUE;
		try {
			result = getVersionCode(packageName);
		} catch (Exception e) {
			new LoggableException(e).warn(true);
		}
		return result;
	}

	public static int getVersionCode(Context context) {
		String packageName = UtilsContext.getContextPackageName(context);
		int result;
		try {
			result = getVersionCode(packageName);
		} catch (Exception e) {
			// The first failure is logged, and the lookup is retried with the package of the
			// context's application class.
			new LoggableException(e).warn("{}::getVersionCode failed",TAG_H_BC,true);
			try {
				Package pkg = getBasePackage(context);
				// A null package name becomes "null.BuildConfig", whose load failure lands in the
				// inner catch and gives Integer.MIN_VALUE.
				result = getVersionCode(pkg!=null?pkg.getName():null);
			} catch (Exception e2) {
				new LoggableException(e2).warn("{}::getVersionCode failed",TAG_H_BC,true);
				result = Integer.MIN_VALUE;
			}
		}
		return result;
	}

	public static int getVersionCodeNoThrow(Class buildConfigClass){
		int result;
		try {
			result = getVersionCode(buildConfigClass);
		} catch (Exception e2) {
			new LoggableException(e2).warn("{}::getVersionCodeNoThrow failed",TAG_H_BC,true);
			// Same failure marker as the other version-code variants, so callers can test for
			// Integer.MIN_VALUE in every case.
			result = Integer.MIN_VALUE;
		}
		return result;
	}

	public static String getVersionNameNoThrow(String packageName){
		// The empty string is kept only when the lookup throws.
		String result = AsciiStrings.STRING_EMPTY;
		try {
			result = getVersionName(packageName);
		} catch (Exception e) {
			new LoggableException(e).warn(true);
		}
		return result;
	}

	public static String getVersionName(Context context) {
		String packageName = UtilsContext.getContextPackageName(context);
		String result;
		try {
			result = getVersionName(packageName);
		} catch (Exception e) {
			new LoggableException(e).warn("{}::getVersionName failed",TAG_H_BC,true);
			try {
				Package pkg = getBasePackage(context);
				// Same two-step fallback as getVersionCode(Context), ending with an empty string.
				result = getVersionName(pkg!=null?pkg.getName():null);
			} catch (Exception e2) {
				new LoggableException(e2).warn("{}::getVersionName failed",TAG_H_BC,true);
				result = AsciiStrings.STRING_EMPTY;
			}
		}
		return result;
	}

	public static String getFlavor(Context context) {
		String packageName = UtilsContext.getContextPackageName(context);
		String result;
		try {
			result = BuildConfigHelper.getFlavor(packageName);
		} catch (Exception e) {
			// Unlike the neighbouring Context variants, the warning here is logged without the
			// tagged message.
			new LoggableException(e).warn(true);
			try {
				Package pkg = getBasePackage(context);
				result = getFlavor(pkg!=null?pkg.getName():null);
			} catch (Exception e2) {
				new LoggableException(e2).warn(true);
				result = AsciiStrings.STRING_EMPTY;
			}
		}
		return result;
	}

	public static String getApplicationId(Context context) {
		String packageName = UtilsContext.getContextPackageName(context);
		String result;
		try {
			result = BuildConfigHelper.getApplicationId(packageName);
		} catch (Exception e) {
			new LoggableException(e).warn("{}::getApplicationId failed",TAG_H_BC,true);
			try {
				Package pkg = getBasePackage(context);
				// pkg is used here without a null check. A NullPointerException from that is
				// caught by the inner catch and also gives an empty string.
				result = getApplicationId(pkg.getName());
			} catch (Exception e2) {
				new LoggableException(e2).warn("{}::getApplicationId failed",TAG_H_BC,true);
				result = AsciiStrings.STRING_EMPTY;
			}
		}
		return result;
	}

	public static String getApplicationIdNoThrow(Class buildConfigClass) {
		String result;
		try {
			result = BuildConfigHelper.getApplicationId(buildConfigClass);
		} catch (Exception e) {
			new LoggableException(e).warn("{}::getApplicationIdNoThrow failed",TAG_H_BC,true);
			// Defaults to an empty string, whereas getBuildTypeNoThrow defaults to null.
			result = AsciiStrings.STRING_EMPTY;
		}
		return result;
	}

	public static String getBuildTypeNoThrow(Class buildConfigClass) {
		String result;
		try {
			result = BuildConfigHelper.getBuildType(buildConfigClass);
		} catch (Exception e) {
			new LoggableException(e).warn("{}::getBuildType failed",TAG_H_BC,true);
			// null rather than an empty string, so isTest(Class) reports false.
			result = null;
		}
		return result;
	}

	public static boolean getDebug(Context context) {
		String packageName = UtilsContext.getContextPackageName(context);
		boolean debug;
		try {
			debug = BuildConfigHelper.getDebug(packageName);
		} catch (Exception e1) {
			new LoggableException(e1).warn(true);
			Package pkg = getBasePackage(context);
			try {
				// A null package makes pkg.getName() throw NullPointerException inside this try,
				// so debug falls back to false.
				debug = BuildConfigHelper.getDebug(pkg.getName());
			} catch (Exception e) {
				new LoggableException(e).warn(true);
				debug=false;
			}

		}
		return debug;
	}
}
