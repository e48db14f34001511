/*
 * Builds the query string sent with session requests. It holds the action, the current user's
 * login, the app version values, the device name, id and MAC, the external IP version and value, a
 * millisecond timestamp, and any extra parameters appended last. All values come from the session
 * manager's settings and current user, so two calls differ at least in the timestamp.
 */
package pl.torvavik.projects.android.datezone.network;

import android.net.Uri;

import pl.torvavik.base.common.annotations.threads.NonMainThread;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.network.consts.Actions;

public class HelperQuery {
    @NonMainThread
    public static String getSessionManagerQuery(ISessionManager  sessionManager,@Actions String action) {
        // Without extra parameters, the tail of the query is empty.
        return getSessionManagerQuery(sessionManager,action,null);
    }

    @NonMainThread
    public static String getSessionManagerQuery(ISessionManager  sessionManager,@Actions String action,String addQueryParams) {
        // getCurrentUser() must return a user here, because its login is read next.
        ISettings settings = sessionManager.getSettings();
        IBaseData userAccount = sessionManager.getCurrentUser().getBaseData();
        String userLogin = userAccount.getLogin();
        // Pairs are joined unencoded, so free-text values go through Uri.encode here, while the
        // action and the numeric version code pass as they are. addQueryParams is appended
        // verbatim, and null is replaced by AsciiStrings.STRING_EMPTY.
        String query = UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("a",action),UtilsHttp.getPairUnEncoded("user_login",Uri.encode(userLogin)),

                UtilsHttp.getPairUnEncoded("vc",String.valueOf(settings.getVersionCode())),
                UtilsHttp.getPairUnEncoded("vv",Uri.encode(settings.getVariantWithVersion())),
                UtilsHttp.getPairUnEncoded("vvc",Uri.encode(settings.getVersionVariantCode())),

                UtilsHttp.getPairUnEncoded("device_name",
                        Uri.encode(settings.getDeviceSafe().getName())),
                UtilsHttp.getPairUnEncoded("device_id",
                        Uri.encode(settings.getDeviceSafe().getId())),
                UtilsHttp.getPairUnEncoded("device_mac",
                        Uri.encode(settings.getDeviceSafe().getMAC())),
                UtilsHttp.getPairUnEncoded("ip_version",
                        Uri.encode(settings.getDeviceSafe().getExternalVersionIP())),
                UtilsHttp.getPairUnEncoded("ip_value",
                        Uri.encode(settings.getDeviceSafe().getExternalIP())),
                UtilsHttp.getPairUnEncoded("tstamp",String.valueOf(System.currentTimeMillis())), addQueryParams==null? AsciiStrings.STRING_EMPTY:addQueryParams);
        return query;
    }
}
