/*
 * Binder side of the registration interface and the store of reported installs. Remote callers
 * reach register and unregister through onTransact, local ones through registerUser and
 * unregisterUser, and both keep at most one login per package id. handleInstall appends a record
 * with the current tracking id and a copy of the registrations, incTrackId moves to a new id, and
 * getInstalls returns a snapshot. All state is guarded by this object's monitor; cleanup clears
 * registrations and installs but keeps the tracking id.
 */
package pl.torvavik.os.android.google;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.base.binders.SessionAndSettingsBinder;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.settings.app.IApp;

/**
 * Service half of {@link AppInstallTrackingService.RegistrationInterface} ("AIT.B"): keeps the
 * users registered per package, and the installs the tracking receiver reports, each stamped
 * with the tracking id current at the time.
 */
public class AppInstallTrackingServiceBinder extends SessionAndSettingsBinder
        implements IInterface, AppInstallTrackingService.RegistrationInterface {

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * One reported install: tracking id, action, package (from the data URI), time and the
     * registered users at that moment.
     */
    public static final class InstallRecord {
        public final int trackId;
        public final String action;
        public final String packageName;
        public final long when;
        /**
         * A copy made when the record is created, so later registrations do not change it.
         */
        public final Map<String, String> registeredUsers;

        InstallRecord(int trackId, String action, String packageName, long when, Map<String, String> registeredUsers) {
            this.trackId = trackId;
            this.action = action;
            this.packageName = packageName;
            this.when = when;
            this.registeredUsers = registeredUsers;
        }
    }

    /** package id -> user login */
    private final Map<String, String> _registered = new LinkedHashMap<>();
    /**
     * Grows with each reported install until cleanup.
     */
    private final List<InstallRecord> _installs = new ArrayList<>();
    /**
     * Starts at 0, so installs reported before the first incTrackId are recorded under id 0.
     */
    private int _trackId = 0;

    public AppInstallTrackingServiceBinder(SessionAndSettingsService service) {
        super(service);
        // attachInterface lets queryLocalInterface return this object to callers in the same
        // process, who then call it directly instead of through transactions.
        attachInterface(this, INTERFACE_DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized boolean registerUser(IBaseUser user, IApp app) {
        // A null app or user passes null on to register, which returns false.
        return register(app != null ? app.getPackageId() : null, user != null ? user.getLogin() : null);
    }

    @Override
    public synchronized boolean unregisterUser(IBaseUser user, IApp app) {
        return unregister(app != null ? app.getPackageId() : null, user != null ? user.getLogin() : null);
    }

    private synchronized boolean register(String packageId, String login) {
        if (packageId == null || login == null) {
            return false;
        }
        // put replaces: when a second login registers the same package, it takes the package over.
        _registered.put(packageId, login);
        return true;
    }

    private synchronized boolean unregister(String packageId, String login) {
        if (packageId == null) {
            return false;
        }
        String current = _registered.get(packageId);
        // A null login removes whatever login holds the package; a different login leaves it and
        // returns false, so "bob" cannot unregister a package held by "ann".
        if (current == null || (login != null && !login.equals(current))) {
            return false;
        }
        _registered.remove(packageId);
        return true;
    }

    /**
     * Reads the parcel in the proxy's order: token, package id, user login. Replies 1 on success.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case REGISTER_USER_CODE:
            case UNREGISTER_USER_CODE: {
                // Reads and checks the interface token first, since the proxy writes it before the
                // two strings.
                data.enforceInterface(INTERFACE_DESCRIPTOR);
                String packageId = data.readString();
                String login = data.readString();
                // The private methods take the same monitor themselves, so this path is guarded
                // too.
                boolean done = code == REGISTER_USER_CODE ? register(packageId, login) : unregister(packageId, login);
                if (reply != null) {
                    // The reply may be null for one-way calls, so the result is written only when
                    // there is a reply to write it to.
                    reply.writeInt(done ? 1 : 0);
                }
                return true;
            }
            default:
                // Any other code goes to the base binder.
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Records an install reported by the tracking receiver under the current tracking id.
     */
    public void handleInstall(String action, Bundle extras, Uri data) {
        // For a "package:com.example.app" URI the scheme-specific part is "com.example.app"; with
        // no URI the package is null.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        synchronized (this) {
            // The tracking id and the copy of the registrations are read under one lock, so a
            // record never mixes two states.
            _installs.add(new InstallRecord(_trackId, action, packageName, System.currentTimeMillis(),
                    new LinkedHashMap<>(_registered)));
        }
        getLogger().debug("AppInstallTrackingServiceBinder:handleInstall() [{}] {} tracked as {}", action, packageName, _trackId);
    }

    /**
     * Starts a new tracking session.
     */
    public synchronized int incTrackId() {
        // Pre-increment returns the new id: the first call gives 1.
        return ++_trackId;
    }

    public synchronized int getTrackId() {
        return _trackId;
    }

    public synchronized List<InstallRecord> getInstalls() {
        // Copied and then wrapped, so later installs do not show in it and the caller cannot
        // change it.
        return Collections.unmodifiableList(new ArrayList<>(_installs));
    }

    /**
     * Forgets the registrations and the recorded installs.
     */
    public synchronized void cleanup() {
        _registered.clear();
        _installs.clear();
    }
}
