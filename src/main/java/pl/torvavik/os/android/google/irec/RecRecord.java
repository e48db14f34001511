/*
 * Holds one install event as set at construction: its timestamp, the package name, and whether
 * launching the package succeeded. IrecService creates one per handled install.
 */
package pl.torvavik.os.android.google.irec;

import android.support.annotation.Keep;

@Keep
public class RecRecord implements IrecRecord {

    private final long tstamp;
    private final String ppkName;
    private final boolean didStart;

    @Keep
    public RecRecord() {
        // The no-argument constructor gives timestamp -1, a null package name and didStart false.
        this(-1,null,false);
    }

    @Keep
    public RecRecord(long tstamp, String ppkName, boolean didStart) {
        this.tstamp = tstamp;
        this.ppkName = ppkName;
        this.didStart = didStart;
    }

    @Override
    public long getTimestamp() {
        return tstamp;
    }

    @Override
    public String getPackageName() {
        return ppkName;
    }

    @Override
    public boolean didStart() {
        return didStart;
    }

}
