/*
 * Stand-in for Firebase storage's upload task (com.google.firebase.storage.UploadTask), which no
 * registry here serves: the gms Task of uploading a file (see StorageReference.putFile).
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /** The state of an upload when it succeeds. */
    public static class TaskSnapshot {
    }

    UploadTask(TaskCompletionSource<TaskSnapshot> source) {
        super(source);
    }
}
