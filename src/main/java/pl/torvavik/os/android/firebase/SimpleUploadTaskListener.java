/*
 * Logs an upload's outcome through FirebaseBase's root logger: completion and success at debug,
 * failure at warning with the exception's message. saveInUserSpace attaches one instance for all
 * three events, so a finished upload logs twice, once for completion and once for success or
 * failure.
 */
package pl.torvavik.os.android.firebase;

import android.support.annotation.Keep;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

/**
 * Logs an upload's outcome; override to act on it.
 */
@Keep
public class SimpleUploadTaskListener implements OnCompleteListener<UploadTask.TaskSnapshot>,
        OnSuccessListener<UploadTask.TaskSnapshot>, OnFailureListener {

    @Override
    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
        // A null task is logged as not successful.
        FirebaseBase.getRootLogger().debug("FirebaseStorage upload complete, successful: {}", task != null && task.isSuccessful());
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        FirebaseBase.getRootLogger().debug("FirebaseStorage upload done");
    }

    @Override
    public void onFailure(Exception e) {
        FirebaseBase.getRootLogger().warn("FirebaseStorage upload failed: {}", e != null ? e.getMessage() : null);
    }
}
