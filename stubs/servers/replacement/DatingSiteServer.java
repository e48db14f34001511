/*
 * Replacement for the dating website (URLS.DatezoneUrls / DatezonePaths on https://www.datezone.com,
 * with its mq.cdn. and imgcdn. hosts). It renders, from its own small data set
 * (stubs/servers/data/dating_site.json: members, friendships, invitations, favourites, mail, places,
 * albums with their pictures / films, likes and comments)
 * and from what it is sent, the HTML pages the app's jsoup parsers read:
 *   /index.php?action=logowanie           login form (first <form>: text, password, hidden token)
 *   /login/logged, …logowanie&mode=zaloguj login; success = 302 to /index.php?action=user_panel with
 *                                         the PHPSESSID and data={login,id,hashcode} cookies
 *   …logowanie&mode=przypomnij_haslo      password reminder (login_or_email, remind_password=on)
 *   /index.php (action=datezone_ajax&mode=change_language&lang=)  the session's language
 *   /logout/                              ends the session (PHPSESSID=deleted)
 *   /index.php?action=user_panel          user panel: ul.dropdown-menu-user-panel (14 items, unread
 *                                         count #ile_wiadomosci_user_panel), about-me form, listen() script
 *   …user_panel&mode=znajomi | ulubione_profile | ulubione_kto_mnie_lubi | wyslane_zaproszenia
 *                                         the lists (#tabela_znajomi_*), and their subactions
 *                                         (delete_friends, delete_favorite, accept/delete_friends_inviting)
 *   …mode=zapisz_preferencje_powiadomienia, …mode=powiadomienia   notification types and
 *                                         table#tabela_powiadomienia (div#notify_box when empty)
 *   /panel/message_receive, …mode=poczta_odebrane   inbox #tabela_poczta_odebrane
 *   …mode=pobierz_wszystkie_wiadomosci (id=)        conversation table#tabela_wiadomosci
 *   …mode=zapisz_wiadomosc_odebrane&id=, user_panel_ajax&mode=wyslij_wiadomosc_odebrane&id=
 *                                         send a message (tresc=, or multipart tresc/datafile)
 *   …mode=zapisz_o_mnie, …mode=zmiana_hasla         edit the own profile / password
 *   /users/<login>[/friends/|/groups/]    profile (div.sf-gallery-left / -right) and its lists
 *   …action=datezone&mode=zapros_uzytkownika_do_znajomych | dodaj_uzytkownika_do_ulubionych (id=)
 *   …datezone_ajax&mode=sexfotka_ajax_profil_galerie | _filmy (id=)   album links; with album=
 *                                         the album's items (div.galeria … li.no-visible)
 *   …datezone_ajax (mode=ocen_fotke_*|ocen_film_*)   rating a picture / film (1 like, 0 not): reply
 *                                         span.like, class "liked" while the member's vote is a like
 *   …datezone_ajax&mode=dodaj_komentarz_*|pokaz_komentarze_*&id=   add / show an item's comments
 *                                         (ul.list-unstyled>li, newest first)
 *   …user_panel&mode=albumy_zdjec|albumy_filmy[&subaction=dodaj|usun_wszystko]   own albums
 *                                         (table#tabela_galeria_albumy / #tabela_filmy_albumy)
 *   …user_panel&mode=galeria|filmy (album=, edytuj=)  an own album's items (#tabela_zdjecia_edytuj),
 *                                         an item's comments (#tabela_komentarze), multipart upload
 *                                         (subaction=save_photo|save_film), usun_zaznaczone
 *   /images/|/videos/<gender>/<newest|viewed|rated>/[<page>]   public items (li.media); /images/<id>/
 *   /rankings/<period>/<gender>/<age>/<country>/<region>/<profiles|photos|films>   likes ranking
 *   /search/simple/, …action=szukaj, …action=search&mode=simple|advanced|nick   search form and
 *                                         results (ul.media-list>li)
 *   …action=szukaj_ajax&mode=zaladuj_wojewodztwa_dla_kraju | zaladuj_miasta_dla_regionu |
 *                                         zaladuj_odleglosci_dla_miasta   <option>s / distance labels
 *   /contact/                             page with the listen() script (activity id)
 *   …action=aktywacja&kod=                confirms a new account (its code is kept by the server)
 *   https://mq.cdn.datezone.com/activity?id=  the member's activity stream (JSON): without an ETag
 *                                         (If-None-Match) the member's counters, else the next notice
 *                                         after it, held a while for one ("Timed out" when none)
 *   imgcdn.datezone.com, imgcdn.dating-app.example /users/avatars/…, /albums|attachments/…  pictures (drawn
 *                                         on request, or the attachments members sent); also over http://
 * Accounts are made through the client service's /signup.php (register()).
 */
package replacement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the whole site in memory: the constructor loads the JSON data set, and only requests
 * change it afterwards. New members, mails, notices, uploaded items and albums all draw ids from
 * the one nextId counter, so comparing a notice's id with signedInAfter shows whether it came
 * after a sign-in. serve() holds the object's lock and sends picture hosts to picture() and the
 * activity host to activity(). Other requests go through route(), which dispatches on the path,
 * then on action and mode. Non-picture requests get a Session by PHPSESSID or a new one, and
 * signing in replaces it with a fresh id.
 */
public final class DatingSiteServer implements ReplacementServers.Server {

    static final String MAIN_HOST = "www.datezone.com";
    static final String BASE = "https://" + MAIN_HOST;
    static final String IMG_BASE = "https://imgcdn.datezone.com";
    /** How long a session counts its member as online without a request (ms). */
    static final long ONLINE_WINDOW_MS = 15 * 60 * 1000L;

    /** Notification types (the opcja[] values the app sends): own events, then friends' events. */
    static final int N_MESSAGE = 1, N_INVITATION = 2, N_ACCEPTED = 8, N_FAVOURITE = 16, N_VISIT = 32768;
    static final int N_FRIEND_PROFILE = 256, N_FRIEND_NEW_FRIEND = 512;

    /** A member. */
    public static final class Member {
        public final int id;
        public final String login;
        String password;
        final String email;
        final int sex;
        final int birthYear;
        public final String country;
        public final String region;
        String city;
        String about;
        String status;
        final Map<String, String> lookingFor = new LinkedHashMap<>();
        final List<JSONObject> albums = new ArrayList<>();
        final boolean alwaysOnline;
        final long created;
        boolean active;
        String activationCode;
        long lastSeen;
        final String activityId;
        int visits;
        /** The last notice before the member last signed in (where the activity stream starts). */
        int signedInAfter;

        Member(int id, String login, String password, String email, int sex, int birthYear, String country,
               String region, String city, boolean alwaysOnline, long created, String activityId) {
            this.id = id;
            this.login = login;
            this.password = password;
            this.email = email;
            this.sex = sex;
            this.birthYear = birthYear;
            this.country = country;
            this.region = region;
            this.city = city;
            this.alwaysOnline = alwaysOnline;
            this.created = created;
            this.activityId = activityId;
        }

        int age() {
            return LocalDate.now().getYear() - birthYear;
        }
    }

    /** A mail message. */
    static final class Mail {
        final int id;
        final String from;
        final String to;
        final String text;
        final String attachment;
        final long date;
        boolean read;

        Mail(int id, String from, String to, String text, String attachment, long date, boolean read) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
            this.attachment = attachment;
            this.date = date;
            this.read = read;
        }
    }

    /** A dated relation (invitation from→to, favourite who→whom). */
    static final class Link {
        final String from;
        final String to;
        final long date;

        Link(String from, String to, long date) {
            this.from = from;
            this.to = to;
            this.date = date;
        }
    }

    /** A notification for a member. */
    static final class Note {
        final int id;
        final String to;
        final int type;
        final String about;
        final String text;
        final long date;

        Note(int id, String to, int type, String about, String text, long date) {
            this.id = id;
            this.to = to;
            this.type = type;
            this.about = about;
            this.text = text;
            this.date = date;
        }
    }

    /** A picture or film in a member's album. */
    static final class Item {
        final int id;
        final String owner;
        final int album;
        final String kind;
        final String title;
        final long created;
        /** The file a member uploaded (null for the data set's items, which are drawn). */
        byte[] data;
        int views;
        /** Each voter's last vote (1 positive, 0 negative) and its time. */
        final Map<String, Integer> votes = new LinkedHashMap<>();
        final Map<String, Long> voteDates = new HashMap<>();
        /** Newest first. */
        final List<Remark> comments = new ArrayList<>();

        Item(int id, String owner, int album, String kind, String title, long created) {
            this.id = id;
            this.owner = owner;
            this.album = album;
            this.kind = kind;
            this.title = title;
            this.created = created;
        }

        int positive(long since) {
            int n = 0;
            for (Map.Entry<String, Integer> v : votes.entrySet()) if (v.getValue() == 1 && voteDates.get(v.getKey()) >= since) n++;
            return n;
        }
    }

    /** A comment on an item. */
    static final class Remark {
        final String from;
        final String text;
        final long date;

        Remark(String from, String text, long date) {
            this.from = from;
            this.text = text;
            this.date = date;
        }
    }

    /** A browser session. */
    static final class Session {
        final String id;
        String login;
        String lang = "pl";
        final Set<Integer> noteTypes = new LinkedHashSet<>();

        Session(String id) {
            this.id = id;
        }
    }

    /** What a registration came to. */
    public static final class Outcome {
        public final boolean ok;
        public final String message;

        Outcome(boolean ok, String message) {
            this.ok = ok;
            this.message = message;
        }
    }

    private final JSONObject data;
    private final List<String> hostNames = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Set<String> friendships = new LinkedHashSet<>();
    private final Map<String, Long> friendsSince = new HashMap<>();
    private final List<Link> invitations = new ArrayList<>();
    private final List<Link> favourites = new ArrayList<>();
    private final List<Mail> mails = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> loginTokens = new LinkedHashSet<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private int nextId = 1000;

    DatingSiteServer(File dataDir) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "dating_site.json").toPath()), StandardCharsets.UTF_8));
        JSONArray hosts = data.getJSONArray("host_names");
        for (int i = 0; i < hosts.length(); i++) hostNames.add(hosts.getString(i));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            Member m = new Member(u.getInt("id"), u.getString("login"), u.getString("password"), u.getString("email"),
                    u.getInt("sex"), u.getInt("birth_year"), u.getString("country"), String.valueOf(u.getInt("region")),
                    u.getString("city"), u.optBoolean("always_online"), parseDate(u.getString("created") + " 00:00"), token(12));
            m.about = u.optString("about");
            m.status = u.optString("status");
            m.active = true;
            JSONObject looking = u.optJSONObject("looking_for");
            if (looking != null) for (Iterator<String> k = looking.keys(); k.hasNext(); ) {
                String key = k.next();
                m.lookingFor.put(key, looking.getString(key));
            }
            JSONArray albums = u.optJSONArray("albums");
            if (albums != null) for (int a = 0; a < albums.length(); a++) {
                // an album's items become the server's items: item id = album id * 100 + position
                JSONObject album = albums.getJSONObject(a);
                JSONArray names = (JSONArray) album.remove("items");
                m.albums.add(album);
                for (int n = 0; names != null && n < names.length(); n++) {
                    int itemId = album.getInt("id") * 100 + n + 1;
                    items.put(itemId, new Item(itemId, m.login, album.getInt("id"), album.getString("kind"), names.getString(n), m.created + n * 60000L));
                }
            }
            members.put(m.login, m);
            nextId = Math.max(nextId, m.id + 1);
        }
        JSONArray friends = data.getJSONArray("friends");
        for (int i = 0; i < friends.length(); i++) {
            befriend(friends.getJSONArray(i).getString(0), friends.getJSONArray(i).getString(1), parseDate("2026-01-01 12:00"));
        }
        JSONArray inv = data.getJSONArray("invitations");
        for (int i = 0; i < inv.length(); i++) {
            JSONObject o = inv.getJSONObject(i);
            invitations.add(new Link(o.getString("from"), o.getString("to"), parseDate(o.getString("date"))));
        }
        JSONArray fav = data.getJSONArray("favourites");
        for (int i = 0; i < fav.length(); i++) {
            JSONObject o = fav.getJSONObject(i);
            favourites.add(new Link(o.getString("who"), o.getString("whom"), parseDate(o.getString("date"))));
        }
        JSONArray votes = data.optJSONArray("media_votes");
        for (int i = 0; votes != null && i < votes.length(); i++) {
            JSONObject o = votes.getJSONObject(i);
            Item it = items.get(o.getInt("item"));
            it.votes.put(o.getString("who"), o.getInt("value"));
            it.voteDates.put(o.getString("who"), parseDate(o.getString("date")));
        }
        JSONArray remarks = data.optJSONArray("media_comments");
        for (int i = 0; remarks != null && i < remarks.length(); i++) {
            JSONObject o = remarks.getJSONObject(i);
            items.get(o.getInt("item")).comments.add(0, new Remark(o.getString("from"), o.getString("text"), parseDate(o.getString("date"))));
        }
        JSONArray msgs = data.getJSONArray("messages");
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject o = msgs.getJSONObject(i);
            mails.add(new Mail(nextId++, o.getString("from"), o.getString("to"), o.getString("text"), null,
                    parseDate(o.getString("date")), o.optBoolean("read")));
        }
    }

    /** The host names it answers for. */
    public List<String> hostNames() {
        return Collections.unmodifiableList(hostNames);
    }

    public synchronized Member member(String login) {
        return login == null ? null : members.get(login.toLowerCase(Locale.ROOT));
    }

    /** The code that confirms a new account (sent by e-mail on the real site), null once confirmed. */
    public synchronized String activationCode(String login) {
        Member m = member(login);
        return m == null ? null : m.activationCode;
    }

    @Override
    public synchronized ReplacementServers.Reply serve(ReplacementServers.Request request) throws Exception {
        if (request.host.startsWith("imgcdn.") || request.host.startsWith("img.cdn.")) return picture(request.path);
        Map<String, String> form = form(request);
        Session session = session(request);
        ReplacementServers.Reply reply = request.host.startsWith("mq.cdn.") ? activity(request)
                : route(request, form, session);
        if (!session.id.equals(request.cookies.get("PHPSESSID")) && !reply.hasHeader("Set-Cookie")) {
            reply.header("Set-Cookie", "PHPSESSID=" + session.id + "; path=/");
        }
        return reply;
    }

    private ReplacementServers.Reply route(ReplacementServers.Request request, Map<String, String> form, Session session) throws Exception {
        String path = request.path;
        String action = request.query.get("action") != null ? request.query.get("action") : form.get("action");
        String mode = request.query.get("mode") != null ? request.query.get("mode") : form.get("mode");
        Member me = signedIn(session);
        if (path.equals("/login/logged")) return login(form, session);
        if (path.equals("/logout/")) return logout(session);
        if (path.equals("/contact/")) return ReplacementServers.Reply.html(page("Kontakt",
                "<div class=\"card\"><p>Kontakt: pomoc@datezone.com</p></div>", me));
        if (path.equals("/search/simple/")) return searchForm(me);
        if (path.startsWith("/users/")) return profileRoute(path.substring("/users/".length()), session, me);
        if (path.equals("/panel/message_receive")) return me == null ? toLogin() : inbox(me);
        if (path.startsWith("/images/") || path.startsWith("/videos/")) return content(path, me);
        if (path.startsWith("/rankings/")) return rankings(path.substring("/rankings/".length()));
        if (path.equals("/") && action == null) return me != null ? ReplacementServers.Reply.redirect(BASE + "/index.php?action=user_panel")
                : ReplacementServers.Reply.html(page("Datezone", "<div class=\"card\"><p>Witaj na Datezone.</p></div>", null));
        if (!path.equals("/index.php") && !path.equals("/")) return notFound();
        if (action == null) return notFound();
        switch (action) {
            case "logowanie":
                if ("przypomnij_haslo".equals(mode)) return remind(form, session);
                if ("zaloguj".equals(mode) || "POST".equals(request.method) && !form.isEmpty()) return login(form, session);
                // a signed-in session skips the form: on to the user panel (the app's session check reads this)
                if (me != null) return ReplacementServers.Reply.redirect(BASE + "/index.php?action=user_panel");
                return loginForm(session, null);
            case "aktywacja": return activate(request.query.get("kod"), session);
            case "datezone_ajax":
                if ("change_language".equals(mode)) return changeLanguage(form.get("lang"), session);
                if ("sexfotka_ajax_profil_galerie".equals(mode)) return form.get("album") != null
                        ? albumContent(form.get("id"), form.get("album"), "galeria", me) : albumLinks(form.get("id"), "galeria", me);
                if ("sexfotka_ajax_profil_filmy".equals(mode)) return form.get("album") != null
                        ? albumContent(form.get("id"), form.get("album"), "filmy", me) : albumLinks(form.get("id"), "filmy", me);
                if (mode != null && mode.startsWith("ocen_")) return rate(mode, form, me);
                if (mode != null && (mode.startsWith("dodaj_komentarz_") || mode.startsWith("pokaz_komentarze_"))) {
                    return comments(mode, byId(request.query.get("id")), form, me);
                }
                return ReplacementServers.Reply.html(page("Datezone", alert(false, session.lang.equals("pl")
                        ? "Ta funkcja nie jest dostępna." : "This function is not available."), me));
            case "datezone":
                if (me == null) return toLogin();
                if ("zapros_uzytkownika_do_znajomych".equals(mode)) return invite(me, byId(form.get("id")), session);
                if ("dodaj_uzytkownika_do_ulubionych".equals(mode)) return favourite(me, byId(form.get("id")), session);
                return notFound();
            case "user_panel":
            case "user_panel_ajax":
                return me == null ? toLogin() : userPanel(request, mode, form, session, me);
            case "search":
                return search(request.query.isEmpty() ? form : request.query, me);
            case "szukaj":
                return searchForm(me);
            case "szukaj_ajax":
                if ("zaladuj_wojewodztwa_dla_kraju".equals(mode)) return regions(form.get("kraj"));
                if ("zaladuj_miasta_dla_regionu".equals(mode)) return places(form.get("id_regionu"));
                if ("zaladuj_odleglosci_dla_miasta".equals(mode)) return distances(form.get("miasto"));
                return notFound();
            default:
                return notFound();
        }
    }

    // region sessions and login

    private Session session(ReplacementServers.Request request) {
        String id = request.cookies.get("PHPSESSID");
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            s = new Session(token(26));
            sessions.put(s.id, s);
        }
        String lang = request.cookies.get("language");
        if (lang != null && lang.matches("[a-z]{2}")) s.lang = lang;
        return s;
    }

    private Member signedIn(Session session) {
        Member m = session.login == null ? null : members.get(session.login);
        if (m != null) m.lastSeen = System.currentTimeMillis();
        return m;
    }

    private ReplacementServers.Reply loginForm(Session session, String problem) {
        String t = token(20);
        loginTokens.add(t);
        String body = (problem != null ? alert(false, problem) : "")
                + "<form id=\"formularz-logowania\" action=\"/index.php?action=logowanie\" method=\"post\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + t + "\">"
                + "<input type=\"text\" name=\"login\" value=\"\">"
                + "<input type=\"password\" name=\"haslo\" value=\"\">"
                + "<button type=\"submit\">Zaloguj</button></form>"
                + "<form action=\"/index.php?action=logowanie&amp;mode=przypomnij_haslo\" method=\"post\">"
                + "<input type=\"text\" name=\"login_or_email\"><input type=\"checkbox\" name=\"remind_password\"></form>";
        return ReplacementServers.Reply.html(page("Logowanie", body, null));
    }

    private ReplacementServers.Reply login(Map<String, String> form, Session session) {
        String t = form.get("token");
        String login = form.get("login");
        String password = form.get("haslo");
        boolean pl = session.lang.equals("pl");
        Member current = signedIn(session);
        if (current != null && login != null && current.login.equalsIgnoreCase(login.trim()) && current.password.equals(password)) {
            // the session already belongs to this member: it holds, on to the user panel
            return ReplacementServers.Reply.redirect(BASE + "/index.php?action=user_panel");
        }
        if (t == null || !loginTokens.remove(t)) {
            return loginForm(session, pl ? "Formularz wygasł, spróbuj ponownie." : "The form has expired, please try again.");
        }
        Member m = login == null ? null : member(login.trim());
        if (m == null || !m.password.equals(password)) {
            return loginForm(session, pl ? "Nieprawidłowy login lub hasło." : "Wrong login or password.");
        }
        if (!m.active) {
            return loginForm(session, pl ? "Konto nie zostało jeszcze aktywowane." : "The account has not been activated yet.");
        }
        // a new session id on sign-in
        sessions.remove(session.id);
        Session signed = new Session(token(26));
        signed.lang = session.lang;
        signed.login = m.login;
        sessions.put(signed.id, signed);
        m.lastSeen = System.currentTimeMillis();
        m.signedInAfter = nextId - 1;
        String json = "{\"login\":\"" + m.login + "\",\"id\":\"" + m.id + "\",\"hashcode\":\"" + token(16) + "\"}";
        String cookie = json.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22").replace(":", "%3A").replace(",", "%2C");
        ReplacementServers.Reply reply = ReplacementServers.Reply.redirect(BASE + "/index.php?action=user_panel");
        reply.header("Set-Cookie", "PHPSESSID=" + signed.id + "; path=/");
        reply.header("Set-Cookie", "data=" + cookie + "; path=/");
        return reply;
    }

    private ReplacementServers.Reply logout(Session session) {
        session.login = null;
        sessions.remove(session.id);
        return ReplacementServers.Reply.redirect(BASE + "/")
                .header("Set-Cookie", "PHPSESSID=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; path=/")
                .header("Set-Cookie", "data=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; path=/");
    }

    private ReplacementServers.Reply remind(Map<String, String> form, Session session) {
        String who = form.get("login_or_email");
        boolean pl = session.lang.equals("pl");
        Member m = null;
        if (who != null) for (Member x : members.values()) {
            if (x.login.equalsIgnoreCase(who.trim()) || x.email.equalsIgnoreCase(who.trim())) m = x;
        }
        if (!"on".equals(form.get("remind_password")) || m == null) {
            return ReplacementServers.Reply.html(page("Przypomnienie hasła", alert(false, pl
                    ? "Nie znaleziono konta o podanym loginie lub adresie e-mail." : "No account has that login or e-mail address."), null));
        }
        // the real site mails a reset link; here the reminder is only acknowledged
        return ReplacementServers.Reply.html(page("Przypomnienie hasła", alert(true, pl
                ? "Link do zmiany hasła został wysłany na adres e-mail przypisany do konta." : "A link to change the password has been sent to the account's e-mail address."), null));
    }

    private ReplacementServers.Reply changeLanguage(String lang, Session session) throws Exception {
        if (lang == null || !lang.matches("[a-z]{2}")) {
            return ReplacementServers.Reply.json(new JSONObject().put("status", "error").toString());
        }
        session.lang = lang;
        return ReplacementServers.Reply.json(new JSONObject().put("status", "ok").put("lang", lang).toString())
                .header("Set-Cookie", "language=" + lang + "; path=/");
    }

    /** Registration (the form RegistrationData.getQuery builds, posted to the client service's /signup.php). */
    public synchronized Outcome register(Map<String, String> raw, String lang) {
        boolean pl = !"en".equals(lang);
        Map<String, String> f = new HashMap<>();
        raw.forEach((k, v) -> f.put(k, v == null ? "" : v.trim()));
        String login = f.getOrDefault("registration_login", "").toLowerCase(Locale.ROOT);
        String email = f.getOrDefault("email", "");
        if (!"on".equals(f.get("accept"))) return new Outcome(false, pl ? "Musisz zaakceptować regulamin." : "You have to accept the terms.");
        if (!login.matches("[a-z0-9_]{3,20}")) return new Outcome(false, pl ? "Login musi mieć od 3 do 20 znaków: litery, cyfry lub _." : "The login must have 3 to 20 characters: letters, digits or _.");
        if (members.containsKey(login)) return new Outcome(false, pl ? "Ten login jest już zajęty." : "This login is already taken.");
        if (f.getOrDefault("password", "").length() < 6) return new Outcome(false, pl ? "Hasło musi mieć co najmniej 6 znaków." : "The password must have at least 6 characters.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Outcome(false, pl ? "Podaj poprawny adres e-mail." : "Enter a valid e-mail address.");
        for (Member m : members.values()) if (m.email.equalsIgnoreCase(email)) return new Outcome(false, pl ? "Ten adres e-mail jest już używany." : "This e-mail address is already in use.");
        int sex = parseInt(f.get("plec"), -1);
        if (sex < 0 || sex > 3) return new Outcome(false, pl ? "Wybierz płeć." : "Choose a gender.");
        int year = parseInt(f.get("year"), 0);
        int month = parseInt(f.get("month"), 0);
        int day = parseInt(f.get("day"), 0);
        LocalDate born;
        try {
            born = LocalDate.of(year, month, day);
        } catch (Exception e) {
            return new Outcome(false, pl ? "Podaj poprawną datę urodzenia." : "Enter a valid date of birth.");
        }
        if (born.plusYears(18).isAfter(LocalDate.now())) return new Outcome(false, pl ? "Musisz mieć ukończone 18 lat." : "You must be at least 18 years old.");
        String city = f.getOrDefault("miasto", "");
        String country = f.getOrDefault("kraj", "");
        String address = f.getOrDefault("adress", "");
        String region = "";
        if (!address.isEmpty()) {
            // "place, region, country", the country named in Polish (RegistrationData.getAddress)
            String[] parts = address.split(",");
            if (city.isEmpty()) city = parts[0].trim();
            if (parts.length > 2) country = keyOf(data.optJSONObject("countries"), parts[2].trim());
            JSONObject regions = data.optJSONObject("regions").optJSONObject(country);
            if (parts.length > 1 && regions != null) region = keyOf(regions, parts[1].trim());
        }
        if (city.isEmpty()) return new Outcome(false, pl ? "Podaj miejscowość." : "Enter a place.");
        Member m = new Member(nextId++, login, f.get("password"), email, sex, year, country.isEmpty() ? "PL" : country, region,
                city, false, System.currentTimeMillis(), token(12));
        m.about = "";
        m.status = "";
        m.active = false;
        m.activationCode = token(24);
        members.put(login, m);
        // the real site mails the confirmation link; here it is printed on the server's console
        System.out.println("[dating site] confirmation link for " + login + " <" + email + ">: "
                + BASE + "/index.php?action=aktywacja&kod=" + m.activationCode);
        return new Outcome(true, pl ? "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w link potwierdzający. "
                + "Jeśli nie dostałeś wiadomości z linkiem, sprawdź w folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej."
                : "The process of setting up new account has been initiated. Please check your e-mail and click on the confirmation link. "
                + "If you have not received the message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.");
    }

    private ReplacementServers.Reply activate(String code, Session session) {
        for (Member m : members.values()) {
            if (code != null && code.equals(m.activationCode)) {
                m.active = true;
                m.activationCode = null;
                return ReplacementServers.Reply.html(page("Aktywacja", alert(true, "Konto zostało aktywowane. Możesz się zalogować."), null));
            }
        }
        return ReplacementServers.Reply.html(page("Aktywacja", alert(false, "Nieprawidłowy kod aktywacyjny."), null));
    }

    // endregion

    // region user panel

    private ReplacementServers.Reply userPanel(ReplacementServers.Request request, String mode, Map<String, String> form,
                                               Session session, Member me) throws Exception {
        if (mode == null) return panel(me, null);
        switch (mode) {
            case "znajomi":
            case "ulubione_profile":
            case "ulubione_kto_mnie_lubi":
            case "wyslane_zaproszenia": {
                String done = form.get("subaction") != null ? listAction(me, form) : null;
                return lists(me, mode, done);
            }
            case "zapisz_preferencje_powiadomienia":
                session.noteTypes.clear();
                for (String v : formValues(request, "opcja[]")) {
                    int type = parseInt(v, 0);
                    if (type > 0) session.noteTypes.add(type);
                }
                return ReplacementServers.Reply.html(page("Powiadomienia", alert(true, "Preferencje powiadomień zostały zapisane."), me));
            case "powiadomienia":
                return notifications(me, session);
            case "poczta_odebrane":
                return inbox(me);
            case "pobierz_wszystkie_wiadomosci":
                return conversation(me, byId(form.get("id") != null ? form.get("id") : request.query.get("id")), null);
            case "zapisz_wiadomosc_odebrane":
            case "wyslij_wiadomosc_odebrane":
                return send(request, me, byId(request.query.get("id")), form);
            case "zapisz_o_mnie":
                return saveAbout(me, form);
            case "zmiana_hasla":
                return changePassword(me, form);
            case "albumy_zdjec":
            case "albumy_filmy":
                return myAlbums(me, mode, request.query.get("subaction") != null ? request.query.get("subaction") : form.get("subaction"), form);
            case "galeria":
            case "filmy":
                return albumEdit(request, me, mode, form);
            default:
                return notFound();
        }
    }

    private ReplacementServers.Reply panel(Member me, String message) throws Exception {
        long unread = mails.stream().filter(m -> m.to.equals(me.login) && !m.read).count();
        long noteCount = notes.stream().filter(n -> n.to.equals(me.login)).count();
        int photos = 0;
        for (Item it : items.values()) if (it.owner.equals(me.login) && it.kind.equals("galeria")) photos++;
        StringBuilder b = new StringBuilder();
        if (message != null) b.append(alert(true, message));
        b.append("<form action=\"/index.php?action=user_panel&amp;mode=zapisz_o_mnie\" method=\"post\">")
                .append("<textarea name=\"o_mnie\">").append(esc(me.about)).append("</textarea>")
                .append("<input type=\"text\" name=\"miasto\" value=\"").append(esc(me.city)).append("\">")
                .append(hidden("aUserDane[o_mnie]", me.about)).append(hidden("aUserDane[plec]", String.valueOf(me.sex)))
                .append(hidden("aUserDane[rok_urodzenia]", String.valueOf(me.birthYear))).append(hidden("aUserDane[kraj]", me.country))
                .append(hidden("aUserDane[wojewodztwo]", me.region)).append(hidden("aUserDane[miejscowosc]", me.city))
                .append("<input type=\"hidden\" name=\"zapisz\" value=\"1\"></form>");
        b.append("<ul class=\"dropdown-menu dropdown-menu-user-panel\">")
                .append(li("/users/" + me.login, "Mój profil"))
                .append(li("/index.php?action=user_panel", "Panel"))
                .append(li("/search/simple/", "Szukaj"))
                .append("<li><a href=\"/panel/message_receive\">Wiadomości <span id=\"ile_wiadomosci_user_panel\">")
                .append(unread).append("</span></a></li>")
                .append(li("/index.php?action=user_panel&mode=powiadomienia", "Powiadomienia (" + noteCount + ")"))
                .append(li("/index.php?action=user_panel&mode=znajomi", "Znajomi online"))
                .append(li("/index.php?action=user_panel&mode=znajomi", "Zaproszenia (" + invitationsTo(me).size() + ")"))
                .append(li("/index.php?action=user_panel&mode=ulubione_profile", "Ulubione"))
                .append(li("/users/" + me.login, "O mnie: " + me.about))
                .append(li("/users/" + me.login, "Zdjęcia (" + photos + ")"))
                .append(li("/index.php?action=user_panel&mode=znajomi", "Znajomi (" + friendsOf(me.login).size() + ")"))
                .append(li("/users/" + me.login, "Filmy"))
                .append(li("/users/" + me.login, "Odwiedziny (" + me.visits + ")"))
                .append(li("/index.php?action=user_panel&mode=zmiana_hasla", "Ustawienia"))
                .append("</ul>");
        return ReplacementServers.Reply.html(page("Panel użytkownika", b.toString(), me));
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\">";
    }

    private static String li(String href, String text) {
        return "<li><a href=\"" + esc(href) + "\">" + esc(text) + "</a></li>";
    }

    private ReplacementServers.Reply saveAbout(Member me, Map<String, String> form) throws Exception {
        // "about me" (what the profile shows under "O mnie") comes as o_mnie, else as the form's
        // aUserDane[o_mnie]
        if (form.containsKey("o_mnie")) me.about = form.get("o_mnie");
        else if (form.containsKey("aUserDane[o_mnie]")) me.about = form.get("aUserDane[o_mnie]");
        for (String place : new String[]{"miasto", "miejscowosc", "aUserDane[miejscowosc]"}) {
            if (form.get(place) != null && !form.get(place).trim().isEmpty()) {
                me.city = form.get(place).trim();
                break;
            }
        }
        for (String friend : friendsOf(me.login)) note(friend, N_FRIEND_PROFILE, me.login, "zaktualizował(a) swój profil");
        return panel(me, "Dane zostały zapisane.");
    }

    private ReplacementServers.Reply changePassword(Member me, Map<String, String> form) {
        if (!"1".equals(form.get("save_password"))) return ReplacementServers.Reply.html(page("Zmiana hasła",
                "<form method=\"post\"><input type=\"password\" name=\"current_password\"><input type=\"password\" name=\"new_password\">"
                        + "<input type=\"hidden\" name=\"save_password\" value=\"1\"></form>", me));
        String current = form.get("current_password");
        String next = form.get("new_password");
        String problem = null;
        if (current == null || !current.equals(me.password)) problem = "Obecne hasło jest nieprawidłowe.";
        else if (next == null || next.length() < 6) problem = "Nowe hasło musi mieć co najmniej 6 znaków.";
        else if (next.equals(current)) problem = "Nowe hasło musi się różnić od obecnego.";
        if (problem != null) return ReplacementServers.Reply.html(page("Zmiana hasła", alert(false, problem), me));
        me.password = next;
        return ReplacementServers.Reply.html(page("Zmiana hasła", alert(true, "Hasło zostało zmienione."), me));
    }

    // endregion

    // region lists

    private ReplacementServers.Reply lists(Member me, String mode, String done) {
        StringBuilder b = new StringBuilder();
        if (done != null) b.append(alert(true, done));
        switch (mode) {
            case "znajomi": {
                b.append("<h3>Znajomi</h3><table id=\"tabela_znajomi_lista\" class=\"table\"><tbody>");
                for (String f : friendsOf(me.login)) {
                    Member m = members.get(f);
                    b.append("<tr>").append(avatarTd(m)).append(loginTd(m, true))
                            .append(td(m.city)).append(td(online(m) ? "teraz" : date(m.lastSeen)))
                            .append(td(String.valueOf(m.age()))).append(td(date(friendsSince.getOrDefault(key(me.login, f), 0L))))
                            .append(buttonTd(m)).append("</tr>");
                }
                b.append("</tbody></table><h3>Zaproszenia</h3><table id=\"tabela_znajomi_nowe_zaproszenia\" class=\"table\"><tbody>");
                for (Link l : invitationsTo(me)) {
                    Member m = members.get(l.from);
                    b.append("<tr>").append(avatarTd(m)).append(loginTd(m, true)).append(td(String.valueOf(m.age())))
                            .append(td(m.city)).append(td(date(l.date))).append(buttonTd(m)).append("</tr>");
                }
                b.append("</tbody></table>");
                break;
            }
            case "ulubione_profile":
            case "ulubione_kto_mnie_lubi": {
                boolean mine = mode.equals("ulubione_profile");
                b.append("<table id=\"").append(mine ? "tabela_znajomi_ulubione" : "tabela_znajomi_obserwatorzy")
                        .append("\" class=\"table\"><tbody>");
                for (Link l : favourites) {
                    String other = mine ? (l.from.equals(me.login) ? l.to : null) : (l.to.equals(me.login) ? l.from : null);
                    Member m = other == null ? null : members.get(other);
                    if (m == null) continue;
                    b.append("<tr>").append(avatarTd(m)).append(loginTd(m, true)).append(td(String.valueOf(m.age())))
                            .append(td(m.city)).append(td(date(l.date))).append(buttonTd(m)).append("</tr>");
                }
                b.append("</tbody></table>");
                break;
            }
            default: {
                b.append("<table id=\"tabela_znajomi_wyslane_zaproszenia\" class=\"table\"><tbody>");
                for (Link l : invitations) {
                    if (!l.from.equals(me.login)) continue;
                    Member m = members.get(l.to);
                    b.append("<tr>").append(avatarTd(m)).append(loginTd(m, false)).append(td(date(l.date)))
                            .append(buttonTd(m)).append("</tr>");
                }
                b.append("</tbody></table>");
            }
        }
        return ReplacementServers.Reply.html(page("Znajomi", b.toString(), me));
    }

    /** The list subactions: the rows are picked by their checkboxes zaznaczone[<id>]=on. */
    private String listAction(Member me, Map<String, String> form) {
        List<Member> picked = new ArrayList<>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getKey().startsWith("zaznaczone[") && e.getKey().endsWith("]") && "on".equals(e.getValue())) {
                Member m = byId(e.getKey().substring("zaznaczone[".length(), e.getKey().length() - 1));
                if (m != null) picked.add(m);
            }
        }
        if (picked.isEmpty()) return null;
        String sub = form.get("subaction");
        for (Member m : picked) {
            switch (sub) {
                case "delete_friends":
                    friendships.remove(key(me.login, m.login));
                    break;
                case "delete_favorite":
                    favourites.removeIf(l -> l.from.equals(me.login) && l.to.equals(m.login)
                            || l.to.equals(me.login) && l.from.equals(m.login));
                    break;
                case "accept_friends_inviting":
                    if (invitations.removeIf(l -> l.from.equals(m.login) && l.to.equals(me.login))) {
                        befriend(me.login, m.login, System.currentTimeMillis());
                        note(m.login, N_ACCEPTED, me.login, "przyjął(ęła) Twoje zaproszenie do znajomych");
                        for (String f : friendsOf(me.login)) if (!f.equals(m.login)) note(f, N_FRIEND_NEW_FRIEND, me.login, "ma nowego znajomego: " + m.login);
                    }
                    break;
                case "delete_friends_inviting":
                    invitations.removeIf(l -> l.from.equals(m.login) && l.to.equals(me.login)
                            || l.from.equals(me.login) && l.to.equals(m.login));
                    break;
                default:
                    return null;
            }
        }
        return "Zmiany zostały zapisane.";
    }

    private String avatarTd(Member m) {
        return "<td><a href=\"/users/" + m.login + "\"><img src=\"" + avatar(m) + "\"></a></td>";
    }

    private String loginTd(Member m, boolean inParagraph) {
        String status = "<span class=\"online-circle " + (online(m) ? "green-circle" : "yellow-circle") + "\"></span>";
        String login = "<span class=\"login\"><a href=\"/users/" + m.login + "\">" + m.login + "</a></span>";
        if (!online(m)) status = "";
        return "<td>" + (inParagraph ? "<p>" + status + login + "</p>" : status + login) + "</td>";
    }

    private static String buttonTd(Member m) {
        return "<td><input type=\"checkbox\" name=\"zaznaczone[" + m.id + "]\"></td>";
    }

    private static String td(String text) {
        return "<td>" + esc(text) + "</td>";
    }

    // endregion

    // region invitations, favourites, profile

    private ReplacementServers.Reply invite(Member me, Member to, Session session) {
        String problem = null;
        if (to == null) problem = "Ten profil nie istnieje.";
        else if (to == me) problem = "Nie możesz zaprosić samego siebie.";
        else if (friendships.contains(key(me.login, to.login))) problem = "Jesteście już znajomymi.";
        else for (Link l : invitations) if (l.from.equals(me.login) && l.to.equals(to.login)) problem = "Zaproszenie zostało już wysłane.";
        if (problem != null) return ReplacementServers.Reply.html(page("Zaproszenie", alert(false, problem), me));
        Link back = null;
        for (Link l : invitations) if (l.from.equals(to.login) && l.to.equals(me.login)) back = l;
        if (back != null) {
            // inviting someone who already invited you makes you friends
            invitations.remove(back);
            befriend(me.login, to.login, System.currentTimeMillis());
            note(to.login, N_ACCEPTED, me.login, "przyjął(ęła) Twoje zaproszenie do znajomych");
            return ReplacementServers.Reply.html(page("Zaproszenie", alert(true, session.lang.equals("pl")
                    ? "Jesteście teraz znajomymi. Profil zostanie odświeżony automatycznie." : "You are friends now. The profile will be refreshed automatically."), me));
        }
        invitations.add(new Link(me.login, to.login, System.currentTimeMillis()));
        note(to.login, N_INVITATION, me.login, "zaprasza Cię do grona znajomych");
        return ReplacementServers.Reply.html(page("Zaproszenie", alert(true, session.lang.equals("pl")
                ? "Zaproszenie zostało wysłane. Profil zostanie odświeżony automatycznie." : "The invitation has been sent. The profile will be refreshed automatically."), me));
    }

    private ReplacementServers.Reply favourite(Member me, Member whom, Session session) {
        String problem = null;
        if (whom == null) problem = "Ten profil nie istnieje.";
        else if (whom == me) problem = "Nie możesz dodać siebie do ulubionych.";
        else for (Link l : favourites) if (l.from.equals(me.login) && l.to.equals(whom.login)) problem = "Ten profil jest już w ulubionych.";
        if (problem != null) return ReplacementServers.Reply.html(page("Ulubione", alert(false, problem), me));
        favourites.add(new Link(me.login, whom.login, System.currentTimeMillis()));
        note(whom.login, N_FAVOURITE, me.login, "dodał(a) Cię do ulubionych");
        return ReplacementServers.Reply.html(page("Ulubione", alert(true, session.lang.equals("pl")
                ? "Profil został dodany do ulubionych. Profil zostanie odświeżony automatycznie." : "The profile has been added to favourites. The profile will be refreshed automatically."), me));
    }

    private ReplacementServers.Reply profileRoute(String rest, Session session, Member me) throws Exception {
        String[] parts = rest.split("/");
        Member m = parts.length == 0 ? null : member(parts[0]);
        if (m == null || !m.active) return notFound();
        if (parts.length > 1 && parts[1].equals("friends")) return people(m, "Znajomi " + m.login, friendsOf(m.login));
        if (parts.length > 1 && parts[1].equals("groups")) return people(m, "Grupy " + m.login, Collections.emptyList());
        if (parts.length > 1) return notFound();
        if (me != null && me != m) {
            m.visits++;
            note(m.login, N_VISIT, me.login, "odwiedził(a) Twój profil");
        }
        return profile(m, me);
    }

    private ReplacementServers.Reply profile(Member m, Member me) throws Exception {
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"row static row\"><div class=\"col sf-gallery-left\">")
                .append("<div class=\"sf-gallery-avatar\"><a href=\"/users/").append(m.login).append("\"><img class=\"blured-content img-rounded\" src=\"")
                .append(avatar(m)).append("\"></a></div>")
                .append("<div><div class=\"login sf-gallery-name\">").append(m.login).append("</div>")
                .append("<div>").append(sexName(m.sex)).append(", ").append(m.age()).append(" lat, ").append(esc(m.city)).append("</div>");
        if (online(m)) {
            b.append("<div class=\"online\"><span>online</span><span>Konto od ").append(day(m.created)).append("</span></div>");
        } else {
            b.append("<div class=\"offline\"><span>offline</span><span>Ostatnia wizyta: ")
                    .append(m.lastSeen > 0 ? date(m.lastSeen) : "dawno").append("</span><span>Konto od ").append(day(m.created)).append("</span></div>");
        }
        b.append("</div>")
                .append("<div class=\"card-block profile-menu-left\"><form><input type=\"hidden\" name=\"id\" value=\"").append(m.id).append("\"></form>")
                .append("<ul class=\"nav-linkpills\"><li class=\"title\">Menu</li><li><a href=\"#\">Profil</a></li></ul></div>")
                .append("<div><h4 class=\"user-panel-header\">Status</h4><p>").append(esc(m.status)).append("</p></div>")
                .append("<div><h4 class=\"user-panel-header\">O mnie</h4><p>").append(esc(m.about)).append("</p></div>")
                .append("<div><h4 class=\"user-panel-header\">Szukam</h4>");
        for (Map.Entry<String, String> e : m.lookingFor.entrySet()) {
            b.append("<dl><dt>").append(esc(e.getKey())).append("</dt><dd>").append(esc(e.getValue())).append("</dd></dl>");
        }
        b.append("</div></div><div class=\"col sf-gallery-right\"><div class=\"form-tiny profile-right\">")
                .append("<dl><dt>Płeć:</dt><dd>").append(sexName(m.sex)).append("</dd></dl>")
                .append("<dl><dt>Wiek:</dt><dd>").append(m.age()).append("</dd></dl>")
                .append("<dl><dt>Miejscowość:</dt><dd>").append(esc(m.city)).append("</dd></dl>")
                .append("<dl><dt>Kraj:</dt><dd>").append(esc(data.getJSONObject("countries").optString(m.country, m.country))).append("</dd></dl>")
                .append("<dl><dt>Znajomi:</dt><dd>").append(friendsOf(m.login).size()).append("</dd></dl>")
                .append("</div></div></div>");
        return ReplacementServers.Reply.html(page(m.login, b.toString(), me));
    }

    private ReplacementServers.Reply people(Member m, String title, List<String> logins) {
        StringBuilder b = new StringBuilder("<div class=\"card\"><div class=\"card-header\">").append(esc(title)).append("</div>")
                .append("<ul class=\"media-list media-users\">");
        for (String login : logins) {
            Member x = members.get(login);
            b.append("<li><div><a title=\"").append(x.login).append("\" href=\"/users/").append(x.login).append("\"><img src=\"")
                    .append(avatar(x)).append("\"></a><div><span class=\"").append(online(x) ? "sf-gallery-online-search" : "sf-gallery-offline-search")
                    .append("\"></span></div></div></li>");
        }
        b.append("</ul></div>");
        return ReplacementServers.Reply.html(page(title, b.toString(), null));
    }

    private ReplacementServers.Reply albumLinks(String id, String kind, Member me) throws Exception {
        Member m = byId(id);
        if (m == null) return notFound();
        StringBuilder b = new StringBuilder("<div class=\"card-block profile-menu-left\"><ul class=\"nav-linkpills\"><li class=\"title\">")
                .append(kind.equals("galeria") ? "Galerie" : "Filmy").append("</li>");
        for (JSONObject album : m.albums) {
            if (!kind.equals(album.optString("kind"))) continue;
            int size = itemsIn(album.optInt("id")).size();
            b.append("<li><a href=\"/index.php?action=datezone&amp;mode=").append(kind).append("&amp;album=").append(album.optInt("id"))
                    .append("&amp;id=").append(m.id).append("\"><img src=\"").append(IMG_BASE).append("/albums/").append(album.optInt("id"))
                    .append("/1.png\">").append(esc(album.optString("name"))).append(" (").append(size).append(")</a></li>");
        }
        b.append("</ul></div>");
        return ReplacementServers.Reply.html(page("Albumy", b.toString(), me));
    }

    /** An album's items (div.galeria>div>ul>li.no-visible); a private one only for the owner's friends. */
    private ReplacementServers.Reply albumContent(String id, String albumId, String kind, Member me) throws Exception {
        Member m = byId(id);
        JSONObject album = null;
        if (m != null) for (JSONObject a : m.albums) {
            if (kind.equals(a.optString("kind")) && String.valueOf(a.optInt("id")).equals(albumId)) album = a;
        }
        if (album == null) return ReplacementServers.Reply.html(page("Album", alert(false, "Ten album nie istnieje."), me));
        if (album.optBoolean("private") && (me == null || me != m && !friendships.contains(key(me.login, m.login)))) {
            return ReplacementServers.Reply.html(page("Album", alert(false, "Album prywatny: widoczny tylko dla znajomych."), me));
        }
        StringBuilder b = new StringBuilder("<div class=\"galeria\"><div><ul>");
        for (Item it : itemsIn(album.getInt("id"))) {
            b.append("<li class=\"no-visible\"><a href=\"").append(kind.equals("filmy") ? "/videos/" : "/images/").append(it.id)
                    .append("/\"><img data-src=\"").append(mediaSrc(it, "small")).append("\" alt=\"").append(esc(it.title)).append("\"></a></li>");
        }
        b.append("</ul></div></div>");
        return ReplacementServers.Reply.html(page(album.optString("name"), b.toString(), me));
    }

    // endregion

    // region media: ratings, comments, own albums, content pages, rankings

    private List<Item> itemsIn(int album) {
        List<Item> result = new ArrayList<>();
        for (Item it : items.values()) if (it.album == album) result.add(it);
        return result;
    }

    private JSONObject albumOf(Item it) {
        Member owner = members.get(it.owner);
        if (owner != null) for (JSONObject a : owner.albums) if (a.optInt("id") == it.album) return a;
        return null;
    }

    /** A picture's or film's address: .../s1/photos|films/<owner id>/<item id>/small_|big_<item id>.png */
    private String mediaSrc(Item it, String size) {
        return IMG_BASE + "/s1/" + (it.kind.equals("filmy") ? "films/" : "photos/") + members.get(it.owner).id + "/" + it.id
                + "/" + size + "_" + it.id + ".png";
    }

    /** Public albums' items for everyone; a private album's only for its owner and the owner's friends. */
    private boolean canSee(Member me, Item it) {
        JSONObject album = albumOf(it);
        if (album == null || !members.get(it.owner).active) return false;
        if (!album.optBoolean("private")) return true;
        return me != null && (me.login.equals(it.owner) || friendships.contains(key(me.login, it.owner)));
    }

    /** …datezone_ajax, mode=ocen_fotke_*|ocen_film_*, id=<owner id>, id_fotki|id_filmu=<item>, ocena=1|0 (none: a like). */
    private ReplacementServers.Reply rate(String mode, Map<String, String> form, Member me) {
        boolean film = mode.startsWith("ocen_film");
        Item it = items.get(parseInt(form.get(film ? "id_filmu" : "id_fotki"), -1));
        Member owner = byId(form.get("id"));
        int value = form.get("ocena") == null ? 1 : parseInt(form.get("ocena"), -1);
        String problem = null;
        if (me == null) problem = "Zaloguj się, aby oceniać.";
        else if (it == null || owner == null || !owner.login.equals(it.owner) || film != it.kind.equals("filmy") || !canSee(me, it)) {
            problem = "Ten materiał nie istnieje lub nie masz do niego dostępu.";
        } else if (it.owner.equals(me.login)) problem = "Nie możesz oceniać własnych materiałów.";
        else if (value != 0 && value != 1) problem = "Nieprawidłowa ocena.";
        if (problem == null) {
            it.votes.put(me.login, value);
            it.voteDates.put(me.login, System.currentTimeMillis());
        }
        boolean liked = me != null && it != null && Integer.valueOf(1).equals(it.votes.get(me.login));
        String likes = it == null ? "0" : String.valueOf(it.positive(0));
        String body = alert(problem == null, problem != null ? problem : value == 1 ? "Dziękujemy, polubiłeś(aś) ten materiał." : "Twoja ocena została zapisana.")
                + "<div class=\"rate\"><span class=\"like" + (liked ? " liked" : "") + "\">" + likes + "</span></div>";
        return ReplacementServers.Reply.html(page("Ocena", body, me));
    }

    /** …datezone_ajax&mode=dodaj_komentarz_*|pokaz_komentarze_*&id=<owner id>, id_photo|id_film=<item>[, tresc=]. */
    private ReplacementServers.Reply comments(String mode, Member owner, Map<String, String> form, Member me) {
        boolean film = mode.contains("_film_");
        boolean add = mode.startsWith("dodaj_");
        Item it = items.get(parseInt(form.get(film ? "id_film" : "id_photo"), -1));
        String problem = null;
        if (it == null || owner == null || !owner.login.equals(it.owner) || film != it.kind.equals("filmy") || !canSee(me, it)) {
            return ReplacementServers.Reply.html(page("Komentarze", alert(false, "Ten materiał nie istnieje lub nie masz do niego dostępu."), me));
        }
        String text = form.get("tresc") == null ? "" : org.jsoup.Jsoup.parseBodyFragment(form.get("tresc")).text().trim();
        if (add) {
            if (me == null) problem = "Zaloguj się, aby komentować.";
            else if (text.isEmpty()) problem = "Komentarz nie może być pusty.";
            else if (text.length() > 1000) problem = "Komentarz jest za długi.";
            else it.comments.add(0, new Remark(me.login, text, System.currentTimeMillis()));
        }
        StringBuilder b = new StringBuilder();
        if (add) b.append(alert(problem == null, problem != null ? problem : "Komentarz został dodany."));
        b.append("<ul class=\"list-unstyled\">");
        for (Remark r : it.comments) {
            Member who = members.get(r.from);
            b.append("<li><div><a href=\"/users/").append(r.from).append("\"><img src=\"").append(who == null ? "" : avatar(who)).append("\"></a>")
                    .append("<span class=\"login\"><a href=\"/users/").append(r.from).append("\" title=\"").append(r.from).append("\">").append(r.from)
                    .append("</a></span><span class=\"word-break\">").append(esc(r.text)).append("</span></div><div>").append(date(r.date)).append("</div></li>");
        }
        b.append("</ul>");
        return ReplacementServers.Reply.html(page("Komentarze", b.toString(), me));
    }

    /** …user_panel&mode=albumy_zdjec|albumy_filmy: the own albums (subaction dodaj: nazwa_albumu, typ; usun_wszystko: albumy[<id>]=on). */
    private ReplacementServers.Reply myAlbums(Member me, String mode, String subaction, Map<String, String> form) throws Exception {
        String kind = mode.equals("albumy_filmy") ? "filmy" : "galeria";
        String message = null;
        boolean ok = true;
        if ("dodaj".equals(subaction)) {
            String name = form.get("nazwa_albumu") == null ? "" : form.get("nazwa_albumu").trim();
            boolean taken = false;
            for (JSONObject a : me.albums) if (kind.equals(a.optString("kind")) && a.optString("name").equalsIgnoreCase(name)) taken = true;
            if (name.isEmpty() || name.length() > 40) { ok = false; message = "Nazwa albumu musi mieć od 1 do 40 znaków."; }
            else if (taken) { ok = false; message = "Masz już album o tej nazwie."; }
            else {
                me.albums.add(new JSONObject().put("id", nextId++).put("name", name).put("kind", kind).put("private", "priv".equals(form.get("typ"))));
                message = "Album został dodany.";
            }
        } else if ("usun_wszystko".equals(subaction)) {
            int removed = 0;
            for (Iterator<JSONObject> i = me.albums.iterator(); i.hasNext(); ) {
                JSONObject a = i.next();
                if (kind.equals(a.optString("kind")) && "on".equals(form.get("albumy[" + a.optInt("id") + "]"))) {
                    items.values().removeIf(it -> it.album == a.optInt("id"));
                    i.remove();
                    removed++;
                }
            }
            ok = removed > 0;
            message = ok ? "Album został usunięty." : "Nie zaznaczono żadnego albumu.";
        }
        StringBuilder b = new StringBuilder();
        if (message != null) b.append(alert(ok, message));
        b.append("<table id=\"").append(kind.equals("filmy") ? "tabela_filmy_albumy" : "tabela_galeria_albumy").append("\" class=\"table\"><tbody>");
        for (JSONObject a : me.albums) {
            if (!kind.equals(a.optString("kind"))) continue;
            b.append("<tr><td><a href=\"").append(esc(albumEditHref(kind, a.optInt("id")))).append("\"><img src=\"").append(IMG_BASE)
                    .append(a.optBoolean("private") ? "/static/galeriaprywatna.png" : "/static/galeria.png").append("\">")
                    .append(esc(a.optString("name"))).append("</a></td><td>").append(itemsIn(a.optInt("id")).size()).append("</td></tr>");
        }
        b.append("</tbody></table>");
        return ReplacementServers.Reply.html(page("Moje albumy", b.toString(), me));
    }

    private static String albumEditHref(String kind, int album) {
        return BASE + "/index.php?action=user_panel&mode=" + kind + "&album=" + album;
    }

    /**
     * …user_panel&mode=galeria|filmy: an own album's items (album=), an item's comments (edytuj=), an upload
     * (multipart subaction=save_photo|save_film, album, gallery_photo_descirbe|film_descirbe, gallery_photo|film)
     * and deleting the ticked items (zdjecia|filmy[<id>]=on, subaction=usun_zaznaczone).
     */
    private ReplacementServers.Reply albumEdit(ReplacementServers.Request request, Member me, String kind, Map<String, String> form) throws Exception {
        boolean films = kind.equals("filmy");
        if (request.query.get("edytuj") != null) {
            Item it = items.get(parseInt(request.query.get("edytuj"), -1));
            if (it == null || !it.owner.equals(me.login)) return ReplacementServers.Reply.html(page("Komentarze", alert(false, "Ten materiał nie istnieje."), me));
            StringBuilder b = new StringBuilder("<table id=\"tabela_komentarze\" class=\"table\"><tbody>");
            for (Remark r : it.comments) {
                Member who = members.get(r.from);
                b.append("<tr><td><a href=\"/users/").append(r.from).append("\"><img src=\"").append(who == null ? "" : avatar(who)).append("\"></a>")
                        .append("<span class=\"login\"><a href=\"/users/").append(r.from).append("\">").append(r.from).append("</a></span></td><td>")
                        .append(who != null && online(who) ? "<span class=\"online-circle green-circle\"></span>" : "").append("</td><td><p>")
                        .append(esc(r.text)).append("</p><p>").append(date(r.date)).append("</p></td></tr>");
            }
            return ReplacementServers.Reply.html(page("Komentarze", b.append("</tbody></table>").toString(), me));
        }
        String albumId = request.query.get("album") != null ? request.query.get("album") : form.get("album");
        JSONObject album = null;
        for (JSONObject a : me.albums) if (kind.equals(a.optString("kind")) && String.valueOf(a.optInt("id")).equals(albumId)) album = a;
        String message = null;
        boolean ok = true;
        String sub = form.get("subaction");
        if (album == null) {
            ok = false;
            message = "Ten album nie istnieje.";
        } else if ((films ? "save_film" : "save_photo").equals(sub) && request.contentType.startsWith("multipart/")) {
            ReplacementServers.Part file = ReplacementServers.multipart(request).get(films ? "film" : "gallery_photo");
            String describe = form.get(films ? "film_descirbe" : "gallery_photo_descirbe");
            if (file == null || file.data.length == 0) { ok = false; message = "Nie wybrano pliku."; }
            else if (!films && ImageIO.read(new java.io.ByteArrayInputStream(file.data)) == null) { ok = false; message = "Przesłany plik nie jest zdjęciem."; }
            else {
                Item it = new Item(nextId++, me.login, album.getInt("id"), kind,
                        describe == null || describe.trim().isEmpty() ? file.fileName : describe.trim(), System.currentTimeMillis());
                it.data = file.data;
                items.put(it.id, it);
                message = films ? "Film został dodany." : "Zdjęcie zostało dodane.";
            }
        } else if ("usun_zaznaczone".equals(sub)) {
            int removed = 0;
            for (Iterator<Item> i = items.values().iterator(); i.hasNext(); ) {
                Item it = i.next();
                if (it.album == album.getInt("id") && "on".equals(form.get((films ? "filmy[" : "zdjecia[") + it.id + "]"))) {
                    i.remove();
                    removed++;
                }
            }
            ok = removed > 0;
            message = ok ? "Zaznaczone pliki zostały usunięte." : "Nie zaznaczono żadnego pliku.";
        }
        StringBuilder b = new StringBuilder();
        if (message != null) b.append(alert(ok, message));
        if (album != null) {
            b.append("<table id=\"").append(films ? "tabela_filmy_edytuj" : "tabela_zdjecia_edytuj").append("\" class=\"table\"><tbody>");
            for (Item it : itemsIn(album.getInt("id"))) {
                b.append("<tr><td><a href=\"").append(esc(BASE + "/index.php?action=user_panel&mode=" + kind + "&edytuj=" + it.id)).append("\"><img src=\"")
                        .append(mediaSrc(it, "small")).append("\"></a></td><td><a href=\"").append(esc(albumEditHref(kind, album.getInt("id")))).append("\">")
                        .append(esc(album.optString("name"))).append("</a></td><td><p>").append(esc(it.title)).append("</p><p>Polubienia: ")
                        .append(it.positive(0)).append("</p><p>Wyświetlenia: ").append(it.views).append("</p><p>Komentarze: ").append(it.comments.size())
                        .append("</p></td><td><input type=\"checkbox\" name=\"").append(films ? "filmy[" : "zdjecia[").append(it.id).append("]\"></td></tr>");
            }
            b.append("</tbody></table>");
        }
        return ReplacementServers.Reply.html(page("Album", b.toString(), me));
    }

    /** Sex filter of the content and ranking pages: women, men, couples, any. */
    private static int sexOf(String gender) {
        switch (gender) {
            case "women": return 0;
            case "men": return 1;
            case "couples": return 2;
            case "any": return -1;
            default: return -2;
        }
    }

    /**
     * /images/<gender>/<newest|viewed|rated>/[<page>] and /videos/…: public items as li.media (20 a page);
     * /images/<id>/ and /videos/<id>/: one item's page.
     */
    private ReplacementServers.Reply content(String path, Member me) {
        boolean films = path.startsWith("/videos/");
        List<String> parts = new ArrayList<>();
        for (String p : path.substring("/images/".length()).split("/")) if (!p.isEmpty()) parts.add(p);
        if (parts.size() == 1 && parts.get(0).matches("\\d+")) {
            Item it = items.get(Integer.parseInt(parts.get(0)));
            if (it == null || films != it.kind.equals("filmy") || !canSee(me, it)) return notFound();
            return ReplacementServers.Reply.html(page(it.title, "<div class=\"photo\"><img class=\"photo-bottom-layer\" src=\""
                    + mediaSrc(it, "big") + "\" alt=\"" + esc(it.title) + "\"><a href=\"/users/" + it.owner + "\">" + it.owner + "</a></div>", me));
        }
        if (parts.size() < 2 || parts.size() > 3 || sexOf(parts.get(0)) == -2 || !parts.get(1).matches("newest|viewed|rated")) return notFound();
        int sex = sexOf(parts.get(0));
        int page = parts.size() == 3 ? Math.max(1, parseInt(parts.get(2), 1)) : 1;
        List<Item> found = new ArrayList<>();
        for (Item it : items.values()) {
            JSONObject album = albumOf(it);
            Member owner = members.get(it.owner);
            if (films != it.kind.equals("filmy") || album == null || album.optBoolean("private") || !owner.active) continue;
            if (sex >= 0 && owner.sex != sex) continue;
            found.add(it);
        }
        switch (parts.get(1)) {
            case "newest": found.sort((a, b) -> Long.compare(b.created, a.created)); break;
            case "viewed": found.sort((a, b) -> b.views - a.views); break;
            default: found.sort((a, b) -> b.positive(0) - a.positive(0));
        }
        StringBuilder b = new StringBuilder("<ul class=\"media-list\">");
        for (int i = (page - 1) * 20; i < Math.min(found.size(), page * 20); i++) b.append(mediaLi(found.get(i), films ? "/videos/" : "/images/", 0));
        return ReplacementServers.Reply.html(page(films ? "Filmy" : "Zdjęcia", b.append("</ul>").toString(), me));
    }

    private String mediaLi(Item it, String base, long since) {
        return "<li class=\"media\"><a href=\"" + base + it.id + "/\" title=\"" + it.owner + "\"><img src=\"" + mediaSrc(it, "small") + "\"></a>"
                + "<div class=\"media-body\">" + esc(it.title) + (it.kind.equals("filmy") ? "<span class=\"video-time\">0:30</span>" : "")
                + "<span class=\"glosy-pozytywne\"><i class=\"fa fa-thumbs-up\"></i>" + it.positive(since) + "</span></div></li>";
    }

    /**
     * /rankings/<day|week|month|all>/<gender>/<any|from-to>/<country|any>/<region|any>/<profiles|photos|films>: the positive
     * votes given in the period, per member (their public items) or per item, most first; nothing without a vote.
     */
    private ReplacementServers.Reply rankings(String rest) {
        String[] p = rest.split("/");
        if (p.length != 6 || sexOf(p[1]) == -2 || !p[5].matches("profiles|photos|films") || !p[2].matches("any|\\d+-\\d+")) return notFound();
        long day = 24 * 3600 * 1000L;
        long since;
        switch (p[0]) {
            case "day": since = System.currentTimeMillis() - day; break;
            case "week": since = System.currentTimeMillis() - 7 * day; break;
            case "month": since = System.currentTimeMillis() - 30 * day; break;
            case "all": since = 0; break;
            default: return notFound();
        }
        int sex = sexOf(p[1]);
        int from = p[2].equals("any") ? 0 : parseInt(p[2].split("-")[0], 0);
        int to = p[2].equals("any") ? 200 : parseInt(p[2].split("-")[1], 200);
        Map<String, Integer> perMember = new LinkedHashMap<>();
        List<Item> ranked = new ArrayList<>();
        for (Item it : items.values()) {
            JSONObject album = albumOf(it);
            Member owner = members.get(it.owner);
            if (album == null || album.optBoolean("private") || !owner.active || it.positive(since) == 0) continue;
            if (sex >= 0 && owner.sex != sex || owner.age() < from || owner.age() > to) continue;
            if (!p[3].equals("any") && !owner.country.equalsIgnoreCase(p[3]) || !p[4].equals("any") && !owner.region.equals(p[4])) continue;
            perMember.merge(it.owner, it.positive(since), Integer::sum);
            if (p[5].equals(it.kind.equals("filmy") ? "films" : "photos")) ranked.add(it);
        }
        StringBuilder b = new StringBuilder("<ul class=\"media-list\">");
        if (p[5].equals("profiles")) {
            List<String> logins = new ArrayList<>(perMember.keySet());
            logins.sort((a, c) -> perMember.get(c) - perMember.get(a));
            for (String login : logins) {
                Member m = members.get(login);
                b.append("<li class=\"media\"><a href=\"/users/").append(login).append("\" title=\"").append(login).append("\"><img src=\"")
                        .append(avatar(m)).append("\"></a><div class=\"media-body\">").append(m.age()).append(" lat, ").append(esc(m.city))
                        .append("<span class=\"glosy-pozytywne\"><i class=\"fa fa-thumbs-up\"></i>").append(perMember.get(login)).append("</span></div></li>");
            }
        } else {
            long s = since;
            ranked.sort((a, c) -> c.positive(s) - a.positive(s));
            for (Item it : ranked) b.append(mediaLi(it, it.kind.equals("filmy") ? "/videos/" : "/images/", since));
        }
        return ReplacementServers.Reply.html(page("Rankingi", b.append("</ul>").toString(), null));
    }

    // endregion

    // region notifications

    private void note(String to, int type, String about, String text) {
        notes.add(new Note(nextId++, to, type, about, text, System.currentTimeMillis()));
    }

    private ReplacementServers.Reply notifications(Member me, Session session) {
        StringBuilder rows = new StringBuilder();
        List<Note> mine = new ArrayList<>();
        for (Note n : notes) if (n.to.equals(me.login) && (session.noteTypes.isEmpty() || session.noteTypes.contains(n.type))) mine.add(n);
        Collections.reverse(mine);
        for (Note n : mine) {
            Member who = members.get(n.about);
            rows.append("<tr><td>").append(date(n.date)).append("| ");
            if (who != null) {
                rows.append("<a href=\"/users/").append(who.login).append("\"><img src=\"").append(avatar(who)).append("\">")
                        .append(who.login).append("</a>");
                if (online(who)) rows.append("<span class=\"online-circle green-circle\"></span>");
                rows.append(" ");
            }
            rows.append(esc(n.text)).append("</td><td><input type=\"checkbox\" name=\"usun[").append(n.id).append("]\"></td></tr>");
        }
        String body = mine.isEmpty()
                ? "<div id=\"notify_box\"><div class=\"long-box\">Brak nowych powiadomień.</div></div>"
                : "<table id=\"tabela_powiadomienia\" class=\"table\"><tbody>" + rows + "</tbody></table>";
        return ReplacementServers.Reply.html(page("Powiadomienia", body, me));
    }

    /** How long the activity stream holds a request that finds no notice (ms). */
    static final long ACTIVITY_HOLD_MS = 3000;

    /**
     * The member's activity stream, as the listen() script asks it: without an ETag, the member's
     * counters ("update") from where the member signed in; with one (If-None-Match), the member's
     * next notice after it, the ETag telling where it ends, or after a while without one the site's
     * "Timed out". A message links its conversation, other notices the member they name.
     */
    private ReplacementServers.Reply activity(ReplacementServers.Request request) throws Exception {
        String id = request.query.get("id");
        Member m = null;
        for (Member x : members.values()) if (x.activityId.equals(id)) m = x;
        // the activity id is the member's own unguessable token, so it alone names them
        if (m == null) return new ReplacementServers.Reply(404, "application/json; charset=utf-8", "{\"error\":\"unknown activity id\"}");
        final Member who = m;
        String after = request.headers.getFirst("If-None-Match");
        long end = System.currentTimeMillis() + ACTIVITY_HOLD_MS;
        for (long left = ACTIVITY_HOLD_MS; left > 0; left = end - System.currentTimeMillis()) {
            long unread = mails.stream().filter(x -> x.to.equals(who.login) && !x.read).count();
            long count = notes.stream().filter(x -> x.to.equals(who.login)).count();
            if (after == null || !after.matches("\\d+")) {
                return ReplacementServers.Reply.json(new JSONObject().put("update", System.currentTimeMillis() / 1000L)
                        .put("message", unread).put("notification", count).toString()).header("ETag", String.valueOf(who.signedInAfter));
            }
            for (Note n : notes) {
                if (!n.to.equals(who.login) || n.id <= Integer.parseInt(after)) continue;
                boolean mail = n.type == N_MESSAGE;
                String url = mail ? BASE + "/index.php?action=user_panel&mode=pobierz_wszystkie_wiadomosci&id=" + members.get(n.about).id
                        : BASE + "/users/" + n.about;
                JSONObject content = new JSONObject().put("message", (mail ? "%s " : "Użytkownik %s ") + n.text)
                        .put("replace", new JSONArray().put(n.about));
                return ReplacementServers.Reply.json(new JSONObject().put(mail ? "message" : "notification", mail ? unread : count)
                        .put("message_data", new JSONObject().put("url", url).put("content", content)).toString())
                        .header("ETag", String.valueOf(n.id));
            }
            // serve's lock is let go while waiting, so the notice can come in
            wait(Math.min(left, 100));
        }
        return ReplacementServers.Reply.text("Timed out").header("ETag", after);
    }

    // endregion

    // region mail

    private ReplacementServers.Reply inbox(Member me) {
        Map<String, Mail> last = new LinkedHashMap<>();
        for (Mail m : mails) {
            if (m.to.equals(me.login) || m.from.equals(me.login)) last.put(m.to.equals(me.login) ? m.from : m.to, m);
        }
        StringBuilder b = new StringBuilder("<div id=\"tabela_poczta_odebrane\"><table class=\"table\"><tbody>");
        List<Map.Entry<String, Mail>> entries = new ArrayList<>(last.entrySet());
        entries.sort((x, y) -> Long.compare(y.getValue().date, x.getValue().date));
        for (Map.Entry<String, Mail> e : entries) {
            Member other = members.get(e.getKey());
            Mail m = e.getValue();
            // received: whether I read it; sent: whether they did
            boolean unread = !m.read;
            b.append("<tr><td><input type=\"checkbox\" name=\"usun[").append(other.id).append("]\"></td>")
                    .append("<td><img src=\"").append(avatar(other)).append("\"></td>")
                    .append("<td><a href=\"/users/").append(other.login).append("\">").append(other.login).append("</a></td>")
                    .append("<td><div><p>").append(esc(m.text)).append("</p><p data-message-status=\"1\">")
                    .append(unread ? "nieprzeczytana" : "przeczytana").append("</p></div></td>")
                    .append("<td>").append(date(m.date)).append("</td></tr>");
        }
        b.append("</tbody></table></div>");
        return ReplacementServers.Reply.html(page("Poczta", b.toString(), me));
    }

    private ReplacementServers.Reply conversation(Member me, Member other, String message) {
        if (other == null || other == me) return notFound();
        StringBuilder b = new StringBuilder();
        if (message != null) b.append(message);
        b.append("<div class=\"v-offset-lg text-center\"><a href=\"/users/").append(other.login).append("\"><img src=\"")
                .append(avatar(other)).append("\"></a></div>")
                .append("<div class=\"v-offset-xl text-center hidden-xs-down\"><img class=\"img-rounded avatar-sm\" src=\"")
                .append(avatar(me)).append("\"></div>")
                .append("<table id=\"tabela_wiadomosci\" class=\"table\"><tbody>");
        for (Mail m : mails) {
            boolean in = m.from.equals(other.login) && m.to.equals(me.login);
            boolean out = m.from.equals(me.login) && m.to.equals(other.login);
            if (!in && !out) continue;
            Member author = in ? other : me;
            b.append("<tr class=\"message\"><td class=\"").append(in ? "text-left" : "text-right").append("\">")
                    .append("<div class=\"avatar-message\"><img src=\"").append(avatar(author)).append("\"></div>")
                    .append("<a href=\"/users/").append(author.login).append("\">").append(author.login).append("</a></td>")
                    .append("<td class=\"message-post\"><p>").append(esc(m.text)).append("</p>");
            if (m.attachment != null) {
                b.append("<p><button data-zalczanik-link=\"").append(IMG_BASE).append("/attachments/").append(m.attachment)
                        .append("\"><img src=\"").append(IMG_BASE).append("/attachments/small_").append(m.attachment).append("\"></button></p>");
            }
            b.append("</td><td>").append(date(m.date)).append("</td></tr>");
            if (in) m.read = true;
        }
        b.append("</tbody></table>")
                .append("<form action=\"/index.php?action=user_panel&amp;mode=zapisz_wiadomosc_odebrane&amp;id=").append(other.id)
                .append("\" method=\"post\" enctype=\"multipart/form-data\"><textarea name=\"tresc\"></textarea><input type=\"file\" name=\"datafile\"></form>");
        return ReplacementServers.Reply.html(page("Rozmowa z " + other.login, b.toString(), me));
    }

    private ReplacementServers.Reply send(ReplacementServers.Request request, Member me, Member to, Map<String, String> form) {
        if (to == null || to == me) return notFound();
        String text = form.get("tresc");
        String attachment = null;
        Map<String, ReplacementServers.Part> parts = ReplacementServers.multipart(request);
        ReplacementServers.Part file = parts.get("datafile");
        if (file != null && file.data.length > 0) {
            attachment = me.id + "_" + (nextId++) + ".jpg";
            pictures.put("attachments/" + attachment, file.data);
        }
        // the site's editor posts its text as HTML paragraphs (<p>…</p>); the site keeps their text
        text = text == null ? "" : org.jsoup.Jsoup.parseBodyFragment(text).text().trim();
        if (text.isEmpty() && attachment == null) {
            return conversation(me, to, alert(false, "Wiadomość nie może być pusta."));
        }
        if (text.length() > 5000) return conversation(me, to, alert(false, "Wiadomość jest za długa."));
        mails.add(new Mail(nextId++, me.login, to.login, text, attachment, System.currentTimeMillis(), false));
        note(to.login, N_MESSAGE, me.login, "wysłał(a) Ci wiadomość");
        return conversation(me, to, alert(true, "Wiadomość została wysłana."));
    }

    // endregion

    // region search and places

    private ReplacementServers.Reply searchForm(Member me) throws Exception {
        StringBuilder options = new StringBuilder("<option value=\"\">dowolny</option>");
        JSONObject countries = data.getJSONObject("countries");
        for (Iterator<String> k = countries.keys(); k.hasNext(); ) {
            String code = k.next();
            options.append("<option value=\"").append(code).append("\">").append(esc(countries.optString(code))).append("</option>");
        }
        String body = "<form action=\"/index.php\" method=\"get\"><input type=\"hidden\" name=\"action\" value=\"search\">"
                + "<select name=\"kraj\">" + options + "</select><select name=\"country\">" + options + "</select></form>";
        return ReplacementServers.Reply.html(page("Szukaj", body, me));
    }

    private ReplacementServers.Reply regions(String country) throws Exception {
        // the site's country codes in any case (the app sends them lower-case)
        JSONObject regions = country == null ? null : data.getJSONObject("regions").optJSONObject(country.toUpperCase(Locale.ROOT));
        StringBuilder b = new StringBuilder("<option value=\"\">dowolne</option>");
        if (regions != null) for (Iterator<String> k = regions.keys(); k.hasNext(); ) {
            String id = k.next();
            b.append("<option value=\"").append(id).append("\">").append(esc(regions.optString(id))).append("</option>");
        }
        return ReplacementServers.Reply.html(b.toString());
    }

    private ReplacementServers.Reply places(String region) throws Exception {
        JSONArray places = region == null ? null : data.getJSONObject("places").optJSONArray(region);
        StringBuilder b = new StringBuilder();
        if (places != null) for (int i = 0; i < places.length(); i++) {
            String p = places.optString(i);
            b.append("<option value=\"").append(esc(p)).append("\">").append(esc(p)).append("</option>");
        }
        return ReplacementServers.Reply.html(b.toString());
    }

    private ReplacementServers.Reply distances(String place) throws Exception {
        StringBuilder b = new StringBuilder();
        boolean known = false;
        JSONObject places = data.getJSONObject("places");
        for (Iterator<String> k = places.keys(); k.hasNext(); ) {
            JSONArray list = places.getJSONArray(k.next());
            for (int i = 0; i < list.length(); i++) if (list.optString(i).equals(place)) known = true;
        }
        if (known) {
            JSONArray km = data.getJSONArray("distances_km");
            for (int i = 0; i < km.length(); i++) {
                b.append("<label><input type=\"radio\" name=\"distance\" value=\"").append(km.optInt(i)).append("\">")
                        .append(km.optInt(i) == 0 ? "tylko ta miejscowość" : "+" + km.optInt(i) + " km").append("</label>");
            }
        }
        return ReplacementServers.Reply.html(b.toString());
    }

    private ReplacementServers.Reply search(Map<String, String> q, Member me) {
        List<Member> found = new ArrayList<>();
        String mode = q.getOrDefault("mode", "simple");
        for (Member m : members.values()) {
            if (!m.active || m == me) continue;
            if (mode.equals("nick")) {
                String nick = q.getOrDefault("nick", "").trim().toLowerCase(Locale.ROOT);
                if (nick.isEmpty() || !m.login.contains(nick)) continue;
            } else {
                int sex = parseInt(q.get("sex"), -1);
                if (sex >= 0 && sex <= 3 && m.sex != sex) continue;
                if (!blank(q.get("country")) && !m.country.equalsIgnoreCase(q.get("country"))) continue;
                if (!blank(q.get("region")) && !q.get("region").equals("0") && !m.region.equals(q.get("region"))) continue;
                if (!blank(q.get("city")) && !m.city.equalsIgnoreCase(q.get("city"))) continue;
                int from = parseInt(q.get("age_from"), 18);
                int to = parseInt(q.get("age_to"), 120);
                if (m.age() < from || m.age() > to) continue;
                if (isOn(q.get("online")) && !online(m)) continue;
                if (isOn(q.get("with_images")) && m.albums.stream().noneMatch(a -> "galeria".equals(a.optString("kind")))) continue;
                if (isOn(q.get("with_videos")) && m.albums.stream().noneMatch(a -> "filmy".equals(a.optString("kind")))) continue;
            }
            found.add(m);
        }
        int page = Math.max(1, parseInt(q.get("page"), 1));
        int perPage = 20;
        StringBuilder b = new StringBuilder("<div class=\"header\">Wyniki wyszukiwania</div>")
                .append("<dl><dt>Strona</dt><dd><strong>").append(page).append("</strong></dd>")
                .append("<dt>Znaleziono</dt><dd><strong>").append(found.size()).append("</strong></dd></dl>")
                .append("<ul class=\"media-list\">");
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            Member m = found.get(i);
            b.append("<li class=\"media\"><div class=\"media-left\"><div><a href=\"/users/").append(m.login).append("\"><img src=\"")
                    .append(avatar(m)).append("\"></a></div></div><div class=\"media-body\">")
                    .append("<div><a href=\"/users/").append(m.login).append("\">").append(m.login).append("</a>")
                    .append(online(m) ? "<span class=\"online-circle green-circle\"></span>" : "").append("</div>")
                    .append("<div>").append(m.age()).append(" lat</div><div>").append(esc(m.city)).append("</div>")
                    .append("<div>").append(esc(m.status)).append("</div></div></li>");
        }
        b.append("</ul>");
        int pages = (found.size() + perPage - 1) / perPage;
        if (pages > 1) {
            b.append("<nav><ul class=\"pagination\">");
            for (int p = 1; p <= pages; p++) b.append("<li><a href=\"/index.php?action=search&amp;page=").append(p).append("\">").append(p).append("</a></li>");
            b.append("</ul></nav>");
        }
        return ReplacementServers.Reply.html(page("Szukaj", b.toString(), me));
    }

    // endregion

    // region pictures

    private ReplacementServers.Reply picture(String path) throws Exception {
        String key = path.startsWith("/") ? path.substring(1) : path;
        if (key.matches("s1/(photos|films)/\\d+/\\d+/(small|big)_\\d+\\.png")) {
            Item it = items.get(Integer.parseInt(key.split("/")[3]));
            if (it == null) return new ReplacementServers.Reply(404, "text/plain; charset=utf-8", "no such picture");
            // the big picture is what a viewer opens: it counts as a view
            if (key.contains("/big_")) it.views++;
            if (it.data != null && !it.kind.equals("filmy")) return new ReplacementServers.Reply(200, "image/jpeg", it.data);
        }
        byte[] stored = pictures.get(key);
        if (stored != null) return new ReplacementServers.Reply(200, "image/jpeg", stored);
        String label;
        if (key.matches("users/avatars/\\d+/[^/]+\\.png") && member(key.substring(key.lastIndexOf('/') + 1, key.length() - 4)) != null) {
            label = key.substring(key.lastIndexOf('/') + 1, key.length() - 4);
        } else if (key.matches("albums/\\d+/\\d+\\.png")) {
            label = "album " + key.split("/")[1];
        } else if (key.startsWith("s1/")) {
            label = items.get(Integer.parseInt(key.split("/")[3])).title;
        } else if (key.startsWith("attachments/small_") && pictures.containsKey("attachments/" + key.substring("attachments/small_".length()))) {
            return new ReplacementServers.Reply(200, "image/jpeg", pictures.get("attachments/" + key.substring("attachments/small_".length())));
        } else {
            return new ReplacementServers.Reply(404, "text/plain; charset=utf-8", "no such picture");
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Math.abs(label.hashCode()) & 0xFFFFFF));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.drawString(label, 4, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        pictures.put(key, out.toByteArray());
        return new ReplacementServers.Reply(200, "image/png", out.toByteArray());
    }

    /**
     * A member's avatar: .../users/avatars/<member id>/<login>.png. The app reads the fourth path
     * segment from the end as the user's notification type ("users": a profile to show,
     * FriendElement.getNotificationType) and the second as the member's id (BotSearchThread).
     */
    private static String avatar(Member m) {
        return IMG_BASE + "/users/avatars/" + m.id + "/" + m.login + ".png";
    }

    // endregion

    // region helpers

    private boolean online(Member m) {
        if (m.alwaysOnline) return true;
        if (System.currentTimeMillis() - m.lastSeen > ONLINE_WINDOW_MS) return false;
        for (Session s : sessions.values()) if (m.login.equals(s.login)) return true;
        return false;
    }

    private void befriend(String a, String b, long since) {
        friendships.add(key(a, b));
        friendsSince.put(key(a, b), since);
    }

    private static String key(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private List<String> friendsOf(String login) {
        List<String> result = new ArrayList<>();
        for (String k : friendships) {
            String[] p = k.split("\\|");
            if (p[0].equals(login)) result.add(p[1]);
            else if (p[1].equals(login)) result.add(p[0]);
        }
        return result;
    }

    private List<Link> invitationsTo(Member me) {
        List<Link> result = new ArrayList<>();
        for (Link l : invitations) if (l.to.equals(me.login)) result.add(l);
        return result;
    }

    private Member byId(String id) {
        int n = parseInt(id, -1);
        for (Member m : members.values()) if (m.id == n && m.active) return m;
        return null;
    }

    private static String sexName(int sex) {
        switch (sex) {
            case 0: return "kobieta";
            case 1: return "mężczyzna";
            case 2: return "para";
            default: return "trans";
        }
    }

    private ReplacementServers.Reply toLogin() {
        return ReplacementServers.Reply.redirect(BASE + "/index.php?action=logowanie");
    }

    private static ReplacementServers.Reply notFound() {
        return new ReplacementServers.Reply(404, "text/html; charset=utf-8",
                page("404", "<section><h2>Wystąpił błąd 404: nie znaleziono pliku.</h2></section>", null));
    }

    /** A page of the site: the charset meta, the body and, for a signed-in member, the listen() script. */
    static String page(String title, String body, Member me) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head>")
                .append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">")
                .append("<title>").append(esc(title)).append("</title></head><body>").append(body);
        if (me != null) {
            b.append("<script>\nfunction listen(last_modified, etag) {\n")
                    .append("    var request = {\n")
                    .append("        url: 'https://mq.cdn.datezone.com/activity?id=").append(me.activityId).append("',\n")
                    .append("        headers: {'If-Modified-Since': last_modified, 'If-None-Match': etag}\n")
                    .append("    };\n    return request;\n}\n</script>");
        }
        return b.append("</body></html>").toString();
    }

    /** The site's message box (MessageManager reads div.alert, its class and its first <p>). */
    static String alert(boolean ok, String text) {
        return "<div class=\"alert " + (ok ? "alert-success" : "alert-danger") + "\"><p>" + esc(text) + "</p></div>";
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The form as a browser would send it (standard URL encoding, '+' is a space), or its multipart text parts. */
    static Map<String, String> form(ReplacementServers.Request request) {
        Map<String, String> form = new LinkedHashMap<>();
        if (request.contentType.startsWith("multipart/")) {
            for (ReplacementServers.Part p : ReplacementServers.multipart(request).values()) {
                if (p.fileName == null) form.put(p.name, p.text());
            }
            return form;
        }
        for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return form;
    }

    /** Every value sent under one name (as opcja[]). */
    private static List<String> formValues(ReplacementServers.Request request, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) values.add(decode(pair.substring(eq + 1)));
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    /** The key under which the object holds that name (countries by code, regions by id), "" if none. */
    private static String keyOf(JSONObject names, String name) {
        for (Iterator<String> k = names.keys(); k.hasNext(); ) {
            String key = k.next();
            if (names.optString(key).equalsIgnoreCase(name)) return key;
        }
        return "";
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static boolean isOn(String s) {
        return "1".equals(s) || "on".equals(s) || "true".equals(s);
    }

    private static long parseDate(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(s).getTime();
    }

    private static String date(long millis) {
        return millis <= 0 ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(millis));
    }

    private static String day(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(millis));
    }

    // endregion
}
