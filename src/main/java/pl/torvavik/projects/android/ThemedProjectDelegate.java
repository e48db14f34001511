/*
 * Project delegate base that answers every theme query with the one theme given at construction,
 * reporting a theme for any code.
 */
package pl.torvavik.projects.android;

import pl.torvavik.os.settings.ITheme;

public abstract class ThemedProjectDelegate extends ProjectDelegate {

    ITheme defaultTheme;

    public ThemedProjectDelegate(ITheme defaultTheme) {
        super();
        this.defaultTheme = defaultTheme;
    }

    @Override
    public boolean hasTheme(int themeCode) {
        return true;
    }

    @Override
    public ITheme getTheme(int themeCode) {
        return defaultTheme;
    }
}
