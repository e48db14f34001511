/*
 * Implements IInputStreamParser with InputStreamReader as its reader type; both parse and
 * getReader return null for any argument.
 */
package pl.torvavik.base.common.parsers.streams;

import android.support.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import pl.torvavik.base.common.parsers.IInputStreamParser;

@Keep
public class InputStreamParserReader<O,P> implements IInputStreamParser<O,P, InputStreamReader> {
    @Override
    public O parse(InputStream is) throws IOException {
        return null;
    }

    @Override
    public InputStreamReader getReader(P parser) {
        return null;
    }
}
