/*
 * Base activity for screens built around a main view found by MainView.MAIN_VIEW_ID. It inflates
 * the options menu and routes log-out, full-screen, about and settings items to their actions. It
 * draws titles and subtitles through a ToolbarActionBar when the action bar is one. After a
 * guarded resume it applies the settings background and overflow styling. Settings come from the
 * session manager: getSettings throws on an unusable state, while the peek methods turn
 * IllegalStateException into null so callers can fall back.
 */
package pl.torvavik.projects.android.datezone.activities;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.NoSuchElementException;

import pl.torvavik.base.android.activities.TrackUserStateSessionActivityGuardedActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.activities.MainViewProvider;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.utils.WindowType;
import pl.torvavik.projects.android.datezone.uncleaned.utils.SessionDialogs;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class MainViewActivity extends TrackUserStateSessionActivityGuardedActivity
        implements MainViewProvider, SessionManager.SessionGuard.IExtendedSettingsGuarded {

    /**
     * Set to true by onGuardCreateSuccess; while true, each guarded resume re-applies the
     * background from settings.
     */
    private boolean defaultBg;

    @Nullable
    private View contentChildBeforeProgress;

    private View getContentViewChildBeforeProgress() {
        return contentChildBeforeProgress;
    }

    /**
     * Becomes true once a ToolbarActionBar has been found, so the overflow icon, background and
     * colours are applied at most once per activity instance.
     */
    private boolean defaultOverflowPropertiesSet;

    public void setDefaultBg(boolean setDefaultBg) {
        this.defaultBg = setDefaultBg ;
    }

    /**
     * Subclasses override this to supply their own menu; returning 0 makes onCreateOptionsMenu
     * fall back to R.menu.menu_home.
     */
    protected int getMenuIdToInflate() {
        return R.menu.menu_home;
    }

    /**
     * A long press on the log-out item opens the same session dialog as a tap, but passes true as
     * the last argument where onOptionsItemSelected passes false.
     */
    private View.OnLongClickListener logOutLongClickListener =  new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            new SessionDialogs(getActivityRegisteredCode()).showDialog(MainViewActivity.this, getSessionManager(), true);
            return true;
        }


    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu1) {

        // The super result is returned unchanged, so the inflation below does not decide whether
        // the menu is shown.
        boolean show = super.onCreateOptionsMenu(menu1);

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(getMenuIdToInflate()==0?R.menu.menu_home:getMenuIdToInflate(), menu1);

        final MenuItem logOutMit = menu1.findItem(R.id.itemLogOut);

        if (logOutMit != null) {


            final int itemId = logOutMit.getItemId();

            View needView = logOutMit.getActionView();
            boolean getViewNow = needView == null;

            if (getViewNow) {
                // action view is not available yet, attach the listener once the menu item view is laid out
                getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        // Searches the whole window for a view whose id equals the menu item id;
                        // until one exists, the listener stays registered and tries again on each
                        // layout.
                        View nowView = v.getRootView().findViewById(itemId);

                        if (nowView != null) {

                            nowView.setOnLongClickListener(logOutLongClickListener);

                            // Removing the listener once the view is wired stops it from being
                            // re-attached on every later layout pass.
                            v.removeOnLayoutChangeListener(this);
                        }

                    }
                });
            } else {
                needView.setOnLongClickListener(logOutLongClickListener);
            }

        }

        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean go=false;

        // A true result means the guard failed. All item handling is then skipped and false is
        // returned, leaving the selection unconsumed.
        if (SessionManager.guardExceptSession(this))
        {
            getLogger().error("Guard onOptionsItemSelected failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
        } else {
            // Handle item selection
            if (item != null) {

                int id1 = item.getItemId();

                if (id1 == R.id.itemLogOut) {
                    new SessionDialogs(getActivityRegisteredCode()).showDialog(MainViewActivity.this, getSessionManager(), false);
                    go = true;
                } else if (id1 == R.id.itemFullScreen) {
                    flipFullScreenState();
                    go = true;
                } else if (id1 == R.id.itemAbout) {

                    // Resolves the window type through its ABOUT_INFO id and shows the dialog it
                    // builds with the current settings.
                    WindowType.getById(WindowType.ABOUT_INFO.getId()).createDialog(this, getSettings()).show();
                    go = true;
                }else if (id1 == R.id.itemSettings) {
                    // peekSettings returns null instead of throwing when the session manager is
                    // not ready; that case shows an error dialog instead of the settings screen.
                    ISettings s = peekSettings();
                    if (s != null)
                        s.openSettings(this, 1112223333);
                    else {
                        ExtendedDialog.createThemedDialog(
                                this,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.cant_execute_action_as) + getResources().getString(R.string.session_manager_not_initialized_text)
                        ).setCancelableAll(true).show();
                    }
                    // The item counts as handled even when only the error dialog appeared.
                    go = true;
                } else {
                    go = super.onOptionsItemSelected(item);
                }
            }
        }
        return go;
    }

    protected void flipFullScreenState() {

        Window w = getWindow();

        WindowManager.LayoutParams lp = w.getAttributes();
        // A mask test on the window flags; the result picks whether the flag is cleared or set, so
        // each call flips the current state.
        boolean isFullScreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
               == WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (isFullScreen)
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏
        else
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
    }


    /**
     * Wraps getSessionManager and returns null where it throws IllegalStateException.
     */
    public ISessionManager peekSessionManager() throws IllegalStateException {
        ISessionManager sm = null;
        try {
            sm = getSessionManager();
        } catch (IllegalStateException ignored) {
        }
        return sm;
    }


    @Override
    public ISettings getSettings() throws IllegalStateException{
        ISessionManager sm = peekSessionManager();
        // On a passing guard the settings are fetched again through getSessionManager. Otherwise
        // the exception names the method two frames up the stack, to show which caller asked.
        if (SessionManager.guardNullOrIllegalSettings(sm,false)) {
            return getSessionManager().getSettings();
        }
        throw new IllegalStateException(
                "Settings in illegal state called by: " + StackTraceInfo.getInvoking2NdMethodName());
    }

    /**
     * Unlike getSettings, no guard is checked here: any settings object the session manager
     * returns is handed back, and null stands for an IllegalStateException.
     */
    public ISettings peekSettings() throws IllegalStateException{
        ISettings settings = null;
        try {
            settings = getSessionManager().getSettings();
        } catch (IllegalStateException ignored) {
        }
        return settings;
    }

    /**
     * Returns true only when a main view exists. The background it receives may be null when
     * settings are null, and an IllegalStateException from getSettings yields false.
     */
    public boolean setBackgroundFromSettings() {
        try {
            ISettings settings = getSettings();
            Drawable bg = settings != null ? settings.getBackgroundDrawable(true) : null;
            ActivityViewHost mainView = getMainView();
            if (mainView != null){
                mainView.setBackground(bg);
                return true;
            }
            return false;
        }catch (IllegalStateException ignored){

        }
        return false;
    }

    public View getRootView() {
        return getWindow().getDecorView().getRootView();
    }

    /**
     * Each setContentView override keeps the soft keyboard hidden once new content is installed.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        disableSoftKeyboardPopup();
    }

    /**
     * Left empty so Activity's default title handling does not run; titles are drawn through
     * setTitle(CharSequence, int, int) instead.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
    }

    public void setTitle(int resId, ISettings settings) {
        // Without settings the colour is -1. Size -1 leaves the toolbar title size unchanged.
        setTitle(getText(resId),settings != null ? settings.getToolbarTextColor() : -1 , -1);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitle(title,-1,-1);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    ////////////////////////////////////////////////////ACTION TITLE///////////////////////////////////////////////////////////////
    public void setTitle(CharSequence title, int color ,int size) {

        // Writes the title into the field named mTitle through ReflectionsBase, the field
        // Activity.getTitle() reads, because the usual title path is bypassed.
        ReflectionsBase.setRecursive(this,"mTitle",title);

        Window win = getWindow();
        if (win != null) {
            win.setTitle(title);
            // A colour of 0 leaves the window title colour as it is. A size of -1 leaves the
            // toolbar size unchanged; any other size is applied in dip, so 18 means 18dp.
            if (color != 0) {
                win.setTitleColor(color);
            }
        }
        // Null when the action bar is absent or is not a ToolbarActionBar; the toolbar part is
        // then skipped.
        ToolbarActionBar abar = getTBABNotTrow();
        if (abar != null) {
            abar.setTitle(title);
            if (size != -1)
                abar.setTitleSize(TypedValue.COMPLEX_UNIT_DIP,size);
        }

    }
    public void setTitle(int titleId,int size) {
        setTitle(getText(titleId),size);
    }

    public void setTitle(CharSequence title,int size) {
        setTitle(title,-1,size);
    }

    @Override
    public void setTitleColor(int textColor) {
        // Re-applies the current title so that only its colour changes.
        setTitle(getTitle(),textColor,-1);
    }

    public void setSubTitleColor(int textColor) {
        setSubTitle(textColor,-1);
    }
    ////////////////////////////////////////////////////ACTION SUB TITLE///////////////////////////////////////////////////////////////

    public void setSubTitle(CharSequence title,int color,int size) {

        // The subtitle text is set here, and colour and size are then handled by the two-argument
        // overload.
        ToolbarActionBar abar = getTBABNotTrow();

        if (abar != null)
            abar.setSubtitle(title);

        setSubTitle(color,size);
    }

    public void setSubTitle(int color,int size) {

        ToolbarActionBar abar = getTBABNotTrow();

        if (abar != null) {
            // As for the title, only 0 leaves the subtitle color unchanged.
            if (color != 0)
                abar.setSubtitleColor(color);
            if (size != -1)
                abar.setSubtitleSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        disableSoftKeyboardPopup();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams p) {
        super.setContentView(view, p);
        disableSoftKeyboardPopup();
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // first pass default bg
        setDefaultBg( true  );
    }

    @Override
    public String onLinerShow(Liner liner) {
        return null;
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        return false;
    }

    /**
     * When no action bar exists yet, the main view is asked to bind its toolbar and the lookup is
     * repeated. NoSuchElementException is thrown if there is still none.
     */
    public ActionBar getActionBarTryBind() throws NoSuchElementException {

        ActionBar ab = getActionBar();

        if (ab == null) {
            ActivityViewHost amv = getMainView();
            if (amv != null) {
                amv.autoBindToolBar(this);
                ab = getActionBar();
            }
        }

        if (ab == null)
            throw new NoSuchElementException("Main view ToolBar was not applied or some other bind error!");

        return getActionBar();
    }

    /**
     * The flag is set before getSettings is called. If getSettings throws IllegalStateException,
     * the exception propagates to the resume callback and these steps are not tried again on later
     * resumes.
     */
    void setDefaultOverflowProperties()
    {
        if (!isDefaultOverflowPropertiesSet() )
        {
            ToolbarActionBar tbab = getTBABNotTrow();

            if (tbab != null ) {

                defaultOverflowPropertiesSet = true;

                    setOverflowIcon(R.drawable.overflow_draw_32);
                    ISettings sett = getSettings();
                    setOverflowBackground(sett.getToolbarExDrawable() != null ? sett.getToolbarExDrawable().getDrawable() : null);
                    // Title and subtitle both take the toolbar text colour from settings.
                    setTitleColor(sett.getToolbarTextColor());
                    setSubTitleColor(sett.getToolbarTextColor());

            }
        }

    }

    /**
     * Returns null instead of throwing when the action bar is missing or not a ToolbarActionBar;
     * isAssignableFrom acts here as an instanceof check.
     */
    public ToolbarActionBar getTBAB() throws  NoSuchElementException {
        ToolbarActionBar tbb = null;
        ActionBar ab = getActionBar();
        if (ab != null && ToolbarActionBar.class.isAssignableFrom(ab.getClass()))
            tbb = (ToolbarActionBar) ab;
        return tbb;
    }

    /**
     * Lets callers skip toolbar work silently: a NoSuchElementException from getTBAB becomes null.
     */
    public ToolbarActionBar getTBABNotTrow() throws NoSuchElementException {

        ToolbarActionBar tbbNotTrow = null;
        try {
            tbbNotTrow = getTBAB();
        } catch (NoSuchElementException ex) {

        }
        return tbbNotTrow;
    }

    @Nullable
    @Override
    public ActivityViewHost getMainView() {
        // Looks the main view up by a fixed id under the decor root, so the result is null until a
        // layout holding that id is the content.
        return (ActivityViewHost) getRootView().findViewById(MainView.MAIN_VIEW_ID);
    }

    /**
     * A MainView is created with createResId and installed as content only when none is found;
     * installing it also hides the soft keyboard through the setContentView override.
     */
    @Nullable
    public ActivityViewHost getMainView(int createResId) {
        ActivityViewHost mv = getMainView();
        if (mv == null) {
            mv = new MainView(this, createResId);

            if (mv != null && View.class.isAssignableFrom(mv.getClass()))
                setContentView((View) mv);
        }
        return mv;

    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from opening when the window gains focus.
     */
    protected void disableSoftKeyboardPopup() {
        Window wnd = getWindow();
        if (wnd != null)
            wnd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {

        try {

            // A missing main view surfaces here as an exception, which is logged as a warning so
            // that super.onDestroy still runs.
            getMainView().destroyView();

        } catch (Exception e) {
            getLogger().warn("Error while tried destroy MainView: {}", e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        // A finishing activity skips the styling. The background follows defaultBg, and the
        // overflow setup runs until it has succeeded once.
        if (!isFinishing()) {
            if (defaultBg) {
               setBackgroundFromSettings();
            }
            setDefaultOverflowProperties();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    public void submitRunnableTask(Runnable task,int priority)
    {
        // Runs the task on the application's pooled executor at the given priority, off the
        // calling thread.
        PoolApp.pEx(this).execute(task,priority);
    }

    public boolean isDefaultOverflowPropertiesSet() {
        return defaultOverflowPropertiesSet;
    }


}
