/*
 * Stand-in for an obfuscated logback name: an appender (as ch.qos.logback.core.Appender).
 * It adds nothing to the served Appender interface, so any a_2 can be attached to a served Logger.
 */
package ch.qos.logback.core;

public interface a_2<E> extends Appender<E> {
}
