/*
 * Wraps one server notification payload, parsed from JSON into a string map, as a parcelable
 * ExtendedNotification. The constructor rejects payloads that carry the timeout marker, and every
 * accessor after that reads the properties map. Numeric "message" and "notification" values decide
 * whether the record is a message or a general notification. That choice picks its tag and whether
 * a pending intent for the message is built. Message text is a template from one key, filled with
 * comma-separated arguments from another, and buildActions reuses those arguments to turn
 * user-word segments into show-profile actions.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class DatezoneNotification extends ExtendedNotification implements Parcelable {

    /**
     * Any payload containing this text anywhere, not only as a whole value, makes the constructor
     * throw TimeoutException.
     */
    public final static String TIMED_OUT_MARKER = "Timed out";


    /**
     * Returned by getAsIntOrNoCount when a count is missing or not an integer; isMessage and
     * isNotification compare against it.
     */
    public static final int NO_COUNT = -1;

    /**
     * Serves as the format placeholder in getMessage and as the split pattern in buildActions; as
     * a regex it matches the same two literal characters.
     */
    private static final String PLACEHOLDER = "%s";
    /**
     * A template segment equal to either word, after trimming and lowercasing, marks the following
     * placeholder as a user name.
     */
    private static final String USER_WORD_PL = "użytkownik";
    private static final String USER_WORD = "user";

    /**
     * These keys are looked up as whole dotted strings in the properties map.
     */
    private static final String MESSAGE_CONTENT_KEY = "message_data.content.message";
    private static final String REPLACE_CONTENT_KEY = "message_data.content.replace";
    private static final String URL_KEY = "message_data.url";
    /**
     * A message's URL ends with the conversation id as its id parameter, as in the send-message
     * path (URLS.DatezonePaths.SEND_MESSAGE_PART_LINK_PATH).
     */
    private static final String MESSAGE_ID_PARAM = "id=";
    /**
     * Only the presence of this key matters, whatever its value.
     */
    private static final String UPDATE_KEY = "update";
    /**
     * Its value is read both as a count by isMessage and as a yes/tak flag by isMessageYes.
     */
    private static final String MESSAGE_KEY = "message";


    /**
     * Read both as a count by isNotification and as a yes/tak flag by isNotificationYes.
     */
    private static final String NOTIFICATION_KEY = "notification";
    private static final String SEPARATOR = AsciiStrings.STRING_COMMA;


    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }
    // reading json map
    private Map<String, String> properties;


    private static boolean isTimedOut(String what) {
        return what.contains(TIMED_OUT_MARKER);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because the Parcel constructor reads super's fields before
        // readMapFromParcel.
        super.writeToParcel(dest, flags);
        writeMapToParcel(properties, dest);
    }


    @Override
    public boolean isApplicableToAdd() {
        getLogger().debug(".. checking if datezone ex not is applicable to add...");
        // A payload with an update key is reported as not applicable to add.
        boolean update = hasProperty(UPDATE_KEY);
        if (update)
            getLogger().debug("... datezone ex not is  not applicable to add - it's update request...");
        return !update;
    }

    @Override
    public PendingIntent asPendingIntent(Context wrappedIn) {
        return tryBuildPendingIntent(wrappedIn);
    }


    @Override
    public List<pl.torvavik.os.android.adapters.actions.Action> buildActions(Context context) {
        List<pl.torvavik.os.android.adapters.actions.Action> actionsList = new ArrayList<>();
        String msg = this.getMessagePreReplace();
        String repl = this.getReplace();
        if (msg != null && repl != null) {
            int id = 0;
            int moveReplace = 0;
            // Segment i is the text just before placeholder i, so it pairs with replace argument
            // i. For "user %s likes you" with replace ["u1"], segment 0 is "user ", which matches
            // USER_WORD and yields an action titled itemShowProfile_title plus u1.
            String[] msgSplit = msg.split(PLACEHOLDER);
            String[] replaceSplit = cleanSplitReplace();
            for (String aMSG : msgSplit) {
                switch (aMSG.toLowerCase().trim()) {
                    case USER_WORD_PL:
                    case USER_WORD: {
                        // The callback captures userName, so each action opens the profile it was
                        // built for.
                        final String userName = replaceSplit[moveReplace];

                        // Action ids count up from 0 over the actions actually added, not over
                        // segments.
                        actionsList.add(
                                new ActionItem(id++,
                                        new StringBuilder()
                                                .append(context.getResources().getString(R.string.itemShowProfile_title))
                                                .append(AsciiStrings.STRING_SPACE)
                                                .append(userName)
                                                .toString(),
                                        new pl.torvavik.os.android.adapters.actions.Action.ActionCallback() {
                                            @Override
                                            public boolean onActionItemClick(View item, pl.torvavik.os.android.adapters.actions.Action actionsItem) {
                                                // If the context belongs to an activity, the profile
                                                // lookup is posted to its UI thread; otherwise it
                                                // runs on the calling thread.
                                                Activity activity = UtilsActivities.getActivityOnContext(context);
                                                ShowProfileByName profileCallback =
                                                        new ShowProfileByName(context, userName);
                                                if (activity != null) {
                                                    activity.runOnUiThread(profileCallback);
                                                } else { // run now
                                                    profileCallback.run();
                                                }
                                                return true;
                                            }
                                        }));
                        break;
                    }
                }
                // Advances for every segment, matched or not, which keeps segment and argument
                // indexes aligned.
                ++moveReplace; // move to next replace argument
            }
        }
        return actionsList;
    }

    public DatezoneNotification(String jsonIn, int assignedId) throws JSONException, TimeoutException {
        super(assignedId);
        // Checked on the raw text before parsing, so a timeout response surfaces as
        // TimeoutException rather than JSONException.
        if (isTimedOut(jsonIn))
            throw new TimeoutException("WebServer Site returned notification get Time Out");
        JSONObject obj = new JSONObject(jsonIn);
        properties = JsonMap.getAsMap(obj);
    }

    /**
     * Reads in the order writeToParcel writes: base fields first, then the map.
     */
    public DatezoneNotification(Parcel parcel) {
        super(parcel);
        properties = readMapFromParcel(parcel);
    }

    /**
     * Lets Android rebuild instances through the Parcel constructor.
     */
    public static final Creator<DatezoneNotification> CREATOR = new Creator<DatezoneNotification>() {
        public DatezoneNotification createFromParcel(Parcel p) {
            return new DatezoneNotification(p);
        }

        public DatezoneNotification[] newArray(int size) {
            return new DatezoneNotification[size];
        }
    };

    @Override
    public String getTitle() {
        return null;
    }

    private String[] cleanSplitReplace() {
        // Turns array-like text into bare arguments. For example, ["u1","u2"] loses its opening
        // bracket-quote, its closing quote-bracket and its remaining quotes, becomes u1,u2, and
        // splits into {u1, u2}. A comma inside an argument also splits it. Returns null when the
        // replace value is null.
        String replace = getReplace();
        if (replace != null)
            return replace
                    .replaceAll("\\[\"", AsciiStrings.STRING_EMPTY)
                    .replaceAll("\"]", AsciiStrings.STRING_EMPTY)
                    .replaceAll("\"", AsciiStrings.STRING_EMPTY)
                    .split(AsciiStrings.STRING_COMMA);
        return null;
    }

    /**
     * Holds the formatted text after the first successful getMessage. writeToParcel does not write
     * it, so a copy rebuilt from a parcel formats again.
     */
    transient String cachedMessage;

    @Override
    public
    @Nullable
    String getMessage() {
        String msg = null;
        try {
            if (cachedMessage == null) {
                msg = getMessagePreReplace();
                String[] replaceSplit = cleanSplitReplace();
                // Without replace arguments the template is returned unformatted, placeholders
                // included.
                if (replaceSplit != null)
                    msg = String.format(msg, (Object[]) replaceSplit);
                cachedMessage = msg;
            }
            msg = cachedMessage;

        } catch (Exception e) {
            // Any failure, such as formatting a null template or a placeholder with no matching
            // argument, is logged and gives null without caching, so the next call tries again.
            getLogger().error(e.getMessage());
            msg = null;
        }

        return msg;
    }

    @Override
    public
    @Nullable
    String getMessage(Context context) {

        String message = getMessage();

        // A null context skips the resource fallback.
        Resources resources = context != null ? context.getResources() : null;
        // With no formatted text, the notification flag wins over the message flag, and when
        // neither is set the result is STRING_EMPTY. Without resources the result is also
        // STRING_EMPTY, so this method never returns null.
        if (message == null && resources != null)
            message = isNotificationYes() ? resources.getString(R.string.new_notification_text) :
                    (isMessageYes() ? resources.getString(R.string.new_message_text) : AsciiStrings.STRING_EMPTY);
        else if (message == null)
            message = AsciiStrings.STRING_EMPTY;
        return message;
    }

    public boolean isNotificationYes()
    {
        // Matches "yes" or "tak" anywhere in the value; a missing key falls back to STRING_EMPTY
        // through getPropertyValue.
        return getPropertyValue(NOTIFICATION_KEY).contains("yes")||
                getPropertyValue(NOTIFICATION_KEY).contains("tak");
    }

    public boolean isMessageYes()
    {
        return  getPropertyValue(MESSAGE_KEY).contains("yes")||
                getPropertyValue(MESSAGE_KEY).contains("tak");
    }

    @Override
    public String getSubMessage() {
        return null;
    }

    @Override
    public String getTag() {
        // A message is tagged MESSAGE_TAG_PREFIX plus its URL id, so records with the same URL id
        // share a tag. A record that is both a message and a notification takes the message tag.
        return isMessage() ? MESSAGE_TAG_PREFIX + getMessageId() : (isNotification() ? NOTIFICATION_TYPE : UNDEFINED_TAG);
    }

    public boolean isMessage() {
        // True only when the value parses as an integer other than NO_COUNT: "3" gives true, while
        // "yes" or a missing key gives false.
        return getMessageCount() != NO_COUNT;
    }

    public boolean isNotification() {
        return getNotificationCount() != NO_COUNT;
    }


    public int getMessageCount() {
        return getAsIntOrNoCount(MESSAGE_KEY);
    }

    public int getNotificationCount() {
        return getAsIntOrNoCount(NOTIFICATION_KEY);
    }


    private int getAsIntOrNoCount(String key) {
        String message = null;
        if (properties != null)
            message = properties.get(key);
        int count = NO_COUNT;
        try {
            // Integer.parseInt throws on null as well as on non-numeric text, so both cases leave
            // NO_COUNT.
            count = Integer.parseInt(message);
        } catch (Exception e) {
            // missing or not a number - no count
        }
        return count;
    }

    private String getMessagePreReplace() {

        // With no map at all these return STRING_EMPTY, but a missing key in an existing map
        // returns null.
        return properties != null ? properties.get(MESSAGE_CONTENT_KEY) : AsciiStrings.STRING_EMPTY;
    }

    private String getReplace() {
        return properties != null ? properties.get(REPLACE_CONTENT_KEY) : AsciiStrings.STRING_EMPTY;
    }

    public String getUrl() {
        return properties != null ? properties.get(URL_KEY) : AsciiStrings.STRING_EMPTY;
    }

    /**
     * The part of the URL after its id parameter (MESSAGE_ID_PARAM).
     */
    private String getMessageId() {
        return UtilsManipulation.getStringAfter(getUrl(), MESSAGE_ID_PARAM);
    }

    @Override
    public boolean hasProperty(String propertyName) {
        // False whenever the map is absent, which lets getPropertyValue avoid reading a null map.
        return properties != null && properties.containsKey(propertyName);
    }

    @Override
    public String getPropertyValue(String propertyName) {
        return hasProperty(propertyName) ? properties.get(propertyName) : AsciiStrings.STRING_EMPTY;
    }

    public PendingIntent tryBuildPendingIntent(Context context) {
        PendingIntent pendingIntent;
        // Only messages get a pending intent. It wraps UtilsIntent.getCVIntent for the message id,
        // and FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras.
        if (isMessage() && getUrl() != null) {
            String messageID = getMessageId();
            pendingIntent = UtilsPendingIntent.createPendingIntent(
                    context,
                    UtilsIntent.getCVIntent(context, messageID, true),
                    1,
                    111,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

        } else pendingIntent = null; // no intent to launch CV

        return pendingIntent;
    }
}
