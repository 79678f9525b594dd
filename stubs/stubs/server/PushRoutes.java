/*
 * Answers the push routes from three static maps that every instance shares: register mints a
 * random dash-free token filed as channel 5, uid 0; token stores an uploaded one; bind with uid 0
 * drops a binding; click adds one per id.
 */
package stubs.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push server: hands out the own channel's tokens, keeps each channel's uploaded
 * token with its user, the user bindings and the click counts.
 */
public final class PushRoutes implements LocalServer.Routes {

    /** token → "channel:uid" */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** own-channel token → uid bound to it */
    public static final Map<String, Long> BINDINGS = new ConcurrentHashMap<>();
    /** push id → clicks */
    public static final Map<String, Integer> CLICKS = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/push/register", exchange -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, "5:0");
            LocalServer.send(exchange, 200, "{\"code\":0,\"token\":\"" + token + "\"}");
        });
        server.route("/push/unregister", exchange -> {
            String token = LocalServer.params(exchange).get("token");
            boolean known = token != null && TOKENS.remove(token) != null;
            BINDINGS.remove(token == null ? "" : token);
            LocalServer.send(exchange, known ? 200 : 404, "{\"code\":" + (known ? 0 : 1) + "}");
        });
        server.route("/push/token", exchange -> {
            Map<String, String> p = LocalServer.params(exchange);
            String token = p.get("token");
            if (token == null || token.isEmpty() || p.get("channel") == null) {
                LocalServer.send(exchange, 400, "{\"code\":1,\"msg\":\"token and channel needed\"}");
                return;
            }
            TOKENS.put(token, p.get("channel") + ":" + p.getOrDefault("uid", "0"));
            LocalServer.send(exchange, 200, "{\"code\":0}");
        });
        server.route("/push/bind", exchange -> {
            Map<String, String> p = LocalServer.params(exchange);
            String token = p.getOrDefault("token", "");
            long uid;
            try {
                uid = Long.parseLong(p.getOrDefault("uid", ""));
            } catch (NumberFormatException e) {
                LocalServer.send(exchange, 400, "{\"code\":1,\"msg\":\"bad uid\"}");
                return;
            }
            if (token.isEmpty()) {
                LocalServer.send(exchange, 400, "{\"code\":1,\"msg\":\"no token\"}");
                return;
            }
            if (uid == 0) BINDINGS.remove(token);
            else BINDINGS.put(token, uid);
            LocalServer.send(exchange, 200, "{\"code\":0}");
        });
        server.route("/push/click", exchange -> {
            String id = LocalServer.params(exchange).getOrDefault("id", "");
            CLICKS.merge(id, 1, Integer::sum);
            LocalServer.send(exchange, 200, "{\"code\":0}");
        });
    }
}
