package pl.torvavik.projects.common.transport.iface;

import android.support.annotation.Keep;

/**
 * Data side of a transport: the named values handed over with {@link IWho}. Receivers read them
 * through {@link pl.torvavik.projects.common.transport.base.WhatBase#asArgGet(IWhat)}.
 */
@Keep
public interface IWhat {
}
