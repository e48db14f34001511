package pl.torvavik.base.android.views.struct;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.projects.android.datezone.dao.ListingStructureElement;

/**
 * The listing of a directory: its directories first, then its files, as elements.
 */
public class DirListingStructure {

    private final List<ListingStructureElement> _elements = new ArrayList<>();

    public void clear() {
        _elements.clear();
    }

    /**
     * Adds the directories, in order.
     */
    public void addDirectories(List<String> directories) {
        add(directories, true);
    }

    /**
     * Adds the files, in order.
     */
    public void addFiles(List<String> files) {
        add(files, false);
    }

    private void add(List<String> names, boolean isDir) {
        if (names != null) {
            for (String name : names) {
                _elements.add(new ListingStructureElement(isDir, name, name));
            }
        }
    }

    public int getElementsCount() {
        return _elements.size();
    }

    public ListingStructureElement getElement(int position) {
        return _elements.get(position);
    }
}
