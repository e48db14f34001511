/*
 * When run, turns touch input on a view off or on. DISABLED installs a listener that consumes
 * every event, and ENABLED removes the listener. setState changes what the next run does.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.view.MotionEvent;
import android.view.View;

public class TouchStateRunnable implements Runnable {
	
	public void setState(TouchState state) {
		this.state = state;
	}
	
	public TouchStateRunnable(View view) {
		this(view,TouchState.DISABLED);
	}
	
	public TouchStateRunnable(View view,TouchState state) {
		this.view = view;
		this.state = state;
	}
	
	private TouchState state;
	private View view;
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the event, so the view's own touch handling never sees it.
			return true;
		}
	}; 
	@Override
	public void run() {
		if(view == null) {
			throw new IllegalStateException("View can't be null");
		}
		// state must not be null, since equals is called on it.
		if(state.equals(TouchState.DISABLED)) {
			view.setOnTouchListener(touchListener);
		} else if(state.equals(TouchState.ENABLED)) {
			view.setOnTouchListener(null);
		}
	}
	
	public enum TouchState {
		ENABLED(true), DISABLED(false);
		private boolean value;
		private TouchState(boolean value) { 
			this.value = value;
		}
		
		protected boolean getBool() { return value; }
	}

}
