package pl.torvavik.base.common.exceptions;

/**
 * Represents exceptions for errors while creating a new instance
 */
public class InstantiationFailedException extends InstantiationException {
    /**
     * Extends InstantiationException, so existing catch blocks for it also catch this type.
     */
    public InstantiationFailedException(String detailMessage) {
        super(detailMessage);
    }
}
