/*
 * Concrete job exception result that reports ERROR_UNKNOWN, code 0, for any wrapped exception.
 */
package pl.torvavik.projects.android.datezone.network;

import android.support.annotation.Keep;

@Keep
public class IJobExceptionBase extends IJobException {

    @Keep
    public IJobExceptionBase(Exception e) {
        super(e);
    }

    @Override
    public int getErrorCode() {
        return BaseErrorCodes.ERROR_UNKNOWN;
    }
}
