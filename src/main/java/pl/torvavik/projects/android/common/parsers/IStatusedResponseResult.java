/*
 * Serializable holder of a wrapped response result and an int job status annotated with
 * VcJobStatus.
 */
package pl.torvavik.projects.android.common.parsers;

import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.os.vc.VcJobStatus;

@Keep
public interface IStatusedResponseResult extends Serializable {
    @Keep
    ResponseResultWrapper getIResult();

    @Keep
    @VcJobStatus
    int getJobStatus();
}
