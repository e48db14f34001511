/*
 * GradientDrawable that takes another GradientDrawable's internal state by reflection and keeps
 * its own copy of the color array for getColors. The constructor reads the private mGradientState
 * field from the source and writes it into this instance. It then reads mGradientColors from that
 * state and passes it through setColors. A missing field or failed access is logged as a warning
 * rather than thrown. A source that is not a GradientDrawable is ignored.
 */
package pl.torvavik.os.android.gradient;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Field;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

public class GradientColorsDrawable extends GradientDrawable {

    /**
     * Holds the last array given to setColors or setColor, and stays null until one of them runs.
     */
    private int[] colors;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    public GradientColorsDrawable(Drawable drawable) {
        getLogger().debug("Building {} ...", getClass().getSimpleName());
        Class<GradientDrawable> c = GradientDrawable.class;
        Class<? extends Drawable> item = drawable.getClass();
        if (c.isAssignableFrom(item)) {
            // The same state object reference is then held by both drawables.
            Object mGradientState = getGradientState((GradientDrawable) drawable);
            setGradientState(this,mGradientState);
        }
    }

    private void updateColorsInternal(Object mGradientState) throws NoSuchFieldException, IllegalAccessException {
        getLogger().debug("Updating color state of {} ...", getClass().getSimpleName());
        final Field fGradientColors = resolveField(resolveGradientState(), "mGradientColors");
        // setColors both records the array locally and hands it to the superclass.
        setColors((int[]) fGradientColors.get(mGradientState));
    }

    private Object getGradientState(GradientDrawable self)  {
        try {
            Field fieldGradientState = resolveField(GradientDrawable.class, "mGradientState");
            return fieldGradientState.get(self);
        } catch (NoSuchFieldException e) {
            getLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            getLogger().warn(e.getMessage());
        }
        return null;

    }

    private void setGradientState(GradientDrawable self, Object gradientState)  {
        try {
            Field fieldGradientState = resolveField(GradientDrawable.class, "mGradientState");
            fieldGradientState.set(self,gradientState);
            updateColorsInternal(gradientState);
        } catch (NoSuchFieldException e) {
            getLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            getLogger().warn(e.getMessage());
        }

    }

    @Override
    public int[] getColors() {
        return colors;
    }

    @Override
    public void setColor(int argb) {
        // A single color is stored as a one-element array, so getColors stays consistent with what
        // was set.
        colors = new int[] { argb };
        super.setColor(argb);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        super.setColors(colors);
    }

    private Class<?> resolveGradientState() {
        // The nested state class is matched by its simple name, GradientState. If nothing matches,
        // a RuntimeException is thrown, and the callers do not catch it.
        Class<?>[] classes = GradientDrawable.class.getDeclaredClasses();
        for (Class<?> singleClass : classes) {
            if (singleClass.getSimpleName().equals("GradientState")) {
                return singleClass;
            }
        }

        throw new RuntimeException("GradientState could not be found in current GradientDrawable implementation");
    }

    private Field resolveField(Class<?> source, String fieldName) throws SecurityException,
            NoSuchFieldException {
        Field declaredField = source.getDeclaredField(fieldName);
        UtilsAccessible.setAccessible(declaredField, true);
        return declaredField;
    }
}
