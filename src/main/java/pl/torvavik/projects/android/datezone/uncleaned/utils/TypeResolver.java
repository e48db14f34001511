/*
 * Holds a Class passed to the constructor and returns it from getType. owner is set to this
 * instance, and create reads the type parameters declared on its runtime class.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.lang.reflect.TypeVariable;

public class TypeResolver<T> {
    private TypeResolver<T> owner;
    private T value;
    private Class type;

    @SuppressWarnings("unchecked")
    public TypeResolver(Class forClass) {
        type = forClass;
        owner = this;
    }

    public Class getType() {
        return type;
    }

    public void create() {
        TypeVariable<? extends Class<? extends TypeResolver>>[] vars = owner.getClass().getTypeParameters();
        if (vars.length > 0) {
            value = (T) vars.getClass();
        }
    }
}
