/*
 * Turns a jsoup-parsed search results page into profile items for the base search thread. On the
 * first page it reads the total result count from the second dd element's strong text and stores
 * it. A count of zero returns a single marker item instead of parsing the list. Otherwise each
 * media-list entry becomes a ProfileItem2 with avatar, name, description and online flag, while
 * hasNext checks the navigation part to decide whether another page follows.
 */
package pl.torvavik.projects.android.datezone.threads;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.threads.BaseSearchThread;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.common.parsers.IElementWrapper;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;

public class DatezoneSearchThread extends BaseSearchThread {

    @Override
    protected boolean hasNext(Document doc) {
        boolean ret = false;
        try {
            // Any exception from the parser is logged and treated as there being no further page.
            ret = Parser.get().hasNext(doc, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
        return ret;
    }

    @Override
    protected int getProfilesSearchResultCount(Document doc) throws SearchData.UnsetException {
        Elements elements = doc.select("dd");
        int ret = 0;
        // The count is read from the second dd element; with fewer than two the count stays 0.
        if (elements.size() > 1) {
            Element ddElement = elements.get(1);
            try {
                String sCounterValueElement = ddElement.select("strong").first().text();
                // Missing or non-numeric strong text is logged as a warning and leaves 0, so the
                // page is treated as having no results.
                ret = Integer.parseInt(sCounterValueElement);
            } catch (Exception e) {
                getLogger().warn(e.getMessage());
            }
        }
        return ret;
    }

    @Override
    protected ProfileItem2[] parseDocument(Document doc) throws SearchData.UnsetException {
        if (isFirstSearch()) {
            // The flag is cleared before the count is read, so later pages skip the count and the
            // zero-result check.
            setFirstSearch(false);
            int nResultCount = getProfilesSearchResultCount(doc);
            setResultCount(nResultCount);
            // On zero the method returns at once: EMPTY_RESULT if a div.header exists,
            // UNEXPECTED_ERROR_PROFILE otherwise.
            if (nResultCount == 0) {
                Elements elements = doc.select("div.header");
                if (elements != null && !elements.isEmpty()) {
                    return new ProfileItem2[]{ProfileItem2.EMPTY_RESULT};
                } else {
                    return new ProfileItem2[]{ProfileItem2.UNEXPECTED_ERROR_PROFILE};
                }
            }
        }
        List<ProfileItem2> searchProfiles = new ArrayList<>();
        Elements elements = (doc != null) ? doc.select("ul.media-list>li") : null;
        if (elements != null && !elements.isEmpty()) {
            for (Element item : elements) {
                Elements details = item.select("div.media-body>div");
                // Entries without any media-body div are skipped rather than added as blank
                // profiles.
                if (!details.isEmpty()) {
                    String description =
                            (details.size() > 3) ? details.get(3).text() : AsciiStrings.STRING_EMPTY;
                    Element divLab = (details.size() > 0) ? details.get(0) : null;
                    // The name is taken from the href of the link in the first div, passed through
                    // getLastSlashSegmentFromString.
                    String nickname =
                            (divLab != null)
                                    ? UtilsManipulation.getLastSlashSegmentFromString(divLab.select("a").attr("href"))
                                    : AsciiStrings.STRING_EMPTY;
                    int nIsOnline =
                            ProfileItem2.determineOnlineFlag(1, new IElementWrapper(divLab), true);
                    Elements divsMVImg = item.select("div.media-left>div>a>img");
                    // A missing avatar image leaves the avatar link empty rather than skipping the
                    // entry.
                    String sImg = (divsMVImg.size() > 0) ? divsMVImg.first().attr("src") : AsciiStrings.STRING_EMPTY;
                    ProfileItem2 sp = new ProfileItem2();
                    sp.setAvatarLink(sImg);
                    sp.setProfileName(nickname);
                    sp.setDescription(description);

                    sp.setOnlineFlag(nIsOnline);
                    searchProfiles.add(sp);
                }
            }
        }
        // Returns an empty array when no list entries are found.
        return searchProfiles.toArray(new ProfileItem2[searchProfiles.size()]);
    }
}
