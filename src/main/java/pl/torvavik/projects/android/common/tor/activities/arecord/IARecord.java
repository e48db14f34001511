package pl.torvavik.projects.android.common.tor.activities.arecord;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * Ad record: the named values an interstitial show reports, pushed into the request's local
 * extras by {@link pl.torvavik.projects.android.common.tor.activities.MoPubActivityHelper#pushARecord(Map, IARecord)}.
 */
@Keep
public interface IARecord {

    /**
     * @return the record values by name, may be null or empty
     */
    @Keep
    Map<String, Object> getRecord();
}
