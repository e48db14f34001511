package pl.torvavik.base.common.parsers;

import android.support.annotation.Keep;

@Keep
public interface IParserReader<O,I,P,R>  extends IParser<O,I>, IReder<P,R> {}
