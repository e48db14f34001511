/*
 * Composes request query strings for app credentials, user credentials and an action/sub-action
 * pair. Each larger query joins a smaller one with extra pairs through UtilsHttp.
 */
package pl.torvavik.projects.android.common.parsers;

import pl.torvavik.base.common.network.http.UtilsHttp;

/**
 * Builds query strings from unencoded pairs, so values must already be URL-safe, except the user
 * name and password of getUserQuery. Pairs are joined in argument order.
 */
public class RequestHelper {

    public static String getAuthAppQuery(String appId, String appSecret) {
        // The pairs a and s, set to auth and app, come first, followed by app_id and app_secret.
        return getActionSubActionRestQuery("auth", "app", getAuthAppParamsQuery(appId, appSecret));
    }

    public static String getAuthAppParamsQuery(String appId, String appSecret) {
        return UtilsHttp.joinPairs(getAppIdQuery(appId),
                UtilsHttp.getPairUnEncoded("app_secret", appSecret));
    }

    public static String getUserQueryRest(String userName, String password, String restQuery) {
        return UtilsHttp.joinPairs(getUserQuery(userName, password), restQuery);
    }

    /**
     * Only these two values go through the encoding pair helper; every other helper here builds
     * unencoded pairs.
     */
    public static String getUserQuery(String userName, String password) {
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairEncodedQuiet("user_name", userName),
                UtilsHttp.getPairEncodedQuiet("user_password", password)
        );

    }

    public static String getActionSubActionQuery(String action, String subAction) {
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("a", action),
                UtilsHttp.getPairUnEncoded("s", subAction)
        );
    }

    /**
     * The rest query is joined after the action and sub-action pairs.
     */
    public static String getActionSubActionRestQuery(String action, String subAction,String restQuery) {
        return UtilsHttp.joinPairs(getActionSubActionQuery(action,subAction),restQuery);
    }

    public static String getAppIdQuery(String appId) {
        return UtilsHttp.getPairUnEncoded("app_id", appId);
    }
}
