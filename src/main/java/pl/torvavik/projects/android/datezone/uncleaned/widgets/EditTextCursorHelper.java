/*
 * Recolors an EditText's text cursor by reflection. It reads the cursor drawable resource id from
 * TextView, gets the private editor object, loads two copies of that drawable, tints both with
 * SRC_IN and writes them into the editor's cursor drawable field. The write is the only step that
 * changes the view, so a failure before it leaves the cursor untouched. The same EditText instance
 * is always returned, so calls can be chained.
 */
package pl.torvavik.projects.android.datezone.uncleaned.widgets;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

@SuppressWarnings({"deprecation", "JavaReflectionMemberAccess", "ResultOfMethodCallIgnored"})
public class EditTextCursorHelper {

    /*custom method for creating cursor with reflect! */
    public static EditText createEditTextCursor(EditText editText, int color) {
        // Catching Throwable rather than only reflection exceptions means missing or inaccessible
        // fields, a null editor or a bad resource id all end the attempt silently.
        try {
            // Holds a resource id, not a drawable; it comes from this instance's private TextView
            // field.
            int mCursorDrawable;
            // Get the cursor resource id
            {
                Field field;
                field = TextView.class.getDeclaredField("mCursorDrawableRes");
                UtilsAccessible.setAccessible(field,true);
                mCursorDrawable = field.getInt(editText);
            }

            // Get the editor
            Object editor;
            {
                Field field;
                // The editor object is what the next step reads and writes, and its class is found
                // at runtime, which is why that lookup goes through editor.getClass().
                field = TextView.class.getDeclaredField("mEditor");
                UtilsAccessible.setAccessible(field,true);
                editor = field.get(editText);
            }

            // Get the drawable and set a color filter
            Drawable[] drawables ;
            {


                Field field;
                // getDeclaredField sees only fields declared on that exact runtime class, not on
                // its superclasses, so a field inherited by the editor would not be found.
                field = editor.getClass().getDeclaredField("mCursorDrawable");
                UtilsAccessible.setAccessible(field,true);

				// Both elements are loaded from the same id, and both get the same tint below, so
				// the two entries match.
				drawables = new Drawable[]{
						editText.getContext().getResources().getDrawable(mCursorDrawable),
						editText.getContext().getResources().getDrawable(mCursorDrawable)
				};

                // SRC_IN keeps the drawable's alpha, and with it its shape, but replaces its color
                // with the given one.
                drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                // If the field is not a Drawable array, set throws an IllegalArgumentException,
                // which the catch absorbs, and the cursor keeps its old look.
                field.set(editor, drawables);
            }

        } catch (Throwable ignored) {
            // Nothing to do
        }
        return editText;
    }

}
