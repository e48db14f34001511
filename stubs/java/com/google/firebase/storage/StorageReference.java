/*
 * Stand-in for Firebase storage's file reference (com.google.firebase.storage.StorageReference),
 * which no registry here serves. Paths are joined locally; the storage server is not reached, so
 * every download and upload fails with a FirebaseNetworkException.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseNetworkException;

import java.io.File;

public class StorageReference {

    private static final String NOT_REACHABLE = "The Firebase storage server is not reachable from this build.";

    private final String _path;

    StorageReference(String path) {
        _path = path;
    }

    /** The reference of a path below this one, e.g. child("17/05/invitations.json"). */
    public StorageReference child(String pathString) {
        String child = pathString == null ? "" : pathString.replaceAll("^/+|/+$", "");
        if (child.isEmpty()) {
            return this;
        }
        return new StorageReference(_path.isEmpty() ? child : _path + "/" + child);
    }

    /** Downloads the stored file into destinationFile; fails here, as the server is not reached. */
    public FileDownloadTask getFile(File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        source.setException(new FirebaseNetworkException(NOT_REACHABLE + " Download of /" + _path));
        return new FileDownloadTask(source);
    }

    /** Uploads the file to this path; fails here, as the server is not reached. */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        source.setException(new FirebaseNetworkException(NOT_REACHABLE + " Upload to /" + _path));
        return new UploadTask(source);
    }
}
