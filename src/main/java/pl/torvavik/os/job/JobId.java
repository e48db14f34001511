/*
 * Integer job ids that listeners compare with the id a job reports; NONE is zero.
 */
package pl.torvavik.os.job;

import android.support.annotation.Keep;

@Keep
public @interface JobId {

    int NONE = 0;
    int NETWORK = 1;
    int LOCAL = 2;
    int POST = 3;
    int RUN = 4;
    int CLICK = 5;
    int PROGRESS = 6;
    int PROGRESS_INFO = 7;
    int PREPARE = 8;
    int SHOW = 9;
    int EXECUTE = 10;
}
