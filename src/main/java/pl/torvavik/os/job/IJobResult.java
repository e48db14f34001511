/*
 * Typed result holder that a job hands back to its caller.
 */
package pl.torvavik.os.job;

import android.support.annotation.Keep;

@Keep
public interface IJobResult<T> {


    @Keep
    T getResult();
}
