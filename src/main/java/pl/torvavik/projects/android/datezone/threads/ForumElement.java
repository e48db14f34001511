/*
 * Holds a forum link as an immutable name and href pair behind ForumElement2; returnForum in
 * NotificationThread builds one for each anchor whose href contains the forum path.
 */
package pl.torvavik.projects.android.datezone.threads;

public class ForumElement implements ForumElement2{

    private final String name;
    private final String href;

    /***
     * Forum link element
     *
     * @param forumName - name
     * @param linkHref - href
     */
    public ForumElement(String forumName,String linkHref) {
        this.name = forumName;
        this.href = linkHref;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHref() {
        return href;
    }
}
