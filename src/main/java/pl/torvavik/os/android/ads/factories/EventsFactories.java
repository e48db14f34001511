/*
 * Resolves the events implementation through the static getEventsInstance(Context) of a class
 * loaded by name, and keeps the first successful result in a static field; until then each call
 * retries and returns null on failure.
 */
package pl.torvavik.os.android.ads.factories;

import android.content.Context;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.logging.EventsInterfaces;

public class EventsFactories {
    @Nullable
    private static EventsInterfaces _eventsInterface;

    @Nullable
    public static EventsInterfaces getEventsInterface(Context applicationContext) {
        if (_eventsInterface == null) {
            try {
                Class<?> eventsClass = Class.forName("pl.torvavik.os.android.logging.AnEvents");
                Object o = UtilsReflections.invokeStatic("getEventsInstance", eventsClass,
                        new Class[]{Context.class}, new Object[]{applicationContext});
                _eventsInterface = (EventsInterfaces) o;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _eventsInterface;
    }
}
