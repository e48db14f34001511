/*
 * Stand-in for an obfuscated logback name: an event filter (as ch.qos.logback.core.filter.Filter).
 * It adds nothing to the served Filter class, so it can be given to an appender's addFilter.
 */
package ch.qos.logback.core.d;

import ch.qos.logback.core.filter.Filter;

public abstract class c_2<E> extends Filter<E> {
}
