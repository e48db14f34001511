/*
 * Adapts the platform ActionBar API onto the library's own Toolbar widget, which may be null. Most
 * setters and getters check isToolbarPresent, then forward to the toolbar. Menu work takes one
 * path: invalidateOptionsMenu posts populateMenuRunnable, and populateOptionsMenu rebuilds the
 * toolbar menu through the wrapped window callback. Item clicks and navigation clicks come back to
 * that callback as onMenuItemSelected with feature 0. The shared state is the toolbar, the
 * ToolbarWindowCallback wrapper, the one-time menuPopulated flag and the visibility listener list.
 * A static colorizeToolbar helper tints the navigation icon, action icons, title, subtitle and
 * overflow button of any Toolbar.
 */
package pl.torvavik.base.android.widgets.toolbar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.ActionMenuView;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.menu.ChainableMenuItem;
import pl.torvavik.base.android.widgets.menu.MenuBuilder;
import pl.torvavik.base.android.widgets.menu.MenuPresenter;
import pl.torvavik.base.android.widgets.menu.SubMenuProvider;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuItem;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuItemView;
import pl.torvavik.base.android.window.WindowCallbackWrapper;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;

/* ActionBar implementation backed by a pl.torvavik.base.android.widgets.Toolbar */

public class ToolbarActionBar<A extends ActionBar,T extends Toolbar>
        extends ActionBar
        implements ToolbarActionBarDelegate<A,T> {


	/**
	 * Title of the home menu item built when the navigation icon is clicked; passing it non-null
	 * to setIconCallback is also what turns click handling on.
	 */
	private static final String homeTitle = "Home";


	/**
	 * Id given to that home item, so the window callback sees the same id as the platform home
	 * button, android.R.id.home.
	 */
	public static final int homeMenuItemId =  android.R.id.home;

	/**
	 * Becomes true the first time populateOptionsMenu installs the menu callbacks on the toolbar,
	 * and it is never reset, so the callbacks are installed once.
	 */
	private boolean menuPopulated;

	/**
	 * Listeners called by dispatchMenuVisibilityChanged. Being a list, it keeps duplicates, so a
	 * listener added twice is called twice per dispatch.
	 */
	private ArrayList<OnMenuVisibilityListener> menuVisibilityListeners =
			new ArrayList<>();

	/**
	 * One shared instance, so removeCallbacks can cancel an earlier post of the same runnable
	 * before a new one is queued.
	 */
	private final Runnable populateMenuRunnable = new Runnable() {
		@Override
		public void run() {
			populateOptionsMenu();
		}
	};


	/**
	 * Forwards toolbar menu item clicks to the wrapped window callback
	 */
	private final Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(ChainableMenuItem item) {
			// Feature id 0 is Window.FEATURE_OPTIONS_PANEL, so toolbar item clicks reach the
			// callback as options-menu selections.
			return wrappedWindowCallback.onMenuItemSelected(0, item);
		}
	};

	/**
	 * Assigned in initializeToolbar to a ToolbarWindowCallback around the caller's callback; every
	 * menu event in this class goes through this wrapper, not the raw callback.
	 */
	private Window.Callback wrappedWindowCallback;

	/**
	 * Theme's homeAsUpIndicator resource, resolved from the toolbar's context; setHeadsAsUp falls
	 * back to it when given 0. Stays 0 when there is no toolbar.
	 */
	private int homeAsUpIndicatorResId;

	/**
	 * May be null; each member that touches it first checks isToolbarPresent.
	 */
	private T toolBarWrapper;

	@Override
	public boolean isToolbarPresent()
	{
		return getToolBarWrapper()!=null;
	}

	@Override
	public T getToolBarWrapper() {
		return toolBarWrapper;
	}

	@Override
	public Window.Callback getWrappedWindowCallback() {
		return wrappedWindowCallback;
	}

	/**
	 * SOURCE retention means the compiler drops this annotation, so it cannot be seen at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ToolbarMarker {
	}


	/**
	 * The title may be null; it is passed straight to the toolbar's setTitle.
	 */
	public ToolbarActionBar(T toolbar, String title, Window.Callback windowCallback) {
		initializeToolbar(toolbar, title, windowCallback);
	}

	public ToolbarActionBar(T toolbar, Window.Callback windowCallback) {
		this(toolbar,null,windowCallback);
	}


	/**
	 * The toolbar is stored first because isToolbarPresent reads this field. The callback wrapper
	 * is built before the click listener is installed, so clicks always have a target.
	 */
	private void initializeToolbar(T toolbar, String title, Window.Callback windowCallback) {
		this.toolBarWrapper = toolbar;
		if(toolBarWrapper != null) {
			Context ctx = toolbar.getContext();
			homeAsUpIndicatorResId = UtilsResources.getResIdFromAttribute(ctx,R.attr.homeAsUpIndicator);
			if(Toolbar.class.isAssignableFrom(toolBarWrapper.getClass()));
		}
		this.wrappedWindowCallback =
				new ToolbarWindowCallback(windowCallback);
		if(isToolbarPresent()) {
			getToolBarWrapper().setOnMenuItemClickListener(menuItemClickListener);
			getToolBarWrapper().setTitle(title);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void setOverflowIconsBackgroundColor(@ColorInt int color){
		if(isToolbarPresent()) {
			getToolBarWrapper().setOverflowBackgroundColor(color);
		}
	}

	public void setTitleColor(int color){
		if(isToolbarPresent()) {
			getToolBarWrapper().setTitleTextColor(color);
		}
	}

	public void setSubtitleColor(int color){
		if(isToolbarPresent()) {
			getToolBarWrapper().setSubtitleTextColor(color);
		}
	}

	@Override
	public void setOverflowBackground(Drawable d){
		if(isToolbarPresent()) {
			getToolBarWrapper().setOverflowBackground(d);
		}
	}


	@Override
	public Context getThemedContext() {

		Context ctx =
				super.getThemedContext();

		// When the base action bar has no themed context, a wrapper is returned that borrows the
		// toolbar's context. Without a toolbar null is returned.
		if(ctx==null && isToolbarPresent()) {
			// The wrapper starts with no base context. Its first getResources call attaches the
			// toolbar's context. The null check lets it attach only once, since ContextWrapper
			// allows its base to be set a single time.
			ctx = new ContextThemeWrapper() {
				@Override
				protected void attachBaseContext(Context newBase) {
				    Context ctx = getBaseContext();
					if(ctx==null && isToolbarPresent()) {
						super.attachBaseContext(getToolBarWrapper().getContext());
					}
				}

				@Override
				public Resources getResources() {
					// Triggers the lazy attach; the argument is ignored by the override above, so
					// null is fine.
					attachBaseContext(null);
					return super.getResources();
				}
			};
		}
		return ctx;
	}

	@Override
	public View getCustomView() {
		return null;
	}

	@Override
	public void setCustomView(View view) {
		// Without explicit params the view gets wrap_content in both directions.
		setCustomView(view,
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setCustomView(View view, LayoutParams layoutParams) {
		if(view != null) {
			view.setLayoutParams(layoutParams);
		}
	}


	@Override
	public void setCustomView(@LayoutRes int resId) {
		if(isToolbarPresent()) {
			LayoutInflater inflater = LayoutInflater.from(getToolBarWrapper().getContext());
			// Inflating with a null parent drops the root's layout attributes, so the wrap_content
			// defaults from setCustomView(View) apply.
			setCustomView(inflater.inflate(resId, null));
		}
	}

	private void initializeToolbarView(T toolBar){
		if(toolBar!=null && toolBar.getChildCount()==0) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			FrameLayout frame = new FrameLayout(toolBar.getContext());
			frame.setLayoutParams(params);
			toolBar.addView(frame);
		}
	}

	/**
	 * Returns the first direct toolbar child that is a support or platform ActionMenuView, or null
	 * when there is none or no toolbar. Each check catches NoClassDefFoundError on its own, so a
	 * class missing at runtime only skips that check, and the other check still runs.
	 */
	@SuppressLint("NewApi")
    private ViewGroup getToolBarActionMenu(){
		ViewGroup menu = null;
		if(isToolbarPresent()) {
			T toolbar = getToolBarWrapper();
			View view;
			int cnt= toolbar.getChildCount();
			for(int i=0; i< cnt; i++) {
				view=toolbar.getChildAt(i);
				Class c = view.getClass();
				try {
					// support library ActionMenuView
					if (ActionMenuView.class.isAssignableFrom(c)) {
						menu = (ViewGroup) view;
						break;
					}
				}catch (NoClassDefFoundError e){
					menu=null;
				}
				try {
					// platform ActionMenuView
					if (android.widget.ActionMenuView.class.isAssignableFrom(c)) {
						menu = (ViewGroup) view;
						break;
					}
				}catch (NoClassDefFoundError e){
					menu=null;
				}
			}
		}
		return menu;
	}

	@Override
	public void setIcon(@DrawableRes int resId) {
		if(isToolbarPresent())
		getToolBarWrapper().setNavigationIcon(resId);
	}

	@Override
	public void setIcon(Drawable icon) {
		if(isToolbarPresent())
		getToolBarWrapper().setNavigationIcon(icon);
	}

	@Override
	public void setLogo(@DrawableRes int resId) {
		if(isToolbarPresent())
		getToolBarWrapper().setLogo(resId);
	}

	@Override
	public void setLogo(Drawable logo) {
		if(isToolbarPresent())
		getToolBarWrapper().setLogo(logo);
	}

	@Override
	public void setListNavigationCallbacks(SpinnerAdapter adapter,
			OnNavigationListener callback) {
		// Do nothing
	}

	@Override
	public void setSelectedNavigationItem(int position) {
		// Do nothing
	}

	@Override
	public int getSelectedNavigationIndex() {
		return -1;
	}

	@Override
	public int getNavigationItemCount() {
		return 0;
	}

	@Override
	public void setTitle(CharSequence title) {
		if(isToolbarPresent())
		getToolBarWrapper().setTitle(title);
	}

	@Override
	public void setTitle(@StringRes int resId) {
		if(isToolbarPresent())
		getToolBarWrapper().setTitle(resId);
	}

	@Override
	public void setSubtitle(CharSequence subtitle) {
		if(isToolbarPresent())
		getToolBarWrapper().setSubtitle(subtitle);
	}

	@Override
	public void setSubtitle(@StringRes int resId) {
		if(isToolbarPresent())
		getToolBarWrapper().setSubtitle(resId);
	}

	@Override
	public void setDisplayOptions(int options) {
		// A mask of -1 has every bit set, so the call covers all display option bits.
		setDisplayOptions(options, -1);
	}

	@Override
	public void setDisplayOptions(int options, int mask) {
	}

	@Override
	public void setDisplayUseLogoEnabled(boolean useLogo) {
		// Each toggle below sends just its own bit as the mask: useLogo true gives
		// (DISPLAY_USE_LOGO, DISPLAY_USE_LOGO), and false gives (0, DISPLAY_USE_LOGO), so the
		// other options are left as they are.
		setDisplayOptions(useLogo ? DISPLAY_USE_LOGO : 0, DISPLAY_USE_LOGO);
	}

	@Override
	public void setDisplayShowHomeEnabled(boolean showHome) {
		setDisplayOptions(showHome ? DISPLAY_SHOW_HOME : 0,
				DISPLAY_SHOW_HOME);
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		setDisplayOptions(showHomeAsUp ? DISPLAY_HOME_AS_UP : 0, DISPLAY_HOME_AS_UP);
	}

	@Override
	public void setDisplayShowTitleEnabled(boolean showTitle) {
		setDisplayOptions(showTitle ? DISPLAY_SHOW_TITLE : 0, DISPLAY_SHOW_TITLE);
	}

	@Override
	public void setDisplayShowCustomEnabled(boolean showCustom) {
		setDisplayOptions(showCustom ? DISPLAY_SHOW_CUSTOM : 0, DISPLAY_SHOW_CUSTOM);
	}


	@Override
	public void setBackgroundDrawable(@Nullable Drawable d) {
		if(isToolbarPresent())
		getToolBarWrapper().setBackgroundDrawable(d);
	}

	@Override
	public CharSequence getTitle() {
		return isToolbarPresent()? getToolBarWrapper().getTitle():null;
	}

	@Override
	public CharSequence getSubtitle() {
		return isToolbarPresent()? getToolBarWrapper().getSubtitle():null;
	}

	@Override
	public int getNavigationMode() {
		return NAVIGATION_MODE_STANDARD;
	}

	@Override
	public void setNavigationMode(int mode) {
		// Do nothing
	}

	@Override
	public int getDisplayOptions() {
		return 0;
	}

	@Override
	public ActionBar.Tab newTab() {
		return null;
	}

	@Override
	public void addTab(ActionBar.Tab tab) {
		// Do nothing
	}

	@Override
	public void addTab(ActionBar.Tab tab, boolean setSelected) {
		// Do nothing
	}

	@Override
	public void addTab(ActionBar.Tab tab, int position) {
		// Do nothing
	}

	@Override
	public void addTab(ActionBar.Tab tab, int position, boolean setSelected) {
		// Do nothing
	}

	@Override
	public void removeTab(ActionBar.Tab tab) {
		// Do nothing
	}

	@Override
	public void removeTabAt(int position) {
		// Do nothing
	}

	@Override
	public void removeAllTabs() {
		// Do nothing

	}

	@Override
	public void selectTab(ActionBar.Tab tab) {
		// Do nothing

	}

	@Override
	public ActionBar.Tab getSelectedTab() {
		return null;
	}

	@Override
	public ActionBar.Tab getTabAt(int index) {
		return null;
	}

	@Override
	public int getTabCount() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void show() {
		if(isToolbarPresent())
		getToolBarWrapper().setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		if(isToolbarPresent())
        getToolBarWrapper().setVisibility(View.GONE);
	}

	@Override
	public boolean isShowing() {
		// False without a toolbar, and also when it is INVISIBLE or GONE.
		return isToolbarPresent() && getToolBarWrapper().getVisibility() == View.VISIBLE;
	}


	@Override
	public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
		menuVisibilityListeners.add(listener);
	}

	@Override
	public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
		// Removes only the first matching entry when a listener was added more than once.
		menuVisibilityListeners.remove(listener);
	}

	@Override
	public void onDestroy() {
		// Drops a populate pass that invalidateOptionsMenu may still have queued, so it cannot run
		// after teardown.
		if(isToolbarPresent())
		getToolBarWrapper().removeCallbacks(populateMenuRunnable);
	}

	@Override
	public void setHomeAsUpIndicator(Drawable indicator) {
		setHomeAsUpIndicator(indicator,false);
	}

	/**
	 * Sets the icon, then installs the navigation click listener with the home title, so tapping
	 * the indicator reports the home item.
	 */
	@Override
	public void setHomeAsUpIndicator(Drawable indicator,boolean adjustViewBounds) {
		if(isToolbarPresent()) {
			T toolBar;
			(toolBar=getToolBarWrapper()).setNavigationIcon(indicator,adjustViewBounds);
			setIconCallback(toolBar, homeTitle);
		}
	}

	@Override
	public void setHomeAsUpIndicator(@DrawableRes int resId) {
		setHomeAsUpIndicator(resId,false);
	}

	/**
	 * Unlike the Drawable overload, this one only sets the icon and installs no click listener;
	 * setHeadsAsUp adds it.
	 */
	@Override
	public void setHomeAsUpIndicator(@DrawableRes int resId, boolean adjustViewBounds) {
		if(isToolbarPresent()) {
			T toolBar =
					getToolBarWrapper();
			toolBar.setNavigationIcon(resId, adjustViewBounds);
		}
	}

	/**
	 * With show true, an indicatorResource of 0 uses the theme's homeAsUpIndicatorResId. For
	 * example, setHeadsAsUp(true, 0, t, false) shows the theme arrow and wires the home click.
	 * With show false, the icon and the click handling are both removed.
	 */
	public void setHeadsAsUp(boolean show,int indicatorResource, String title,boolean adjustToBounds) {
		if(isToolbarPresent()) {
			T toolBar =
					getToolBarWrapper();
			setDisplayHomeAsUpEnabled(show);
			if (show) {
				setHomeAsUpIndicator(indicatorResource == 0 ? homeAsUpIndicatorResId : indicatorResource, adjustToBounds);
				setIconCallback(toolBar, homeTitle);
			}else {
				// Null resolves to the Drawable overload, which installs the home listener again;
				// the next line must come after it to take that listener off.
				setHomeAsUpIndicator(null);
					setIconCallback(toolBar,null);
			}

		}
	}

	// A null title removes the navigation click handling from the toolbar
	private void setIconCallback(T toolBar,final String title) {
		// A non-null title makes the toolbar clickable and focusable and installs a listener; a
		// null title undoes all three.
		if (title != null) {
			toolBar.setClickable(true);
			toolBar.setFocusable(true);
			toolBar.setNavigationOnClickListener(new View.OnClickListener() {
				public ActionMenuItem actionMenuItem;
				public CharSequence t = title;

				@Override
				public void onClick(View v) {
					// The home item is built on the first click from the clicked view's context,
					// then cached in the listener and reused on every later click.
					if (actionMenuItem == null) {
						actionMenuItem = new ActionMenuItem(v.getContext(), 0,
								homeMenuItemId, 0, 0, t);
					}
					// Reported with feature 0 and id android.R.id.home, on the same path as
					// toolbar menu item clicks.
					ToolbarActionBar.this.getWrappedWindowCallback().onMenuItemSelected(
							0, actionMenuItem);
				}
			});
		}else if (toolBar != null) {
			toolBar.setClickable(false);
			toolBar.setFocusable(false);
			toolBar.setNavigationOnClickListener(null);
		}
	}

	@Override
	public void setSizedTitle(CharSequence title, long sizeSP) {
		// One line here, two lines in setSizedTitle2Lines; the size is in sp.
		setSizedTitleMultiline(title,1,sizeSP);
	}

	@Override
	public void setSizedTitle2Lines(CharSequence title, long sizeSP) {
		setSizedTitleMultiline(title,2,sizeSP);
	}

	@Override
	public void setSizedTitleMultiline(CharSequence title, int maxLines, long sizeSP) {
		// The text is set before the size, and both steps are skipped when there is no toolbar.
		setTitle(title);
		setTitleSize(maxLines,sizeSP);
	}

	@Override
	public void setTitleSize(int maxLines,long titleSizeSP){
		if(isToolbarPresent())
		getToolBarWrapper().setMultilineTitle(maxLines,titleSizeSP);
	}

	@Override
	public void setSizedSubTitle(CharSequence title, long sizeSP) {
		setSizedSubTitleMultiline(title,1,sizeSP);
	}

	@Override
	public void setSizedSubTitle2Lines(CharSequence title, long sizeSP) {
		setSizedSubTitleMultiline(title,2,sizeSP);
	}

	@Override
	public void setSizedSubTitleMultiline(CharSequence title, int maxLines, long sizeSP) {
		setSubtitle(title);
		setSubtitleSize(maxLines, sizeSP);
	}
	public void setSubtitleSize(int maxLines,long titleSizeSP){
		if(isToolbarPresent())
		getToolBarWrapper().setMultilineSubTitle(maxLines,titleSizeSP);
	}

	@Override
	public boolean openOptionsMenu() {
		// False when there is no toolbar or the toolbar does not show its overflow menu.
		return isToolbarPresent() && getToolBarWrapper().showOverflowMenu();
	}

	/**
	 * Defers the menu rebuild to the next animation frame on the root view. The removeCallbacks
	 * call first means several calls in one frame collapse into a single populate pass. Returns
	 * true only when the pass was queued.
	 */
	@Override
	public boolean invalidateOptionsMenu() {
		if(isToolbarPresent()) {
			T toolBarWrapper = getToolBarWrapper();
			if (toolBarWrapper != null) {
				View v = toolBarWrapper.getRootView();
				if (v != null) {
					v.removeCallbacks(populateMenuRunnable);
					v.postOnAnimation(populateMenuRunnable);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean collapseActionView() {

		boolean result = false;

		// True only when an expanded action view existed and was collapsed.
		if (isToolbarPresent() && getToolBarWrapper().hasExpandedActionView()) {
			getToolBarWrapper().collapseActionView();
			result = true;
		}
		return result;
	}

	private void populateOptionsMenu() {
		if (!menuPopulated && isToolbarPresent()) {
			// The visibility and mode callbacks go onto the toolbar once, on the first pass.
			getToolBarWrapper().setMenuCallbacks(new MenuVisibilityCallback(), new MenuModeCallback());
			menuPopulated = true;
		}

		final SubMenuProvider             			menu =

				isToolbarPresent() ?
						getToolBarWrapper().getMenu() : null;

		// Item-change dispatch is paused while the menu is cleared and refilled, so observers get
		// one update when the finally block resumes it. The finally block also resumes dispatch if
		// a callback throws.
		final MenuBuilder mb = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
		if (mb != null) {
			mb.stopDispatchingItemsChanged();
		}
		try {
			if (menu != null) {
				menu.clear();
				// If onCreatePanelMenu returns false, onPreparePanel is skipped because of
				// short-circuiting. If either returns false, the menu is cleared and the toolbar
				// shows no items. onPreparePanel here runs ToolbarWindowCallback's preparation
				// step.
				if (wrappedWindowCallback != null && (
!(wrappedWindowCallback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) &&
						wrappedWindowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu))) && menu != null) {
					// Ditch the menu created above
					menu.clear();
				}
			}
		} finally {
			if (mb != null) {
				mb.startDispatchingItemsChanged();
			}
		}
	}




	@Override
	public boolean onMenuKeyEvent(KeyEvent event) {
		// Opens only on key up, yet returns true for both down and up, so the whole key sequence
		// is consumed.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			openOptionsMenu();
		}
		return true;
	}

	@Override
	public void dispatchMenuVisibilityChanged(boolean isVisible) {
		// Iterates a copy, so a listener that adds or removes listeners during its callback cannot
		// disturb the loop.
		final ArrayList<OnMenuVisibilityListener> listeners = new ArrayList<>(menuVisibilityListeners);
		final int count = listeners.size();
		for (int i = 0; i < count; i++) {
			listeners.get(i).onMenuVisibilityChanged(isVisible);
		}
	}

	private pl.torvavik.base.android.widgets.menu.SubMenuProvider toTorvavikMenu(Menu menu) {
		return null;
	}



    /**
     * Static tinting helper that walks the toolbar's direct children. MULTIPLY multiplies each
     * channel by the color: a white pixel becomes exactly toolbarIconsColor, and darker pixels get
     * darker. The navigation ImageButton is tinted at once, action item drawables through posted
     * runnables, and the overflow button through a layout listener.
     */
    public static void colorizeToolbar(Toolbar toolbarView,  int toolbarIconsColor, Activity activity) {

        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY);

        for(int i = 0; i < toolbarView.getChildCount(); i++) {

            final View v = toolbarView.getChildAt(i);

            //Step 1 : Changing the color of back button (or open drawer button).
            if(v instanceof ImageButton) {
                //Action Bar back button
                ((ImageButton)v).getDrawable().setColorFilter(colorFilter);
            }

            if(v instanceof pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView) {
                for(int j = 0; j < ((pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView)v).getChildCount(); j++) {

                    //Step 2: Changing the color of any ActionMenuViews - icons that are not back button, nor text, nor overflow menu icon.
                    final View innerView = ((pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView)v).getChildAt(j);

                    if(innerView instanceof ActionMenuItemView) {
                        int drawablesCount = ((ActionMenuItemView)innerView).getCompoundDrawables().length;
                        for(int k = 0; k < drawablesCount; k++) {
                            if(((ActionMenuItemView)innerView).getCompoundDrawables()[k] != null) {
                                // Copied into a final local because the anonymous Runnable can
                                // only capture effectively final variables.
                                final int finalK = k;

                                //The color filter is applied later, through the view's message queue.
                                innerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActionMenuItemView)innerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            //Step 3: Changing the color of title and subtitle.
            toolbarView.setTitleTextColor(toolbarIconsColor);
            toolbarView.setSubtitleTextColor(toolbarIconsColor);

            //Step 4: Changing the color of the Overflow Menu icon.
            setOverflowButtonColor(activity, colorFilter);
        }
    }

	@Override
	public void setOverflowIcon(@DrawableRes int drawableResId) {
		// A resource id of 0 yields a null drawable, which is passed on to clear the overflow
		// icon.
		if(isToolbarPresent()) {
			T bar = getToolBarWrapper();
			Context cx = bar.getContext();
			Drawable d =
					drawableResId != 0 ?
						cx.getResources().getDrawable(drawableResId) :
						null;
			getToolBarWrapper().setOverflowIcon(d);
		}
	}

	@Override
	public void setOverflowIcon(Drawable drawable) {
		if(isToolbarPresent()) {
			getToolBarWrapper().setOverflowIcon(drawable);
		}
	}

	//Changing the color of the Overflow Menu icon.
    private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<>();
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if(outViews.isEmpty()) {
                    return;
                }
                // The first match is taken as the overflow button and cast to ImageView.
                ImageView overflow=(ImageView)outViews.get(0);
                overflow.setColorFilter(colorFilter);
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
        // Before API 16 the removal method had the older name removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < 16)
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        else
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

	/**
	 * Window callback wrapper that prepares the toolbar's action menu.
	 */

	private class ToolbarWindowCallback extends WindowCallbackWrapper {

        public boolean isToolbarMenuPrepared() {
            return toolbarMenuPrepared;
        }

        /**
         * Once set true it stays true, so the preparation step stops running on later prepares.
         */
        private boolean toolbarMenuPrepared;

		public ToolbarWindowCallback(Window.Callback wrapped) {
			super(wrapped);
		}

		@Override
		public boolean onPreparePanel(int featureId, View view, Menu menu) {
			boolean result;
			// Preparation is tried only after the wrapped callback agrees to show the panel; its
			// result is returned unchanged.
			if((result=super.onPreparePanel(featureId,view,menu)) && !isToolbarMenuPrepared()) {
				prepareToolbarMenu(view,toTorvavikMenu(menu));
			}
			return result;
		}

		private ViewGroup getIconBar() {
			View customView = ToolbarActionBar.this.getCustomView();
			if(customView!=null && ViewGroup.class.isAssignableFrom(customView.getClass())) {
				ViewGroup grp = (ViewGroup) customView;
				grp.removeAllViews();
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				LinearLayout linear = new LinearLayout(ToolbarActionBar.this.getThemedContext());
				linear.setLayoutParams(params);
				grp.addView(linear);
				return grp;
			}else {
				return null;
			}
		}

        private int getRemainingToolbarSpace()
        {
            int count = 0;
            if(isToolbarPresent()) {
				T  toolbar = getToolBarWrapper();
                int cnt = toolbar.getChildCount();
                for(int i=0;i<cnt; i++) {
					View view = toolbar.getChildAt(i);
                    count += view.getMeasuredWidth();
                }
                count-=toolbar.getMeasuredWidth();
            }
            return count * -1;
        }

		/**
		 * Sets the prepared flag only when the toolbar has an ActionMenuView child; with no
		 * toolbar or no such child the flag stays as it was and is returned.
		 */
		private boolean prepareToolbarMenu(View view, SubMenuProvider menu) {
			ViewGroup bar = getToolBarActionMenu();
			if(bar!=null) {
				toolbarMenuPrepared = true;
			}
			return toolbarMenuPrepared;
		}

	}

	/**
	 * Passes menu mode changes on to the window callback, and reports item selections as not
	 * handled here.
	 */
	private final class MenuModeCallback implements MenuBuilder.Callback {
		@Override
		public boolean onMenuItemSelected(MenuBuilder menu, ChainableMenuItem item) {
			return false;
		}

		@Override
		public void onMenuModeChange(MenuBuilder menu) {
			if (wrappedWindowCallback != null) {
				// An overflow that is already showing is reported as closed. Otherwise the panel
				// is offered for preparation, and reported as opened only if prepare returns true.
				if (isToolbarPresent() && getToolBarWrapper().isOverflowMenuShowing()) {
					wrappedWindowCallback.onPanelClosed(Window.FEATURE_ACTION_BAR, menu);
				} else if (wrappedWindowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
					wrappedWindowCallback.onMenuOpened(Window.FEATURE_ACTION_BAR, menu);
				}
			}
		}
	}

	private final class MenuVisibilityCallback implements MenuPresenter.Callback {
		/**
		 * True only while onCloseMenu runs. If dismissing the popups leads back into onCloseMenu,
		 * the nested call returns at once, so onPanelClosed is sent only once per close.
		 */
		private boolean closing;

		@Override
		public boolean onOpenSubMenu(MenuBuilder subMenu) {
			boolean result;
			// True only when a window callback exists to be told that the submenu opened.
			if (wrappedWindowCallback != null) {
				wrappedWindowCallback.onMenuOpened(Window.FEATURE_ACTION_BAR, subMenu);
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
			if (closing) {
				return;
			}

			closing = true;
			if(isToolbarPresent())
			getToolBarWrapper().dismissPopupMenus();
			if (wrappedWindowCallback != null) {
				wrappedWindowCallback.onPanelClosed(Window.FEATURE_ACTION_BAR, menu);
			}
			closing = false;
		}
	}


}
