/*
 * Measures elapsed wall-clock milliseconds from start, optionally against a timeout, and keeps
 * offsets to an optional reference time. A startTime of 0 means not started. In that state the
 * throwing getters raise InstantiationException, while the Safe and NoThrow variants return a
 * fallback value. A Calendar snapshot taken at construction feeds the date and time strings, and
 * getStatic hands out one shared instance.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.io.Serializable;
import java.util.Calendar;

public class StreamTimer implements Serializable{
    private long startTime = 0;
    private long stopTime = 0;
    /**
     * Until setTimeout is called this stays -2, so once started getLeft is negative and isTimeout
     * reports true.
     */
    private long timeoutMillis = UNSET_TIMEOUT;
    private long startRefOffset;
    private long stopRefOffset;
    private static StreamTimer instance;

    private static final long UNSET_TIMEOUT = -2;
    private static final long INVALID_DURATION = -1;
    /**
     * Set once in the constructor, so getDateYMD and getTimeHHmm report the creation time, not the
     * time of the call.
     */
    private Calendar calendar;
    private long referenceTime;

    public StreamTimer(){
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public long getStartTime() {
        return startTime;
    }
    protected void checkStarted() throws InstantiationException {
        if(startTime==0){
            throw new InstantiationException("StreamTimer was not started - call start first!");
        }
    }
    public boolean isCounting(){
        return getStartTime()>0 && stopTime==0;
    }

    protected void checkHasTimeout() throws InstantiationException {
        if(timeoutMillis == 0){
            throw new InstantiationException("StreamTimer timeout was not set!");
        }
    }
    public  long start(){
        long lRet =  startTime = System.currentTimeMillis();
        startRefTime();
        return lRet;
    }
    /**
     * Private, so stopTime is set only through getDuration(true); after that isCounting is false
     * until reset.
     */
    private  long stop(){
        long lRet =  stopTime  = System.currentTimeMillis();
        stopRefTimer();
        return lRet;
    }

    /***
     * Reset timer variables
     */
    public void reset(){
        // Timeout, reference time and offsets are left as they were.
        startTime 	= 0;
        stopTime 	= 0;
    }
    public synchronized void startResetting(){
        reset();
        start();
    }

    public long getDurationStopping() throws InstantiationException {
        return getDuration(true);
    }
    /**
     * Example: started at 1000 and called at 1750 gives 750. With doStop the stop time is recorded
     * as well.
     */
    public long getDuration(boolean doStop) throws InstantiationException {
        checkStarted();
        long lRet = doStop ? stop() : System.currentTimeMillis();
        return lRet - startTime;
    }

    public long getDurationStoppingNoThrow(){
        return getDurationNoThrow(true);
    }
    /**
     * Returns -1 when the timer has not been started.
     */
    public long getDurationNoThrow(boolean stoping){
            long lRet = INVALID_DURATION;
        try {
            lRet = getDuration(stoping);
        } catch (InstantiationException e) {
        }
        return lRet;
    }
    public boolean isTimeout() throws InstantiationException {
        return getLeft()<=0;
    }
    public boolean isTimeoutSafe(){
        return isTimeoutSafe(false);
    }
    /**
     * whenThrown is returned as is when the timer has not been started.
     */
    public boolean isTimeoutSafe(boolean whenThrown){
        try{ whenThrown = isTimeout();}catch (InstantiationException e) {}
        return whenThrown;
    }
    public void setTimeout(long timeoutMillis){
        this.timeoutMillis = timeoutMillis;
    }
    /**
     * Does not stop the timer. Example: timeout 5000, started at 1000, now 3000 gives
     * 5000-2000=3000.
     */
    public long getLeft() throws InstantiationException {
        long lDuration = getDuration(false);
        return timeoutMillis-lDuration;
    }
    public long getLeftSafe(){
        long lRet = 0;
        try {lRet = getLeft();} catch (InstantiationException e) { }
        return lRet;
    }
    /**
     * True only when the timer is not started, because only then does getDurationNoThrow return
     * INVALID_DURATION. It passes false, so the timer is not stopped.
     */
    public boolean hasDuration(){
        return getDurationNoThrow(false) == INVALID_DURATION;
    }

    public void setReferenceTime(long refTimeMillis){
        referenceTime = refTimeMillis;
    }
    private void startRefTime(){
        // A reference time of 0 counts as none and leaves the offset unchanged.
        if(referenceTime != 0){
            startRefOffset = referenceTime - startTime;
        }
    }
    private void stopRefTimer(){
        if(referenceTime != 0){
            stopRefOffset = referenceTime - stopTime;
        }
    }
    public String getDateYMD(){
        // Calendar.MONTH counts from 0, so one is added, and the fields are joined without padding or separators.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        return String.valueOf(year)+String.valueOf(month)+String.valueOf(day);
    }
    public String getTimeHHmm(){
        // HOUR_OF_DAY is the 24-hour field (0-23), and minutes are not padded.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        return String.valueOf(hour)+String.valueOf(min);
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static StreamTimer getStatic(){
        synchronized (StreamTimer.class){
            if(instance == null){
                instance = new StreamTimer();
            }
            return instance;
        }
    }
}
