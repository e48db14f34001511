/*
 * Activity whose creation only defers to its base class; its registered-code request uses the
 * class and instance that getActivity() returns.
 */
package pl.torvavik.os.android.invite;

import android.os.Bundle;

import pl.torvavik.base.android.activities.BaseActivity;
import pl.torvavik.base.android.activities.FinishableActivity;

public class DeepLinkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        // The asker argument is ignored; a null getActivity() sends null for both arguments.
        return FinishableActivity.requestToGetActivityRegisteredCode(getActivity()!=null?getActivity().getClass():null,getActivity());
    }
}
