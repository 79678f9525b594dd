package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics servers: the event collector (/plain, keeps the events it gets), the
 * GID server (/refresh_gid: the signed, encrypted binary protocol; one gid per android id) and the
 * AB server (/ab_allot: the AES-encrypted protocol; answers the AB codes it holds). It holds the
 * RSA private key whose public half the app has in teemo_rsa_key, and the app's AB AES key.
 */
public final class AnalyticsRoutes implements LocalServer.Routes {

    private static final String RSA_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKyUj2dpyEqySTLWiODh+oUNlbREL2FcS9j2MvqBGF93X6hzd51FhLt+w1kwEPF+wikiER/XPma9iEjyR9Dy7s0MPLD21rP9hCg1Muxeg+ZarO0Qton5Pe5dLEPa1G5Xt2bAVrewpJwwXZ6KXheIu7LgGyL5xnVRrr7t2rU+BcNlAgMBAAECgYACLdgHsr68Lrcc5LeSu1e58Vt4DLpabNtqUGWBYzrnDa9QBbE3c6bC5U1bJW+5VOPnuA3mTIX1ryP249RDT6XzPH31AyyQoB3J8b0qsxVR3JnSp7azYqF6+UXJk4NAx43lDuFz5YssV8DBH1Lu8SCoOXYtB86fLiYBleqySgh5gQJBAPFaiJ1XG6kfFBcGNAuE4mEtiHDMvFmLpZFWmXfJ1L2DpJwW7w/hyfkfbQGirQhlm/fEdDTtJNPwkuhAVFbPbyUCQQC3DZ9ClNk9hz6lpHapTZyEMOPDOb5cwqX93v5JarjoavICD5dwohBENMviHxqqiLduernpTpFf1NaBkkV0C+9BAkARuoK6fAGOJLhHEK+WAQbX+I5DKubS9Q0OZfwT7oFwAlF/HbglxIIfiI1rR1XKfhw80PNwR9MitlM0ODV5wvb5AkBkhOJzmXFBzEamhw1yIuBT5tTrm4XhQjIMmqtgfW5UkoWahB1RCG2ORr++x/3Ir5Kq5FG6wB4sVaAFPuFMvFEBAkBdkexJc6u0PlQAnnT0uoqWvu77GNFsSOp0yKIbvgs6yNUDsIlcaPgXpjWBsaQeokCsz/yBsdKkSalB6uMu/BJL";
    /** The AB AES key the app is configured with (teemo_ab_aes_key). */
    public static final String AB_AES_KEY = "00112233445566778899aabbccddeeff";

    /** Every event uploaded, in order. */
    public static final List<JSONObject> events = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
    /** android id → gid. */
    /** APM logs that the APM collector took: logType, client (the client info) and data (text). */
    public static final List<JSONObject> apmLogs = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();

    /** DataFinder cases (crash reports among them) that the collector took, newest last. */
    public static final List<JSONObject> cases = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();

    public static final Map<String, String> gids = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The gid requests' JSON bodies, in order. */
    public static final List<JSONObject> gidRequests = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
    /** The AB codes handed out: code → type. */
    public static final Map<Integer, Integer> abCodes = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>());
    /** The AB requests' JSON bodies, in order. */
    public static final List<JSONObject> abRequests = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();

    static {
        abCodes.put(10001, 1);
        abCodes.put(10002, 3);
    }

    @Override
    public void register(LocalServer server) {
        server.route("/plain", exchange -> {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            if (raw.length > 8 && raw[0] == 1 && raw[1] == 4) {
                caseUpload(exchange, raw);
                return;
            }
            try {
                JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                JSONArray list = body.getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.getJSONObject(i));
                }
                LocalServer.send(exchange, 200, "{\"code\":0,\"accepted\":" + list.length() + "}");
            } catch (Exception e) {
                LocalServer.send(exchange, 400, "{\"code\":1,\"error\":\"bad events\"}");
            }
        });
        server.route("/refresh_gid", this::refreshGid);
        server.route("/apm/upload", this::apmUpload);
        server.route("/ab_allot", this::abAllot);
        server.route("/remote/config/", this::remoteConfig);
    }

    /**
     * A DataFinder case (or crash report) frame: prefix, header with the RSA-wrapped AES key, then
     * the AES-encrypted gzip of one framed record (event id, time, type, source, params). It is
     * kept in cases and answered with "T", which the uploader requires.
     */
    private void caseUpload(HttpExchange exchange, byte[] frame) throws IOException {
        try {
            ByteBuffer in = ByteBuffer.wrap(frame);
            in.getShort(); // major, minor
            if (in.getInt() != frame.length) {
                throw new IllegalArgumentException("length");
            }
            short headerLength = in.getShort();
            in.get(new byte[2 + 1 + 1 + 4 + 8 + 8 + 16]); // version, types, reserved, app key, time, sign
            byte[] encryptedKey = new byte[headerLength - 8 - 40];
            in.get(encryptedKey);
            byte[] body = new byte[in.remaining()];
            in.get(body);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey());
            byte[] plain = aes(Cipher.DECRYPT_MODE, rsa.doFinal(encryptedKey), body);
            ByteBuffer record = ByteBuffer.wrap(new java.util.zip.GZIPInputStream(
                    new java.io.ByteArrayInputStream(plain)).readAllBytes());
            record.getShort(); // framing version
            record.getInt(); // record length
            JSONObject event = new JSONObject();
            event.put("event_id", text(record));
            event.put("time", record.getLong());
            event.put("event_type", record.getInt());
            event.put("event_source", record.getInt());
            JSONObject params = new JSONObject();
            int tag = record.get();
            if (tag == 1 && record.get() == '[') { // key/value pairs
                int size = record.getInt();
                for (int i = 0; i < size; i++) {
                    record.get();
                    params.put(text(record), text(record));
                }
            } else if (tag == 1) { // a JSON object: '{' was read
                int size = record.getInt();
                for (int i = 0; i < size; i++) {
                    record.get();
                    params.put(text(record), text(record));
                }
            }
            event.put("params", params);
            cases.add(event);
            LocalServer.send(exchange, 200, "T");
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "F");
        }
    }

    /**
     * An APM packet (little-endian): a 12-byte header (two 1s, the length, the length of header and
     * key block, the client-info length), the key block (version, features, file-list length, the
     * iv, the time, the sign and the RSA-wrapped AES key), then client info, data and file list,
     * each AES-encrypted gzip. The log is kept; the answer's code 0 means taken.
     */
    private void apmUpload(HttpExchange exchange) throws IOException {
        byte[] packet = exchange.getRequestBody().readAllBytes();
        try {
            ByteBuffer in = ByteBuffer.wrap(packet).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            in.getShort(); // 1, 1
            if (in.getInt() != packet.length) {
                throw new IllegalArgumentException("length");
            }
            int keyBlockLength = in.getShort() - 12;
            int clientInfoLength = in.getInt();
            in.get(new byte[6]); // version, ',', features, ','
            int fileListLength = in.getShort();
            in.get(new byte[1 + 8 + 8 + 16]); // 0, iv, time, sign
            byte[] wrappedKey = new byte[keyBlockLength - 41];
            in.get(wrappedKey);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey());
            byte[] key = rsa.doFinal(wrappedKey);
            byte[] clientInfo = new byte[clientInfoLength];
            in.get(clientInfo);
            byte[] data = new byte[in.remaining() - fileListLength];
            in.get(data);
            JSONObject client = new JSONObject(unpack(key, clientInfo));
            JSONObject log = new JSONObject().put("logType", client.optString("logType")).put("client", client)
                    .put("data", unpack(key, data));
            apmLogs.add(log);
            LocalServer.send(exchange, 200, "{\"code\":0,\"extCode\":0,\"traceId\":\"apm-" + apmLogs.size() + "\"}");
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "{\"code\":1,\"extCode\":1}");
        }
    }

    private static String unpack(byte[] key, byte[] packed) throws Exception {
        byte[] gzip = aes(Cipher.DECRYPT_MODE, key, packed);
        return new String(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(gzip)).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    private static String text(ByteBuffer in) {
        int length = in.getInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void refreshGid(HttpExchange exchange) throws IOException {
        byte[] frame = exchange.getRequestBody().readAllBytes();
        try {
            ByteBuffer in = ByteBuffer.wrap(frame);
            in.get(); // frame version
            int total = in.getInt();
            short headerLength = in.getShort();
            if (total != frame.length) {
                throw new IllegalArgumentException("length");
            }
            in.getShort(); // protocol version
            in.get(new byte[8]); // app key
            in.getLong(); // time
            in.get(new byte[16]); // body sign
            byte[] encryptedKey = new byte[headerLength - 34];
            in.get(encryptedKey);
            byte[] body = new byte[in.remaining()];
            in.get(body);

            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey());
            byte[] aesKey = rsa.doFinal(encryptedKey);
            JSONObject request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, aesKey, body), StandardCharsets.UTF_8));
            gidRequests.add(request);

            String androidId = request.optJSONObject("current_info") == null ? ""
                    : request.getJSONObject("current_info").optString("android_id", "");
            String gid;
            synchronized (gids) {
                gid = gids.get(androidId);
                if (gid == null) {
                    gid = String.valueOf(7_000_000_000L + gids.size() + 1);
                    gids.put(androidId, gid);
                }
            }
            byte[] answer = aes(Cipher.ENCRYPT_MODE, aesKey,
                    new JSONObject().put("gid", gid).put("status", 1).toString().getBytes(StandardCharsets.UTF_8));
            Signature signer = Signature.getInstance("MD5withRSA");
            signer.initSign(privateKey());
            signer.update(answer);
            byte[] sign = signer.sign();

            ByteBuffer out = ByteBuffer.allocate(4 + 2 + 2 + sign.length + answer.length);
            out.putInt(out.capacity());
            out.putShort((short) (2 + sign.length));
            out.putShort((short) 1);
            out.put(sign);
            out.put(answer);
            sendBytes(exchange, 200, out.array());
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** The remote config's entries per namespace, and the requests' JSON bodies in order. */
    public static final Map<String, Map<String, String>> remoteConfigs = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    public static final List<JSONObject> remoteConfigRequests = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();

    static {
        Map<String, String> frc = new LinkedHashMap<String, String>();
        frc.put("upload_log_level", "2");
        remoteConfigs.put("frc", Collections.synchronizedMap(frc));
    }

    /**
     * POST /remote/config/&lt;namespace&gt;:fetch: answers the namespace's entries with an ETag made
     * from them (NO_CHANGE when If-None-Match already names it), and the AB codes of type 1 in
     * X-Meitu-Abt-Res.
     */
    private void remoteConfig(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String namespace = path.substring("/remote/config/".length()).replace(":fetch", "");
        try {
            remoteConfigRequests.add(new JSONObject(LocalServer.body(exchange)));
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "{\"error\":\"bad request\"}");
            return;
        }
        Map<String, String> entries = remoteConfigs.get(namespace);
        if (entries == null) {
            LocalServer.send(exchange, 404, "{\"error\":\"no namespace " + namespace + "\"}");
            return;
        }
        JSONObject json = new JSONObject(new java.util.TreeMap<String, String>(entries));
        String tag = "\"" + Integer.toHexString(json.toString().hashCode()) + "\"";
        if (tag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            LocalServer.send(exchange, 200, "{\"state\":\"NO_CHANGE\"}");
            return;
        }
        StringBuilder codes = new StringBuilder();
        synchronized (abCodes) {
            for (Map.Entry<Integer, Integer> code : abCodes.entrySet()) {
                if (code.getValue() == 1) codes.append(codes.length() == 0 ? "" : ",").append(code.getKey());
            }
        }
        exchange.getResponseHeaders().set("ETag", tag);
        exchange.getResponseHeaders().set("X-Meitu-Abt-Res", codes.toString());
        LocalServer.send(exchange, 200, "{\"state\":\"UPDATE\",\"entries\":" + json + "}");
    }

    private void abAllot(HttpExchange exchange) throws IOException {
        byte[] frame = exchange.getRequestBody().readAllBytes();
        byte[] key = hex(AB_AES_KEY);
        try {
            ByteBuffer in = ByteBuffer.wrap(frame);
            in.get(); // protocol version
            int total = in.getInt();
            if (total != frame.length) {
                throw new IllegalArgumentException("length");
            }
            in.get(new byte[8]); // app key
            in.get(); // key version
            byte[] body = new byte[in.remaining()];
            in.get(body);
            JSONObject request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, body), StandardCharsets.UTF_8));
            abRequests.add(request);

            JSONArray codes = new JSONArray();
            synchronized (abCodes) {
                for (Map.Entry<Integer, Integer> e : abCodes.entrySet()) {
                    codes.put(new JSONObject().put("code", e.getKey()).put("type", e.getValue()).put("status", 1));
                }
            }
            byte[] answer = aes(Cipher.ENCRYPT_MODE, key,
                    new JSONObject().put("ab_codes", codes).toString().getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ByteBuffer.allocate(4).putInt(6 + answer.length).array());
            out.write(new byte[]{0, 1});
            out.write(answer);
            sendBytes(exchange, 200, out.toByteArray());
        } catch (Exception e) {
            sendBytes(exchange, 200, new byte[]{0, 0, 0, 6, 0, 3});
        }
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
