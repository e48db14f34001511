/*
 * Extends java.io.File with a name-keyed map of registered subdirectories or files and a state
 * control that performs the actual reads and writes. Subclasses call initVirtualFilSystem, then
 * addVirtualDir for each subfolder they need, and later resolve those folders by name through
 * getVirtualFileOrDir.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * <h1>{@link VirtualFile}</h1>
 */
public class VirtualFile<C extends IContainer<C>> extends File implements IVirtualFile<C> {

    /**
     * Keys are the names passed to addVirtualDir or addVirtualFile; adding the same name again
     * replaces the earlier entry.
     */
    private Map<String, IVirtualFile<C>> _virtualDirsMap = new HashMap<>();
    @NonNull
    private final IStateControl _stateControl;

    @Override
    @NonNull
    public IStateControl getStateControl() {
        return _stateControl;
    }

    public VirtualFile(File dir, String name, @NonNull final IStateControl stateControl) {
        super(dir, name);
        _stateControl = stateControl;
    }

    public VirtualFile(String dirPath, String name, @NonNull final IStateControl stateControl) {
        super(dirPath, name);
        _stateControl = stateControl;
    }

    public VirtualFile(String path,  @NonNull final IStateControl stateControl) {
        super(path);
        _stateControl = stateControl;
    }

    public VirtualFile(URI uri,  @NonNull final IStateControl stateControl) {
        super(uri);
        _stateControl = stateControl;
    }


    @Override
    public void addVirtualDir(String name) {
        // The state control builds the child entry. It is stored only when creation succeeds or
        // the directory already exists, so getVirtualFileOrDir returns null for a directory that
        // could not be created.
        IVirtualFile subDir = _stateControl.getAsVirtualSubDir(this, name);
        boolean createdOrExist = _stateControl.createFileOrSubDirIfNotExist(subDir);
        if (createdOrExist) {
            _virtualDirsMap.put(name, subDir);
        }
    }

    @Override
    public void addVirtualFile(String name) {
        // Unlike addVirtualDir, nothing is created on disk and the entry is always stored.
        IVirtualFile<C> subDir = _stateControl.getAsVirtualSubDir(this, name);
        _virtualDirsMap.put(name, subDir);
    }

    /**
     * return virtual file or dir of given name, or null if none was added;
     */
    @Nullable
    @Override
    public IVirtualFile<C> getVirtualFileOrDir(String name){
       return _virtualDirsMap.get(name);
    }


    @Override
    public File getAsFile() {
        return this;
    }

    @Override
    public boolean initVirtualFilSystem() {
        // Returns true only when the directory was missing and mkdir created it; an existing
        // directory gives false, so false does not by itself mean failure. mkdir creates no
        // missing parent directories.
        return !exists() && mkdir();
    }


    /**
     * return a new state control
     * for given Generic base Type;
     */
    @Override
    public <T> IStateControl<T> getStateControlFor(final Class<T> forClass) {
        // The new state control is only returned; this file keeps using its own.
        IStateControl stateControl = getStateControl();
        return stateControl.asNew(forClass);
    }




}
