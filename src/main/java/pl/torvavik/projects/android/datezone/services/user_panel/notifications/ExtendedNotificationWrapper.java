/*
 * Carries a platform Notification as an ExtendedNotification by keeping its extras together with a
 * tag, an Intent and an intent type from the caller. Title, text and subtext are read back from
 * those extras. The Intent becomes a PendingIntent on demand, which is cached in a transient
 * field. Parceling writes the base fields, then tag, extras, intent and type, and the Parcel
 * constructor reads them in that order. The cached PendingIntent is not parceled, so a rebuilt
 * copy creates it again on first request. The wrapper has no property map and accepts every add.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.common.annotations.Nullable;

public class ExtendedNotificationWrapper extends ExtendedNotification {

    /**
     * Returned by the text getters when no extras bundle was captured.
     */
    public static final String NO_WRAPPED_MESSAGE =
            "No wrapped notification instance was passed to this wrapper!";

    public static final Creator<ExtendedNotificationWrapper> CREATOR = new Creator<ExtendedNotificationWrapper>() {
        public ExtendedNotificationWrapper createFromParcel(Parcel p) {
            return new ExtendedNotificationWrapper(p);
        }

        public ExtendedNotificationWrapper[] newArray(int size) {
            return new ExtendedNotificationWrapper[size];
        }
    };

    /**
     * Filled lazily by getWrappedNotificationPendingIntent and reused until a forced rebuild.
     */
    @Nullable
    transient PendingIntent pendingIntent;

    @Nullable
    private final String tag;

    @Nullable
    private final Bundle extras;

    @Nullable
    private final Intent wrappedIntent;

    /**
     * Passed to UtilsPendingIntent.createPendingIntent along with the request code.
     */
    private final int intentType;


    public PendingIntent getWrappedNotificationPendingIntent(Context context, int requestCode) {
        return getWrappedNotificationPendingIntent(context, requestCode, false);
    }

    public PendingIntent getWrappedNotificationPendingIntent(Context context, int requestCode, boolean forceCreateNew) {
        // A null cache or forceCreateNew triggers a build. A build that yields null leaves the
        // cache null, so the next call tries again.
        if (getWrappedExistingNotificationPendingIntent() == null || forceCreateNew) {
            pendingIntent = tryBuildPendingIntent(context, requestCode);
        }
        return pendingIntent;
    }

    @Nullable
    public PendingIntent getWrappedExistingNotificationPendingIntent() {
        return pendingIntent;
    }

    @Nullable
    public Intent getWrappedNotificationIntent() {
        return wrappedIntent;
    }

    @Nullable
    private PendingIntent tryBuildPendingIntent(Context context, int requestCode)
            throws UnsupportedOperationException {
        Intent wrappedIntent = getWrappedNotificationIntent();
        // Without a wrapped intent the result is null. Otherwise the flags passed are this
        // wrapper's inherited Notification.flags field.
        return wrappedIntent != null
                ? UtilsPendingIntent.createPendingIntent(
                context,
                wrappedIntent,
                intentType,
                requestCode,
                flags)
                : null;
    }


    /**
     * get the extras of the wrapped notification
     *
     * @return bundle extras or null
     */
    @Nullable
    public Bundle getWrappedNotificationBundle() {
        return extras;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(tag);
        dest.writeBundle(extras);
        dest.writeParcelable(wrappedIntent, flags);
        dest.writeInt(intentType);
    }

    @Override
    public boolean isApplicableToAdd() {
        return true;
    }

    @Override
    public PendingIntent asPendingIntent(Context wrappedIn) {
        // Reuses the cached PendingIntent when one exists; otherwise builds one with this fixed
        // request code.
        return getWrappedNotificationPendingIntent(
                wrappedIn,
                12123 // just code for the request
        );
    }

    @Override
    public List<pl.torvavik.os.android.adapters.actions.Action> buildActions(Context context) {
        // Returns null rather than an empty list.
        return null;
    }


    public ExtendedNotificationWrapper(Parcel p) {
        super(p);
        this.tag = p.readString();
        this.extras = p.readBundle();
        // The Intent class loader is needed to unparcel the Intent.
        this.wrappedIntent = (Intent) p.readParcelable(Intent.class.getClassLoader());
        this.intentType = p.readInt();

    }

    public ExtendedNotificationWrapper(Notification notification,
                                       String tag, int id,
                                       Intent laterConvertedToPending, int intentForType,
                                       int requestCode) {
        super(id);
        this.tag = tag;
        // Only the extras obtained from the notification are kept; the notification object itself
        // is not stored.
        this.extras = UtilsNotifications.getNotificationExtrasOrNull(notification);
        this.wrappedIntent = laterConvertedToPending;
        this.intentType = intentForType;
    }


    @Override
    public String getMessage() {
        // Bundle.getString returns null for an absent key, so a present bundle can still give
        // null.
        return this.getWrappedNotificationBundle() != null ?
                extras.getString(android.app.Notification.EXTRA_TEXT) : NO_WRAPPED_MESSAGE;
    }

    @Override
    public String getMessage(Context context) {
        return getMessage(); // ignore context
    }

    @Override
    public String getSubMessage() {
        return this.getWrappedNotificationBundle() != null ?
                extras.getString(android.app.Notification.EXTRA_SUB_TEXT) : NO_WRAPPED_MESSAGE;
    }


    @Override
    public String getTitle() {
        return this.getWrappedNotificationBundle() != null ?
                extras.getString(android.app.Notification.EXTRA_TITLE) : NO_WRAPPED_MESSAGE;
    }

    @Override
    public String getTag() {
        // A null tag falls back to UNDEFINED_TAG.
        return tag != null ? tag : UNDEFINED_TAG;
    }

    @Override // no properties know in wrappers
    public boolean hasProperty(String property) {
        return false;
    }

    @Override // no properties value known in wrappers
    public String getPropertyValue(String property) {
        return null;
    }
}
