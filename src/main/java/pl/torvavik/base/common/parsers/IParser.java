package pl.torvavik.base.common.parsers;

import android.support.annotation.Keep;

@Keep
public interface IParser<O,I> {

    /**
     * May throw any checked Exception, so callers must catch or declare it.
     */
    @Keep
    O parse(I input) throws Exception;
}
