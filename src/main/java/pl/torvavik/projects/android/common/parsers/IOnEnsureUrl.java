package pl.torvavik.projects.android.common.parsers;

/**
 * Callback that turns a parsed (possibly relative) url into the one to request.
 */
public interface IOnEnsureUrl {

    /**
     * @param ensuredUrl the url to ensure
     * @return the url to request
     */
    String getEnsuredUrl(String ensuredUrl);
}
