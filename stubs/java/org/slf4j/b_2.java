/*
 * Stand-in for an obfuscated slf4j name: the logger factory entry points (as org.slf4j.LoggerFactory).
 * Members come from their callers (DLogger); the work is handed on to the served slf4j-api, which
 * finds the served logback-classic binding.
 */
package org.slf4j;

public final class b_2 {

    private b_2() {
    }

    /** The logger of the given name (LoggerFactory.getLogger). */
    public static Logger a(String name) {
        return LoggerFactory.getLogger(name);
    }

    /** The bound logger factory; with logback-classic this is its LoggerContext. */
    public static ILoggerFactory c() {
        return LoggerFactory.getILoggerFactory();
    }
}
