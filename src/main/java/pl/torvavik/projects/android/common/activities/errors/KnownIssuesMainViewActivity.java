/*
 * Shows a list of known issues that it fetches from the server once guarded creation succeeds.
 * onGuardCreateSuccess shows a progress message, sends a session-based query on a pool executor
 * and sets the title and up navigation without waiting for the answer. buildKnownIssues turns the
 * response into a user message in the user's content language and splits its text with the
 * version-log pattern into tag/text pairs. It then shows those pairs as groups of an expandable
 * list inside the llContent container. A failed request goes to the inform handler and only hides
 * the progress.
 */
package pl.torvavik.projects.android.common.activities.errors;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.RawResponseRequest;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.network.HelperQuery;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;

public class KnownIssuesMainViewActivity extends MainViewActivity{

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // The progress set here is hidden at the end of buildKnownIssues, or in onError if the
        // request fails. If the main view is gone, it stays visible.
        getMainView(R.layout.default_nonscrollable_main_view_content_layout)
                .postSetProgress(R.string.please_wait_fetching_data);
        // The query is built from the current session manager plus the "gks" argument and is sent
        // with the known-issues URL below.
        String query = HelperQuery.getSessionManagerQuery(getSessionManager(),"gks");
        // The request runs asynchronously on the executor from getExecutorProcessor, so this
        // method goes on to set the title before any data arrives; the answer comes back through
        // onRawResponse or onError.
        new RawResponseRequest(
                new RawResponseRequest.RawResponseProcessor() {
                    @Override
                    public PriorityExecutor getExecutorProcessor() {
                        // The executor comes from the application's pool and is looked up through
                        // the activity context.
                        return PoolApp.pEx(getRRContext());
                    }

                    @Override
                    public void onRawResponse(int requestCode, HttpRawResponse rawResponse) {
                        // The whole raw response is handed over; buildKnownIssues does its own
                        // JSON parsing.
                        buildKnownIssues(rawResponse);
                    }

                    @Override
                    public void onError(int requestCode, Exception e) {
                        // Errors go to the inform handler. The progress is hidden and the empty
                        // layout is left as it is.
                        sendExceptionViaInformHandler(34,e);
                        ActivityViewHost amv = getMainView();
                        if (amv != null) {
                            amv.postHideProgress();
                        }
                    }

                    @Override
                    public String getCookies() {
                        return "XDEBUG_SESSION=PHPSTORM";
                    }

                    @Override
                    public Context getRRContext() {
                        // The activity itself is the request context, and the pool executor and
                        // settings are resolved through it.
                        return getActivity();
                    }

                    @Override
                    public ISettings getSettings() {
                        return KnownIssuesMainViewActivity.this.getSettings();
                    }
                },
                URLS.Torvavik.ClientServiceAddresses.GET_KNOWN_ISSUES_URL,
                query
        ).executeSelfOnProcessor();
        setHeadsAsUpLeft(true);
        setTitle(R.string.known_issues_title,12);
    }

    private void buildKnownIssues(IHttpRawResponse iRawResponse) {
        ViewGroup llContent;
        DataExpandableViewAdapter<String,TextView> deGAdapter;
        // The "result" object of the JSON body, read as a string map, is what getUserMessage picks
        // the localized message from.
        Map<String, String> resultMap = JsonMap.getAsMap("result",iRawResponse);
        IUserMessage iUserMessage;
        ActivityViewHost amv = getMainView();
        if(amv!=null) {
            Context context = amv.getContext();

            iUserMessage = getSettings()
                    .getUserMessage(resultMap,getSettings().getUserContentLangOrDefaultSupported());

            String title = (iUserMessage!=null)?iUserMessage.getTitle():null;
            // When no user message is found, the title is null and the text falls back to the
            // bad_response_error string, so the split below always gets a non-null string.
            String message = (iUserMessage!=null)? iUserMessage.getMessage() :getResources().getString(R.string.bad_response_error);
            Pattern p = TextUtils2.getVersionLogSplitPattern();
            // The split uses the pattern's source text. For example, if the separators cut the
            // message into info, tagA, textA and tagB, the info part is dropped, tagA maps to
            // textA and tagB gets null text.
            String[] logEntries = message.split(p.pattern());
            // Maps each tag to the TextView that holds its text; the adapter below builds its
            // groups from this map.
            IndexedLinkedHashMap<String,TextView> mapViewLogEntries = new IndexedLinkedHashMap<>();
            List<String> asStringList = ArraysManipulation.asListImpl(logEntries);
            // String.split returns at least one element, so the first next() call below has an
            // element to read even for text without separators.
            if (asStringList != null) {
                if (asStringList.size() > 0) {
                    Iterator<String> itLogEntries = asStringList.iterator();
                    String keyTag;
                    if (itLogEntries != null) {
                        // first entry is the general info preceding the tagged log entries
                        String app_info = itLogEntries.next();
                        TextView tv;
                        String val;
                        while (itLogEntries.hasNext()) {
                            keyTag = itLogEntries.next();
                            // If the parts after the info are odd in number, the last tag has no
                            // partner and its view gets null text.
                            val = (itLogEntries.hasNext()) ? itLogEntries.next() : null;
                            // An empty or null tag is skipped together with its text, so the
                            // tag/text pairing is kept.
                            if (keyTag != null && !keyTag.isEmpty()) {
                                tv = new TextView(context);
                                // The view carries its own tag, so the tag can be read back from
                                // the view alone.
                                tv.setTag(keyTag);
                                tv.setText(val);
                                mapViewLogEntries.put(keyTag, tv);
                            }
                        }
                    }
                }
            }
            ITheme theme = null;
            // The theme is read only when settings are present.
            if(getSettings()!=null){
                theme=getSettings().getTheme();
            }
            if(theme!=null && theme.getToolbarExDrawable()!=null){
                theme.getToolbarExDrawable().getDrawableMutableCopy();
            }
            // The adapter is created only after the map is complete, so it sees every tag gathered
            // above.
            deGAdapter = new DataExpandableViewAdapter<>(context,mapViewLogEntries);

            DataExpandableListView dExpListView = new DataExpandableListView(context);
            dExpListView.setAdapter(deGAdapter);
            // The list goes into the llContent group of the content layout chosen in
            // onGuardCreateSuccess.
            llContent = amv.getGroupViewInContentView(R.id.llContent);
            ViewGroup.LayoutParams lp = llContent.getLayoutParams();
            // The list fills its parent in both directions.
            dExpListView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Opens the first group, so the first entry's text shows without a tap.
            dExpListView.expandGroup(0);
            dExpListView.setVerticalScrollBarEnabled(true);
            dExpListView.setVerticalFadingEdgeEnabled(false);

            llContent.addView(dExpListView);
            // The progress is hidden only after the list is in place, so the user never sees an
            // empty container without the wait message.
            amv.postHideProgress();

        }

    }

}
