/*
 * Holds one enum constant of type E, which get returns, and the static with method wraps the
 * constructor. A null constant throws NullPointerException at e.getClass().
 */
package pl.torvavik.projects.android.datezone.dao.usr;

public class CallerEnum<E extends Enum<E>> {

    private E _enum;

    public CallerEnum(E e) {
        if (Enum.class.isAssignableFrom(e.getClass())) {
            _enum = e;
        } else {
            throw new IllegalArgumentException("T must be an enumerated type");
        }
    }

    public E get() {
        return _enum;
    }

    public static <E extends Enum<E>> CallerEnum with(E e) {
        return new CallerEnum(e);
    }
}
