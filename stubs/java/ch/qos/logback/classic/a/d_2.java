/*
 * Stand-in for an obfuscated logback name: a Logcat appender (an appender that writes each event
 * to android.util.Log). It extends the served AppenderBase (through core.b_2); a(c_2) sets the
 * encoder that formats the message; the tag is the logger's name.
 */
package ch.qos.logback.classic.a;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.b_2;
import ch.qos.logback.core.c.c_2;

import java.nio.charset.StandardCharsets;

public class d_2 extends b_2<ILoggingEvent> {

    private c_2<ILoggingEvent> _encoder;

    /** Sets the encoder that formats each event's text. */
    public void a(c_2<ILoggingEvent> encoder) {
        _encoder = encoder;
    }

    @Override
    public void start() {
        if (_encoder == null) {
            addError("No encoder set for the appender named [" + name + "].");
            return;
        }
        super.start();
    }

    @Override
    protected void append(ILoggingEvent event) {
        if (!isStarted()) {
            return;
        }
        String tag = event.getLoggerName();
        byte[] encoded = _encoder.encode(event);
        String message = encoded != null
                ? new String(encoded, StandardCharsets.UTF_8)
                : event.getFormattedMessage();
        switch (event.getLevel().toInt()) {
            case Level.ERROR_INT:
                Log.e(tag, message);
                break;
            case Level.WARN_INT:
                Log.w(tag, message);
                break;
            case Level.INFO_INT:
                Log.i(tag, message);
                break;
            case Level.DEBUG_INT:
                Log.d(tag, message);
                break;
            default:
                Log.v(tag, message);
                break;
        }
    }
}
