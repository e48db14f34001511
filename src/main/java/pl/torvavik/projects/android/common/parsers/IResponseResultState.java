/*
 * Exposes a response's message, error code and status code.
 */
package pl.torvavik.projects.android.common.parsers;

import android.support.annotation.Keep;

@Keep
public interface IResponseResultState  {

    @Keep
    String getMessage();

    @Keep
    int getErrorCode();

    @Keep
    int getStatusCode();
}
