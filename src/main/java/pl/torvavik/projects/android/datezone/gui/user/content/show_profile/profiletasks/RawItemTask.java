/*
 * Generic item task that sends one HTTP request for the URL and query of the item's task code
 * through the callback's priority executor. It then forwards the raw response to the callback on
 * the UI thread. Subclasses override onRawResponse to parse the response themselves, and may
 * replace the query with rewriteTaskQuery before execute. Cookies, context, settings and the
 * executor all come from the ItemTaskCallbacks object.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks;

import android.content.Context;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.RawResponseRequest;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

public class RawItemTask<I extends Item> extends ItemTask<I>
        implements RawResponseRequest.RawResponseCallback, RawResponseRequest.RawResponseProcessor {

    private boolean _queryRewrite;
    /**
     * Java runs this initializer after ItemTask's constructor has finished, so getItem() and
     * getItemTaskCode() already return the values passed to the constructor.
     */
    private String _taskQuery = getItem().getTaskQuery(getItemTaskCode());

    public boolean isQueryRewrite() {
        return _queryRewrite;
    }

    /**
     * Takes effect only if called before execute, because execute reads _taskQuery when it builds
     * the request.
     */
    protected void rewriteTaskQuery(String taskQuery) {
        this._taskQuery = taskQuery;
        this._queryRewrite = true;
    }


    public RawItemTask(int profileTaskCode, I item, ItemTaskCallbacks<I> onProfileTask) {
        // Uses priority 5 when no priority is given.
        this(profileTaskCode, item, onProfileTask, 5);
    }

    public RawItemTask(int profileTaskCode, I item, ItemTaskCallbacks<I> onProfileTask, @TaskPriority int taskPriority) {
        super(profileTaskCode, item, onProfileTask, taskPriority);
    }

    @Override
    public void execute() {
        RawResponseRequest rr = new RawResponseRequest(this,
                getItem().getTaskUrl(getItemTaskCode()),
                _taskQuery,
                getItemTaskCode());
        getIOnItemTask().getExecutorProcessor().execute(rr, getPriority());
    }

    @Override
    public void onRawResponse(int requestCode, HttpRawResponse rawResponse) {
        // The request code is forwarded as the task code, because execute sends the task code as
        // the request code.
        informRawTaskDone(requestCode, rawResponse);
    }

    @Override
    public void onError(int requestCode, Exception e) {
        informTaskError(requestCode, e);
    }

    @Override
    public String getCookies() {
        return getIOnItemTask().getCookies();
    }

    @Override
    public android.content.Context getRRContext() {
        return getIOnItemTask().getContext();
    }

    @Override
    public ISettings getSettings() {
        return getIOnItemTask().getSettings();
    }


    /**
     * Posting to the UI thread lets the callback update views; the response is passed on unparsed.
     */
    public final void informRawTaskDone(@Profile.ProfileTasks final int itemTaskCode, final HttpRawResponse httpRawResponse) {
        getExecutorProcessor().executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                getIOnItemTask().onItemRawTaskDone(itemTaskCode, getItem(), httpRawResponse);
            }
        });
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return getIOnItemTask().getExecutorProcessor();
    }
}
