/*
 * Loads a user profile page and fills the UserProfile2 from its HTML. execute sends a request
 * whose inline handler, for request code 1, treats 404 as a missing profile; otherwise it parses
 * the page, marks the item ready and reports done. parseProfile finds the left and right columns
 * with selectors from AutoTags, then reads the id, online state, last login, account origin,
 * avatar, info, description and looking-for sections. After that, parseModule fetches two further
 * pages for item types 4 and 3. Some sections catch and log their own failures so the rest still
 * parse, while a missing left or right column or avatar throws out of parseProfile.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;
import pl.torvavik.base.common.exceptions.InstanceCreationException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.RawResponseRequest;
import pl.torvavik.base.common.parsers.html.visitors.NodeToText;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.AlbumItem2;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.common.parsers.IElementWrapper;
import pl.torvavik.projects.android.datezone.dao.ProfileItem;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;

public class GetProfileItemTask extends RawItemTask<UserProfile2>
        implements RawResponseRequest.RawResponseCallback {


    public GetProfileItemTask(
            int profileTaskCode,
            UserProfile2 profile,
            ItemTaskCallbacks<UserProfile2> onProfileTask, @TaskPriority int taskPriority) {
        super(profileTaskCode, profile, onProfileTask, taskPriority);
    }

    @Override
    public void execute() {
        // Uses the item's URL and query for this task code directly, not the query held by
        // RawItemTask.
        RawResponseRequest rr = new RawResponseRequest(this,
                getItem().getTaskUrl(getItemTaskCode()),
                getItem().getTaskQuery(getItemTaskCode()),
                getItemTaskCode()) {
            @Override
            protected boolean onRawResponseInternal(int requestCode, HttpRawResponse rawResp) {
                // Only request code 1 is handled; any other code produces no callback, and the
                // handler returns true in every case.
                switch (requestCode) {
                    case 1: {
                        boolean parsed = false;
                        // Only status 404 counts as missing; every other status, including server
                        // errors, goes on to parsing.
                        boolean exist = GetProfileItemTask.this.exist(rawResp);
                        if (exist) {
                            parsed = GetProfileItemTask.this.parseProfile(rawResp,
                                    GetProfileItemTask.this.getIOnItemTask().getSettings());
                            if (parsed) {
                                GetProfileItemTask.this.getItem().setReady();
                                GetProfileItemTask.this.informTaskDone(1);
                            } else {
                                GetProfileItemTask.this.informTaskError(1,
                                        new ParseException("Profile could be parsed ???", 1));
                            }
                        } else {
                            GetProfileItemTask.this.informTaskError(1,
                                    new NoSuchElementException("Podany profil nie istnieje lub został usunięty!"));
                        }
                        break;
                    }
                }
                return true;
            }
        }
                .setMethod(3);
        getIOnItemTask().getExecutorProcessor().execute(rr, getPriority());
    }

    private boolean exist(HttpRawResponse rawResponse) {
        return rawResponse.getStatusCode() != 404;
    }

    /**
     * Always reports under task code 1, whatever requestCode the failed request had.
     */
    @Override
    public void onError(int requestCode, Exception e) {
        informTaskError(1, e);
    }


    private String getUserAvatarImgSrc(Element leftDivElement) {

        // On a page without an avatar element or link, first() returns null and the following
        // select fails; parseProfile does not catch this.
        Elements galleryAvatarElement = leftDivElement.select(AutoTags.getInstance(getRRContext()).getProfileTags().avatarSelector);
        Elements a = galleryAvatarElement.first().select("a");
        return a.first().select("img").attr("src");
    }

    private void parseProfileInfoFragmentData(Element rightDiv) throws IllegalArgumentException {
        Elements dls = rightDiv.select(AutoTags.getInstance(getRRContext()).getProfileTags().dlSelector);
        if (dls.size() > 0) {
            getItem().setProfileInfo(dls);
        }
    }

    private void parseProfileDataFragmentData(Element leftDiv) throws IllegalArgumentException {
        Elements select = leftDiv != null ? leftDiv.select(".user-panel-header") : null;
        // The description sits beside the second ".user-panel-header"; with fewer than two
        // headers, the description is set to null.
        Element opis = select != null && select.size() > 1 ? select.get(1) : null;
        Elements elements = opis != null && opis.siblingElements() != null ? opis.siblingElements().select("p") : null;
        getItem().setProfileDescription(elements != null ? NodeToText.preserveBreaks(elements).text() : null);

    }

    private void parseProfileLookingFragmentData(Element leftDiv) throws IllegalArgumentException {
        Elements select = leftDiv.select(".user-panel-header");
        // The looking-for section sits beside the third header; with fewer than three headers,
        // nothing is set and the previous value stays.
        Element searching = select != null && select.size() > 2 ? select.get(2) : null;
        Elements elements = searching != null ? searching.siblingElements() : null;
        Elements dls = elements != null ? elements.select(AutoTags.getInstance(getRRContext()).getProfileTags().dlSelector) : null;
        if (dls != null && dls.size() > 0) {
            getItem().setProfileLooking(dls);
        }
    }

    private boolean parseProfile(HttpRawResponse httpRawResponse, ISettings settings) throws NoSuchElementException {
        Document result = httpRawResponse.getAsDocumentForUTF8();
        Element leftDiv = getLeftDiv(result);

        // Reads the value attribute of the input under the id selector; jsoup gives an empty
        // string when no such input exists, and that empty id is stored.
        String id = leftDiv.select(AutoTags.getInstance(getRRContext()).getProfileTags().idSelector)
                .select("input").attr("value");
        getItem().setId(id);


        try {
            // The online block is the third direct child div of the parent of div.login; if any
            // step fails, the failure is logged with label 10, and online state, last login and
            // account origin stay unset.
            Elements elements = leftDiv.select("div.login").parents().first().select(">div");
            try {
                Element onlineElement = elements.get(2);
                int isOnline = ProfileItem2.determineOnlineFlag(7, new IElementWrapper(onlineElement), false);
                getItem().setOnlineFlag(isOnline);
                String accountFrom;
                // an offline profile shows its last login before the account origin
                if (isOnline == -1) {
                    String lastLogin = onlineElement.child(1).text();
                    getItem().setLasLogin(lastLogin);
                    accountFrom = onlineElement.child(2).text();
                } else {
                    accountFrom = onlineElement.child(1).text();
                }
                getItem().setAccountFrom(accountFrom);
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            logParsingErrorElement(e, 10);
        }


        // Not wrapped in a try, so a missing avatar aborts the whole parse.
        getItem().setUserAvatarSrc(getUserAvatarImgSrc(leftDiv));

        // getRightDiv throws NoSuchElementException when the column is absent, after the
        // left-column fields are already set on the item.
        Element rightDiv = getRightDiv(result);
        parseProfileInfoFragmentData(rightDiv);

        try {
            parseProfileDataFragmentData(leftDiv);
        } catch (Exception e) {
            logParsingErrorElement(e, -2);
        }
        try {
            parseProfileLookingFragmentData(leftDiv);
        } catch (Exception e) {
            logParsingErrorElement(e, -3);
        }

        // Makes two extra blocking HTTP requests inside the response handler; their failures are
        // only logged, and the profile is still reported as parsed.
        parseModule(4, settings);
        parseModule(3, settings);
        // Every path that gets this far returns true; failures earlier leave through exceptions
        // instead.
        return true;

    }

    private void logParsingErrorElement(Exception e, int profileItemType) {
        // The number is a label chosen by each caller: 10 for the online block, -2 for the
        // description, -3 for the looking-for section.
        getLogger().warn("Parsing profile element {} failed: {}", profileItemType, e.getMessage());
    }

    private String getLastLogin(Element leftDiv) {
        Elements select = leftDiv.select("span.offline");
        return null;
    }


    private Element getLeftDiv(Document document) throws NoSuchElementException {
        Elements leftDiv = document.select(AutoTags.getInstance(getRRContext()).getProfileTags().leftDivSelector);
        if (leftDiv.isEmpty()) {
            throw new NoSuchElementException("No left user div in parse profile");
        }
        return leftDiv.first();
    }

    private Element getRightDiv(Document document) throws NoSuchElementException {
        Elements rightDiv = document.select(AutoTags.getInstance(getRRContext()).getProfileTags().rightDivSelector);
        if (rightDiv.isEmpty()) {
            throw new NoSuchElementException("No right user div in parse profile");
        }
        return rightDiv.first();
    }

    /**
     * A null list is not stored; NoSuchElementException is logged as a warning, and any other
     * failure only prints a stack trace.
     */
    private void parseModule(int itemName, ISettings settings) {
        try {
            List<AlbumItem2> profileItems = parseLinkPage(itemName, settings);
            if (profileItems != null) {
                getItem().addProfileElementList(itemName, profileItems);
            }
        } catch (NoSuchElementException nse) {
            getLogger().warn(nse.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<AlbumItem2> parseLinkPage(int itemName, ISettings settings) throws InstantiationException, NoSuchElementException, KeyManagementException, NoSuchAlgorithmException, IOException {
        HttpClient httpClient = getHttpClient(settings);
        httpClient.setNoSocketCloseTimeOut();
        String url = ProfileItem.getUrlFromItemId(itemName);
        // Posts the item's query for task code 2 to the URL for this item type, whatever this
        // task's own code is.
        HttpRawResponse post = httpClient.postGetAsHttpRaw(url, getItem().getTaskQuery(2));
        Document asDocument = post.getAsDocumentForUTF8();
        if (asDocument == null) {
            // Thrown when the response yields no document; parseModule catches it in its general
            // branch.
            throw new InstanceCreationException("Didn't Generator document for url: " + url);
        }
        String itemSelect = ProfileItem.getSelectDivFromItemId(getRRContext(), itemName);
        Elements navElements = asDocument.select(itemSelect);
        if (navElements.isEmpty()) {
            throw new NoSuchElementException("Can't find album nav item element!");
        }
        Elements navAlbumLinks = navElements.select(AutoTags.getInstance(getRRContext()).getProfileTags().albumLinkSelector);
        List<AlbumItem2> profileItemsList = new ArrayList<>();
        for (Element albumLink : navAlbumLinks) {
            // Links whose href equals STRING_HASH are skipped; each remaining link becomes one
            // ProfileItem bound to this profile.
            if (!albumLink.attr("href").equals(AsciiStrings.STRING_HASH)) {
                ProfileItem profileItem = buildItem(new ProfileItem(getItem()), albumLink);
                profileItemsList.add(profileItem);
            }
        }
        return profileItemsList;
    }

    private ProfileItem buildItem(ProfileItem profileItem, Element aElement) {
        String fullName = aElement.text();
        // Takes the text after the last STRING_OP up to the last STRING_CP; if STRING_CP is
        // missing or comes first, substring throws, and parseModule catches that.
        String size = fullName.substring(fullName.lastIndexOf(AsciiSymbols.STRING_OP)+1,fullName.lastIndexOf(AsciiSymbols.STRING_CP));
        String href = aElement.attr("href");
        Elements srcElements = aElement.select("img");
        String s = srcElements!= null && !srcElements.isEmpty() ? srcElements.first().attr("src"): null;
        // For a javascript href, the href is replaced by the text between its first and second
        // STRING_QUOTE.
        int indexOfQ = href.indexOf(AsciiStrings.STRING_QUOTE);
        int nextIndexQ = href.indexOf(AsciiStrings.STRING_QUOTE,indexOfQ+1);
        if(href.contains("javascript")) {
            href = href.substring(indexOfQ+1, nextIndexQ);
        }
        profileItem.setHref(href);
        // The access level is the href when it is non-empty, and the first image source otherwise.
        profileItem.setAccessLevel(href!=null && !href.isEmpty() ? href : s);
        profileItem.setAlbumPartId(href,true);
        profileItem.setSize(size);
        profileItem.setName(fullName);
        return profileItem;
    }

    @Override
    public String getCookies() {
        return getIOnItemTask().getCookies();
    }

    @Override
    public android.content.Context getRRContext() {
        return getIOnItemTask().getContext();
    }

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }


    /**
     * Builds a new retrying client on each call, using the task's cookies and the given settings.
     */
    public HttpClient getHttpClient(ISettings settings) {
        return HttpClient.getDefaultRetryTimeoutClient(getCookies(),settings);
    }

}
