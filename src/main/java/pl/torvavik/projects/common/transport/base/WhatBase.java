package pl.torvavik.projects.common.transport.base;

import android.support.annotation.Keep;

import pl.torvavik.os.job.ArgsGet;
import pl.torvavik.projects.common.transport.iface.IWhat;

/**
 * Transported data as named values: names and values share their indexes.
 *
 * @param <S> type of the values
 */
@Keep
public class WhatBase<S> extends ArgsGet<S, S> implements IWhat {

    @Keep
    public WhatBase(String[] argNames, S[] argValues) {
        super(argNames, argValues);
    }

    /**
     * The data as a named lookup.
     *
     * @param what the transported data
     * @return the lookup, or null when what is null or carries no named values
     */
    @Keep
    @SuppressWarnings("unchecked")
    public static ArgsGet<Object, Object> asArgGet(IWhat what) {
        return (what instanceof ArgsGet) ? (ArgsGet<Object, Object>) what : null;
    }
}
