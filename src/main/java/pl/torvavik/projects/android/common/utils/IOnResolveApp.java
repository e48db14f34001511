package pl.torvavik.projects.android.common.utils;

import android.content.pm.ResolveInfo;
import android.support.annotation.Keep;

/**
 * @param <T> type of resolve result
 */
@Keep
public interface IOnResolveApp<T> {
    /**
     * resolve resolveInfo to {@link T}
     * @param resolveInfo Resolve to T type
     * @return T
     */
    @Keep
    T resolveTo(ResolveInfo resolveInfo);
}
