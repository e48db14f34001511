/*
 * Stand-in for Firebase storage's file download task
 * (com.google.firebase.storage.FileDownloadTask), which no registry here serves: the gms Task of
 * downloading a stored file (see StorageReference.getFile).
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /** The state of a download when it succeeds. */
    public static class TaskSnapshot {
    }

    FileDownloadTask(TaskCompletionSource<TaskSnapshot> source) {
        super(source);
    }
}
