package pl.torvavik.base.common.classes;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * An ArrayList whose {@link #toArray()} gives an array of its elements' own type instead of
 * Object[], so a generic caller can return it as T[]. The component type is the most specific
 * class that every element is an instance of (walking up from the first element's class); nulls
 * are skipped.
 */
public class TypeAwareArrayList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /**
     * @return the elements in an array of their common class; an Object[] when the list holds no
     * non-null element, as the type is then unknown
     */
    @Override
    @SuppressWarnings("unchecked")
    public T[] toArray() {
        Class<?> componentType = getElementsClass();
        if (componentType == null) {
            componentType = Object.class;
        }
        return toArray((T[]) Array.newInstance(componentType, size()));
    }

    /**
     * The most specific class of all non-null elements, or null when there is none.
     */
    private Class<?> getElementsClass() {
        Class<?> common = null;
        for (T element : this) {
            if (element == null) {
                continue;
            }
            if (common == null) {
                common = element.getClass();
            }
            while (!common.isInstance(element)) {
                common = common.getSuperclass();
            }
        }
        return common;
    }
}
