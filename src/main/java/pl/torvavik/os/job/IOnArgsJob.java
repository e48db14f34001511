/*
 * Joins named-argument lookup and job status callbacks into one listener type.
 */
package pl.torvavik.os.job;

import android.support.annotation.Keep;

@Keep
public interface IOnArgsJob extends IArgsGet, IOnJob {

}
