/*
 * Downloads one of the user's friend-related lists from the site, parses its HTML table rows into
 * typed friend elements and stores them on the user's profile. run() builds a RawResponseRequest
 * for the list URL, and its callback hands the first page to parseResponse. parseResponse looks
 * for pagination next to the list table. When the navigation reports a page count other than 1,
 * the retried downloadFriends operation fetches every page and getList parses them; otherwise the
 * page already in hand is parsed. The result is deduplicated by friend name, saved under the list
 * type name, and success or failure is announced on the user's call bus under an id derived from
 * the list type.
 */
package pl.torvavik.projects.android.datezone.runnables;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.RawResponseRequest;
import pl.torvavik.base.common.operations.Operation;
import pl.torvavik.base.common.operations.Retry;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIOnEnsureUrl;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;

public class GenerateList<F extends IFriendElement>
        implements Runnable, RawResponseRequest.RawResponseProcessor {

    /**
     * Held weakly, so getContext can return null once the context is collected; getRRContext and
     * getExecutorProcessor pass that null on.
     */
    @NonNull
    private final WeakReference<Context> _contextRef;

    /**
     * getSettings returns null when no settings were set or they were collected, and getCookies
     * then asks for cookies with a null language.
     */
    private WeakReference<ISettings> _settingsRef;
    private ISUser _user;
    private final String _listTypeName;
    /**
     * Starts as an empty list, is replaced on the single-page path, and is cleared and refilled by
     * downloadFriends before parseResponse deduplicates it.
     */
    private List<F>  _list;
    /**
     * Kept in a field because downloadFriends reuses this request's HTTP client for the follow-up
     * page downloads.
     */
    private RawResponseRequest _getRawResponse;
    private List<HttpRawResponse> _rawResponses;
    /**
     * Navigation built from the first page's pagination; downloadFriends resets it and fetches the
     * pages it describes.
     */
    private NavigationUrl _allNexPages;

    private static final String NO_ENTRY_NAME = "noTableEntry";
    private static final int NO_ENTRY_ID = -1;
    public static final int DONT_STORE_FRIENDS_LIST = 0;
    public static final int  DISABLED_FRIENDS_LIST_CHECKING = -1;

    /**
     * Static and filled once in the static block; maps the numeric ids 1 to 6 to list type strings
     * so notifyFetched can build its request id.
     */
    private static Map<Integer,String> _listNamesMap = new HashMap<>();
    /**
     * CSS selectors of the table for each list type; FRIENDS_LIST and ONLINE_LIST share one table,
     * and only parseTable's online filter tells them apart.
     */
    private static Map<String,String> _listByTableNamesMap;
    private static final int REQ_COUNT_PAGES = 1;

    private static Logger getLogger() { return DLogger.get().getRootLogger(); }
    public void setSettings(ISettings settings) {
        _settingsRef = new WeakReference<>(settings);
    }

    //region Overrides
    @Override
    public String getCookies() {

        // Cookie language comes from settings while they are reachable, otherwise null is passed.
        return getUser().getUserWebPart().getCookieStringForLang(getSettings() != null ?
                getSettings().getUserContentLangOrDefaultSupported() : null);
    }

    //endregion Overrides
    @Nullable
    private Context getContext() { return _contextRef.get(); }

    static {
        _listNamesMap.put(1, ListTypeNames.FOLLOWERS_LIST);
        _listNamesMap.put(2, ListTypeNames.FOLLOWING_LIST);
        _listNamesMap.put(3, ListTypeNames.FRIENDS_LIST);
        _listNamesMap.put(4, ListTypeNames.INVITATION_LIST);
        _listNamesMap.put(5, ListTypeNames.ONLINE_LIST);
        _listNamesMap.put(6, ListTypeNames.INVITATION_SENT);
        _listByTableNamesMap = new HashMap<>();
        // Keys must equal the ListTypeNames strings exactly.
        _listByTableNamesMap.put(ListTypeNames.FOLLOWERS_LIST, "#tabela_znajomi_obserwatorzy");
        _listByTableNamesMap.put(ListTypeNames.FOLLOWING_LIST, "#tabela_znajomi_ulubione");
        _listByTableNamesMap.put(ListTypeNames.FRIENDS_LIST, "#tabela_znajomi_lista");
        _listByTableNamesMap.put(ListTypeNames.INVITATION_LIST, "#tabela_znajomi_nowe_zaproszenia");
        _listByTableNamesMap.put(ListTypeNames.ONLINE_LIST, "#tabela_znajomi_lista");
        _listByTableNamesMap.put(ListTypeNames.INVITATION_SENT, "#tabela_znajomi_wyslane_zaproszenia");
    }



    public GenerateList(
            Context masterContext,
            ISettings settings,
            ISUser user,
            String listName) {
        super();
        _contextRef = new WeakReference<>(masterContext);
        setSettings(settings);
        _user = user;
        _listTypeName = listName;
        _list = new ArrayList<>();
    }
    /**
     * Splits the type string on '&' and rebuilds the query on top of the common lists page,
     * keeping only parts that contain STRING_EQUAL, each re-prefixed with STRING_AMPERSAND; a null
     * type name gives the base URL unchanged.
     */
    public static String getUrlFor(String listTypeName){
        String url = URLS.DatezoneUrls.COMMON_LISTS_PAGE;
        String[] explode = listTypeName != null ? listTypeName.split("&") : new String[0];
        for(String addPart:explode) {
            addPart = AsciiStrings.STRING_AMPERSAND+addPart;
             if(addPart.contains(AsciiStrings.STRING_EQUAL)) {
                url+=addPart;
            }
        }
        return url;
    }
    /**
     * Linear search by value; a null or unknown name matches no entry and yields NO_ENTRY_ID (-1).
     */
    public static int getIdByTypeName(String listName){
        int result = NO_ENTRY_ID;
        for(Map.Entry<Integer, String> notEntry: _listNamesMap.entrySet()) {
            if(notEntry.getValue().equals(listName)) {
                result = notEntry.getKey();
                break;
            }
        }
        return result;
    }
    /**
     * Unknown names fall back to "noTableEntry", which is then used as a selector; if it matches
     * nothing, parseResponse skips the paging branch and stores the current list.
     */
    public static String getTableByTypeName(String listName){
        String result = _listByTableNamesMap.get(listName);
        return  result == null ? NO_ENTRY_NAME : result;
    }

    private ISUser getUser() {
        return _user;
    }

    /**
     * Each string is at once a map key, a switch label and the source of the URL query parts, so
     * changing one affects all three uses.
     */
    public interface ListTypeNames {
        String FRIENDS_LIST = "&mode=znajomi&f";
        String FOLLOWING_LIST = "&mode=ulubione_profile";
        String FOLLOWERS_LIST = "&mode=ulubione_kto_mnie_lubi";
        String INVITATION_LIST = "&mode=znajomi&i";
        String ONLINE_LIST = "&mode=znajomi&o";
        String INVITATION_SENT = "&mode=wyslane_zaproszenia";
    }

    @Override
    public void run() {

        // The anonymous subclass sends every response into parseResponse and reports it handled by
        // returning true; the outer onRawResponse stays empty.
        _getRawResponse = new RawResponseRequest(this,getUrlFor(_listTypeName), REQ_COUNT_PAGES) {
            @Override
            protected boolean onRawResponseInternal(int requestCode, HttpRawResponse rawResp) {
                parseResponse(requestCode, rawResp);
                return true;
            }
        };

        _getRawResponse.run();
    }

    @Override
    public ISettings getSettings() {
        return _settingsRef != null ? _settingsRef.get() : null;
    }

    @Override
    public void onRawResponse(int requestCode, HttpRawResponse rawResponse) {

    }

    @Override
    public void onError(int requestCode, Exception e) {
        // Request errors and parse errors both end here as a failed notification for this list's
        // id.
        notifyFetched(false);
    }

    @Override
    public Context getRRContext() {
        return getContext();
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getContext());
    }

    /**
     * A null document or an unexpected error only reports failure. In every other case the finally
     * block stores the deduplicated list and reports success. This also happens after an empty
     * table or the single-page path, so the stored list may be empty.
     */
    private void parseResponse(int requestCode,HttpRawResponse httpRawResponse){
        List<F> uniqueList = null;
        boolean failed = false;
        // Decoded as UTF-8; a null document reports failure and leaves the stored list untouched.
        Document doc = httpRawResponse.getAsDocumentForUTF8();
        if(doc == null) {
            onError(requestCode,new InstanceCreationException("document null"));
            return;
        }
        try {
            String tableName = getTableByTypeName(_listTypeName);
            Elements table = doc.select(tableName);

            // If the table is missing, the try block ends normally and the finally block stores
            // the current list and reports success.
            if(!table.isEmpty()) {
                Element pagination  = null;
                // Pagination is looked for in the sibling just before the table and, when that
                // finds nothing, in the sibling after it.
                Elements paginations = table.prev().select(DatezoneIHtmlParts.NAV_UL_CLASS_PAGINATION);
                if (paginations != null && paginations.isEmpty()) {
                    paginations = table.next().select(DatezoneIHtmlParts.NAV_UL_CLASS_PAGINATION);
                }
                if (!paginations.isEmpty()) {
                    pagination = paginations.first();
                }

                // pagination may still be null here; what getNavUrlFromElement returns for it
                // decides between the paged and single-page paths.
                _allNexPages = DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA
                        .getNavUrlFromElement(pagination,DatezoneIOnEnsureUrl.get(getUrlFor(_listTypeName)));

                // A page count other than 1 runs downloadFriends through Retry with _maxTry as the
                // limit. A null navigation or exactly one page throws NoSuchElementException,
                // which the catch below treats as the single-page case.
                if(_allNexPages != null && _allNexPages.getPagesOnNavigationUrl() != 1) {

                    Retry.doWithRetry(_maxTry,downloadFriends);
                }
                else {
                    throw new NoSuchElementException("No next pages found on: "+ IHtmlParts.NAV_UL_CLASS_PAGINATION+ " in: "+getClass().getSimpleName());
                }
            }
        } catch (NoSuchElementException nse){
            // single page only - parse the already fetched response
            try {
                // The single fetched response is wrapped in a list so getList can treat it like a
                // set of pages; the return below still runs the finally block, which saves and
                // notifies.
                _rawResponses = new ArrayList<>(Collections.singleton(httpRawResponse));
                _list = getList(_rawResponses, _listTypeName);
                getLogger().warn(nse.getMessage());
                return;
            } catch (InstantiationException ie){
                getLogger().error(ie.getMessage());
                // Sets failed before onError so the finally block neither stores a list nor
                // reports success.
                MessageManager.errorMessages.addNewById(7,-1,"Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.");
                failed = true;
                onError(requestCode, ie);
                return;
            }
        } catch (Exception e) {
            getLogger().error(e.getMessage());
            MessageManager.errorMessages.addNewById(7,-1,"Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.");
            failed = true;
            onError(requestCode, e);
        }
        finally {
            // Reached after normal completion, after the single-page return and after an empty
            // table lookup, so success is reported even when nothing was parsed.
            if(!failed) {
                if(_list != null) {
                    uniqueList = clearListFromDuplicateFirstName(_list);
                }
                getUser().getProfile().setList(_listTypeName, uniqueList);
                notifyFetched(true);
            }
        }
    }

    private void notifyFetched(boolean fetched) {
        getLogger().debug("Notifying list {} fetched: {}",_listTypeName,fetched);
        // The id pairs 4 with the numeric list id; for example FRIENDS_LIST maps to 3, giving
        // generateId(4, 3), and an unknown name gives generateId(4, -1).
        getUser().getCallBus().available(fetched, Request.generateId(4,getIdByTypeName(_listTypeName)));
    }

    private int _maxTry = 2;
    /**
     * Each attempt clears the list and resets the navigation first, so a retry after a partial
     * failure does not add entries twice.
     */
    private Operation downloadFriends = new Operation() {
        @Override
        public void doOperation() throws Exception {

            _list.clear(); // clear old

            _allNexPages.reset(); // reset

            _rawResponses = Parser.<HttpRawResponse>get().fetchAllPagesAsRawResponsesDefRetry(_allNexPages,_getRawResponse
                    .getHttpClient(getSettings()));

            if(_rawResponses != null){
                // Only the six known type names add parsed pages; any other name leaves the list
                // empty without an error.
                switch(_listTypeName) {
                    case ListTypeNames.FOLLOWERS_LIST:
                    case ListTypeNames.FOLLOWING_LIST:
                    case ListTypeNames.FRIENDS_LIST:
                    case ListTypeNames.INVITATION_LIST:
                    case ListTypeNames.ONLINE_LIST:
                    case ListTypeNames.INVITATION_SENT: {
                        List<F> friendElementList = getList(_rawResponses, _listTypeName);
                        _list.addAll(friendElementList);
                        break;
                    }
                }
            }
            else throw new InstantiationException("Cant get list downloaded document list empty!");
        }
    };
    @android.support.annotation.NonNull
    private List<F> getList(List<HttpRawResponse> httpRawResponses,String listTypeName) throws InstantiationException{

        // Each page is parsed inside its own try, so a failing page is logged and skipped and the
        // result can be partial or empty; only errors outside that loop become
        // InstantiationException.
        List<F> friendElementList = new java.util.ArrayList<>();

        {

            try {
                for(HttpRawResponse rawResponse : httpRawResponses) {
                    List<F> friendElementListPage;
                    Document doc = rawResponse.getAsDocumentForUTF8();
                    try {
                        String tableName = getTableByTypeName(listTypeName);
                        Elements friendsTbody = doc.select(tableName + ">tbody");
                        // All branches parse the same way except ONLINE_LIST, which keeps only
                        // rows flagged online. When no tbody matches, first() is null and
                        // parseTable throws into the per-page catch.
                        switch(listTypeName) {
                            case ListTypeNames.FOLLOWERS_LIST:
                            case ListTypeNames.FOLLOWING_LIST:
                            case ListTypeNames.FRIENDS_LIST:
                            case ListTypeNames.INVITATION_LIST:
                            default: {
                                friendElementListPage = parseTable(friendsTbody.first(),listTypeName,false);
                                if(friendElementListPage != null) friendElementList.addAll(friendElementListPage);
                                break;
                            }
                            case ListTypeNames.INVITATION_SENT: {
                                friendElementListPage = parseTable(friendsTbody.first(),listTypeName,false);
                                if(friendElementListPage != null) friendElementList.addAll(friendElementListPage);
                                break;
                            }

                            case ListTypeNames.ONLINE_LIST: {
                                friendElementListPage = parseTable(friendsTbody.first(),listTypeName,true);
                                if(friendElementListPage != null) friendElementList.addAll(friendElementListPage);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        getLogger().error(e.getMessage());
                    }
                }
            } catch (Exception  e) {
                getLogger().error(e.getMessage());
                throw new InstantiationException("Cant get list"+e.getMessage());
            }

            return friendElementList;
        }
    }

    /**
     * The first link of each block gives the name and avatar, the second and third links' hrefs
     * give the accept and reject targets. The date is the first text node cut at the first '|'
     * with a leading newline or leading/trailing whitespace removed.
     */
    private List<F> parseInvitations(List<Element> invitations_div) {
        List<F> friendElements = new ArrayList<>();
        for(Element invitation:invitations_div) {
            Elements links = invitation.select("a");
            String friendNameDot = links.get(0).text();
            String imgSrc = links.get(0).select("img").attr("src");
            Elements onlines = invitation.select("span."+ AutoTags.getInstance(getContext()).getListTags().onlineSearchClass);
            // 0 when the online marker has yellow-circle, 1 when it does not, -1 when no marker
            // exists.
            int onlineFlag = (onlines!= null && onlines.size()>0) ? (onlines.first().hasClass("yellow-circle") ? 0 : 1) :-1;
            String date = invitation.textNodes().get(0).text().split("\\|")[0].replaceAll("^\\n|^\\s+|\\s+$","");
            String acceptLink = links.get(1).attr("href");
            String rejectLink = links.get(2).attr("href");
            F friend = (F)new TypedFriendElement(ListTypeNames.INVITATION_LIST,imgSrc,friendNameDot,onlineFlag,date,acceptLink,rejectLink);
            friendElements.add(friend);
        }
        return friendElements;
    }

    /**
     * Copies source elements in order while they are online and stops at the first one that is
     * not, returning false. Elements copied before the stop stay in the destination. Returns true
     * only when every element is online, and false for an empty source.
     */
    private boolean getOnlyOnline(@android.support.annotation.NonNull List<FriendElement> destinationFriendElementList, @android.support.annotation.NonNull List<FriendElement> sourceFriendElementList){

        boolean result = false;

        if(!sourceFriendElementList.isEmpty()) {
            for(FriendElement friendElement:sourceFriendElementList) {
                if(friendElement.getOnlineFlag() == 1) {
                    destinationFriendElementList.add(friendElement);
                }
                else {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Keyed by friend name in a LinkedHashMap, so each name keeps its first position but its last
     * element; for example [A1, B, A2] becomes [A2, B].
     */
    private ArrayList<F> clearListFromDuplicateFirstName(List<F> list) {
        Map<String, F> cleanMap = new LinkedHashMap<String, F>();
        for (int i = 0; i < list.size(); i++) {
            cleanMap.put(list.get(i).getFriendName(), list.get(i));
        }
        return new ArrayList<F>(cleanMap.values());
    }
    /**
     * Returns null when the table has no rows, which getList skips; otherwise parses every
     * remaining row and returns a list that may be empty.
     */
    private List<F> parseTable(Element friendsTable,String listTypeName,boolean onlyOnline){
        List<F> lista = null;

        Elements rows = friendsTable.select(BaseHtmlParser.TBODY_TR);
        if(rows != null && !rows.isEmpty()) {
            Elements columns;
            lista = new ArrayList<>();

            Elements paginations = rows.select(IHtmlParts.TD_CLASS_TD_PAGINATION);
            for(Element pagination : paginations) {
                // parents().get(0) is the pagination cell's direct parent row, removed so it is
                // not read as a friend.
                rows.remove(pagination.parents().get(0));
            }
            for (Element row : rows) {
                columns = row.select("td");
                if (columns != null && !columns.isEmpty()) {
                    F element = getFriend(columns, listTypeName);
                    // The online filter runs after getFriend, so offline rows are still fully
                    // parsed and can still throw on a short row.
                    if(onlyOnline && element.getOnlineFlag() !=  1) {
                        continue;
                    }
                    lista.add(element);
                }
            }

        }
        return lista;
    }

    private F getFriend(Elements elementColumns, String listTypeName) {
        int isOnline;
        String friendName;
        String ageDot, placeDot, lastSeenTimeDot = null,imgSrc,friendAddedDate;
        Element button;
        String hash = null;

        // Column 1 holds the online marker and login link, and column 0 holds the avatar; the
        // online value follows the same 1/0/-1 rule as invitations.
        Element dataElement = elementColumns.get(1);
        Elements onlines = dataElement.select("span.online-circle");
        isOnline = (onlines!= null && onlines.size()>0) ? (onlines.first().hasClass("yellow-circle") ? 0 : 1) : -1;
        imgSrc =  elementColumns.get(0).select("img").attr("src");
        // The name is the last segment of the login link's href, cut at the first character of
        // STRING_SLASH.
        friendName = UtilsManipulation.getLastPathNonDelimiter(dataElement.select("p>span.login>a").attr("href"), AsciiSymbols.STRING_SLASH.charAt(0));
         // Followers, following and invitations read age, place, added date and button from
         // columns 2 to 5. Friends and online read place, last seen, age, added date and button
         // from columns 2 to 6. A row with fewer columns makes get throw, which drops the rest of
         // that page in getList.
         switch (listTypeName) {
        case ListTypeNames.FOLLOWERS_LIST:
        case ListTypeNames.FOLLOWING_LIST:
        case ListTypeNames.INVITATION_LIST:
            ageDot = elementColumns.get(2).text();
            placeDot = elementColumns.get(3).text();
            friendAddedDate = elementColumns.get(4).text();
            button = elementColumns.get(5);
            break;
        case ListTypeNames.FRIENDS_LIST:
        case ListTypeNames.ONLINE_LIST:
            placeDot = elementColumns.get(2).text();
            lastSeenTimeDot = elementColumns.get(3).text();
            ageDot = elementColumns.get(4).text();
            friendAddedDate = elementColumns.get(5).text();
            button = elementColumns.get(6);
            break;
        // Sent invitations have only date and button in columns 2 and 3, and take the name from a
        // selector without the p parent.
        case ListTypeNames.INVITATION_SENT:
            ageDot = "";                                                                                                    // invitations_out no age
            placeDot = "";                                                                                                  // invitations_out no location
            friendName = UtilsManipulation.getLastPathNonDelimiter(elementColumns.get(1).select("span.login>a").first().attr("href"), AsciiSymbols.STRING_SLASH.charAt(0));
            friendAddedDate = elementColumns.get(2).text();                                                         // invitations_out added date
            button = elementColumns.get(3);
            break;
        default:throw new NoSuchElementException("Cant build friend element - wrong/unknown list type");
        }
        if(button != null) {
            final Elements inputs = button.select("input");
            // Elements.attr returns the name of the first input that has one, or an empty string
            // when the button cell has none.
            hash = inputs.attr("name");
        }
         // lastSeenTimeDot stays null for every type except FRIENDS_LIST and ONLINE_LIST.
         return (F)new TypedFriendElement(listTypeName,imgSrc,friendName,isOnline,ageDot,placeDot,lastSeenTimeDot,friendAddedDate,hash);
    }
}
