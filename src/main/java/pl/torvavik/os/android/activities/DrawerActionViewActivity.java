/*
 * Drawer-layout action activity whose hooks do nothing. onNewAction ignores every action, no item
 * is given for extended menu entries, and setupActionsToolbar returns null instead of a toolbar.
 */
package pl.torvavik.os.android.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;

import java.io.Serializable;

import pl.torvavik.base.android.activities.actionactivity.ActionsActivity;
import pl.torvavik.base.android.activities.actionactivity.exactionitem.ExActionMenuItem;
import pl.torvavik.base.android.widgets.Toolbar;

public class DrawerActionViewActivity extends ActionsActivity<DrawerLayout> {
    @Override
    protected void onNewAction(int nAction, Bundle args) {

    }

    @Override
    protected Serializable getItemForExEntry(ExActionMenuItem item) {
        return null;
    }

    @NonNull
    @Override
    public Toolbar setupActionsToolbar(@NonNull Toolbar toolbar) {
        return null;
    }
}
