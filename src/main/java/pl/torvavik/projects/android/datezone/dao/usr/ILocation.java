package pl.torvavik.projects.android.datezone.dao.usr;

import android.location.Location;
import android.support.annotation.Keep;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * klasa zawierajaca informacje geolokalizacyjne
 * Location object
 */
@Keep
public interface ILocation<C extends IContainer<C>> extends IContainer<C>  {
    /**
     * kaltwa nieokreslona
     */
    @Keep
    double LATITUDE_UNKNOWN = 666;

    /**
     * dlugosc nieokreslona
     */
    @Keep
    double LONGITUDE_UNKNOWN = 999;

    /**
     * zwraca lokalizacje
     *
     * @return
     */
    @Keep
    Location getLocation();

    /**
     * zwraca bezpieczna lokalizacje - nigdy nie jest null
     * @return
     */
    @Keep
    Location getSafeLocation();

    /**
     * czy wysylac geo
     * @return
     */
    @Keep
    boolean isReportPermitted();

    /**
     * ustawia lokalizacje
     * @param location
     */
    @Keep
    void setLocation(Location location);

    /**
     * ustawia pozwolenie na wysylanie geo
     * @param isReportAllowed
     */
    @Keep
    void setReportingPermission(boolean isReportAllowed);

}
