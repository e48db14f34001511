/*
 * Routes the activity's content view through android.transition Scenes, so that the content can be
 * swapped with a built-in progress screen (a spinner above a text line) inside one shared
 * FrameLayout scene root. setContentView goes to setContentViewScene, which builds a content Scene
 * with getContentScene, puts the scene root on screen with setSceneRoot and switches to the scene
 * with gotoContentSceneSync; gotoProgressSceneSync builds the progress scene on demand and
 * switches to it in the same way. getSceneRoot creates the root lazily and sets _sceneRootChanged,
 * and setSceneRoot consumes that flag so super.setContentView runs only when the root has changed.
 * When transitions are off, both scenes stay null and views go straight to the platform
 * setContentView. The Sync methods must run on the UI thread, and the other goto variants post to
 * a Handler.
 */
package pl.torvavik.projects.android.common.tor.activities;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Keep;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.android.utils.threads.UtilsThread;
import pl.torvavik.base.android.utils.views.UtilsViewGroup;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.TextView;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.themes.UtilsThemes;

@Keep
public abstract class ProgressActivity extends BaseActivity {

    // progress
    private static final String TAG_A_P = "A.PGS";
    /**
     * View ids are generated once per class load and shared by every instance, so each built view
     * of a given role gets the same id in all activities of this type.
     */
    private static final int FL_SCENE_ROOT_ID = UtilsViewsBase.generateViewId();
    private static final int FL_CONTENT_SCENE_VIEW_ID = UtilsViewsBase.generateViewId();
    private static final int FL_PROGRESS_SCENE_VIEW_ID = UtilsViewsBase.generateViewId();
    private static final int PBC_PB_VIEW_ID = UtilsViewsBase.generateViewId();
    private static final int PBC_TV_VIEW_ID = UtilsViewsBase.generateViewId();
    private static final int PBC_VIEW_ID = UtilsViewsBase.generateViewId();



    /**
     * Null until initProgressScene(View) builds it, and reset to null whenever transitions are
     * disabled.
     */
    private Scene _progressScene;
    private Scene _contentScene;

    /**
     * Created lazily by getSceneRoot and dropped when transitions become disabled; each change is
     * recorded in _sceneRootChanged.
     */
    private ViewGroup _sceneRoot;


    /**
     * Guards initProgressScene() so the spinner and text views are built only once, and is cleared
     * when transitions are disabled so they can be rebuilt later.
     */
    private boolean _progressInit;
    /**
     * Set when _sceneRoot is created or cleared; setSceneRoot resets it after installing the root,
     * so the content view is replaced once per change and not on every scene switch.
     */
    private boolean _sceneRootChanged;
    private ProgressBar _progressBar;
    private TextView _progressText;

    @Keep
    protected boolean isContentSceneTransitionEnabled() {
        // By default transitions are used from API 20 upward; subclasses may override this to turn
        // scenes off, but isContentSceneTransitionEnabledInter still demands API 19 or higher.
        return isTransitionFeatureUsable();
    }

    @Keep
    private boolean isTransitionFeatureUsable() {
        return  Build.VERSION.SDK_INT > 19;
    }

    @Keep
    protected final boolean isContentSceneTransitionEnabledInter() {
        return isTransitionFeatureAvailable() && isContentSceneTransitionEnabled();
    }

    @Keep
    protected final boolean isTransitionFeatureAvailable() {
        return Build.VERSION.SDK_INT >= 19;
    }

    @Keep
    protected final boolean isTransitionNewConstructFeatureAvailable() {
        // Scene(ViewGroup, View) is used from this level on; below it only the Scene(ViewGroup,
        // ViewGroup) constructor exists, so non-group views need a wrapper.
        return Build.VERSION.SDK_INT >= 21;
    }


    @Override
    public Scene getContentScene() {
        return this._contentScene;
    }

    @Keep
    protected ViewGroup getSceneRootInter() {
        // During a transition a view may sit in the root's ViewOverlay, and a view that still has
        // a parent cannot be added to another group, so addView first detaches children whose
        // parent is the overlay's OverlayViewGroup.
        FrameLayout sceneRoot = new FrameLayout(this) {

            @Override
            @Keep
            public void addView(View child) {
                removeChildOverlayParent(child);
                super.addView(child);
            }

            private void removeChildOverlayParent(View child) {
                ViewGroup viewParentAsViewGroup =
                        UtilsViewGroup.getViewParentAsViewGroup(child);
                // The parent class is matched by name because OverlayViewGroup is not public API;
                // for a child with any other parent nothing is removed.
                Class<?> objectClass = UtilsClassesBase.getObjectClass(viewParentAsViewGroup);
                String className = UtilsClassesBase.getName(objectClass);
                boolean equals = "android.view.ViewOverlay$OverlayViewGroup".equals(className);
                if (equals) {
                    // has ->> android.view.ViewOverlay.OverlayViewGroup
                    // must be removed from
                    UtilsViewGroup.removeViewInLayoutFromParentView(child);
                }
            }

            @Override
            @Keep
            public void removeAllViews() {
                super.removeAllViews();
            }

            @TargetApi(18)
            @Override
            @Keep
            public ViewGroupOverlay getOverlay() {
                return super.getOverlay();
            }
        };

        sceneRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        sceneRoot.setId(FL_SCENE_ROOT_ID);
        return sceneRoot;
    }

    @Keep
    protected ViewGroup getSceneRoot() {
        if (!isContentSceneTransitionEnabledInter()) {
            // transition disabled
            if (UtilsObjects.nonNull(this._sceneRoot)) {
                this._sceneRoot = null;
                this._sceneRootChanged = true;
            }
        } else {
            // transition enabled
            if (UtilsObjects.isNull(this._sceneRoot)) {
                // Created only when transitions are enabled; repeated calls return the same root
                // until transitions are turned off.
                this._sceneRoot = getSceneRootInter();
                this._sceneRootChanged = true;
            }
        }
        return this._sceneRoot;
    }


    public TextView getProgressLayoutText() {
        return this._progressText;
    }

    public ProgressBar getProgressBar() {
        return this._progressBar;
    }

    @Keep
    public void initProgressScene() {
        // With transitions off the call goes to the overload with null, which clears
        // _progressScene, so no progress views are built and the getters may return null.
        if (!isContentSceneTransitionEnabledInter()) {
            // bezposredni layout bez progresu
            initProgressScene(null);
            this._progressInit = false;
        } else if (!this._progressInit) {
            // The flag is set before building, so a second call is a no-op even though
            // initProgressScene(View) also checks for an existing scene.
            this._progressInit = true;

            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpProgress.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lpProgress.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            progressBar.setLayoutParams(lpProgress);
            progressBar.setId(PBC_PB_VIEW_ID);
            progressBar.setIndeterminate(true);
            this._progressBar = progressBar;

            TextView tvProgress = new TextView(this);
            RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTextView.addRule(RelativeLayout.BELOW, progressBar.getId());
            lpTextView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tvProgress.setLayoutParams(lpTextView);
            tvProgress.setId(PBC_TV_VIEW_ID);
            tvProgress.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The text starts as the shared loading string; setProgressText can replace it later.
            tvProgress.setText(pl.torvavik.projects.android.common.R.string.loading_text);
            this._progressText = tvProgress;

            RelativeLayout rlProgressContent = new RelativeLayout(this);
            FrameLayout.LayoutParams lpProgressContent = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlProgressContent.setLayoutParams(lpProgressContent);
            rlProgressContent.addView(progressBar);
            rlProgressContent.addView(tvProgress);
            rlProgressContent.setId(PBC_VIEW_ID);

            // The RelativeLayout is a ViewGroup, so on any API it is passed to the scene without
            // the extra FrameLayout wrapper.
            initProgressScene(rlProgressContent);
        }
    }

    @Keep
    public void initProgressScene(View progress) {

        if (!isContentSceneTransitionEnabledInter()) {
            // bezposredni layout bez progresu
            this._progressScene = null;
        } else if (UtilsObjects.isNull(this._progressScene)) {
            // Null when progress is not a ViewGroup; together with a pre-21 API that selects the
            // FrameLayout wrapper below.
            ViewGroup viewGroup = UtilsViewsBase.asViewGroup(progress);
            // if old transition we need to wrap inside viewgroup
            FrameLayout flProgressSceneView = UtilsObjects.isNull(viewGroup) &&
                    !isTransitionNewConstructFeatureAvailable() ? new FrameLayout(this) : null;
            if (UtilsObjects.nonNull(flProgressSceneView)) {
                flProgressSceneView.addView(progress);
                flProgressSceneView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                flProgressSceneView.setId(FL_PROGRESS_SCENE_VIEW_ID);
            }

            // May create the root and raise _sceneRootChanged; the root is only put on screen
            // later by setSceneRoot.
            ViewGroup sceneRoot = this.getSceneRoot();

            // From API 21 the view is used directly. Below that the view group itself, or the
            // wrapper built above, is passed.
            this._progressScene =
                    isTransitionNewConstructFeatureAvailable() ?
                            new Scene(sceneRoot, progress) :
                            /// old transition constructor deprecated(scene_root,viewgroup scene_layout)
                            new Scene(sceneRoot, UtilsObjects.nonNull(flProgressSceneView) ?
                                    flProgressSceneView : viewGroup);

            // The enter and exit actions run when TransitionManager enters or leaves this scene
            // and forward to the overridable hooks after logging.
            this._progressScene.setEnterAction(new Runnable() {
                @Keep
                @Override
                public void run() {
                    getBaseLogger().infoTagArg0("{}:ProgressScene ENTER", TAG_A_P);
                    onEnteredProgressScene();
                }


            });
            this._progressScene.setExitAction(new Runnable() {
                @Keep
                @Override
                public void run() {
                    getBaseLogger().infoTagArg0("{}:ProgressScene EXIT", TAG_A_P);
                    onExitedProgressScene();
                }
            });
            onProgressInit();
        }
    }



    /**
     * Empty hooks for subclasses, called from the progress scene's enter and exit actions.
     */
    @Keep
    protected void onEnteredProgressScene() {
    }

    @Keep
    protected void onExitedProgressScene() {
    }


    /**
     * Called once, right after a new progress scene and its actions are set up.
     */
    @Keep
    protected void onProgressInit() {
    }

    public ProgressActivity setProgressIndeterminateDrawable(IExtDrawable progresExtDrawable
            , boolean copy) {
        // With copy true the drawable is first duplicated for this activity, and a mutable copy is
        // always taken, so changes to the bar's drawable do not reach the caller's instance.
        Drawable iExtDrawable = UtilsThemes.getMutableDrawableCopy(
                copy ? UtilsThemes.copy(progresExtDrawable, this) : progresExtDrawable);
        // The boolean result is dropped so this overload can return the activity for chaining.
        setProgressIndeterminateDrawable(iExtDrawable);
        return this;
    }


    public boolean setProgressIndeterminateDrawable(Drawable drawable) {
        // Ensures the progress bar exists first; the result is false only when transitions are
        // disabled and no bar has been built.
        initProgressScene();
        boolean res = false;
        ProgressBar progressBar = this.getProgressBar();
        if(progressBar != null) {
            progressBar.setIndeterminateDrawable(drawable);
            res = true;
        }
        return res;
    }

    public boolean setProgressText(String txt) {
        // Same pattern as the drawable setter: build the views on demand, then report whether a
        // text view was there to update.
        initProgressScene();
        boolean res = false;
        TextView progressLayoutText = getProgressLayoutText();
        if(progressLayoutText != null) {
            progressLayoutText.setText(txt);
            res = true;
        }
        return res;
    }

    @Keep
    public void gotoContentSceneSync() {
        // Scene changes touch views, so off the UI thread nothing happens except an error log with
        // the thread and a trace.
        boolean uiThread = UtilsThread.isCurrentThreadUiThread();
        if (uiThread) {
            if (isContentSceneTransitionEnabledInter()) {
                boolean fNotNull1 = UtilsObjects.nonNull(this._contentScene);
                // Skipping when the content scene is already current avoids re-entering it, which
                // would rerun its enter action and the transition.
                boolean fNotSame1 = !isCurrentScene(this._contentScene);
                if (fNotNull1 && fNotSame1) {
                    TransitionManager.go(this._contentScene);
                } else {
                    getBaseLogger().warnTagArg0("{}:gotoContentSceneSync() skipped as CS[null/{}|same/{}]",
                            TAG_A_P, !fNotNull1, !fNotSame1);
                }
            }
        } else {
            getBaseLogger().errorTagArg0("{}:gotoContentSceneSync() failed as called from non UITHREAD {} / {}",
                    TAG_A_P, pl.torvavik.base.common.utils.threads.UtilsThread.getThreadIdentCurrent(),
                    StackTraceInfo.getLogTrace12());
        }
    }


    @Keep
    public void gotoContentScene(boolean force) {
        // Off the main looper, or when force is set, the switch is posted to a Handler on the
        // looper from UtilsLooper.ensureLooper(null); force lets a UI-thread caller defer the
        // switch until the current message has finished.
        boolean uiThread = UtilsThread.isMainLooper();
        if (!uiThread || force) {
            Handler handler = new Handler(UtilsLooper.ensureLooper(null));
            handler.post(new Runnable() {
                @Keep
                @Override
                public void run() {
                    gotoContentSceneSync();
                }
            });
        } else {
            gotoContentSceneSync();
        }

    }

    @Keep
    public void exitContentSceneSync() {
        // Scene.exit runs the exit action set in getContentScene only while this scene is current
        // on its root.
        if (isContentSceneTransitionEnabledInter() && UtilsObjects.nonNull(this._contentScene)) {
            this._contentScene.exit();
        }

    }

    @Keep
    public void gotoProgressScene(boolean force) {
        boolean uiThread = UtilsThread.isMainLooper();
        if (!uiThread || force) {
            Handler handler = new Handler(UtilsLooper.ensureLooper(null));
            handler.post(new Runnable() {
                @Keep
                @Override
                public void run() {
                    gotoProgressSceneSync();
                }
            });
        } else {
            gotoProgressSceneSync();
        }

    }


    @Keep
    public void  gotoProgressSceneSync() {
        boolean uiThread = UtilsThread.isCurrentThreadUiThread();
        if (uiThread) {
            // The progress scene and the root are prepared here, so calling this before any
            // content is set still puts the root on screen before the transition.
            this.initProgressScene();
            this.setSceneRoot();

            // The scene is null when transitions are disabled, which leads to the warning branch.
            boolean fNotNull = UtilsObjects.nonNull(this._progressScene);
            boolean fNotSame = !isCurrentScene(this._progressScene);

            if (fNotNull && fNotSame) {
                TransitionManager.go(this._progressScene);
            } else {
                getBaseLogger().warnTagArg0("{}:gotoProgressSceneSync() skipped as PS[null/{}|same/{}]",
                        TAG_A_P, !fNotNull, !fNotSame);
            }
        } else {
            getBaseLogger().errorTagArg0("{}:gotoProgressSceneSync() failed as called from non UITHREAD {} / {}",
                    TAG_A_P, pl.torvavik.base.common.utils.threads.UtilsThread.getThreadIdentCurrent(),
                    StackTraceInfo.getLogTrace12());
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Keep
    private boolean isCurrentScene(Scene scene) {
        // Reference equality against the scene the framework records as current on this scene's
        // root.
        Scene currentScene = getCurrentSceneOn(scene);
        return currentScene == scene;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Keep
    private Scene getCurrentSceneOn(Scene scene) {
        // A null scene gives a null root; if the reflective call fails, null is returned, so a
        // non-null scene counts as not current and the switch still happens.
        ViewGroup sceneRoot = UtilsObjects.nonNull(scene) ? scene.getSceneRoot() : null;
        // static Scene getCurrentScene(View)
        // via reflection
        Scene currentScene = UtilsReflections.invokeStaticForOrNull(Scene.class, "getCurrentScene",
                Scene.class, new Class[]{View.class}, new Object[]{sceneRoot});
        return currentScene;

    }


    @Keep
    private void setSceneRoot() {
        ViewGroup sceneRoot = this.getSceneRoot();
        if (this._sceneRootChanged) {
            this._sceneRootChanged = false;
            // Calls the superclass setContentView because this class's own override would send the
            // root back through the scene path.
            super.setContentView(sceneRoot);
            // Runs after the root is installed, so subclasses can adjust the new root while it is
            // attached; it is not called when the root is cleared because the flag is only
            // consumed here.
            onSceneRootChanged(sceneRoot);
        }
    }

    /**
     * Empty hook for subclasses; receives the root that was just installed.
     */
    @Keep
    protected void onSceneRootChanged(ViewGroup sceneRoot) {
    }

    @Keep
    public void exitProgressSceneSync() {
        if (isContentSceneTransitionEnabledInter() && UtilsObjects.nonNull(this._progressScene)) {
            // Runs the progress scene's exit action through Scene.exit, under the same conditions
            // as exitContentSceneSync.
            this._progressScene.exit();
        }

    }


    @Override
    public void setContentView(View view) {
        // Both overloads go through setContentViewScene, and a null layoutParams value later
        // selects the one-argument platform call.
        this.setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        this.setContentViewScene(view, layoutParams);
    }

    @Keep
    protected void setContentViewScene(View view, ViewGroup.LayoutParams layoutParams) {
        // A new content scene replaces the previous one each time; on the scene path layoutParams
        // are not used, as the scene fills the root.
        this._contentScene = this.getContentScene(view, layoutParams);
        if (UtilsObjects.nonNull(this._contentScene)) {
            // The root has to be installed before the switch; otherwise TransitionManager.go would
            // act on a root that is not yet the activity content.
            this.setSceneRoot();
            this.gotoContentSceneSync();
        } else if (UtilsObjects.isNull(layoutParams)) {
            // Transitions disabled: the view is set directly, with or without the supplied params.
            super.setContentView(view);
        } else {
            super.setContentView(view, layoutParams);
        }
    }

    @Keep
    public Scene getContentScene(final View view, ViewGroup.LayoutParams layoutParams) {
        Scene scene = null;
        // Returns null when transitions are disabled, which makes setContentViewScene fall back to
        // the platform call.
        if (isContentSceneTransitionEnabledInter()) {
            ViewGroup viewGroup = UtilsViewsBase.asViewGroup(view);
            // As for the progress scene, a non-group view is wrapped in a FrameLayout only on APIs
            // below 21, where a scene needs a ViewGroup layout.
            FrameLayout contentFl = UtilsObjects.isNull(viewGroup) &&
                    !isTransitionNewConstructFeatureAvailable() ?
                    new FrameLayout(this) : null;
            if (UtilsObjects.nonNull(contentFl)) {
                contentFl.addView(view);
                contentFl.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                contentFl.setId(FL_CONTENT_SCENE_VIEW_ID);
            }
            ViewGroup sceneRoot = getSceneRoot();

            // Every content scene shares the root from getSceneRoot, so the content and progress
            // scenes swap inside the same FrameLayout.
            scene =
                    isTransitionNewConstructFeatureAvailable() ?
                            new Scene(sceneRoot, view) :
                            /// old transition constructor deprecated(scene_root,viewgroup scene_layout)
                            new Scene(sceneRoot, UtilsObjects.nonNull(contentFl) ?
                                    contentFl : viewGroup);

            // The enter and exit actions log and call onEnteredContentScene or
            // onExitedContentScene when the transition enters or leaves this scene.
            scene.setEnterAction(new Runnable() {
                @Keep
                @Override
                public void run() {
                    getBaseLogger().infoTagArg0("{}:ContentScene ENTER", TAG_A_P);
                    onEnteredContentScene();
                }
            });
            scene.setExitAction(new Runnable() {
                @Keep
                @Override
                public void run() {
                    getBaseLogger().infoTagArg0("{}:ContentScene EXIT", TAG_A_P);
                    onExitedContentScene();
                }
            });
        }
        return scene;
    }

    /**
     * Empty hooks for subclasses, called when the content scene is entered or exited.
     */
    @Keep
    protected void onEnteredContentScene() {

    }

    @Keep
    protected void onExitedContentScene() {
    }
}
