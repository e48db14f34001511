package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Priority of an item task: the thread priority of the priority executor pool it runs on.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({TaskPriority.MIN, TaskPriority.NORM, TaskPriority.MAX})
public @interface TaskPriority {
    int MIN = Thread.MIN_PRIORITY;
    int NORM = Thread.NORM_PRIORITY;
    int MAX = Thread.MAX_PRIORITY;
}
