package pl.torvavik.base.common.network.multipart;

import java.io.File;

/**
 * One part of a multipart/form-data body: a form field (type "String") or a file (type "File").
 * HttpBaseClient.sendMultipartViaSocket writes the parts in list order.
 */
public class MultipartPart {

    private static final String TYPE_STRING = "String";
    private static final String TYPE_FILE = "File";

    private final String _type;
    private final String _name;
    private final Object _value;
    private final boolean _addContentType;
    private final String _contentType;
    private final String _charset;
    private final boolean _addContentTransferEncoding;

    /**
     * A plain form field, without Content-Type.
     */
    public MultipartPart(String name, String value) {
        this(TYPE_STRING, name, value, false, null, null, false);
    }

    /**
     * A form field with its content type and charset, the Content-Type line written when
     * addContentType.
     */
    public MultipartPart(String name, String value, String contentType, String charset, boolean addContentType) {
        this(TYPE_STRING, name, value, addContentType, contentType, charset, false);
    }

    /**
     * A file, its Content-Type guessed from the file name.
     */
    public MultipartPart(String name, File file) {
        this(TYPE_FILE, name, file, true, null, null, false);
    }

    /**
     * A file; the Content-Type (guessed from the file name) is written when addContentType.
     */
    public MultipartPart(String name, File file, boolean addContentType, boolean addContentTransferEncoding) {
        this(TYPE_FILE, name, file, addContentType, null, null, addContentTransferEncoding);
    }

    private MultipartPart(String type, String name, Object value, boolean addContentType, String contentType,
                          String charset, boolean addContentTransferEncoding) {
        _type = type;
        _name = name;
        _value = value;
        _addContentType = addContentType;
        _contentType = contentType;
        _charset = charset;
        _addContentTransferEncoding = addContentTransferEncoding;
    }

    /**
     * "String" or "File"
     */
    public String getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    /**
     * a String for type "String", a File for type "File"
     */
    public Object getValue() {
        return _value;
    }

    public boolean getAddContentType() {
        return _addContentType;
    }

    /**
     * null: guessed from the file name
     */
    public String getContentType() {
        return _contentType;
    }

    public String getCharset() {
        return _charset;
    }

    public boolean getAddContentTransferEncoding() {
        return _addContentTransferEncoding;
    }
}
