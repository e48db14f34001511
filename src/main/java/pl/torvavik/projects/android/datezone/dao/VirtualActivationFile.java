/*
 * Exposes one virtual file named "user.activation" inside an existing virtual directory, and saves
 * and loads an activation object in it through the state control registered for IActivation.
 * Reading and writing both resolve the same entry and pass a null file when it is missing.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.File;

import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IActivationVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

public class VirtualActivationFile<C extends IContainer<C>,A extends IActivation<A>> extends VirtualFile<A> implements IActivationVirtualDisc<A> {



    /**
     * Reuses the directory's absolute path and state control, then sets up the file system and
     * registers the activation file.
     */
    public VirtualActivationFile(VirtualFile virtualSubDir) {
        super(virtualSubDir.getAbsolutePath(), virtualSubDir.getStateControl());
        init();
    }

    private void init() {
        initVirtualFilSystem();
        addVirtualFile("user.activation");
    }

    @Override
    public IVirtualFile<A> getActivationFile() {
        return getVirtualFileOrDir("user.activation");
    }

    @Override
    public void writeActivationToFile(IActivation<A> activation) {
        IVirtualFile<A> virtualFile = getActivationFile();
        File file = virtualFile!=null?virtualFile.getAsFile():null;
        getStateControlFor(IActivation.class).saveData(activation,file);
    }

    private A readActivationFromFile(File file) {
        // Both casts are unchecked, so a stored object of another type fails only where the result
        // is used.
        IActivation<A> fromDb = (IActivation<A>) getStateControlFor(IActivation.class).readObjectData(file);
        return (A) fromDb;
    }

    @Override
    public A readActivation() {
        IVirtualFile<A> virtualFile = getActivationFile();
        File file = virtualFile!=null?virtualFile.getAsFile():null;
        return readActivationFromFile(file);
    }
}
