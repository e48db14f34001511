package pl.torvavik.projects.android.datezone.dao.usr;

import android.support.annotation.Keep;

import java.io.File;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;

/**
 * Virtual file representation
 *
 */
@Keep
public interface IVirtualFile<T> {

    /**
     * czy dysk wirtualny zainicjalizowany
     *
     * @return
     */
    boolean initVirtualFilSystem();

    /**
     * adds an virtual dir
     *
     * @return
     */
    void addVirtualDir(String dirName);

    /**
     * adds an virtual file
     *
     * @return
     */
    void addVirtualFile(String dirName);

    /**
     * czy zarzadza podku katalog o wybranym path lub url zwroc do niego lub null
     *
     * @param dirPathOrUrl
     * @return
     */
    @Nullable IVirtualFile<T> getVirtualFileOrDir(String dirPathOrUrl);

    /**
     * gets the state control object
     * @return
     */
    @NonNull
    IStateControl getStateControl();

    /**
     * gets the state control IStringControlable to another type
     * @param asNewIStateControl
     * @param <T>
     * @return
     */
    <T>IStateControl<T> getStateControlFor(Class<T> asNewIStateControl);

    /**
     * pobiera jako plik obiekt virtualFile
     * @return
     */
    File getAsFile();

    /**
     * This is the path of the virtual file or dir. getVirtualFileOrDir accepts such a path or a
     * URL and returns null when it is not managed here.
     */
    String getPath();
}
