package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * The session contract users implement; it is {@link UserSession} under the name the
 * implementations use, so ISUser.getSession() may return either.
 */
@Keep
public interface IUserSession<C extends IContainer<C>> extends UserSession<C> {
}
