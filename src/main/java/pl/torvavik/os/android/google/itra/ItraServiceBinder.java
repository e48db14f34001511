/*
 * Keeps, under the binder's own lock, the state the itra service shares with its clients: the
 * registered user and app, a tracking counter and one hello record per package. Local callers use
 * the interface methods directly. Remote callers arrive through onTransact, which reads each
 * parcel's strings, wraps them as app, user and event objects, calls the same methods and writes
 * their results back into the reply. Install broadcasts and HELLO events both end in addHello,
 * while every other event is passed to the owning service.
 */
package pl.torvavik.os.android.google.itra;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.torvavik.base.android.base.binders.SettingsBinder;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.android.google.itra.events.IItraEventReply;
import pl.torvavik.os.android.google.itra.events.IItraEventReplyCallback;
import pl.torvavik.os.android.google.itra.events.IItraEventReplyCallbackWrapper;
import pl.torvavik.os.android.google.itra.events.IItraEventReplyWrapper;
import pl.torvavik.os.android.google.itra.events.ItraEvent;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.projects.android.common.dao.user.IAppWrapper;
import pl.torvavik.projects.android.common.dao.user.IEventWrapper;
import pl.torvavik.projects.android.common.dao.user.IUserWrapper;

/**
 * Service half of {@link ItraService.IItraServiceBinder} ("ITRA.B"); {@link ItraService.Stub} is
 * the client half and writes the parcels read here. Keeps the current user and app, the tracking
 * id and the apps' hellos; any other event goes to the owning ItraService, and without one it is
 * answered SERVICE_NULL.
 */
@Keep
public class ItraServiceBinder extends SettingsBinder implements IInterface, ItraService.IItraServiceBinder {

    /**
     * Prefix of every log line this binder writes.
     */
    private static final String ITRA_BINDER_TAG = "ITRA.B";

    /**
     * Null in a binder that only keeps state; onItraEvent checks it before forwarding.
     */
    private final ItraService _service;
    private IBaseUser _currentUser;
    private IApp _currentApp;
    /**
     * Only ever incremented; cleanup leaves it as it is.
     */
    private int _trackId = 0;
    /**
     * Keyed by package name, so getIAppsRecord lists packages in the order of their first hello; a
     * repeated hello updates the existing record without moving it.
     */
    private final Map<String, ItraAppRecord> _hellos = new LinkedHashMap<>();

    /**
     * @param service the owning service, or null for a binder that only keeps state
     */
    public ItraServiceBinder(ItraService service) {
        super();
        _service = service;
        // Registers this object under DESCRIPTOR, so a queryLocalInterface call with that
        // descriptor in the same process gets this binder itself instead of a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized boolean registerUser(IBaseUser user, IApp app) {
        // A rejected call leaves the earlier registration in place; an accepted one replaces it,
        // whatever its login.
        if (user == null || user.getLogin() == null) {
            return false;
        }
        _currentUser = user;
        _currentApp = app;
        return true;
    }

    @Override
    public synchronized boolean unregisterUser(IBaseUser user, IApp app) {
        String current = IUserWrapper.getUserName(_currentUser);
        String login = IUserWrapper.getUserName(user);
        // Fails when no one is registered or when the logins differ, while a null login clears
        // whoever is registered: with a registered, login b gives false and a null login gives
        // true.
        if (current == null || (login != null && !login.equals(current))) {
            return false;
        }
        _currentUser = null;
        _currentApp = null;
        return true;
    }

    /**
     * Takes a broadcast the ItraReceiver forwards: a package's data URI counts as a hello of that
     * package at the given time.
     */
    @Override
    public boolean handle(String action, Bundle extras, Uri data, String timestampAsStr) {
        // For the data URI package:com.example.app the scheme-specific part is com.example.app.
        String pkg = data != null ? data.getSchemeSpecificPart() : null;
        long when = parseTime(timestampAsStr);
        BaseLogger.get().logTagArg0(false, "{}:handle() [{}] for [{}] at {}", new Object[]{ITRA_BINDER_TAG, action, pkg, when});
        // Without a package nothing is recorded.
        if (pkg == null) {
            return false;
        }
        // The broadcast action is stored where a hello from an event keeps its activity name.
        addHello(new IAppWrapper(pkg), when, action);
        return true;
    }

    /**
     * Parses milliseconds given as decimal text, so 1500 gives 1500; null or unparsable text such
     * as abc falls back to the current time.
     */
    private static long parseTime(String timestampAsStr) {
        try {
            return timestampAsStr != null ? Long.parseLong(timestampAsStr) : System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    private synchronized void addHello(IApp app, long when, String activityName) {
        String pkg = IAppWrapper.getPackageName(app);
        ItraAppRecord record = _hellos.get(pkg);
        // The first hello of a package creates its record, and later hellos are added to that
        // record.
        if (record == null) {
            _hellos.put(pkg, new ItraAppRecord(app, when, activityName));
        } else {
            record.addHello(when, activityName);
        }
    }

    @Override
    public synchronized void incCurrentTrackId() {
        // Plain int increment, so after Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
        _trackId++;
    }

    public synchronized int getCurrentTrackId() {
        return _trackId;
    }

    @Override
    public synchronized IBaseUser getCurrentUser() {
        return _currentUser;
    }

    @Override
    public synchronized IApp getCurrentApp() {
        return _currentApp;
    }

    @Override
    public synchronized ItraAppRecord[] getIAppsRecord() {
        // A new array holding the same record objects as the map: hellos of new packages don't
        // lengthen it, but hellos of packages already listed show up in its records.
        return _hellos.values().toArray(new ItraAppRecord[0]);
    }

    /**
     * HELLO is recorded here (its args, when a String, name the activity). Other events go to the
     * service's onEvent; without a service the answer is SERVICE_NULL.
     */
    @Override
    public int onItraEvent(IItraEvent event) {
        int eventId = ItraEvent.unpackEventId(event);
        // HELLO is handled here even when there is no service.
        if (eventId == IItraEvent.EventId.HELLO) {
            IApp app = ItraEvent.unpackEventApp(event);
            // A HELLO without an app has no package to key it by, so it is refused.
            if (app == null) {
                return IItraEventReply.ResponseCode.ERROR;
            }
            addHello(app, System.currentTimeMillis(), ItraEvent.unpackEventArgsAs(event, String.class));
            return IItraEventReply.ResponseCode.OK;
        }
        ItraService service = _service;
        if (service == null) {
            BaseLogger.get().logTagArg0(false, "{}:onItraEvent() no service for event {}", new Object[]{ITRA_BINDER_TAG, ItraEvent.toName(eventId)});
            return IItraEventReply.ResponseCode.SERVICE_NULL;
        }
        try {
            // Any exception from the service becomes the EXCEPTION code, so none reaches the
            // caller or the binder thread.
            return service.onEvent(event);
        } catch (Exception e) {
            BaseLogger.get().logTagArg0(true, "{}:onItraEvent() event {} failed {}", new Object[]{ITRA_BINDER_TAG, eventId, e});
            return IItraEventReply.ResponseCode.EXCEPTION;
        }
    }

    @Override
    public IItraEventReply onItraEventWithReply(IItraEvent event) {
        int code = onItraEvent(event);
        // Runs after onItraEvent, so a HELLO's reply already holds the record just added or
        // updated; every other event replies with null.
        Object reply = ItraEvent.unpackEventId(event) == IItraEvent.EventId.HELLO ? getIAppsRecord() : null;
        return new IItraEventReplyWrapper(code, event, reply);
    }

    /**
     * Reads each transaction in the order ItraService.Stub writes it.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each case first checks the interface token; for a parcel written for another descriptor,
        // enforceInterface throws a SecurityException before anything is read.
        switch (code) {
            case REGISTER_USER_TRANSACTION:
            case UNREGISTER_USER_TRANSACTION: {
                data.enforceInterface(DESCRIPTOR);
                String pkg = data.readString();
                String login = data.readString();
                // Missing strings become null wrappers, so a register call without a login writes
                // 0.
                IApp app = pkg != null ? new IAppWrapper(pkg) : null;
                IBaseUser user = login != null ? new IUserWrapper(login) : null;
                boolean done = code == REGISTER_USER_TRANSACTION ? registerUser(user, app) : unregisterUser(user, app);
                // Booleans travel as 1 or 0.
                writeInt(reply, done ? 1 : 0);
                return true;
            }
            case HANDLE_INSTALL_TRANSACTION: {
                data.enforceInterface(DESCRIPTOR);
                String action = data.readString();
                // Bundle contents are loaded with this class's loader.
                Bundle extras = data.readBundle(getClass().getClassLoader());
                Uri uri = readOptionalUri(data);
                String timestamp = data.readString();
                writeInt(reply, handle(action, extras, uri, timestamp) ? 1 : 0);
                return true;
            }
            // Nothing is written to the reply for this call.
            case INC_TRACKING_ID_TRANSACTION:
                data.enforceInterface(DESCRIPTOR);
                incCurrentTrackId();
                return true;
            case GET_CURRENT_USER_TRANSACTION:
                data.enforceInterface(DESCRIPTOR);
                if (reply != null) reply.writeString(IUserWrapper.getUserName(getCurrentUser()));
                return true;
            case GET_CURRENT_APP_TRANSACTION:
                data.enforceInterface(DESCRIPTOR);
                if (reply != null) reply.writeString(IAppWrapper.getPackageName(getCurrentApp()));
                return true;
            case GET_HELLO_APPS_TRANSACTION:
                data.enforceInterface(DESCRIPTOR);
                if (reply != null) reply.writeSerializable(getIAppsRecord());
                return true;
            case ON_ITRA_EVENT_TRANSACTION:
            case ON_ITRA_EVENT_WITH_REPLY_TRANSACTION: {
                data.enforceInterface(DESCRIPTOR);
                int eventId = data.readInt();
                String pkg = data.readString();
                String login = data.readString();
                Object args = null;
                // Args are optional. When data remains, a class name string says how to read them;
                // an unknown name leaves args null and the rest of the parcel unread.
                if (data.dataAvail() > 0) {
                    String argsClass = data.readString();
                    if (Bundle.class.getName().equals(argsClass)) {
                        args = data.readBundle(getClass().getClassLoader());
                    } else if (IItraEventReplyCallback.class.getName().equals(argsClass)) {
                        args = IItraEventReplyCallbackWrapper.read(data);
                    }
                }
                IItraEvent event = new IEventWrapper(eventId,
                        pkg != null ? new IAppWrapper(pkg) : null,
                        login != null ? new IUserWrapper(login) : null, args);
                // The plain call answers with the code alone; the reply variant writes the reply
                // value after the code.
                if (code == ON_ITRA_EVENT_TRANSACTION) {
                    writeInt(reply, onItraEvent(event));
                } else {
                    IItraEventReply eventReply = onItraEventWithReply(event);
                    writeInt(reply, eventReply.getResponseCode());
                    if (reply != null) {
                        Object value = eventReply.getReply();
                        // A value that isn't Serializable is written as null, so the reply keeps
                        // the same layout.
                        reply.writeSerializable(value instanceof Serializable ? (Serializable) value : null);
                    }
                }
                return true;
            }
            default:
                // Codes not listed here go to SettingsBinder.
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static void writeInt(Parcel reply, int value) {
        // Skips writing when the caller passed no reply parcel.
        if (reply != null) {
            reply.writeInt(value);
        }
    }

    /**
     * The Stub writes the Uri only when it has one, so its type tag (1 to 3) tells whether one
     * follows the bundle.
     */
    private static Uri readOptionalUri(Parcel data) {
        // Peeks at the next int and rewinds, because Uri.CREATOR reads that tag itself. With fewer
        // than 4 bytes left, or a tag outside 1 to 3, it returns null and leaves the position
        // unchanged.
        int position = data.dataPosition();
        int typeTag = data.dataAvail() >= 4 ? data.readInt() : 0;
        data.setDataPosition(position);
        return typeTag >= 1 && typeTag <= 3 ? Uri.CREATOR.createFromParcel(data) : null;
    }

    /**
     * Forgets user, app and hellos.
     */
    public synchronized void cleanup() {
        // The tracking id is kept across cleanup.
        _currentUser = null;
        _currentApp = null;
        _hellos.clear();
    }
}
