/*
 * Base for the app's notification records: an android.app.Notification subclass that adds an id,
 * read and delete-marked flags, parceling for those fields and for a string map, and abstract
 * accessors that subclasses fill in. getId prefers the id given at construction and otherwise
 * falls back to an id injected into the notification's extras. Subclasses must call super's
 * writeToParcel and Parcel constructor first, since these handle the base fields in a fixed order
 * before any subclass data. Static helpers turn parcelable arrays or lists back into typed lists.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.android.adapters.actions.ActionsProvider;

public abstract class ExtendedNotification extends Notification implements Parcelable, ActionsProvider, NotificationDeliverer.NotificationRecord {


    /**
     * Extras key shared by injectIdToExtras and checkAdrReturnInjectedId.
     */
    private static final String INJECTED_ID_KEY = "injected_id";

    /**
     * Marks an id that was never assigned; it is distinct from INVALID_ID.
     */
    public final static int NO_ID = -999;

    public static final String INTENT_KEY = "intentKey";
    public static final String UNDEFINED_TAG = "undefinedTag";
    public static final String MESSAGE_TYPE = "message";
    public static final String ALL_MESSAGES_TAG = "messages.all";
    public static final String NOTIFICATION_TYPE = "notification";
    public static final String MESSAGE_TAG_PREFIX = MESSAGE_TYPE + AsciiStrings.STRING_PERIOD;

    /**
     * Compared against the extras value, because Bundle.getInt returns 0 for a missing key.
     */
    private int INVALID_ID = 0;

    /**
     * Stays NO_ID for records built with the no-argument constructor.
     */
    private int assignedId = NO_ID;
    private boolean read;

    private boolean markedToDelete;

    public int getUntouchedId() {
        return assignedId;
    }


    public int getId() {
        // For example, a record built with id 7 returns 7, while one built without an id returns
        // what injectIdToExtras stored, or NO_ID.
        return getUntouchedId() == NO_ID ? checkAdrReturnInjectedId() : getUntouchedId();
    }

    /**
     * reads the id injected into the notification extras
     *
     * @return injected id or {@link #NO_ID} if none or invalid
     */
    private int checkAdrReturnInjectedId() {

        Bundle extras = UtilsNotifications.getNotificationExtrasOrNull(this);
        // tryGet what is inside
        int receivedId = extras != null
                ? extras.getInt(INJECTED_ID_KEY)
                : NO_ID;
        // id assigned but invalid
        if (receivedId == INVALID_ID) {
            // Both a missing key and an explicit 0 end here, so an injected 0 reads back as NO_ID.
            receivedId = NO_ID; // assign correct no id
        }
        return receivedId;

    }

    public void injectIdToExtras(int preAssignedId) {
        Bundle extras = UtilsNotifications.getNotificationExtrasOrNull(this);
        // When no extras bundle is available, the id is dropped without notice.
        if (extras != null) {
            extras.putInt(INJECTED_ID_KEY, preAssignedId);
        }
    }

    public ExtendedNotification() {
    }


    public boolean wasRead() {
        return read;
    }

    public void markAsRead() {
        read = true;
    }

    public void markToDelete() {
        this.markedToDelete = true;
    }

    public boolean isMarkedToDelete() {
        return this.markedToDelete;
    }


    /**
     * Lets a subclass refuse being added as a new record; DatezoneNotification refuses update
     * payloads.
     */
    public abstract boolean isApplicableToAdd();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fixed order: platform Notification fields, then assignedId, read and markedToDelete as
        // ints; the Parcel constructor reads them back the same way.
        super.writeToParcel(dest, flags);
        dest.writeInt(assignedId);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(markedToDelete ? 1 : 0);
    }

    public ExtendedNotification(int assignedId)
    {
        this.assignedId = assignedId;
    }

    public ExtendedNotification(Parcel p) {
        super(p);
        assignedId = p.readInt();
        // Any nonzero int reads as true.
        read = p.readInt() != 0;
        markedToDelete = p.readInt() != 0;
    }

    public String constructNotificationServiceTag(String type, int requestCode) {
        StringBuilder builder = new StringBuilder();
        // For example, type "message" with code 5 gives "t=message:rq=5".
        builder.append("t=").append(type).append(":").append("rq=").append(requestCode);
        return builder.toString();
    }
    //region PARCELABLE MAP

    public void writeMapToParcel(Map<String, String> map, Parcel dest) {
        // map size
        Set<Map.Entry<String, String>> setEntrOrder = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = setEntrOrder.iterator();
        int size = setEntrOrder.size();
        // Writes the entry count, then key and value strings in turn; readMapFromParcel expects
        // exactly this layout.
        dest.writeInt(size);
        // tryGet property from enumeration
        for (int i = 0; i < size; i++) {
            Map.Entry<String, String> pair = iterator.next();
            String key = pair.getKey();
            String val = pair.getValue();
            dest.writeString(key);
            dest.writeString(val);
        }
    }

    public Map<String, String> readMapFromParcel(Parcel in) {
        // Always rebuilds as a HashMap, whatever map type was written, so entry order is not kept,
        // and a key read twice keeps its later value.
        Map<String, String> map = new HashMap<>();

        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String val = in.readString();
            map.put(key, val);
        }
        return map;
    }
    //endregion

    //region STATIC HELPERS
    @SuppressWarnings("unchecked")
    public static List<ExtendedNotification> getAsList(@NonNull List<Parcelable> pList) {
        Parcelable[] pArray = new Parcelable[pList.size()];
        pArray = pList.toArray(pArray);
        // An empty list returns a new empty list here, because getAsPrimList throws on an empty
        // array.
        return pArray.length == 0 ?
                new ArrayList<ExtendedNotification>()
                : getAsList(pArray);

    }

    public static ExtendedNotification[] getAsPrimList(Parcelable[] inArray) throws UnsupportedOperationException {
        int size;
        // Only the first element's class is checked; System.arraycopy throws ArrayStoreException
        // if a later element is not an ExtendedNotification.
        if ((size = inArray.length) <= 0 || !ExtendedNotification.class.isAssignableFrom(inArray[0].getClass()))
            throw new UnsupportedOperationException("Parcelable empty or not ExtendedNotificationType!");
        ExtendedNotification[] objectArray = new ExtendedNotification[size];
        // copy all notifications to array
        System.arraycopy(inArray, 0, objectArray, 0, size);
        return objectArray;

    }

    public static List<ExtendedNotification> getAsList(Parcelable[] inParcelable) throws UnsupportedOperationException {
        ExtendedNotification[] objectArray = getAsPrimList(inParcelable);
        return ArraysManipulation.asListImpl(objectArray);

    }
    //endregion

    public abstract @Nullable String getMessage();

    public abstract @Nullable String getMessage(Context forMessage);

    public abstract @Nullable String getSubMessage();

    public abstract @Nullable String getTitle();

    public abstract String getTag();

    public abstract PendingIntent asPendingIntent(Context forIntent);

    public abstract boolean hasProperty(String property);

    public abstract String getPropertyValue(String property);

    @Override
    public abstract List<pl.torvavik.os.android.adapters.actions.Action> buildActions(Context applicationContext);
}
