/*
 * Empty marker interface that guarded types, such as the settings guard, extend.
 */
package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

@Keep
public interface IGuarded {
}
