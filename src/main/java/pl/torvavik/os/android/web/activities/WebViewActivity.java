/*
 * Hosts one WebView that fills 90% of the screen height, with an optional row of exit, reload and
 * rotate buttons below it, and loads a URL taken from the launching Intent. onCreate sets the
 * requested orientation and builds the view, then either restores the saved WebView state or
 * passes the Intent URL through onCreateWithUrl to tryLoadUrl. tryLoadUrl records the URL being
 * loaded and a loading flag under _lock. The WebViewClient callbacks compare each finished or
 * failed URL against that record to hide or show the reload button and to call the onPageFinished
 * and onPageFailed hooks. Lifecycle callbacks pause, resume and destroy the WebView, and the close
 * button and back key go through moveTaskBackOrFinish, which finishes the activity unless
 * allowTaskBack returns true.
 */
package pl.torvavik.os.android.web.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import pl.torvavik.base.android.activities.BaseActivity;
import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.TrackStateActivity;
import pl.torvavik.base.android.annotations.IsOverride;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.graphics.UtilsGraphicBase;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.networking.UtilsCookies;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.uris.UtilsUris;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.window.UtilsWindow;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Search;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.web.TrackableWebView;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.projects.android.common.tor.activities.ActivityTypeNamed;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

@Keep
public class WebViewActivity extends TrackStateActivity  {

    @Search(searchFor = ActivityTypeNamed.class)
    public static final int ACTIVITY_TYPE_WEB_BASE = 7;

    /**
     * Extra key read by getUrlFrom; when the extra is missing or empty, the Intent's data Uri is
     * used instead.
     */
    public static final String URL_KEY = "url_key";
    /**
     * Boolean extra; when true, buildView and finish clear the WebView history, its cache
     * including disk files, and the cookies. It defaults to DEF_CLEAN_FLAG, which is false.
     */
    public static final String CLEAN_KEY = "clean_key";

    /**
     * Bundle key under which onSaveInstanceState stores getRequestedOrientation, so
     * initWebViewActivity can request the same orientation again after recreation.
     */
    private static final String CURRENT_ORIENTATION_KEY = "current_orientation_key";

    private static final String TAG_WVA = "A.WV";

    /**
     * Left and right margin of the controls row; LayoutParams margins are in pixels.
     */
    private static final int MARGIN_CONTROLS = 10;

    private static final boolean DEF_CLEAN_FLAG = false;

    /**
     * Generated once when the class loads and given to the reload button, so setReloadButton can
     * find that button by id starting from any view in the same root.
     */
    private static final int VIEW_ID_RELOAD_BUTTON = UtilsViewsBase.generateViewId();

    private LinearLayout _controls;
    private TrackableWebView _webView;
    /**
     * True from tryLoadUrl until onPageFinishedInter accepts the matching finish; read and written
     * only under _lock.
     */
    private boolean _loading = false;
    private boolean _loadingProgress;


    /**
     * Guards _currentUrl and _loading, and serializes onPageFinishedInter with onPageFailedInter
     * so a finish and a failure for the same URL cannot interleave.
     */
    private final Object _lock = new Object();

    /**
     * aktualnie przekazany do uruchomienia url
     */
    private transient String _currentUrl;

    /**
     * czy widoczny jest przycisk reload
     */
    private transient boolean _reloadVisible;

    /**
     * czy ladowanie aktualnej strony zakonczylo sie bledem
     */
    private transient boolean _pageFailed;


    /**
     * ustawiennie przekazanego url
     */
    @Keep
    protected void setCurrentUrl(String url) {
        synchronized (_lock) {
            _currentUrl = url;
        }
    }

    /**
     * pobranie przekazanego url
     * @return    url
     */
    @Keep
    protected String getCurrentUrl() {
        synchronized (_lock) {
            return _currentUrl;
        }
    }

    /**
     * dostep do widoku webowego
     * @return webview
     */
    protected final TrackableWebView getWebView() {
        return _webView;
    }

    /**
     * calkowity dostep do layoutu z przyciskami
     * null jezeli nie staworzony !
     * @return layout z przyciskami i paskiem
     */
    protected final View getControls() {
        return _controls;
    }

    /**
     * True while a URL passed to tryLoadUrl has not yet been reported finished.
     */
    protected final boolean isNextLoading() {
        synchronized (_lock) {
            return _loading;
        }
    }

    protected final void setNextLoading(boolean nextLoading) {
        synchronized (_lock) {
            _loading = nextLoading;
        }
    }

    /**
     * pobranie url z intencji
     * @return string url
     */
    protected String getUrlFromIntent() {
        Intent intent = getIntent();
        String url = WebViewActivity.getUrlFrom(intent);
        return url;
    }

    /**
     * metoda statyczna do wyciagania URL z intencji
     * @param intent    intencja z url
     * @return          url w postaci textowej
     */
    protected final static String getUrlFrom(Intent intent) {
        String url = UtilsBundle.getString(UtilsIntentsBase.getExtrasCopyOrNull(intent),URL_KEY);
        if(UtilsManipulation.nullOrEmpty(url)) {
            Uri uri = UtilsIntentsBase.getData(intent);
            url = UtilsUris.toString(uri);
        }
        return url;
    }

    /**
     * @param intent            intencja z danymi
     * @return  boolean         true czy wyczyscic wszystko
     */
    protected final static boolean getCleanFrom(Intent intent) {
        // Reads a copy of the extras, so the Intent itself is not modified; returns false when
        // CLEAN_KEY is absent.
        return UtilsBundle.getBoolean(UtilsIntentsBase.getExtrasCopyOrNull(intent),CLEAN_KEY,
                DEF_CLEAN_FLAG);
    }

    /**
     * metodia do odczytu wyczyszczeniu webview
     * @return          czy wyczyscic / dezalokowac ?
     */
    protected boolean getCleanAllFromIntent() {
        Intent intent = getIntent();
        return getCleanFrom(intent);
    }

    /**
     * metoda do odczytu orientacji przy uruchomieniu nowej aktywnosci
     * @return      domyslnie -1 (orientacja nieokreslona)
     */
    protected int getInitialOrientation() {
        // -1 is the platform's unspecified screen orientation, so by default no particular
        // rotation is forced.
        return -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getLogger().info("{}:onConfigurationChanged() {}",TAG_WVA,newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // onCreate is final; subclasses react to the starting URL through onCreateWithUrl instead.
        super.onCreate(savedInstanceState);
        initWebViewActivity(savedInstanceState);
        // WebView.restoreState returns null when it cannot restore. In that case, on a fresh
        // start, or when no WebView was built because an orientation change was pending, the
        // Intent URL is used. With no WebView, tryLoadUrl drops the URL, but an empty URL still
        // finishes the activity.
        if(savedInstanceState == null || getWebView() == null
                || getWebView().restoreState(savedInstanceState) == null) {
            String url = getUrlFromIntent();
            onCreateWithUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed after the activity's own resume and paused before its pause, so
        // it runs only while the activity is in the resumed state.
        resumeWebView();
    }

    @Override
    protected void onPause() {
        pauseWebView();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first and the field is cleared, so later calls to getWebView
        // during teardown see null and skip their work.
        destroyWebView();
        _webView=null;
        super.onDestroy();
    }

    /**
     * metoda wywolywana po utworzeniu widoku
     * @param url               odczytany url do uruchomienia w webview
     */
    @Keep
    protected void onCreateWithUrl(String url) {
        // An empty URL ends the activity with a short toast naming the concrete class, unless
        // allowEmptyCreateUrl allows it. When it is allowed, tryLoadUrl still drops the empty URL,
        // and the activity stays open with a blank page.
        if(UtilsManipulation.nullOrEmpty(url) && !allowEmptyCreateUrl()) {
            DialogUtils
                    .threadShortToast(this,
                            UtilsClassesBase.getObjectClassSimpleName(this) + " received no url");
            finish();
        } else {
            tryLoadUrl(url);
        }
    }

    /**
     * wstepna baza inicjacyjna
     * @param savedInstanceState       zapisana instancja
     */
    protected final void initWebViewActivity(Bundle savedInstanceState) {
        int requestedOrientation;
        // After recreation, the orientation saved by onSaveInstanceState wins over
        // getInitialOrientation.
        if(UtilsObjects.nonNull(savedInstanceState)) {
            requestedOrientation = savedInstanceState.getInt(CURRENT_ORIENTATION_KEY);
        } else {
            requestedOrientation = getInitialOrientation();
        }
        // When the requested orientation differs, only setRequestedOrientation is called and
        // nothing is built. The title feature and the view are set up only on a pass where the
        // orientation already matches. requestFeature must come before setContentView, which
        // buildView calls.
        if(getRequestedOrientation() != requestedOrientation) {
            setRequestedOrientation(requestedOrientation);
        } else {
            UtilsWindow.requestFeature(getWindow(),Window.FEATURE_NO_TITLE);
            buildView();
        }
    }

    /**
     * metoda do przetworzenia przekazanego url
     * @param    url  przekazany do wyswietlenia
     */
    protected final void tryLoadUrl(String url) {
        /**
         * pobieramy referencje do webview
         */
        TrackableWebView webView = getWebView();
        // Without a built WebView, nothing is recorded or loaded.
        if(UtilsObjects.nonNull(webView)) {
            boolean tryload = UtilsManipulation.nonEmpty(url);
            getLogger().info("{}:tryLoadUrl() {} {}", TAG_WVA,tryload ? "processing" : "dropping",url);
            if(tryload) {
                // The loading flag and the current URL are set before loadUrl, so the finish and
                // failure callbacks for this load compare against the new URL rather than the
                // previous one.
                setNextLoading(true);
                setCurrentUrl(url);
                String uas = getUserAgentString();
                WebSettings webSettings = webView.getSettings();
                // A user agent is applied only when a subclass returns one, and it stays on the
                // WebView's settings for later loads as well.
                if(UtilsObjects.nonNull(webSettings) && UtilsObjects.nonNull(uas)) {
                    getLogger().info("{}:tryLoadUrl() setting UAS {} on {} ", TAG_WVA,uas, url);
                    webSettings.setUserAgentString(uas);
                }
                getLogger().info("{}:tryLoadUrl() loading {}", TAG_WVA,url);
                webView.loadUrl(url);
            }
        }
    }

    /**
     * user agent
     * @return  null
     */
    @Keep
    protected String getUserAgentString() {
        // Null keeps the WebView's default user agent.
        return null;
    }



    /**
     * czy postac pustego url umozliwia stworzenie activity
     * @return          false
     */
    protected boolean allowEmptyCreateUrl() {
        return false;
    }

    /***
     * tworzenie widoku
     */
    private void buildView() {
        // Any earlier WebView is destroyed and dereferenced before a new one is built. On a first
        // create the field is still null, so with the clean flag set only the cookie clearing has
        // an effect, because it does not need the view.
        getLogger().info("{}:buildView()",TAG_WVA);
        /**
         * czyszczenie webview
         */
        cleanWebView(true,getCleanAllFromIntent());
        /**
         * pobieramy metryki okranu
         */
        Point displaySize = UtilsGraphics.getDisplayMetricsAsPoint(this);
        /**
         * tworzenie layoutu
         */
        LinearLayout mainLayout = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // Heights are split 90/10. For example, a display height of 1920 gives round(1728.0) =
        // 1728 for the WebView and 1920 - 1728 = 192 for the controls. The WebView keeps its 90%
        // height even when no controls row is added.
        int webViewHeight = Math.round(displaySize.y * 0.90f);
        TrackableWebView webView = buildWebView(webViewHeight);

        int controlsHeight = displaySize.y - webViewHeight;

        /**
         * dodajemy kontrolki
         */

        mainLayout.addView(webView);
        // The field is set before the controls are built, so getWebView already returns the new
        // view during buildControls.
        _webView = webView;

        if(addControlsLayout()) {
            LinearLayout controlsLayout = buildControls(controlsHeight);
            mainLayout.addView(controlsLayout);
            _controls = controlsLayout;
        }
        setContentView(mainLayout);
    }

    /**
     *
     * @param clearReference        flaga do kasowania referencji
     * @param clearAll              flaga do czyszczenia historii, ciasteczek i cache
     */
    private void cleanWebView(boolean clearReference, boolean clearAll) {
        TrackableWebView webView = getWebView();
        getLogger().info("{}:cleanWebView() deref[{}] {}",TAG_WVA,clearReference,webView);

        // History and cache are cleared while the view is still alive, because destroying it first
        // would leave nothing to clear.
        if(clearAll) {
            cleanWebViewAll(webView);
        }
        if(clearReference) {
            destroyWebView(webView);
            _webView=null;
        }

    }

    /**
     * czyszczenie calej navigajci
     * @param webView       webview
     */
    private void cleanWebViewAll(WebView webView) {
        cleanWebView(webView,true,true,true);
    }

    /**
     * czyszczenie webview
     * @param webView       wevView do czyszczenia
     * @param cleanHistory  wyczysic historii
     * @param clearCookies  czy wyczysic ciateczka
     * @param clearCache    czy wyczyscic cache
     */
    private void cleanWebView(WebView webView, boolean cleanHistory, boolean clearCookies, boolean clearCache) {
        // Each step checks only its own flag. The history and cache steps do nothing for a null
        // view, and the cookie step runs even then.
        if (cleanHistory) {
            cleanWebViewHistory(webView);
        }
        if (clearCache) {
            cleanWebViewCache(webView, true);
        }
        if (clearCookies) {
            clearCookies(webView);
        }
    }

    /**
     * czyszczenie ciastesczek
     * @param webView       ktore webview
     */
    private void clearCookies(WebView webView) {
        // Cookies are cleared through the Context, so the webView argument is used only for
        // logging and may be null.
        getLogger().info("{}:clearCookies() {}",TAG_WVA,webView);
        /**
         * czyszczenie ciastesczek
         */
        UtilsCookies.clearCookies(this);
    }

    /**
     * czyszczenie historii przegladarki
     * @param webView       ktore webview
     */
    private void cleanWebViewHistory(WebView webView) {
        if(UtilsObjects.nonNull(webView)) {
            getLogger().info("{}:cleanWebViewHistory() {}",TAG_WVA,webView);
            webView.clearHistory();
        }
    }

    /**
     * czyszczenie cache
     * @param webView       ktore webview
     * @param cleanDisk     czy czyscic dysk
     */
    private void cleanWebViewCache(WebView webView, boolean cleanDisk) {
        if(UtilsObjects.nonNull(webView)) {
            getLogger().info("{}:cleanWebViewCache() incDiscFiles[{}] {}",TAG_WVA,cleanDisk,webView);
            // Passing true also removes the cache files on disk, not just the in-memory cache.
            webView.clearCache(cleanDisk);
        }
    }


    /**
     * podstawowy dostep do przyciskow
     * @param height                    wysokosc przyciskow
     * @return      LinearLayout        layout z dodanymi przyciskami
     */
    private LinearLayout buildControls(int height) {

        /**
         * tworzenie layoutu z przyciskami
         */
        LinearLayout linearLayout = new LinearLayout(this);
        // LinearLayout.LayoutParams extends MarginLayoutParams, so the casts for setting the
        // margins are valid.
        ViewGroup.LayoutParams viewGroupParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
        ((ViewGroup.MarginLayoutParams)viewGroupParams).leftMargin = MARGIN_CONTROLS;
        ((ViewGroup.MarginLayoutParams)viewGroupParams).rightMargin = MARGIN_CONTROLS;
        linearLayout.setLayoutParams(viewGroupParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        /**
         * tworzenie przyciski do zamkniecia okna
         */
        ThinButton btnClose = new ThinButton(this);
        ViewGroup.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnClose.setLayoutParams(closeParams);
        String close = UtilsResources.getString(this, R.string.exit_text);
        btnClose.setText(close);
        // The close button gets the default caution theme, which marks it apart from the reload
        // and rotate buttons.
        IExtDrawable caution = ExtDrawable.getDefaultCaution();
        btnClose.applyNonNullTheme(caution,true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Keep
            @Override
            public void onClick(View v) {
               // Closing takes the same path as the back key: it finishes the activity unless
               // allowTaskBack returns true.
               moveTaskBackOrFinish(false);
            }
        });

        /**
         * przycisk reload
         */
        Button btnReload = new ThinButton(this);
        // This id is the only link between the button and setReloadButton, which looks the button
        // up instead of keeping a field.
        btnReload.setId(VIEW_ID_RELOAD_BUTTON);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnReload.setLayoutParams(layoutParams);
        String reload = UtilsResources.getString(this, R.string.reload_text);
        btnReload.setText(reload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Keep
            @Override
            public void onClick(View v) {
                tryReloadWebView();
            }
        });

        /**
         * przycisk do obrotu ekranu
         */
        Button btnOrientationChanger = new ThinButton(this);
        ViewGroup.LayoutParams orientationChangedParam = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnOrientationChanger.setLayoutParams(orientationChangedParam);
        String rotate = UtilsResources.getString(this, R.string.rotate_text);
        btnOrientationChanger.setText(rotate);
        btnOrientationChanger.setOnClickListener(new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                // The helper's result becomes the requested orientation. onSaveInstanceState then
                // stores it, so it survives recreation.
                Context context = UtilsViewsBase.getContext(v);
                int orientation = UtilsGraphicBase.getReverseDefaultDisplayOrientation(context);
                WebViewActivity.this.setRequestedOrientation(orientation);
            }
        });
        /**
         * dodajemy przyciski wedlug potrzeby
         */

        if(isAddExitButton()) {
            linearLayout.addView(btnClose);
        }

        // The reload button is added and then immediately asked to hide, and _reloadVisible is set
        // to false. It is shown through addReloadButton only when a load of the current URL fails.
        boolean addReload = isAddReloadButton();

        if (addReload) {
            linearLayout.addView(btnReload);
        }
        setReloadButton(linearLayout,false);

        if(isAddRotateButton()) {
           linearLayout.addView(btnOrientationChanger);
        }
        return linearLayout;
    }

    /**
     * metoda do przladowania obecnego URL (usuwa przycisk gdy przeladowanie niedozwolone)
     */
    @Keep
    protected void tryReloadWebView() {
        // With the default isAllowReload, reload works only while the button is shown; otherwise
        // the button is hidden again and nothing reloads.
        TrackableWebView webView = getWebView();
        if(UtilsObjects.nonNull(webView)) {
            if(isAllowReload()) {
                webView.reload();
            } else {
                removeReloadButton(webView);
            }
        }
    }

    /**
     * dodanie przycisku reload
     */
    @Keep
    protected void addReloadButton(WebView webView) {
        setReloadButton(webView,true);
    }

    /**
     * ustawienie / usuniecie przycisku reload
     */
    @Keep
    protected void removeReloadButton(View webView) {
        setReloadButton(webView,false);
    }

    /**
     * ustawienie przycisku reload
     */
    @Keep
    protected void setReloadButton(View webView,boolean flag) {
        // The passed view is only a starting point for finding the reload button by id in the same
        // hierarchy. It can be the WebView or the controls row. _reloadVisible is updated even
        // when no button is found, for example when the reload button or the controls row was not
        // added.
        ThinButton buttonReload = UtilsViewsBase.findViewByIdInRoot(webView, VIEW_ID_RELOAD_BUTTON, ThinButton.class);
        UtilsViewsBase.setVisibleGone(buttonReload,flag);
        _reloadVisible = flag;
    }

    /**
     * ustawienia WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private TrackableWebView buildWebView(int height) {
        // JavaScript is enabled on every WebView built here.
        TrackableWebView webView = new TrackableWebView(this);
        ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        webView.setLayoutParams(viewParams);
        WebSettings settings = webView.getSettings();
        if(UtilsObjects.nonNull(settings)) {
            settings.setJavaScriptEnabled(true);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @Keep
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress below 100 counts as loading.
                _loadingProgress = (newProgress < 100) ;
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            @Keep
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new navigation starts with no failure, so the reload button hidden by a
                // later successful finish reflects only the latest load.
                _pageFailed = false;
            }

            @Override
            @Keep
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The finish callback is delegated so the URL matching happens under _lock.
                onPageFinishedInter(view,url);
            }


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            @Keep
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The SDK checks leave one error path per platform level. On API 23 and above, the
                // base request-based onReceivedError forwards main-frame errors to the legacy one,
                // so handling both there would report the same failure twice.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    onPageFailedInter(view, failingUrl, errorCode);
                }
            }

            @Override
            @Keep
            @IsOverride
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP status errors reach onPageFailedInter on API 21 and above, in addition to
                // the network-error path.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                    onPageFailedInterL(view,request,errorResponse);
                }
            }

            @Override
            @Keep
            @IsOverride
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                    onPageFailedInterPreL(view,request,error);
                }
            }

            @Override
            @Keep
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads return the base result, so the WebView handles navigation itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            @Keep
            @IsOverride
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            @Keep
            @Nullable
            @IsOverride
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // Returning the base result lets the WebView fetch every resource normally.
                return super.shouldInterceptRequest(view, request);
            }


        });
        return webView;
    }

    /**
     * obsluga przez aplikacje
     * @param view      webview
     * @param url       url
     * @return          true - jezeli obsluzone
     */
    protected boolean overrideLoadingUrlInter(WebView view, String url) {
        // A "tel:" URL tries ACTION_DIAL, and the other listed schemes try ACTION_VIEW. With a
        // non-null view the URL is also loaded in that view and true is returned whatever the
        // intent attempt gave. With a null view the result is the intent outcome, or false for an
        // empty URL.
        boolean handled = false;
        if(!UtilsManipulation.nullOrEmpty(url)) {
            if(url.startsWith("tel:")) {
                handled = tryStartForAction(view, url, Intent.ACTION_DIAL);
            } else if(url.startsWith("sms:") ||
                    url.startsWith("mailto:") ||
                    url.startsWith("geo:0,0?q=") ||
                    url.startsWith("maps:") ||
                    url.startsWith("vnd:youtube") ||
                    url.startsWith("tel:") ||
                    url.startsWith("mailto:") ||
                    url.startsWith("whatsapp:")){
                handled = tryStartForAction(view, url, Intent.ACTION_VIEW);
            }
        }
        if(UtilsObjects.nonNull(view)) {
            view.loadUrl(url);
            handled = true;
        }
        return handled;
    }

    /**
     * proba uruchomieni aplikacji do obslugi
     * @param view       webview
     * @param url        adres
     * @param ACTION     do obslugi
     * @return           true - jezeli udalo sie wyslac intencje do uruchomienia
     */
    @Keep
    private boolean tryStartForAction(WebView view, String url, String ACTION) {
        // The view argument is not used; the attempt depends only on this activity, the URL and
        // the action.
        return UtilsIntent.tryOpenIntentUrl(this,null,url,ACTION);
    }

    /**
     * metoda wywolywana gdy przegladarka wczyla sie do konca
     * @param view       webview
     * @param finished   url
     */
    protected void onPageFinishedInter(WebView view, String finished) {
         // Holding _lock keeps this check atomic with onPageFailedInter's comparison against
         // _currentUrl. The setters called inside re-enter the same lock, which Java monitors
         // allow.
         synchronized (_lock) {
            boolean loaded100 =
                    UtilsObjects.nonNull(view)
                            && view.getProgress() == 100;

             /**
              * pobieramy originalny url
              */
            String oUrl = UtilsObjects.nonNull(view)?
                       view.getOriginalUrl() : null;

            String cUrl = UtilsObjects.nonNull(view)?
                    view.getUrl() : null;

            if(loaded100 || UtilsObjects.equalsNonNulls(finished,_currentUrl)) {
                // After a failure the reload button stays visible, while the current URL and
                // loading flag are still cleared.
                if(!_pageFailed) {
                    removeReloadButton(view);
                }
                // Clearing the URL makes any later error reports for it miss the match in
                // onPageFailedInter.
                setCurrentUrl(null);
                setNextLoading(false);
                getLogger().info("{}:onPageFinishedInter() {}",TAG_WVA,finished);
                // The subclass hook runs while _lock is still held.
                onPageFinished(view,finished);
            }


        }
    }

    @Keep
    protected void onPageFinished(WebView view, String finished) {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Keep
    @RequiresApi(api= Build.VERSION_CODES.LOLLIPOP)
    private void onPageFailedInterL(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        Uri uri = UtilsObjects.nonNull(request)?request.getUrl() : null;
        // The code is the HTTP status, or -1 when there is no response object.
        int code = UtilsObjects.nonNull(errorResponse)?errorResponse.getStatusCode() : -1;
        String url = UtilsUris.toString(uri);
        onPageFailedInter(view,url,code);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Keep
    @RequiresApi(api= Build.VERSION_CODES.LOLLIPOP)
    private void onPageFailedInterPreL(WebView view, WebResourceRequest request,
                                    WebResourceError errorResponse) {
        Uri uri = UtilsObjects.nonNull(request)?request.getUrl() : null;
        // The code is the WebResourceError error code, or -1 when the error object is null.
        int code = UtilsObjects.nonNull(errorResponse)?errorResponse.getErrorCode() : -1;
        String url = UtilsUris.toString(uri);
        onPageFailedInter(view,url,code);
    }

    /**
     * wywolanie onPageFailed z walidacja i grupowaniem sprawdzenia
     * @param view       webview
     * @param url        url ktorego dotyczy blad
     * @param code       kod bledu
     */
    @Keep
    private void onPageFailedInter(WebView view, String url, int code) {
        synchronized (_lock) {
            /**
             * jezeli to co powinno zostac wylapane to to co przyszlo
             */
            if(UtilsObjects.equalsNonNulls(url,_currentUrl)) {
                getLogger().error("{}:onPageFailedInter() error [{}] on {} ",TAG_WVA,code,url);
                // _pageFailed stops a later onPageFinishedInter for the same load from hiding the
                // reload button that is shown here.
                _pageFailed = true;
                addReloadButton(view);
                onPageFailed(view,url,code);
            }
        }

    }

    /**
     * przeslonieta metoda nieudanego zaladowania strony
     * @param view       ktory webview
     * @param url        url aktualnie obslugiwany
     * @param code       kod bledu
     */
    @Keep
    protected void onPageFailed(WebView view, String url, int code) {
    }

    /**
     * domyslne
     */

    /**
     * czy umozliwic przeladowanie strony
     * @return              czy przycisk reload jest widoczny
     */
    protected boolean isAllowReload() {
        // Reloading is allowed exactly while the reload button is marked visible, so a subclass
        // can override this to allow it at other times.
        return _reloadVisible;
    }

    /**
     * czy dodac przycisk do obrotu
     * @return              domyslnie true - dodawany
     */
    protected boolean isAddRotateButton() {
        return true;
    }

    /**
     * czy dodawac przycisk reload
     */
    protected boolean isAddReloadButton() {
        return true;
    }

    /**
     * czy dodawac przycisk wyjscia
     */
    protected boolean isAddExitButton() {
        return true;
    }

    @Override
    public void finish() {
        // The guard makes repeated calls no-ops. The WebView is cleared here without being
        // dereferenced; onDestroy destroys it later.
        if(!isFinishing() && !isDestroyed()) {

            boolean clear = getCleanAllFromIntent();
            if(cleanOnFinish() && clear) {
                cleanWebView(false,true);
            }
            super.finish();
        }
    }

    /**
     * metoda definiujaca konieczne czyszczenie obuektow
     * @return   domyslnie true - konieczne
     */
    @Keep
    protected boolean cleanOnFinish() {
        return true;
    }

    @Override
    public final void onBackPressed() {
        // A back press always goes through moveTaskBackOrFinish. onKeyDown first consumes the back
        // key while the WebView has history to go back to.
        moveTaskBackOrFinish(false);
    }

    @Keep
    protected boolean addControlsLayout() {
        return true;
    }

    /**
     * metoda ustawien, czy nacisniecie back ma cofac historie webview
     * @return      canBack
     */
    @Keep
    protected boolean canWebViewGoBack() {
        // Back navigation through WebView history is tied to having an exit button, so the user
        // keeps a way to leave the activity.
        return addControlsLayout() && isAddExitButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backPressed = true;
        TrackableWebView webView = getWebView();
        // The back key is consumed only when history navigation is allowed and possible. Otherwise
        // the key goes to the default handling, which leads to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && canWebViewGoBack()
                && UtilsObjects.nonNull(webView)
                && webView.canGoBack()) {
                webView.goBack();
        } else {
            backPressed = super.onKeyDown(keyCode, event);
        }
        return backPressed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(UtilsObjects.nonNull(outState)) {
            // The orientation and the WebView state stored here are what initWebViewActivity and
            // onCreate read back after recreation.
            int orientation = getRequestedOrientation();
            outState.putInt(CURRENT_ORIENTATION_KEY,orientation);
            TrackableWebView webView = getWebView();
            if(UtilsObjects.nonNull(webView)) {
                webView.saveState(outState);
            }
        }
    }

    /**
     * funkcja do zatrzymania timera web-viewa (w przypadku schowania aplikacji lub leave)
     */
    @Keep
    protected void pauseWebView() {
        TrackableWebView webView = getWebView();
        if(UtilsObjects.nonNull(webView)) {
            getLogger().info("{}:pauseWebView() {}", TAG_WVA, webView);
            // pauseTimers pauses timers for all WebViews in the process, not just this one.
            // resumeWebView undoes the two calls in reverse order.
            webView.pauseTimers();
            webView.onPause();
        }

    }

    /**
     * funkcja do wznowienia
     */
    @Keep
    protected void resumeWebView() {
        TrackableWebView webView = getWebView();
        if(UtilsObjects.nonNull(webView)) {
            getLogger().info("{}:resumeWebView() {}", TAG_WVA, webView);
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * dealokowanie zasobow
     */
    @Keep
    protected void destroyWebView() {
        TrackableWebView webView = getWebView();
        destroyWebView(webView);
    }

    @Keep
    protected void destroyWebView(WebView webView) {
        if(UtilsObjects.nonNull(webView)) {
            getLogger().info("{}:destroyWebView() {}", TAG_WVA, webView);
            // After destroy the WebView must not be used again; the callers clear _webView right
            // after calling this.
            webView.destroy();
        }
    }


    /**
     * metoda przerzucajaca Activity z tylu lub NIE
     */
    @Keep
    protected final void moveTaskBackOrFinish(boolean forceFinish) {
        // The recorded URL is null once the last load has finished.
        String currentUrl = getCurrentUrl();
        moveTaskBackOrFinish(currentUrl,forceFinish);
    }

    /**
     * metoda przerzucajaca Activity z tylu lub NIE
     * @param currentUrl      aktualny URL
     * @param forceFinish     czy wymusic zakonczenie zamiast przeniesienia w tlo
     */
    @Keep
    protected final void moveTaskBackOrFinish(String currentUrl, boolean forceFinish) {
        // allowTaskBack returns false by default, so the close button and the back key finish the
        // activity. When it is overridden to return true, the activity's task is moved back
        // instead.
        boolean allowTaskBack = allowTaskBack();
        if(allowTaskBack && !forceFinish) {
            IBinder token = BaseActivity.getToken(this);
            try {
                onMoveTaskBackInter(currentUrl);
                // If the move through the activity manager throws any exception, the platform's
                // moveTaskToBack is used instead. onMovedTaskBackInter runs in both cases.
                ActivityManagerDefault.get().moveActivityTaskToBack(token,true);
            } catch (Exception ex) {
                UtilsExceptions.printStackTrace(ex);
                moveTaskToBack(true);
            }
            onMovedTaskBackInter(currentUrl);
        } else {
            finish();
        }
    }

    /**
     * czy przenosic zadanie w tlo zamiast konczyc
     * @return   domyslnie false
     */
    @Keep
    protected boolean allowTaskBack() {
        return false;
    }

    @Keep
    private void onMoveTaskBackInter(String currentUrl) {
        // Exceptions from pausing or from the subclass hook are printed and swallowed, so the task
        // still moves to the back.
        try {
            getLogger().info("{}:onMoveTaskBackInter() {}",TAG_WVA,currentUrl);
            pauseWebView();
            onMoveTaskBack(currentUrl);
        } catch (Exception ex) {
            UtilsExceptions.printStackTrace(ex);
        }
    }

    /**
     * Hook that runs before the task is moved back, after the WebView has been paused; it does
     * nothing by default.
     */
    @Keep
    protected void onMoveTaskBack(String currentUrl) {

    }

    @Keep
    private void onMovedTaskBackInter(String currentUrl) {
        try {
            getLogger().info("{}:onMovedTaskBackInter() {}",TAG_WVA,currentUrl);
            onMovedTaskBack(currentUrl);
        } catch (Exception ex) {
            UtilsExceptions.printStackTrace(ex);
        }
    }

    /**
     * Hook that runs after the move attempt, whether the primary call or the fallback was used; it
     * does nothing by default.
     */
    @Keep
    protected void onMovedTaskBack(String currentUrl) {

    }

}
