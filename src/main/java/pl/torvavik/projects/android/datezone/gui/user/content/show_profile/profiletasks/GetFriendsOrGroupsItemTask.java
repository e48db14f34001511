/*
 * Turns a page listing users into ProfileItem2 entries and stores them on the profile.
 * onRawResponse passes the response to parse. On status 200, parse collects the items of the last
 * matching user list and stores them under listing type 2 for task code 6, or type 1 for task code
 * 7, then reports the task done. An empty list or a failed response is reported as a
 * NoSuchElementException whose text comes from the page's card header or from a fixed message.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

public class GetFriendsOrGroupsItemTask extends RawItemTask<UserProfile2> {


    public GetFriendsOrGroupsItemTask(
            int profileTaskCode,
            UserProfile2 profile,
            ItemTaskCallbacks<UserProfile2> onProfileTask, @TaskPriority int priority) {
        super(profileTaskCode, profile, onProfileTask, priority);
    }

    public GetFriendsOrGroupsItemTask(
            int profileTaskCode,
            Profile profile,
            ItemTaskCallbacks<UserProfile2> onProfileTask) {
        super(profileTaskCode, profile, onProfileTask);
    }


    @Override
    public void onRawResponse(int requestCode, HttpRawResponse rawResponse) {
        parse(rawResponse);

    }

    private boolean parse(HttpRawResponse rawResponse) {
        String msg;
        // A null response or any status other than 200 goes straight to the error branch without
        // parsing.
        if (rawResponse != null && rawResponse.getStatusCode() == 200) {
            ArrayList<ProfileItem2> list = getList(rawResponse);
            if (list.size() > 0) {
                // Task codes other than 6 and 7 store nothing, but a non-empty list still reports
                // the task done.
                switch (getItemTaskCode()) {
                    case 6:
                        getItem().setListingItemsForType(2, list);
                        break;
                    case 7:
                        getItem().setListingItemsForType(1, list);
                        break;
                }


                informTaskDone(getItemTaskCode());
                return true;
            }
            msg = checkWhynoElement(rawResponse.getAsDocumentForUTF8());
        } else {
            msg = "HttpRawRespons null or respons code not ok: ";
        }
        // The task code is appended only when the message contains the character "0"; neither
        // fixed message does, so only header text that contains a 0 gets the code added.
        informTaskError(getItemTaskCode(), new NoSuchElementException(msg + (msg.contains("0") ? getItemTaskCode() : "")));
        return false;
    }

    private String checkWhynoElement(Document asDocumentForUTF8) {
        Elements elements;
        elements = asDocumentForUTF8 != null ? asDocumentForUTF8.select("div.card-header") : null;
        // Falls back to a fixed message when the document is missing or has no card header; with
        // several headers, their texts are joined.
        return elements != null && elements.size() > 0 ? elements.text() : "Brak elementu typu: ";
    }

    private ArrayList<ProfileItem2> getList(HttpRawResponse httpRawResponse) {
        Document document = httpRawResponse.getAsDocumentForUTF8();
        ArrayList<ProfileItem2> friendList = new ArrayList<>();
        if (document == null) {
            return friendList;
        }
        Elements trS = document.select("ul.media-list.media-users");
        // Only the last matching list is read; when there is none, the empty selection itself is
        // iterated, so the result stays empty.
        Elements li = trS.size() > 0 ? trS.last().select("li") : trS;
        for (Element div : li) {
            String name = div.select("a").attr("title");
            String imgSrc = div.select("img").attr("src");
            // The online flag is 1 when the span carries the online class, and -1 otherwise.
            boolean isOnline = div.select("div>span").hasClass("sf-gallery-online-search");
            ProfileItem2 sp = new ProfileItem2(name, imgSrc, isOnline ? 1 : -1);
            friendList.add(sp);
        }

        return friendList;

    }
}
