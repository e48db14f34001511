/*
 * Host contract for per-item background tasks in a list. The host supplies settings, a
 * PriorityExecutor, a Context, a root view and cookies. The task reports back a typed item with
 * its list position, either as a result, as a raw HTTP response or as an Exception. The three
 * report callbacks carry @NonCallerThread.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;
import android.view.View;

import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.settings.ISettings;

public interface ItemTaskCallbacks<T> {
    @NonCallerThread
    void onItemTaskDone(int listPosition, T item);
    void requestInvalidateActionView(View actionItemView);
    void setProgress(PriorityExecutor proc, String message);
    ISettings getSettings();
    PriorityExecutor getExecutorProcessor();
    @NonCallerThread
    void onItemRawTaskDone(int position, T purpose, IHttpRawResponse rawResponse);
    Context getContext();
    @NonCallerThread
    void onItemTaskError(int pos, T purpose, Exception exception);

    View getRootView();

    String getCookies();
}
