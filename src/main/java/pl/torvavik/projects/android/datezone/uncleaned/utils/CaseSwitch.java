/*
 * Maps keys to actions, and SWITCH runs the action whose key equals the given object, or nothing
 * when none does. A null object throws NullPointerException once any case exists.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.util.HashMap;

public final class CaseSwitch<T> {
    private final HashMap<T, Runnable> cases = new HashMap<>(0);
    public void addCase(T object, Runnable action) {
        cases.put(object, action);
    }
    public void SWITCH(T object) {
        for (T t : cases.keySet()) {
            if (object.equals(t)) {
                cases.get(t).run();
                break;
            }
        }
    }
}
