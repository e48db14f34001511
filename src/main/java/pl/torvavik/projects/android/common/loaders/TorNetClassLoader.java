package pl.torvavik.projects.android.common.loaders;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import pl.torvavik.base.common.loaders.FileBaseClassLoader;

/**
 * Class loader of the tor apps for classes fetched from the net: their class files are cached in
 * a private directory of the app and defined from there. The app's own classes come from the apk.
 * There is one loader a process; {@link #purgeAll()} empties the cache.
 */
@Keep
public class TorNetClassLoader extends FileBaseClassLoader {

    private static final String CACHE_DIR_NAME = "tor_net_classes";

    private static volatile TorNetClassLoader _sLoader;

    private final File _cacheDir;

    private final ClassLoader _apkLoader;

    private TorNetClassLoader(File cacheDir, ClassLoader apkLoader) {
        super(apkLoader);
        _cacheDir = cacheDir;
        _apkLoader = apkLoader;
    }

    /**
     * @return the loader of this process, null when none was created yet
     */
    @Keep
    public static TorNetClassLoader peekLoader() {
        return _sLoader;
    }

    /**
     * @return the loader of this process, created on first use over the app's cache directory
     */
    @Keep
    public static synchronized TorNetClassLoader getLoader(Context context) {
        if (_sLoader == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            _sLoader = new TorNetClassLoader(app.getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE), app.getClassLoader());
        }
        return _sLoader;
    }

    /**
     * Deletes every cached class file.
     *
     * @return true when the cache is empty afterwards
     */
    @Keep
    public synchronized boolean purgeAll() {
        return purge(_cacheDir) && _cacheDir.exists();
    }

    private static boolean purge(File dir) {
        boolean all = true;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    all &= purge(f);
                }
                all &= f.delete();
            }
        }
        return all;
    }

    @Override
    protected boolean isWideApkClass(String name) {
        return name != null && name.startsWith("pl.torvavik.");
    }

    @Override
    protected boolean doDump(String name) {
        return isStrictDebugEnabled();
    }

    @Override
    protected String getFileClassStub(String pathClassName, boolean isApkSourceForced) {
        return isApkSourceForced || pathClassName == null ? null : new File(_cacheDir, pathClassName).getAbsolutePath();
    }

    @Override
    protected boolean removeFile(String classFile, boolean isApkMode) {
        return !isApkMode && classFile != null && new File(classFile).delete();
    }

    @Override
    protected ClassLoader getApkLoader() {
        return _apkLoader;
    }

    /**
     * Defines the class from its cached class file.
     *
     * @return the class, null when it is not cached or can't be defined
     */
    @Override
    protected Class tryLoadClassForName(String name, boolean resolve) {
        String path = getFileClassStub(nameToPath(name, "class"), false);
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            Class<?> c = defineClass(name, bytes, 0, bytes.length);
            addToDefined(c);
            return c;
        } catch (IOException | LinkageError | UnsupportedOperationException e) {
            outMsg("tryLoadClassForName() can't define {}", name);
            return null;
        }
    }
}
