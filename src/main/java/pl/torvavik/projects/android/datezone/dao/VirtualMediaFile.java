/*
 * Builds a media storage directory on the given file's path, sharing its state control. It creates
 * and registers four subfolders for films, pictures, other files and attachments, which callers
 * reach through getVirtualFileOrDir using the public name constants.
 */
package pl.torvavik.projects.android.datezone.dao;

/**
 * <h1>{@link VirtualMediaFile}</h1>
 */
public class VirtualMediaFile extends VirtualFile {

    public static final String MEDIA_FILMS_DIR_NAME = "films";
    public static final String MEDIA_PICTURES_DIR_NAME = "pictures";
    public static final String MEDIA_OTHERS_DIR_NAME = "others";
    public static final String MEDIA_ATTACHMENTS_DIR_NAME = "attachments";

    public VirtualMediaFile(VirtualFile virtualFile) {
        super(virtualFile.getAbsolutePath(), virtualFile.getStateControl());
        initializeVirtualFile();
    }


    private void initializeVirtualFile() {
        initVirtualFilSystem();
        addVirtualDir(MEDIA_FILMS_DIR_NAME);
        addVirtualDir(MEDIA_PICTURES_DIR_NAME);
        addVirtualDir(MEDIA_OTHERS_DIR_NAME);
        addVirtualDir(MEDIA_ATTACHMENTS_DIR_NAME);
    }
}
