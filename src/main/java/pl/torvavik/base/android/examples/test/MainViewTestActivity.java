/*
 * Abstract test activity that builds a MainView holding one TEST button for a new action. Three
 * seconds after a successful guarded resume, it shows the advert header and fills the drawer with
 * test content. The button opens the preferred action view of the root view, if there is one.
 * Ex-entry items map to no payload, and the toolbar is returned unchanged.
 */
package pl.torvavik.base.android.examples.test;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import java.io.Serializable;
import java.util.Vector;

import pl.torvavik.base.android.activities.actionactivity.ActionsActivity;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.activities.actionactivity.exactionitem.ExActionMenuItem;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

public abstract class MainViewTestActivity extends
        ActionsActivity {


    @Override
    protected void onNewAction(int actionId,
                                  Bundle savedStateBundle) {
        MainView mainView = new MainView(this,true);
        Button testButton = new Button(mainView.getContext());
        testButton.setText("TEST");
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionView im = getPreferredActionView(getRootView());
                if(im!=null) {
                    im.openView();
                }
            }
        });
        mainView.getContentView().addView(testButton);
        // The button is added before setContentView, so the view installed as content already
        // holds it.
        setContentView(mainView);
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        // Runs 3000 ms later on the main view, after super has finished the resume handling.
        getMainView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityViewHost mainView = getMainView();
                mainView.getAdvertHeaderView().setVisibility(View.VISIBLE);
                // The header height is set to 100 px in place, on the header's existing layout
                // params.
                mainView.getAdvertHeaderView().getLayoutParams().height = 100;

                Vector<NavigationMenuItem> items = new Vector<>();
                items.add(new NavigationMenuItem(mainView.getContext(),"TEST", R.drawable.add_draw_32));

                // The adapter gets a one-item list; notifyDataSetChanged and invalidateViews then
                // make the drawer list redraw with it.
                NavigationMenuAdapter menuAdapter = new NavigationMenuAdapter(getSessionManager(),items);
                AbsListView lv = mainView.getMainDrawerListView();
                lv.setAdapter(menuAdapter);
                menuAdapter.notifyDataSetChanged();
                lv.invalidateViews();
            }
        },3000);

    }

    @Override
    protected Serializable getItemForExEntry(ExActionMenuItem item) {
        // Null means no serializable item is attached to any ex-action entry.
        return null;
    }

    @NonNull
    @Override
    public pl.torvavik.base.android.widgets.Toolbar setupActionsToolbar(@NonNull pl.torvavik.base.android.widgets.Toolbar actionToolbar) {
        return actionToolbar;
    }
}
