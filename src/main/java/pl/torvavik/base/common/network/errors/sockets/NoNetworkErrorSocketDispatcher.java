package pl.torvavik.base.common.network.errors.sockets;

import android.support.annotation.Keep;

import java.net.Socket;

import pl.torvavik.base.common.network.errors.NoNetworkErrorDispatcher;

/**
 * Implementacja dispatchera dla sockets
 */
@Keep
public abstract class NoNetworkErrorSocketDispatcher extends NoNetworkErrorDispatcher<Socket> {
}
