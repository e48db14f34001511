/*
 * Annotation naming an entity in of that must stay in step with something else. The what and with
 * elements take the string constants held in WithWhat.
 */
package pl.torvavik.base.common.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public @interface KeepInSync {
    /**
     * Entity to keep sync
     * @return the entity to keep in sync
     */
    String of();

    /**
     * The WithWhat marker ties this string to the WithWhat constant set.
     */
    @WithWhat
    String what();

    @WithWhat
    String with();

    /**
     * Class retention keeps WithWhat in class files but leaves it unreadable by reflection at
     * runtime.
     */
    @Keep
    @Retention(RetentionPolicy.CLASS)
    public @interface WithWhat {
        String field = "field";
        String clazz = "class";
        String fieldName = "fieldName";
        String fieldValue = "fieldValue";
        String classValue = "classValue";
        String className = "className";
        String methodName = "methodName";
        String methodValue = "methodValue";
        String method = "method";
    }
}
