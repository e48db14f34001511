/*
 * Locates the pagination block on a fetched page and reads the total page count from it. Each
 * instance pairs a CSS selector with an index that picks which match to use, where -1 means the
 * last match. hasNext looks for a "›" arrow link under the selector.
 * getAllNextElementOnDocumentForNavigation returns the chosen block. getNavUrlFromElement turns
 * such a block into a NavigationUrl, using the last-page link's href or, when the block has no
 * links, the text of a span.
 */
package pl.torvavik.projects.android.datezone.parsers;

import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.SelectorSeparators;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.common.parsers.IOnEnsureUrl;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.utils.NumberUtils;

public class DatezoneIHtmlParts extends IHtmlParts {
    @NonNull
    public static DatezoneIHtmlParts P_DEFAULT_TOP_NAVIGATION = create(P_EMPTY);
    @NonNull
    public static DatezoneIHtmlParts P_DEFAULT_NAWIGACJA = create(NAV_UL_CLASS_PAGINATION);

    /**
     * Index 0 takes the first pagination list on the page; P_NAV_PAGINATION_BOTTOM below uses 1
     * for the second.
     */
    @NonNull//<ul class="pagination">
    public static final DatezoneIHtmlParts P_NAV_PAGINATION_TOP = create(
            IHtmlParts.NAV_UL_CLASS_PAGINATION,
            0
    );

    @NonNull
    public static final DatezoneIHtmlParts P_NAV_PAGINATION_BOTTOM = create(
            IHtmlParts.NAV_UL_CLASS_PAGINATION,
            1
    );

    /**
     * The index -1 makes getAllNextElementOnDocumentForNavigation return the last matching div
     * rather than one at a fixed position.
     */
    @NonNull
    public static final DatezoneIHtmlParts P_FRIENDS = create(
            IHtmlParts.DIV_SEP + "nawigacja.navigation_bottom",
            -1
    );

    @NonNull
    public static final DatezoneIHtmlParts P_INVITATIONS = create(
            IHtmlParts.DIV_SEP + "nawigacja.navigation_top",
            0
    );

    @NonNull
    public static final DatezoneIHtmlParts P_NAWIGACJA_BOTTOM_FILMS = create(
            IHtmlParts.DIV_CLASS_BOTTOM_NAWIGACJA,
            0
    );

    protected static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    public DatezoneIHtmlParts(String IHtmlBasePartsString, int navigationElementNumber) {
        super(IHtmlBasePartsString, navigationElementNumber);
    }

    public static DatezoneIHtmlParts create(@NonNull String string) {
        return new DatezoneIHtmlParts(string, 0);
    }

    public static DatezoneIHtmlParts create(@NonNull String string, int navNumber) {
        return new DatezoneIHtmlParts(string, navNumber);
    }

    /**
     * Returns true as soon as any link under the selector has text containing "›". An exception
     * thrown while selecting is rethrown as NoSuchElementException, so callers see only that type.
     * No match, or no arrow, gives false.
     */
    @Override
    public boolean hasNext(Document document) {
        String IHtmlBasePartsString = getIHtmlBasePartsString();
        try {
            Elements IHtmlElements = document.select(IHtmlBasePartsString).select("a");
            if (IHtmlElements != null && !IHtmlElements.isEmpty()) {
                for (Element link : IHtmlElements) {
                    if (link.text().contains("›")) return true;
                }
            }
        } catch (Exception e) {
            throw new NoSuchElementException("Cant find nav/next element for HtmlPart!!!");
        }
        return false;
    }

    @Override
    public Element getAllNextElementOnDocumentForNavigation(Document document) {
        String navigation_top_div_class_name;
        // The comparison is by reference, so only the shared default instance is redirected to the
        // top-navigation div. An equal but separately created instance keeps its own selector.
        if (this == P_DEFAULT_TOP_NAVIGATION)
            navigation_top_div_class_name = BaseHtmlParser.DIV_CLASS_TOP_NAVIGATION;
        else navigation_top_div_class_name =
                getIHtmlBasePartsString();
        Elements navElements = document.select(navigation_top_div_class_name);
        if (navElements.isEmpty())
            throw new NoSuchElementException("Cant find nav element for HtmlPart!!!");
        // если -1 берем самый последний
        return getNavigationElementNumber() != -1 ? navElements.get(getNavigationElementNumber()) : navElements.last();
    }


    @Override
    public NavigationUrl getNavUrlFromElement(Element paginationElement) throws NoSuchElementException {
        // Same as the two-argument form with no IOnEnsureUrl, so the resulting NavigationUrl gets
        // null for it.
        return getNavUrlFromElement(paginationElement, null);
    }

    @Override
    public NavigationUrl getNavUrlFromElement(Element paginationElement, IOnEnsureUrl iOnEnsureUrl)
            throws NoSuchElementException {
        int pages;
        String navigation_links_href_value;
        NavigationUrl navigationUrl;
        if (paginationElement == null) throw new NoSuchElementException(
                "No td-pagination class on element");
        // Two strategies are used: with links, the page count comes from the last-page link's
        // href; without links, it comes from a span carrying CLASS_REFFERENCE_OFF.
        Elements navigation_links = paginationElement.select("a");

        if (navigation_links != null && !navigation_links.isEmpty()) {
            Element navigation_links_last_or_pre_last =
                    getElementToLastPageFromNavigationLinksElements(navigation_links);
            navigation_links_href_value = navigation_links_last_or_pre_last.attr("href");
            try {
                // A parse failure reported as IndexOutOfBoundsException is only logged, and
                // control falls through to the final throw.
                pages = NumberUtils.toInt(navigation_links_href_value);
                return new NavigationUrl(pages, navigation_links_href_value, iOnEnsureUrl);
            } catch (IndexOutOfBoundsException iex) {
                getRootLogger().error(iex.getMessage());
            }
        } else {
            Elements spansOnNavDiv = paginationElement.select("span");
            if (spansOnNavDiv != null && !spansOnNavDiv.isEmpty()) {
                // Elements.text() joins all matched spans with spaces, so a single span with text
                // "7" gives NavigationUrl(7, null, iOnEnsureUrl). Two matches would give "7 8",
                // which fails parseInt and ends in the final throw.
                Elements refferenceOff = spansOnNavDiv.select(SelectorSeparators.CLASS_SEPARATOR + CLASS_REFFERENCE_OFF);
                if (refferenceOff != null && !refferenceOff.isEmpty()) {
                    try {
                        String noOfPagesAsString = refferenceOff.text();
                        int noOfPages = Integer.parseInt(noOfPagesAsString);
                        navigationUrl = new NavigationUrl(noOfPages, null, iOnEnsureUrl);
                        return navigationUrl;
                    } catch (NumberFormatException nfe) {
                        getRootLogger().error(nfe.getMessage());
                    }
                }
            }
        }
        // Reached when the block has neither links nor a matching span, or when parsing the count
        // failed.
        throw new NoSuchElementException("Cant find nav element for HtmlPart!!!");
    }

    /**
     * получаем из Элементов навигации(/<a ссылок)
     * вернем здесь самый последний элемент или предпоследний
     */
    @NonNull
    private Element getElementToLastPageFromNavigationLinksElements(@NonNull Elements navigationLinksElements) {
        // последняя
        Element navigation_links_last = navigationLinksElements.last();
        // When the last link wraps a span whose text is exactly "›", it is the next arrow, so the
        // link before it is taken instead. This needs at least two links; with only the arrow
        // present, get(-1) throws.
        Elements span = navigation_links_last.select("span");
        if (span != null && !span.isEmpty() && span.first().text().equals("›")) {
            // предпоследняя
            navigation_links_last = navigationLinksElements
                    .get(navigationLinksElements.indexOf(navigationLinksElements.last()) - 1);
        }
        return navigation_links_last;
    }

}
