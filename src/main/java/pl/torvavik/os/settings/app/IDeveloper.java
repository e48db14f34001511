/*
 * Exposes a developer's name through a single accessor.
 */
package pl.torvavik.os.settings.app;

import android.support.annotation.Keep;

@Keep
public interface IDeveloper {

    String getDeveloperName();
}
