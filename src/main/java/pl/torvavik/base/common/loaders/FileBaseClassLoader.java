/*
 * Abstract class loader that answers loadClass through a chain: its own registry of resolved
 * classes, classes the VM already loaded, the system loader, an APK loader for names the subclass
 * marks as wide, and last the subclass's tryLoadClassForName. The chain runs with StrictMode disk
 * access allowed, and failures inside it are caught, so a failed step leaves the result null.
 * Resolved classes are timestamped in a registry guarded by its own monitor, and postResolve turns
 * a null result into ClassNotFoundException. With strict debug on, results are dumped and compared
 * by name to expose one class name loaded as several Class objects.
 */
package pl.torvavik.base.common.loaders;

import android.os.StrictMode;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.utils.memory.UtilsMemory;
import pl.torvavik.base.common.annotations.ApiOs;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.projects.android.common.loaders.TorNetClassLoader;

@Keep
public abstract class FileBaseClassLoader extends ClassLoader {

	// tag cache
	@Keep
	private static final String TAG_CL_BLF = "CL.BL.F";

	/**
	 * Gates the verbose logging: outMsg, outMem without force and outStack print only while it is
	 * true, and postResolve dumps only then.
	 */
	@Keep
	protected static boolean isStrictDebugEnabled() {
		return BaseLogger.get().isStrictDebugEnabled();
	}

	/**
	 * When UtilsObjects reports arg as an Object[], it is passed as the whole argument array;
	 * otherwise it is wrapped as the single argument. Unlike outMsg, this logs regardless of the
	 * strict debug flag.
	 */
	@Keep
	protected static void outMsgD(String fmt, Object arg) {
		Object[] args = UtilsObjects.isAssignableFrom(arg, Object[].class) ? ((Object[]) arg) : new Object[]{arg};
		BaseLogger.get(TAG_CL_BLF).debug(TAG_CL_BLF, fmt, args);
	}

	@Keep
	protected static void outMsg(String msg) {
		outMsg(msg, null);
	}

	@Keep
	protected static void outMsg(String msg, Object arg) {
		if (isStrictDebugEnabled()) {
			outMsgD(msg, arg);
		}
	}

	@Keep
	protected void outMem() {
		outMem(false);
	}

	@Keep
	protected void outMem(boolean force) {
		if (isStrictDebugEnabled() || force)
			outMsgD("mem used: " + UtilsMemory.getUsedMemory(), null);
	}

	@Keep
	protected void outStack(int depth) {
		if (isStrictDebugEnabled())
			outMsg("stack: " + StackTraceInfo.getLogTrace(depth));
	}

	/**
	 * Holds dumped classes keyed by Class.hashCode. The map is created lazily and only touched
	 * under the TorNetClassLoader.class lock in onPostResolveDump, so two classes with equal
	 * hashes replace each other.
	 */
	@Keep
	private Map<Integer, Class> _dumpClasses;
	// defined classes log (class and time when defined)
	@Keep
	private final Map<Class<?>, Long> _classes = new HashMap<>();

	@Keep
	public FileBaseClassLoader(ClassLoader parent) {
		super(parent);
	}


	/**
	 * Maps a dotted name to a relative path; for example "a.b.C" with "dex" gives "a/b/C.dex". The
	 * dots are replaced before the extension is appended, so its dot survives, and a null name
	 * gives null.
	 */
	@Keep
	protected String nameToPath(String name, String fileExt) {
		return name != null ? name.replace('.', '/').concat(".").concat(fileExt) : null;
	}

	/**
	 * Returns the text before the last dot, so "a.b.C" gives "a.b"; a name with no dot, or null,
	 * gives null.
	 */
	public static String getClassPackageName(String fullClassName) {
		synchronized (FileBaseClassLoader.class) {
			int pos = fullClassName != null ? fullClassName.lastIndexOf('.') : -1;
			return pos == -1 ? null : fullClassName.substring(0, pos);
		}
	}

	/**
	 * Returns the millisecond stamp stored by addToDefined, or -1 for null or an unregistered
	 * class. Every shown access to _classes holds its monitor.
	 */
	@Keep
	protected long getDefinedTime(Class clazz) {
		synchronized (_classes) {
			Long aLong = clazz != null ? _classes.get(clazz) : null;
			return aLong != null ? aLong : -1;
		}
	}

	/**
	 * Does a linear scan comparing each registered Class.getName(), the dotted binary name, with
	 * pathName. It returns the first match in HashMap iteration order or null, so a name held by
	 * two distinct Class objects may yield either.
	 */
	@SuppressWarnings("all")
	@Keep
	protected Class<?> getDefinedClass(String pathName) {
		synchronized (_classes) {
			Set<Map.Entry<Class<?>, Long>> items = _classes.entrySet();
			Iterator<Map.Entry<Class<?>, Long>> iterator = items != null ? items.iterator() : null;
			while (iterator != null && iterator.hasNext()) {
				Map.Entry<Class<?>, Long> next = iterator.next();
				Class theClass = next.getKey();
				String pathName1 = theClass != null ? theClass.getName() : null;
				if (theClass != null && pathName1.equals(pathName)) {
					return theClass;
				}
			}
			return null;
		}
	}

	@Keep
	protected void addToDefined(Class clazz) {
		synchronized (_classes) {
			if (clazz != null) {
				_classes.put(clazz, System.currentTimeMillis());
			}
		}
	}

	/**
	 * True only for classes passed to addToDefined, which within this class happens only when
	 * loadClass runs with resolve set.
	 */
	@Keep
	protected boolean isDefined(Class clazz) {
		synchronized (_classes) {
			return clazz != null && _classes.get(clazz) != null;
		}
	}

	@Keep
	private void resolveClassInter(Class c) {
	}

	/**
	 * Defers to ClassLoader.findClass, whose base implementation throws ClassNotFoundException.
	 */
	@SuppressWarnings("all")
	@Override
	@Keep
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return super.findClass(name);
	}

	@SuppressWarnings("all")
	@Keep
	@ApiOs(osName = "android")
	protected Class<?> classForNameInter(String className, ClassLoader classLoader) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return UtilsReflections.invokeClassLoaderClassForName(className, classLoader, null, false);
	}

	/**
	 * Reflection failures propagate here, and the only shown caller, findLoadedClassInter, catches
	 * them.
	 */
	@SuppressWarnings("all")
	@Keep
	protected Class<?> findLoadedClassViaVMClassLoader(ClassLoader loader, String name)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Class<?> loadedClass = UtilsReflections.findLoadedClassViaVMClassLoader(loader, name);
		if (loadedClass != null) {
			outMsg("VMClass {}", loadedClass);
		}
		return loadedClass;
	}

	/**
	 * Decides whether tryLoadCLassInter consults the APK loader after the system loader misses.
	 */
	@Keep
	protected abstract boolean isWideApkClass(String name);

	/**
	 * Decides whether postResolve dumps details for a name; it is consulted only while strict
	 * debug is on.
	 */
	@Keep
	protected abstract boolean doDump(String name);

	@Keep
	protected abstract String getFileClassStub(String pathClassName, boolean isApkSourceForced);

	@Keep
	protected abstract boolean removeFile(String classFile, boolean isApkMode);

	@Keep
	protected abstract ClassLoader getApkLoader();

	/**
	 * Last step of the chain, reached only after the system loader and, for wide names, the APK
	 * loader returned null.
	 */
	@Keep
	protected abstract Class tryLoadClassForName(String name, boolean resolve);

	/**
	 * Loads a class through the super implementation (parent delegation).
	 * Returns null if the class was not found.
	 */
	@SuppressWarnings("all")
	@Keep
	protected Class<?> loadClassViaSuper(String name, boolean resolve) {
		Class c = null;

		try {
			// Uses ClassLoader's own loadClass, bypassing the final overrides below along with
			// their registry, chain and logging.
			c = super.loadClass(name, resolve);
		} catch (ClassNotFoundException ignored) {
			new LoggableException(ignored).debugS();
		}
		return c;
	}

	/**
	 * The registry is checked before the VM's loaded classes, and resolve only appears in log
	 * text. Any Throwable returns what was found so far; for example, a registry miss followed by
	 * a failing VM lookup returns null.
	 */
	@Keep
	private Class findLoadedClassInter(String name, boolean resolve, ClassLoader classLoader) {
		Class c = null;
		try {
			outMsg("will try to find & resolve [" + resolve + "] loaded/defined class for name ["
					+ name + "]");
			c = getDefinedClass(name);
			outMsg("findLoadedClassInter ["
					+ (c != null) + "] defined class [" + c + "] for name ["
					+ name + "]");
			c = c != null ? c : findLoadedClassViaVMClassLoader(classLoader, name);
			outMsg("findLoadedClassViaVMClassLoader["
					+ (c != null) + "] loaded class [" + c + "] for name ["
					+ name + "]");
		} catch (Throwable t) {
			new LoggableException(t).debugS();
		}
		return c;
	}

	/**
	 * Caught failures become null, so the chain moves on to tryLoadClassForName.
	 */
	@Keep
	private Class findApkLoaderClassInter(String name) {
		Class c = null;
		try {
			// try to find class with our own apk loader
			c = UtilsReflections.loadClassOrNull(getApkLoader(), name, !isStrictDebugEnabled());
			if (c != null) {
				outMsg("APKClass {}", c);
			}
		} catch (Throwable t) {
			new LoggableException(t).debugS();
		}
		return c;
	}

	@Keep
	private Class findSystemClassInter(String name) {
		Class c = null;
		try {
			// try to find class with the system class loader
			c = UtilsReflections.loadClassOrNull(getSystemClassLoader(), name, !isStrictDebugEnabled());
			if (c != null) {
				outMsg("SystemClass {}", c);
			}
		} catch (Throwable t) {
			new LoggableException(t).debugS();
		}
		return c;
	}

	/**
	 * Find a class by given name: system loader first, then apk loader (for wide apk classes),
	 * then the implementation's own loading.
	 */
	@SuppressWarnings("all")
	@Keep
	protected final Class tryLoadCLassInter(String name, boolean resolve) throws ClassNotFoundException {
		// delegate to system first
		Class c = findSystemClassInter(name);
		outMsg("findSystemClassInter [" + (c != null) + "] as System Class [ "
				+ c + "] for name [" + name + "+]");
		// Since the system loader is asked first and this method is final, a subclass cannot
		// substitute its own version of a class the system loader can see.
		if (c == null) {
			// try find in apk
			if (isWideApkClass(name)) {
				c = findApkLoaderClassInter(name);
				outMsg("findApkLoaderClassInter [" + (c != null) + "] as Wid APK Class [ "
						+ c + "] for name [" + name + "+]");
			}
			if (c == null) {
				c = tryLoadClassForName(name, resolve);
				outMsg("tryLoadClassForName [" + (c != null) + "] class [ "
						+ c + "] for name [" + name + "]");
			}
		}
		return c;
	}

	/**
	 * Acts only when resolve is true and a class was found. A class not yet registered gets the
	 * current time, so the next loadClass for its name is answered by getDefinedClass without
	 * asking any loader.
	 */
	@Keep
	protected final void tryResolve(String name, boolean resolve, Class loadedClass) {
		outMsg("checking if resolve/link [" + (resolve) + "] class ["
				+ loadedClass + "] for name [" + name + "]");
		if (resolve && loadedClass != null) {
			outMsg("checking if class ["
					+ loadedClass + "] for name [" + name + "] is not already resolved/linked");
			if (!isDefined(loadedClass)) {
				outMsg("resolving/linking class ["
						+ loadedClass + "] for name [" + name + "]");
				resolveClassInter(loadedClass);
				addToDefined(loadedClass);
				outMsg("resolve/link class ["
						+ loadedClass + "] for name [" + name + "] done!!!");
			} else {
				outMsg("skipping class ["
						+ loadedClass + "] for name [" + name + "] resolve/link (already resolved/linked");
			}
		}
	}

	/**
	 * Always passes resolve as false, so classes loaded this way are never registered by
	 * tryResolve.
	 */
	@SuppressWarnings("all")
	@Keep
	@Override
	public final Class<?> loadClass(String name) throws ClassNotFoundException {
		return loadClass(name, false);
	}

	@SuppressWarnings("all")
	@Keep
	@Override
	public final Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class c = null;
		// load(class) try resolve if not resolved
		StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
		StrictMode.allowThreadDiskWrites();
		outMem();
		// Any Throwable is caught and given to LoggableException, leaving c at its last value. For
		// example, if tryLoadCLassInter throws after a registry miss, c stays null and postResolve
		// throws ClassNotFoundException.
		try {
			/*
			a) loaded/defined class - as given class already loaded
			b) try load class (system, apk, then own loading)
			c) resolve if unresolved
			 */
			c = findLoadedClassInter(name, resolve, this);
			c = c != null ? c : tryLoadCLassInter(name, resolve);
			tryResolve(name, resolve, c);
		} catch (Throwable t) {
			new LoggableException(t).error();
		}
		StrictMode.setThreadPolicy(oldPolicy);
		return postResolve(name, c, resolve);
	}

	/**
	 * Dumps are serialized on the TorNetClassLoader.class monitor, which is shared by every
	 * instance, so concurrent loads print whole blocks. A non-null class is then recorded and the
	 * whole map is rechecked for name clashes.
	 */
	@Keep
	private void onPostResolveDump(String name, Class resolveClass) {
		synchronized (TorNetClassLoader.class) {
			boolean dump = doDump(name);
			if (dump) {
				int classHash = resolveClass != null ? resolveClass.hashCode() : -1;
				outMsgD("===========================================================", "");
				outMsgD("====================== {} ===============================", "DUMP");
				dumpClass(resolveClass);
				outMsgD("Thread ID {}", Thread.currentThread().getId());
				outMsgD("Thread PID {}", android.os.Process.myPid());
				outMsgD("ThreadLoader {}", Thread.currentThread().getContextClassLoader());
				ClassLoader loader = StackTraceInfo.class.getClassLoader();
				String trace = StackTraceInfo.getLogTrace(14);
				outMsgD("TraceLoader {}", loader);
				outMsgD("====================== {} ", "TRACE");
				outMsgD("{}", trace);
				outMsgD("====================== {} ============================", "END DUMP");
				outMsgD("=============================================================", "");
				if (resolveClass != null) {
					if (_dumpClasses == null) {
						_dumpClasses = new HashMap<>();
					}
					_dumpClasses.put(classHash, resolveClass);
					checkDuplicates(_dumpClasses);
				}
			}
		}
	}

	/**
	 * Prints name, identity hash and defining loader, so two Class objects sharing one name can be
	 * told apart.
	 */
	@Keep
	private void dumpClass(Class resolveClass) {
		ClassLoader loader = resolveClass != null ? resolveClass.getClassLoader() : null;
		int loaderHash = loader != null ? loader.hashCode() : -1;
		int classHash = resolveClass != null ? resolveClass.hashCode() : -1;
		String name = resolveClass != null ? resolveClass.getName() : null;
		outMsgD("Class name {}", name);
		outMsgD("Class {}", resolveClass);
		outMsgD("Class hash {}", classHash);
		outMsgD("Classloader {}", loader);
		outMsgD("Classloader hash {}", loaderHash);
		outMsgD("ThisLoader {}", this);
	}

	/**
	 * For each entry, copies the map without that entry and searches the copy for the same name.
	 * For example, two "a.B" entries with hashes 11 and 22 each report the other, so every clash
	 * prints twice, and each call costs one map copy per entry.
	 */
	@Keep
	private void checkDuplicates(Map<Integer, Class> classes) {
		Class[] foundClasses = null;
		if (classes != null) {
			Set<Map.Entry<Integer, Class>> entries = classes.entrySet();
			Iterator<Map.Entry<Integer, Class>> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Class> clazz = iterator.next();
				Integer key = clazz.getKey();
				Class value = clazz.getValue();
				String name = value.getName();
				HashMap<Integer, Class> copy = new HashMap<>(classes);
				copy.remove(key);
				foundClasses = getCopiesByName(copy, value);
				if (foundClasses != null && foundClasses.length > 0) {
					outMsgD("============ FOUND COPIES {}", name);
					for (Class copiesByName : foundClasses) {
						outMsgD("============ {}", "COPY");
						dumpClass(copiesByName);
					}
				}
			}
		}
	}

	/**
	 * Returns the classes whose getName equals that of doNotFindByName. It never returns null, and
	 * a null doNotFindByName matches nothing.
	 */
	@Keep
	private Class[] getCopiesByName(HashMap<Integer, Class> classes, Class doNotFindByName) {
		List<Class> foundClasses = new ArrayList<>();
		if (classes != null) {
			Set<Map.Entry<Integer, Class>> entries = classes != null ? classes.entrySet() : null;
			Iterator<Map.Entry<Integer, Class>> iterator = entries != null ? entries.iterator() : null;
			while (iterator != null && iterator.hasNext()) {
				Map.Entry<Integer, Class> next = iterator.next();
				Class item = next != null ? next.getValue() : null;
				String name1 = item != null ? item.getName() : null;
				String doNotFindByName1 = doNotFindByName != null ? doNotFindByName.getName() : null;
				if (name1 != null && name1.equals(doNotFindByName1)) {
					foundClasses.add(item);
				}
			}
		}
		return foundClasses.toArray(new Class[0]);
	}

	/**
	 * The dump runs before the null check, so failed lookups can be dumped too. A null result is
	 * passed to LoggableException and then thrown as ClassNotFoundException carrying the name.
	 */
	@Keep
	protected final Class postResolve(String name, Class resolveClass, boolean resolve) throws ClassNotFoundException {
		if (isStrictDebugEnabled()) {
			onPostResolveDump(name, resolveClass);
		}
		if (resolveClass == null) {
			outMsg("class for name [" + name + "] not found!!! with resolve [" + resolve + "]");
			ClassNotFoundException ex = new ClassNotFoundException(name);
			new LoggableException(ex).error(!isStrictDebugEnabled());
			throw ex;
		} else {
			outMsg("found class [" + resolveClass + "] for name [" + name + "]  with resolve [" + resolve + "]");
		}
		return resolveClass;
	}
}
