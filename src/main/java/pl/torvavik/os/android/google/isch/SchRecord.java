/*
 * Immutable record of one publish attempt: its timestamp, its message (the property key when
 * IschService builds it) and whether the publish succeeded.
 */
package pl.torvavik.os.android.google.isch;

import android.support.annotation.Keep;

@Keep
public class SchRecord implements IschRecord {

    private final long tstamp;
    private final String msg;
    private final boolean isPublished;

    /**
     * The no-argument form gives timestamp -1, a null message and false.
     */
    @Keep
    public SchRecord(){
        this(-1,null,false);
    }
    @Keep
    public SchRecord(long tstamp,String msg,boolean isPublished){ 
        this.tstamp = tstamp;
        this.msg = msg;
        this.isPublished = isPublished;
    }
    @Override
    public long getTimestamp() {
        return tstamp;
    }

    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public boolean isPublished() {
        return isPublished;
    }
}
