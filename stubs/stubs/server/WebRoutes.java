package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web pages' own servers that H5 reaches through the native request proxy
 * (mtcp getproxy/postproxy): /web/proxy answers the method and the parameters (query or form body)
 * that it received, as JSON.
 */
public final class WebRoutes implements LocalServer.Routes {

    /** "METHOD params" of each request that reached /web/proxy, in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void register(LocalServer server) {
        server.route("/web/proxy", exchange -> {
            Map<String, String> params = LocalServer.params(exchange);
            received.add(exchange.getRequestMethod() + " " + params);
            StringBuilder json = new StringBuilder("{\"method\":\"" + exchange.getRequestMethod() + "\"");
            for (Map.Entry<String, String> e : params.entrySet()) {
                json.append(",\"").append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
            }
            LocalServer.send(exchange, 200, json.append('}').toString());
        });
    }
}
