/*
 * Downloads a user's notification pages on a background worker, turns each table row into a
 * UserNotifications item, stores the list on the user's profile and then signals the call bus. The
 * first doWork pass posts the chosen notification-type preferences, then fetches the paginated
 * pages through Parser with this object as the large-list listener. When a large list is reported
 * and the weakly held context is an Activity, a dialog asks how many pages to fetch and the worker
 * is resumed. The second pass, marked by a non-null _navUrl, posts the preferences again and
 * downloads the chosen pages. Preference posts and page downloads run under one static lock shared
 * by every instance. Caught exceptions other than ExceptionInInitializerError become a one-item
 * error list, which is posted only while the context is still alive.
 */
package pl.torvavik.projects.android.datezone.threads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.ExtendedDialog2;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.exceptions.ResultException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.dao.ImageElement;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileNotification;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIOnEnsureUrl;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LargeListListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.utils.DatezoneConstants;

public class NotificationThread
        extends SimpleWorkerThread
        implements IOnInput<ExtendedDialog2>, LargeListListener {

    /**
     * Returned by getByTypeName when a string matches none of the three known preference queries.
     */
    private static final int NO_ENTRY = -1;

    private static final String THREAD_NAME = "Notification_Thread";

    /**
     * Every log line of this class goes to the root logger that DLogger provides.
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Serves as an annotation on the type-name string; its three constants are the values meant
     * for it, each being the save parameters joined with one option set.
     */
    public @interface NotificationType {
        String allOptionsQuery =
                UtilsHttp.joinPairs(
                        PreferenceOptions.sendSaveParams,
                        PreferenceOptions.allOptions
                );

        String groupOneQuery =
                UtilsHttp.joinPairs(
                        PreferenceOptions.sendSaveParams,
                        PreferenceOptions.optionsGroupOne
                );

        String groupTwoQuery =
                UtilsHttp.joinPairs(
                        PreferenceOptions.sendSaveParams,
                        PreferenceOptions.optionsGroupTwo
                );
    }

    /***
     * form parameters posted to the notifications preferences page
     */
    public interface PreferenceOptions {
        /**
         * Placed in front of each option set, so every preference post carries these two pairs.
         */
        String sendSaveParams = "send=1&save_choices=1";

        /**
         * The two groups share no option values, and allOptions joins both, so allOptionsQuery
         * selects every option that either group query selects.
         */
        String optionsGroupOne =
                "opcja%5B%5D=1&opcja%5B%5D=2&opcja%5B%5D=8&opcja%5B%5D=16&opcja%5B%5D" +
                        "=32768&opcja%5B%5D=32&opcja%5B%5D=8192";

        String optionsGroupTwo =
                "opcja%5B%5D=1024&opcja%5B%5D=512&opcja%5B%5D=64&opcja%5B%5D=256&opcja%5B%5D" +
                        "=2048&opcja%5B%5D=65536";

        String allOptions =
                UtilsHttp.joinPairs(
                        optionsGroupOne,
                        optionsGroupTwo
                );
    }

    /**
     * Used only to turn the page limit into a notification count for the dialog text.
     */
    private static final int NOTIFICATION_PER_PAGE = 50;

    /**
     * Maps a numeric type id to its preference query; getByTypeName searches it by value, and the
     * id picks the per-type page limit in settings and the request id sent on the call bus.
     */
    private static final Map<Integer,String> _notificationNamesMap = new HashMap<>();

    static {
        _notificationNamesMap.put(1, NotificationType.groupOneQuery);
        _notificationNamesMap.put(2, NotificationType.groupTwoQuery);
        _notificationNamesMap.put(3, NotificationType.allOptionsQuery);
    }

    /***
     * pages limit for notifications download
     */
    private int _notifications_page_limit;

    /***
     * warn about list is large
     */
    private boolean _warnListLarge = true;

    /***
     * limit after which to warnUi about large list
     */
    private int _warnListPagesLimit = 5;

    /**
     * Held weakly so the worker does not keep an Activity alive; once it is cleared, errors post
     * nothing and large lists are downloaded without asking.
     */
    private final WeakReference<Context> _contextRef;

    /**
     * Null on the first pass; notifyUser stores the reported navigation here, and a non-null value
     * sends the next doWork pass down the direct download branch.
     */
    private NavigationUrl _navUrl;


    /**
     * Reverse lookup by value equality: groupTwoQuery gives 2, while any other string, null
     * included, gives NO_ENTRY, so only text equal to one of the three constants is found.
     */
    public static int getByTypeName(String notificationName){
        int rValue = NotificationThread.NO_ENTRY;
        for(Map.Entry<Integer,String> notEntry : _notificationNamesMap.entrySet()){
            if(notEntry.getValue().equals(notificationName)){
                rValue = notEntry.getKey();
                break;
            }
        }
        return rValue;
    }

    public ISessionManager getSessionManager() {
        return _sessionManager;
    }

    private ISessionManager _sessionManager;

    /**
     * Holds one of the NotificationType queries; it is both the body posted to the preferences
     * page and the key under which the profile stores the resulting list.
     */
    @NotificationThread.NotificationType
    private final String _notificationTypeName;

    /***
     * notifications list thread for the given notification type.
     *
     * @param notificationTypeName - preferences query selecting notification types
     */
    public NotificationThread(Context context,
                              ISessionManager sessionManager,
                              @NotificationThread.NotificationType String notificationTypeName) {
        super(THREAD_NAME);
        this._notificationTypeName = notificationTypeName;
        // Puts the worker in its resumed state from the start; the dialog callbacks call
        // resumeAction again after the user answers.
        resumeAction();
        this._url = URLS.DatezoneUrls.NOTIFICATIONS_PAGE;
        this._sessionManager = sessionManager;
        // The user is captured once here, while onPostExecute reads the current user again from
        // the session manager.
        _user = _sessionManager.getCurrentUser();
        _contextRef = new WeakReference<>(context);
    }

    private NotificationThread() {
        this((Context) null, null, null);
    }

    /**
     * Returns null when no reference exists or the context has been collected; every caller checks
     * for null.
     */
    private Context getThreadContext() {
        return _contextRef != null ? _contextRef.get() : null;
    }

    /***
     *
     * do work function.
     */
    @Override
    protected void doWork() throws InterruptedException {
        // Without a session manager there are no settings, so the cookie is built with a null
        // language and the page limit falls back to Integer.MAX_VALUE.
        ISettings settings = getSessionManager()!= null ? getSessionManager().getSettings() : null;
        final String cookie =
                _user.getUserWebPart().getCookieStringForLang(settings != null ? settings.getUserContentLangOrDefaultSupported() : null);
        /***
         * notifications limit
         */
        _notifications_page_limit = settings!=null ? settings.getProfileNotificationsCountLimit(NotificationThread.getByTypeName(_notificationTypeName)) : Integer.MAX_VALUE;
        // Large-list warnings are switched on only when no page limit is configured for this type.
        _warnListLarge = _notifications_page_limit == Integer.MAX_VALUE;
        if (_navUrl != null) {
            // Other instances may have posted their own preferences meanwhile, so they are posted
            // again and the download runs under the same static lock.
            synchronized (_lock) {
                try {
                    // Reuses the client that the first pass built, so the same cookie and settings
                    // apply.
                    _httpClient.postGetAsHttpRaw(URLS.DatezoneUrls.NOTIFICATIONS_PREF_PAGE, _notificationTypeName);
                } catch (Exception ex) {
                    onGenerateException(ex);
                    return;
                }
                // fullList is true, so the pages are fetched directly on this thread and no second
                // dialog is shown.
                onLargeDocumentListToDownloadSize(_navUrl,true); //download
            }
        } else {
            try {
                List<HttpRawResponse> parseResponse;
                synchronized (_lock) {
                    // A fresh client is built on each first pass from the current user's cookie
                    // and the settings.
                    _httpClient = HttpClient.getDefaultRetryTimeoutClient(cookie,settings);
                    // The preferences are posted before the list is read so that the server
                    // returns the selected notification types.
                    _httpClient.postGetAsHttpRaw(URLS.DatezoneUrls.NOTIFICATIONS_PREF_PAGE, _notificationTypeName);
                    _httpClient.setNoSocketCloseTimeOut();
                    try {
                        // Fetches the notifications page and its paginated follow-ups up to the
                        // page limit, passing this object as the large-list listener.
                        parseResponse = new Parser<HttpRawResponse>()
                                .getAllPagesAsDocumentListOnNavigation(
                                        _httpClient, _url,
                                        DatezoneIHtmlParts.P_NAV_PAGINATION_TOP,
                                        _notifications_page_limit, DatezoneIOnEnsureUrl.get(_url),
                                        this
                                );
                    } catch (ResultException mx) {
                        // The pages carried by the ResultException are parsed instead of failing
                        // the whole pass.
                        parseResponse = mx.getResultForList(HttpRawResponse.class);
                    }
                }
                // Parsing runs outside the lock because it uses only the responses already
                // fetched.
                generateNotifications(parseResponse);

            } catch (ExceptionInInitializerError ex) {
                // This error pauses the worker without posting a result or calling finish.
                pauseAction();
            } catch (Exception ex) {
                // Any other failure, a failed preference post included, becomes a one-item error
                // list.
                onGenerateException(ex);
            }
        }
    }

    /**
     * Rows from all pages are merged; when none are found, the first page's notice box supplies
     * the error text. Either way, the list goes through onPostFinish.
     */
    private void generateNotifications(List<HttpRawResponse> parseResponse) {
        ArrayList<UserNotifications> notification = null;
        List<Element> notificationsTRList = parseData(parseResponse);
        if (notificationsTRList.isEmpty()) {
            // Reads parseResponse.get(0), so the response list must not be empty at this point.
            UserNotifications checkReason = checkReasonEmpty(parseResponse);
            notification = errorListAsArray(checkReason);
        } else {
            notification = parseNotifications(notificationsTRList);
        }
        onPostFinish(notification);
    }

    /**
     * Every path that posts a result ends here, success or error: the list is published first, and
     * then the worker is finished.
     */
    private void onPostFinish(ArrayList<UserNotifications> notification) {
        onPostExecute(notification);
        finish();
    }


    /***
     * check if div notify_box contains any long-box with text to read
     *
     * @param parseResponse - raw load
     * @return UserNotification
     */
    @NonNull
    private UserNotifications checkReasonEmpty(List<HttpRawResponse> parseResponse) {
        // Only the first page is checked; if it has no notice box, a fixed developer-report
        // message is used instead.
        Document notifyContent = parseResponse.get(0).getAsDocumentForUTF8();
        Elements boxElements = notifyContent.select("div#notify_box");
        final String notifyErrorText;
        if (!boxElements.isEmpty()) {
            // Elements.text() joins the text of every matching box.
            notifyErrorText = boxElements.text();
        } else {
            notifyErrorText = "Error No div notify box while search for notifications in document list." +
                    " Please report to developer";
        }
        return ProfileNotification.getErrorNotification(notifyErrorText);
    }

    /**
     * Wraps the single error in a mutable ArrayList, the type that onPostFinish takes.
     */
    private ArrayList<UserNotifications> errorListAsArray(UserNotifications checkReason) {
        return new ArrayList<>(Collections.singletonList(checkReason));

    }

    /***
     * Get notification rows from table#tabela_powiadomienia
     *
     * @param parseResponse
     * @return
     */
    @NonNull
    private synchronized List<Element> parseData(@NonNull List<HttpRawResponse> parseResponse) {
        // Rows keep page order and then table order; pages that parse to null or lack the table
        // add nothing, so an empty result means no page held any rows.
        List<Element> boxElementsList = new ArrayList<>();
        for (HttpRawResponse da : parseResponse) {
            Document uDocument = da.getAsDocumentForUTF8();
            if (uDocument != null) {
                Elements defImgsElements = uDocument.select("table#tabela_powiadomienia>tbody>tr");
                if (!defImgsElements.isEmpty()) {
                    boxElementsList.addAll(defImgsElements);
                }
            }
        }
        return boxElementsList;
    }


    /***
     * Build a notification for each table row
     *
     * @param notificationSet - rows from table#tabela_powiadomienia
     * @return List of notifications
     */
    private ArrayList<UserNotifications> parseNotifications(
            List<Element> notificationSet)
            throws NoSuchElementException {
        // Rows whose first cell does not split into exactly two parts are skipped, so the result
        // can be shorter than the input.
        ArrayList<UserNotifications> notificationListByDate =
                new ArrayList<>();
        try {
            Elements tDs;
            String wholeNotificationText;
            String[] notificationDateAndText;
            String notificationText;
            for (Element notification : notificationSet) {
                UserNotifications pn = new ProfileNotification();
                // A row with fewer than two td cells makes get throw IndexOutOfBoundsException.
                tDs = notification.select("td");
                Element td0Notification = tDs.get(0);
                Element element = tDs.get(1);

                // The date and the description both come from this first cell's text.
                wholeNotificationText = td0Notification.text(); //whole text

                Elements a = td0Notification.select("a"); //get all link anchors
                /***
                 * extract stuff
                 */
                pn.setNotificationUsers(getUsers(a));
                pn.setNotificationImageElements(getImages(a));
                pn.setNotificationForumElements(getForums(a));
                /***
                 * get date and text
                 */
                notificationDateAndText =
                        wholeNotificationText.split("\\| ");

                if (notificationDateAndText.length == 2) {

                    // The date part keeps any whitespace before the separator, because only "| "
                    // itself is removed; "A | B" yields "A ".
                    pn.setNotificationDateTime(notificationDateAndText[0]);

                    notificationText = notificationDateAndText[1]; //description
                    // The online-dot marker is stripped from the description; replaceAll treats
                    // its string form as a regular expression.
                    String s = notificationText.replaceAll(IHtmlParts.ONLINE_DOT.toString(), AsciiStrings.STRING_EMPTY);
                    pn.setNotificationText(s);
                    notificationListByDate.add(pn);
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the loop discards every row built so far and
            // surfaces as NoSuchElementException, which the callers turn into an error
            // notification through onGenerateException.
            throw new NoSuchElementException("Building notification failed!");
        }
        return notificationListByDate;
    }

    /***
     * builds users list from notification links
     *
     * @param users - elements with user name
     * @return - users or null if no links
     */
    private ArrayList<IFriendElement> getUsers(@NonNull Elements users) {
        // Returns null when the cell has no anchors, but an empty list when it has anchors and
        // none of them is a user link.
        ArrayList<IFriendElement> notificationUsers = null;
        if (!users.isEmpty()) {
            notificationUsers = new ArrayList<>();
            Element elementSibling;
            for(Element element : users) {
                final String userName = returnUser(element);
                if (userName != null) {
                    /***
                     * online status
                     */

                    elementSibling = element.nextElementSibling();
                    final boolean isAvaliable = isOnline(elementSibling) || isOnline(elementSibling != null ? elementSibling.nextElementSibling() : null);
                    /***
                     * get image tag for user
                     */
                    String avatarUrl =
                            element.select("img").attr("src");
                    // Status 1 marks the user as online and -1 as not online.
                    FriendElement userElement =
                            new FriendElement(avatarUrl, userName, isAvaliable ? 1 : -1);
                    notificationUsers.add(userElement);
                }
            }
        }
        return notificationUsers;
    }

    /***
     * returns if user is online
     *
     * @param sibling - span nextElmentSibling
     * @return
     */
    private boolean isOnline(Element sibling) {
        // A missing sibling counts as offline.
        boolean rval = sibling!=null;
        if (rval) {
            // Selects spans with the online-circle class anywhere in the sibling, the sibling
            // itself included.
            String elClass = "span" + AsciiStrings.STRING_PERIOD +  BaseHtmlParser.VAL_ONLINE_CIRCLE;
            Elements spanElements = sibling.select(elClass);
            rval = spanElements != null && !spanElements.isEmpty();
        }
        return rval;
    }


    /***
     * a user link contains /users/ but not /images/ in its href
     *
     * @param user - element with user name
     * @return - user
     */
    @Nullable
    private String returnUser(Element user) {
        String attr = user.attr("href");
        // Excluding IMAGES_PATH keeps image links, which returnImage takes, out of the user list;
        // the trimmed anchor text becomes the user name.
        final boolean contains = attr != null && attr.contains(DatezoneConstants.USERS_PATH) && !attr.contains(DatezoneConstants.IMAGES_PATH);
        return contains ? user.text().trim() : null;
    }


    private IImageElement returnImage(Element image) {
        String attr = image.attr("href");
        // Any href containing IMAGES_PATH counts as an image and is passed on with the untrimmed
        // anchor text.
        final boolean isImageElement = attr != null && attr.contains(DatezoneConstants.IMAGES_PATH);
        return isImageElement ? new ImageElement(image.text(), attr) : null;
    }

    private ArrayList<IImageElement> getImages(@NonNull Elements imgs) {
        ArrayList<IImageElement> imageES;
        // Same rule as getUsers: null when there are no anchors, and a possibly empty list when
        // there are anchors.
        if (imgs.isEmpty()) {
            imageES = null;
        } else {
            imageES = new ArrayList<>();
            for(Element el : imgs) {
                final IImageElement e = returnImage(el);
                if (e != null) {
                    imageES.add(e);
                }
            }
        }
        return imageES;
    }


    private List<ForumElement2> getForums(@NonNull Elements forums) {
        List<ForumElement2> forumE;
        // Null when there are no anchors, and a possibly empty list when none of the anchors is a
        // forum link.
        if (forums.isEmpty()) {
            forumE = null;
        } else {
            forumE = new ArrayList<>();
            for(Element el : forums) {
                final ForumElement2 e = returnForum(el);
                if (e != null) {
                    forumE.add(e);
                }
            }
        }
        return forumE;
    }

    private ForumElement2 returnForum(Element forum) {
        String attr = forum.attr("href");
        // Any href containing FORUM_PATH becomes a ForumElement named by the anchor text.
        final boolean isForumElement = attr != null && attr.contains(DatezoneConstants.FORUM_PATH);
        return isForumElement ? new ForumElement(forum.text(), attr) : null;
    }


    /***
     * remove first occurrence of given character from string
     *
     * @param str
     * @param ch
     */
    public static String removechar(String str, Character ch) {
        // Example: removechar("a-b-c", '-') gives "ab-c"; only the first occurrence is removed,
        // and a string without the character is returned unchanged.
        int i = str.indexOf(ch);
        if (i != -1) {
            String newStr = str.substring(0, i);
            String remaining = str.substring(i + 1, str.length());
            return newStr + remaining;
        } else {
            //nothing to change
            return str;
        }
    }


    /**
     * Created in the first doWork pass and reused by the second pass and by
     * onLargeDocumentListToDownloadSize; it is null until the first pass builds it.
     */
    private HttpClient _httpClient;


    protected void onPostExecute(@NonNull List<UserNotifications> array) {
        ISUser user = getSessionManager().getCurrentUser();
        // Error lists hold one item, so they are stored too and replace the previous list for this
        // type; only an empty list leaves the stored list as it is.
        if (!array.isEmpty()) { //do not store empty lists
            user.getProfile().setProfileNotificationsList(_notificationTypeName, array); //update
        }
        // The call bus is signalled on every post, with a request id built from 2 and this
        // thread's type id, which is NO_ENTRY for an unknown query.
        user.getCallBus().available(true, Request.generateId(2, NotificationThread.getByTypeName(_notificationTypeName)));
    }



    /**
     * Captured at construction; its cookie is read at the start of each doWork pass.
     */
    private final ISUser _user;

    /**
     * Always the notifications page; the first pass paginates starting from it.
     */
    private final String _url;


    /**
     * Static, so every NotificationThread shares it, and one instance's preference post and
     * downloads cannot interleave with another's.
     */
    private static final Object _lock = new Object();


    /***
     * on fetched meta data
     *
     * @param navigationUrl - navUrl
     * @param fullList      - fetch all or wait for input
     */
    @Override
    public void onLargeDocumentListToDownloadSize(final NavigationUrl navigationUrl, boolean fullList) {
        final  Context context = getThreadContext();
        // A dialog is shown only when the caller did not ask for the full list and the context is
        // still an Activity; otherwise the pages are fetched at once on this thread.
        if (!fullList && context !=null && Activity.class.isAssignableFrom(context.getClass())) {
            final Activity activity = (Activity) context;
            // The dialog has to be built on the UI thread; this method returns right after posting
            // it, without waiting for the answer.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!activity.isFinishing()) {
                        notifyUser(context,navigationUrl);
                    } else {
                        getLogger().warn("Activity is finishing so give up on notify user on large document download!");
                        // A finishing Activity is treated as a cancel, which posts the abort
                        // error.
                        onCancel(null);
                    }
                }
            });
        } else {
            try {
                final List<HttpRawResponse> parseResponse;
                int pager = navigationUrl.getPagesLimit();
                pager = pager != 0 ? navigationUrl.getPagesLimit() : _notifications_page_limit;
                // Downloads the pages that navigationUrl describes, whose page limit
                // onInputGathered may have set, using the client's default retry.
                parseResponse = new Parser<HttpRawResponse>()
                        .fetchAllPagesAsRawResponsesDefRetry(navigationUrl, _httpClient);
                generateNotifications(parseResponse);
            } catch (Exception e) {
                onGenerateException(e);
            }
        }
    }

    private void notifyUser(Context context, final NavigationUrl navigationUrl) {
        Resources resources = context.getResources();
        String limitTxt;
        // Example: a limit of 4 reads as 4, the pages text, a slash, then 200 and the
        // notifications text, since each page holds 50.
        if(_notifications_page_limit == Integer.MAX_VALUE) {
            limitTxt = resources.getString(R.string.with_no_notification_or_pages_limit);
        } else {
            limitTxt = (_notifications_page_limit)+
                    resources.getString(R.string.pages_text) +
                    AsciiStrings.STRING_SLASH +
                    (_notifications_page_limit * NOTIFICATION_PER_PAGE) +
                    AsciiStrings.STRING_SPACE +
                    resources.getString(R.string.notifications_text);
        }
        // Stored before the dialog shows so that both onInputGathered and the next doWork pass can
        // use it.
        _navUrl = navigationUrl;
        ExtendedDialog extendedDialog = ExtendedDialog.createThemedDialog(
                context,
                resources.getString(R.string.large_amount_data_text),
                resources.getString(R.string.trying_fetch_data_from) +
                        AsciiStrings.STRING_SPACE +
                        navigationUrl.getPagesOnNavigationUrl() +
                        AsciiStrings.STRING_SPACE +
                        resources.getString(R.string.pages_text) +
                        resources.getString(R.string.change_amount_of_notifications_in_settings) +
                        limitTxt +
                        AsciiStrings.STRING_SPACE +
                        resources.getString(R.string.or_text)
        );
        extendedDialog.narrowSize();
        // Registers this object as the prompt's IOnInput handler, so the callbacks below receive
        // the user's answer.
        extendedDialog.addPromptView(this,
                resources.getString(R.string.selected_text),
                null,
                resources.getString(R.string.whole_text)
        );
        extendedDialog.setAsPromptBtn(23, DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel_text)); //set cancel button
        // The label and hint are optional; if either view is missing, the NullPointerException is
        // ignored and the dialog still shows.
        try {
            extendedDialog.getPromptLabelView().setText(R.string.enter_page_count_to_download);
            extendedDialog.getPromptInputView().setHint(R.string.how_many_pages_hint);
        } catch (NullPointerException ignored) {
        }
        extendedDialog.show();
    }

    /***
     * on dialog positive
     *
     * @param sender
     * @return
     */
    @Override
    public boolean onAdd(ExtendedDialog2 sender) {
        // Resumes without changing the page limit, so the stored navigation keeps whatever limit
        // it already had.
        resumeAction();
        return true;
    }

    /**
     * Logs the wrapped message and then posts it as a one-item error list; with no live context
     * nothing is posted and finish is not called.
     */
    private void onGenerateException(Exception e) {
        String wrappedMessage = MessageManager.SYSTEM.wrapExceptionMessage(e);
        getLogger().error(wrappedMessage);
        final Context threadContext = getThreadContext();
        ArrayList<UserNotifications> errorNotificationsAsList = null;
        if(threadContext != null) {
            Resources resources = threadContext.getResources();
            // A message that contains the localized operation-aborted text keeps its wording; any
            // other message is replaced by a generic connection error text.
            if (wrappedMessage != null && !wrappedMessage.toLowerCase().contains(resources.getString(R.string.operation_aborted_text))) {
                wrappedMessage =
                        resources.getString(R.string.connectionOutErrorMessageText) + AsciiStrings.STRING_SPACE +
                                resources.getString(R.string.or_text) + AsciiStrings.STRING_SPACE +
                                resources.getString(R.string.connectionOut_text) + AsciiStrings.STRING_SPACE +
                                resources.getString(R.string.informAppDeveloper);
            }
            errorNotificationsAsList = errorListAsArray(ProfileNotification.getErrorNotification(wrappedMessage));
            onPostFinish(errorNotificationsAsList);
        }
    }

    /***
     * should large list warning be presented
     *
     * @return true if so
     */
    @Override
    public boolean warnListLarge() {
        // True only when the settings gave no page limit for this type.
        return _warnListLarge;
    }

    /***
     * large list limit pages
     *
     * @return
     */
    @Override
    public int listLimit() {
        // Always 5 here, since nothing assigns the field after its initializer.
        return _warnListPagesLimit;
    }

    /***
     * callback on input gathered
     *
     * @param sender - the sending dialog
     * @param input  - the input
     * @return true if input accepted as pages limit, false to keep the dialog open
     */
    @Override
    public boolean onInputGathered(ExtendedDialog2 sender, CharSequence input) {
        // Example: with 10 pages on the navigation, "3" sets the limit to 3 and resumes; "12" or
        // "abc" puts an error on the input and returns false.
        boolean rval = true;
        try {
            int pagesLimit = Integer.parseInt(input.toString());
            // A count above the available pages is rejected through the same path as text that
            // cannot be parsed.
            if (_navUrl.getPagesOnNavigationUrl() < pagesLimit) {
                throw new NumberFormatException();
            }
            _navUrl.setPagesLimit(pagesLimit);
            resumeAction();
        } catch (NumberFormatException nfe) {
            getLogger().error(nfe.getMessage());
            Context context = sender.getContext();
            sender
                    .getPromptInputView()
                    .setError(
                            context
                                    .getResources()
                                    .getString(R.string.wrong_integer_try_enter_correct_text)
                    );
            rval = false;
        }
        return rval;
    }

    /***
     * callback on dismiss
     *
     * @param sender
     */
    @Override
    public void onDismiss(ExtendedDialog2 sender) {
        //not used
    }

    /***
     * callback on cancel
     *
     * @param sender
     */
    @Override
    public void onCancel(ExtendedDialog2 sender) {
        // Cancelling reports an abort as an exception, so the user gets an error notification and
        // the worker finishes like after any other failure, provided the context is still alive.
        onGenerateException(new InstantiationException("Operacja przerwana!"));
    }

}
