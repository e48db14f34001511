/*
 * A Spinner that starts with nothing selected and shows a placeholder row until the user picks an
 * item. setAdapter keeps the caller's adapter and wraps it in a dynamic proxy. The proxy's handler
 * answers getView calls for negative positions itself and forwards all other calls to the wrapped
 * adapter. After handing the proxy to the superclass, setAdapter uses reflection to call private
 * AdapterView setters, which set both the next and the current selected position to -1. The
 * placeholder text comes from the item at that negative position when it is a BaseSpinnerItem, and
 * otherwise from the spinner's prompt.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.android.utils.views.UtilViews;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.SpinnerAdapterWithItems;

@Keep
public class NoDefaultSpinner extends Spinner {

    /**
     * Every instance without an id of its own gets this same id in its constructor, so a lookup
     * by this id returns the first matching spinner in the hierarchy.
     */
    public static final int NODEF_SPINNER_VIEW_DEFAULT_ID = UtilViews.generateViewId();

    /**
     * The adapter exactly as passed to setAdapter. The superclass holds only the proxy, so this
     * field is the way back to the caller's object.
     */
    private SpinnerAdapter _orgSpinnerAdapter;

    public SpinnerAdapter getOrgAdapter() {
        return _orgSpinnerAdapter;
    }

    /**
     * Returns the unwrapped adapter cast to SpinnerAdapterWithItems. It returns null when no
     * adapter has been set or when the adapter does not implement that interface.
     */
    public SpinnerAdapterWithItems getAsISSinnerItemAdapter() {
        SpinnerAdapterWithItems result = null;
        if (getOrgAdapter() != null &&
                SpinnerAdapterWithItems.class.isAssignableFrom(getOrgAdapter().getClass())) {
            result = (SpinnerAdapterWithItems) getOrgAdapter();
        }
        return result;
    }


    public NoDefaultSpinner(Context context) {
        this(context, null);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerStyle);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only a view whose id is still unset, for example one created in code, gets the shared
        // id. An id from XML is kept.
        if (getId() == View.NO_ID) {
            setId(NODEF_SPINNER_VIEW_DEFAULT_ID);
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        _orgSpinnerAdapter = orig;

        SpinnerAdapterWithItems adapter =
                newSpinnerItemAdapterProxy(orig);
        super.setAdapter(adapter);

        // -1 is AdapterView's invalid position. This must run after super.setAdapter, because the
        // superclass picks its own initial position there. With both positions at -1, the selected
        // view is requested for position -1, and the proxy answers that request with the
        // placeholder.
        int position = -1;
        // hack: initialize AdapterView's 'initial' position to "no selection"
        try {
            Method me;
            me = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            UtilsAccessible.setAccessible(me, true);
            me.invoke(this, position);

            me = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            UtilsAccessible.setAccessible(me, true);
            me.invoke(this, position);
        } catch (Exception e) {
            // Any reflection failure, such as a platform without these private methods, comes back
            // unchecked. setAdapter then fails instead of leaving a default selection in place.
            throw new RuntimeException(e);
        }
    }

    /**
     * The proxy exposes only SpinnerAdapterWithItems, whatever else the adapter implements. obj
     * must not be null, because calls are forwarded to it.
     */
    protected SpinnerAdapterWithItems newSpinnerItemAdapterProxy(SpinnerAdapter obj) {
        return (SpinnerAdapterWithItems) Proxy.newProxyInstance(SpinnerAdapterWithItems.class.getClassLoader(),
                new Class[]{SpinnerAdapterWithItems.class},
                new SpinnerAdapterProxy(obj));
    }


    /**
     * Width in pixels that the view's paint needs to draw the text, plus 5, truncated to int. It
     * is 0 when either argument is null.
     */
    private int getTextWidth(TextView v, String text) {
        float length = 0;
        if (text != null && v != null) {
            length = v.getPaint().measureText(text) + 5;
        }
        return (int) length;
    }

    private int getTextHeight(TextView v) {
        Paint.FontMetrics fm = null;
        if (v != null) {
            fm = v.getPaint().getFontMetrics();
        }
        float height = (fm != null) ? (fm.bottom - fm.top) : 0;
        return (int) (height);
    }

    private boolean forceSelection(Spinner spinner, int position, boolean animate) {
        boolean res = true;
        try {
            Field mOldSelectedPosition;
            String fname = "mOldSelectedPosition";
            mOldSelectedPosition = AdapterView.class.getDeclaredField(fname);
            UtilsAccessible.setAccessible(mOldSelectedPosition, true);
            mOldSelectedPosition.set(spinner, -2); //very invalid position

            String mname = "setSelectionInt";
            Method me = AbsSpinner.class.getDeclaredMethod(mname, int.class, boolean.class);
            UtilsAccessible.setAccessible(me, true);
            me.invoke(spinner, position, animate);
        } catch (Exception e) {
            res = false;
        }
        return res;
    }


    /**
     * Invocation handler behind the proxy adapter. The Method objects are looked up once, in the
     * constructor. A failed lookup throws RuntimeException, so setAdapter fails before the adapter
     * is installed.
     */
    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected SpinnerAdapter obj = null;

        protected Method getView;
        protected Method getSpinnerItems;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;
            try {
                // Looked up through SpinnerAdapter so that equals matches the Method object the
                // proxy passes to invoke for getView.
                getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
                getSpinnerItems = SpinnerItemAdapter.class.getDeclaredMethod("getSpinnerItems");
                UtilsAccessible.setAccessible(getSpinnerItems, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public Object invoke(Object proxy, Method m, Object[] args)
                throws Throwable {
            try {
                // Only getView with a negative position is answered locally. For example,
                // getView(-1, …) builds the placeholder, while getView(2, …) and every other
                // adapter call are invoked on obj with the original arguments.
                return m.equals(getView) && ((Integer) args[0]) < 0 ? getView(((Integer) args[0]), (View) args[1], (ViewGroup) args[2]) :
                        m.invoke(obj, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper, so callers see the exception the wrapped adapter
                // itself threw.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Inflates a new simple_spinner_item for every negative position. convertView is never
         * reused for the placeholder.
         */
        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {
            View v;
            if (position < 0) {
                String item = null;
                TextView tv = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(android.R.layout.simple_spinner_item, parent, false);
                v = tv;
                // The wrapped adapter is asked for the negative position itself, so an adapter can
                // supply its own placeholder by returning a BaseSpinnerItem there. Any other
                // result falls back to the prompt. With no prompt, the text stays null.
                Object itemObj = obj.getItem(position);
                BaseSpinnerItem spinnerItem = null;
                if (itemObj != null && BaseSpinnerItem.class.isAssignableFrom(itemObj.getClass())) {
                    spinnerItem = (BaseSpinnerItem) itemObj;
                }
                if (spinnerItem != null) {
                    item = spinnerItem.getItemText();
                } else {
                    if (getPrompt() != null) {
                        item = getPrompt().toString();
                    }
                }
                tv.setText(item);
                int w = getTextWidth(tv, item);
                ViewGroup.LayoutParams prm = tv.getLayoutParams();
                // measureByTextSize returns false, so w is always -1 (MATCH_PARENT). The measured
                // text width would only apply if that returned true and the text were non-null.
                w = measureByTextSize() && w != 0 ? w : -1;
                // useMinHeight returns false, so this is WRAP_CONTENT. Otherwise it would be 25dp
                // converted to pixels.
                int h = getHeight(tv.getContext());
                // Both branches give the view AbsListView.LayoutParams of w by h, whatever params
                // the inflated view had before.
                if (prm != null && AbsListView.LayoutParams.class.isAssignableFrom(prm.getClass())) {
                    tv.setLayoutParams(new AbsListView.LayoutParams(w, h));
                }
                else {
                    tv.setLayoutParams(new AbsListView.LayoutParams(w, h));
                }
            } else {
                v = obj.getView(position, convertView, parent);
            }
            return v;
        }

        private boolean measureByTextSize() {
            return false;
        }

        protected int getHeight(Context ctx) {
            return (useMinHeight() ? (int) AndroidConversions.dip2px(ctx, 25) : LayoutParams.WRAP_CONTENT);
        }

        private boolean useMinHeight() {
            return false;
        }
    }

}
