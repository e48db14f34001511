/*
 * Runs a headless paged profile search, one step per doWork call. Each SEARCHING step POSTs the
 * query for the current page to one fixed address, parses profile entries from the HTML and queues
 * them. The search then alternates PAUSED and SEARCHING until maxItems/20 pages are queued or no
 * next page exists. On FINISHED or CANCELED the thread's own queue object goes to the dispatch
 * listener and the worker pauses. search, cancelSearch, the page step and the PAUSED check each
 * take the static lock, so a search can be replaced or stopped while a page is being fetched.
 */
package pl.torvavik.os.android.threads;

import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.SearchCountUpdater;

@SuppressWarnings("unused")
public class BotSearchThread extends SimpleWorkerThread {

    /**
     * Receives the queued page arrays, oldest first, when the search ends or is canceled.
     */
    public interface ResultDispatchListener {
        void dispatch(Queue<ProfileItem2[]> resultSet);
    }

    /**
     * Logs its message at error level when constructed, so each throw is logged before the catch
     * prints its trace.
     */
    private class SearchTypeException extends InstantiationException {
        public SearchTypeException(String message) {
            super(message);
            getLogger().error(message);
        }
    }

    /**
     * With 20 items per page this allows 5 queued pages.
     */
    private static final long DEF_ITEM_LIMIT = 100;
    private static final int HEADER_COUNT_POS_SIMPLE = 1;
    private static final String _iNetURL = URLS.DatezoneUrls.SIMPLE_SEARCH_PAGE;
    private HttpClient _httpClient;
    private volatile BotSearchThread.BotTaskState _task;
    private BotSearchThread.ResultDispatchListener _onDispatchResultListener;
    private SearchData _searchData;
    /**
     * Holds the item limit set by setItemQueSize; getMaxQueSize turns it into a page count.
     */
    private long _minVisibleBoundedViewItemCount;
    private boolean _firstSearch;
    private boolean _disabled;
    private boolean _shouldSearchContinue;
    private int _prevPage;
    private Queue<ProfileItem2[]> _resultQueue = new LinkedList<>();
    private final int _pageSize = 20;
    private SearchCountUpdater _toolbarSubCount;

    public enum BotTaskState {VOID, NEW_SEARCH, SEARCHING, PAUSED, CANCELED, FINISHED}


    /**
     * Static, so every instance shares this lock.
     */
    private static final Object _syncAdapterLock = new Object();

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public boolean isSearching() {
        return _task == BotTaskState.SEARCHING;
    }

    public HttpClient getClient() {
        if (_httpClient == null) {
            _httpClient = HttpClient.getDefaultRetryTimeoutClient(null);
        }
        return _httpClient;
    }

    public BotSearchThread() {
        _task = BotTaskState.VOID;
        _minVisibleBoundedViewItemCount = DEF_ITEM_LIMIT;
    }

    /**
     * Integer division follows: 50 gives 2 pages, while 10 gives 0, so the search finishes after
     * its first page.
     */
    public void setItemQueSize(long maxItems) {
        _minVisibleBoundedViewItemCount = maxItems;
    }

    private long getMaxQueSize() {
        return _minVisibleBoundedViewItemCount / _pageSize;
    }


    @Override
    protected void doWork() throws InterruptedException {
        switch (_task) {
            case SEARCHING:
                getResultPage(getSearchData());
                break;
            case PAUSED:
                synchronized (_syncAdapterLock) {
                    // Checked again under the lock, since search or cancelSearch may have changed
                    // _task after the switch read it.
                    if (_task == BotTaskState.PAUSED) {
                        _shouldSearchContinue = shouldSearchContinue();
                        if (!_shouldSearchContinue) {
                            // koniec wyszukiwania
                            _task = BotTaskState.FINISHED;
                        }
                    }
                }
                break;
            case CANCELED:
            case FINISHED:
                // A canceled search also hands over the pages queued so far.
                dispatchResult(_resultQueue);
                pauseAction();
                break;
        }

    }

    private SearchData getSearchData() {
        synchronized (_syncAdapterLock) {
            return _searchData;
        }
    }

    private void dispatchResult(Queue<ProfileItem2[]> resultSet) {
        if (_onDispatchResultListener != null) {
            _onDispatchResultListener.dispatch(resultSet);
        }
    }

    public void setDispatchResultListener(ResultDispatchListener onDispatchResultListener) {
        _onDispatchResultListener = onDispatchResultListener;
    }

    /**
     * Called only from search, which already holds the lock.
     */
    private void clean() {
        _task = BotTaskState.VOID;
        _resultQueue.clear();
        _firstSearch = true;
        _prevPage = 0;
        _searchData = null;
    }

    /**
     * If a page request is in flight, that page is still queued afterwards. The state stays
     * CANCELED, and the page is included in the dispatch.
     */
    public void cancelSearch() {
        synchronized (_syncAdapterLock) {
            _task = BotTaskState.CANCELED;
        }
    }

    /**
     * resumeAction runs outside the lock, after the new data and state are in place.
     */
    public void search(SearchData searchData, ISessionManager sessionManager) {
        synchronized (_syncAdapterLock) {
            clean();
            _searchData = searchData;
            _task = BotTaskState.SEARCHING;
        }
        resumeAction();
    }


    /**
     * Checked exceptions are printed and end the search, as a missing page does, so the pages
     * queued so far are dispatched.
     */
    private void getResultPage(SearchData data) {
        try {
            if (!_task.equals(BotTaskState.CANCELED) && !_task.equals(BotTaskState.PAUSED)) {
                Document document = getDocument(data);
                synchronized (_syncAdapterLock) {
                    // Identity check: the page belongs to a search that has since been replaced,
                    // so it is dropped.
                    if (data != _searchData) {
                        return;
                    }
                    if (document == null) {
                        // koniec wyszukiwania
                        _task = BotTaskState.FINISHED;
                    } else {
                        ProfileItem2[] results = parseDocument(document);
                        if (hasNext(document)) {
                            _searchData.setPageToNext();
                        } else {
                            _task = BotTaskState.FINISHED;
                        }
                        if (results != null) {
                            // Unlike the state change below, this add runs even when canceled.
                            _resultQueue.add(results);
                        }
                        if (!_task.equals(BotTaskState.CANCELED) && !_task.equals(BotTaskState.FINISHED)) {
                            _task = BotTaskState.PAUSED;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            finishSearch(data);
        } catch (SearchTypeException e) {
            e.printStackTrace();
            finishSearch(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            finishSearch(data);
        } catch (InstantiationException e) {
            e.printStackTrace();
            finishSearch(data);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            finishSearch(data);
        }
    }

    /**
     * Ends the search of data, unless a newer search has replaced it.
     */
    private void finishSearch(SearchData data) {
        synchronized (_syncAdapterLock) {
            if (data == _searchData) {
                // koniec wyszukiwania
                _task = BotTaskState.FINISHED;
            }
        }
    }

    /**
     * Example with the default 100 items: queue sizes 0 to 4 continue, and 5 ends the search.
     */
    private boolean shouldSearchContinue() {
        boolean result = false;
        if (_resultQueue.size() < getMaxQueSize()) {
            _task = BotTaskState.SEARCHING;
            result = true;
        }
        return result;
    }

    @Nullable
    private Document getDocument(SearchData data)
            throws IOException, InstantiationException, NoSuchAlgorithmException,
            KeyManagementException {
        String query = getQuery(data);
        // The query goes as the POST body.
        HttpRawResponse rawResponse = getClient().postGetAsHttpRaw(_iNetURL, query);
        return rawResponse.getAsDocumentForUTF8();
    }

    /**
     * Types 1, 2 and 3 pick the nick, simple and advanced strings. Any other type throws, which
     * getResultPage catches and turns into a finished search.
     */
    private String getQuery(SearchData data) throws SearchTypeException {
        String resultQuery;
        switch (data.getSearchType()) {
            case 1:
                resultQuery = data.getByNickSearchString();
                break;
            case 2:
                resultQuery = data.getSimpleSearchString();
                break;
            case 3:
                resultQuery = data.getAdvancedSearchString();
                break;
            default:
                throw new SearchTypeException("Search type not set! Set first - search type!!!");
        }
        return resultQuery;
    }


    /**
     * Each list item yields one profile from its avatar image source; a missing image gives an
     * empty link. A path segment of the link becomes the user id, or null when absent or equal to
     * "users".
     */
    private ProfileItem2[] parseDocument(Document document)
            throws SearchTypeException {
        ProfileItem2 searchProfile;
        String avatarLink;
        ArrayList<ProfileItem2> searchProfiles = new ArrayList<>();
        Elements profiles = document.select("ul.media-list>li");
        if (!profiles.isEmpty()) {
            for (Element profile : profiles) {
                searchProfile = new ProfileItem2();
                String userId;
                Elements avatarSelect = profile.select("div.media-left>div>a>img");
                if (avatarSelect.size() > 0) {
                    avatarLink = avatarSelect.first().attr("src");
                } else {
                    avatarLink = AsciiStrings.STRING_EMPTY;
                }
                userId = UtilsManipulation.getNthPathNonDelimiter(avatarLink, '/', 1);
                userId = userId == null || userId.equals("users") ? null : userId;
                searchProfile.setUserId(userId);
                searchProfile.setAvatarLink(avatarLink);
                searchProfiles.add(searchProfile);
            }
        }
        // Returns an empty array, never null, when no list items match.
        return searchProfiles.toArray(new ProfileItem2[searchProfiles.size()]);
    }


    /**
     * Rounds up: 45 objects at 20 per page gives 3; 40 gives 2.
     */
    private int result2pages(int numberOfObjects, int pageSize) {
        int pages = numberOfObjects / pageSize;
        pages += numberOfObjects % pageSize == 0 ? 0 : 1;
        return pages;
    }


    /**
     * Any parser exception counts as no next page, which ends the search after this page.
     */
    private boolean hasNext(Document document) {
        boolean result;
        try {
            result =
                    Parser.get().hasNext(document, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
            result = false;
        }
        return result;
    }

}
