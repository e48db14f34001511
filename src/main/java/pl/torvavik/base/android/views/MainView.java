package pl.torvavik.base.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import com.mopub.mobileads.MoPubView;

import java.util.Vector;

import pl.torvavik.base.android.activities.BaseActivity;
import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.IBaseActivity;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.android.annotations.res.StyleRes;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.LayoutRes;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

/**
 * {@link MainView} obiekt nakładki głównego widoku podpiętego do {@link android.app.Activity}.
 */
public class MainView extends FrameLayout implements ActivityViewHost {

    /**
     * Ids the main view gives its parts (see setBaseView, createDefNavDrawer, createDefToolbar).
     */
    public static final int MAIN_VIEW_ID = advertHeaderViewId;
    public static final int TOOLBAR_ID = advertFooterViewId;
    public static final int DRAWER_LAYOUT_ID = progressViewId;
    public static final int DRAWER_LIST_ID = rootViewId;
    public static final int NAV_LIST_ID = DRAWER_LIST_ID;

    private final Generator _generator;
    @NonNull
    private Toolbar _toolbar;
    @Nullable
    private NavigationDrawer _navDrawerLayout;
    @Nullable
    private FrameLayout _mainDrawerFrameLayout;
    @Nullable
    private AbsListView _mainDrawerLayoutListView;
    @NonNull
    private MoPubView _adsHeaderView;
    @Nullable
    private MoPubView _adFooterView;
    @NonNull
    private ImageView _bgIVLayout;
    private RelativeLayout _progressLayout;
    private boolean _progressPosted;
    @NonNull
    private RelativeLayout _rlHolder;
    @NonNull
    private RelativeLayout _rlContentViewHolder;
    private boolean _isTouchBlocked;
    // -3 means the toolbar alpha is left unchanged
    private int _toolBarAlfa = -3;
    private IExtDrawable _toolBarExDrawableBackground;

    private boolean _destroyed = false;



    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }


    public MainView setToolbarExDrawable(ISettings set) {
         // A null settings object or theme passes null, so the getters fall back to
         // ExtDrawable.getToolbar().
         setToolbarExDrawable(set!=null && set.getTheme()!=null ? set.getTheme().getToolbarExDrawable() : null);
         return this;
    }

    public @NonNull MainView createToolbarExDrawable(int toolBarBackgroundResId) {
        // Only stores the drawable. The toolbar and header advert keep their look until
        // setToolbarExDrawable is called.
        _toolBarExDrawableBackground = new ExtDrawable(toolBarBackgroundResId).build(getContext());
        return this;
    }

    public MainView setToolbarExDrawable(IExtDrawable drawable) {
        _toolBarExDrawableBackground=drawable;
        invalidateToolbar();
        invalidateAdvertView();
        return this;
    }

    private void invalidateToolbar() {
        Toolbar toolbar = getToolBar();
        if (toolbar!=null) {
            Drawable drawable = getMutableToolBarBackground();
            applyAlpha(drawable);
            toolbar.setBackground(drawable);
            toolbar.setTitleTextColor(getToolBarTitleColor());
        }
    }

    private void invalidateAdvertView() {
        MoPubView advertHeaderView = getAdvertHeaderView();
        if (advertHeaderView!=null) {
            // With a solid toolbar background the header advert gets the same background.
            // Otherwise it gets a color drawable from getAsNewColorDrawable.
            Drawable bgTempGetter = isSolidToolbar() ? getMutableToolBarBackground():
                    getMutableSolidColorDrawable();
            applyAlpha(bgTempGetter);
            advertHeaderView.setBackground(bgTempGetter);
        }
    }

    /**
     * A null drawable or the sentinel -3 leaves alpha untouched; otherwise the value goes to
     * Drawable.setAlpha, which takes 0 to 255.
     */
    private void applyAlpha(@Nullable Drawable mutableToolBarBackground) {
        if (mutableToolBarBackground!=null) {
            int alpha = getToolBarAlfa();
            if (alpha!=-3) {
                mutableToolBarBackground.setAlpha(alpha);
            }
        }
    }

    public TextView getProgressLayoutText() {
        return _progressLayout!=null ? (TextView)_progressLayout.findViewById(R.id.tvProgressText) : null;
    }

    public MainView setProgressIndeterminateDrawable(ISettings set) {
        setProgressIndeterminateDrawable(set!=null ? set.getProgressIndeterminateDrawable()
                : null);
        return this;
    }

    public boolean setProgressIndeterminateDrawable(Drawable indeterminateDrawable) {
        ProgressBar progressBar = getProgressBar();
        if (progressBar!=null) {
            progressBar.setIndeterminateDrawable(indeterminateDrawable);
            return true;
        }
        return false;
    }

    public boolean setProgressLayoutText(String text) {
        TextView progressLayoutText = getProgressLayoutText();
        if(progressLayoutText!=null) {
            progressLayoutText.setText(text);
            return true;
        }
        return false;
    }

    /**
     * Zwraca widok wskaźnika postępu.
     * @return The progress bar view.
     */
    public ProgressBar getProgressBar() {
        return _progressLayout!=null ? (ProgressBar)_progressLayout.
                findViewById(R.id.progressBar) : null;
    }

    /**
     * Zwraca dla housingowej {@link MainViewActivity}
     * hosta widoków podrzędnych layout.
     * rzutowany do {@link RelativeLayout}.
     * @return - {@link RelativeLayout}
     */
    @Override
    @NonNull
    public RelativeLayout getContentView() {
        return _rlContentViewHolder;
    }

    /**
     * Zwraca widok grupujący z podanym id znadującym się
     * w {@link MainView#getContentView()}
     * @param resId - id widoku
     * @return - grupujący widok.
     */
    @Override
    public ViewGroup getGroupViewInContentView(int resId) {
        RelativeLayout contentView = getContentView();
        // The search runs from this view, so any descendant with resId matches. A result that is
        // not a ViewGroup gives null.
        View ll = contentView != null ? findViewById(resId) :
                null;
        ll = ll != null && ViewGroup.class.isAssignableFrom(ll.getClass()) ?
                (ViewGroup) ll : null;
        return (ViewGroup) ll;
    }

    /**
     * Zwraca layout drawer'a w mainView.
     * @return - layout drawer'a lub null.
     */
    @Nullable
    public NavigationDrawer getMainDrawerLayout() {
        return _navDrawerLayout;
    }

    /**
     * Zwraca {@link FrameLayout} drawer'a, w którym umieszczany jest widok zawartości.
     * Get the drawer's {@link FrameLayout} that holds the content view.
     * @return {@link FrameLayout} lub null.
     */
    @Nullable
    public FrameLayout getMainDrawerFrameLayout() {
        try {
            if (_mainDrawerFrameLayout == null) {
                NavigationDrawer mainDrawerLayout = getMainDrawerLayout();
                // The first non-null lookup is cached and returned from then on without searching
                // again. A view with this id that is not a FrameLayout throws ClassCastException,
                // which is printed and leaves the result null.
                _mainDrawerFrameLayout = mainDrawerLayout != null ?
                        (FrameLayout) mainDrawerLayout.findViewById(toolbarId) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _mainDrawerFrameLayout;
    }

    /**
     * Zwraca {@link AbsListView} lub null w celu dodania listy w nim.
     * Get {@link AbsListView} lub null in which you have to put
     * {@link android.widget.ListAdapter }.
     * @return {@link AbsListView} lub null, gdy nie zdefiniowano.
     */
    @Override
    @Nullable
    public AbsListView getMainDrawerListView() {
        try {
            if (_mainDrawerLayoutListView == null) {
                NavigationDrawer mainDrawerLayout = getMainDrawerLayout();
                // Cached like the frame layout. A view with this id that is not an AbsListView is
                // caught and printed, leaving null.
                _mainDrawerLayoutListView = mainDrawerLayout != null ?
                        (AbsListView) mainDrawerLayout.findViewById(rootViewId) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _mainDrawerLayoutListView;
    }

    /**
     * Zwraca layout tła aktywności {@link MainViewActivity}
     * @return obiekt {@link ImageView}.
     */
    @NonNull
    protected ImageView getBgLayout() {
        return _bgIVLayout;
    }

    public MainView setBackground(ISettings set) {
        setBackground(set!=null ? set.getBackgroundDrawable(true) : null);
        return this;
    }

    /**
     * Ustawia tło {@link MainViewActivity} na zadane.
     * Set's Background to {@link MainViewActivity}.
     *
     * @param drawable - tło {@link Drawable}.
     */
    @Override
    public void setBackground(Drawable drawable) {
        // mutate() gives the drawable its own state, so later changes to it do not alter other
        // drawables loaded from the same resource. A null drawable clears the image.
        final Drawable d = drawable != null ? drawable.mutate() : null;
        ImageView bgLayout = getBgLayout();
        if (bgLayout != null) {
            bgLayout.setImageDrawable(d);
        }
    }

    /**
     * Zwraca obiekt {@link MoPubView} jako view reklamowy nagłówka.
     * @return obiekt {@link MoPubView}.
     */
    @Override
    @NonNull
    public MoPubView getAdvertHeaderView() {
        return _adsHeaderView;
    }

    /**
     * Zwraca obiekt {@link MoPubView} jako view reklamowy stopki.
     * @return obiekt {@link MoPubView} lub null gdy nie ustawiony.
     */
    @Override
    @Nullable
    public MoPubView getAdvertFooterView() {
        return _adFooterView;
    }

    /**
     * Zwraca obiekt {@link Toolbar} utowrzony w
     * konstruktorze.
     * @return obiekt {@link Toolbar}.
     */
    @Override
    @NonNull
    public Toolbar getToolBar() {
        return _toolbar;
    }

    /**
     * Ustawia flagę blokady.
     * Setting touch event blocker flag.
     */
    public void blockTouch() {
        this._isTouchBlocked = true;
    }

    /**
     * Ustawia flagę odblokowania.
     * Setting touch event unblocker flag.
     */
    public void unblockTouch() {
        this._isTouchBlocked = false;
    }

    /**
     * Tworzy nową instancję.
     * Creates a new instance.
     *
     * @param context - kontekst
     * @throws IllegalStateException when the {@link Generator} fails
     */
    public MainView(@NonNull Context context) {
        this(context, 0, true, false);
    }

    /**
     * Tworzy nową instancję.
     * Creates a new instance.
     *
     * @param context             - kontekst
     * @param addMainDrawerLayout - dodaj drawer menu główne
     * @throws IllegalStateException when the {@link Generator} fails
     */
    public MainView(@NonNull Context context, boolean addMainDrawerLayout) {
        this(context, 0, true, addMainDrawerLayout);
    }

    /**
     * Tworzy nową instancję.
     * Creates a new instance.
     *
     * @param context       - kontekst
     * @param childrenViewId    - id layout dodawany do layoutu głównego aktywności {@link MainViewActivity}
     * @throws IllegalStateException when the {@link Generator} fails
     */
    public MainView(@NonNull Context context, @LayoutRes int childrenViewId) {
        this(context, childrenViewId, true, false);
    }

    /**
     * Tworzy nową instancję.
     * Creates a new instance.
     *
     * @param context          - kontekst
     * @param childrenViewId       - id layout dodawany do layoutu głównego aktywności {@link MainViewActivity}
     * @param addMainDrawer    - dodaj drawer menu główne
     * @throws IllegalStateException when the {@link Generator} fails
     */
    public MainView(@NonNull Context context, @LayoutRes int childrenViewId,
                    boolean addMainDrawer) {
        this(context, childrenViewId, true, addMainDrawer);
    }

    /**
     * Tworzy nową instancję.
     * Creates a new instance.
     *
     * @param context          - kontekst
     * @param childrenViewId       - id layout dodawany do layoutu głównego aktywności {@link MainViewActivity}
     * @param isLLVisible      - flaga widoczności layout linearnego głównego
     * @param addMainDrawer    - dodaj drawer menu główne
     * @throws IllegalStateException when the {@link Generator} fails
     */
    public MainView(@NonNull Context context, @LayoutRes int childrenViewId,
                    boolean isLLVisible, boolean addMainDrawer) {
        super(context);
        this._generator = new Generator(context);
        // The FrameLayout then sizes itself only from children that are not GONE, so the hidden
        // progress layout does not count.
        this.setMeasureAllChildren(false);
        setBaseView();
        // The order sets the z-order of this FrameLayout. The background image is added first and
        // drawn under everything, then the progress layout, then the holder on top; this is why
        // showProgress hides the holder. Any InstantiationException from a step is rethrown as
        // IllegalStateException carrying only its message.
        try {
            // layout background
            this._bgIVLayout = createDefBgLayout(this);
            //progress layout
            this._progressLayout = createDefProgressLayout(this);
            // content
            this._rlHolder = createDefLLHolder(this, isLLVisible);
            // toolbar host
            this._toolbar = createDefToolbar(context, this._rlHolder, -1);
            //autobind toolbar with activity
            if (IActivity.class.isAssignableFrom(context.getClass())) {
                // Binding happens only when the context itself implements IActivity.
                // autoBindToolBar then binds only if the activity behind it is a BaseActivity.
                autoBindToolBar((IActivity) context);
            }
            // header reklamowy
            this._adsHeaderView = createDefHeaderAdvertView(this._rlHolder, R.color.startColor);
            // main drawer layout
            if (addMainDrawer) {
                // The drawer goes below the holder's last child, the header advert. It must exist
                // before the content holder, which is put into the drawer's frame layout found by
                // the id createDefNavDrawer assigns. Without a drawer the content goes straight
                // into the holder.
                this._navDrawerLayout = createDefNavDrawer(this._rlHolder);
                // The string is ARGB: alpha 0x66 is 102 of 255, about 40% black over the content
                // while the drawer is open.
                this.setDimOnDrawer("#66000000");
            }
            // rl content holder
            this._rlContentViewHolder = createDefContentLayout(addMainDrawer ?
                    this.getMainDrawerFrameLayout() : this._rlHolder);
            //dodaj layout potomka do aktywnooci.
            if (childrenViewId != 0) {
                this._generator.addAsLastToParentMatchWrap(this._rlContentViewHolder, childrenViewId);
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
        // unblock touches
        unblockTouch();
    }

    /**
     * Zwraca id ostatniego widoku podrzędnego.
     * Get's last child view id in parent if it has any.
     *
     * @param viewGroup host
     * @return last child view id, 0 if invalid.
     */
    private int getIdOfLastView(ViewGroup viewGroup) {
        int count = viewGroup != null ? viewGroup.getChildCount() - 1 : -1;
        // A null group and an empty group both give count -1 and yield 0; as a BELOW anchor, 0
        // sets no anchor. With three children, the id of the child at index 2 is returned.
        return count == -1 ? 0 : viewGroup.getChildAt(count).getId();
    }

    /**
     * Creates a new RelativeLayout with layout params placing it
     * below the last child of the parent.
     * Tworzy nowy {@link RelativeLayout} umieszczany
     * poniżej ostatniego widoku rodzica.
     *
     * @param parent - rodzic.
     */
    private RelativeLayout createRelLayoutAddAsLastChild(ViewGroup parent)
            throws InstantiationException {
        int last_id = getIdOfLastView(parent);
        return createRelLayoutAddAsChild(parent, last_id);
    }

    /**
     * Creates a new RelativeLayout and adds it as  rule bellow
     * bellowId if provided
     * Tworzy nowy {@link RelativeLayout} i dodaje go
     * w regule bellowId.
     *
     * @param parent  - rodzic.
     * @param bellowId - id apply as bellow general rule
     */
    private <T extends ViewGroup.LayoutParams> RelativeLayout createRelLayoutAddAsChild(ViewGroup parent,
                                                                                        int bellowId)
            throws InstantiationException {
        // The layout only gets params computed for parent; callers add it themselves. The
        // Generator's params are then forced to MATCH_PARENT in both directions.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        T lp = (T) this._generator.createLayoutParamsForViewOrThrowAddBellow(parent, bellowId);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        relativeLayout.setLayoutParams(lp);
        return relativeLayout;
    }

    /**
     * Creates the default content holder layout and adds it to the parent.
     * Tworzy layout hosta zawartości i dodaje go do rodzica.
     *
     * @param parentView - rodzic.
     */
    private RelativeLayout createDefContentLayout(ViewGroup parentView) {
        RelativeLayout rlContentViewHolder;
        // utwórz
        try {

            rlContentViewHolder = createRelLayoutAddAsLastChild(parentView);

        } catch (InstantiationException e) {
            // The fallback layout has no params, so addView gives it the parent's default params.
            rlContentViewHolder = new RelativeLayout(getContext());
            e.printStackTrace();
        }
        rlContentViewHolder.setId(groupViewId);
        parentView.addView(rlContentViewHolder);
        return rlContentViewHolder;
    }

    /**
     * Tworzy domyślny {@link NavigationDrawer} z widokiem {@link FrameLayout}
     * oraz listą {@link ListView} w miejscu widoku zawartości.
     * Adds a default navigation drawer layout into the parent of
     * {@link MainView#getContentView()}.
     *
     * @param navMenuVector navegation menu vector
     * @return is view added.
     */
    public boolean addDefNavDrawer(Vector<NavigationMenuItem> navMenuVector,
                                   ISessionManager sessionProvider,
                                   boolean reeattachContentView) {
        // The content holder is moved out of its parent, and the drawer is built in that former
        // parent below its last remaining child. With reeattachContentView the content goes into
        // the drawer's frame layout; otherwise it stays detached. Returns false only when the
        // Generator throws.
        RelativeLayout content = getContentView();
        // odczep content i dodaj do drawer layout
        ViewGroup p = detachViewFromParent(content);
        // utwórz drawer
        try {
            // utwórz layout
            this._navDrawerLayout = createDefNavDrawer(p);
            // gdy chcemy rezdtachować layout zawartości
            if (reeattachContentView) {
                // utwórz nowy layout
                ViewGroup.LayoutParams lp = this._generator.createLayoutParamsForViewOrThrowAddBellow(getContentView(),
                        getIdOfLastView(getMainDrawerFrameLayout()));
                content.setLayoutParams(lp);
                FrameLayout mainDrawerFrameLayout = getMainDrawerFrameLayout();
                if (mainDrawerFrameLayout != null) mainDrawerFrameLayout.addView(content);
            }
            // do tak ustawiony drawer dodaj jego listę oraz dodaj
            // adapter with navigation menu data.
            AbsListView l = getMainDrawerListView();
            if (l != null) {
                // ustaw adapter
                l.setAdapter(new NavigationMenuAdapter(sessionProvider, navMenuVector));
            }
            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Detaches a view from it's parent.
     * Odłącza widok od jego przełożonego rodzica.
     *
     * @param view - widok {@link View}
     * @return the former parent, or null if the view had no {@link ViewGroup} parent
     */

    private ViewGroup detachViewFromParent(ViewGroup view) {
        // removeViewInLayout detaches without requesting a layout pass. A null view, or a parent
        // that is not a ViewGroup, gives null and nothing is removed.
        ViewParent p = view != null ? view.getParent() : null;
        p = p != null && ViewGroup.class.isAssignableFrom(p.getClass()) ?
                (ViewGroup) p : null;
        if (p != null) {
            ((ViewGroup) p).removeViewInLayout(view);
        }
        return (ViewGroup) p;
    }

    /**
     * Creates host layout for provided parentView.
     * Tworzy host layout dla podanego rodzica.
     *
     * @param viewGroup - viewGroup
     */
    private NavigationDrawer createDefNavDrawer(ViewGroup viewGroup) throws InstantiationException {
        // utwórz layout
        NavigationDrawer drawerLayout = createDrawerLayout(viewGroup,
                getIdOfLastView(viewGroup));
        // The ids set below are the ones getMainDrawerFrameLayout and getMainDrawerListView search
        // for.
        if (drawerLayout != null) {

            // drawer ID
            drawerLayout.setId(progressViewId);

            // FrameLayout for the content
            FrameLayout mainDrawerFrameLayout = createDrawerFrameLayout();
            // FrameLayout id
            mainDrawerFrameLayout.setId(toolbarId);
            // add it to drawer layout
            drawerLayout.addView(mainDrawerFrameLayout);

            // The frame layout is added before the list. DrawerLayout expects the content view as
            // its first child and treats the child with START gravity, set in
            // createDrawerListViewLayout, as the drawer.
            AbsListView mainDrawerLayoutListView =
                    createDrawerListViewLayout(1);

            // id for list view
            mainDrawerLayoutListView.setId(rootViewId);
            // add it to drawer
            drawerLayout.addView(mainDrawerLayoutListView);
            // remove divider
            setDefaultNoDivider((ListView) mainDrawerLayoutListView);
            // add everything to parent
            viewGroup.addView(drawerLayout);

        }
        return drawerLayout;
    }

    /**
     * Sets default no divider list.
     * Ustawia domyślny brak dividera widoków.
     *
     * @param mainDrawerLayoutListView
     */
    private void setDefaultNoDivider(ListView mainDrawerLayoutListView) {
        mainDrawerLayoutListView.setDividerHeight(0);
        mainDrawerLayoutListView.setDivider(null);
    }

    @NonNull
    private NavigationDrawer createDrawerLayout(ViewGroup parentView, int bellowId)
            throws InstantiationException {
        NavigationDrawer drawerLayout = new NavigationDrawer(getContext());
        ViewGroup.LayoutParams lpDrawer = _generator.createLayoutParamsForViewOrThrowAddBellow(parentView,
                bellowId);
        lpDrawer.width = lpDrawer.MATCH_PARENT;
        lpDrawer.height = lpDrawer.MATCH_PARENT;
        drawerLayout.setLayoutParams(lpDrawer);
        return drawerLayout;
    }

    /**
     * Creates {@link RelativeLayout} from provided {@link android.view.ViewGroup.LayoutParams}
     *
     * @param layoutParams - {@link android.view.ViewGroup.LayoutParams}
     * @return new RelativeLayout within view group layout params.
     */
    private RelativeLayout createRelativeLayout(ViewGroup.LayoutParams layoutParams) {
        RelativeLayout rlFrameLayout = new RelativeLayout(getContext());
        rlFrameLayout.setLayoutParams(layoutParams);
        return rlFrameLayout;
    }

    @NonNull
    private FrameLayout createDrawerFrameLayout() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        DrawerLayout.LayoutParams lpDrawerFrameLayout = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(lpDrawerFrameLayout);
        return frameLayout;
    }

    @NonNull
    private AbsListView createDrawerListViewLayout(@StateCodes int measureMaxWidthMode) {
        ListViewWideAsChild drawerLayoutListView = new ListViewWideAsChild(getContext());
        DrawerLayout.LayoutParams lpDrawerListView = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.WRAP_CONTENT);

        // Gravity.START marks this list as the drawer panel; setNavListViewGravity can switch it
        // to END later.
        lpDrawerListView.gravity = Gravity.START;
        drawerLayoutListView.setLayoutParams(lpDrawerListView);

        // Single choice mode keeps at most one menu item checked.
        drawerLayoutListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return drawerLayoutListView;
    }

    /**
     * Sets Navigation ListView Gravity.
     *
     * @return is set.
     */
    @Override
    public boolean setNavListViewGravity(int gravity/*Gravity.START or Gravity.END*/) {
        boolean result;
        if (getMainDrawerListView() != null && getMainDrawerListView().getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = getMainDrawerListView().getLayoutParams();
            lp = (lp != null && DrawerLayout.LayoutParams.class.isAssignableFrom(lp.getClass())) ?
                    (DrawerLayout.LayoutParams) lp : null;
            // Only DrawerLayout.LayoutParams carry the gravity. True is returned whenever the list
            // and its params exist, whatever the params type.
            if (lp != null) {
                ((DrawerLayout.LayoutParams) lp).gravity = gravity;
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    void setDimOnDrawer(@OverlayColors String colorStr) {
        NavigationDrawer navDrawer = getMainDrawerLayout();
        if (navDrawer != null) {
            navDrawer.setScrimColor(Color.parseColor(colorStr));
        }
    }

    /**
     * Creates progress layout.
     * Tworzy layout progresu.
     *
     * @param viewGroup
     * @return layout of progress
     */
    private RelativeLayout createDefProgressLayout(ViewGroup viewGroup)
            throws InstantiationException, IllegalStateException {
            RelativeLayout progressLayout = createProgressLayout(viewGroup);
            progressLayout.setId(navigationViewId);
            progressLayout.setVisibility(View.GONE);
            viewGroup.addView(progressLayout);

        return progressLayout;
    }

    /**
     * Creates a progress layout.
     * Tworzy layout progresu.
     *
     * @param viewGroup
     * @return layout of progress
     */
    private RelativeLayout createProgressLayout(ViewGroup viewGroup)
            throws InstantiationException, IllegalStateException {
        RelativeLayout progressLayout = createRelLayoutAddAsLastChild(viewGroup);
        this._generator.getLayoutInflater().inflate(R.layout.progress_layout, progressLayout, true);
        return progressLayout;
    }

    /**
     * Tworzy layout-holder dla toolbara, reklamy nagłówka i zawartości.
     */
    private RelativeLayout createDefLLHolder(ViewGroup viewGroup, boolean setVisible)
            throws InstantiationException, IllegalStateException {
        RelativeLayout rlHolder = createRelLayoutAddAsLastChild(viewGroup);
        rlHolder.setId(headerViewId);
        viewGroup.addView(rlHolder);
        rlHolder.setVisibility(setVisible ? View.VISIBLE : View.GONE);
        return rlHolder;
    }

    /**
     * TWorzy layout strony dla tła aktywności.
     * wypełnia parenta by mógł być w nim umieszczony inny parent
     * itp...
     *
     * @param viewGroup - parent layout
     */
    private ImageView createDefBgLayout(ViewGroup viewGroup)
            throws InstantiationException, IllegalStateException {
        ImageView  bgIVLayout = createBgLayout(viewGroup);
        bgIVLayout.setId(footerViewId);
        viewGroup.addView(bgIVLayout);
        return bgIVLayout;

    }

    /**
     * TWorzy widok tła aktywności.
     * wypełnia parenta by mógł być w nim umieszczony inny parent
     * itp...
     * @param viewGroup - parent layout
     * @return
     * @throws InstantiationException
     * @throws IllegalStateException
     */
    private ImageView createBgLayout(ViewGroup viewGroup)
            throws InstantiationException, IllegalStateException {
        ImageView r = new ImageView(getContext());
        ViewGroup.LayoutParams lp = _generator.createLayoutParamsForViewOrThrowAddBellow(viewGroup,
                0);
        r.setLayoutParams(lp);
        r.setScaleType(ImageView.ScaleType.FIT_XY);
        return r;
    }

    /**
     * Ustawia bazowy widok aktywności.
     * Sets this view's id and layout params.
     */
    private void setBaseView() {
        setId(advertHeaderViewId);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Add's childView to parent with default layout params.
     * Dodaje widok potomka do parenta z podanymi domyślnymi parametrami.
     *
     * @param parent  - rodzic.
     * @param childView  - childView
     * @param belowId - id widoku, poniżej którego umieszczany jest potomek.
     */

    private void addChildBellowDefaultLayoutParams(ViewGroup parent, View childView, int belowId)
            throws InstantiationException {
        ViewGroup.LayoutParams lp = _generator.createLayoutParamsForViewOrThrowAddBellow(parent, belowId);
        lp.width = lp.MATCH_PARENT;
        lp.height = lp.WRAP_CONTENT;
        childView.setLayoutParams(lp);
    }

    /**
     * Dodaj widok potomka jako ostatnio dodany
     * based on it's parent last child id anchor ref,
     * and {@link RelativeLayout#BELOW} rule.
     *
     * @param parent  - viewgroup to add child view into.
     * @param childView - view to add.
     */
    protected boolean addViewAsParentLast(ViewGroup parent, View childView) {
        boolean addOk;
        try {
            // dodaj następne widoki w dół.
            int last_id = getIdOfLastView(parent);
            // The last id is read before addView, so the child is anchored to the previous last
            // child and not to itself. Params that are not RelativeLayout.LayoutParams are kept
            // unchanged, without a BELOW rule.
            ViewGroup.LayoutParams lp = childView.getLayoutParams();
            if (lp == null) {
                addChildBellowDefaultLayoutParams(parent, childView, last_id);
            } else {
                if (RelativeLayout.LayoutParams.class.
                        isAssignableFrom(lp.getClass())) {
                    ((RelativeLayout.LayoutParams) lp).
                            addRule(RelativeLayout.BELOW, last_id);
                }
            }
            parent.addView(childView);
            addOk = true;
        } catch (InstantiationException e) {
            e.printStackTrace();
            addOk = false;
        } catch (NullPointerException npx) {
            npx.printStackTrace();
            addOk = false;
        }
        return addOk;
    }

    /**
     * Dodaj widok do aktywności.
     *
     * @param childView - widok.
     * @return is view added.
     */
    @Override
    public boolean addToContentView(View childView) {
        RelativeLayout root = getContentView();
        return addViewAsParentLast(root, childView);
    }

    @Override
    public boolean addToContentView(View vToAdd, boolean forceReplace) {
        RelativeLayout root = getContentView();
        return forceReplace ? replaceView(root, vToAdd) : addViewAsParentLast(root, vToAdd);
    }

    private boolean replaceView(ViewGroup parent, View newView) {
        int id = newView != null ? newView.getId() : -1;
        boolean added;
        // A null view, or one without an id (-1), is appended below the last child.
        if ((id == -1)) {
            added = addViewAsParentLast(parent, newView);
        } else {
            removeViewInternal(parent, parent != null ? parent.findViewById(id) : null);
            added = addToContentView(newView);
        }
        return added;
    }

    private boolean removeViewInternal(ViewGroup parent, View child) {
        // Returns whether child was found in parent; a null parent counts as not found.
        int i = parent != null ? parent.indexOfChild(child) : -1;
        if (i >= 0) {
            parent.removeViewAt(i);
        }
        return i >= 0;
    }

    /**
     * Creates new advert view.
     * Tworzy widok reklamowy
     *
     * @param belowId - id widoku reguła addRule(BELOW,below_id)
     * @return
     */
    public MoPubView createAdvertView(int belowId) {
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, belowId);
        MoPubView adView = new MoPubView(getContext());
        // The advert starts GONE, so it takes no layout space until shown; BELOW places it under
        // the view with belowId.
        adView.setVisibility(View.GONE);
        adView.setLayoutParams(lp);
        return adView;
    }

    /**
     * Creates an AdView placed bellow the layout with given id and aligned to the parent bottom.
     * Utwórz AdView umieszczone poniżej podanego id layoutu.
     *
     * @param belowId - layout id to place bellow.
     * @return the created footer view.
     */
    protected MoPubView createAdvertFooterView(int belowId) {
        MoPubView adFooterView = createAdvertView(belowId);
        adFooterView.setId(drawerListViewId);
        ViewGroup.LayoutParams lp = adFooterView.getLayoutParams();
        lp = lp != null && RelativeLayout.LayoutParams.class.isAssignableFrom(lp.getClass()) ?
                (RelativeLayout.LayoutParams) lp : null;
        // Adds bottom alignment to the BELOW rule set by createAdvertView.
        if (lp != null) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return adFooterView;
    }

    /**
     * Dodaj widok do defaultowego parenta rozpoznawczego kontener reklam
     * i buduj linki reference bazując na rodzeniu FrameLayout->{List | adView }
     *
     * @param parentView - parent view to add adView
     * @return the footer adView, or null when parentView is null and no footer exists
     */
    @Override
    public MoPubView getAdvertFooterView(ViewGroup parentView) {
        // A null parentView changes nothing and returns the current footer, which may be null.
        // Otherwise every call builds a new footer, anchors it below parentView's last child and
        // adds it.
        if (parentView != null) {
            MoPubView adFooterView = getAdvertFooterView();
            if (adFooterView != null) {
                //removeFooter
                // get adview parent current
                ViewParent footerParent = adFooterView != null ? adFooterView.getParent() : null;
                footerParent = footerParent != null && ViewGroup.class.isAssignableFrom(footerParent.getClass()) ? (ViewGroup) footerParent : null;
                if (footerParent != null) {
                    ((ViewGroup) footerParent).removeView(adFooterView);
                }
                // When a footer existed, it and any view in parentView carrying the footer id are
                // removed first, so only one footer remains.
                View viewById = parentView.findViewById(drawerListViewId);
                if (viewById != null) {
                    parentView.removeView(viewById);
                }
            }
            int below_id = getIdOfLastView(parentView);

            // Create the adView.
            adFooterView = createAdvertFooterView(below_id);
            parentView.addView(adFooterView);
            _adFooterView = adFooterView;
        }
        return _adFooterView;
    }

    /**
     * Creates def header advert view and adds it to the view group.
     * Tworzy domyślny widok ogłoszeń.
     *
     * @param defBgColor - tło widoku (nieużywane)
     */
    public MoPubView createDefHeaderAdvertView(ViewGroup viewGroup, @ColorRes int defBgColor) {
        // Anchored below the view with advertFooterViewId, which createDefToolbar gives to the
        // toolbar, so the header sits under the toolbar. defBgColor is not used.
        MoPubView adsHeaderView = createAdvertView(advertFooterViewId);
        adsHeaderView.setId(contentViewId);
        viewGroup.addView(adsHeaderView);
        return adsHeaderView;
    }

    private Toolbar createDefToolbar(Context context, ViewGroup viewGroup, int height) {
        Toolbar toolbar = createToolbar(context, height);
        toolbar.setId(advertFooterViewId);
        viewGroup.addView(toolbar);
        this._toolbar = toolbar;
        invalidateToolbar();
        return toolbar;
    }

    private Toolbar createToolbar(Context context, int height) {
        ViewGroup.LayoutParams toolbarLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Toolbar toolbar = new Toolbar(context);
        // -1 keeps the default minimum height; the constructor always passes -1.
        if (height != -1) {
            toolbar.setMinimumHeight(height);
        }
        toolbar.setLayoutParams(toolbarLp);
        return toolbar;
    }

    /**
     * Wywoływane dla obsługi zdarzenias dotykowych.
     * Host for touch event operations.
     *
     * @return zawsze true, gdy blockada aktywna.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean superEvent = super.onTouchEvent(event);
        // super runs first, so normal press and click handling still happens. While blocked,
        // returning true consumes the event so it does not reach the parent. Only touches that no
        // child consumed get here, because interception is not overridden, so children still
        // receive touches while blocked.
        return _isTouchBlocked || superEvent;
    }

    /**
     * Włącza wszystkie komponenty wraz z parentem.
     * Enables whole MainView Components and parent htierarchy.
     */
    public void enableWithChildren() {
        Views.setViewAndChildrenEnabled(this, true);
    }

    /**
     * Wyłącza wszystkie komponenty wraz z parentem.
     * Disables whole MainView Components and parent htierarchy.
     */
    public void disableWithChildren() {
        Views.setViewAndChildrenEnabled(this, false);
    }

    public void gainTLFocus() {
        Views.setFocusBeforeDesc(this, true);
    }

    @Override
    public <A extends IBaseActivity> void
    autoBindToolBar(A toActivity) {
        Context ctx = toActivity.getActivity();
        Toolbar toolBar = getToolBar();
        if (BaseActivity.class.isAssignableFrom(ctx.getClass())) {
            bindToolBar((BaseActivity) ctx, toolBar);
        }
    }

    @Override
    public View findViewWithId(int id) {
        return  findViewById(id);
    }

    /**
     * Binds provided {@link Toolbar} to a {@link BaseActivity}.
     *
     * @param activity activity to bind the toolbar to
     * @param toolbar object type {@link Toolbar}
     */
    private void bindToolBar(BaseActivity activity, Toolbar toolbar) {
        activity.setToolbar(toolbar);
    }

    /**
     * Pokazuje widok progresu po opóźnieniu dla jego uszyskania z kolejki {@link Handler#postAtFrontOfQueue(Runnable)}
     */
    @Override
    public boolean postSetProgress(@StyleRes.StringRes int resId) {
        Context ctx = getContext();
        Resources resources = ctx != null ? ctx.getResources() : null;
        // getString throws Resources.NotFoundException for an unknown id. Without resources
        // nothing is posted and false is returned.
        return resources != null && postSetProgress(resources.getString(resId));
    }

    /**
     * Pokazuje widok progresu z komunikatem po opóźnieniu dla jego uszyskania z kolejki {@link Handler#postAtFrontOfQueue(Runnable)}
     */
    @Override
    public boolean postSetProgress(String text) {
        final String progText = text;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Skips the show when the flag was cleared after posting.
                if(_progressPosted) {
                    setProgressLayoutText(progText);
                    showProgress();
                }
            }
        };
        Handler handler = getHandler();
        // Once the view has a handler, the runnable goes to the front of its queue; before
        // attachment View.post holds it until the view is attached. The flag records whether
        // posting succeeded, and the runnable checks it. Clearing the flag in between, through
        // cancelPendingProgress or an earlier run of showProgress, turns a queued show into a
        // no-op.
        _progressPosted = handler != null? handler.postAtFrontOfQueue(r): post(r);
        return _progressPosted;
    }

    private void showProgress() {
        // animate
        animateProgress(true);
        if (_progressLayout != null) {
            _progressLayout.setVisibility(View.VISIBLE);
        }
        if (_rlHolder != null) {
            // The holder with the toolbar, header advert and content is hidden while progress
            // shows, since it lies above the progress layout. Clearing the flag makes any other
            // queued show runnable skip.
            _rlHolder.setVisibility(View.GONE);
        }
        _progressPosted = false;
    }

    private void animateProgress(boolean animate) {
        ProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            indeterminateDrawable = indeterminateDrawable != null &&
                    AnimationDrawable.class.isAssignableFrom(indeterminateDrawable.getClass()) ?
                    (AnimationDrawable) indeterminateDrawable : null;
            // Only an AnimationDrawable indeterminate drawable is started or stopped; any other
            // drawable is left to the ProgressBar.
            if(indeterminateDrawable!=null) {
                if (animate) {
                    ((AnimationDrawable) indeterminateDrawable).start();
                } else {
                    ((AnimationDrawable) indeterminateDrawable).stop();
                }
            }
        }
    }

    /**
     * Ukrywa widok progresu przekazując ten do kolejki.
     */
    @Override
    public boolean postHideProgress() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (_progressLayout != null) {
                    _progressLayout.setVisibility(View.GONE);
                }
                if (_rlHolder != null) {
                    // Always sets the holder VISIBLE, even when it was created hidden with
                    // isLLVisible false.
                    _rlHolder.setVisibility(View.VISIBLE);
                }
                animateProgress(false);
            }
        };
        Handler handler = getHandler();
        // Both progress runnables go to the front of the queue. A runnable posted later therefore
        // runs before an earlier one still waiting, so a show queued before this hide would run
        // after it. This hide clears _progressPosted so such a queued show is skipped.
        _progressPosted = false;
        return handler != null? handler.postAtFrontOfQueue(r): post(r);
    }

    public boolean isShowingProgress() {
        // _progressLayout is set in the constructor, which throws if it cannot be created.
        return this._progressLayout.getVisibility()== View.VISIBLE;
    }

    public void cancelPendingProgress() {
        this._progressPosted=false;
    }

    @Nullable
    public MainViewActivity getMainViewBaseActivity() {
        Activity a = getActivity();
        // Null when the activity is not a MainViewActivity.
        a = a != null && a instanceof MainViewActivity ? (MainViewActivity) a : null;
        return (MainViewActivity) a;
    }

    @Nullable
    public BaseActivity getBaseActivity() {
        Activity a = getActivity();
        a = a != null && a instanceof BaseActivity ? (BaseActivity) a : null;
        return (BaseActivity) a;
    }

    @Nullable
    protected Activity getActivity() {
        Context context = getContext();
        // A view can be created with a wrapping context such as ContextThemeWrapper, so wrappers
        // are unwrapped until an Activity is found. Returns null when the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Wywoływana gdy detectSwipe ma wysłać informację dal Aktywnoi, że wykryto detectSwipe
     * @param v widok
     * @param direction kierunek
     * @return
     */
    protected boolean dispatchOnSwipe(View v,int direction) {
        MainViewActivity baseActivity = getMainViewBaseActivity();
        // False when not hosted by a MainViewActivity; the event is passed with that activity's
        // own main view.
        return  baseActivity!=null && baseActivity.onSwipeEvent(baseActivity.getMainView(),direction);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    @Override
    public void destroyView() {
        // The flag makes repeated calls do nothing. It is set in finally, so the view counts as
        // destroyed even if an advert's destroy throws. Such an exception is only logged, and the
        // steps after it are skipped.
        if (!isDestroyed()) {
            try {
                MoPubView adsHeaderView = getAdvertHeaderView();
                if (adsHeaderView != null) {
                    adsHeaderView.destroy();
                    _adsHeaderView = null;
                }
                adsHeaderView = getAdvertFooterView();
                if (adsHeaderView != null) {
                    adsHeaderView.destroy();
                    _adFooterView = null;
                }
            } catch (Exception e) {
                getLogger().warn(e.getMessage());
            } finally {
                _destroyed = true;

            }

        }
    }

    public ActivityViewHost setIcon(int iconRes) {
        final Toolbar toolBar = getToolBar();
        if(toolBar!=null) {
            toolBar.setNavigationIcon(iconRes, true);
        }
        return this;
    }

    public Drawable getToolBarBackground() {
        // With no drawable set, the ExtDrawable.getToolbar() defaults are used. The title color,
        // mutable copy and solid color getters fall back the same way.
        return _toolBarExDrawableBackground !=null ?
                _toolBarExDrawableBackground.getDrawable()
                : ExtDrawable.getToolbar().getDrawable();
    }

    public int getToolBarTitleColor() {
        return _toolBarExDrawableBackground !=null ?
                _toolBarExDrawableBackground.getBoundedColor()
                : ExtDrawable.getToolbar().getBoundedColor();
    }

    public Drawable getMutableToolBarBackground() {
        return _toolBarExDrawableBackground !=null ?
                _toolBarExDrawableBackground.getDrawableMutableCopy()
                : ExtDrawable.getToolbar().getDrawableMutableCopy();
    }

    public int getToolBarAlfa() {
        return _toolBarAlfa;
    }

    public boolean isSolidToolbar() {
        return _toolBarExDrawableBackground !=null && _toolBarExDrawableBackground.isSolidDrawable();
    }

    public Drawable getMutableSolidColorDrawable() {
        return _toolBarExDrawableBackground !=null ?
                _toolBarExDrawableBackground.getAsNewColorDrawable(getContext(),0)
                : ExtDrawable.getToolbar().getAsNewColorDrawable(getContext(),0);
    }
}
