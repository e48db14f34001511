/*
 * Instantiates app classes found by a scan in the context's package. Names are filtered first to
 * top-level classes starting with the package name, then classes to non-abstract ScanTarget
 * subtypes. Each match is built through its declared no-argument constructor, which is made
 * accessible first. The new instance is discarded, so the constructor's own side effects are the
 * whole result, and failures are only printed.
 */
package pl.torvavik.base.android.dex;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

public class ContextClassScanner extends ClassScanner {

	public ContextClassScanner(Context context) {
		super(context);
	}

	@Override
	protected boolean isTargetClassName(String className) {
		Context mContext = getContext();
		// A plain prefix test: with package "com.app", "com.app.Foo" passes and "com.app.Foo$Bar"
		// fails on the '$'.
		String packageName = UtilsContext.getContextPackageName(mContext);

		return className != null // className was not null
				// class name starts with the context package name
				&& className.startsWith(packageName)
				// not a nested class
				&& !className.contains("$");
	}

	@Override
	protected boolean isTargetClass(Class clazz) {
		return ScanTarget.class.isAssignableFrom(clazz) // clazz is a ScanTarget subtype
				&& !Modifier.isAbstract(clazz.getModifiers()); // and is not abstract
	}

	@Override
	protected void onScanResult(Class clazz) {
		try {
			Constructor constructor;
			// A class without a no-argument constructor lands in the NoSuchMethodException branch
			// and is skipped.
			constructor = clazz.getDeclaredConstructor();
			UtilsAccessible.setAccessible(constructor,true);
			constructor.newInstance();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
