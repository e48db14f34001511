/*
 * Replacement for the client service (https://[test.]service.example, URLS.Torvavik.
 * ClientServiceAddresses and AdzPaths; its api.php is ApiServer's). It answers from what it is
 * sent and from its own data in stubs/servers/data/client_service.json:
 *   /services/user/user_state.php   a=ss stores a user's state, a=gs returns it
 *   /get_statistics.php             action=gc counts the users by their stored state
 *   /remote_keys.php                a=pk stores a user's public key, a=gk returns it,
 *                                   a=ms queues an encrypted message for its recipient
 *   /get_messages.php               a=gm hands a user the messages queued for them (once)
 *   /report/location.php            a=rloc stores a location fix, a=gloc returns the last one
 *                                   (only while its owner permits reporting)
 *   /allow_hunting.php              a=as stores a user's agreement, a=ag returns it
 *   /token.php                      a=uts stores a user's push token
 *   /signup.php                     registration form: creates the account on the dating site
 *   /store_code.php                 a=sc binds an access code to an e-mail address
 *   /validate.php                   a=vlic checks a licence key it holds; otherwise checks an
 *                                   access code with its e-mail address (valid_ms = seconds in use,
 *                                   and the code)
 *   /get_new_code.php               issues an access code only for a payment the payment
 *                                   stand-ins confirm (they confirm none: unpaid)
 *   /get_new_code_from_balance.php  issues a code for eCoins taken from the account's balance
 *   /verify_sms_otp.php             a=ap checks an SMS one-time code it holds (response_code -1
 *                                   unknown, -2 another user's, -96 another packet's, 1 / 2 activated)
 *   /get_vaccount_data.php          an eCoins account's balance (gab), ad clicks (grc), registered
 *                                   events (gre) and sign-ins (grul), from what ApiServer was told
 *   /services/state.php             a=ssus stores the state of a device's services
 *   /services/data/get_changelog.php (a=gcl), /services/data/current_version.php
 *   /services/data/get_known_issues.php, get_ip.php, get_data.php, /get_tags.php,
 *   /get_promos.php (+ the promo images under /assets/), /logs/getlogs.php (log upload),
 *   /services/tracking/app_events.php (eCoins account sync), app_installs.php (an install, counted
 *   among the account's registered events), /pp/bitpay.php (invoice callback).
 *   /ads/get_links.php              the ad links it holds (image and target), for a variant if named
 *   /callbacks/track_installs.php   stores an install report (package, user, action), a=gi lists them
 *   /app/<name>.apk                 the variant's package (PRO/BETA/STANDARD/LITE/UNCUT, beta.test):
 *                                   an archive naming the package and the version it holds
 *   /services/test/php-connection.php, mysql-connection.php: the service's health and what it
 *                                   holds; test_multipart.php: the parts it was sent, by name and size
 * On the unsecured host (http://unsec-[test.]service.example:80) it takes the log upload only.
 * Nothing here leaves this machine.
 */
package replacement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClientServiceServer implements ReplacementServers.Server {

    /** Largest log upload it takes (bytes); a larger one is answered with 414. */
    static final int MAX_LOG_UPLOAD = 2 * 1024 * 1024;

    /** A user's state as last reported. */
    static final class UserState {
        int state;
        String deviceName;
        long tstampS;
    }

    /** An access code and the e-mail address it is bound to. */
    static final class Code {
        final String code;
        final String email;
        final String type;
        final long validFromUnix;

        Code(String code, String email, String type, long validFromUnix) {
            this.code = code;
            this.email = email;
            this.type = type;
            this.validFromUnix = validFromUnix;
        }
    }

    /** An uploaded log: the report and the compressed log file. */
    public static final class LogUpload {
        public final String report;
        public final int logBytes;
        public final long receivedAt;

        LogUpload(String report, int logBytes) {
            this.report = report;
            this.logBytes = logBytes;
            this.receivedAt = System.currentTimeMillis();
        }
    }

    private final JSONObject data;
    private final ApiServer api;
    private final DatingSiteServer site;
    private final PaymentsServer payments;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, UserState> states = new HashMap<>();
    private final Map<String, JSONObject> keys = new HashMap<>();
    private final Map<String, List<JSONObject>> mailboxes = new HashMap<>();
    private final Map<String, JSONObject> locations = new HashMap<>();
    private final Map<String, Boolean> agreements = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    /** one-time codes already used for their activation */
    private final Set<String> usedOtps = new HashSet<>();
    private final Map<String, JSONObject> invoices = new LinkedHashMap<>();
    private final List<LogUpload> logs = new ArrayList<>();
    private final Map<String, byte[]> assets = new HashMap<>();
    /** device id -> service name -> reported version */
    private final Map<String, Map<String, String>> serviceStates = new HashMap<>();
    /** install reports sent to /callbacks/track_installs.php, in order */
    private final List<JSONObject> installs = new ArrayList<>();

    ClientServiceServer(File dataDir, ApiServer api, DatingSiteServer site, PaymentsServer payments) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "client_service.json").toPath()),
                StandardCharsets.UTF_8));
        this.api = api;
        this.site = site;
        this.payments = payments;
    }

    public synchronized List<LogUpload> logs() {
        return new ArrayList<>(logs);
    }

    @Override
    public synchronized ReplacementServers.Reply serve(ReplacementServers.Request request) throws Exception {
        String a = request.param("a");
        if (request.host.startsWith("unsec-") && !request.path.equals("/logs/getlogs.php")) {
            return new ReplacementServers.Reply(404, "text/plain; charset=utf-8", "no such page on the unsecured host: " + request.path);
        }
        switch (request.path) {
            case "/services/user/user_state.php": return "ss".equals(a) ? setState(request) : "gs".equals(a) ? getState(request) : bad(a);
            case "/get_statistics.php": return "gc".equals(request.param("action")) ? statistics() : bad(request.param("action"));
            case "/remote_keys.php":
                if ("pk".equals(a)) return putKey(request);
                if ("gk".equals(a)) return getKey(request);
                if ("ms".equals(a)) return queueMessage(request);
                return bad(a);
            case "/get_messages.php": return "gm".equals(a) ? fetchMessages(request) : bad(a);
            case "/report/location.php": return "rloc".equals(a) ? putLocation(request) : "gloc".equals(a) ? getLocation(request) : bad(a);
            case "/allow_hunting.php": return "as".equals(a) ? setAgreement(request) : "ag".equals(a) ? getAgreement(request) : bad(a);
            case "/token.php": return "uts".equals(a) ? putToken(request) : bad(a);
            case "/signup.php": return signUp(request);
            case "/store_code.php": return "sc".equals(a) ? storeCode(request) : bad(a);
            case "/validate.php": return "vlic".equals(a) ? validateLicence(request) : validateCode(request);
            case "/get_new_code.php": return newCode(request);
            case "/get_new_code_from_balance.php": return newCodeFromBalance(request);
            case "/verify_sms_otp.php": return "ap".equals(a) ? verifyOtp(request) : bad(a);
            case "/services/data/get_known_issues.php": return knownIssues(request);
            case "/services/data/get_ip.php": return ReplacementServers.Reply.text(request.remoteIp);
            case "/services/data/get_data.php": return ReplacementServers.Reply.json(new JSONObject()
                    .put("result", data.getJSONObject("necessary_data")).toString());
            case "/get_tags.php": return ReplacementServers.Reply.json(data.getJSONObject("tags").toString());
            case "/get_promos.php": return promo(request);
            case "/logs/getlogs.php": return "send_logs".equals(request.query.get("action")) ? logUpload(request) : bad(request.query.get("action"));
            case "/services/tracking/app_events.php": return trackEvents(request, "app_events");
            case "/services/tracking/app_installs.php": return trackEvents(request, "app_installs");
            case "/pp/bitpay.php": return bitPayCallback(request);
            case "/get_vaccount_data.php": return accountData(request);
            case "/services/state.php": return "ssus".equals(a) ? serviceState(request) : bad(a);
            case "/services/data/get_changelog.php": return "gcl".equals(a) ? changelog(request) : bad(a);
            case "/services/data/current_version.php": return currentVersion(request);
            case "/ads/get_links.php": return adLinks(request);
            case "/callbacks/track_installs.php": return "gi".equals(a) ? installs(request) : trackInstall(request);
            case "/services/test/php-connection.php": return ReplacementServers.Reply.json(new JSONObject().put("result",
                    new JSONObject().put("php", "ok").put("tstamp", System.currentTimeMillis() / 1000L)).toString());
            case "/services/test/mysql-connection.php": return storeState();
            case "/services/test/test_multipart.php": return multipartEcho(request);
            default:
                if (request.path.startsWith("/app/") && request.path.endsWith(".apk")) return apk(request.path.substring("/app/".length()));
                if (request.path.startsWith("/assets/")) return asset(request.path.substring("/assets/".length()));
                return new ReplacementServers.Reply(404, "text/plain; charset=utf-8", "no such page: " + request.path);
        }
    }

    // region user state, keys, messages, location

    private ReplacementServers.Reply setState(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        Integer state = integer(request.param("state"));
        if (login == null || state == null) return error(417, "user_login and state are required");
        UserState s = states.computeIfAbsent(login, k -> new UserState());
        s.state = state;
        s.deviceName = request.param("device_name");
        s.tstampS = System.currentTimeMillis() / 1000L;
        return ReplacementServers.Reply.json(new JSONObject().put("result", stateJson(login, s)).toString());
    }

    private ReplacementServers.Reply getState(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        UserState s = login == null ? null : states.get(login);
        if (s == null) return error(404, "no state reported for this user");
        return ReplacementServers.Reply.json(new JSONObject().put("result", stateJson(login, s)).toString());
    }

    /** user_state_count{state}: how many users are in that state (-1 and 1 always listed). */
    private ReplacementServers.Reply statistics() throws Exception {
        JSONObject counts = new JSONObject();
        for (int state : new int[]{-1, 1}) counts.put("user_state_count" + state, new JSONObject().put("state", state).put("state_count", 0));
        for (UserState s : states.values()) {
            JSONObject count = counts.optJSONObject("user_state_count" + s.state);
            if (count == null) counts.put("user_state_count" + s.state, count = new JSONObject().put("state", s.state).put("state_count", 0));
            count.put("state_count", count.getInt("state_count") + 1);
        }
        return ReplacementServers.Reply.json(counts.toString());
    }

    private static JSONObject stateJson(String login, UserState s) throws Exception {
        // state_login: the user's state label (logged in / out), tstamp in unix seconds
        return new JSONObject().put("state", String.valueOf(s.state))
                .put("state_login", s.state > 0 ? "logged_in" : "logged_out")
                .put("user_login", login).put("tstamp", String.valueOf(s.tstampS));
    }

    private ReplacementServers.Reply putKey(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        String key = request.param("key");
        if (login == null || key == null || !key.matches("\\d{1,3}(,\\d{1,3})*")) {
            return status(0, "user_login and a comma separated key are required");
        }
        JSONObject entry = new JSONObject().put("user_login", login).put("key", key)
                .put("key_timestamp", System.currentTimeMillis());
        keys.put(login, entry);
        return ReplacementServers.Reply.json(new JSONObject().put("response_status", entry).toString());
    }

    private ReplacementServers.Reply getKey(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        JSONObject entry = login == null ? null : keys.get(login);
        if (entry == null) return status(404, "no key stored for this user");
        return ReplacementServers.Reply.json(new JSONObject().put("response_status", entry).toString());
    }

    private ReplacementServers.Reply queueMessage(ReplacementServers.Request request) throws Exception {
        String from = login(request.param("user_login_from"));
        String to = login(request.param("user_login_to"));
        String encrypted = request.param("enc_msg");
        if (from == null || to == null || encrypted == null || encrypted.isEmpty()) {
            return status(0, "user_login_from, user_login_to and enc_msg are required");
        }
        if (!keys.containsKey(to)) return status(404, "the recipient has no key, so it can't read the message");
        long tstamp = parseLong(request.param("enc_msg_tstamp"), System.currentTimeMillis());
        JSONObject message = new JSONObject().put("user_from", from).put("user_to", to)
                .put("enc_msg", encrypted).put("enc_msg_tstamp", tstamp);
        mailboxes.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
        return ReplacementServers.Reply.json(new JSONObject().put("response_status",
                new JSONObject().put("code", 1).put("queued", mailboxes.get(to).size())).toString());
    }

    private ReplacementServers.Reply fetchMessages(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        if (login == null) return error(417, "user_login is required");
        List<JSONObject> queued = mailboxes.remove(login);
        JSONArray messages = new JSONArray();
        if (queued != null) for (JSONObject m : queued) messages.put(m);
        return ReplacementServers.Reply.json(new JSONObject().put("user_messages",
                new JSONObject().put("user_login", login).put("messages", messages)).toString());
    }

    private ReplacementServers.Reply putLocation(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_id"));
        Double latitude = decimal(request.param("latitude"));
        Double longitude = decimal(request.param("longitude"));
        if (login == null || latitude == null || longitude == null
                || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return error(417, "user_id and a valid latitude / longitude are required");
        }
        long fix = parseLong(request.param("lfixtstamp"), System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JSONObject fixJson = new JSONObject().put("latitude", String.valueOf(latitude))
                .put("longitude", String.valueOf(longitude)).put("lfixtstamp", sdf.format(new Date(fix)))
                .put("lprovider", request.param("lprovider")).put("laccuracy", request.param("laccuracy"))
                .put("lrpermission", "1".equals(request.param("lrpermission")) ? 1 : 0);
        locations.put(login, fixJson);
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONArray().put(
                new JSONObject().put("stored", 1))).toString());
    }

    private ReplacementServers.Reply getLocation(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_id"));
        String pairing = request.param("pairingkey");
        if (login == null || pairing == null || pairing.isEmpty()) return error(417, "user_id and pairingkey are required");
        JSONObject fix = locations.get(login);
        if (fix == null) return error(404, "no location reported for this user");
        if (fix.getInt("lrpermission") != 1) {
            // its owner does not permit reporting: only that is told, not where they are
            return ReplacementServers.Reply.json(new JSONObject().put("result",
                    new JSONArray().put(new JSONObject().put("lrpermission", 0))).toString());
        }
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONArray().put(fix)).toString());
    }

    // endregion

    // region agreements, token, sign-up

    private ReplacementServers.Reply setAgreement(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        String agree = request.param("agree");
        if (login == null || !("true".equals(agree) || "false".equals(agree))) return code(0);
        Boolean before = agreements.put(login, Boolean.valueOf(agree));
        return code(before == null ? 1 : 2);
    }

    private ReplacementServers.Reply getAgreement(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        if (login == null) return code(-99);
        Boolean agree = agreements.get(login);
        return code(agree == null ? 12 : agree ? 11 : 10);
    }

    private ReplacementServers.Reply putToken(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        String token = request.param("user_token");
        if (login == null || token == null || token.isEmpty()) return error(417, "user_login and user_token are required");
        JSONObject entry = new JSONObject().put("user_token", token).put("device_id", request.param("device_id"))
                .put("vv", request.param("vv")).put("tstamp", request.param("tstamp"));
        tokens.put(login, entry);
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONObject().put("stored", 1)).toString());
    }

    private ReplacementServers.Reply signUp(ReplacementServers.Request request) throws Exception {
        // the form is the dating site's (encoded as a browser does, '+' for a space): the account is made there
        Map<String, String> form = DatingSiteServer.form(request);
        String lang = request.cookies.get("language");
        DatingSiteServer.Outcome outcome = site.register(form, lang != null ? lang : form.get("lang"));
        return ReplacementServers.Reply.html(DatingSiteServer.page("Rejestracja",
                DatingSiteServer.alert(outcome.ok, outcome.message), null));
    }

    // endregion

    // region codes, licences, one-time codes

    private ReplacementServers.Reply storeCode(ReplacementServers.Request request) throws Exception {
        String code = trim(request.param("code"));
        String email = email(request.param("user_email"));
        if (code == null || email == null) return codeStatus("61", "code and a valid user_email are required");
        Code known = codes.get(code);
        if (known != null && !known.email.equalsIgnoreCase(email)) return codeStatus("62", "the code belongs to another address");
        long from = parseLong(request.param("valid_from_unix"), System.currentTimeMillis() / 1000L);
        codes.put(code, new Code(code, email, request.param("code_type"), known != null ? known.validFromUnix : from));
        return ReplacementServers.Reply.json(new JSONObject().put("status", "60").put("result", new JSONObject()
                .put("code", code).put("user_email", email)).toString());
    }

    private ReplacementServers.Reply validateCode(ReplacementServers.Request request) throws Exception {
        String code = trim(request.param("code"));
        String email = email(request.param("user_email"));
        Code known = code == null ? null : codes.get(code);
        // valid_ms: seconds since the code came into use (at least 1); 0 for a code it doesn't hold
        // for this address. The app takes a code as valid while that is under a day. The answer
        // names the code: the content screen tells an own code ("CB_") from a Dotpay one by it.
        long age = 0;
        if (known != null && email != null && known.email.equalsIgnoreCase(email)) {
            long now = System.currentTimeMillis() / 1000L;
            age = Math.max(1, now - known.validFromUnix);
        }
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONArray().put(
                new JSONObject().put("valid_ms", String.valueOf(age)).put("code", code))).toString());
    }

    private ReplacementServers.Reply validateLicence(ReplacementServers.Request request) throws Exception {
        String key = trim(request.param("lic"));
        String variant = request.param("lict");
        JSONObject licences = data.getJSONObject("licences");
        JSONObject licence = key == null ? null : licences.optJSONObject(key);
        if (licence == null || !licence.getString("variant").equals(variant)) {
            return ReplacementServers.Reply.json(new JSONObject().put("result", "error")
                    .put("message", "unknown licence key for " + variant).toString());
        }
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONArray().put(new JSONObject()
                .put("packet", licence.getInt("packet"))
                .put("valid_from_unix", licence.getInt("valid_from_unix"))
                .put("valid_period_days", licence.getInt("valid_period_days")))).toString());
    }

    private ReplacementServers.Reply newCode(ReplacementServers.Request request) throws Exception {
        String paymentKey = trim(request.param("paypal_key"));
        // ActivationSettingsPreferenceFragment names the address "email", the other callers "user_email"
        String email = email(request.param("user_email") != null ? request.param("user_email") : request.param("email"));
        String type = request.param("code_type");
        if (paymentKey == null || email == null) return codeStatus("61", "paypal_key and a valid user_email are required");
        if (!payments.isPaid(paymentKey)) return codeStatus("65", "the payment is not confirmed");
        return issueCode(type, email, 0);
    }

    private ReplacementServers.Reply newCodeFromBalance(ReplacementServers.Request request) throws Exception {
        // a=gfab with the eCoins account's user_login / user_password and the packet wanted
        ApiServer.Account account = api.signIn(request.param("user_login"), request.param("user_password"));
        int packet = parseInt(request.param("packet"), 0);
        JSONObject prices = data.getJSONObject("packet_prices_coins");
        // "error": the code ServiceErrorException reads (-106 credentials, -111 / -112 no user / password,
        // -121 rejected, -122 balance too low)
        if (account == null) return credentialsRefused(request);
        if (!"gfab".equals(request.param("a")) || !prices.has(String.valueOf(packet))) {
            return ReplacementServers.Reply.json(new JSONObject().put("result", "error").put("ec", 404).put("error", "-121")
                    .put("message", "no such packet").put("balance", String.valueOf(account.coins)).toString());
        }
        if (!api.takeCoins(account, prices.getInt(String.valueOf(packet)))) {
            return ReplacementServers.Reply.json(new JSONObject().put("result", "error").put("ec", 402).put("error", "-122")
                    .put("message", "the balance is too low").put("balance", String.valueOf(account.coins)).toString());
        }
        ReplacementServers.Reply reply = issueCode("CB_", account.email, packet);
        JSONObject json = new JSONObject(new String(reply.body, StandardCharsets.UTF_8)).put("balance", String.valueOf(account.coins));
        return ReplacementServers.Reply.json(json.toString());
    }

    /** An eCoins account's sign-in refused: no user (-111), no password (-112), else bad credentials (-106). */
    private static ReplacementServers.Reply credentialsRefused(ReplacementServers.Request request) throws Exception {
        String error = trim(request.param("user_login")) == null ? "-111"
                : trim(request.param("user_password")) == null ? "-112" : "-106";
        return ReplacementServers.Reply.json(new JSONObject().put("result", "error").put("ec", 532).put("error", error)
                .put("message", "unknown account or wrong password").toString());
    }

    private ReplacementServers.Reply issueCode(String type, String email, int packet) throws Exception {
        String prefix = type != null && type.matches("[A-Z]{2}_") ? type : "CC_";
        String code = prefix + Long.toString(Math.abs(random.nextLong()), 36).toUpperCase(Locale.ROOT);
        codes.put(code, new Code(code, email, prefix, System.currentTimeMillis() / 1000L));
        JSONObject reply = new JSONObject().put("status", "66").put("creation_code", code).put("user_email", email);
        if (packet > 0) reply.put("packet", String.valueOf(packet)).put("result", "ok");
        return ReplacementServers.Reply.json(reply.toString());
    }

    /**
     * Answers in the codes the activation screen reads: -1 a code it does not hold (or none), -2 a
     * code held for another user, -96 a code held for another packet, 1 activated, 2 activated
     * before.
     */
    private ReplacementServers.Reply verifyOtp(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        String otp = trim(request.param("sms_otp"));
        String packet = request.param("packet_id");
        JSONObject issued = data.getJSONObject("sms_otps");
        JSONObject entry = otp == null ? null : issued.optJSONObject(otp);
        int code = entry == null ? -1
                : login == null || !login.equals(login(entry.optString("user_login"))) ? -2
                : !String.valueOf(entry.opt("packet_id")).equals(packet) ? -96
                : usedOtps.add(otp) ? 1 : 2;
        boolean ok = code > 0;
        String message = switch (code) {
            case 1 -> "activated";
            case 2 -> "activated before";
            case -2 -> "code of another user";
            case -96 -> "code of another packet";
            default -> "unknown one-time code";
        };
        return ReplacementServers.Reply.json(new JSONObject().put("is_authorized", ok)
                .put("response_code", code).put("message", message)
                .put("sms_otp_set", otp != null ? "1" : "0").put("user_login_set", login != null ? "1" : "0")
                .put("created_at", System.currentTimeMillis() / 1000L).toString());
    }

    // endregion

    // region data: known issues, promos, logs, tracking, bitpay

    private ReplacementServers.Reply knownIssues(ReplacementServers.Request request) throws Exception {
        int versionCode = parseInt(request.param("vc"), 0);
        JSONArray issues = data.getJSONArray("known_issues");
        JSONObject messages = new JSONObject();
        int count = 0;
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.getJSONObject(i);
            if (versionCode < issue.optInt("from_vc", 0) || versionCode > issue.optInt("to_vc", Integer.MAX_VALUE)) continue;
            count++;
            messages.put(String.valueOf(count), new JSONObject().put("lang", issue.getString("lang"))
                    .put("msg_title", issue.getString("title")).put("msg_text", issue.getString("text")));
        }
        return ReplacementServers.Reply.json(new JSONObject().put("result",
                new JSONObject().put("count", String.valueOf(count)).put("messages", messages)).toString());
    }

    private ReplacementServers.Reply promo(ReplacementServers.Request request) throws Exception {
        String action = request.param("action");
        if (!"promo_url".equals(action)) return bad(action);
        LocalDate today = LocalDate.now();
        JSONArray promos = data.getJSONArray("promos");
        JSONObject result = new JSONObject().put("promo_name", JSONObject.NULL);
        for (int i = 0; i < promos.length(); i++) {
            JSONObject promo = promos.getJSONObject(i);
            if (!today.isBefore(LocalDate.parse(promo.getString("from"))) && !today.isAfter(LocalDate.parse(promo.getString("to")))) {
                String base = "https://" + request.host + (request.port > 0 && request.port != 443 ? ":" + request.port : "");
                result.put("promo_name", promo.getString("name")).put("img_src", base + "/assets/" + promo.getString("image"));
                break;
            }
        }
        return ReplacementServers.Reply.json(new JSONObject().put("action", action).put("result", result).toString());
    }

    private ReplacementServers.Reply asset(String name) throws Exception {
        JSONObject images = data.getJSONObject("images");
        if (!images.has(name)) return new ReplacementServers.Reply(404, "text/plain; charset=utf-8", "no such asset: " + name);
        byte[] png = assets.get(name);
        if (png == null) {
            // the images are drawn here: a plain picture in the colour and size the data gives
            JSONObject spec = images.getJSONObject(name);
            BufferedImage image = new BufferedImage(spec.getInt("width"), spec.getInt("height"), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(spec.getString("color")));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.WHITE);
            g.drawString(spec.optString("text", name), 8, image.getHeight() / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, name.endsWith(".jpg") ? "jpg" : "png", out);
            png = out.toByteArray();
            assets.put(name, png);
        }
        return new ReplacementServers.Reply(200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", png);
    }

    private ReplacementServers.Reply logUpload(ReplacementServers.Request request) throws Exception {
        if (request.body.length > MAX_LOG_UPLOAD) return new ReplacementServers.Reply(414, "text/plain; charset=utf-8", "too large");
        Map<String, ReplacementServers.Part> parts = ReplacementServers.multipart(request);
        ReplacementServers.Part report = parts.get("uploaded_report_file");
        ReplacementServers.Part log = parts.get("uploaded_log_file");
        if (report == null) return new ReplacementServers.Reply(400, "text/plain; charset=utf-8", "failure: no uploaded_report_file part");
        logs.add(new LogUpload(report.text(), log != null ? log.data.length : 0));
        return ReplacementServers.Reply.text("success: stored log " + logs.size());
    }

    private ReplacementServers.Reply trackEvents(ReplacementServers.Request request, String kind) throws Exception {
        // the eCoins account's sync (a=svc with its tracking pairs: user_id, user_password, ss, ...);
        // an install (kind app_installs) counts among the account's registered events (gre)
        ApiServer.Account account = api.signIn(request.param("user_id"), request.param("user_password"));
        if (account == null) return ReplacementServers.Reply.text("UNKNOWN-ACCOUNT");
        JSONObject event = new JSONObject().put("s", kind);
        for (Map.Entry<String, String> pair : request.form.entrySet()) {
            if (!pair.getKey().equals("user_password")) event.put(pair.getKey(), pair.getValue());
        }
        api.recordEvent(event);
        return ReplacementServers.Reply.text("INSTALL-REPORTED-OK");
    }

    private ReplacementServers.Reply bitPayCallback(ReplacementServers.Request request) throws Exception {
        JSONObject invoice = request.body.length > 0 && request.body[0] == '{'
                ? new JSONObject(new String(request.body, StandardCharsets.UTF_8)) : new JSONObject();
        String id = invoice.optString("id", null);
        if (id == null) return error(417, "invoice id required");
        // the status is the payment stand-in's, never the caller's word
        invoice.put("status", payments.isPaid(id) ? "paid" : "new");
        invoices.put(id, invoice);
        return ReplacementServers.Reply.json(new JSONObject().put("result", invoice).toString());
    }

    private ReplacementServers.Reply accountData(ReplacementServers.Request request) throws Exception {
        // the eCoins account's own figures (VirtualCurrencyAccountUser.getQuery: a, user_login,
        // user_password, domain, dv, period_days=ptd, period)
        ApiServer.Account account = api.signIn(request.param("user_login"), request.param("user_password"));
        if (account == null) return credentialsRefused(request);
        int days = Math.max(1, parseInt(request.param("period"), 7));
        long since = System.currentTimeMillis() / 1000L - days * 86400L;
        String a = String.valueOf(request.param("a"));
        switch (a) {
            case "gab":
                return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONObject()
                        .put("balance", String.valueOf(account.coins))).put("balance", String.valueOf(account.coins)).toString());
            case "grc": {
                // ad clicks the API was told of, per day: "<day>-value":"<count>" fragments
                Map<String, Integer> perDay = new java.util.TreeMap<>();
                for (JSONObject e : api.events()) {
                    if (!account.userName.equals(e.optString("user_id", e.optString("user_name", null)))) continue;
                    if (!"ads_displays".equals(e.optString("s"))) continue;
                    long t = parseLong(e.optString("tstamp_post", null), System.currentTimeMillis() / 1000L);
                    if (t < since) continue;
                    perDay.merge(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(t * 1000L)), 1, Integer::sum);
                }
                StringBuilder result = new StringBuilder();
                for (Map.Entry<String, Integer> d : perDay.entrySet()) {
                    if (result.length() > 0) result.append(',');
                    result.append('"').append(d.getKey()).append("-value\":\"").append(d.getValue()).append('"');
                }
                return ReplacementServers.Reply.json(new JSONObject().put("result", result.toString()).toString());
            }
            case "gre": {
                // registered events by callback name: installs / ad clicks the API was told of
                JSONObject result = new JSONObject();
                for (JSONObject e : api.events()) {
                    if (!account.userName.equals(e.optString("user_id", e.optString("user_name", null)))) continue;
                    long t = parseLong(e.optString("tstamp_post", null), 0);
                    if (t < since) continue;
                    String s = e.optString("s");
                    String network = e.optString("network_name", "").toLowerCase(Locale.ROOT);
                    String callbacks = "app_installs".equals(s) ? "installs_callbacks"
                            : "ads_displays".equals(s) ? (network.isEmpty() ? "adclick_callbacks" : network + "_callbacks") : null;
                    if (callbacks == null) continue;
                    if (!result.has(callbacks)) result.put(callbacks, new JSONArray());
                    result.getJSONArray(callbacks).put(new JSONObject().put("a", s).put("amount", e.optString("amount", "0"))
                            .put("tstamp", String.valueOf(t)).put("state", "1"));
                }
                if (result.length() == 0) result.put("installs_callbacks", new JSONArray());
                return ReplacementServers.Reply.json(new JSONObject().put("result", result).toString());
            }
            case "grul": {
                JSONArray logins = new JSONArray();
                for (Long t : api.signIns(account, since)) logins.put(new JSONObject().put("tstamp", String.valueOf(t)));
                return ReplacementServers.Reply.json(new JSONObject().put("result", logins).toString());
            }
            default:
                return bad(a);
        }
    }

    private ReplacementServers.Reply serviceState(ReplacementServers.Request request) throws Exception {
        String device = trim(request.param("device_id"));
        String service = trim(request.param("ssusn"));
        if (device == null || service == null) return error(417, "device_id and ssusn are required");
        serviceStates.computeIfAbsent(device, k -> new LinkedHashMap<>()).put(service, String.valueOf(request.param("ssusv")));
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONObject()
                .put("device_id", device).put("services", new JSONObject(serviceStates.get(device)))).toString());
    }

    private ReplacementServers.Reply changelog(ReplacementServers.Request request) throws Exception {
        // the entries newer than the caller's version code
        int versionCode = parseInt(request.param("vc"), 0);
        JSONArray entries = data.getJSONArray("changelog");
        JSONObject messages = new JSONObject();
        int count = 0;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.getInt("vc") <= versionCode) continue;
            count++;
            messages.put(String.valueOf(count), new JSONObject().put("lang", entry.getString("lang"))
                    .put("msg_title", entry.getString("title")).put("msg_text", entry.getString("text")));
        }
        return ReplacementServers.Reply.json(new JSONObject().put("result",
                new JSONObject().put("count", String.valueOf(count)).put("messages", messages)).toString());
    }

    private ReplacementServers.Reply currentVersion(ReplacementServers.Request request) throws Exception {
        JSONObject latest = data.getJSONObject("latest_versions");
        String variant = request.param("vv");
        return ReplacementServers.Reply.text(variant != null && latest.has(variant) ? latest.getString(variant) : latest.getString("default"));
    }

    // endregion

    // region ad links, install reports, app packages, service tests

    private ReplacementServers.Reply adLinks(ReplacementServers.Request request) throws Exception {
        // each link: the ad's image (an asset here) and where it leads; vv narrows them to a variant
        String variant = trim(request.param("vv"));
        String base = "https://" + request.host + (request.port > 0 && request.port != 443 ? ":" + request.port : "");
        JSONArray ads = data.getJSONArray("ad_links");
        JSONObject links = new JSONObject();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (variant != null && ad.has("variant") && !variant.startsWith(ad.getString("variant"))) continue;
            links.put(ad.getString("name"), new JSONObject().put("img_src", base + "/assets/" + ad.getString("image"))
                    .put("target", ad.getString("target")));
        }
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONObject().put("links", links)).toString());
    }

    private ReplacementServers.Reply trackInstall(ReplacementServers.Request request) throws Exception {
        String pkg = trim(request.param("pkg"));
        if (pkg == null || !pkg.matches("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+")) return error(417, "pkg (a package name) is required");
        JSONObject install = new JSONObject().put("pkg", pkg).put("user_login", login(request.param("user_login")))
                .put("action", request.param("action")).put("track_id", request.param("track_id"))
                .put("tstamp", System.currentTimeMillis() / 1000L);
        installs.add(install);
        int ofPackage = 0;
        for (JSONObject i : installs) if (pkg.equals(i.getString("pkg"))) ofPackage++;
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONObject().put("stored", installs.size())
                .put("pkg", pkg).put("pkg_installs", ofPackage)).toString());
    }

    private ReplacementServers.Reply installs(ReplacementServers.Request request) throws Exception {
        String login = login(request.param("user_login"));
        if (login == null) return error(417, "user_login is required");
        JSONArray mine = new JSONArray();
        for (JSONObject i : installs) if (login.equals(i.optString("user_login", null))) mine.put(i);
        return ReplacementServers.Reply.json(new JSONObject().put("result", mine).toString());
    }

    private ReplacementServers.Reply apk(String name) throws Exception {
        JSONObject apps = data.getJSONObject("apps");
        if (!apps.has(name)) return new ReplacementServers.Reply(404, "text/plain; charset=utf-8", "no such package: " + name);
        JSONObject app = apps.getJSONObject(name);
        String version = app.optString("version", data.getJSONObject("latest_versions").getString("default"));
        // an archive (as an .apk is) that names the package and the version it stands for
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.setLevel(java.util.zip.Deflater.NO_COMPRESSION);
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\r\nPackage: " + app.getString("package") + "\r\nVersion-Name: " + version + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new ReplacementServers.Reply(200, "application/vnd.android.package-archive", out.toByteArray())
                .header("Content-Disposition", "attachment; filename=\"" + name + "\"");
    }

    /** What the service's store holds, table by table. */
    private ReplacementServers.Reply storeState() throws Exception {
        JSONObject tables = new JSONObject().put("user_states", states.size()).put("user_keys", keys.size())
                .put("locations", locations.size()).put("codes", codes.size()).put("logs", logs.size())
                .put("installs", installs.size()).put("tokens", tokens.size());
        return ReplacementServers.Reply.json(new JSONObject().put("result",
                new JSONObject().put("mysql", "ok").put("tables", tables)).toString());
    }

    private ReplacementServers.Reply multipartEcho(ReplacementServers.Request request) throws Exception {
        Map<String, ReplacementServers.Part> parts = ReplacementServers.multipart(request);
        if (parts.isEmpty()) return new ReplacementServers.Reply(400, "text/plain; charset=utf-8", "failure: no multipart body");
        JSONObject received = new JSONObject();
        for (ReplacementServers.Part part : parts.values()) {
            received.put(part.name, new JSONObject().put("bytes", part.data.length)
                    .put("file", part.fileName == null ? JSONObject.NULL : part.fileName)
                    .put("value", part.fileName == null ? part.text() : JSONObject.NULL));
        }
        return ReplacementServers.Reply.json(new JSONObject().put("result", new JSONObject().put("parts", received)).toString());
    }

    // endregion

    // region helpers

    private static String login(String raw) {
        String s = trim(raw);
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    private static String trim(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        return s.isEmpty() || s.equals("null") ? null : s;
    }

    private static String email(String raw) {
        String s = trim(raw);
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? s : null;
    }

    private static Integer integer(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int parseInt(String s, int otherwise) {
        Integer i = integer(s);
        return i == null ? otherwise : i;
    }

    private static long parseLong(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Double decimal(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static ReplacementServers.Reply code(int responseCode) throws Exception {
        return ReplacementServers.Reply.json(new JSONObject().put("response_code", responseCode).toString());
    }

    private static ReplacementServers.Reply codeStatus(String status, String message) throws Exception {
        return ReplacementServers.Reply.json(new JSONObject().put("status", status).put("message", message).toString());
    }

    private static ReplacementServers.Reply status(int code, String message) throws Exception {
        return ReplacementServers.Reply.json(new JSONObject().put("response_status",
                new JSONObject().put("code", code).put("message", message)).toString());
    }

    private static ReplacementServers.Reply error(int ec, String message) throws Exception {
        return ReplacementServers.Reply.json(new JSONObject().put("error",
                new JSONObject().put("ec", ec).put("ecl", message)).toString());
    }

    private static ReplacementServers.Reply bad(String a) throws Exception {
        return error(400, "unknown action " + a);
    }

    // endregion
}
