package pl.torvavik.os.android.web;

import android.support.annotation.Keep;

import org.json.JSONObject;

/**
 * A banner web link: the image to show (res), the address it leads to (link) and an optional
 * size in pixels.
 */
@Keep
public class WebLink {
    private final String _res;
    private final String _link;
    private final int _width;
    private final int _height;

    public WebLink(String res, String link, int width, int height) {
        _res = res;
        _link = link;
        _width = width;
        _height = height;
    }

    /**
     * From an object with "res", "link" and optional "width"/"height"; null for a null object.
     */
    public static WebLink fromJson(JSONObject json) {
        return json != null ? new WebLink(json.optString("res", null), json.optString("link", null),
                json.optInt("width", -1), json.optInt("height", -1)) : null;
    }

    /**
     * Valid when it has an image to show.
     */
    public boolean isValid() {
        return _res != null && !_res.isEmpty();
    }

    public String getRes() {
        return _res;
    }

    public String getLink() {
        return _link;
    }

    public boolean hasWidth() {
        return _width > 0;
    }

    public int getWidth() {
        return _width;
    }

    public boolean hasHeight() {
        return _height > 0;
    }

    public int getHeight() {
        return _height;
    }

    @Override
    public String toString() {
        return "WebLink[" + _res + " -> " + _link + " " + _width + "x" + _height + "]";
    }
}
