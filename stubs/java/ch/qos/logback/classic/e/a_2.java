/*
 * Stand-in for an obfuscated logback name: a level filter for an appender. a(Level) sets the
 * level; events below it are denied and all others go on (the caller gives Level.ALL to its
 * "all" file and Level.ERROR to its "error" file).
 */
package ch.qos.logback.classic.e;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.d.c_2;
import ch.qos.logback.core.spi.FilterReply;

public class a_2 extends c_2<ILoggingEvent> {

    private Level _level = Level.ALL;

    /** Sets the lowest level that passes. */
    public void a(Level level) {
        _level = level != null ? level : Level.ALL;
    }

    @Override
    public FilterReply decide(ILoggingEvent event) {
        if (!isStarted()) {
            return FilterReply.NEUTRAL;
        }
        return event.getLevel().isGreaterOrEqual(_level) ? FilterReply.NEUTRAL : FilterReply.DENY;
    }
}
