/*
 * Records the times an app was seen, each keyed by millisecond timestamp and mapped to an activity
 * name that may be null. The constructor seeds one entry and addHello adds more. The getters
 * return the keys and the values as separate arrays. asRecord casts a Serializable back to an
 * array of these records, or returns null.
 */
package pl.torvavik.os.android.google.itra;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import pl.torvavik.os.settings.app.IApp;

@Keep
public class ItraAppRecord implements Serializable {

    public IApp getIApp() {
        return _iApp;
    }

    public Long[] getTimeMillis() {
        return _hello.keySet().toArray(new Long[getRecordCounter()]);
    }

    public String[] getActivityNames() {
        return _hello.values().toArray(new String[getRecordCounter()]);
    }

    public int getRecordCounter() {
        return _hello.size();
    }

    private final IApp _iApp;
    private final Map<Long, String> _hello;


    /**
     * A repeated millis value replaces the earlier activity name, so getRecordCounter does not
     * grow.
     */
    public void addHello(long millis, String activityName) {
        _hello.put(millis, activityName);
    }

    public ItraAppRecord(IApp iApp, long millis, String activityName) {
        _iApp = iApp;
        _hello = new HashMap<>();
        _hello.put(millis, activityName);
    }


    public ItraAppRecord(IApp iApp, long millis) {
        this(iApp, millis, null);
    }


    public static ItraAppRecord[] asRecord(Serializable serializable) {
        if (serializable != null && ItraAppRecord[].class.isAssignableFrom(serializable.getClass())) {
            return (ItraAppRecord[]) serializable;
        }
        return null;
    }
}
