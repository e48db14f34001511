/*
 * Stand-in for an obfuscated logback name: a file appender (as ch.qos.logback.core.FileAppender).
 * The served FileAppender writes the file; a(String) sets the file, a(c_2) the encoder, c() reads
 * the file back.
 */
package ch.qos.logback.core;

import ch.qos.logback.core.c.c_2;

public class g_2<E> extends FileAppender<E> implements a_2<E> {

    /** Sets the file to write to. */
    public void a(String file) {
        setFile(file);
    }

    /** Sets the encoder that turns each event into bytes. */
    public void a(c_2<E> encoder) {
        setEncoder(encoder);
    }

    /** The file written to. */
    public String c() {
        return getFile();
    }
}
