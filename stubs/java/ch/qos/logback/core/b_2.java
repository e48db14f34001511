/*
 * Stand-in for an obfuscated logback name: the base class of appenders (as ch.qos.logback.core.AppenderBase).
 * The served AppenderBase does the work; subclasses implement append(E).
 */
package ch.qos.logback.core;

public abstract class b_2<E> extends AppenderBase<E> implements a_2<E> {
}
