/*
 * Replacement servers (stand-ins): the outside hosts that the app talks to cannot be had here, so
 * this starts small working servers of our own on loopback, over TLS with the certificate that the
 * app's key store (res/raw/cert) trusts. One HTTPS listener serves every host name; the Host header
 * picks the server: the SMS gateway, the rewards / eCoins API and the client service.
 * The host names reach this machine through stubs/hosts (-Djdk.net.hosts.file).
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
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

    /** One request as the servers see it: host, query and form pairs, cookies, caller. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> cookies;
        public final String remoteIp;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = exchange.getRequestURI().getPath();
            query = pairs(exchange.getRequestURI().getRawQuery());
            form = pairs(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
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
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json; charset=utf-8", body);
        }

        public static Reply text(String body) {
            return new Reply(200, "text/plain; charset=utf-8", body);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A replacement for one outside host. */
    public interface Server {
        Reply serve(Request request) throws Exception;
    }

    private static ReplacementServers running;

    private final HttpsServer https;
    private final Map<String, Server> byHost = new LinkedHashMap<>();
    public final SmsGatewayServer gateway = new SmsGatewayServer();
    public final ApiServer api;

    private ReplacementServers(int port, File dataDir) throws Exception {
        api = new ApiServer(dataDir);
        byHost.put("gateway.example", gateway);
        byHost.put("test.gateway.example", gateway);
        byHost.put("rewards-app.example", api);
        byHost.put("test.rewards-app.example", api);
        byHost.put("service.example", api);
        byHost.put("test.service.example", api);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dataDir.getParentFile().getParentFile(), "tls/server.p12"))));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
    }

    /** Starts the servers once for this JVM (port: -Dreplacement.port, 443 by default). */
    public static synchronized ReplacementServers start() throws Exception {
        if (running == null) {
            int port = Integer.getInteger("replacement.port", 443);
            running = new ReplacementServers(port, new File(System.getProperty("replacement.data", "stubs/servers/data")));
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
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
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Runs the servers until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("replacement servers listening on 127.0.0.1:" + Integer.getInteger("replacement.port", 443));
        Thread.currentThread().join();
    }
}
