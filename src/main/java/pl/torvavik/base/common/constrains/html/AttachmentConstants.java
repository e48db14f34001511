/*
 * Holds shared attachment constants: three integer values, a string prefix, a path segment and an
 * HTML attribute name.
 */
package pl.torvavik.base.common.constrains.html;

/**
 * Constants used for attachments.
 */
public class AttachmentConstants {
    public static final int VALUE_ONE = 1;
    /**
     * Equals Integer.MAX_VALUE, 2147483647.
     */
    public static final int VALUE_MAX = 0x7fffffff;
    public static final int VALUE_ZERO = 0;

    public static final String SMALL_PREFIX = "small_";
    public static final String ATTACHMENTS_PATH = "/attachments/";
    public static final String ATTACHMENT_LINK_ATTRIBUTE = "data-zalczanik-link";
}
