/*
 * Job result of type T that also carries a response message and codes.
 */
package pl.torvavik.projects.android.common.parsers;

import android.support.annotation.Keep;

import pl.torvavik.os.job.IJobResult;

@Keep
public interface IResponseJobResult<T> extends IJobResult<T>, IResponseResultState {

}
