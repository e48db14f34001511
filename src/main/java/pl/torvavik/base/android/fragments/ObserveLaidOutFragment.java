/*
 * Calls an optional listener with the fragment itself once its view has been created. The setters
 * return this, cast to a type F chosen by the caller, so calls can be chained. Because of erasure,
 * a wrong F fails only at the caller's assignment.
 */
package pl.torvavik.base.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public abstract class ObserveLaidOutFragment extends Fragment {

    private OnFragmentLaidOutListener _laidOutListener;

    public interface OnFragmentLaidOutListener<F extends ObserveLaidOutFragment> {
        void onFragmentLaidOut(F fragment);
    }

    public <F extends ObserveLaidOutFragment>F setOnLaidOutListener(OnFragmentLaidOutListener laidOutListener) {
        _laidOutListener = laidOutListener;
        return (F)this;
    }

    public <F extends ObserveLaidOutFragment>F setArgumentsWithReturn(Bundle bundle) {
        setArguments(bundle);
        return (F)this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener runs after super, on every view creation, including when the view is
        // created again.
        if(_laidOutListener != null) {
            _laidOutListener.onFragmentLaidOut(this);
        }
    }
}
