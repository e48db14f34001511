package pl.torvavik.projects.android.datezone.dao.usr;

import android.location.Location;

import java.util.Random;

import pl.torvavik.os.locks.ILock;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Location settings
 * @param <L>
 */
public abstract class LocationSettings<L extends ILock,C extends IContainer<C>> extends Container<L,C> implements ILocation<C> {

    /**
     * own location
     */
    private Location _location;

    /**
     * improvised stub location - random position used when own location is unknown
     */
    private Location _stubLocation;

    /**
     * permission to report geolocation
     */
    private boolean _reportPermitted = true;



    public LocationSettings(C container)
    {
        super(container);
    }

    /**
     * ask for permission
     * @return
     */
    @Override
    public boolean isReportPermitted() {
        return _reportPermitted;
    }

    /**
     * set the geolocation reporting permission
     * @param isReportAllowed
     */
    @Override
    public void setReportingPermission(boolean isReportAllowed) {
        this._reportPermitted = isReportAllowed;
    }

    /**
     * sets the own location
     * @param location
     */
    @Override
    public void setLocation(Location location){
        this._location = location;
    }

    /**
     * gets the own location
     *
     * @return
     */
    @Override
    public Location getLocation() {
        return _location;
    }

    /**
     * czy istnieje geo lokalizacja
     * @return
     */
    private boolean hasLocation(){
        return getLocation()!=null;
    }

    /**
     * gets the own short time safe position
     * @return
     */
    @Override
    public Location getSafeLocation() {
        // Never null: when no real location is set, a cached random stub is returned instead.
        return hasLocation() ? getLocation() : getStubLocation();
    }

    /**
     * generuje fejkowa lokalizacje
     * @return
     */
    private Location generateStubLocation() {
        // The provider name "generated" tells a stub apart from a real fix.
        Location result = new Location("generated");
        Random r = new Random();
        result.setLongitude(getRandomLongitude(r));
        result.setLatitude(getRandomLatitude(r));
        result.setAccuracy(getRandomAccuracy());
        return result;
    }

    /**
     * czy istnieje zastepcza lokalizacja
     * @return
     */
    private boolean hasStubLocation(){
        return _stubLocation!=null;
    }


    /**
     * pobiera temp geo lokalizacje
     * @return
     */
    public Location getStubLocation(){
        // The stub is generated once and then cached, so repeated calls return the same position
        // for the life of this object.
        Location location =  hasStubLocation() ? _stubLocation : generateStubLocation();
        this._stubLocation = location;
        return location;
    }

    /**
     * zwraca dlugosc geolokalizacji
     * @param r
     * @return
     */
    public static double getRandomLongitude(Random r) {
        // nextDouble is in [0,1), so the result is in (-180, 180]; for example, 0.25 gives 90.
        return r.nextDouble()*-360d + 180d;
    }

    /**
     * zwraca szerokosc geolokalizacji
     * @param r
     * @return
     */
    public static double getRandomLatitude(Random r) {
        // The result is in (-90, 90]; for example, 0.25 gives 45.
        return r.nextDouble()*-180d + 90d;
    }

    /**
     * akkuratnosc geolokalizacji
     * @return
     */
    public static float getRandomAccuracy() {
        // The result is 100 to 4999, in the metres Location uses for accuracy.
        return getRandomBetween(100,5000);
    }

    /**
     * losowa liczba
     * @param from
     * @param to
     * @return
     */
    protected static int getRandomBetween(int from, int to) {
        // The range is from inclusive to to exclusive; for example, Math.random() of 0.5 with 100
        // and 5000 gives 2450 + 100 = 2550.
        return (int) (Math.random()*(to - from)) + from;
    }
}
