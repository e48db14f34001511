/*
 * Pairs an image's display name with its link href for gallery use through IImageElement; both
 * values are fixed at construction, as no setter exists.
 */
package pl.torvavik.projects.android.datezone.dao;

/**
 * DATEZONE Implementation of Gallery Element
 */
public class ImageElement implements IImageElement {
    private final String _imageName;
    private String _linkHref;

    @Override
    public String getName() {
        return _imageName;
    }

    @Override
    public String getHref() {
        return _linkHref;
    }

    public ImageElement(String imageName, String linkHref) {
        _imageName = imageName;
        _linkHref = linkHref;
    }
}
