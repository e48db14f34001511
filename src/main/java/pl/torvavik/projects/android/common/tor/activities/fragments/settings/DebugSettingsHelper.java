/*
 * Reads the ecoins service stop flag from settings group 10 through UtilsPref. It returns false
 * when the key has no stored value.
 */
package pl.torvavik.projects.android.common.tor.activities.fragments.settings;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

@Keep
public class DebugSettingsHelper {

    public static boolean isStopItra(Context con,ISettings seo) {
        return UtilsPref.getSettingsBoolean(con,seo,10,R.string.sp_ecoins_service_stop_key,false);
    }
}
