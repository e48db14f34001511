/*
 * Resolves host names from a table of host-to-IP entries and passes every other name to a fallback
 * resolver.
 */
package pl.torvavik.base.common.network.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.interfaces.network.Dns;

public class DnsOverride implements Dns {
    private Map<String, String> overrides = new HashMap();
    private final Dns fallback;

    public DnsOverride(Dns fallback) {
        super();
        this.fallback = fallback;
    }

    private void put(String host, String ip) {
        this.overrides.put(host, ip);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Keys are matched exactly and case-sensitively; a hit returns a one-element list from
        // InetAddress.getByName, which parses an IP literal without a query.
        String ipAddress = this.overrides.get(hostname);
        return ipAddress != null ? Arrays.asList(InetAddress.getByName(ipAddress)) : this.fallback.lookup(hostname);
    }

    public static DnsOverride build(Dns fallback, List<String> resolve) throws IllegalArgumentException {
        DnsOverride dns = new DnsOverride(fallback);

        // Each entry must be "host:ip" with exactly one colon, so an IPv6 literal is rejected; if
        // a host repeats, its last entry wins.
        for (String s : resolve) {
            String[] parts = s.split(":");
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid resolve string '" + s + "'");
            }

            dns.put(parts[0], parts[1]);
        }

        return dns;
    }
}
