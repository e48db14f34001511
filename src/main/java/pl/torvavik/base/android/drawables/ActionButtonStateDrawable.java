/*
 * Builds a state list from an array of state entries. Each entry's drawable is loaded from
 * resources and registered with that same entry as its state spec, and is kept in _drawables at
 * the same index. A null array yields no states. isStateful always reports true, so the view keeps
 * sending state changes.
 */
package pl.torvavik.base.android.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class ActionButtonStateDrawable extends StateListDrawable {
    
    private final Drawable[] _drawables;
    int[][] _states;

    public ActionButtonStateDrawable(Context contexts, int[][] states) {
        _states = states;
        _drawables = new Drawable[_states != null ? _states.length : 0];
        for (int i = 0; i < _drawables.length; i++) {
            int[] state = _states[i];
            // the second entry of each state holds the drawable resource id
            int drawableResId = state[1];
            Drawable drawable = contexts.getResources().getDrawable(drawableResId);
            // The whole entry, including the resource id slot, is passed as the state spec.
            addState(state, drawable);
            _drawables[i] = drawable;
        }
    }

    @Override
    protected boolean onStateChange(int[] states) {

        if (_states != null) {
            for (int i = 0; i < _states.length; i++) {
                int[] state = _states[i];
                if (StateSet.stateSetMatches(state, states)) {
                    return super.onStateChange(states);
                }
            }

        }
        return super.onStateChange(states);
    }
    
    @Override
    public boolean isStateful() {
    	return true;
    }
}
