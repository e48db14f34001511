package pl.torvavik.os.android.google.itra.events;

import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.base.common.annotations.Named;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.settings.app.IApp;

/**
 * Events are Serializable so they can be carried in a Parcel. Every object reached from an
 * implementation must be serializable as well.
 */
@Keep
public interface IItraEvent extends Serializable {

    /**
     * Gets the user associated with this event.
     *
     * @return the user
     */
    @Keep IBaseUser getIUser();

    /**
     * Gets the app.
     *
     * @return the app
     */
    @Keep IApp getIApp();
    /**
     * Gets event id.
     *
     * @return the event id
     */
    @Keep int getEventId();
    /**
     * Gets the event args.
     *
     * @return the event args
     */
    @Keep Object getArgs();

    /**
     * Event ids. ANY and UNKNOWN share a value, so both carry their name explicitly.
     */
    @Keep
    @interface EventId {
        @Named("ANY")
        int ANY = -1;
        /**
         * NONE (0) is not the null-event value: the unpack helpers give UNKNOWN (-1) for a null
         * event.
         */
        int NONE = 0;
        @Named("UNKNOWN")
        int UNKNOWN = -1;
        /**
         * Ids are grouped by range: 2x for class and package, 1x for user, 3x for activity
         * lifecycle, 4x for window, 1xx for ads and 2xx for installs. Names are looked up by
         * value, so keep new values distinct.
         */
        int ITRA_CLASS_ENTERED = 20;
        int ITRA_CLASS_LEFT = 21;
        int ITRA_PACKAGE_ENTERED = 24;
        int ITRA_PACKAGE_LEFT = 25;
        int USER_NONE = 10;
        int USER_NEW = 11;
        int ACTIVITY_RESUME = 31;
        int ACTIVITY_CREATE = 30;
        int ACTIVITY_DESTROY = 36;
        int ACTIVITY_PAUSE = 34;
        int ACTIVITY_START = 33;
        int ACTIVITY_STOP = 35;
        int ACTIVITY_NEW_INTENT = 37;
        int ACTIVITY_RESTART = 32;
        int WINDOW_ATTACHED = 40;
        int WINDOW_DETACHED = 41;
        int AD_DISPLAYED_BANNER = 110;
        int AD_DISPLAYED_INTER = 111;
        int AD_CLICKED_BANNER = 100;
        int AD_CLICKED_INTER = 101;
        int AD_DISMISSED_BANNER = 120;
        int AD_DISMISSED_INTER = 121;
        int AD_LOAD_FAILED_BANNER = 130;
        int AD_LOAD_FAILED_INTER = 131;
        int AD_LOAD_OK_BANNER = 140;
        int AD_LOAD_OK_INTER = 141;
        int AD_INSTALL = 200;
        int AD_INSTALL_BANNER = 210;
        int AD_INSTALL_INTER = 211;
        int HELLO = 300;
        int COUNTDOWN = 500;
        int PERMISSION_GET = 600;
        int GET_DISPLAYS = 410;
        int GET_CLICKS = 420;
        int ITRA_STOP = -666;
    }
}
