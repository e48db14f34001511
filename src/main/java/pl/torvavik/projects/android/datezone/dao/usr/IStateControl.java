package pl.torvavik.projects.android.datezone.dao.usr;

import android.support.annotation.Keep;

import java.io.File;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Holds the outcome of the last file operation. Callers such as Favorites check hasError after a
 * write instead of relying on a return value. T is the type that saveData and readObjectData
 * handle, and asNew gives a control for another type.
 */
@Keep
public interface IStateControl<T> {

    /**
     * "No error" is -1, not 0, and every error code is negative. Compare against this constant
     * rather than against zero.
     */
    int ERROR_NONE = -1;

    int ERROR_SUID = -10;

    int ERROR_NOT_SERIALIZABLE = -11;

    int ERROR_CNF = -12;

    int ERROR_IO = -14;

    int ERROR_NULL  = -15;


    /**
     * directory name for virtual disc
     */
    String ROOT_NODE_DIR = "nroot";

    /**
     * pobiera ostatni blad
     * @return
     */
    int getErrorCode();

    /**
     * pobiera komunikat bledu ostatniego
     *
     * @return
     */
    String getErrorMessage();

    /**
     * notify that data was written
     * @param data
     * @param file
     */
    void saveData(T data, File file);

    /**
     * notify that data was written
     * @param data
     * @param nodeName
     */
    void saveData(T data, String nodeName);

    /**
     * clear object data
     * @param nodeName
     */
    void clearObjectData( String nodeName);

    /**
     * read an object data from file
     * @param file
     * @return
     */
     T readObjectData(File file);


    /**
     * read an object data from node
     * @param nodeName
     * @return
     */
     T readObjectData(String nodeName);


    /**
     * read string file data to string
     * @param file
     * @return
     */
     String readStringFromFile(File file);

    /**
     * writes string data to string
     * @param dataSrcString
     * @param dest
     * @return
     */
     boolean writeStringToFile(String dataSrcString,File dest);


    /**
     * make an state control IStringControlable for other type
     * @param forClass
     * @param <A>
     * @return
     */
    <A> IStateControl<A> asNew(Class<A> forClass);


    /**
     * czy jest blad
     *
     * @return
     */
    boolean hasError();


    /**
     * konwertuje do pliku, jesli subdirectory istnieje lub zosta≈Ça poporawnie utworzona
     * @param root
     * @param virtualName
     * @return
     */
    File getSubDir(File root, String virtualName);

    /**
     * pobiera subkatalog w katalogu o podanej sciezce
     * @param parentPath
     * @param virtualName
     * @return
     * @throws IllegalStateException
     */
    File getSubDir(String parentPath, String virtualName) throws IllegalStateException;


    /**
     * tworzy subkatalog jesli nie istnieje w danym katalogu
     *
     * @param root
     * @param subDir
     * return true if dir has been created
     * @throws IllegalStateException
     */
    boolean createSubDirIfNotExist(File root, String subDir) throws IllegalStateException;


    /**
     * tworzy pusty directory w podanym path
     * @param dirPath
     * @return
     */
    boolean createDir(File dirPath);

    /**
     * tworzy plik lub subdirectory jesli nie istnieje w podanym virtualdir
     * @param virtualFile
     * @return
     */
    boolean createFileOrSubDirIfNotExist(IVirtualFile virtualFile);

    /**
     * tworzy plik lub subdirectory jesli nie istnieje w podanym path
     * @param file
     * @return
     */
    boolean createFileOrSubDirIfNotExist(File file);

    /**
     * tworzy subkatalog jesli nie istnieje w danym katalogu
     *
     * @param parentPath
     * @param subDir
     * @return
     * @throws IllegalStateException
     */
    boolean createSubDirIfNotExist(String parentPath, String subDir) throws IllegalStateException;


    /**
     * pobiera plik lub subkatalog
     *
     * @param parentPath
     * @param nameWithExtension
     * @return
     * @throws IllegalStateException
     */
    File getFile(String parentPath, String nameWithExtension, String inFolder) throws IllegalStateException;

    /**
     * zwraca obiekt virtualdir reprezentowany przez nazwe
     *
     * @param root
     * @param name
     * @return
     */
    IVirtualFile getAsVirtualSubDir(File root, String name);

    /**
     * zwraca obiekt virtualdir reprezentowany przez nazwe
     *
     * @param root
     * @param name
     * @param <F>
     * @return
     */
    <F extends File, C extends IContainer<C>, V extends IVirtualFile<C>> V getVirtualSubDir(F root, String name);

    /**
     * czy subdir istnieje
     *
     * @param root
     * @return
     */
    boolean subDirExist(File root);

    /**
     * pobiera katalog jesli nie istnieje tworzy
     *
     * @param virtualName
     * @return
     * @throws IllegalStateException
     */
    File getDir(String virtualName) throws IllegalStateException;


    /**
     * lista nazw plikow o wybranym rozniezniu lub wszystkich plikow jesli nie podano rozszerzenia
     *
     * @param fileExtension
     * @return
     * @throws IllegalStateException
     */
    String[] getFileList(String fileExtension) throws IllegalStateException;

    /**
     * przerzuca plik
     * @param from
     * @param to
     * @return
     */
    boolean move(File from, File to);


    /**
     * pobiera nazwe katalogu ROOT dla uzytkownika
     * @param container
     * @param <C>
     * @return
     */
    <C extends IContainer<C>> File getRootDir(C container) throws InstantiationException;

    /**
     * usuwa plik/katalog
     * @param filename
     * @return
     */
    boolean delete(String filename);
}
