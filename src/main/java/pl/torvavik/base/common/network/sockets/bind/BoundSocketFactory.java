/*
 * Creates sockets whose local end is bound to one chosen address, with the port picked by the
 * system, and delegates the actual creation to the default socket factory. byName finds that
 * address from a host name, an IP literal or a network interface name.
 */
package pl.torvavik.base.common.network.sockets.bind;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class BoundSocketFactory extends SocketFactory {
    private SocketFactory delegate = SocketFactory.getDefault();
    private InetAddress localAddress;

    public BoundSocketFactory(InetAddress localAddress) {
        this.localAddress = localAddress;
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket s = this.delegate.createSocket();
        try {
            // Port 0 requests an ephemeral port; if binding fails, the socket is closed before the
            // exception is rethrown, so it does not leak.
            s.bind(new InetSocketAddress(this.localAddress, 0));
        } catch (IOException e) {
            s.close();
            throw e;
        }
        return s;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Connecting overloads bind to the stored address with port 0.
        return this.delegate.createSocket(host, port, this.localAddress, 0);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return this.delegate.createSocket(host, port, this.localAddress, 0);
    }

    /**
     * Overloads that take a local address use the caller's address and ignore the stored one.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return this.delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return this.delegate.createSocket(address, port, localAddress, localPort);
    }

    public static SocketFactory byName(String name) throws SocketException {
        InetAddress localAddress;
        try {
            // The name is tried first as a host name or IP literal, which may trigger a DNS query;
            // only an UnknownHostException makes it be treated as an interface name.
            localAddress = InetAddress.getByName(name);
        } catch (UnknownHostException e) {
            NetworkInterface iface = NetworkInterface.getByName(name);
            if (iface == null || !iface.getInetAddresses().hasMoreElements()) {
                throw new SocketException("No host or interface address found for: " + name);
            }
            // Takes the first address the interface lists, which may be IPv4 or IPv6.
            localAddress = iface.getInetAddresses().nextElement();
        }

        return new BoundSocketFactory(localAddress);
    }
}
