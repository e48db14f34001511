/*
 * Checked subtype of the JDK InstantiationException that carries only a message.
 */
package pl.torvavik.base.common.exceptions;

public class InstanceCreationException extends InstantiationException {

	public InstanceCreationException(String message) {
		super(message);
	}

}
