/*
 * Stand-in for an obfuscated logback name: an encoder (as ch.qos.logback.core.encoder.Encoder).
 * It adds nothing to the served Encoder interface.
 */
package ch.qos.logback.core.c;

import ch.qos.logback.core.encoder.Encoder;

public interface c_2<E> extends Encoder<E> {
}
