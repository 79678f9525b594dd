package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the servers that the app calls (content API, account, subscription, finance,
 * analytics, ids, AB, config, upload): one small HTTP server on 127.0.0.1 that does the work of the
 * calls the jobs make, on data that it holds. The tests and the start command start it; it then
 * publishes its address as the system property {@code dalvovia.server}, which the app's environment
 * setting reads. Each part's calls are answered by a class {@code stubs.server.<Part>Routes}.
 */
public final class LocalServer {

    /** A part's calls: registers its handlers on the server. */
    public interface Routes {
        void register(LocalServer server);
    }

    public interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    public static final String PROPERTY = "dalvovia.server";

    private static final String[] PARTS = {"Startup", "Web", "Account", "Subscription", "Pay", "Finance",
            "Push", "Player", "Analytics", "Net", "Upload", "Camera"};

    private static LocalServer instance;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();

    private LocalServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts the server once per process and returns its base URL, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new LocalServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String part : PARTS) {
                try {
                    Routes routes = (Routes) Class.forName("stubs.server." + part + "Routes")
                            .getDeclaredConstructor().newInstance();
                    routes.register(instance);
                } catch (ClassNotFoundException absent) {
                    // that part answers no calls yet
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            System.setProperty(PROPERTY, instance.baseUrl());
        }
        return instance.baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Answers every request whose path starts with pathPrefix; the longest prefix wins. */
    public void route(String pathPrefix, Handler handler) {
        handlers.put(pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String best = null;
        for (String prefix : handlers.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        try {
            if (best == null) send(exchange, 404, "{\"error\":\"no such call\"}");
            else handlers.get(best).handle(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    // ------------------------------------------------------------------ helpers for the handlers

    public static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The query parameters, and for a form post its fields too. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body(exchange), params);
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
