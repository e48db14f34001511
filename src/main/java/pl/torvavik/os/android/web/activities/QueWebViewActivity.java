package pl.torvavik.os.android.web.activities;

import android.support.annotation.Keep;

/**
 * The web view screen other components start by component name (UtilsComponentName) and the
 * instrumentation routes internal web views to; it is WebViewActivity under its own manifest
 * entry.
 */
@Keep
public class QueWebViewActivity extends WebViewActivity {
}
