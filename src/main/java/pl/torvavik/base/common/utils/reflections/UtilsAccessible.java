/*
 * Sets a reflective member accessible or inaccessible as requested, skipping the call when the
 * nonNull check fails, and returns that same member.
 */
package pl.torvavik.base.common.utils.reflections;

import android.support.annotation.Keep;

import java.lang.reflect.AccessibleObject;

import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class UtilsAccessible {
    @Keep
    public static final AccessibleObject setAccessible(AccessibleObject member, boolean setAccessible) {
        if (UtilsObjects.nonNull(member)) {
            member.setAccessible(setAccessible);
        }
        return member;
    }
}
