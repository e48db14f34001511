package pl.torvavik.base.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * <p/>
 * El boton de accion
 */
public class ActionButton extends ImageButton {
    /**
     * Constructor de objetos de clase ActionButton
     *
     * @param context contexto
     */
    public ActionButton(final Context context) {
        // All constructors up to API 20 funnel into the three-argument one with null attrs and
        // defStyle 0.
        this(context, null);
    }

    /**
     * Constructor de objetos de clase ActionButton
     *
     * @param context contexto
     * @param attrs   atributos
     */
    public ActionButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor de objetos de clase ActionButton
     *
     * @param context  contexto
     * @param attrs    atributos
     * @param defStyle estilo por defecto
     */
    public ActionButton(final Context context, final AttributeSet attrs,
                        final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor de objetos de clase ActionButton
     *
     * @param context      contexto
     * @param attrs        atributos
     * @param defStyleAttr estilo con atributos por defecto
     * @param defStyleRes  estilo de recurso por defecto
     */
    @TargetApi(21)
    public ActionButton(final Context context, final AttributeSet attrs,
                        final int defStyleAttr, final int defStyleRes) {
        // Callable only on API 21 and later, where ImageButton has the four-argument constructor.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Encuentra boton de accion
     *
     * @param view view donde buscar
     * @param abId id buscanego
     * @return ActionButton
     */
    static public ActionButton find(final View view, final int abId) {
        // Searches from the root of the view's hierarchy, so an ActionButton outside view's own
        // subtree is still found. Returns null for a null view, an absent id, or a view of another
        // type.
        View foundView;
        if (view != null) {
            foundView = view.getRootView();
        } else
            foundView = view;
        foundView = (foundView != null) ? foundView.findViewById(abId)
                : null;
        // isAssignableFrom also accepts subclasses, and the cast below cannot fail.
        foundView = (foundView != null && ActionButton.class
                .isAssignableFrom(foundView.getClass())) ? foundView : null;
        return (ActionButton) foundView;
    }
}
