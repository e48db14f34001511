/*
 * Narrows IParser so parse declares no checked exceptions to callers.
 */
package pl.torvavik.base.common.parsers;

import android.support.annotation.Keep;

@Keep
public interface IParserQuiet<O, I> extends IParser<O, I> {
    @Keep
    @Override
    O parse(I input);
}
