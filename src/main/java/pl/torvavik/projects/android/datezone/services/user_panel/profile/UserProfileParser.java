/*
 * Runs as a one-shot task that downloads the logged-in user's panel page and writes what it finds
 * into that user's profile. It reports outcomes on the user's call bus under two request ids. run
 * guards against re-entry, and init registers this object for user state events and captures the
 * current user and ids. parse then fills encoding, lock-out, bookmark, message count and activity
 * data under the user's write lock, followed by the first form's inputs in a second locked step. A
 * logout flips sessionValid, so later validity checks fail; doStop always unregisters, clears the
 * parsing flag and unblocks the service.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.profile;

import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.http.FormFields;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.errors.LoggingTimeoutDispatcher;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.projects.android.common.parsers.IDocumentWrapper;
import pl.torvavik.projects.android.common.parsers.IElementsWrapper;
import pl.torvavik.projects.android.datezone.dao.ElementNotGeneratedException;
import pl.torvavik.projects.android.datezone.dao.UserField;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.UserProfile;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.Result;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;

/**
 * Klasa do pobierania profilu użytkownika zalogowanego.
 * <p>
 * Dodatkowo klasa pobiera ilość wiadomości (messages count) zalogowanego
 * wstawia to do obiektu prfilu zalogowanego
 */
public class UserProfileParser implements Runnable, Result.IOnUserStateChanged {


    /**
     * Id of the element inside the messages bookmark whose text parseMessageCount reads as an
     * integer.
     */
    private static final String MESSAGES_COUNT_ELEMENT_ID = "ile_wiadomosci_user_panel";
    private static final String NOTIFICATIONS_COUNT_ELEMENT_ID = "ile_powiadomien_user_panel";

    /**
     * Captured once in init. The HTTP client setup, the locking and the call bus reports all go
     * through this user, so init must have succeeded before parse does any work.
     */
    private ISUser currentUser;
    /**
     * Fetched from currentUser inside parseProfileInfo's write lock, and written again by
     * parseProfileData, so the info step must run before the data step.
     */
    private UserDetails userProfile;
    /**
     * Cached between calls to getHttpClient unless a new client is asked for.
     */
    private HttpClient httpClient;

    /**
     * Supplies the session manager and settings, and is unblocked in doStop when the run ends.
     */
    private final ParseUserProfileService service;

    private boolean initialized;
    /**
     * Set true only by a successful init, and false by an init failure or a logout event; isValid
     * requires it.
     */
    private boolean sessionValid;
    /**
     * Inputs of the first form on the page, replaced whenever ParseInfoData finds a form.
     */
    private Elements formInputs;

    private static final int PROFILE_ROW_LIMIT = 33;
    /**
     * Positions in the user panel dropdown list. The same number is also the key passed to
     * addDataDashInfoTr, so the list needs at least 14 items, up to index 13, for every entry to
     * be read.
     */
    private static final int BOOKMARK_MESSAGES_INDEX = 3;
    private static final int BOOKMARK_NOTIFICATIONS_INDEX = 4;
    private static final int BOOKMARK_ABOUT_INDEX = 8;
    private static final int BOOKMARK_PHOTOS_INDEX = 9;
    private static final int BOOKMARK_FRIENDS_INDEX = 10;
    private static final int BOOKMARK_VISITS_INDEX = 12;
    private static final int BOOKMARK_SETTINGS_INDEX = 13;
    private static final int ROW_FIRST = 0;
    private static final int ROW_LOGIN_INDEX = 2;
    private static final int ROW_SEARCH_INDEX = 3;
    private static final int ROW_BLOCKED_INDEX = 4;
    private static final int ROW_PREMIUM_INDEX = 5;
    private static final int ROW_ONLINE_INDEX = 6;
    private static final int ROW_ACCOUNT_INDEX = 7;
    private static final int ROW_LANGUAGE_INDEX = 8;
    private static final int ROW_HELP_INDEX = 9;
    private static final int ROW_LOGOUT_INDEX = 11;
    private static final int ROW_PROFILE_INDEX = 12;
    private static final int ROW_PHOTO_INDEX = 13;
    private static final int ROW_CONTACT_INDEX = 14;
    private static final int ROW_BANNER_INDEX = 15;
    private static final int ROW_MAP_INDEX = 16;
    private static final int ROW_RATING_INDEX = 19;
    private static final int ROW_TOP_INDEX = 20;
    private static final int ROW_GIFT_INDEX = 35;
    private static final int ROW_REPORT_INDEX = 36;
    private static final int ROW_CREDIT_INDEX = 30;
    private static final int ROW_TIME_INDEX = 31;
    private static final int ROW_SECTION_INDEX = 32;
    /**
     * Case-insensitive; allows spaces and an optional opening quote after the equals sign, and
     * captures the value up to whitespace, a semicolon or a quote.
     */
    private static final Pattern CHARSET_PATTERN =
            Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
    /**
     * Call bus ids: profileRequestId covers the page info step and messagesRequestId covers the
     * form data step.
     */
    private int profileRequestId;
    private int messagesRequestId;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * KOnstruktor obiektu do pobrania profilu zalogowanego
     * @param service - instancja usługi
     */
    public UserProfileParser(ParseUserProfileService service) {
        this.service = service;
    }

    /**
     * Re-entry guard set at the start of run and cleared only in doStop.
     */
    private boolean isParsing;

    @Override
    public void run() {
        // A second run on the same instance while the flag is set returns at once. init always
        // precedes parse; if init fails, sessionValid stays false and parse goes straight to
        // doStop.
        if(!isParsing()) {
            setParsing(true);
            init();
            parse();
        }
    }

    private boolean isValid() {
        // Valid only when init succeeded, no logout has been seen, and the manager's current user
        // has a valid session. Each failure logs a warning, and the check is repeated before every
        // profile write and before any error is reported.
        ISessionManager sm = service != null ? service.getSessionManager() : null;
        boolean isValid = sessionValid && sm != null && sm.getCurrentUser().getSession().isValid();
        if(!isValid) {
            getLogger().warn("Detected Invalid user in {}",getClass().getSimpleName());
        }
        return isValid;
    }

    private HttpClient getHttpClient(boolean getNew) {
        ISettings settings = service.getSettings();
        // Cookies come from the user's web part for the settings' content language, and are null
        // when there are no settings. currentUser is read here, so init must have run.
        String cookies = settings != null ? currentUser.getUserWebPart().getCookieStringForLang(settings.getUserContentLangOrDefaultSupported()) :null;
        if(httpClient==null || getNew) {
            httpClient = HttpClient.getDefaultRetryTimeoutClient(cookies,settings);
        }
        // Cookies are reset on every call, so a cached client always carries the current ones.
        httpClient.setCookies(cookies);
        return httpClient;
    }

    private void init() {
        try {
            // A missing session manager throws here and is caught below, which leaves sessionValid
            // false, so parse skips the download.
            ISessionManager sm = service.getSessionManager();
            if (sm == null) {
                throw new IllegalStateException("PP.R/SM null - abandon job!");
            }
            // wstawiamy siebie do eventów zmiany stanu użytkownika
            sm.registerStrongUserStateChangedListener(this);
            //pobieramy bieżącego zalogowanego z menedżera
            currentUser = sm.getCurrentUser();
            // inicjalizujemy requesty
            profileRequestId = Request.generateId(1);
            messagesRequestId = Request.generateId(1, 19);
            initialized = true;
            // Reached only after the listener is registered, the user captured and both ids
            // generated.
            sessionValid = true;
        } catch (Exception iEx) {
            getLogger().warn("Start to parse profile failed as {}", iEx.getMessage());
            // Any exception ends here, including the missing manager case; parse will then only
            // run doStop.
            sessionValid = false;
        }
    }

    /**
     * metoda do ogarnięcia po sobie
     */
    private void doStop() {
        // The listener is unregistered first; the finally block then clears the parsing flag and
        // unblocks the service, even if unregistering throws. Errors here are logged only in
        // strict debug mode.
        try {
            if (isStrictDebugEnabled()) {
                getLogger().warn("DOWNLOAD USER PROFILE RUNNABLE WILL PERFORM STOP");
            }
            ISessionManager sm = service.getSessionManager();
            if (sm != null) {
                sm.unregisterUserStateChangedListener(this);
            }
        } catch (Exception e) {
            if (isStrictDebugEnabled()) {
                getLogger().error("Error while stopping runnable service {}", e.getMessage());
            }
        } finally {
            setParsing(false);
            if (service != null) {
                service.doUnblock();
            }
            if (isStrictDebugEnabled()) {
                getLogger().warn("DOWNLOAD USER PROFILE RUNNABLE FINISHED!");
            }

        }

    }

    /**
     * metoda do ogranięcia strony profilu
     */
    private void parse() {

        // The outer finally runs doStop after every outcome, including an invalid session where
        // nothing is downloaded.
        try {
            //walidujemy zalogowanego
            if (isValid()) {
                //pobieramy clienta
                HttpClient client = getHttpClient(false);
                //wyłączamy timeout zamknięcia socketu
                client.setNoSocketCloseTimeOut();
                //ustawiamy dispatcher błędów połączenia
                client.setConnectionErrorDispatcher(new LoggingTimeoutDispatcher<>());
                // Exceptions from the download or from parsing are caught below. A null response,
                // a non-200 status or an empty body skips parsing and sends no call bus report at
                // all.
                try {
                    // pobieramy i generujemy obiekt reponse
                    HttpRawResponse response = client.getGetAsHttpRaw(URLS.DatezoneUrls.USER_PANEL_PAGE);
                    //jeżeli połączenie jest ok ibyl body...
                    if (response != null && response.isStatus(200) && response.hasBody()) {
                        //pobieramy dla encodingu UTF-8
                        Document profilePage = response.getAsDocumentForUTF8();
                        // Info is parsed before data because parseProfileInfo sets userProfile,
                        // which ParseInfoData then writes into. Any failure here is wrapped with
                        // profileRequestId, and the data step is skipped.
                        try {
                            // parsujemy info
                            parseProfileInfo(profilePage);
                        } catch (Exception e) {
                            throw new ElementNotGeneratedException(e.getMessage(), String.valueOf(profileRequestId));
                        }
                        // Only IllegalStateException is wrapped with messagesRequestId. Any other
                        // exception reaches the catch below unwrapped and marks both ids
                        // unavailable.
                        try {
                            // parsujemy dane
                            parseProfileData(profilePage);
                        } catch (IllegalStateException e) {
                            throw new ElementNotGeneratedException(e.getMessage(), String.valueOf(messagesRequestId));
                        }
                    }
                } catch (Exception e) {
                    // Errors are reported only while the session is still valid, so nothing
                    // reaches the call bus after a logout.
                    if(isValid()) {
                        getLogger().error(e.getMessage());
                        // A wrapped exception reports only the position it carries. Any other
                        // exception, for example from the request itself, marks both the profile
                        // and messages ids unavailable.
                        if (e != null && ElementNotGeneratedException.class.isAssignableFrom(e.getClass())) {
                            currentUser.getCallBus().available(false, ((ElementNotGeneratedException) e).getSelPosAsInt());
                        } else {
                            currentUser.getCallBus().available(false, profileRequestId);
                            currentUser.getCallBus().available(false, messagesRequestId);
                        }
                    }
                }

            }
        } finally {
            //alwyas - ogranij po sobie
            doStop();
        }
    }

    /**
     * metoda do pobrania profilu zalogowanego w trakcie i po parsowaniu
     * pisze do obiektu zalogowanego - currentUser
     *
     * @param doc - strona z klasy Document
     */
    private void parseProfileInfo(Document doc) {
        // Holds the user's write lock while taking the profile and running parseInfoData, and
        // releases it in finally even when parsing throws.
        if (isValid()) {
            //blokujemy obiekt zalogowanego
            currentUser.getLock().lockForWrite();
            try {
                //pobieramy obiekt z bieżącego kontekstu
                userProfile = currentUser.getProfile();
                parseInfoData(doc);

            } finally {
                //odblokowujemy
                currentUser.getLock().releaseWriteLock();
            }
        }
    }

    /**
     * metoda do parsowania danych profilu zalogowanego
     * @param doc - strona z klasy Document
     */
    private void parseProfileData(Document doc) {
        if (isValid()) {
            //blokujemy obiekt użytkownika
            currentUser.getLock().lockForWrite();
            try {
                //uruchamiamy parsowanie danych...
                ParseInfoData(doc);
                // Validity is checked again after parsing, because a logout may have arrived
                // meanwhile. Only then is the user refreshed from the manager's user set and
                // messagesRequestId marked available.
                if (isValid()) {
                    //pobieramy bieżący z menadżera aby zaktualizować obiekt zalogowanego
                    ISessionManager sm = service.getSessionManager();
                    if (sm != null) {
                        currentUser.update(sm.getUserSet());
                    }
                    //bus status ok
                    currentUser.getCallBus().available(true, messagesRequestId);
                }
            } finally {
                currentUser.getLock().releaseWriteLock();
            }
        }
    }

    /**
     * Stores every input, select and textarea of the first form as the profile's about data. A
     * body without text does nothing, and a page without a form only logs an error.
     */
    private void ParseInfoData(Document doc) {
        Element body = doc.body();
        if (body.hasText()) {
            Elements form_contents = doc.select("form");
            if (form_contents != null && !form_contents.isEmpty()) {
                Element form = form_contents.first();
                formInputs = form.select("input, select, textarea");
                // An empty selection leaves the profile's about data untouched.
                if (formInputs != null && formInputs.size() > 0) {
                    userProfile.setUserAboutData(new IElementsWrapper(formInputs));
                }
            } else {
                getLogger().error("Didn't found a form>input for user profile data!!!");
            }
        }
    }

    /**
     * Metoda do pobierania pola danych bieżącego użytkownika
     * @param inputFieldNumer - indeks/numer pola w html-u na stronie edycji profilu
     *                        użytkownika
     * @return obiekt typu UserField
     */
    @Nullable
    private UserField getInputField(int inputFieldNumer) {
        try {
            String fieldName = formInputs.get(inputFieldNumer).attr("name");
            String fieldValue = formInputs.get(inputFieldNumer).attr("value");
            return new UserField(fieldName, fieldValue);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
        return new UserField(null, null);
    }

    /**
     * Each step returns the profile it was given, so the reassignments keep the same object. The
     * call bus learns that profileRequestId is available before the activity id is fetched. An
     * exception from the lock-out step therefore skips the bookmarks and that report.
     */
    private void parseInfoData(Document doc) {
        Element body = doc.body();
        if(!body.hasText()) {
            getLogger().warn("Parsing data in class: {}  failed!!!. No body of document!", this.getClass().getSimpleName());
        } else {
            userProfile = parseEncoding(userProfile, doc);
            userProfile = parseLockOut(userProfile, doc);
            userProfile = parseBookmarks(userProfile, doc);
            currentUser.getCallBus().available(true, profileRequestId);
            // Failures inside ActivityIdParser are logged there and give null, which is then
            // stored as the activity id.
            userProfile.setActivityId(ActivityIdParser.getCoarSoActivity(new IDocumentWrapper(doc)));
        }
    }


    /**
     * Copies the text of seven dropdown entries into the profile, keyed by index, then parses the
     * message count from the messages entry. Example: with 11 entries, indexes 3, 4, 8, 9 and 10
     * are stored, get(12) throws and is logged, and the count is left unset.
     */
    private UserDetails parseBookmarks(UserDetails userProfile, Document doc) {
        Elements dropdownUserPanel = doc.select("ul.dropdown-menu-user-panel>li");
        if (dropdownUserPanel != null && dropdownUserPanel.size() > 0) {
            try{
            Element messagesBookmark = dropdownUserPanel.get(BOOKMARK_MESSAGES_INDEX);
            userProfile.addDataDashInfoTr(BOOKMARK_MESSAGES_INDEX, messagesBookmark.text());
            Element bookmarks = dropdownUserPanel.get(BOOKMARK_NOTIFICATIONS_INDEX);
            userProfile.addDataDashInfoTr(BOOKMARK_NOTIFICATIONS_INDEX, bookmarks.text());
            bookmarks = dropdownUserPanel.get(BOOKMARK_ABOUT_INDEX);
            // Only the about entry is reshaped: format passes 5 as the skip value and joins the
            // pieces with CRLF.
            userProfile.addDataDashInfoTr(BOOKMARK_ABOUT_INDEX, format(bookmarks.text(), 5));
            bookmarks = dropdownUserPanel.get(BOOKMARK_PHOTOS_INDEX);
            userProfile.addDataDashInfoTr(BOOKMARK_PHOTOS_INDEX, bookmarks.text());
            bookmarks = dropdownUserPanel.get(BOOKMARK_FRIENDS_INDEX);
            userProfile.addDataDashInfoTr(BOOKMARK_FRIENDS_INDEX, bookmarks.text());
            bookmarks = dropdownUserPanel.get(BOOKMARK_VISITS_INDEX);
            userProfile.addDataDashInfoTr(BOOKMARK_VISITS_INDEX, bookmarks.text());
            bookmarks = dropdownUserPanel.get(BOOKMARK_SETTINGS_INDEX);
            userProfile.addDataDashInfoTr(BOOKMARK_SETTINGS_INDEX, bookmarks.text());
            // The count element is looked up only inside the messages entry. If it is missing, its
            // text is empty, so parseInt throws NumberFormatException, which is logged above.
            Elements bookmark = messagesBookmark.select("#" + MESSAGES_COUNT_ELEMENT_ID);
            String msgCountString = bookmark.text();
                userProfile = parseMessageCount(userProfile, msgCountString);
            } catch (IndexOutOfBoundsException iob) {
                getLogger().error("Error parsing bookmarks entry: " + iob.getMessage());
            } catch (NullPointerException npx) {
                getLogger().error("Error parsing bookmarks entry: " + npx.getMessage());
            } catch (NumberFormatException nfx) {
                getLogger().error("Error parsing bookmarks entry: " + nfx.getMessage());
            }
        } else {
            getLogger().warn("Parsing data in class: {} partial failed!. No 'bookmarks' div on document!", this.getClass().getSimpleName());
        }
        return userProfile;
    }

    /**
     * Splits text at spaces through splitUsingIndex with the given skip values, and joins the
     * resulting pieces with CRLF between them.
     */
    private String format(String text, int... passOccurrencesToSkip) {
        String[] split = UtilsManipulation.splitUsingIndex(text, ' ', passOccurrencesToSkip);
        return UtilsManipulation.join(AsciiStrings.STRING_CRLF, split);
    }

    private UserProfile parseOldInfo(UserProfile userProfile, Document doc) {
        return userProfile;
    }

    /**
     * Example: text "7" stores {7, -1} as the counts, passing the session manager along. Empty or
     * non-numeric text throws NumberFormatException to parseBookmarks.
     */
    private UserDetails parseMessageCount(UserDetails userProfile, String msgCountString) throws NumberFormatException, IndexOutOfBoundsException, NullPointerException {
        int count = Integer.parseInt(msgCountString);
        userProfile.setMessagesCounts(service.getSessionManager(), new int[]{count, -1});
        return userProfile;
    }

    /**
     * Marks the user locked out only when the message_layout element exists and has text. That
     * text is stored together with the number read from scripts, which stays 0 when no script
     * contains zegar_bana.
     */
    private UserDetails parseLockOut(UserDetails userProfile, Document doc) {
        Element element = doc.getElementById("message_layout");
        if (element != null && !element.text().isEmpty()) {
            Elements script = doc.getElementsByTag("script");
            long val = 0;
            for (Element e :
                    script) {
                String data = e.html();
                if (data.contains("zegar_bana")) {
                    // Uses the first "(" after "zegar_bana" and the first "," after it, and the last
                    // matching script wins. Example: "zegar_bana(3600,1);" gives 3600. Non-numeric
                    // text throws to parse, which reports profileRequestId unavailable.
                    int start = data.indexOf("(", data.indexOf("zegar_bana")) + 1;
                    // With no comma after the parenthesis, end is -1 and substring throws,
                    // following the same path as non-numeric text.
                    int end = data.indexOf(",", start);
                    String banTimeReadable = data.substring(start, end);
                    val = Long.valueOf(banTimeReadable);
                }
            }
            String text = element.text();
            userProfile.getLockedUserState().setLockOut(true, text, val);
        }
        return userProfile;
    }

    /**
     * If any matched meta has the FormFields.HTTP_EQUIV attribute, the charset is extracted from
     * the FormFields.CONTENT value, and the stored content type is a fixed UTF-8 HTML string.
     * Otherwise both values are read unchanged from the FormFields.CHARSET and FormFields.CONTENT
     * attributes. jsoup's Elements.attr reads the first element that has the attribute and gives
     * an empty string when none does.
     */
    private UserDetails parseEncoding(UserDetails userProfile, Document doc) {
        Elements meta = doc.select("meta[http-equiv=content-type], meta[charset]");
        if (meta != null && meta.size() > 0) {
            String charset = meta.hasAttr(FormFields.HTTP_EQUIV) ? getCharsetFromContentType(meta.attr(FormFields.CONTENT)) : meta.attr(FormFields.CHARSET);
            String contentType = meta.hasAttr(FormFields.HTTP_EQUIV) ? "text/html; charset=utf-8" : meta.attr(FormFields.CONTENT);
            userProfile.setContent(contentType);
            userProfile.setCharset(charset);
        } else {
            getLogger().warn("Parsing data in class: {} partial failed!. No 'meta' element on document!", this.getClass().getSimpleName());
        }
        return userProfile;
    }

    private void checkForcedStartDownloadConversationService(ISessionManager service) {
        getLogger().warn("... Parse failed so starting emergency method to detect if we can start conversation service ...", this.getClass().getSimpleName());
        userProfile.emergencyConvServiceDetectionStart(service);
    }

    /**
     * metoda do wyciągania z danego elementu 'trow'
     * obiektu Jsoup elementu 'tr'
     *
     * @param trowz - elementy z wierszami
     * @param position - pozycja wiersza
     * @param includeAttribs - list atrybutów do dołączenia do wyniku
     * @return - jsoup Element
     */
    private Element createElement(Elements trowz, int position, List<String> includeAttribs) {
        //pobieramy wiersz z tabeli
        Element tr = trowz.get(position);
        //tworzymy wiersz docelowy
        Element create = new Element(Tag.valueOf("tr"), AsciiStrings.STRING_EMPTY);
        //dla każdej wartości
        for (String attrib :
                includeAttribs) {
            //atrubut tekstowy do skonstruowania
            String s;
            switch (attrib) {
                //jeżeli jest text node
                case "":
                    s = "<td>" + tr.ownText() + "</td>";
                    break;
                //atrubut
                case "a":
                case "span":
                default:
                    //to dodajemy atrybut (span/a...)
                    s = "<td>" + tr.select(attrib).text() + "</td>";
                    break;
            }
            //dodajemy i dopisujemy
            create.append(s);
        }
        return create;
    }

    /**
     * metoda, która zwraca wyciągnięte charsety
     *
     * @param contentType - typ w meta
     * @return - nazwa charsetu
     */
    static String getCharsetFromContentType(String contentType) {
        // Example: "text/html; charset=utf-8" matches with group utf-8 and returns UTF-8, and
        // charset="iso-8859-2" returns ISO-8859-2. "text/html" has no match and returns null, as
        // does null input.
        if (contentType == null) {
            return null;
        }

        Matcher m = CHARSET_PATTERN.matcher(contentType);
        if (m.find()) {
            return m.group(1).trim().toUpperCase();
        }
        return null;
    }

    private int[] getMessageCount(Element formInfo) {
        Elements tr = formInfo.select("tr");
        if (tr.size() > 3) {
            Element messageRow = tr.get(3);
            if (messageRow != null) {
                Elements td = messageRow.select("td");
                if (td.size() > 0) {
                    String messagesCount;
                    messagesCount = td.get(1).text();
                    if (messagesCount != null) {
                        return TextUtils2.getIntPrimArrayFromStrDefPattern(messagesCount);
                    }
                }
            }
        }

        return new int[]{};
    }

    @Override
    public void onUserLogOut(ISUser prevUser) {
        // Only sessionValid changes here. A run already in progress finishes its current statement
        // but fails every later isValid check, so it writes nothing further and reports no errors.
        sessionValid = false;
    }


    @Override
    public void onUserLoggedIn(ISUser currentUser) {

    }

    @Override
    public void onUserPaused(ISUser currentUser) {

    }

    @Override
    public void onUserResumed(ISUser currentUser) {

    }

    public boolean isParsing() {
        return isParsing;
    }

    public void setParsing(boolean parsing) {
        isParsing = parsing;
    }
}
