/*
 * Runs a Runnable while the current thread's context class loader is swapped for the given one.
 * The finally block restores the previous loader even when the Runnable throws.
 */
package pl.torvavik.base.common.loaders;

public class ContextClassLoaderRunner {
	public static void execOnThreadUsingClassLoaser(ClassLoader classLoader, Runnable runnable) {
		// get current ContextClassLoader
		ClassLoader prevCl = Thread.currentThread().getContextClassLoader();
		try {
			// set current ContextClassLoader
			Thread.currentThread().setContextClassLoader(classLoader);
			if (runnable != null) {
				runnable.run();
			}
		} finally {
			// restore ContextClassLoader
			Thread.currentThread().setContextClassLoader(prevCl);
		}
	}
}
