/*
 * Holds the app's network address tables: domain names, name-server host names and their IP
 * addresses, and a name-to-url pool. It also has helpers that compare two urls while ignoring
 * scheme, host or query. The static block fills the host-to-IP map and creates the pool, which
 * must exist before setURL or getURL runs. getURL can pass a stored url through
 * SchemeAuthorityOnEnsureUrl along with the secure and port flags, while getOrgURL skips that
 * step.
 */
package pl.torvavik.projects.android.datezone.network;

import android.net.Uri;
import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.projects.android.datezone.parsers.SchemeAuthorityOnEnsureUrl;

public class URLSV {



    /**
     * The fields initialized to null are not final: Classes sets them through reflection from the
     * project delegate (a static final field can't be written that way).
     */
    public static final class Domains{
        public static final String CEPHEUS_DOMAIN_NAME = "secondary.example";

        public static final String TORVAVIK_DOMAIN_NAME = "primary.example";

        public static String PROJECT_WEB_SERVER_DOMAIN_NAME = null;
        public static String PROJECT_WEB_SERVER_HOST_NAME = null;
        public static String APP_SITE_DOMAIN_NAME = null;
        public static String APP_SITE_HOST_NAME = null;

        public static String CLIENT_SERVICE_DOMAIN_NAME = null;
        public static String CLIENT_SERVICE_HOST_NAME = null;

        public static String ECOINS_SERVICE_DOMAIN_NAME = null;
        public static String ECOINS_SERVICE_HOST_NAME = null;


    }

    @Keep
    protected @interface NameServerNames{

        /**
         * Concatenated from the Domains constants, so these are compile-time constants too.
         */
        String NS1_CEPHEUS_PL = "ns1."+ Domains.CEPHEUS_DOMAIN_NAME;
        String NS1_TORVAVIK_PL ="ns1."+ Domains.TORVAVIK_DOMAIN_NAME;
        String NS1_GOOGLE = "google-public-dns-a.google.com";
        String NS2_GOOGLE = "google-public-dns-b.google.com";
    }

    @Keep
    public @interface NameServerNamesIp{

        String NS1_CEPHEUS_PL = "203.0.113.20";
        String NS1_TORVAVIK_PL ="203.0.113.10";
        /**
         * The address of the DNS probe; the setting smsfree.dns.probe points it elsewhere (the
         * replacement hosts point it at this machine).
         */
        String NS1_GOOGLE = System.getProperty("smsfree.dns.probe", "8.8.8.8");
        String NS2_GOOGLE = "8.8.4.4";
    }
    /**
     * Keys are the NameServerNames host names, and values are the matching NameServerNamesIp
     * addresses.
     */
    private static final Map<String,String> _IP_DNS_MAP;

    static {
        _IP_DNS_MAP = new HashMap<>(5);
        _IP_DNS_MAP.put(NameServerNames.NS1_TORVAVIK_PL, NameServerNamesIp.NS1_TORVAVIK_PL);
        _IP_DNS_MAP.put(NameServerNames.NS1_CEPHEUS_PL, NameServerNamesIp.NS1_CEPHEUS_PL);
        _IP_DNS_MAP.put(NameServerNames.NS1_GOOGLE, NameServerNamesIp.NS1_GOOGLE);
        _IP_DNS_MAP.put(NameServerNames.NS2_GOOGLE, NameServerNamesIp.NS2_GOOGLE);

        // Assigned here although declared below. A final field may be assigned by simple name
        // before its declaration, and the static block runs before any pool access.
        _urlsPool = new HashMap<>();
        URLS.setURL("url_get_external_ip","https://secondary.example/?a=get_ip");
    }

    private static final Map<String, String> _urlsPool;

    /**
     * Scheme and host are ignored, so two urls on different hosts with path /x and query q=1
     * compare equal. A null path matches only a null path.
     */
    public static boolean comparePathAndQueryExceptSchemeAndHost(String u1, String u2) {
        Uri url1 = Uri.parse(u1);
        Uri url2 = Uri.parse(u2);
        String path1 = url1.getPath();
        String path2 = url2.getPath();
        return (path1 == null ? path2 == null : path1.equals(path2))
                && isSameQuery(url1.getQuery(), url2.getQuery());
    }

    public static boolean comparePathAndQueryExceptScheme(String u1, String u2) {
        // Full comparison of host, path and query.
        return comparePathExceptScheme(u1, u2, false, true);
    }

    public static boolean comparePathExceptSchemeAndQuery(String u1, String u2) {
        // Same as above, but any query is accepted.
        return comparePathExceptScheme(u1, u2, false, false);
    }

    public static boolean comparePathExceptScheme(String u1, String u2,
                                                  boolean onlyDomain, boolean compareQuery) {
        boolean result = true;
        Uri url1 = Uri.parse(u1);
        Uri url2 = Uri.parse(u2);
        String host1 = url1 != null ? url1.getHost() : null;
        // domena bez przedrostka "www." porównywana tylko w trybie samej domeny
        String domain1 = host1 != null && host1.startsWith("www.") ? host1.substring(4) : host1;
        String host2 = url2 != null ? url2.getHost() : null;
        String domain2 = host2 != null && host2.startsWith("www.") ? host2.substring(4) : host2;
        if (onlyDomain) {
            result = (domain1 != null && domain1.equals(domain2));
        } else {
            result = (
                            host1 != null && host1.equals(host2)
                                    && url1.getPath().equals(url2.getPath()))
                            && (!compareQuery || isSameQuery(url1.getQuery(), url2.getQuery())
                    );
        }
        return result;
    }

    private static boolean isSameQuery(String q1, String q2) {
        // Two null queries match; a null query never matches a non-null one.
        return (q1 == null && q2 == null) || (q1 != null && q1.equals(q2));
    }


    @Keep
    @NonNull
    public static Map<String,String> getIPsMap(){
        // Returns the map itself, so changes made through it affect every later caller.
        return _IP_DNS_MAP;
    }

    @Keep
    public static void setURL(String name, String url) {
        // A second call with the same name replaces the earlier url.
        _urlsPool.put(name, url);
    }

    @Keep
    public static String getURL(String name, boolean secure, boolean withPort) {
        // Always passes ensure as true.
        return getURL(name, true, secure, withPort);
    }

    @Keep
    public static String getOrgURL(String name) {
        // The url as setURL stored it, not ensured.
        return getURL(name, false, false, false);
    }

    @Keep
    public static String getURL(String name, boolean ensure, boolean secure, boolean withPort) {
        // An unknown name yields null, which still goes to the ensure step when ensure is true.
        String url = _urlsPool.get(name);
        return ensure ? SchemeAuthorityOnEnsureUrl.get().getUrl(url, secure, withPort) : url;
    }
}
