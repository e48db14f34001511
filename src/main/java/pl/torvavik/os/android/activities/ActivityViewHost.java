/*
 * Declares the contract a hosting view offers to activities and fragments. It covers the toolbar,
 * the content container, the drawer list, the advert views and the root view, plus posting of work
 * and progress updates and teardown through destroyView. It also carries shared constants, since
 * interface fields are implicitly public static final. Two nested annotation types serve only as
 * holders for colour strings and mode codes.
 */
package pl.torvavik.os.android.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mopub.mobileads.MoPubView;

import pl.torvavik.base.android.activities.IBaseActivity;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.annotations.LayoutRes;

public interface ActivityViewHost {
    int defaultRequestCode = 33;
    int unsetValue = -1;
    /**
     * unsetIndex is the same -1 as unsetValue, so the two are interchangeable in comparisons;
     * invalidPosition at -999 stays distinct from both.
     */
    int unsetIndex = unsetValue;
    int noneMode = 0;
    @LayoutRes
    int layoutResId = noneMode;
    int invalidId = -1;

    /**
     * Each view id below is assigned once, when the interface is first initialized, and then stays
     * fixed for the life of the process, so every implementation and caller sees the same ids.
     */
    int advertFooterViewId = UtilsViewsBase.generateViewId();
    int advertHeaderViewId = UtilsViewsBase.generateViewId();
    int contentViewId = UtilsViewsBase.generateViewId();
    int drawerListViewId = UtilsViewsBase.generateViewId();
    int footerViewId = UtilsViewsBase.generateViewId();
    int headerViewId = UtilsViewsBase.generateViewId();
    int progressViewId = UtilsViewsBase.generateViewId();
    int toolbarId = UtilsViewsBase.generateViewId();
    int rootViewId = UtilsViewsBase.generateViewId();
    int navigationViewId = UtilsViewsBase.generateViewId();
    int groupViewId = UtilsViewsBase.generateViewId();

    int invalidPosition = -999;

    @SuppressWarnings("NullableProblems")
    Toolbar getToolBar();

    void setBackground(@android.support.annotation.Nullable Drawable drawable);

    boolean addToContentView(View view);

    boolean addToContentView(View view, boolean resetCustomAgent);



    boolean postSetProgress(int mode);


    boolean post(Runnable action);

    boolean postDelayed(Runnable action, long delay);

    boolean postSetProgress(String url);

    boolean setNavListViewGravity(int gravity);

    @android.support.annotation.Nullable
    ViewGroup getContentView();

    @android.support.annotation.Nullable
    ViewGroup getGroupViewInContentView(int viewId);

    @android.support.annotation.Nullable
    AbsListView getMainDrawerListView();

    @android.support.annotation.Nullable
    MoPubView getAdvertFooterView();

    @android.support.annotation.Nullable
    MoPubView getAdvertFooterView(@android.support.annotation.Nullable ViewGroup activityView);

    @android.support.annotation.Nullable
    MoPubView getAdvertHeaderView();

    boolean postHideProgress();

    Context getContext();

    Resources getResources();

    View getRootView();

    void destroyView();

    <A extends IBaseActivity> void autoBindToolBar(@android.support.annotation.NonNull A activity);

    @SuppressWarnings("NullableProblems")
    @android.support.annotation.Nullable
    View findViewWithId(int id);


    @interface OverlayColors {
        /**
         * Colours are #AARRGGBB strings on black, with alpha rising from 00 through 33 and 66 to
         * 99; dimShadeColor reuses the medium value.
         */
        String transparentColor = "#00000000";
        String lightShadeColor = "#33000000";
        String mediumShadeColor = "#66000000";
        String darkShadeColor = "#99000000";
        String dimShadeColor = mediumShadeColor;
    }

    @interface StateCodes {
        int primaryMode = 1;
        int secondaryMode = 2;
    }
}
