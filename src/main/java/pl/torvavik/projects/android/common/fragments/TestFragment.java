/*
 * A navigation fragment used as a test entry point. It supplies no pager pages and no context of
 * its own, titles itself "Test", and opens MainViewTestActivity once its guard view has been
 * created.
 */
package pl.torvavik.projects.android.common.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Vector;

import pl.torvavik.base.android.examples.test.MainViewTestActivity;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;

public class TestFragment extends NavigationFragment {
    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        return null;
    }

    @Override
    public String onGetTitle(Context context) {
        return "Test";
    }

    @Override
    public void onGuardViewCreatedSuccess(View guard_view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(guard_view, savedInstanceState);
        // start activity:
        startActivity(new Intent(getActivity(), MainViewTestActivity.class));
    }

    @Override
    public Context asContext() {
        return null;
    }
}
