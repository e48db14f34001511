/*
 * Holds an immutable named place (latitude, longitude, whole-number altitude) that can be written
 * to and read back from a Parcel. writeToParcel and CREATOR handle the four fields in the same
 * order, so the two must change together. The static from method turns any ISimpleLocation into
 * this type, and toString falls back to coordinates when the name is null.
 */
package pl.torvavik.projects.android.common.services.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * A named place, parcelable so it can cross to the location service.
 */
@Keep
public class SimpleLocation implements ISimpleLocation, Parcelable {

    private final String _name;
    private final double _latitude;
    private final double _longitude;
    private final int _altitude;

    @Keep
    public SimpleLocation(String name, double latitude, double longitude, int altitude) {
        _name = name;
        _latitude = latitude;
        _longitude = longitude;
        _altitude = altitude;
    }

    /**
     * @return a copy of location, null for null
     */
    @Keep
    public static SimpleLocation from(ISimpleLocation location) {
        if (location == null) {
            return null;
        }
        // An object that is already a SimpleLocation is returned as it is, so only other
        // implementations are copied field by field.
        return location instanceof SimpleLocation ? (SimpleLocation) location
                : new SimpleLocation(location.getName(), location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    @Override
    public double getLatitude() {
        return _latitude;
    }

    @Override
    public double getLongitude() {
        return _longitude;
    }

    @Override
    public int getAltitude() {
        return _altitude;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        // With a null name, a place at 52.2, 21.0 is shown as "52.2, 21.0", which is what the
        // adapter's rows display.
        return _name != null ? _name : (_latitude + ", " + _longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is string, double, double, int, with latitude before longitude;
        // createFromParcel reads back in exactly this order, so reordering either side mixes up
        // the values.
        dest.writeString(_name);
        dest.writeDouble(_latitude);
        dest.writeDouble(_longitude);
        dest.writeInt(_altitude);
    }

    @Keep
    public static final Creator<SimpleLocation> CREATOR = new Creator<SimpleLocation>() {
        @Override
        public SimpleLocation createFromParcel(Parcel in) {
            return new SimpleLocation(in.readString(), in.readDouble(), in.readDouble(), in.readInt());
        }

        @Override
        public SimpleLocation[] newArray(int size) {
            return new SimpleLocation[size];
        }
    };
}
