package pl.torvavik.os.job;

import android.support.annotation.Keep;

/**
 * Negative values mean an error or a cancel, 0 to 4 are lifecycle steps, and 10 and up are
 * specific phases. For most paired states the ongoing form is the finished one plus 5, for example
 * CHECKED 60 and CHECKING 65. Values must stay distinct because listeners compare them directly.
 */
@Keep
public @interface JobStatus {

    /**
     * Comes right after PROCESSING 3.
     */
    int DONE = 4;
    /**
     * when job unknown or unhandled error
     */
    int ERROR_UNKNOWN = -2;
    /**
     * when job canceled
     */
    int CANCELED = -1;
    /**
     * job none or before init
     */
    int IDLE = 0;
    /**
     * job initialized
     */
    int INIT = 1;
    /**
     * job paused
     */
    int PAUSED = 2;
    /**
     * job started processing
     */
    int PROCESSING = 3;
    /**
     * input wanted
     */
    int INPUT_WANTED = 20;

    /**
     * job process progress
     */
    int PROGRESS = 10;
    int FORCED = 30;
    int FORCING = 35;
    int APPLIED = 40;
    int APPLYING = 45;
    int SKIPPED = 50;
    int SKIPPING = 55;
    int CHECKED = 60;
    int CHECKING = 65;
    int RESCHEDULED = 70;
    int RESCHEDULING = 75;
    int STARTED = 80;
    int STARTING = 85;
    int QUERIED = 90;
    int QUERYING = 95;
    int IMPORT_SELECTION_WANTED = 200;
    int SET = 140;

    int SETUP = 145;

    int RECEIVED = 120;

    int RECEIVING = 125;
    int DISPATCHED = 130;
    int DISPATCHING = 135;

    int CREATED = 100;
    int CREATING = 105;
    int DESTROYED = 110;
    int DESTROYING = 115;
    /**
     * job failed with an exception
     */
    int ERROR_EXCEPTION = -3;

    /**
     * job failed to parse
     */
    int ERROR_PARSE_FAILED = -4;
    /**
     * server unavailable
     */
    int ERROR_SERVER_UNAVAILABLE = -5;
    /**
     * access denied
     */
    int ERROR_DENIED = -6;
    /**
     * network unavailable
     */
    int ERROR_NETWORK_UNAVAILABLE = -7;

    int ABORTED = 150;

    int ABORTING = 155;
}
