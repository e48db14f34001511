/*
 * Builds numbered page URLs by appending a page counter to a base URL. The counter walks from a
 * first page up to the smaller of the page count and an optional limit. Callers run ensureUrl()
 * once to normalise the base, then loop on hasNext() and getNextUrl(), which advances the counter
 * after building each URL. requestNext(false) ends the walk early, and reset() restarts it from
 * the first page.
 */
package pl.torvavik.projects.android.common.parsers;

import pl.torvavik.base.common.utils.strings.UtilsManipulation;

public class  NavigationUrl {

    /**
     * Counter value set by requestNext(false) to mark the walk as finished; hasNext() rejects it.
     */
    private static final int NONE = -1;
    private static final int FIRST = 1;

    private int _pageToDownload;
    private int _firstPage;
    private String _baseUrl;
    private boolean _baseSetManually;
    /**
     * Defaults to no limit, so maxPageToDownload() equals the page count until setPagesLimit is
     * called.
     */
    private int _pagesLimit = Integer.MAX_VALUE;

    private IOnEnsureUrl _ensureUrlCallback;

    public void setIOnEnsureUrlCallback(IOnEnsureUrl iOnEnsureUrlCallback) {
        this._ensureUrlCallback = iOnEnsureUrlCallback;
    }

    public NavigationUrl(int pagesOnNavigationUrl, String _baseUrl) {
        this(pagesOnNavigationUrl, _baseUrl, FIRST);
    }

    public NavigationUrl(int numberOfPages, String baseUrl, IOnEnsureUrl iOnEnsureUrl) {
        this(numberOfPages, baseUrl, FIRST, iOnEnsureUrl);
    }

    public NavigationUrl(int pagesOnNavigationUrl, String _baseUrl, int firstPageNumber) {
        this(pagesOnNavigationUrl, _baseUrl, firstPageNumber, null);
    }

    public NavigationUrl(int _pagesOnNavigationUrl, String _baseUrl, int firstPageNumber, IOnEnsureUrl iOnEnsureUrl) {
        this._pagesOnNavigationUrl = _pagesOnNavigationUrl;
        this._baseUrl = _baseUrl;
        this._firstPage = firstPageNumber;
        this.setIOnEnsureUrlCallback(iOnEnsureUrl);
        this.reset();
    }

    private int _pagesOnNavigationUrl;

    public String getBaseUrl() {
        return _baseUrl;
    }

    public int getPagesOnNavigationUrl() {
        return _pagesOnNavigationUrl;
    }

    public void setBaseUrl(String base) {
        this._baseUrl = base;
        this._baseSetManually = true;
    }

    public boolean baseSetManually() {
        return _baseSetManually;
    }

    public void setFirst(int fisr) {
        this._firstPage = fisr;
    }

    public int getPagesLimit() {
        return _pagesLimit;
    }

    public void setPagesLimit(int pagesLimit) {
        this._pagesLimit = pagesLimit;
    }

    public int getPageToDownload() {
        return _pageToDownload;
    }

    public void setPageToDownload(int pageToDownload) {
        this._pageToDownload = pageToDownload;
    }

    public int maxPageToDownload() {
        // Example: 10 pages with a limit of 3 gives 3. A limit of 0 or below makes hasNext() false
        // when the first page is 1.
        return Math.min(getPagesLimit(), getPagesOnNavigationUrl());
    }

    public boolean hasNext() {
        return getPageToDownload() != NavigationUrl.NONE && (getPageToDownload() <= maxPageToDownload());
    }

    public String getNextUrl() {
        try {
            int pageToDownload = getPageToDownload();

            StringBuilder sb = new StringBuilder();

            sb.append(getBaseUrl()).append(pageToDownload);

            return sb.toString();
        } finally {
            // The finally block runs after the URL string is built, so the returned URL uses the
            // current page. With base b, 3 pages and first page 1, the calls give b1, b2, b3 and
            // leave the counter at 4 with hasNext() false. Once the walk is exhausted, further
            // calls repeat b4 without advancing.
            if (hasNext()) requestNext(true);
        }
    }

    public void requestNext(boolean resume) {
        if (resume) {
            _pageToDownload++;
        } else {
            setFinish();
        }
    }

    private void setFinish() {
        _pageToDownload = NavigationUrl.NONE;
    }

    public void reset() {
        _pageToDownload = _firstPage;
    }

    private boolean _urlEnsured;

    public void ensureUrl() throws InstantiationException {
        if (!ensured()) {
            String baseUrl = getBaseUrl();
            if (baseUrl != null && !baseUrl.isEmpty()) {
                if (!baseSetManually()) {
                    baseUrl = UtilsManipulation.trimAfter(baseUrl, String.valueOf(getPagesOnNavigationUrl()));
                }
                if (_ensureUrlCallback != null) {
                    baseUrl = _ensureUrlCallback.getEnsuredUrl(baseUrl);
                } else if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
                    throw new InstantiationException("Can't fetch document base on given non ensured url: " + baseUrl);
                }
                setBaseUrl(baseUrl);
                _urlEnsured = true;
            } else {
                throw new InstantiationException("Cant fetch document base url not set in NavigationUrl!");
            }
        }
    }

    private boolean ensured() {
        return _urlEnsured;
    }
}
