/*
 * Times one tagged section at a time through static state shared by the whole process: one
 * StreamTimer and the tag in progress. startMeasure must be called before stopMeasure. A second
 * start while a tag is active is ignored with a warning, and a stop with no active tag only warns.
 */
package pl.torvavik.os.android.performance;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

public class PerformanceMeasurement {
    /**
     * This is package-private and static, so every caller in the process shares the same timer.
     */
    static StreamTimer stopWatch = new StreamTimer();

    private static String currentTag;

    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    public static void startMeasure(String tag){
        if(currentTag!=null) {
            getLogger().warn("MEASUREMENT TRACK TIME FOR TAG {} NOT " +
                            "STARTED other in progress call firs PerformanceMeasurement.stopMeasure()"
                    , tag);
        } else {
            // The tag is set before the timer starts; a non-null tag blocks further starts until
            // stopMeasure runs.
            currentTag = tag;
            long start = stopWatch.start();
            getLogger().info("MEASUREMENT TRACK TIME FOR TAG {} STARTED at time {}", currentTag, start);
        }
    }

    public static void stopMeasure(){
        if(currentTag==null) {
            getLogger().warn("MEASUREMENT TRACK TIME NOT STOP AS TAG is MULL " +
                    "call firs PerformanceMeasurement.startMeasure(String)");
        } else {
            long durationNoThrow = stopWatch.getDurationStoppingNoThrow();
            getLogger().info("MEASUREMENT TIME DURATION FOR TAG {} VALUE IN MILLIS IS: {}", currentTag, durationNoThrow);
            // Clearing the tag after logging lets the next startMeasure begin.
            currentTag = null;
        }
    }
}
