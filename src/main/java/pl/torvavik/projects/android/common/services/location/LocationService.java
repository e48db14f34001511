package pl.torvavik.projects.android.common.services.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.location.UtilsLocation;
import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.projects.android.common.R;

/**
 * Location service of the ecoins space: it keeps a list of places and starts one of them as the
 * device location, through a mock location provider. Clients reach it bound, through
 * {@link Stub#asInterface(IBinder)} (see UtilsLocationServiceApi).
 */
@Keep
public class LocationService extends BaseService {

    private static final String SERVICE_TAG = "S.LOC";

    /**
     * Preference file holding the places.
     */
    private static final String PLACES_SP_NAME = "spLocationServicePlaces";

    /**
     * Id of the started place, -1 when none.
     */
    private int _currentId = -1;

    @Keep
    public LocationService() {
    }

    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_TAG;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _local;
    }

    /**
     * The message of a location error code, for the location error dialog.
     *
     * @param error the error code
     * @return the string id
     */
    @Keep
    public static int getMessageResId(int error) {
        switch (error) {
            case -1:
                return R.string.location_error_no_location_text;
            case -2:
                return R.string.location_error_mock_disabled_text;
            case -3:
                return R.string.location_error_not_mock_app_text;
            case -4:
                return R.string.location_error_call_failed_text;
            case -5:
                return R.string.location_error_no_service_text;
            default:
                return R.string.error_unknown;
        }
    }

    // region places

    private SharedPreferences getPlacesPreferences() {
        return getSharedPreferences(PLACES_SP_NAME, Context.MODE_PRIVATE);
    }

    private synchronized List<ISimpleLocation> readPlaces() {
        SharedPreferences sp = getPlacesPreferences();
        int count = sp.getInt("count", 0);
        List<ISimpleLocation> places = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            places.add(new SimpleLocation(sp.getString("name_" + i, null),
                    Double.longBitsToDouble(sp.getLong("lat_" + i, 0L)),
                    Double.longBitsToDouble(sp.getLong("lon_" + i, 0L)),
                    sp.getInt("alt_" + i, 0)));
        }
        return places;
    }

    private synchronized void writePlace(SharedPreferences.Editor ed, int i, ISimpleLocation place) {
        ed.putString("name_" + i, place.getName())
                .putLong("lat_" + i, Double.doubleToRawLongBits(place.getLatitude()))
                .putLong("lon_" + i, Double.doubleToRawLongBits(place.getLongitude()))
                .putInt("alt_" + i, place.getAltitude());
    }

    @Keep
    synchronized int addPlace(SimpleLocation location) {
        if (location == null || location.getName() == null) {
            return 0;
        }
        List<ISimpleLocation> places = readPlaces();
        SharedPreferences.Editor ed = getPlacesPreferences().edit();
        for (int i = 0; i < places.size(); i++) {
            if (location.getName().equals(places.get(i).getName())) {
                writePlace(ed, i, location);
                ed.apply();
                return 1;
            }
        }
        int index = places.size();
        writePlace(ed, index, location);
        ed.putInt("count", index + 1).apply();
        return index + 1;
    }

    @Keep
    synchronized int startPlace(int id) {
        List<ISimpleLocation> places = readPlaces();
        if (id < 1 || id > places.size()) {
            return -1;
        }
        if (!UtilsLocation.isMockLocationEnabled(this)) {
            return -2;
        }
        ISimpleLocation place = places.get(id - 1);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return -4;
        }
        try {
            String provider = LocationManager.GPS_PROVIDER;
            lm.addTestProvider(provider, false, false, false, false, true, true, true,
                    android.location.Criteria.POWER_LOW, android.location.Criteria.ACCURACY_FINE);
            lm.setTestProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(place.getLatitude());
            location.setLongitude(place.getLongitude());
            location.setAltitude(place.getAltitude());
            location.setAccuracy(1f);
            location.setTime(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= 17) {
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            lm.setTestProviderLocation(provider, location);
        } catch (SecurityException e) {
            getRootLogger().warnTagArg0("{}:startPlace() not the mock location app: {}", new Object[]{SERVICE_TAG, e.getMessage()});
            return -3;
        } catch (RuntimeException e) {
            getRootLogger().warnTagArg0("{}:startPlace() failed: {}", new Object[]{SERVICE_TAG, e.getMessage()});
            return -4;
        }
        _currentId = id;
        return 1;
    }

    @Keep
    synchronized ISimpleLocationCurrent getCurrent() {
        List<ISimpleLocation> places = readPlaces();
        int id = _currentId;
        return id >= 1 && id <= places.size() ? new ISimpleLocationCurrentWrapper(id, places.get(id - 1)) : null;
    }

    // endregion places

    /**
     * The service side of the binder.
     */
    private final Stub _local = new Stub() {
        @Override
        public int start(int locationIndex) {
            return startPlace(locationIndex);
        }

        @Override
        public ISimpleLocationCurrent getISimpleLocationCurrent() {
            return getCurrent();
        }

        @Override
        public ISimpleLocation[] getLocations() {
            return readPlaces().toArray(new ISimpleLocation[0]);
        }

        @Override
        public int addLocation(SimpleLocation location) {
            return addPlace(location);
        }
    };

    /**
     * Binder of the location service; {@link #asInterface(IBinder)} gives clients the local binder
     * in the same process, a proxy that marshals the calls otherwise. A failed remote call gives
     * -4, null or an empty list.
     */
    @Keep
    public abstract static class Stub extends Binder implements ILocationService, IInterface {

        private static final String DESCRIPTOR = "pl.torvavik.projects.android.common.services.location.LocationService";
        private static final int START = IBinder.FIRST_CALL_TRANSACTION;
        private static final int GET_CURRENT = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int GET_LOCATIONS = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int ADD_LOCATION = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * @return the service interface of the binder, null for a null binder
         */
        @Keep
        public static ILocationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            return iface instanceof ILocationService ? (ILocationService) iface : new Proxy(obj);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case START:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(start(data.readInt()));
                    return true;
                case GET_CURRENT: {
                    data.enforceInterface(DESCRIPTOR);
                    ISimpleLocationCurrent current = getISimpleLocationCurrent();
                    reply.writeNoException();
                    reply.writeInt(current != null ? current.getId() : -1);
                    reply.writeTypedObject(current != null ? SimpleLocation.from(current.get()) : null, 0);
                    return true;
                }
                case GET_LOCATIONS: {
                    data.enforceInterface(DESCRIPTOR);
                    ISimpleLocation[] locations = getLocations();
                    SimpleLocation[] out = new SimpleLocation[locations != null ? locations.length : 0];
                    for (int i = 0; i < out.length; i++) {
                        out[i] = SimpleLocation.from(locations[i]);
                    }
                    reply.writeNoException();
                    reply.writeTypedArray(out, 0);
                    return true;
                }
                case ADD_LOCATION:
                    data.enforceInterface(DESCRIPTOR);
                    SimpleLocation location = data.readTypedObject(SimpleLocation.CREATOR);
                    reply.writeNoException();
                    reply.writeInt(addLocation(location));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ILocationService {
            private final IBinder _remote;

            Proxy(IBinder remote) {
                _remote = remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    _remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel newData() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int start(int locationIndex) {
                Parcel data = newData();
                data.writeInt(locationIndex);
                try {
                    Parcel reply = call(START, data);
                    int result = reply.readInt();
                    reply.recycle();
                    return result;
                } catch (RemoteException | RuntimeException e) {
                    return -4;
                }
            }

            @Override
            public ISimpleLocationCurrent getISimpleLocationCurrent() {
                try {
                    Parcel reply = call(GET_CURRENT, newData());
                    int id = reply.readInt();
                    SimpleLocation location = reply.readTypedObject(SimpleLocation.CREATOR);
                    reply.recycle();
                    return id >= 0 ? new ISimpleLocationCurrentWrapper(id, location) : null;
                } catch (RemoteException | RuntimeException e) {
                    return null;
                }
            }

            @Override
            public ISimpleLocation[] getLocations() {
                try {
                    Parcel reply = call(GET_LOCATIONS, newData());
                    SimpleLocation[] locations = reply.createTypedArray(SimpleLocation.CREATOR);
                    reply.recycle();
                    return locations != null ? locations : new ISimpleLocation[0];
                } catch (RemoteException | RuntimeException e) {
                    return new ISimpleLocation[0];
                }
            }

            @Override
            public int addLocation(SimpleLocation location) {
                Parcel data = newData();
                data.writeTypedObject(location, 0);
                try {
                    Parcel reply = call(ADD_LOCATION, data);
                    int result = reply.readInt();
                    reply.recycle();
                    return result;
                } catch (RemoteException | RuntimeException e) {
                    return -4;
                }
            }
        }
    }
}
