/*
 * Declares two calls: one builds a view for a context and parent, and the other sets up that
 * view's elements.
 */
package pl.torvavik.base.android.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface InnerViewProvider {

	View getInnerView(Context context, ViewGroup parent);

	void setupInnerViewElements(ViewGroup parent, View view);

}
