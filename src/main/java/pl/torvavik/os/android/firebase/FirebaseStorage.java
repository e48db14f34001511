/*
 * Downloads and uploads files in Firebase Storage for one app. A remote path is built either from
 * a two-digit year and month or from the user's web login, with the local file's name as its last
 * segment, and resolved under the app's storage root. Downloads return their Firebase task;
 * uploads start one without returning it. In both cases a given listener is attached for success,
 * failure and completion. Resolving the root throws when no app is found, before any task starts.
 */
package pl.torvavik.os.android.firebase;

import android.net.Uri;
import android.support.annotation.Keep;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.Locale;

import pl.torvavik.os.managers.sessions.ISUser;

/**
 * Firebase Storage files of one app: monthly files under "yy/mm/" and per-user files under
 * "users/{web login}/".
 */
@Keep
public class FirebaseStorage extends FirebaseBase {

    /**
     * Logs a download's outcome; override to act on it.
     */
    @Keep
    public static class DownloadTaskListener implements OnCompleteListener<FileDownloadTask.TaskSnapshot>,
            OnSuccessListener<FileDownloadTask.TaskSnapshot>, OnFailureListener {
        @Override
        public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
            // A null task is logged as not successful.
            getRootLogger().debug("FirebaseStorage download complete, successful: {}", task != null && task.isSuccessful());
        }

        @Override
        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
            getRootLogger().debug("FirebaseStorage download done");
        }

        @Override
        public void onFailure(Exception e) {
            getRootLogger().warn("FirebaseStorage download failed: {}", e != null ? e.getMessage() : null);
        }
    }

    private FirebaseStorage(FirebaseApp firebaseApp) {
        super(firebaseApp);
    }

    public static FirebaseStorage get(FirebaseApp firebaseApp) {
        return new FirebaseStorage(firebaseApp);
    }

    /**
     * Resolved on each call, so each transfer uses whatever app getFirebaseOrDefaultApp yields at
     * that moment; it throws rather than return null.
     */
    private StorageReference getRoot() {
        FirebaseApp app = getFirebaseOrDefaultApp();
        if (app == null) {
            throw new IllegalStateException("FirebaseStorage: no Firebase app");
        }
        return com.google.firebase.storage.FirebaseStorage.getInstance(app).getReference();
    }

    static String getMonthlyPath(int year, int month, String fileName) {
        // Each number is padded to two digits: year 5, month 3 and "a.txt" give "05/03/a.txt",
        // while a three-digit year 123 gives "123/03/a.txt".
        return String.format(Locale.US, "%02d/%02d/%s", year, month, fileName);
    }

    static String getUserPath(ISUser user, String fileName) {
        String login = user != null && user.getUserWebPart() != null ? user.getUserWebPart().getWebLogin() : null;
        // A null user, web part or login throws here, so no path is built with "null" concatenated
        // into it.
        if (login == null) {
            throw new IllegalArgumentException("FirebaseStorage: user without web login");
        }
        // The login is used as it is; a file name holding slashes gives a deeper path under the
        // user's folder.
        return "users/" + login + "/" + fileName;
    }

    /**
     * Downloads "yy/mm/{toFile's name}" into toFile.
     */
    public FileDownloadTask downloadMonthlyFile(int year, int month, File toFile, DownloadTaskListener listener) {
        // Checked before the path is built, because the file's own name is the remote name.
        if (toFile == null) {
            throw new IllegalArgumentException("FirebaseStorage: no target file");
        }
        // The local file name picks the remote file, so the target must carry the name of the
        // stored file.
        return download(getRoot().child(getMonthlyPath(year, month, toFile.getName())), toFile, listener);
    }

    /**
     * Downloads the user's copy of toFile's name into toFile.
     */
    public FileDownloadTask getFromUserSpace(ISUser user, File toFile, DownloadTaskListener listener) {
        // The remote file is found by toFile's name under "users/{login}/".
        return download(getRoot().child(getUserPath(user, toFile.getName())), toFile, listener);
    }

    /**
     * Uploads file into the user's space under its own name.
     */
    public void saveInUserSpace(ISUser user, File file, SimpleUploadTaskListener listener) {
        StorageReference ref = getRoot().child(getUserPath(user, file.getName()));
        // The upload starts at once; the task is not returned, so an attached listener is the only
        // way to learn the outcome.
        com.google.firebase.storage.UploadTask task = ref.putFile(Uri.fromFile(file));
        if (listener != null) {
            task.addOnSuccessListener(listener).addOnFailureListener(listener).addOnCompleteListener(listener);
        }
    }

    private static FileDownloadTask download(StorageReference ref, File toFile, DownloadTaskListener listener) {
        // Firebase writes the downloaded bytes into toFile.
        FileDownloadTask task = ref.getFile(toFile);
        if (listener != null) {
            // Each add returns the task, so one listener object is chained for all three events.
            task.addOnSuccessListener(listener).addOnFailureListener(listener).addOnCompleteListener(listener);
        }
        return task;
    }
}
