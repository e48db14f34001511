/*
 * Resolves a session user step by step to its virtual disc, that disc's user settings directory, a
 * named entry in it, the entry as a java.io.File and finally the file's contents as a string. Each
 * step returns null when its input is null, so one result can be passed straight into the next
 * without checks. Only getVirtualDisc can throw, and getVirtualDiscOrNull turns that
 * InstantiationException into a printed stack trace and a null result.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.File;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.os.managers.sessions.ISUser;

/**
 * Klasa-pomocnik dla operacji na wirtualnych dyskach
 */
@Keep
public class VirtualDiscHelper {


    /**
     * A null result here means either that there was no subject or that the subject failed to
     * create its disc.
     */
    @Keep
    public static IUserVirtualDisc getVirtualDiscOrNull(ISUser subject,
                                                        Context context) {
        try {
            return getVirtualDisc(subject, context);
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    public static IUserVirtualDisc getVirtualDisc(ISUser subject,
                                                  Context context) throws InstantiationException {
        // A null subject yields null without a call, while a non-null subject may throw
        // InstantiationException to the caller.
        return UtilsObjects.nonNull(subject)
                ? subject.getVirtualDisc(context)
                : null;
    }

    @Keep
    public static IVirtualFile getVirtualDiscSettingsDir(IUserVirtualDisc disc) {
        return UtilsObjects.nonNull(disc)
                ? disc.getUserSettingsDir()
                : null;
    }

    @Keep
    public static IVirtualFile getVirtualFileFile(IVirtualFile virtualDiscSettingsDir,
                                                  String virtualFileName) {
        return UtilsObjects.nonNull(virtualDiscSettingsDir)
                ? virtualDiscSettingsDir
                .getVirtualFileOrDir(virtualFileName) : null;
    }

    @Keep
    public static File getVirtualFileFileAsFile(IVirtualFile virtualDiscSettingsDir,
                                                String virtualFileName) {
        // A null directory or a missing entry gives a null IVirtualFile, which
        // getVirtualFileAsFile turns into a null File.
        IVirtualFile ivf = getVirtualFileFile(virtualDiscSettingsDir, virtualFileName);
        return getVirtualFileAsFile(ivf);
    }

    @Keep
    public static File getVirtualFileAsFile(IVirtualFile virtualFile) {
        return UtilsObjects.nonNull(virtualFile) ? virtualFile.getAsFile() : null;
    }

    /**
     * Combines the entry lookup with UtilsFiles.toByteNIOString, so any null along the lookup
     * reaches that call as a null File.
     */
    @Keep
    public static String toByteNIOString(IVirtualFile registerSettingsDir, String virtualFileName) {
        File file = getVirtualFileFileAsFile(registerSettingsDir, virtualFileName);
        return UtilsFiles.toByteNIOString(file);
    }
}
