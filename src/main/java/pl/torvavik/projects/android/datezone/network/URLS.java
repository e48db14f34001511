/*
 * Collects the app's server addresses in one class, and downloads two link sets from the server.
 * Request URLs are built once at class load from keys that the static block registers. Nested
 * constant holders join host, domain and path pieces. initSysAndWebLinks starts a reachability
 * probe and two downloads. Each download runs through the core downloadLinks: it does a GET,
 * parses the response into ILinks and reports job code 4 or -3 to an adapter, which turns the code
 * into observer calls. The results sit in volatile static fields, written as a links/exception
 * pair under the URLS.class lock and read without a lock by getSystemLink, getLink and their
 * variants. Many nested addresses concatenate non-final static fields that start null, so each
 * holder keeps whatever those fields held when it was first initialized.
 */
package pl.torvavik.projects.android.datezone.network;

import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.links.IJobLinks;
import pl.torvavik.base.common.network.links.ILinks;
import pl.torvavik.base.common.network.links.LinksHelper;
import pl.torvavik.base.common.parsers.IParser;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.IJobResult;
import pl.torvavik.os.job.IOnJob;
import pl.torvavik.projects.android.EmptyProjectDelegate;
import pl.torvavik.projects.android.IProjectDelegate;
import pl.torvavik.projects.android.common.dao.IDataFilter;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;
import pl.torvavik.projects.android.datezone.network.consts.Params;
import pl.torvavik.projects.android.datezone.parsers.SchemeAuthorityOnEnsureUrl;

/**
 * Declares no instance fields. getURL, getOrgURL, setURL and getIPsMap are called unqualified and
 * are not declared here, so they are inherited, and every URL built below depends on their
 * behaviour.
 */
@SuppressWarnings("WeakerAccess")
public class URLS extends URLSV {


    private static final String API_VERSION_UNKNOWN = "unknown";

    /**
     * getApiVersion returns this value for every key, so it is the v value in IBASE_URL,
     * IBASEB_URL, ISMS_URL and ISMST_URL; changing it changes all four at class load.
     */
    private static final String API_V1_0 = "1.0";

    private static final String API_V1_1 = "1.1";

    private static final String API_V1_2 = "1.2";

    private static final String API_V1_3 = "1.3";

    private static final String API_V1_4 = "1.4";

    private static final String API_V1_5 = "1.5";


    /**
     * checkDnsServers and the core downloadLinks both use this name, so a thread dump can show
     * several threads with the same name, one for each probe or download started.
     */
    private static final String DOWNLOAD_URLS_THREAD_NAME = "T.URLS.D";

    /**
     * Passed as the second argument of isServerReachable on the probe thread; only a false result
     * from that call leads to a report.
     */
    private static final int DNS_PROBE_RETRY_COUNT = 3;

    public static final String ITRN_URL = "drop null url for unknown event";

    /**
     * Latest system link set. It is written only inside the downloadSysLinks callbacks while
     * URLS.class is locked, and getSystemLink and getSystemLinkArr read it without a lock, hence
     * volatile. It is null before the first download finishes and after a failed one.
     */
    private static volatile ILinks _iLinksSys;

    /**
     * Web counterpart of _iLinksSys: written only by the downloadWebLinks callbacks and read
     * without a lock by getLink and getLinkArr.
     */
    private static volatile ILinks _iLinksWeb;

    /**
     * Paired with _iLinksSys. Each callback sets one of the two and nulls the other, so at most
     * one is non-null after any callback. A success that parsed to null leaves both null.
     */
    private static volatile IJobException _iLinksSysException;

    /**
     * Kept in the same pairing with _iLinksWeb by the downloadWebLinks callbacks.
     */
    private static volatile IJobException _iLinksWebException;

    /**
     * The empty case and default both return API_V1_0, so any key, known or not, yields "1.0". To
     * give a key its own version, add a case for that exact string above default.
     */
    @Keep
    public static String getApiVersion(@EcoinsAppConst.Key String pkg) {

        // A switch on a null String throws NullPointerException, so the switch runs on the result
        // of nonEmptyOr, with the empty string as fallback, rather than on pkg itself.
        switch (UtilsManipulation.nonEmptyOr(pkg, AsciiStrings.STRING_EMPTY)) {
            case "":
            default:
                return API_V1_0;

        }
    }


    static {

        // Static initializers and field initializers run in textual order. These registrations
        // therefore happen before IBASE_URL and IBASEB_URL below call getSecureURL for the same
        // two keys. Moving this block below them would make those lookups run before the keys are
        // set.
        setURL("ecoins_space_beta_pkg_name", "https://test.rewards-app.example:443/");

        setURL("ecoins_space_pkg_name", "https://rewards-app.example:443/");


    }

    /**
     * Built once at class load from getSecureURL for the release key, then api.php with a v pair
     * of "1.0" from getApiVersion. Every constant from IUGU_URL to TLGC_URL appends query pairs to
     * this value, so it must stay declared above them.
     */
    public static final String IBASE_URL = getEcoinsUrl(false, getApiVersion("ecoins_space_pkg_name"));

    /**
     * Same construction as IBASE_URL; getEcoinsUrl picks the beta key because its first argument
     * is true.
     */
    public static final String IBASEB_URL = getEcoinsUrl(true, getApiVersion("ecoins_space_beta_pkg_name"));

    /**
     * A null version makes onNonEmpty take its empty-string alternative, so this is the beta base
     * address from getSecureURL with no api.php part.
     */
    public static final String ICON_URL = getEcoinsUrl(true, null);

    /**
     * Built by getSmsUrl with the same pattern as IBASE_URL, over the pair of keys that getSmsUrl
     * chooses between.
     */
    public static final String ISMS_URL = getSmsUrl(false, getApiVersion("smsfree_Svr_pkg_name"));

    public static final String ISMST_URL = getSmsUrl(true, getApiVersion("smsfree_svr_beta_pkg_name"));

    /**
     * joinPairs appends the pairs in argument order, here g, a, s. All these endpoint constants
     * share g=data and differ in a and s. initSysAndWebLinks adds credentials to this one to fetch
     * the web link set.
     */
    public static final String IUGU_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "web"), UtilsHttp.getPairUnEncoded("s", "get_links"));

    public static final String IMGU_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "mopub"), UtilsHttp.getPairUnEncoded("s", "get_units"));

    public static final String IMGS_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "mopub"), UtilsHttp.getPairUnEncoded("s", "get_state"));


    /**
     * ITGD_URL, ITRA_URL, ITRE_URL and ITRD_URL all use a=tracking and differ only in the s value.
     */
    public static final String ITGD_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "tracking"), UtilsHttp.getPairUnEncoded("s", "get_displays"));


    public static final String ITRA_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "tracking"), UtilsHttp.getPairUnEncoded("s", "app_installs"));


    public static final String ITRE_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "tracking"), UtilsHttp.getPairUnEncoded("s", "app_events"));


    public static final String ITRD_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "tracking"), UtilsHttp.getPairUnEncoded("s", "ads_displays"));

    /**
     * initSysAndWebLinks adds credentials to this one to fetch the system link set. ITPDH_URL and
     * TLGC_URL share its a=android pair.
     */
    public static final String ITPD_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "android"), UtilsHttp.getPairUnEncoded("s", "get_pkg_data"));

    public static final String ITPDH_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "android"), UtilsHttp.getPairUnEncoded("s", "get_pkg_data_home"));

    public static final String TLGC_URL =
            UtilsHttp.joinPairs(IBASE_URL, UtilsHttp.getPairUnEncoded("g", "data"),
                    UtilsHttp.getPairUnEncoded("a", "android"), UtilsHttp.getPairUnEncoded("s", "get_class"));


    /**
     * Appends two unencoded pairs, app_id and app_secret, to base. Both values are read from the
     * delegate at call time by EmptyProjectDelegate.get with String as the expected type. In the
     * shown calls base already carries g, a and s, so the credentials follow them.
     */
    @Keep
    public static String authEcoinsUrl(IProjectDelegate delegate, String base) {
        String app = EmptyProjectDelegate.get(delegate, "app_id", String.class);
        String key = EmptyProjectDelegate.get(delegate, "app_secret", String.class);
        return UtilsHttp.joinPairs(base, UtilsHttp.getPairUnEncoded("app_id", app),
                UtilsHttp.getPairUnEncoded("app_secret", key));
    }

    /**
     * Concatenates the secure URL for the chosen key with a suffix from onNonEmpty. That suffix is
     * either api.php plus the query joinPairsForGet builds from the pair v=ver, or the empty
     * string. No separator is inserted, so any slash between the two parts must come from the
     * registered address, which ends in one in the static block.
     */
    private static String getEcoinsUrl(boolean beta, String ver) {

        return getSecureURL(beta ? "ecoins_space_beta_pkg_name" : "ecoins_space_pkg_name") +
                UtilsManipulation.onNonEmpty(ver,
                        "api.php" + UtilsHttp.joinPairsForGet(UtilsHttp.getPairUnEncoded("v", ver)),
                        AsciiStrings.STRING_EMPTY);
    }

    /**
     * Mirrors getEcoinsUrl; the only difference is which key getSecureURL receives.
     */
    private static String getSmsUrl(boolean beta, String ver) {

        return getSecureURL(beta ? "smsfree_svr_beta_pkg_name" : "smsfree_Svr_pkg_name") +
                UtilsManipulation.onNonEmpty(ver,
                        "api.php" + UtilsHttp.joinPairsForGet(UtilsHttp.getPairUnEncoded("v", ver)),
                        AsciiStrings.STRING_EMPTY);
    }

    /**
     * downloadLinks passes the negation of this flag to LoggableException.warn for every failure
     * it logs.
     */
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    protected static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Shorthand for getURL with both boolean flags true, the combination doTest prints as Secure
     * Port. getEcoinsUrl and getSmsUrl build every base address through it.
     */
    public static String getSecureURL(String key) {
        return getURL(key, true, true);
    }

    /**
     * Applies the same two true flags as getSecureURL, but to a literal URL rather than a
     * registered key, through SchemeAuthorityOnEnsureUrl. initSysAndWebLinks passes it the probe
     * address.
     */
    public static String toSecureUrl(String orgUrl) {
        return SchemeAuthorityOnEnsureUrl.get().getUrl(orgUrl, true, true);
    }

    /**
     * Prints, for keys test1 to test4 inclusive, the stored URL and three getURL flag
     * combinations: four lines per key, sixteen in all. It registers none of those keys itself.
     */
    @SuppressWarnings("Duplicates")
    private void doTest() {
        for (int i = 1; i <= 4; i++) {

            System.out.println("test" + i + " Original:        " + getOrgURL("test" + i));
            System.out.println("test" + i + " Secure Port:     " + getURL("test" + i, true, true));
            System.out.println("test" + i + " Secure NoPort:   " + getURL("test" + i, true, false));
            System.out.println("test" + i + " NoSecure NoPort: " + getURL("test" + i, false, false));
        }
    }

    /**
     * All three tasks report to the same observer: the probe only when the server is unreachable,
     * and each download at most once through onLinkParsed or onLinkParseException. Both downloads
     * use the same two methods, so the method alone cannot tell system links from web links.
     * Results are stored in the static fields even when the observer is null.
     */
    @Keep
    public static void initSysAndWebLinks(IProjectDelegate delegate, final IOnWebLinksObserver iOnWebLinksObserver) {
        // The probe address is read from getIPsMap(). The probe, the system-link download and the
        // web-link download each run on their own thread. They start in this order but may finish
        // in any order, and a failed probe does not stop the downloads.
        String dnsProbeUrl = toSecureUrl(getIPsMap().get("google-public-dns-a.google.com"));
        // wykonaj test dns
        checkDnsServers(dnsProbeUrl, iOnWebLinksObserver);
        // Credentials are read from the delegate now, so values put into the delegate later do not
        // reach these two requests.
        String appItpd = authEcoinsUrl(delegate, ITPD_URL);
        downloadSysLinks(appItpd, iOnWebLinksObserver);
        String webUgu = authEcoinsUrl(delegate, IUGU_URL);
        downloadWebLinks(webUgu, iOnWebLinksObserver);
    }

    /**
     * Starts the check on its own thread and returns at once. A reachable server produces no
     * callback. An unreachable one is reported straight to the caller's observer, without the
     * URLS.class lock and without touching the stored link or exception fields, so
     * getLinkSysException and getLinkException never show a probe failure.
     */
    @Keep
    private static void checkDnsServers(final String dnsProbeSrv,
                                        final IOnWebLinksObserver iOnWebLinksObserver) {
        Runnable r = new Runnable() {
            @Keep
            public void run() {
                // sprawdz dostępność dns'a
                boolean isDnsServerReachable =
                        HttpClient.getClient().isServerReachable(dnsProbeSrv, DNS_PROBE_RETRY_COUNT);
                // nie jest
                if (!isDnsServerReachable && UtilsObjects.nonNull(iOnWebLinksObserver)) {
                    // wygeneruj info
                    iOnWebLinksObserver.onLinkParseException
                            (new IJobExceptionProbeDns
                                    (new IllegalStateException("DNS PROBE FINISHED [" +
                                            dnsProbeSrv + "] NOT REACHABLE"), dnsProbeSrv));
                }
            }
        };
        // A new Thread takes its daemon status from the thread creating it; it ends when run
        // returns.
        Thread t = new Thread(r, DOWNLOAD_URLS_THREAD_NAME);
        t.start();

    }


    /**
     * Wraps the caller's observer. The inner callbacks first record the outcome in _iLinksSys and
     * _iLinksSysException, then forward to the caller's observer if one was given, so the stored
     * fields are updated even with no observer.
     */
    private static void downloadSysLinks(String url, final IOnWebLinksObserver iOnWebLinksObserver) {

        downloadLinks(url, new IOnWebLinksObserver() {
                    @Override
                    @Keep
                    public void onLinkParsed(ILinks iLinks) {
                        // These callbacks are called from the adapter in the three-argument
                        // downloadLinks, which already holds the URLS.class monitor. Java monitors
                        // are reentrant, so this block does not deadlock. The caller's observer
                        // also runs with the class locked, and any other download's callback waits
                        // until it returns.
                        synchronized (URLS.class) {
                            // The exception is cleared before the links are set, and
                            // onLinkParseException drops the links before setting the exception.
                            // An unlocked reader may see both null for an instant, but never both
                            // non-null.
                            _iLinksSysException = null;
                            _iLinksSys = iLinks;
                            if (UtilsObjects.nonNull(iOnWebLinksObserver)) {
                                // Forwards the field just written, not the parameter. They hold
                                // the same reference because every writer of the field holds the
                                // same lock.
                                iOnWebLinksObserver.onLinkParsed(_iLinksSys);
                            }
                        }
                    }

                    @Override
                    @Keep
                    public void onLinkParseException(IJobException iLinksException) {
                        synchronized (URLS.class) {
                            // Dropping the links first means an unlocked reader never sees stale
                            // links next to the new exception.
                            _iLinksSys = null;
                            _iLinksSysException = iLinksException;
                            if (UtilsObjects.nonNull(iOnWebLinksObserver)) {
                                iOnWebLinksObserver.onLinkParseException(_iLinksSysException);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Looks up linkKey under ifaceName in the stored system link set through LinksHelper. Before
     * the first download or after a failure, the set passed in is null, and the result depends on
     * how LinksHelper treats a null set.
     */
    @Keep
    public static String getSystemLink(String ifaceName, String linkKey) {
        return LinksHelper.getLink(_iLinksSys, ifaceName, linkKey);
    }

    @Keep
    public static <T> String[] getSystemLinkArr(String ifaceName, String linkKey, IDataFilter<T> f) {
        return LinksHelper.getLinkArr(_iLinksSys, ifaceName, linkKey, f);
    }

    @Keep
    public static String[] getSystemLinkArr(String ifaceName, String linkKey) {
        // Passes a null filter; the type argument is inferred, so no filter type is needed.
        return getSystemLinkArr(ifaceName, linkKey, null);
    }

    @Keep
    public static Exception getLinkSysException() {
        // Returns the Exception from getResult of the stored job exception. It returns null after
        // a successful system download or before any has finished.
        return _iLinksSysException != null ? _iLinksSysException.getResult() : null;
    }

    /**
     * Same structure as downloadSysLinks, but it writes _iLinksWeb and _iLinksWebException, which
     * getLink, getLinkArr and getLinkException read.
     */
    private static void downloadWebLinks(String url,
                                         final IOnWebLinksObserver iOnWebLinksObserver) {

        downloadLinks(url, new IOnWebLinksObserver() {
                    @Override
                    public void onLinkParsed(ILinks iLinks) {
                        synchronized (URLS.class) {
                            _iLinksWebException = null;
                            _iLinksWeb = iLinks;
                            if (UtilsObjects.nonNull(iOnWebLinksObserver)) {
                                iOnWebLinksObserver.onLinkParsed(_iLinksWeb);
                            }
                        }
                    }


                    @Override
                    public void onLinkParseException(IJobException iLinksException) {
                        synchronized (URLS.class) {
                            _iLinksWeb = null;
                            _iLinksWebException = iLinksException;
                            if (UtilsObjects.nonNull(iOnWebLinksObserver)) {
                                iOnWebLinksObserver.onLinkParseException(_iLinksWebException);
                            }
                        }
                    }
                }
        );
    }


    @Keep
    public static String getLink(String ifaceName, String linkKey) {
        return LinksHelper.getLink(_iLinksWeb, ifaceName, linkKey);
    }

    @Keep
    public static <T> String[] getLinkArr(String ifaceName, String linkKey, IDataFilter<T> f) {
        return LinksHelper.getLinkArr(_iLinksWeb, ifaceName, linkKey, f);
    }

    @Keep
    public static String[] getLinkArr(String ifaceName, String linkKey) {
        return getLinkArr(ifaceName, linkKey, null);
    }

    @Keep
    public static Exception getLinkException() {
        // Null after a successful web download or before any has finished; otherwise the failure
        // from getResult of the stored job exception.
        return _iLinksWebException != null ? _iLinksWebException.getResult() : null;
    }

    /**
     * Does one GET on a new thread and reports through iOnJob with id 0: code 4 with an IJobLinks
     * on success, code -3 with an IJobLinksUrlException on failure. The method returns before the
     * request is made, so every callback runs on the download thread, not the caller's.
     */
    @Keep
    public static void downloadLinks(final IOnJob iOnJob,
                                     final String downloadUrl,
                                     final IParser<ILinks, IHttpRawResponse> iLinksIParser) {
        Runnable r = new Runnable() {
            @Keep
            public void run() {
                try {
                    // Uses HttpClient.getSocketClient, whereas the probe uses
                    // HttpClient.getClient. Any exception from this GET or from the parser jumps
                    // to the outer catch and becomes a code -3 report.
                    IHttpRawResponse httpRawResponse =
                            HttpClient.getSocketClient().get(downloadUrl);
                    final ILinks iLinks;
                    // With no parser the download still counts as a success: iOnJob receives code
                    // 4 with null links, and the observer adapter then calls onLinkParsed(null).
                    if (iLinksIParser != null) {
                        iLinks = iLinksIParser.parse(httpRawResponse);
                    } else {
                        iLinks = null;
                    }
                    // An exception thrown by iOnJob's success callback is logged here and is not
                    // reported again as a failure.
                    if (iOnJob != null) {
                        try {
                            // The anonymous IJob builds a new IJobLinks on each getResult call,
                            // from the links and URL captured here.
                            iOnJob.onJob(new IJob() {
                                @Keep
                                public IJobResult getResult() {
                                    return new IJobLinks(iLinks, downloadUrl);
                                }
                            }, 0, 4);
                        } catch (Exception callbackError) {
                            new LoggableException(callbackError).warn(!isStrictDebugEnabled());
                        }
                    }

                } catch (final Exception e) {
                    // Every failure, whether from the GET or the parser, is logged before iOnJob
                    // hears of it, even when iOnJob is null.
                    new LoggableException(e).warn(!isStrictDebugEnabled());

                    if (iOnJob != null) {
                        // -3 is the only code besides 4 that this method sends. The adapter treats
                        // any code other than 4 as a failure and reads the exception back with
                        // IJobLinksUrlException.get.
                        iOnJob.onJob(new IJob() {
                            public IJobResult getResult() {
                                return new IJobLinksUrlException(e, downloadUrl);
                            }
                        }, 0, -3);
                    }
                }
            }
        };
        Thread t = new Thread(r, DOWNLOAD_URLS_THREAD_NAME);
        t.start();
    }

    /**
     * Adapter from job codes to observer calls. Code 4 means success, and the links are read back
     * with LinksHelper.get. Any other code means failure, and the exception is read back with
     * IJobLinksUrlException.get. The whole conversion runs under the URLS.class lock, so callbacks
     * from concurrent downloads arrive one at a time.
     */
    public static void downloadLinks(String url,
                                     final IOnWebLinksObserver iOnWebLinksObserver,
                                     IParser<ILinks, IHttpRawResponse> iHttpRawResponseParser) {


        downloadLinks(new IOnJob() {
            @Override
            @Keep
            public boolean onJob(IJob ij, int id, int code) {
                synchronized (URLS.class) {
                    boolean isOk = code == 4;
                    IJobException ije = null;
                    ILinks links = null;
                    if (isOk) {
                        links = LinksHelper.get(ij);
                    }
                    if (!isOk) {
                        // If this returns null for a failed job, ije stays null and the else
                        // branch below calls onLinkParsed with null links.
                        ije = IJobLinksUrlException.get(ij);
                    }
                    if (iOnWebLinksObserver != null) {
                        try {
                            if (ije != null) {
                                iOnWebLinksObserver.onLinkParseException(ije);
                            } else {
                                iOnWebLinksObserver.onLinkParsed(links);
                            }
                        } catch (Exception e) {
                            // On the success path this rethrown exception is caught by the core
                            // downloadLinks, so it shows up both as this printed trace and as the
                            // LoggableException warning.
                            e.printStackTrace();
                            throw e;
                        }
                    }
                    // The core downloadLinks does not read this return value.
                    return false;
                }
            }
        }, url, iHttpRawResponseParser);
    }


    /**
     * Builds the default parser for the same URL it downloads, then delegates; downloadSysLinks
     * and downloadWebLinks use this form.
     */
    public static void downloadLinks(String url, final IOnWebLinksObserver iOnWebLinksObserver) {
        downloadLinks(url, iOnWebLinksObserver, LinksHelper.getNewDefaultIHttpLinksParser(url));
    }


    /**
     * Both callbacks are empty and the failure type is fixed to IJobLinksUrlException, so a
     * subclass overrides only the callback it needs.
     */
    @Keep
    public static class SimpleWebLinksObserver<L extends ILinks> implements
            IOnWebLinksObserver<L, IJobLinksUrlException> {

        @Override
        @Keep
        public void onLinkParsed(L iLinks) {

        }

        @Override
        @Keep
        public void onLinkParseException(IJobLinksUrlException iLinksException) {

        }
    }


    /**
     * onLinkParsed may receive null, as when no parser was given. onLinkParseException always gets
     * a non-null exception object from the adapter and from the probe.
     */
    @Keep
    public interface IOnWebLinksObserver<L extends ILinks, E extends IJobException> {

        @Keep
        void onLinkParsed(@Nullable L iLinks);

        @Keep
        void onLinkParseException(@NonNull E iLinksException);
    }


    /**
     * ImgDataBaseUrl is not final: Classes.setImgAddress sets it through reflection.
     * GET_EXTERNAL_IP is not final either: Classes sets it with the client service's addresses to
     * the same URL as ClientServiceAddresses.GET_IP_URL. The settings read App before the project
     * delegate sets that address, so a URL built here would stay "null/..." for good.
     */
    public static final class App {
        /**
         * Declared final and null, so it stays null; unlike GET_EXTERNAL_IP and ImgDataBaseUrl, it
         * can never be given a value later.
         */
        public static final String FULL_SECURE_ADDRESS_WITH_PORT = null;
        public static String GET_EXTERNAL_IP = null;
        public static final String FACEBOOK_APP_PAGE_ID = "YOUR_FACEBOOK_APP_PAGE_ID";

        public static String ImgDataBaseUrl = null;
    }

    /**
     * Used only as a holder for constants, no instance needed. The fields initialized to null are
     * not final: Classes sets them (by name, through reflection) from the project delegate, and a
     * static final field can't be written that way.
     */
    public static final class Torvavik {

        /**
         * The ns1 server names are the plain names with NS1_HOST in front, written out in full, so
         * editing one name does not update its ns1 twin.
         */
        public static final String TORVAVIK_SERVER_NAME = "www.primary-dev.example";

        public static final String CEPHEUS_SERVER_NAME = "www.legacy-dev.example";

        public static final String NS1_TORVAVIK_SERVER_NAME = "ns1www.primary-dev.example";

        public static final String NS1_CEPHEUS_SERVER_NAME = "ns1www.legacy-dev.example";

        /**
         * Both host prefixes hold the same string, the one the server names above begin with.
         */
        public static final String TORVAVIK_HOST = "www.";

        public static final String NS1_HOST = "ns1";

        public static final String CEPHEUS_HOST = "www.";

        public static final String UNSEC_CLIENT_SERVICE_HOST = "unsec-";

        /**
         * Left null and non-final so it can be assigned at run time. Any holder constant built
         * from it reads it only when that holder is first initialized.
         */
        public static String ECOINS_SERVICE_SERVER_NAME = null;

        public static String FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT = null;

        public static String FULL_SECURE_ECOINS_SERVICE_ADDRESS_WITH_PORT = null;

        /**
         * Each of these two addresses is a literal rather than being joined from its server-name
         * constant, so a change to one does not reach the other.
         */
        public static final String FULL_SECURE_TORVAVIK_ADDRESS = "https://www.primary-dev.example:443";
        public static final String FULL_SECURE_CEPHEUS_ADDRESS = "https://www.legacy-dev.example:443";

        /**
         * ClientServiceAddresses builds most of its URLs from
         * FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT, so that field needs its value before
         * ClientServiceAddresses is first touched.
         */
        public static String CLIENT_SERVICE_SERVER_NAME = null;

        public static String FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT = null;

        public static String FULL_SECURE_CLIENT_SERVICE_ADDRESS_WITH_PORT = null;


        /** Set by Classes with the other client service addresses ("unsec-" + host + domain). */
        public static String UNSEC_CLIENT_SERVICE_SERVER_NAME = null;

        /**
         * UNSEC_LOG_POST_URL in ClientServiceAddresses is built from this field and no other entry
         * there uses it.
         */
        public static String FULL_UNSECURE_CLIENT_SERVICE_ADDRESS = null;


        /**
         * Every DatezoneMobiAddresses URL except the literal register address is joined onto
         * FULL_SECURE_APP_SITE_ADDRESS_NO_PORT.
         */
        public static String APP_SITE_SERVER_NAME = null;

        public static String FULL_SECURE_APP_SITE_ADDRESS_NO_PORT = null;

        public static String FULL_SECURE_APP_SITE_ADDRESS_WITH_PORT = null;

        public static String MAIL_TO_SERVER = null;
        public static String MAIL_TO_USER = null;

        public static String APP_TOS_ADDRESS = null;


        public interface Ip {
            String IP_VERSION_V4 = "IPv4";
            String IP_VERSION_V6 = "IPv6";
        }

        /**
         * An annotation type used only as a holder. Its members are implicitly public static final
         * and are read as IdTypes.EMAIL_ID and the like.
         */
        public @interface IdTypes {
            String USER_NAME_ID = "user_name_id";
            String EMAIL_ID = "email_id";
            String FACEBOOK_ID = "facebook_id";
            String GOOGLE_ID = "google_id";
            String UNKNOWN_ID = "unknown_id";
        }

        @Keep
        public @interface Groups {
            String WEB = "web";
            String DATA = "data";
            String PAGES = "pages";
            String ACTIONS = "actions";
        }


        /**
         * Path pieces joined onto host addresses in ClientServiceAddresses. Every value here is a
         * compile-time constant, so the compiler copies it into each class that uses it, and those
         * classes must be recompiled after a change.
         */
        public @interface AdzPaths {
            String ASSETS_PATH = "/assets/";
            String APP_PATH = "/app/";
            String SERVICE_PATH = "/services/";
            /**
             * Joined from SERVICE_PATH, so DATA_PATH is /services/data/ and CHANGELOG_PATH becomes
             * /services/data/get_changelog.php. GET_NECESSARY_DATA, GET_IP_PATH and
             * GET_KNOWN_ISSUES_PATH spell that prefix out as literals and would not follow a
             * change to SERVICE_PATH.
             */
            String DATA_PATH = SERVICE_PATH + "data/";
            String TEST_PATH = SERVICE_PATH + "test/";
            String USER_PATH = SERVICE_PATH + "user/";
            String PRO_APK_PATH = APP_PATH + "latest-pro.apk";
            String PRO_AMAZON_STORE_PATH = "";
            String PRO_PLAY_STORE_PATH = "place.datezone.pro.v1";

            String BETA_APK_PATH = APP_PATH + "latest-beta.apk";
            String BETA_AMAZON_STORE_PATH = "";
            String BETA_PLAY_STORE_PATH = "place.datezone.beta.v1";

            String STANDARD_APK_PATH = APP_PATH + "latest-standard.apk";
            String STANDARD_AMAZON_STORE_PATH = "";
            String STANDARD_PLAY_STORE_PATH = "place.datezone.standard.v1";
            String STANDARD_PLAY_STORE_PATH2 = "place.datezone.standard.v2";

            String LITE_APK_PATH = APP_PATH + "latest-lite.apk";
            String LITE_AMAZON_STORE_PATH = "place.datezone.lite.v1";
            String LITE_PLAY_STORE_PATH = "place.datezone.lite.v1";

            String CHANGELOG_PATH = DATA_PATH + "get_changelog.php";
            String GET_CURRENT_APP_VERSION = DATA_PATH + "current_version.php";

            String UNCUT_AMAZON_STORE_PATH = "";
            String UNCUT_PLAY_STORE_PATH = "";
            String UNCUT_APK_PATH = APP_PATH + "latest-uncut.apk";
            /**
             * Most paths begin with a slash so they can follow a host address that has none at the
             * end. ECOINS_API_PATH and the store and file-name entries do not.
             */
            String GET_NEW_CODE_PATH = "/get_new_code.php";
            String AUTO_TAGS = "/get_tags.php";
            String STORE_CODE_PATH = "/store_code.php";
            String GET_NEW_CODE_FROM_BALANCE_PATH = "/get_new_code_from_balance.php";
            String VALIDATE_REG_CODE = "/validate.php";
            String GET_AD_LINKS_PATH = "/ads/get_links.php";
            String USER_STATE_PATH = "/services/user/user_state.php";
            String USER_PKEYS = "/remote_keys.php";
            String GET_NECESSARY_DATA = "/services/data/get_data.php";
            String GET_IP_PATH = "/services/data/get_ip.php";
            String GET_KNOWN_ISSUES_PATH = "/services/data/get_known_issues.php";
            String GET_STATISTICS = "/get_statistics.php";
            String GET_PROMOS_IMG = "/get_promos.php";
            String GET_COLLAGE = "/assets/collage.jpg";
            String GET_COLLAGE2 = "/assets/ad2.jpg";
            String COLLAGE_FILE = "collage.jpg";
            String COLLAGE_FILE2 = "ad2.jpg";

            String GET_VACCOUNT_DATA = "/get_vaccount_data.php";
            String GET_MESSAGES = "/get_messages.php";
            /**
             * Has no leading slash, and ECOINS_API_URL appends it directly, so the slash has to
             * come from the end of FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT.
             */
            String ECOINS_API_PATH = "api.php";
            String ECOINS_TRACK_INSTALLS_PATH = "/services/tracking/app_installs.php";
            String ECOINS_TRACK_EVENTS_PATH = "/services/tracking/app_events.php";
            /**
             * Already carries a query string, so a caller adding parameters to LOG_POST_URL or
             * UNSEC_LOG_POST_URL must continue with an ampersand rather than a question mark.
             */
            String LOG_PATH = "/logs/getlogs.php?action=send_logs";
            String LAST_APP_PATH = APP_PATH + "beta.test.apk";
            String TRACK_INSTALLS_PATH = "/callbacks/track_installs.php";
            String BITPAY_PAYMENTS_CALLBACK_PATH = "/pp/bitpay.php";
            String FELLOW_PLACE_LOGO_PATH = "/assets/fellow_place.logo1.96x96.png";
            String LOCATION_DATA_PATH = "/report/location.php";
            String ALLOW_HUNTING_PATH = "/allow_hunting.php";
            String TOKEN_PATH = "/token.php";
            String VERIFY_OTP_PATH = "/verify_sms_otp.php";
            String SERVICE_STATE_PATH = SERVICE_PATH + "state.php";
            String SERVICE_STATE_MYSQL_PATH = TEST_PATH + "mysql-connection.php";
            String SERVICE_STATE_PHP_PATH = TEST_PATH + "php-connection.php";
            String MULTIPART_TEST = TEST_PATH + "test_multipart.php";

        }

        @Keep
        public @interface URLeCoinsLauncher {
            String ECOINS_LAUNCH_PKG_CATEGORY_PREFIX = "ecoins_launch_pkg_category_";
            /**
             * Each key is the shared prefix plus a number; for example the games entry is
             * ECOINS_LAUNCH_PKG_CATEGORY_PREFIX followed by 100.
             */
            String ECOINS_LAUNCH_PKG_CATEGORY_ALL = ECOINS_LAUNCH_PKG_CATEGORY_PREFIX + "1";
            String ECOINS_LAUNCH_PKG_CATEGORY_GAMES = ECOINS_LAUNCH_PKG_CATEGORY_PREFIX + "100";
            String ECOINS_LAUNCH_PKG_CATEGORY_TOOLS = ECOINS_LAUNCH_PKG_CATEGORY_PREFIX + "200";
            String ECOINS_LAUNCH_PKG_CATEGORY_ADMOB = ECOINS_LAUNCH_PKG_CATEGORY_PREFIX + "1100";
        }

        @Keep
        public @interface URLeCoinsKey {
            String ECOINS_MORE_ABOUT = "ecoins_more_about";
            String ECOINS_MORE_ABOUT_DAILY_CHECK_IN = "ecoins_more_about_daily_check_in";

        }

        @Keep
        public @interface URLeCoinsService {
            String ECOINS_SERVICE_PREFIX = "ecoins_service";
            String LOCATION_SERVICE_PREFIX = "location_service";
            String HOME_SERVICE_PREFIX = "home_service";
            String ISCH_SERVICE_PREFIX = "isch_service";
            String ECOINS_FUN_PREFIX = "ecoins_fun";
            String UNKNOWN_POSTFIX = "_unknown";
            String RELEASE_POSTFIX = "_release";
            String TEST_POSTFIX = "_test";
            /**
             * Keys come from joining a prefix with one of these postfixes, for example
             * HOME_SERVICE_PREFIX plus PKG_POSTFIX gives home_service_pkg.
             */
            String PKG_POSTFIX = "_pkg";
            String ECOINS_HOME_PREFIX = "ecoins_home";
            String APP_ID_POSTFIX = "_app_id";
            String ECOINS_SERVICE_APP_ID = "ecoins_service_app_id";
            String ECOINS_SPACE_PREFIX = "ecoins_space";
            String ECOINS_SERVICE_APP_AVAILABLE_PKGS = "ecoins_service_app_avail_pkg_list";
            String ECOINS_SERVICE_VERSION_RELEASE = "ecoins_service_version_release";
            String ECOINS_SERVICE_VERSION_TEST = "ecoins_service_version_test";

            /**
             * Applies PKG_POSTFIX to five of the prefixes above; each value is still a
             * compile-time constant.
             */
            @Keep
            interface Pkg {
                String ECOINS_SERVICE_PKG = ECOINS_SERVICE_PREFIX + PKG_POSTFIX;
                String LOCATION_SERVICE_PKG = LOCATION_SERVICE_PREFIX + PKG_POSTFIX;
                String HOME_SERVICE_PKG = HOME_SERVICE_PREFIX + PKG_POSTFIX;
                String ISCH_SERVICE_PKG = ISCH_SERVICE_PREFIX + PKG_POSTFIX;
                String ECOINS_HOME_PKG = ECOINS_HOME_PREFIX + PKG_POSTFIX;

            }

        }


        /**
         * Unlike AdzPaths, most values here concatenate non-final static fields that start null,
         * so they are not compile-time constants. Each is computed once, when this annotation type
         * is first initialized, from whatever those fields hold then. A field still null gives a
         * string starting with null, for example TOKEN_URL would be null/token.php, and it never
         * changes afterwards.
         */
        public @interface ClientServiceAddresses {
            /**
             * Entries ending in an empty p= or id= value need a package name appended by the
             * caller. The others already end with a package name matching the store paths in
             * AdzPaths.
             */
            String AMAZON_URI = "amzn://apps/android?p=";
            String BETA_AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
            String BETA_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=place.datezone.beta.v1";
            String FULL_SEC_AMAZON_ADDRESS = "http://www.amazon.com/gp/mas/dl/android?p=";
            String FULL_SEC_PLAY_ADDRESS = "https://play.google.com/store/apps/details?id=";
            String LITE_AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=place.datezone.lite.v1";
            String LITE_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=place.datezone.lite.v1";
            String PRO_AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
            String PRO_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=place.datezone.pro.v1";
            String STANDARD_AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
            String STANDARD_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=place.datezone.standard.v1";
            String STANDARD_PLAY_STORE_URL2 = "https://play.google.com/store/apps/details?id=place.datezone.standard.v2";
            String UNCUT_AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
            String UNCUT_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

            /**
             * The only entry built on FULL_UNSECURE_CLIENT_SERVICE_ADDRESS. LOG_POST_URL below is
             * the same path on the secure address without a port.
             */
            String UNSEC_LOG_POST_URL = FULL_UNSECURE_CLIENT_SERVICE_ADDRESS
                    + AdzPaths.LOG_PATH;


            String LOG_POST_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.LOG_PATH;
            String URL_ALLOW_HUNTING = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.ALLOW_HUNTING_PATH;
            String URL_VERIFY_OTP = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.VERIFY_OTP_PATH;
            String GET_KNOWN_ISSUES_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.GET_KNOWN_ISSUES_PATH;
            String GET_IP_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_IP_PATH;
            String GET_NECESSARY_DATA = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.GET_NECESSARY_DATA;
            String USER_PKEYS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.USER_PKEYS;
            String USER_STATE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.USER_STATE_PATH;
            String SERVICES_STATE_PHP_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.SERVICE_STATE_PHP_PATH;
            String SERVICES_STATE_MYSQL_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.SERVICE_STATE_MYSQL_PATH;

            String SERVICES_STATE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                    + AdzPaths.SERVICE_STATE_PATH;

            String GET_LAST_TEST_APP_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.LAST_APP_PATH;

            String LITE_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.LITE_APK_PATH;
            String STANDARD_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.STANDARD_APK_PATH;
            String BETA_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.BETA_APK_PATH;
            String UNCUT_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.UNCUT_APK_PATH;
            String PRO_APK_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.PRO_APK_PATH;
            String TOKEN_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.TOKEN_PATH;
            String FELLOW_APP_LOGO_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.FELLOW_PLACE_LOGO_PATH;
            String LOCATION_DATA_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.LOCATION_DATA_PATH;
            /**
             * These three entries are the only ones here built on
             * FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT rather than the client-service address.
             */
            String ECOINS_TRACK_EVENTS_URL = FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT + AdzPaths.ECOINS_TRACK_EVENTS_PATH;
            String ECOINS_TRACK_INSTALLS_URL = FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT + AdzPaths.ECOINS_TRACK_INSTALLS_PATH;
            String ECOINS_API_URL = FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT + AdzPaths.ECOINS_API_PATH;
            String TRACK_INSTALLS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.TRACK_INSTALLS_PATH;
            String GET_ADS_LINKS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_AD_LINKS_PATH;
            String BITPAY_PAYMENTS_CALLBACKS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.BITPAY_PAYMENTS_CALLBACK_PATH;
            String GET_NEW_CODE_FROM_BALANCE = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_NEW_CODE_FROM_BALANCE_PATH;
            String STORE_CODE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.STORE_CODE_PATH;
            String CHANGELOG_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.CHANGELOG_PATH;
            String GET_LAST_APP_VERSION_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_CURRENT_APP_VERSION;
            String GET_NEW_REG_CODE = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_NEW_CODE_PATH;
            String GET_VALIDATE_REG_CODE = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.VALIDATE_REG_CODE;
            String GET_COLLAGE_URL2 = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_COLLAGE2;
            String GET_COLLAGE_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_COLLAGE;
            String GET_PROMOS_IMG_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_PROMOS_IMG;
            String GET_STATISTICS_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_STATISTICS;
            String GET_VACCOUNT_DATA_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_VACCOUNT_DATA;
            String GET_MESSAGES_URL = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.GET_MESSAGES;
            String MULTIPART_TEST = FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.MULTIPART_TEST;
            String ADZ_AUTO_TAGS =
                    FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT + AdzPaths.AUTO_TAGS;


        }

        /**
         * Relative paths, each starting with a slash, joined onto
         * FULL_SECURE_APP_SITE_ADDRESS_NO_PORT in DatezoneMobiAddresses.
         */
        public @interface TorvavikDatezonePaths {
            String SEARCH_PACKET_PATH = "/pl/pakiety-pl/9-pakiet-pus";
            String MAIL_PACKET_PATH = "/pl/pakiety-pl/8-pakiet-pum";
            String ACCOUNTING_PACKET_PATH = "/pl/pakiety-pl/13-pakiet-pam";
            String ADVERTS_PACKET_PATH = "/pl/pakiety-pl/11-pakiet-pua";
            String EMOJI_PACKET_PATH = "/pl/pakiety-pl/10-pakiet-pue";
            String SAVE_CONTENT_PACKET_PATH = "/pl/pakiety-pl/12-pakiet-puz";
            String REGISTER_NEW_ACCOUNT_PACKET_PATH = "/pl/pakiety-pl/20-pakiet-pur";
            String PACKET_TABLE_PATH = "/pl/dodatkowe-pakiety/tabela-cen-paczek";
            String TOS_PATH = "/pl/tos";
            String REGISTER_NEW_ACCOUNT_PATH = "/pl/moje-konto/rejestracja";
            String MORE_ABOUT_VCURRENCY = "/pl/dodatki-i-ulepszenia/zbieraj-datezonki";
            String SECURITY_RULES_PATH = "/security";
        }

        public @interface DatezoneMobiAddresses {
            /**
             * A complete literal address, so unlike the other entries here it does not depend on
             * the app-site field being set first.
             */
            String REGISTER_NEW_ECOINS_ACCOUNT_URL =
                    "https://rewards-app.example/index.php?a=register";


            /**
             * Computed when this type is first initialized; if
             * FULL_SECURE_APP_SITE_ADDRESS_NO_PORT is still null then, this is null followed by
             * SEARCH_PACKET_PATH.
             */
            String SEARCH_PACKET_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.SEARCH_PACKET_PATH;


            String MAIL_PACKET_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.MAIL_PACKET_PATH;

            String ACCOUNTING_PACKET_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.ACCOUNTING_PACKET_PATH;

            String ACCOUNT_REGISTRATION_PACKET_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.REGISTER_NEW_ACCOUNT_PACKET_PATH;

            String ADVERTS_PACKET_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.ADVERTS_PACKET_PATH;


            String EMOJI_PACKET_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.EMOJI_PACKET_PATH;

            String SAVE_CONTENT_PACKET_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.SAVE_CONTENT_PACKET_PATH;

            String REGISTER_NEW_ACCOUNT_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.REGISTER_NEW_ACCOUNT_PATH;

            String PACKET_TABLE_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.PACKET_TABLE_PATH;

            String DATEZONE_MOBI_TOS_ADDRESS =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.TOS_PATH;

            String MORE_ABOUT_VCURRENCY_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.MORE_ABOUT_VCURRENCY;

            String SECURITY_RULES_URL =
                    FULL_SECURE_APP_SITE_ADDRESS_NO_PORT +
                            TorvavikDatezonePaths.SECURITY_RULES_PATH;

        }


        /**
         * Names of callback groups, also gathered in CALLBACK_NAMES for iteration.
         */
        public interface CallbackNames {
            String CHARTBOOST_CALLBACKS = "chartboost_callbacks";
            String APPNEXT_CALLBACKS = "appnext_callbacks";
            String TAPJOY_CALLBACKS = "tapjoy_callbacks";
            String NATIVEX_CALLBACKS = "nativex_callbacks";
            String APPLOVIN_CALLBACKS = "applovin_callbacks";
            String FYBER_CALLBACKS = "fyber_callbacks";
            String ADCOLONY_CALLBACKS = "adcolony_callbacks";
            String ADCLICK_CALLBACKS = "adclick_callbacks";
            String INSTALLS_CALLBACKS = "installs_callbacks";

            /**
             * A double-brace anonymous ArrayList subclass filled with the nine names above in
             * declaration order. The interface field is final, but the list itself is mutable and
             * shared by every reader, so an add or remove through it is seen by all code reading
             * CALLBACK_NAMES.
             */
            List<String> CALLBACK_NAMES = new ArrayList<String>() {{
                add(CHARTBOOST_CALLBACKS);
                add(APPNEXT_CALLBACKS);
                add(TAPJOY_CALLBACKS);
                add(NATIVEX_CALLBACKS);
                add(APPLOVIN_CALLBACKS);
                add(FYBER_CALLBACKS);
                add(ADCOLONY_CALLBACKS);
                add(ADCLICK_CALLBACKS);
                add(INSTALLS_CALLBACKS);
            }};

        }

        /**
         * Adds two location request keys to those inherited from Params.
         */
        public interface LocParams extends Params {
            String LOCATION_GET = "gloc";
            String LOCATION_REPORT = "rloc";
        }

        /**
         * Adds activation request keys to those inherited from Params.
         */
        public interface ActivationParams extends Params {

            String VALIDATE_LICENSE = "vlic";
            String PACKET_ID = "packet_id";
            String SMS_OTP = "sms_otp";
            String ERROR = "error";
        }

        /**
         * Response keys. CREATE_DATE maps to created_at, not to a key spelled like the field name.
         */
        public interface ActivationJsonVal {

            String MESSAGE = "message";
            String RESPONSE_CODE = "response_code";
            String IS_AUTHORIZED = "is_authorized";
            String CREATE_DATE = "created_at";
            String SMS_OTP_SET = "sms_otp_set";
            String USER_LOGIN_SET = "user_login_set";
        }

    }


    /**
     * Page URLs computed when this type is first initialized. Most read
     * WebServer.FULL_SECURE_ADDRESS_WITH_PORT, a non-final field, so they keep the value it had at
     * that moment and do not follow a later reassignment.
     */
    public @interface DatezoneUrls {

        String DZ_COARSO_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + AsciiStrings.STRING_SLASH;
        String DZ_COARSO_SMALL_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.CONTACT_PATH;

        /**
         * Built on the Torvavik client-service address, not on the web server.
         */
        String REGISTRATION_PAGE =
                Torvavik.FULL_SECURE_CLIENT_SERVICE_ADDRESS_WITH_PORT + DatezonePaths.REGISTRATION_PATH;
        /**
         * COMMON_LISTS_PAGE and USER_PANEL_PAGE are built from the same path and so hold equal
         * strings.
         */
        String COMMON_LISTS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.USER_PANEL_PATH;
        String USER_PANEL_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.USER_PANEL_PATH;

        String PROFILE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.BASE_USERS_PATH;

        String LOGIN_PAGE_FULL = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.LOGIN_PATH;

        /**
         * The only page on the MQ CDN address. WebServer builds that address as a final field from
         * the domain, not from SERVER_NAME.
         */
        String NOTIFICATIONS_REQUEST_PAGE = WebServer.FULL_SECURE_MQ_CDN_ADDRESS_WITH_PORT + DatezonePaths.NOTIFICATION_REQUEST_PATH;

        /**
         * MY_ALBUMS_LIST_PAGE, ALBUM_MODE_GALLERY_PAGE and ALBUM_ACTION_PAGE end at the same empty
         * mode= parameter, so all three are equal strings until a caller appends a mode value.
         */
        String MY_ALBUMS_LIST_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.MY_ALBUM_LIST_PATH;

        String ALBUM_MODE_GALLERY_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ALBUM_MODE_GALLERY_PATH;

        String CHANGE_PASSWORD_PAGe = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.CHANGE_PASSWORD_PATH;

        String FILMS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILMS_PATH;

        String IMAGES_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.IMAGES_PATH;

        String BASE_USERS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.BASE_USERS_PATH;

        String ADD_TO_FRIENDS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ADD_TO_FRIENDS_PATH;

        String ADD_TO_FALLOWING_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ADD_TO_FALLOWING_PATH;

        String REVIEW_PICTURE_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.REVIEW_PICTURE_PATH;

        String RANKS_PAGE = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.RANKS_PATH;

        String FILM_LINKS = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILMS_LINKS_PATH;

        String PICTURES_LINKS =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PICTURES_LINKS_PATH;

        String ALBUM_ACTION_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.ALBUM_ACTION_PATH;

        String PHOTO_SHOW_COMMENTS_PRIVATE_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_SHOW_COMMENTS_PRIVATE_PATH;


        String FILM_SHOW_COMMENTS_PRIVATE_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_SHOW_COMMENTS_PRIVATE_PATH;


        String PHOTO_SHOW_COMMENTS_PUBLIC_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_SHOW_COMMENTS_PUBLIC_PATH;


        String FILM_SHOW_COMMENTS_PUBLIC_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_SHOW_COMMENTS_PUBLIC_PATH;


        String PHOTO_ADD_COMMENT_PRIVATE_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_ADD_COMMENT_PRIVATE_PATH;


        String FILM_ADD_COMMENT_PRIVATE_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_ADD_COMMENT_PRIVATE_PATH;


        String PHOTO_ADD_COMMENT_PUBLIC_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.PHOTO_ADD_COMMENT_PUBLIC_PATH;


        String FILM_ADD_COMMENT_PUBLIC_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.FILM_ADD_COMMENT_PUBLIC_PATH;

        String SAVE_ABOUT_ME_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SAVE_ABOUT_ME_PATH;

        String SEARCH_FETCH_COUNTRIES_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_COUNTRIES_PATH;

        String SEARCH_FETCH_REGIONS_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_REGIONS_PATH;

        String SEARCH_FETCH_PLACES_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_PLACES_PATH;

        String SEARCH_FETCH_DISTANCE_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_FETCH_DISTANCE_PATH;

        String SIMPLE_SEARCH_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SIMPLE_SEARCH_PATH;

        String SEARCH_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEARCH_PATH;

        /**
         * Ends with an empty id parameter, so the caller appends the id value; the AJAX variant
         * below has the same shape.
         */
        String SEND_MESSAGE_PART_LINK_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEND_MESSAGE_PART_LINK_PATH;

        String SEND_MESSAGE_PART_LINK_AJAX_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.SEND_MESSAGE_PART_LINK_AJAX_PATH;

        String USER_PANEL_RECEIVED_MAIL_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.USER_PANEL_RECEIVED_MAIL_PATH;

        String NOTIFICATIONS_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.NOTIFICATIONS_PATH;

        String NOTIFICATIONS_PREF_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.NOTIFICATIONS_PREF_PATH;

        String GET_ALL_MESSAGES_FOR_USER_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.GET_ALL_MESSAGES_FOR_USER_PATH;

        String LOGOUT_PAGE =
                WebServer.FULL_SECURE_ADDRESS_WITH_PORT + DatezonePaths.LOGOUT_PATH;

        /**
         * ROOT ends with a slash and INDEX appends index.php to it, giving the WITH_PORT address
         * followed by /index.php.
         */
        String ROOT = WebServer.FULL_SECURE_ADDRESS_WITH_PORT + "/";

        String INDEX = ROOT + "index.php";

        /**
         * A literal address, independent of WebServer and of any field set at run time.
         */
        String IMGCDN_ATTACHMENT_BEFORE_LINK_PAGE = "http://imgcdn.dating-app.example/attachments/";

    }


    /**
     * Each path starts with a slash. The ones ending in mode= or id= need a value appended after
     * they are joined to a base address.
     */
    public @interface DatezonePaths {
        // paths
        String USER_PANEL_RECEIVED_MAIL_PATH = "/panel/message_receive";
        String GET_ALL_MESSAGES_FOR_USER_PATH = "/index.php?action=user_panel&mode=pobierz_wszystkie_wiadomosci";
        String NOTIFICATIONS_PREF_PATH = "/index.php?action=user_panel&mode=zapisz_preferencje_powiadomienia";
        String NOTIFICATIONS_PATH = "/index.php?action=user_panel&mode=powiadomienia";
        String SEND_MESSAGE_PART_LINK_PATH = "/index.php?action=user_panel&mode=zapisz_wiadomosc_odebrane&id=";
        String SEND_MESSAGE_PART_LINK_AJAX_PATH = "/index.php?action=user_panel_ajax&mode=wyslij_wiadomosc_odebrane&id=";
        String LOGOUT_PATH = "/logout/";
        String SEARCH_PATH = "/index.php";
        String SIMPLE_SEARCH_PATH = "/index.php?action=szukaj";
        String SEARCH_FETCH_DISTANCE_PATH = "/index.php?action=szukaj_ajax&mode=zaladuj_odleglosci_dla_miasta";
        String SEARCH_FETCH_PLACES_PATH = "/index.php?action=szukaj_ajax&mode=zaladuj_miasta_dla_regionu";
        String SEARCH_FETCH_REGIONS_PATH = "/index.php?action=szukaj_ajax&mode=zaladuj_wojewodztwa_dla_kraju";
        String SEARCH_FETCH_COUNTRIES_PATH = "/search/simple/";
        String SAVE_ABOUT_ME_PATH = "/index.php?action=user_panel&mode=zapisz_o_mnie";
        String FILM_ADD_COMMENT_PUBLIC_PATH = "/index.php?action=datezone_ajax&mode=dodaj_komentarz_film_publiczny";
        String PHOTO_ADD_COMMENT_PUBLIC_PATH = "/index.php?action=datezone_ajax&mode=dodaj_komentarz_fotka_publiczna";
        String FILM_ADD_COMMENT_PRIVATE_PATH = "/index.php?action=datezone_ajax&mode=dodaj_komentarz_film_prywatny";
        String PHOTO_ADD_COMMENT_PRIVATE_PATH = "/index.php?action=datezone_ajax&mode=dodaj_komentarz_fotka_prywatna";
        String FILM_SHOW_COMMENTS_PUBLIC_PATH = "/index.php?action=datezone_ajax&mode=pokaz_komentarze_film_publiczny";
        String PHOTO_SHOW_COMMENTS_PUBLIC_PATH = "/index.php?action=datezone_ajax&mode=pokaz_komentarze_fotka_publiczna";
        String FILM_SHOW_COMMENTS_PRIVATE_PATH = "/index.php?action=datezone_ajax&mode=pokaz_komentarze_film_prywatny";
        String PHOTO_SHOW_COMMENTS_PRIVATE_PATH = "/index.php?action=datezone_ajax&mode=pokaz_komentarze_fotka_prywatna";
        String ALBUM_ACTION_PATH = "/index.php?action=user_panel&mode=";
        String PICTURES_LINKS_PATH = "/index.php?action=datezone_ajax&mode=sexfotka_ajax_profil_galerie";
        String FILMS_LINKS_PATH = "/index.php?action=datezone_ajax&mode=sexfotka_ajax_profil_filmy";
        String RANKS_PATH = "/rankings/";
        String REVIEW_PICTURE_PATH = "/index.php?action=datezone_ajax";
        String ADD_TO_FALLOWING_PATH = "/index.php?action=datezone&mode=dodaj_uzytkownika_do_ulubionych";
        String ADD_TO_FRIENDS_PATH = "/index.php?action=datezone&mode=zapros_uzytkownika_do_znajomych";
        String BASE_USERS_PATH = "/users/";
        String GROUPS_PATH = "/groups/";
        String CONTACT_PATH = "/contact/";
        String IMAGES_PATH = "/images/";
        String FILMS_PATH = "/videos/";
        String FRIENDS_PATH = "/friends/";
        String EMOJI_PATH = "/static/img/emoticon/";
        String CHANGE_PASSWORD_PATH = "/index.php?action=user_panel&mode=zmiana_hasla";
        String ALBUM_MODE_GALLERY_PATH = "/index.php?action=user_panel&mode=";
        String MY_ALBUM_LIST_PATH = "/index.php?action=user_panel&mode=";
        String NOTIFICATION_REQUEST_PATH = "/activity";
        String LOGIN_PATH = "/index.php?action=logowanie";
        String LOGIN_PATH2 = "/login";
        String REGISTRATION_PATH = "/signup.php";
        String USER_PANEL_PATH = "/index.php?action=user_panel";
        // end paths

    }


    /**
     * SERVER_NAME and the two FULL_SECURE_ADDRESS fields are not final: Classes sets them through
     * reflection once the project's web server domain is known.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class WebServer {


        // AlbumItemModes and AlbumModes use identical field names, so a reference must name its
        // interface; for example AlbumModes.AlbumModeFilms is albumy_filmy.
        public interface AlbumItemModes {
            String AlbumModePictures = "galeria";
            String AlbumModeFilms = "filmy";
        }

        public interface AlbumModes {
            String AlbumModePictures = "albumy_zdjec";
            String AlbumModeFilms = "albumy_filmy";
        }

        public static final String IMG_CDN_HOST = "imgcdn.";

        public static final String MQ_HOST = "mq.cdn.";

        public static final String IMG_DOT_CDN_HOST = "img.cdn.";

        public static final String TMP_SERVER_HOST = "tmp.cdn.";

        // A final field joined from TMP_SERVER_HOST and the domain at class initialization; it
        // does not use SERVER_NAME, so a later change to SERVER_NAME leaves it as it was.
        public static final String TMP_SERVER_NAME = TMP_SERVER_HOST + Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;

        // Non-final. Its starting value joins the host and domain names from Domains. The two
        // address fields below are derived from it once, at class initialization, so reassigning
        // SERVER_NAME alone leaves them on the old name.
        public static String SERVER_NAME = Domains.PROJECT_WEB_SERVER_HOST_NAME
                + Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;

        public static String FULL_SECURE_ADDRESS_NO_PORT = "https://" + SERVER_NAME;

        public static String FULL_SECURE_ADDRESS_WITH_PORT = FULL_SECURE_ADDRESS_NO_PORT
                + ":443";

        public static final String MQ_SERVER_NAME = MQ_HOST
                + Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;

        public static final String FULL_SECURE_MQ_CDN_ADDRESS_WITH_PORT = "https://"
                + MQ_SERVER_NAME + ":443";

        public static final String IMGCDN_SERVER_NAME = IMG_CDN_HOST
                + Domains.PROJECT_WEB_SERVER_DOMAIN_NAME;

        public static final String FULL_SECURE_IMGCDN_SERVER_NAME_NO_PORT = "https://"
                + IMGCDN_SERVER_NAME;

        public static final String FULL_SECURE_IMGCDN_SERVER_NAME_WITH_PORT = FULL_SECURE_IMGCDN_SERVER_NAME_NO_PORT + ":443";

        // Final and computed from SERVER_NAME's starting value, so unlike
        // FULL_SECURE_ADDRESS_WITH_PORT it cannot be replaced later and keeps the original name
        // with port 443.
        public static final String DATEZONE_AUTHORITY = SERVER_NAME + ":443";


    }


    /**
     * Constants for one external host in an annotation type, like the other holders. Every value
     * is a compile-time constant, so it is copied into the classes that use it.
     */
    @SuppressWarnings("WeakerAccess")
    public @interface Dotpay {
        String DOTPAY_HOST = "ssl.";
        String DOTPAY_SERVER_NAME = "dotpay.pl";
        String FULL_SEC_DOTPAY_ADDRESS_NO_PORT = "https://" + DOTPAY_HOST + DOTPAY_SERVER_NAME;
        String FULL_SEC_DOTPAY_ADDRESS = FULL_SEC_DOTPAY_ADDRESS_NO_PORT
                + ":443";
        String DOTPAY_ADDRESS = DOTPAY_HOST + DOTPAY_SERVER_NAME;

        public @interface DotpayAddressesPaths {
            String CHECK_CODE_PATH = "/check_code.php";
            String CHECK_CODE_FULL_INFO_PATH = "/check_code_fullinfo.php";
        }

        @interface DotpayAddressesProperties {
            String CODE = "code";
            String TYPE = "type";
            String DEL = "del";
            String ID = "id";
            String CHECK = "check";
        }

        @interface DotpayAddresses {
            /**
             * Joins the full address with port to CHECK_CODE_FULL_INFO_PATH, not to
             * CHECK_CODE_PATH.
             */
            String CHECK_CODE = FULL_SEC_DOTPAY_ADDRESS +
                    DotpayAddressesPaths.CHECK_CODE_FULL_INFO_PATH;
        }
    }
}
