/*
 * Holds media type strings for Content-Type and Accept values. By extending AsciiSymbols, it also
 * exposes those symbol constants to anything that implements this interface or refers through it.
 */
package pl.torvavik.base.common.constrains.http;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;

/**
 * Interface{@link MimeTypes} mime types
 */
@SuppressWarnings({"unused","SpellCheckingInspection"})
public interface MimeTypes extends AsciiSymbols {
    /**
     * TEXT_PLAIN
     */
    String TEXT_PLAIN = "text/plain";
    String TEXT_HTML = "text/html";
    // Wildcard subtype that matches any text type, meant for Accept-style lists.
    String TEXT_ANY = "text/*";
    String TEXT_JAVASCRIPT = "text/javascript";
    String MULTIPART_FORM_DATA = "multipart/form-data";
    String MULTIPART_BOUNDARY = "multipart/boundary";
    String MULTIPART_MIXED = "multipart/mixed";
    String FORM_URLENCODED = "application/x-www-form-urlencoded";
    String APPLICATION_JSON = "application/json";
    String APPLICATION_TEXT_JAVASCRIPT = "application/text/javascript";
    // Holds two types separated by a comma, a list form suited to a header such as Accept rather
    // than a single Content-Type value.
    String APPLICATION_JSON_JAVASCRIPT = "application/json,text/javascript";
    String APPLICATION_JAVA_APPLET = "application/x-java-applet";
    String APPLICATION_BINARY = "application/x-binary";
    String APPLICATION_OCTET_STREAM = "application/octet-stream";
    String APPLICATION_ZIP = "application/zip";
    String IMAGE_JPEG = "image/jpeg";
    String IMAGE_PNG = "image/png";
    String VIDEO_MP4 = "video/mp4";
    String EMPTY = AsciiStrings.STRING_EMPTY;
    /**
     * ACCEPT_ALL mime type ("*&#47;*")
     */
    String ACCEPT_ALL = new String(new byte[]{42, 47, 42});
}
