/*
 * Replacement for the rewards / eCoins API (https://[test.]rewards-app.example/api.php?v=1.0) and
 * the client service's api.php (https://[test.]service.example/api.php?v=1.0): the links the apps
 * fetch at start-up, the ad-unit configuration, app and user sign-in, sign-up, daily check-in and
 * settings export / import. It answers from the data in stubs/servers/data (registered apps,
 * links, ad units, accounts with their groups, the user's text for each code) and from what it
 * is sent (accounts, check-ins, exported settings, events).
 * Every answer has the API's envelope: {"result": ..., "error": {"ec": status, "ecm": code,
 * "eclt": the user's text for the code}}.
 */
package replacement;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiServer implements ReplacementServers.Server {

    /** An eCoins account as the server holds it. */
    public static final class Account {
        public final String userName;
        final String password;
        public final String email;
        public final String name;
        public int coins;
        LocalDate lastCheckIn;
        /** The exported settings: preference file name -> its gzipped, Base64 content. */
        JSONObject exportedSettings;
        /** The user's groups (ISUser.UserType values as text, e.g. "32" for a tester). */
        final List<String> groups = new ArrayList<>();
        /** Credits and debits: {a, amount, tstamp (unix s), state}. */
        final List<JSONObject> history = new ArrayList<>();
        /** Unix seconds of each user sign-in. */
        final List<Long> signIns = new ArrayList<>();

        Account(String userName, String password, String email, String name) {
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.name = name;
        }
    }

    private final JSONObject data;
    private final Map<String, String> appSecrets = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    /** session cookie -> app id */
    private final Map<String, String> sessions = new HashMap<>();
    /** caller address -> app id of the last app sign-in from there */
    private final Map<String, String> lastAppByAddress = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    ApiServer(File dataDir) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "api.json").toPath()), StandardCharsets.UTF_8));
        JSONObject apps = data.getJSONObject("apps");
        for (java.util.Iterator<String> ids = apps.keys(); ids.hasNext(); ) {
            String appId = ids.next();
            // the apps' secret is the MD5 of their developer's pass phrase
            appSecrets.put(appId, md5(apps.getString(appId)));
        }
        JSONArray given = data.optJSONArray("accounts");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject a = given.getJSONObject(i);
            Account account = new Account(a.getString("user_name"), a.getString("password"), a.optString("email"), a.optString("name"));
            JSONArray groups = a.optJSONArray("user_groups");
            for (int g = 0; groups != null && g < groups.length(); g++) account.groups.add(groups.getString(g));
            accounts.put(account.userName, account);
        }
    }

    public synchronized Account account(String userName) {
        return accounts.get(userName);
    }

    /** The account when the password is its own, else null. */
    public synchronized Account signIn(String userName, String password) {
        Account account = userName == null ? null : accounts.get(userName);
        return account != null && account.password.equals(password) ? account : null;
    }

    /** Takes coins from the account's balance; false (and nothing taken) when it has too few. */
    public synchronized boolean takeCoins(Account account, int coins) {
        if (coins <= 0 || account.coins < coins) return false;
        account.coins -= coins;
        try {
            account.history.add(new JSONObject().put("a", "exchange").put("amount", String.valueOf(-coins))
                    .put("tstamp", String.valueOf(System.currentTimeMillis() / 1000L)).put("state", "1"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The account's credits and debits since the given unix second. */
    public synchronized List<JSONObject> history(Account account, long sinceUnix) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject h : account.history) if (Long.parseLong(h.optString("tstamp", "0")) >= sinceUnix) result.add(h);
        return result;
    }

    /** The account's sign-ins since the given unix second. */
    public synchronized List<Long> signIns(Account account, long sinceUnix) {
        List<Long> result = new ArrayList<>();
        for (Long t : account.signIns) if (t >= sinceUnix) result.add(t);
        return result;
    }

    public synchronized void recordEvent(JSONObject event) {
        events.add(event);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public synchronized ReplacementServers.Reply serve(ReplacementServers.Request request) throws Exception {
        String g = request.param("g");
        String a = request.param("a");
        String s = request.param("s");
        if ("data".equals(g)) {
            return data(request, a, s);
        }
        String key = a + "/" + s;
        switch (key) {
            case "auth/app": return authApp(request);
            case "auth/user": return app(request) == null ? unauthorised() : authUser(request);
            case "register/user": return app(request) == null ? unauthorised() : register(request);
            case "account/check_in": return app(request) == null ? unauthorised() : checkIn(request);
            case "settings/export": return app(request) == null ? unauthorised() : exportSettings(request);
            case "settings/import": return app(request) == null ? unauthorised() : importSettings(request);
            case "send/activation": return app(request) == null ? unauthorised() : resendActivation(request);
            default: return envelope(null, 404, 404);
        }
    }

    private ReplacementServers.Reply data(ReplacementServers.Request request, String a, String s) throws Exception {
        String appId = request.param("app_id");
        boolean appKnown = appId != null && appSecrets.containsKey(appId)
                && appSecrets.get(appId).equalsIgnoreCase(String.valueOf(request.param("app_secret")));
        switch (a + "/" + s) {
            case "android/get_pkg_data":
                return appKnown ? envelope(new JSONObject().put("links", data.getJSONObject("sys_links")), 200, 0)
                        : unauthorised();
            case "web/get_links":
                return appKnown ? envelope(new JSONObject().put("links", data.getJSONObject("web_links")), 200, 0)
                        : unauthorised();
            case "mopub/get_units":
                return envelope(data.getJSONObject("ad_units"), 200, 0);
            case "mopub/get_state":
                return envelope(data.getJSONObject("ad_state"), 200, 0);
            default:
                if ("tracking".equals(a)) {
                    JSONObject event = new JSONObject().put("s", s);
                    for (Map.Entry<String, String> pair : request.form.entrySet()) {
                        event.put(pair.getKey(), pair.getValue());
                    }
                    events.add(event);
                    return envelope(new JSONObject().put("stored", events.size()), 200, 0);
                }
                return envelope(null, 404, 404);
        }
    }

    private ReplacementServers.Reply authApp(ReplacementServers.Request request) throws Exception {
        String appId = request.param("app_id");
        String secret = request.param("app_secret");
        if (appId == null || secret == null || !secret.equalsIgnoreCase(appSecrets.get(appId))) {
            return envelope(null, 417, 533);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, appId);
        lastAppByAddress.put(request.remoteIp, appId);
        return envelope(new JSONObject().put("app_id", appId), 200, 531)
                .header("Set-Cookie", "api_session=" + session + "; Path=/");
    }

    /** The app signed in for this call: by its session cookie, else the last one from its address. */
    private String app(ReplacementServers.Request request) {
        String session = request.cookies.get("api_session");
        String app = session != null ? sessions.get(session) : null;
        return app != null ? app : lastAppByAddress.get(request.remoteIp);
    }

    private ReplacementServers.Reply authUser(ReplacementServers.Request request) throws Exception {
        Account account = accounts.get(request.param("user_name"));
        if (account == null || !account.password.equals(request.param("user_password"))) {
            return envelope(null, 417, 532);
        }
        account.signIns.add(System.currentTimeMillis() / 1000L);
        return envelope(accountJson(account), 200, 521);
    }

    private ReplacementServers.Reply register(ReplacementServers.Request request) throws Exception {
        String userName = request.param("user_name");
        String password = request.param("user_password");
        String email = request.param("user_email");
        if (userName == null || userName.trim().length() < 3 || password == null || password.length() < 4) {
            return envelope(null, 417, 604);
        }
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return envelope(null, 417, 603);
        }
        if (accounts.containsKey(userName)) {
            return envelope(null, 417, 602);
        }
        Account account = new Account(userName, password, email, request.param("name"));
        accounts.put(userName, account);
        return envelope(accountJson(account), 200, 601);
    }

    private ReplacementServers.Reply checkIn(ReplacementServers.Request request) throws Exception {
        Account account = accounts.get(request.param("user_name"));
        if (account == null) {
            return envelope(null, 417, 532);
        }
        LocalDate today = LocalDate.now();
        if (!today.equals(account.lastCheckIn)) {
            account.lastCheckIn = today;
            account.coins += data.optInt("check_in_coins", 10);
            account.history.add(new JSONObject().put("a", "daily_check_in").put("amount", String.valueOf(data.optInt("check_in_coins", 10)))
                    .put("tstamp", String.valueOf(System.currentTimeMillis() / 1000L)).put("state", "1"));
            return envelope(accountJson(account), 200, 541);
        }
        return envelope(accountJson(account), 200, 542);
    }

    private ReplacementServers.Reply exportSettings(ReplacementServers.Request request) throws Exception {
        Account account = accounts.get(request.param("user_name"));
        String value = request.param("value");
        if (account == null || value == null || value.isEmpty()) {
            return envelope(null, 417, 532);
        }
        // the app sends {"<preference file name>": "<its gzipped, Base64 content>", ...}
        account.exportedSettings = new JSONObject(value);
        return envelope(new JSONObject().put("size", value.length()), 200, 541);
    }

    private ReplacementServers.Reply importSettings(ReplacementServers.Request request) throws Exception {
        Account account = accounts.get(request.param("user_name"));
        if (account == null || account.exportedSettings == null) {
            return envelope(null, 417, 532);
        }
        // the files as the app reads them back: an array of {file_name, file_blob}
        JSONArray files = new JSONArray();
        for (java.util.Iterator<String> names = account.exportedSettings.keys(); names.hasNext(); ) {
            String name = names.next();
            files.put(new JSONObject().put("file_name", name).put("file_blob", account.exportedSettings.getString(name)));
        }
        return envelope(new JSONObject().put("value", files), 200, 541);
    }

    private ReplacementServers.Reply resendActivation(ReplacementServers.Request request) throws Exception {
        Account account = accounts.get(request.param("user_name"));
        return account == null ? envelope(null, 417, 532) : envelope(new JSONObject().put("sent_to", account.email), 200, 612);
    }

    private static JSONObject accountJson(Account account) throws Exception {
        return new JSONObject().put("user_name", account.userName).put("name", account.name)
                .put("email", account.email).put("coins", account.coins).put("user_groups", new JSONArray(account.groups));
    }

    private ReplacementServers.Reply unauthorised() throws Exception {
        return envelope(null, 200, 533);
    }

    private ReplacementServers.Reply envelope(Object result, int ec, int ecm) throws Exception {
        JSONObject json = new JSONObject();
        if (result != null) json.put("result", result);
        json.put("error", new JSONObject().put("ec", ec).put("ecm", ecm)
                .put("eclt", data.getJSONObject("messages").optString(String.valueOf(ecm), null)));
        return ReplacementServers.Reply.json(json.toString());
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
