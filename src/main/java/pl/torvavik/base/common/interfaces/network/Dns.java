package pl.torvavik.base.common.interfaces.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * Resolves host names to addresses.
 */
public interface Dns {

    /**
     * The system resolver (InetAddress.getAllByName).
     */
    Dns SYSTEM = new Dns() {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }
            return Arrays.asList(InetAddress.getAllByName(hostname));
        }
    };

    /**
     * @return the addresses of hostname, at least one
     * @throws UnknownHostException when it can't be resolved
     */
    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
