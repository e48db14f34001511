package pl.torvavik.base.android.dex;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;

import dalvik.system.DexFile;

/**
 * Scans the classes of the context's apk: each class whose name and then class pass the checks
 * of the subclass is handed to {@link #onScanResult(Class)}.
 */
public abstract class ClassScanner {

    /**
     * Marker of the classes a scanner looks for.
     */
    public interface ScanTarget {
    }

    private final Context _context;

    public ClassScanner(Context context) {
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * @return true to load the class of the name and check it
     */
    protected abstract boolean isTargetClassName(String className);

    /**
     * @return true to hand the class to {@link #onScanResult(Class)}
     */
    protected abstract boolean isTargetClass(Class clazz);

    /**
     * Called for each class found.
     */
    protected abstract void onScanResult(Class clazz);

    /**
     * Scans the dex files of the context's apk.
     *
     * @return the number of classes found, -1 when the apk can't be read
     */
    @SuppressWarnings("deprecation")
    public int scan() {
        int found = 0;
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(_context.getPackageCodePath());
            ClassLoader classLoader = _context.getClassLoader();
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                if (!isTargetClassName(className)) {
                    continue;
                }
                try {
                    Class<?> clazz = Class.forName(className, false, classLoader);
                    if (isTargetClass(clazz)) {
                        onScanResult(clazz);
                        found++;
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable here, skip
                }
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException ignore) {
                    // closing only
                }
            }
        }
        return found;
    }
}
