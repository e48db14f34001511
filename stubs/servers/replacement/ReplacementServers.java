/*
 * Replacement servers (stand-ins): the outside hosts that the app talks to cannot be had here, so
 * this starts small working servers of our own on loopback, over TLS with the certificate that the
 * app's key store (res/raw/cert) trusts. One HTTPS listener serves every host name; the Host header
 * picks the server: the SMS gateway, the rewards / eCoins API, the client service (its api.php
 * goes to the API server, its other paths to ClientServiceServer), the dating website and the
 * payment stand-ins.
 * The host names reach this machine through stubs/hosts (-Djdk.net.hosts.file). A second, plain
 * HTTP listener serves only the picture hosts (imgcdn.*), which the code links with http://, and
 * the client service's unsecured host (unsec-*), where LogSender posts logs in its unsecured mode.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServers {

    /** The loopback address the servers listen on (-Dreplacement.address); stubs/hosts points the names there. */
    static final String ADDRESS = System.getProperty("replacement.address", "127.0.0.1");


    /** One request as the servers see it: host, query and form pairs, cookies, caller. */
    public static final class Request {
        public final String method;
        public final String host;
        /** The port named in the Host header (443 when none). */
        public final int port;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> cookies;
        public final String remoteIp;
        /** The body as sent (multipart uploads are read from it). */
        public final byte[] body;
        public final String contentType;
        /** The raw query, as sent ("" when there is none). */
        public final String rawQuery;
        /** The request's headers (names in any case). */
        public final com.sun.net.httpserver.Headers headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            port = h != null && h.matches(".*:\\d+$") ? Integer.parseInt(h.substring(h.lastIndexOf(':') + 1)) : 443;
            path = exchange.getRequestURI().getPath();
            rawQuery = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            query = pairs(rawQuery);
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            form = contentType.startsWith("multipart/") ? new LinkedHashMap<>()
                    : pairs(new String(body, StandardCharsets.UTF_8));
            cookies = new LinkedHashMap<>();
            String c = exchange.getRequestHeaders().getFirst("Cookie");
            if (c != null) {
                for (String part : c.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
            remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        /** A pair from the form, else from the query. */
        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }
    }

    /** What a server answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        /** Header lines in order; a name may repeat (Set-Cookie). */
        final java.util.List<String[]> headers = new java.util.ArrayList<>();

        public Reply(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply html(String body) {
            return new Reply(200, "text/html; charset=utf-8", body);
        }

        /** A redirect (302) to location. */
        public static Reply redirect(String location) {
            return new Reply(302, "text/html; charset=utf-8", "").header("Location", location);
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json; charset=utf-8", body);
        }

        public static Reply text(String body) {
            return new Reply(200, "text/plain; charset=utf-8", body);
        }

        public Reply header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        public boolean hasHeader(String name) {
            for (String[] h : headers) if (h[0].equalsIgnoreCase(name)) return true;
            return false;
        }
    }

    /** A replacement for one outside host. */
    public interface Server {
        Reply serve(Request request) throws Exception;
    }

    private static ReplacementServers running;

    private final HttpsServer https;
    /** Plain HTTP, for the picture hosts (the code links attachments with http://) and the unsecured log post. */
    private final HttpServer http;
    private final Map<String, Server> byHost = new LinkedHashMap<>();
    public final SmsGatewayServer gateway = new SmsGatewayServer();
    public final ApiServer api;
    public final PaymentsServer payments = new PaymentsServer();
    public final DatingSiteServer site;
    public final ClientServiceServer clientService;

    private ReplacementServers(int port, int httpPort, File dataDir) throws Exception {
        api = new ApiServer(dataDir);
        site = new DatingSiteServer(dataDir);
        clientService = new ClientServiceServer(dataDir, api, site, payments);
        // the client service's api.php is the API server's; its other paths are the client service's
        Server service = request -> request.path.endsWith("/api.php") ? api.serve(request) : clientService.serve(request);
        byHost.put("gateway.example", gateway);
        byHost.put("test.gateway.example", gateway);
        byHost.put("rewards-app.example", api);
        byHost.put("test.rewards-app.example", api);
        byHost.put("service.example", service);
        byHost.put("test.service.example", service);
        byHost.put("unsec-service.example", clientService);
        byHost.put("unsec-test.service.example", clientService);
        for (String name : site.hostNames()) byHost.put(name, site);
        for (String name : PaymentsServer.HOST_NAMES) byHost.put(name, payments);
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, port), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dataDir.getParentFile().getParentFile(), "tls/server.p12"))));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        HttpServer plain = null;
        if (httpPort > 0) {
            try {
                plain = HttpServer.create(new InetSocketAddress(ADDRESS, httpPort), 16);
            } catch (IOException e) {
                // pictures over http:// are a side line: the HTTPS servers run without them
                System.err.println("replacement servers: no plain HTTP on port " + httpPort + ": " + e.getMessage());
            }
        }
        if (plain != null) {
            http = plain;
            http.createContext("/", exchange -> {
                String h = exchange.getRequestHeaders().getFirst("Host");
                // nothing but pictures and the unsecured log post goes over plain HTTP
                if (h == null || !(h.startsWith("imgcdn.") || h.startsWith("img.cdn.") || h.startsWith("unsec-"))) {
                    exchange.sendResponseHeaders(403, -1);
                    exchange.close();
                    return;
                }
                handle(exchange);
            });
            http.setExecutor(Executors.newFixedThreadPool(2));
            http.start();
        } else {
            http = null;
        }
    }

    /**
     * Sets the JDK's own TLS up once with Robolectric's Conscrypt provider (first among the JVM's
     * providers under Robolectric) taken out for that moment: the JDK's TLS reads its named groups
     * once, Conscrypt cannot describe the binary curves among them, and that first read failing
     * would leave the servers' TLS broken for the whole JVM. Conscrypt is put back at once.
     */
    private static void prepareJdkTls() throws Exception {
        java.security.Provider[] providers = java.security.Security.getProviders();
        int at = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt") || providers[i].getName().equals("AndroidOpenSSL")) {
                at = i;
            }
        }
        if (at >= 0) java.security.Security.removeProvider(providers[at].getName());
        try {
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, null, null);
            tls.createSSLEngine();
        } finally {
            if (at >= 0) java.security.Security.insertProviderAt(providers[at], at + 1);
        }
    }

    /**
     * Starts the servers once for this JVM (HTTPS port: -Dreplacement.port, 443 by default; the
     * picture hosts' plain HTTP port: -Dreplacement.http.port, 80 by default, 0 for none).
     */
    public static synchronized ReplacementServers start() throws Exception {
        if (running == null) {
            prepareJdkTls();
            int port = Integer.getInteger("replacement.port", 443);
            int httpPort = Integer.getInteger("replacement.http.port", 80);
            running = new ReplacementServers(port, httpPort, new File(System.getProperty("replacement.data", "stubs/servers/data")));
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            if (running.http != null) running.http.stop(0);
            running = null;
        }
    }

    private static SSLContext sslContext(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Server server = byHost.get(request.host);
            reply = server == null ? new Reply(404, "text/plain", "unknown host " + request.host) : server.serve(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", "server error: " + e);
        }
        byte[] body = reply.body;
        Map<String, java.util.List<String>> headers = namedAsSent(exchange.getResponseHeaders());
        headers.put("Content-Type", new java.util.ArrayList<>(java.util.List.of(reply.contentType)));
        for (String[] h : reply.headers) headers.computeIfAbsent(h[0], k -> new java.util.ArrayList<>()).add(h[1]);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The map behind the exchange's response headers. Headers would send "Content-type" and
     * "Set-cookie" (it keeps only the first letter upper case); the app's own HTTP client reads the
     * names as web servers send them ("Content-Type", "Set-Cookie"), so the servers write into the
     * map as is.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, java.util.List<String>> namedAsSent(com.sun.net.httpserver.Headers headers) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            long offset = (Long) unsafeClass.getMethod("objectFieldOffset", java.lang.reflect.Field.class)
                    .invoke(unsafe, com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            return (Map<String, java.util.List<String>>) unsafeClass.getMethod("getObject", Object.class, long.class)
                    .invoke(unsafe, headers, offset);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("response headers not reachable", e);
        }
    }

    static Map<String, String> pairs(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            // the app sends its pairs unencoded, so a '+' (as in +48) stands for itself
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data request by name (empty for any other body). */
    public static Map<String, Part> multipart(Request request) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int b = request.contentType.indexOf("boundary=");
        if (!request.contentType.startsWith("multipart/") || b < 0) return parts;
        String boundary = request.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(start, headersEnd);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            byte[] data = java.util.Arrays.copyOfRange(request.body, headersEnd + 4, next);
            if (name != null) parts.put(name, new Part(name, fileName, data));
            at = next + 2;
        }
        return parts;
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Runs the servers until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("replacement servers listening on " + ADDRESS + ":" + Integer.getInteger("replacement.port", 443)
                + " (HTTPS) and :" + Integer.getInteger("replacement.http.port", 80) + " (HTTP, pictures and the unsecured log post)");
        Thread.currentThread().join();
    }
}
