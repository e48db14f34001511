/*
 * Stand-in for Firebase storage's task base class (com.google.firebase.storage.StorageTask), which
 * no registry here serves: a gms Task of a storage transfer. It hands everything on to the task of
 * a served TaskCompletionSource; listeners hear of this task itself.
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public abstract class StorageTask<TResult> extends Task<TResult> {

    private final Task<TResult> _task;

    /** A task that ends as the given source's task does. */
    StorageTask(TaskCompletionSource<TResult> source) {
        _task = source.getTask();
    }

    @Override
    public boolean isComplete() {
        return _task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return _task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return _task.isCanceled();
    }

    @Override
    public TResult getResult() {
        return _task.getResult();
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        return _task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return _task.getException();
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        _task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        _task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        _task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        _task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        _task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        _task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        _task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                listener.onComplete(StorageTask.this);
            }
        });
        return this;
    }
}
