/*
 * Stand-in for logback-android's Logcat appender (ch.qos.logback.classic.android.LogcatAppender):
 * an appender that writes each event to android.util.Log. logback-android is served only as an
 * AAR bundling its own fork of logback, which would clash with the served logback-classic, so this
 * class alone stands in for it, built on the served AppenderBase. setEncoder sets the encoder that
 * formats the message; the tag is the logger's name.
 */
package ch.qos.logback.classic.android;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.nio.charset.StandardCharsets;

public class LogcatAppender extends AppenderBase<ILoggingEvent> {

    private PatternLayoutEncoder _encoder;

    /** Sets the encoder that formats each event's text. */
    public void setEncoder(PatternLayoutEncoder encoder) {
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
