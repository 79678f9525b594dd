package stubs.server;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web pages' own servers that H5 reaches through native code: /web/proxy (mtcp
 * getproxy/postproxy) answers the method and the parameters (query or form body) that it received,
 * as JSON; /web/upload keeps each uploaded body and answers its size; /web/files/NAME serves the
 * files the server holds (see {@link #files}); /api/common/face_rtc_white_list.json answers the pages'
 * camera/microphone whitelist that it holds (level 0: only the listed hosts, 1: all, 2: none).
 */
public final class WebRoutes implements LocalServer.Routes {

    /** "METHOD params" of each request that reached /web/proxy, in order. */
    public static final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** The headers of the last request that reached /web/proxy. */
    public static volatile com.sun.net.httpserver.Headers proxyHeaders;

    /** The bodies of the uploads, in order. */
    public static final List<String> uploads = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** Files served under /web/files/, by name. */
    public static final Map<String, String> files = new ConcurrentHashMap<>();

    /** The whitelist level and entries that /api/common/face_rtc_white_list.json answers. */
    public static volatile int whitelistLevel = 0;
    public static final List<String> whitelist = new java.util.concurrent.CopyOnWriteArrayList<String>();

    @Override
    public void register(LocalServer server) {
        server.route("/api/common/face_rtc_white_list.json", exchange -> {
            StringBuilder list = new StringBuilder();
            for (String entry : whitelist) {
                list.append(list.length() == 0 ? "" : ",").append('"').append(entry).append('"');
            }
            LocalServer.send(exchange, 200, "{\"code\":100000,\"data\":{\"level\":" + whitelistLevel
                    + ",\"list\":[" + list + "]}}");
        });
        server.route("/web/proxy", exchange -> {
            Map<String, String> params = LocalServer.params(exchange);
            proxyHeaders = exchange.getRequestHeaders();
            received.add(exchange.getRequestMethod() + " " + params);
            StringBuilder json = new StringBuilder("{\"method\":\"" + exchange.getRequestMethod() + "\"");
            for (Map.Entry<String, String> e : params.entrySet()) {
                json.append(",\"").append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
            }
            LocalServer.send(exchange, 200, json.append('}').toString());
        });
        server.route("/web/upload", exchange -> {
            String body = LocalServer.body(exchange);
            uploads.add(body);
            LocalServer.send(exchange, 200, "{\"bytes\":" + body.length() + "}");
        });
        server.route("/web/files/", exchange -> {
            String content = files.get(exchange.getRequestURI().getPath().substring("/web/files/".length()));
            if (content == null) {
                LocalServer.send(exchange, 404, "{\"error\":\"no such file\"}");
                return;
            }
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }
}
