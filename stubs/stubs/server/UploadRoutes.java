/*
 * Runs a local imitation of an upload service on the shared LocalServer. /upload/policy issues
 * keys with HMAC-SHA1 signed tokens, and /upload/files/KEY returns what was stored. /upload/put
 * takes either a multipart form or block calls: mkblk starts a block, bput appends at a checked
 * offset, and mkfile joins the named blocks and checks the total size. Files and open blocks sit
 * in static maps shared by all requests. failNext answers the next upload requests with 503, and
 * store answers 614 rather than overwrite an existing key.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the upload servers: the policy server that hands out upload tokens
 * (GET /upload/policy) and the storage server that takes files, either as one form post
 * (POST /upload/put) or in the resumable protocol (mkblk / bput / mkfile under /upload/put).
 * It checks tokens and checksums and stores what it receives in {@link #FILES}.
 */
public final class UploadRoutes implements LocalServer.Routes {
    /** Stored files by key. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** Blocks of resumable uploads by their context id. */
    static final Map<String, ByteArrayOutputStream> BLOCKS = new ConcurrentHashMap<>();
    /** When above zero, that many upload requests are answered 503 first (retry paths). */
    public static volatile int failNext;

    private static final String ACCESS_KEY = "local";
    private static final byte[] SECRET = "local-upload-secret".getBytes(StandardCharsets.UTF_8);

    @Override
    public void register(LocalServer server) {
        server.route("/upload/policy", this::policy);
        server.route("/upload/put", this::put);
        server.route("/upload/files/", exchange -> {
            byte[] data = FILES.get(exchange.getRequestURI().getPath().substring("/upload/files/".length()));
            if (data == null) {
                LocalServer.send(exchange, 404, "{\"error\":\"no such file\"}");
                return;
            }
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
        });
    }

    private void policy(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        String app = params.get("app");
        if (app == null || app.isEmpty() || params.get("sig") == null) {
            LocalServer.send(exchange, 400, "{\"err_msg\":\"app and sig are required\"}");
            return;
        }
        int count = parseInt(params.get("count"), 1);
        String suffix = params.getOrDefault("suffix", "");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            String key = app + "/" + UUID.randomUUID() + (suffix.isEmpty() ? "" : "." + suffix);
            if (i > 0) json.append(',');
            json.append("{\"order\":[\"local\"],\"local\":{")
                .append("\"key\":\"").append(key).append("\",")
                .append("\"token\":\"").append(token(key)).append("\",")
                .append("\"url\":\"").append(base).append("/upload/put\",")
                .append("\"backup_url\":\"").append(base).append("/upload/put\",")
                .append("\"access_url\":\"").append(base).append("/upload/files/").append(key).append("\",")
                .append("\"ttl\":3600,\"chunk_size\":65536,\"threshold_size\":262144,\"thread_num\":2,")
                .append("\"connect_timeout\":5,\"socket_timeout\":10}}");
        }
        LocalServer.send(exchange, 200, json.append(']').toString());
    }

    static String token(String key) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = Base64.getUrlEncoder().withoutPadding().encodeToString(
            ("{\"scope\":\"" + key + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(policy) + ":" + policy;
    }

    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key that a valid token grants, or null. */
    static String scopeOf(String token) {
        if (token == null) return null;
        String[] parts = token.split(":");
        if (parts.length != 3 || !sign(parts[2]).equals(parts[1])) return null;
        String json = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        int at = json.indexOf("\"scope\":\"");
        return at < 0 ? null : json.substring(at + 9, json.indexOf('"', at + 9));
    }

    private void put(HttpExchange exchange) throws IOException {
        if (failNext > 0) {
            failNext--;
            LocalServer.send(exchange, 503, "{\"error\":\"busy\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/upload/put".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.isEmpty() || path.equals("/")) {
            form(exchange, body);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String scope = scopeOf(auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null);
        if (scope == null) {
            LocalServer.send(exchange, 401, "{\"error\":\"bad token\"}");
            return;
        }
        String[] seg = path.substring(1).split("/");
        switch (seg[0]) {
            case "mkblk": {
                String ctx = UUID.randomUUID().toString();
                ByteArrayOutputStream block = new ByteArrayOutputStream();
                block.write(body);
                BLOCKS.put(ctx, block);
                chunkAnswer(exchange, ctx, block.size(), body);
                break;
            }
            case "bput": {
                ByteArrayOutputStream block = BLOCKS.get(seg[1]);
                if (block == null || parseInt(seg[2], -1) != block.size()) {
                    LocalServer.send(exchange, 701, "{\"error\":\"bad block context or offset\"}");
                    return;
                }
                block.write(body);
                chunkAnswer(exchange, seg[1], block.size(), body);
                break;
            }
            case "mkfile": {
                long size = Long.parseLong(seg[1]);
                String key = scope;
                for (int i = 2; i + 1 < seg.length; i += 2) {
                    if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
                }
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                    ByteArrayOutputStream block = BLOCKS.remove(ctx);
                    if (block == null) {
                        LocalServer.send(exchange, 701, "{\"error\":\"unknown block " + ctx + "\"}");
                        return;
                    }
                    file.write(block.toByteArray());
                }
                if (file.size() != size) {
                    LocalServer.send(exchange, 400, "{\"error\":\"size mismatch\"}");
                    return;
                }
                store(exchange, key, file.toByteArray());
                break;
            }
            default:
                LocalServer.send(exchange, 404, "{\"error\":\"no such call\"}");
        }
    }

    private static void chunkAnswer(HttpExchange exchange, String ctx, int offset, byte[] chunk) throws IOException {
        LocalServer.send(exchange, 200, "{\"ctx\":\"" + ctx + "\",\"offset\":" + offset + ",\"crc32\":" + crc32(chunk) + "}");
    }

    /** A multipart form post with the fields token, key, crc32 and the part file. */
    private void form(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            LocalServer.send(exchange, 400, "{\"error\":\"multipart form expected\"}");
            return;
        }
        Map<String, byte[]> parts = multipart(body, type.substring(at + 9));
        String token = text(parts.get("token"));
        String scope = scopeOf(token);
        String key = parts.containsKey("key") ? text(parts.get("key")) : scope;
        byte[] file = parts.get("file");
        if (scope == null || !scope.equals(key)) {
            LocalServer.send(exchange, 401, "{\"error\":\"bad token\"}");
        } else if (file == null) {
            LocalServer.send(exchange, 400, "{\"error\":\"no file\"}");
        } else if (parts.containsKey("crc32") && Long.parseLong(text(parts.get("crc32"))) != crc32(file)) {
            LocalServer.send(exchange, 406, "{\"error\":\"crc32 mismatch\"}");
        } else {
            store(exchange, key, file);
        }
    }

    private static void store(HttpExchange exchange, String key, byte[] data) throws IOException {
        if (FILES.putIfAbsent(key, data) != null) {
            LocalServer.send(exchange, 614, "{\"error\":\"file exists\"}");
            return;
        }
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        LocalServer.send(exchange, 200, "{\"key\":\"" + key + "\",\"etag\":\"" + crc32(data)
            + "\",\"data\":{\"key\":\"" + key + "\",\"size\":" + data.length + "}}");
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return crc.getValue();
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }
}
