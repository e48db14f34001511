/*
 * Runs a paged profile search on a worker thread, one step per doWork call, chosen by _task. In
 * SEARCHING it fetches one page with an HTTP GET and parses it with the subclass hooks. It then
 * queues the items and moves to PAUSED, or to FINISHED when there is no next page. In PAUSED it
 * moves queued pages into the adapter that all instances share, once the bound list view nears its
 * end, and goes back to SEARCHING while fewer than two pages wait. FINISHED flushes the queue and
 * pauses the worker, and CANCELED only pauses it. The list view and its refresh layout are held
 * weakly, and every UI change is posted to them.
 */
package pl.torvavik.os.android.threads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.AbsListView;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Deque;
import java.util.LinkedList;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.adapters.ProfileListAdapter;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.SearchCountUpdater;

public abstract class BaseSearchThread extends SimpleWorkerThread {
    private static final int HEADER_COUNT_POS_BY_NAME = 0;
    private static final int HEADER_COUNT_POS_SIMPLE = 1;
    /**
     * Returned for a missing view; as -1 it would count as fewer than 20 items left.
     */
    private static int ITEM_LEFT_UNDETERMINED = -1;
    private HttpClient _httpClient;
    private ISessionManager _sm;
    /**
     * Written by search, cancelSearch and the worker's own steps, and read by doWork; volatile
     * makes each write visible across threads.
     */
    private volatile SearchTaskState _task;
    private SearchData _searchData;
    private String _iNetURL;
    private boolean _isCountSet;
    private boolean _isUpdatingAdapter;
    private int _resultCount;
    /**
     * When fewer items than this remain below the last visible row, a PAUSED step moves queued
     * pages into the adapter.
     */
    private final int _minVisibleBoundedViewItemCount = 20;
    private final int _pageSize = 20;
    private boolean _firstSearch;
    private boolean _disabled;
    private boolean _shouldSearchContinue;
    private int _prevPage;
    /**
     * Pages fetched but not yet shown, oldest first; getResultPage adds to it and updateAdapter
     * drains it, both under _syncAdapterLock.
     */
    private Deque<ProfileItem2[]> _resultQueue = new LinkedList<>();
    /**
     * Caps the queue: fetching stops while two pages wait, and one adapter update takes at most
     * two pages.
     */
    private final int _maxQueSize = 2;
    private SearchCountUpdater _toolbarSubCount;
    /**
     * True while the refresh indicator was last posted for an active search, so each search posts
     * the change only once.
     */
    private boolean showingSw;
    public enum SearchTaskState {VOID, NEW_SEARCH, SEARCHING, PAUSED, CANCELED, FINISHED}

    /**
     * Static, so every instance shares one adapter; the first constructor creates it, and clean on
     * any instance resets its content.
     */
    private static ProfileListAdapter _syncAdapter = null;
    private static final Object _syncAdapterLock = new Object();
    /**
     * Weak, so this thread does not keep the view alive; once it is collected the getters return
     * null and the UI steps skip it.
     */
    private WeakReference<AbsListView> _boundedViewWeakReference;
    private WeakReference<RefreshLayout> _swipeRefreshLayoutWeakReference;

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public BaseSearchThread() {
        createAdapter();
        _task = SearchTaskState.VOID;
    }

    protected void setResultCount(int resultCount) {
        this._resultCount = resultCount;
    }

    public boolean isFirstSearch() {
        return _firstSearch;
    }

    public void setFirstSearch(boolean firstSearch) {
        this._firstSearch = firstSearch;
    }

    @Nullable
    private AbsListView getBoundedView() {
        return _boundedViewWeakReference != null ? _boundedViewWeakReference.get() : null;
    }

    @Nullable
    private RefreshLayout getSwipeRefreshLayout() {
        return _swipeRefreshLayoutWeakReference != null ? _swipeRefreshLayoutWeakReference.get() : null;
    }

    public boolean isSearching() {
        return _task == SearchTaskState.SEARCHING;
    }

    /**
     * Built once on first call with the given session manager; later calls return that same client
     * whatever manager they pass.
     */
    public HttpClient getClient(ISessionManager sessionManager) {
        if (_httpClient == null) {
            _httpClient = HttpClient.getDefaultRetryTimeoutClient(sessionManager);
            _httpClient.setNoSocketCloseTimeOut();
        }
        return _httpClient;
    }

    /**
     * A null state counts as stopped, as CANCELED or PAUSED does.
     */
    protected boolean isTaskCanceledPaused() {
        return (_task == null || _task.equals(SearchTaskState.CANCELED) || _task
                .equals(SearchTaskState.PAUSED));
    }

    protected boolean isTaskCanceledFinished() {
        return (_task == null || _task.equals(SearchTaskState.CANCELED) || _task
                .equals(SearchTaskState.FINISHED));
    }

    /**
     * For example, 3 queued pages give 2, and an empty queue gives 0.
     */
    private int getDequePoolCount() {
        final int qSize = _resultQueue.size();
        return Math.min(_maxQueSize, qSize);
    }

    public void setSearchBaseURL(String baseUrl) {
        _iNetURL = baseUrl;
    }

    protected ProfileListAdapter getProfileListingAdapter() {
        return _syncAdapter;
    }

    /**
     * A null view still replaces the weak reference, so later UI steps see no view. The refresh
     * layout is disabled for user pulls; setSwipeLayout only drives its progress indicator.
     */
    public void bindViewToSearchAdapter(AbsListView view) {
        _boundedViewWeakReference = new WeakReference<>(view);
        if (view != null) {
            view.setAdapter(_syncAdapter);
            RefreshLayout lay = Views.getSwipeLayout(view);
            if (lay != null) {
                _swipeRefreshLayoutWeakReference = new WeakReference<>(lay);
                lay.setEnabled(false);
            }
        }
        // One updater per thread, pointed at the newest view reference on each bind.
        if (_toolbarSubCount == null)
            _toolbarSubCount = new SearchCountUpdater(_boundedViewWeakReference);
        else _toolbarSubCount.setViewWeakReference(_boundedViewWeakReference);
        // A search that finished before the view was bound has paused with its pages still
        // queued: one more pass flushes them to the view, and the view's refresh layout stops
        // showing progress. Pages that an earlier, still bound view took left their count on
        // that screen: it goes to this one too.
        if (_isCountSet) _isCountSet = _toolbarSubCount.setCount(_resultCount);
        if (_task == SearchTaskState.FINISHED) {
            setSwipeLayout();
            resumeAction();
        }
    }

    private void createAdapter() {
        synchronized (_syncAdapterLock) {
            if (_syncAdapter == null) {
                _syncAdapter = new ProfileListAdapter();
            }
        }
    }

    /**
     * VOID and NEW_SEARCH do nothing, so a step before search() changes no state.
     */
    @Override
    protected void doWork() throws InterruptedException {
        switch (_task) {
            case SEARCHING:
                if (!showingSw) {
                    setSwipeLayout();
                    showingSw = true;
                }
                getResultPage(_searchData, _sm);
                break;
            case PAUSED:
                // Moves pages only when the view is near its end; shouldSearchContinue may then
                // switch back to SEARCHING.
                shouldUpdateAdapter(false);
                _shouldSearchContinue = shouldSearchContinue();
                // Queue is full and the search waits, so the indicator is turned off while the
                // search is paused.
                if (!_shouldSearchContinue && showingSw) {
                    setSwipeLayout();
                    showingSw = false;
                }
                break;
            case CANCELED:
                if (showingSw) {
                    setSwipeLayout();
                    showingSw = false;
                }
                pauseAction();
                break;
            case FINISHED:
                if (showingSw) {
                    setSwipeLayout();
                    showingSw = false;
                }
                // Passing true bypasses both the threshold and the busy flag, so the remaining
                // pages reach the view.
                shouldUpdateAdapter(true);
                pauseAction();
                break;
        }
    }

    /**
     * Resets every per-search field; the HTTP client and the view references are kept.
     */
    private void clean() {
        _task = SearchTaskState.VOID;
        if (_syncAdapter != null) synchronized (_syncAdapterLock) {
            _syncAdapter.reset();
        }
        _sm = null;
        if (_resultQueue != null) _resultQueue.clear();
        _iNetURL = null;
        _firstSearch = true;
        _resultCount = 0;
        _isCountSet = false;
        _prevPage = 0;
        _searchData = null;
        showingSw = false;
    }

    public void cancelSearch() {
        _task = SearchTaskState.CANCELED;
        // The adapter always exists here, since the constructor created it.
        _syncAdapter.notifyDataSetInvalidated();
    }

    /**
     * clean runs first so the adapter and queue lose the old results. The new SearchData object
     * also makes any page still in flight for the old one fail the identity check in
     * getResultPage. _task is set last, after the fields it needs.
     */
    public void search(SearchData searchData, ISessionManager sessionManager) {
        clean();
        _searchData = searchData;
        _sm = sessionManager;
        _iNetURL = searchData.getSearchUrl();
        if (_syncAdapter != null) {
            synchronized (_syncAdapterLock) {
                _syncAdapter.setSessionManager(sessionManager);
                _syncAdapter.setBaseUrl(searchData.getBaseUrl());
            }
        }
        _task = SearchTaskState.SEARCHING;
        resumeAction();
    }

    /**
     * The page is advanced before the results are queued. An exception is logged and ends the
     * search, as a missing page does, unless a newer search has replaced it.
     */
    private void getResultPage(SearchData data, ISessionManager sessionManager) {
        try {
            if (!isTaskCanceledPaused()) {
                Document document = getDocument(data, sessionManager);
                // Identity check: a search() call during the request replaced the data, so this
                // page is dropped.
                if (data != _searchData) return;
                if (document == null) {
                    if (_task != SearchTaskState.CANCELED) _task = SearchTaskState.FINISHED;
                } else {
                    ProfileItem2[] results = parseDocument(document);
                    if (hasNext(document)) {
                        // Mutates the SearchData so the next SEARCHING step asks for the following
                        // page.
                        data.setPageToNext();
                    } else if (_task != SearchTaskState.CANCELED) {
                        _task = SearchTaskState.FINISHED;
                    }
                    if (results != null && _task != SearchTaskState.CANCELED) {
                        synchronized (_syncAdapterLock) {
                            _resultQueue.add(results);
                        }
                    }
                    // Example: with a next page the state becomes PAUSED; without one it stays
                    // FINISHED, and the queued results are flushed by the FINISHED step.
                    if (!isTaskCanceledFinished()) {
                        _task = SearchTaskState.PAUSED;
                    }
                }
            }
        } catch (Exception exception) {
            getLogger().warn(exception.getMessage());
            if (data == _searchData && _task != SearchTaskState.CANCELED) _task = SearchTaskState.FINISHED;
        }
    }

    /**
     * With 0 or 1 pages queued, the state goes back to SEARCHING and the method returns true; with
     * 2 it stays PAUSED.
     */
    private boolean shouldSearchContinue() {
        boolean result = false;
        if (_resultQueue.size() < _maxQueSize) {
            _task = SearchTaskState.SEARCHING;
            result = true;
        }
        return result;
    }

    /**
     * Example: 50 items with the last visible at 35 leaves 15, below 20, so pages are added; 40
     * left does nothing unless flushing.
     */
    private void shouldUpdateAdapter(boolean flushResultFromQue) {
        AbsListView boundedView = getBoundedView();
        if (boundedView != null) {
            if ((getItemsLeftInBoundedViewCount(boundedView) < _minVisibleBoundedViewItemCount || flushResultFromQue)
                    && (!_isUpdatingAdapter || flushResultFromQue)) {
                _isUpdatingAdapter = true;
                updateAdapter(boundedView);
                _isUpdatingAdapter = false;
            }
        }
    }

    private int getItemsLeftInBoundedViewCount(AbsListView boundedView) {
        return (boundedView != null) ? boundedView.getCount() - boundedView.getLastVisiblePosition()
                : ITEM_LEFT_UNDETERMINED;
    }

    /**
     * The query is appended after a question mark unless it already starts with one: base B with
     * query p=2 gives B?p=2, and with ?p=2 gives the same.
     */
    @Nullable
    private Document getDocument(SearchData data, ISessionManager sessionManager)
            throws IOException, InstantiationException, NoSuchAlgorithmException,
            KeyManagementException, IndexOutOfBoundsException {
        String query = null;
        if (data != null) {
            query = data.getQuery();
        }
        String url = _iNetURL +
                ((!query.startsWith(AsciiStrings.STRING_QUESTION_MARK)) ? (AsciiStrings.STRING_QUESTION_MARK + query) : query);
        HttpRawResponse rawResponse = getClient(sessionManager).getGetAsHttpRaw(url);
        return rawResponse.getAsDocumentForUTF8();
    }

    protected abstract int getProfilesSearchResultCount(Document document)
            throws SearchData.UnsetException;

    protected abstract boolean hasNext(Document document);

    protected abstract ProfileItem2[] parseDocument(Document document)
            throws SearchData.UnsetException;

    /**
     * Drains up to two pages as one list under the lock, so the queue and the adapter change
     * together; with no items nothing is added or posted.
     */
    private void updateAdapter(@NonNull final AbsListView boundedView) {
        synchronized (_syncAdapterLock) {
            final int count = getDequePoolCount();
            ProfileItem2[] itms = poolFromDeque(count);
            if (itms != null) {
                _syncAdapter.addProfilesList(ArraysManipulation.asListImpl(itms));
                updateBoundedView(boundedView);
            }
        }
    }

    /**
     * Polls count arrays, skipping null or empty ones and concatenating the rest; pages of 20 and
     * 15 give one array of 35. Returns null when all are empty.
     */
    private ProfileItem2[] poolFromDeque(int count) {
        ProfileItem2[] r = null;
        for (int n = 1; n <= count; n++) {
            ProfileItem2[] a = _resultQueue.poll();
            if(a!=null && a.length>0) {
                if(r==null) r = a;
                else {
                    r = ArraysManipulation.concatAll(r, a);
                }
            }
        }
        return r;
    }

    /**
     * The toolbar count is set until setCount reports success. The adapter refresh is posted to
     * the view's thread.
     */
    private void updateBoundedView(@NonNull final AbsListView boundedView) {
        if (_boundedViewWeakReference != null) {
            if (!_isCountSet && _toolbarSubCount != null) {
                _isCountSet = _toolbarSubCount.setCount(_resultCount);
            }
            boundedView.post(new Runnable() {
                @Override
                public void run() {
                    if (_syncAdapter != null) {
                        _syncAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        _isUpdatingAdapter = false;
    }

    /**
     * Rounds up: 45 objects at 20 per page gives 2 plus 1, that is 3; 40 gives 2.
     */
    private int result2pages(int numberOfObjects, int pageSize) {
        int pages = numberOfObjects / pageSize;
        pages += numberOfObjects % pageSize == 0 ? 0 : 1;
        return pages;
    }

    private void setSwipeLayout() {
        final RefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // isSearching is read when the runnable runs, not when it is posted, so the
                    // indicator shows the state at that moment.
                    swipeRefreshLayout.setRefreshing(isSearching());
                }
            });
        }
    }
}
