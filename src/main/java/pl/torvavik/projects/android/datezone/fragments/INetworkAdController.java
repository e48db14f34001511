package pl.torvavik.projects.android.datezone.fragments;

import android.location.Location;
import android.support.annotation.IntDef;
import android.widget.LinearLayout;

import pl.torvavik.os.settings.ISettings;

/**
 * Controller of the ads shown on the ad wall screens. Its implementation is loaded by name
 * (AdFactories.getNewAdController), so the screens have no compile-time dependency on it.
 */
public interface INetworkAdController {

    /**
     * Ad types. The numbers equal the wall fragments' getAdType values, see
     * VirtualCurrencyWallFragment.getFragmentForType; NONE only lists the networks.
     */
    @IntDef({AdType.NONE, AdType.VIDEO, AdType.REWARDED, AdType.INTERSTITIAL, AdType.BANNER, AdType.WALLS})
    @interface AdType {
        int NONE = 0;
        int VIDEO = 2;
        int REWARDED = 3;
        int INTERSTITIAL = 4;
        int BANNER = 5;
        int WALLS = 6;
    }

    /**
     * @param adType   ad type
     * @param settings current settings
     * @return names of the ad networks that serve the given type
     */
    String[] getNetworkList(@AdType int adType, ISettings settings);

    /**
     * @return true once the controller is destroyed and must not be shown again
     */
    boolean isDestroyed();

    /**
     * Sets the location that targets the ads; called before the first show().
     */
    void setLocation(Location location);

    /**
     * Loads and shows the ads in the container given at creation.
     */
    void show();

    /**
     * Shows the ads again in a new container.
     */
    void show(LinearLayout container);

    /**
     * Releases the ads; the controller is destroyed afterwards.
     */
    void destroy();
}
