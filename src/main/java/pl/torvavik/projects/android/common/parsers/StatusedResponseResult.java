/*
 * Immutable pairing of a job status, constrained by the VcJobStatus annotation, with the last
 * ResponseResultWrapper received. The constructor or the static from factory sets both once, and
 * the getters return them unchanged. The wrapper is held as a raw type, so callers cast its
 * payload themselves.
 */
package pl.torvavik.projects.android.common.parsers;

import android.support.annotation.Keep;

import pl.torvavik.os.vc.VcJobStatus;

@Keep
public class StatusedResponseResult
        implements IStatusedResponseResult {

    @VcJobStatus
    private final int _jobStatus;

    private final ResponseResultWrapper _lastIResult;

    public StatusedResponseResult(int jobStatus, ResponseResultWrapper lastIResult) {
        this._jobStatus = jobStatus;
        this._lastIResult = lastIResult;
    }

    @Keep
    public static IStatusedResponseResult from(int jobStatus, ResponseResultWrapper lastIResult) {
        return new StatusedResponseResult(jobStatus,lastIResult);
    }

    @Override
    public ResponseResultWrapper getIResult() {
        return this._lastIResult;
    }

    @Override
    @VcJobStatus
    public int getJobStatus() {
        return _jobStatus;
    }
}
