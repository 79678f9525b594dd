package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the net part's servers: the list of the requests that the app encrypts
 * (/encrypt/url_white.json, per bundle id) and an echo endpoint that such a request goes to
 * (/net/echo, answers the method, headers and body that it received).
 */
public final class NetRoutes implements LocalServer.Routes {

    /** The bundle ids that asked for the list, in order. */
    public static final List<String> listRequests = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** The bodies that reached /net/echo, in order. */
    public static final List<String> echoed = new java.util.concurrent.CopyOnWriteArrayList<String>();

    private static final String LIST = "{\"update_seconds\":300,\"encrypt_urls\":[{\"host\":\"127.0.0.1\","
            + "\"enable_http\":true,\"paths\":[{\"path\":\"/net/echo\",\"method\":\"POST\","
            + "\"fields\":{\"query\":true,\"body\":true,\"headers\":[\"Authorization\"]}}]}]}";

    @Override
    public void register(LocalServer server) {
        server.route("/encrypt/url_white.json", exchange -> {
            Map<String, String> params = LocalServer.params(exchange);
            if (!"android".equals(params.get("os_type")) || params.get("bundle_id") == null) {
                LocalServer.send(exchange, 400, "{\"error\":\"bundle_id and os_type=android are required\"}");
                return;
            }
            listRequests.add(params.get("bundle_id"));
            LocalServer.send(exchange, 200, LIST);
        });
        server.route("/net/echo", exchange -> {
            String body = LocalServer.body(exchange);
            echoed.add(body);
            String cipher = exchange.getRequestHeaders().getFirst("X-Cipher-Suite");
            LocalServer.send(exchange, 200, "{\"method\":\"" + exchange.getRequestMethod() + "\",\"length\":"
                    + body.length() + ",\"encrypted\":" + (cipher != null) + "}");
        });
    }
}
