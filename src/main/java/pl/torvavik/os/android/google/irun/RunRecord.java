/*
 * An immutable IrunRecord holding the three values given when it is built. IrunService creates one
 * for each install it handles.
 */
package pl.torvavik.os.android.google.irun;

import android.support.annotation.Keep;

@Keep
public class RunRecord implements IrunRecord {
    private final long tstamp;
    private final String ppkName;
    private final boolean didStart;

    /**
     * The no-argument form gives an empty record: TIMESTAMP_NONE, a null package and not started.
     */
    @Keep
    public RunRecord(){ this(TIMESTAMP_NONE,null,false); }

    @Keep
    public RunRecord(long timeStamp,String packageName,boolean didStart){
        this.tstamp = timeStamp;
        this.ppkName = packageName;
        this.didStart = didStart;
    }

    @Override
    public long getTimestamp() {
        return tstamp;
    }

    @Override
    public String getPackageName() {return ppkName;}

    @Override
    public boolean didStart() {
        return didStart;
    }
}
