/*
 * A plain Preference that remembers the view it last created and reports each bind to an optional
 * IOnPref listener, so outside code can reach or adjust the row view.
 */
package pl.torvavik.os.android.preferences;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewHoldablePreference extends Preference {
	/**
	 * The view from the latest onCreateView; it stays null until the first one and is not replaced
	 * when a view is reused for binding.
	 */
	private View _view;
	private IOnPref _onPrefListener;

	public void setIOnPref(IOnPref onPrefListener) {
		this._onPrefListener = onPrefListener;

	}

	public View getCurrentView() {
		return _view;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ViewHoldablePreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ViewHoldablePreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ViewHoldablePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewHoldablePreference(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		_view = super.onCreateView(parent);
		return _view;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Called after the superclass has filled in the view, so the listener's changes win over
		// default title and summary binding.
		if (_onPrefListener != null) {
			_onPrefListener.onBind(view);
		}
	}

	public interface IOnPref {
		void onBind(View view);
	}
}
