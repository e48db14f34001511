/*
 * Lists the integer ids of the coin jobs that listeners compare against to pick out their own job.
 */
package pl.torvavik.os.vc;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

@Keep
@IntDef(value = {
        ECoinsJobId.NONE,
        ECoinsJobId.SIGN_IN,
        ECoinsJobId.CHECK_IN,
        ECoinsJobId.API_AUTH,
        ECoinsJobId.RESEND_ACTIVATION,
        ECoinsJobId.EXPORT_SETTINGS,
        ECoinsJobId.IMPORT_SETTINGS,
        ECoinsJobId.IMPORT_SETTINGS_SELECTION_DONE

})
public @interface ECoinsJobId {
    // Each id is NONE plus an offset, so ids run 0 to 7; a new id also needs an entry in the
    // IntDef list.
    int NONE = 0;
    int SIGN_IN = NONE + 1;
    int CHECK_IN = NONE + 2;
    int API_AUTH = NONE + 3;
    int RESEND_ACTIVATION = NONE + 4;
    int EXPORT_SETTINGS = NONE + 5;
    int IMPORT_SETTINGS = NONE + 6;
    int IMPORT_SETTINGS_SELECTION_DONE = NONE + 7;
}
