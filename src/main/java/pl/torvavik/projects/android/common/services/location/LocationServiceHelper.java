package pl.torvavik.projects.android.common.services.location;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

/**
 * Static accessors for the location settings of the ecoins-auto store (100): the location id the
 * user chose there, used when the location does not come from the location service's cache.
 */
@Keep
public class LocationServiceHelper {

    /**
     * The location id chosen in the location settings.
     *
     * @param c   the context
     * @param seo the settings
     * @return the id, -1 when none was chosen
     */
    @Keep
    public static int getEcoinsLocationId(Context c, ISettings seo) {
        return UtilsPref.getSettingsInt(c, seo, 100, R.string.sp_ecoins_location_id_key, -1);
    }
}
