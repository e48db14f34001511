/*
 * Stand-in for an obfuscated logback name: a pattern layout encoder (as
 * ch.qos.logback.classic.encoder.PatternLayoutEncoder). The served encoder does the work;
 * a(String) sets the pattern.
 */
package ch.qos.logback.classic.d;

import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.c.c_2;

public class a_2 extends PatternLayoutEncoder implements c_2<ILoggingEvent> {

    /** Sets the layout pattern, e.g. "[%thread] %msg%n". */
    public void a(String pattern) {
        setPattern(pattern);
    }
}
