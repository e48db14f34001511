/*
 * Holds one entry of a listing: a directory flag, a display name and a real path. toString returns
 * the name, so anything rendering the entry through toString shows just the name.
 */
package pl.torvavik.projects.android.datezone.dao;

public class ListingStructureElement {

    boolean _isDir;
    String _elementName;
    String _elementRealPath;

    public ListingStructureElement(boolean isDir, String elementName, String elementRealPath) {
        _isDir = isDir;
        _elementName = elementName;
        _elementRealPath = elementRealPath;
    }

    public boolean isDir() {
        return _isDir;
    }

    public String getElementName() {
        return _elementName;
    }

    @Override
    public String toString() {
        return getElementName();
    }
}
