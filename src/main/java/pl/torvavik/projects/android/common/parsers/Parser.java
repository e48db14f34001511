/*
 * Fetches every page of a paginated listing over HTTP and returns the raw responses as a list of
 * T; it also downloads and parses the messages of one conversation.
 * getAllPagesAsDocumentListOnNavigation downloads the first page and asks a BaseHtmlParser for its
 * navigation element and NavigationUrl. fetchAllPagesAsRawResponses then walks that NavigationUrl
 * page by page. Before each page it checks free memory and cancellation, and either throws or
 * returns with the pages gathered so far. Responses are cast to T unchecked, so a mismatch only
 * shows up where callers use the elements.
 */
package pl.torvavik.projects.android.common.parsers;

import ch.qos.logback.classic.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pl.torvavik.base.android.utils.memory.UtilsMemory;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.exceptions.ResultException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LargeListListener;

public class Parser<T> implements IOnParseCancel<T>, IParser<T, IHttpRawResponse> {

    private static final int USERNAME_LI_NR = 2;
    /**
     * Set by cancelParse() and read by isCanceled() only when no cancel listener is installed.
     */
    private boolean _isCanceled;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public static <T> Parser<T> get() {
        return new Parser<>();
    }

    /**
     * A downloaded page is its own result, cast unchecked to T as the class comment says.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T parse(IHttpRawResponse input) {
        return (T) input;
    }

    public void cancelParse() {
        _isCanceled = true;
    }

    @Override
    public boolean isCanceled(List<T> generatedDocumentList) throws InstantiationException {
        // A set listener takes over completely: it receives the pages fetched so far, and the flag
        // from cancelParse() is ignored.
        return _onParseCancelListener != null ? _onParseCancelListener.isCanceled(generatedDocumentList) : _isCanceled;
    }

    private IOnParseCancel _onParseCancelListener;

    public void setOnParseCancelListener(IOnParseCancel onParseCancelListener) {
        this._onParseCancelListener = onParseCancelListener;
    }

    public boolean hasNext(Document document, @NonNull BaseHtmlParser iHtmlParts)
            throws NoSuchElementException {
        return iHtmlParts.hasNext(document);
    }

    @NonNull
    public NavigationUrl getAllNexPagesCountOnDocumentForNavigation(Document document,
                                                                    @NonNull BaseHtmlParser iHtmlBaseParts)
            throws NoSuchElementException {
        return getAllNexPagesCountOnDocumentForNavigation(document, iHtmlBaseParts, null);
    }

    @NonNull
    public NavigationUrl getAllNexPagesCountOnDocumentForNavigation(Document document,
                                                                    @NonNull BaseHtmlParser iHtmlBaseParts, IOnEnsureUrl iOnEnsureUrl)
            throws NoSuchElementException {
        Element element = getAllNextElementOnDocumentForNavigation(document, iHtmlBaseParts);

        // Finding the navigation element and turning it into a NavigationUrl are both done by the
        // BaseHtmlParser, which receives the optional IOnEnsureUrl unchanged.
        return iHtmlBaseParts.getNavUrlFromElement(element, iOnEnsureUrl);

    }

    public Element getAllNextElementOnDocumentForNavigation(Document document,
                                                            @NonNull BaseHtmlParser iHtmlBaseParts)
            throws NoSuchElementException {

        return iHtmlBaseParts.getAllNextElementOnDocumentForNavigation(document);
    }

    public List<T> fetchAllPagesAsRawResponsesDefRetry(NavigationUrl navUrl, HttpClient httpInstance)
            throws Exception, ResultException {
        // Passes null as the retry count.
        return fetchAllPagesAsRawResponses(navUrl, httpInstance, null);
    }

    @NonNull
    public List<T> fetchAllPagesAsRawResponses(@NonNull NavigationUrl navigationUrl,
                                               HttpClient httpInstance, @Nullable Integer retryCount)
            throws Exception, IndexOutOfBoundsException, ResultException {
        List<T> rawResponses = new ArrayList<>();
        // ensureUrl() has to run before the loop. It can throw InstantiationException for an unset
        // or non-http base, and it rewrites the base that getNextUrl() appends page numbers to.
        navigationUrl.ensureUrl();
        // Computed once for logging only; the loop relies on hasNext(), which reads the limit each
        // time.
        int newPageLimit = navigationUrl.maxPageToDownload();
        int availablePages = navigationUrl.getPagesOnNavigationUrl();
        try {
            getLogger().debug("Try fetching from {} available pages (limited by {} pages) with retry...",
                    availablePages, newPageLimit);
            while (navigationUrl.hasNext()) {
                // Memory is checked before every request, so a low-memory ResultException holds
                // only completed pages.
                checkHasEnoughMemory(rawResponses);
                int page = navigationUrl.getPageToDownload();
                // Cancellation is checked once per page and returns the partial list normally
                // instead of throwing.
                if (isCanceled(rawResponses)) {
                    getLogger().warn("Operation fetch page {} of {} canceled!!!", page, newPageLimit);
                    return rawResponses;
                } else {
                    // getNextUrl() also advances the page counter, and that is what eventually
                    // ends the loop.
                    String url = navigationUrl.getNextUrl();
                    getLogger().trace("Fetching page: {} of {}...", page, newPageLimit);
                    IHttpRawResponse httpRawResponse = httpInstance.getGetAsHttpRaw(url);
                    getLogger().trace("Page: {} of {} fetched OK!", page, newPageLimit);
                    // If a request throws, the exception propagates and the pages fetched so far
                    // are not returned to the caller, unlike on the memory and cancel paths.
                    rawResponses.add((T) httpRawResponse);
                }
            }
            return rawResponses;
        } finally {
            // Runs on every exit, including cancellation and exceptions, and logs how many pages
            // were collected.
            getLogger().debug("Fetched " + rawResponses.size() + " pages from {} available pages (limited by {} pages) with retry!",
                    availablePages, newPageLimit);
        }
    }

    private void checkHasEnoughMemory(List<T> rawResponses) throws ResultException {
        // Free memory is logged at debug level, but only when trace logging is enabled.
        if (getLogger().isTraceEnabled()) {
            long freeMb = UtilsMemory.getFreeMemoryMb();
            getLogger().debug("FREE MEM {}", freeMb);
        }
        if (!UtilsMemory.ensure20Percent()) {
            long freeMb = UtilsMemory.getFreeMemoryMb();
            getLogger().warn("FREE MEM {} BELOW THRESHOLD 20%", freeMb);
            // The exception receives the list gathered so far.
            throw new ResultException(rawResponses);
        }
    }


    /**
     * These overloads pass null for whichever of IOnEnsureUrl and LargeListListener is not given.
     */
    public List<T> getAllPagesAsDocumentListOnNavigation(HttpClient httpClient, String url,
                                                         @NonNull BaseHtmlParser navigationElementName, int limit) throws Exception {
        return getAllPagesAsDocumentListOnNavigation(httpClient, url, navigationElementName, limit, (IOnEnsureUrl) null);
    }

    public List<T> getAllPagesAsDocumentListOnNavigation(HttpClient httpClient, String url,
                                                         @NonNull BaseHtmlParser navigationElementName, int limit, IOnEnsureUrl iOnEnsureUrl) throws Exception {
        return getAllPagesAsDocumentListOnNavigation(httpClient, url, navigationElementName, limit, iOnEnsureUrl, null);
    }

    @Nullable
    public List<T> getAllPagesAsDocumentListOnNavigation(HttpClient httpClient, String url,
                                                         @NonNull BaseHtmlParser navigationElementName, int limit, LargeListListener iWarn) throws Exception {
        return getAllPagesAsDocumentListOnNavigation(httpClient, url, navigationElementName, limit, null, iWarn);
    }


    @NonNull
    public List<T> getAllPagesAsDocumentListOnNavigation
            (HttpClient httpClient, String url, @NonNull BaseHtmlParser navigationElementName, int pageLimit, IOnEnsureUrl iOnEnsureUrl,
             LargeListListener iWarn) throws Exception, ResultException {
        getLogger().debug("Fetching all pages on navigation element: {}",
                navigationElementName.getIHtmlBasePartsString());
        // The first page is downloaded in every case, and it is what gets returned when no further
        // pages are detected.
        IHttpRawResponse httpRawResponse = httpClient.getGetAsHttpRaw(url);
        Document document = httpRawResponse.getAsDocumentForUTF8();

        // A page limit of exactly 1 skips navigation detection and returns the first page alone.
        if (pageLimit != 1) {
            getLogger().debug("Detecting number of pages to fetch...");
            try {
                NavigationUrl navigationUrl = getAllNexPagesCountOnDocumentForNavigation
                        (document, navigationElementName, iOnEnsureUrl);

                // A navigation that reports one page is treated as no navigation. The
                // NoSuchElementException thrown below is caught and leads to the single-page
                // result.
                if (navigationUrl != null && navigationUrl.getPagesOnNavigationUrl() != 1) {

                    getLogger().debug("..setting cv pages limit on user request: {}",
                            pageLimit);
                    // Example: with pageLimit 3 and 10 navigation pages, maxPageToDownload()
                    // becomes 3. A pageLimit of 0 or below gives an empty list.
                    navigationUrl.setPagesLimit(pageLimit);
                    // When the listener asks for warnings and the page count reaches its
                    // listLimit, the listener is notified and the call aborts with
                    // ExceptionInInitializerError. That is an Error, which the
                    // NoSuchElementException handler below does not catch.
                    if (iWarn != null && iWarn.warnListLarge()
                            && navigationUrl.getPagesOnNavigationUrl() >= iWarn.listLimit()) {
                        iWarn.onLargeDocumentListToDownloadSize(navigationUrl, false);
                        throw new ExceptionInInitializerError("Warning of large list in use - need callback!");
                    }
                    // The returned list comes entirely from the paged fetch; the first response
                    // downloaded above is not added to it.
                    return fetchAllPagesAsRawResponsesDefRetry(navigationUrl, httpClient);
                } else {
                    throw new NoSuchElementException("No additional pages on navigation element: "
                            + navigationElementName.getIHtmlBasePartsString());
                }
            } catch (NoSuchElementException nse) {
                // log a warning and fall back to the single page
                getLogger().warn(nse.getMessage());
            }
        }
        getLogger().debug("Returning single document on navigation  element {} ...",
                navigationElementName.getIHtmlBasePartsString());
        // Wrapped in a new ArrayList so the single-page result is mutable, like the multi-page
        // one.
        return new ArrayList<>(Collections.singletonList((T) httpRawResponse));
    }


    @NonNull
    public List<? extends IMessage> downloadAllMessagesForConversationId(
            Class<Message> buildForClass, HttpClient httpClient, long myId, String userName,
            String conversation_id) throws Exception {
        getLogger().trace("Downloading CV id: {}", conversation_id);
        URL url = httpClient.getURL();
        // The client may have no current URL, in which case null is passed on to postGetAsHttpRaw.
        String refer = url != null ? url.toExternalForm() : null;
        // The conversation id is added without encoding.
        String params = "id=" + conversation_id;
        IHttpRawResponse post_http_raw_response = httpClient.postGetAsHttpRaw(refer, params);
        IDocument document_with_messages = post_http_raw_response.getAsIDocumentForUTF8();
        final IElement body = document_with_messages.body();
        // An empty body stops here before parsing. This includes the placeholder used when the
        // document has no body, since it has no text.
        if (!body.hasText())
            throw new InstanceCreationException("Generated jSoup html document body is empty !!!");
        MessagesParser mp = new MessagesParser();
        return mp.getMessageListFromIDocument(buildForClass, myId, userName,
                conversation_id, document_with_messages);
    }

    @Deprecated
    @NonNull
    public List<T> getAllConversationsAsListOnNavigationStopOnDate(HttpClient httpClient, String url,
                                                                   @NonNull BaseHtmlParser navigationElementName, long stopDateAsLong,
                                                                   int pageLimit) throws Exception {
        getLogger().debug("Fetching all pages on navigation element: {}",
                navigationElementName.getIHtmlBasePartsString());
        IHttpRawResponse httpRawResponse = httpClient.getGetAsHttpRaw(url);
        Document document = httpRawResponse.getAsDocumentForUTF8();
        getLogger().debug("Detecting number of pages to fetch...");
        // A NoSuchElementException from detection propagates here; it is not caught as it is in
        // getAllPagesAsDocumentListOnNavigation.
        NavigationUrl navUrl = getAllNexPagesCountOnDocumentForNavigation(document, navigationElementName);

        // A one-page navigation returns the first response alone in a mutable list. Otherwise all
        // pages are fetched under the NavigationUrl's default page limit of Integer.MAX_VALUE.
        return (navUrl != null && navUrl.getPagesOnNavigationUrl() != 1) ?
                fetchAllPagesAsRawResponsesDefRetry(navUrl, httpClient) :
                new ArrayList<>(Collections.singletonList((T) httpRawResponse));
    }
}
