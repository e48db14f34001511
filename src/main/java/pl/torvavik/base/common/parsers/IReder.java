/*
 * Produces a reader of type R from a parameter of type P.
 */
package pl.torvavik.base.common.parsers;

import android.support.annotation.Keep;

@Keep
public interface IReder<P,R> {
    R getReader(P parameterData);
}
