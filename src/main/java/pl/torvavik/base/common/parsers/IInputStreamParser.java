/*
 * An IParserReader whose parser input is always an InputStream.
 */
package pl.torvavik.base.common.parsers;

import android.support.annotation.Keep;

import java.io.InputStream;

@Keep
public interface IInputStreamParser<O,P,R> extends IParserReader<O,InputStream,P,R> {}
