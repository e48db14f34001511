/*
 * Serves as the base for screens that run one "action" picked by an integer in the launching
 * intent, keeping screen orientation locked while the activity is in the foreground. It shows its
 * action items either in a bottom toolbar or in a navigation drawer, chosen by the settings'
 * profile-button-drawer flag, and caches the matching ActionView. Toolbar taps, drawer taps and
 * options-menu selections all end in onOptionsItemSelected. There each item becomes an
 * ExActionMenuItem carrying a subclass payload and is offered to onExActionMenuItem. If that hook
 * handles it, the item's post-action flags decide whether the view closes, the item is re-enabled
 * and the flags are reset.
 */
package pl.torvavik.base.android.activities.actionactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;

import pl.torvavik.base.android.activities.PagedActivity;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionDrawer;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionToolbar;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.activities.actionactivity.exactionitem.ExActionMenuItem;
import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.NavigationDrawer;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.menu.ChainableMenuItem;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.ForbiddenCall;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

public abstract class ActionsActivity<A extends View>
        extends PagedActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Returned when there is no intent, no extras, or no ACTION_KEY entry.
     */
    private static final int NO_ACTION = -1;
    private static final String ACTION_KEY = "actionKey";

    /**
     * Examples: a null intent gives -1; extras without "actionKey" give -1; extras holding
     * actionKey=3 give 3.
     */
    protected final int getActionFromIntent(Intent intent) {

        int action = NO_ACTION;
        Bundle bundle = intent != null ? intent.getExtras() : null;
        return bundle != null ? bundle.getInt(ACTION_KEY, NO_ACTION) : action;
    }


    /**
     * Its only caller here is onGuardCreateSuccess, which passes the intent's action once per
     * creation.
     */
    final void onNewActionInternal(int action, Bundle savedInstanceState){
        onNewAction(action,savedInstanceState);
    }

    /**
     * Receives the intent's action, which may be NO_ACTION (-1), and the saved state, which is
     * null on a first creation.
     */
    protected abstract void onNewAction(int action, Bundle savedInstanceState);

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);

        // The lock is set on create and resume and released on pause, so it holds only while the
        // activity is in the foreground.
        UtilsGraphics.lockScreenOrientation(this);
        getEventsInterface(this).sendScreen("ActionActivityOpened");
        // Runs after super and after the orientation lock, so the subclass starts its action with
        // the base setup done.
        onNewActionInternal(getActionFromIntent(getIntent()),savedInstanceState);
    }

    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        UtilsGraphics.unlockScreenOrientation(this);
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        UtilsGraphics.lockScreenOrientation(this);
    }

    /**
     * Flipping toggles toolbar visibility or drawer open state, depending on the cached view type;
     * returning true marks the selection consumed.
     */
    protected boolean onMoreActionClicked(@Nullable ActionView<A> preferredActionView) {
        preferredActionView.flipView();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);

        // The "more options" item becomes visible only if the inflated menu actually contains it.
        MenuItem moreOptions = menu.findItem(R.id.itemOpenActionView);
        // show more options
        if (moreOptions != null) moreOptions.setVisible(true);

        Toolbar actionToolbar = (Toolbar) findViewById(R.id.bottomToolbar);
        NavigationDrawer actionDrawerLayout = (NavigationDrawer) findViewById(MainView.DRAWER_LAYOUT_ID);

        ISettings settings = getSettings();

        // A missing settings object counts as the flag being off, so the toolbar layout is used.
        boolean drawerButtonPanel = settings!=null&& settings.isProfileButtonDrawerEnabled();

        if(!drawerButtonPanel) {
            setupActionsToolbarInternal(actionToolbar,actionDrawerLayout);
        } else {
            setupActionsDrawer(actionDrawerLayout, actionToolbar);
        }
        return result;
    }

    /**
     * The default reports "not handled", which makes onOptionsItemSelected fall through to the
     * superclass.
     */
    protected boolean onExActionMenuItem(ExActionMenuItem menuItem){
        return false;
    }

    /**
     * Creates the action view on the first call, using the same settings flag as
     * onCreateOptionsMenu so the view type matches the layout set up there. Later calls reuse the
     * cached view and apply a soft reset only if one was requested. The root view is replaced on
     * every call, so lookups by id follow the current layout.
     */
    @NonNull
    public ActionView<A> getPreferredActionView(View rootView) {
        ActionView<A> actionView = peekActionView();

        if (actionView == null) {

            ISettings settings = getSettings();

            boolean drawerButtonPanel = settings!=null&& settings.isProfileButtonDrawerEnabled();

            if(drawerButtonPanel) {
                actionView = (ActionView<A>)new ActionDrawer(MainView.DRAWER_LAYOUT_ID);
            } else {
                actionView = (ActionView<A>)new ActionToolbar(R.id.bottomToolbar);
            }
        } else {
            actionView.softResetState();
        }

        actionView.setRootView(rootView);
        // Checked before setActionView stores the view, so the callback fires only on the call
        // that created it.
        if (peekActionView() == null) {
            onPreferredActionViewCreated(actionView);
        }
        setActionView(actionView);

        return actionView;
    }

    private void setActionView(ActionView<A> actionView) {
        this.actionView = actionView;
    }

    /**
     * Empty hook whose annotation names the one method allowed to call it; an override can
     * configure a new view before it is cached.
     */
    @ForbiddenCall(value = "getPreferredActionView(View)")
    public void onPreferredActionViewCreated(ActionView<A> actionView) {
    }

    private ActionView<A> peekActionView() {
        return actionView;
    }

    /**
     * Null until the first getPreferredActionView call, then kept for the activity's lifetime.
     */
    @Nullable
    private ActionView<A> actionView;

    /**
     * The subclass fills in the toolbar; the returned toolbar must be non-null because its click
     * listener is set right away.
     */
    @NonNull
    public abstract Toolbar setupActionsToolbar(@NonNull Toolbar actionToolbar);

    /**
     * Locking the drawer closed stops it from being opened in toolbar mode; toolbar clicks go
     * through onMenuItemClick to onOptionsItemSelected.
     */
    protected final void setupActionsToolbarInternal(Toolbar actionsToolbar, NavigationDrawer actionsDrawerLayout) {
        if (actionsDrawerLayout != null) {
            actionsDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if (actionsToolbar != null) {
            Toolbar toolbar = setupActionsToolbar(actionsToolbar);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(ChainableMenuItem item) {
                    return ActionsActivity.this.onMenuItemClick(item);
                }
            });
        }
    }

    /**
     * In drawer mode the drawer is unlocked, and a click listener is installed only if the list
     * has none, so later onCreateOptionsMenu calls keep the first one.
     */
    protected final void setupActionsDrawer(@Nullable NavigationDrawer actionsDrawerLayout,
                                             @Nullable Toolbar actionsToolbar) {
        if (actionsDrawerLayout != null) {
            actionsDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ListView listView = (ListView) findViewById(MainView.DRAWER_LIST_ID);
            if (listView != null) {
                if (listView.getOnItemClickListener() == null)
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Adapter adapter = parent.getAdapter();
                            // Only lists backed by a NavigationAdapter are handled; taps on other
                            // adapters do nothing.
                            if (adapter!=null && NavigationAdapter.class.isAssignableFrom(adapter.getClass())) {
                                NavigationAdapter nadapter = ((NavigationAdapter) adapter);
                                NavigationMenuItem navigationMenuItem = nadapter
                                        .getItem(position);
                                // Taps on disabled items are ignored. A tapped item is disabled
                                // before dispatch, so repeat taps do nothing until it is
                                // re-enabled, which happens right away when the handler reports
                                // false.
                                if (navigationMenuItem.isEnabled()) {

                                    navigationMenuItem.setDisableButVisible();
                                    nadapter.notifyDataSetChanged();
                                    ExActionMenuItem exItem = new ExActionMenuItem(parent.getContext(), navigationMenuItem);
                                    if (!onMenuItemClick(exItem)) {
                                        getPreferredActionView(getRootView()).enableActionItem(exItem.getItemId());
                                    }
                                }
                            }

                        }
                    });

            }
        }
    }

    /**
     * Runs a navigation item's action as if it were tapped, but skips the enabled check and the
     * disable step of the drawer listener.
     */
    protected void fireMenuActionManual(Context ctx, NavigationMenuItem menuItem) {
        onMenuItemClick(new ExActionMenuItem(ctx, menuItem));
    }

    /**
     * Final, so every toolbar click takes the same path as an options-menu selection.
     */
    @Override
    public final boolean onMenuItemClick(ChainableMenuItem item) {
        return onOptionsItemSelected(item);
    }


    /**
     * Home finishes the activity and the "more options" item flips the action view. Any other item
     * is wrapped, given a payload and offered to onExActionMenuItem, with unhandled items passed
     * to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                finish();
                return true;
            } else {
                if (itemId == R.id.itemOpenActionView) {
                    return onMoreActionClicked(getPreferredActionView(getRootView()));
                }
            }
        }

        ExActionMenuItem exActionMenuItem;
        // Items already wrapped (drawer taps, fireMenuActionManual) are kept, so the payload lands
        // on their own NavigationMenuItem; plain items are copied by id, title and icon.
        if (ExActionMenuItem.class.isAssignableFrom(item.getClass())) {
            exActionMenuItem = (ExActionMenuItem) item;
        } else {
            exActionMenuItem = ExActionMenuItem.fromMenuItem(this, item);
        }

        //attach the sub-class specific item to the menu entry
        Serializable serializable = getItemForExEntry(exActionMenuItem);
        // The payload is stored on the item's NavigationMenuItem, so the hook can read it back
        // through getSerializable.
        exActionMenuItem.setSerializable(serializable);

        // on ex menu action fired
        boolean showTimeMenuEntry = onExActionMenuItem(exActionMenuItem);


        /**
         *
         * this is main logic
         * if handled apply the post action flags
         * if not handled pass to super.onOptionsItemSelected(item)
         *
         */

        if (showTimeMenuEntry) {
            // With default flags (close true, enable false, reset true) a handled item closes the
            // view, stays disabled and has its flags restored.
            boolean isCloseView = exActionMenuItem.isCloseViewAfterExAction();
            if (isCloseView) {
                getPreferredActionView(getRootView()).closeView();
            }

            boolean isEnabledAfterExAction= exActionMenuItem.isEnabledAfterExAction();
            if(isEnabledAfterExAction){
                // Re-enabling through the action view undoes the disable done by the drawer
                // listener; the toolbar variant skips permanently disabled ids.
                getPreferredActionView(getRootView()).enableActionItem(exActionMenuItem.getItemId());
            }


            // Reset comes last because the close and enable flags must be read before they are
            // restored; a reset also clears the payload.
            boolean isResetFlags = exActionMenuItem.isResetFlagsAfterExAction();
            if (isResetFlags) {
                exActionMenuItem.resetExActionFlags();
            }


            return true;
        }

        // Reached for null items and for items the hook did not handle.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The returned value is attached to the item before every dispatch and cleared when the item's
     * flags are reset.
     */
    protected abstract Serializable getItemForExEntry(ExActionMenuItem exActionMenuItem);

}
