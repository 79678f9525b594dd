/*
 * Registers the finance calls on the LocalServer and answers each from the static maps, which
 * tests can fill and read. A captcha works in two steps: send stores a random six-digit code under
 * the scope value and phone, and check must come after it, with the same scope and phone. A
 * matching code is removed and the key is marked in BOUND, so each code passes once. Device
 * reports are decrypted with the held key before they are kept, and accepted ID-card pictures are
 * recorded only by side and size. The ok and fail helpers both answer with HTTP status 200, and
 * the code field in the body tells success apart from refusal.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the finance server (wallet pages, phone templates, SMS captcha, flow allotment, red
 * envelope, transfer links): holds its templates and links, sends each phone's captcha (kept in
 * {@link #CODES}, which a test reads in place of the SMS) and checks it. Answers are
 * {"code":100000,"msg":…,"data":…}; any other code is a refusal.
 */
public final class FinanceRoutes implements LocalServer.Routes {

    private static final int OK = 100000;

    /** template id → [title, target url] */
    public static final Map<String, String[]> TEMPLATES = new ConcurrentHashMap<>();
    /** transfer link → target */
    public static final Map<String, String> LINKS = new ConcurrentHashMap<>();
    /** "tpl:phone" → captcha sent */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** phones whose captcha was checked, per template */
    public static final Map<String, Boolean> BOUND = new ConcurrentHashMap<>();

    /** permission sn → [permission key, title, describe] the flow asks for */
    public static final Map<Integer, String[]> PERMISSIONS = new ConcurrentHashMap<>();
    /** ID-card images received for recognition, as "side:width x height", newest last */
    public static final java.util.List<String> OCR_UPLOADS = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** device reports received (the decrypted "biz" JSON of each), newest last */
    public static final java.util.List<String> DEVICE_REPORTS = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * The private half of the key pair whose public half the app holds (string mtf_rsa_public_key):
     * a device report carries its AES key encrypted with it.
     */
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgXVDgXFDAa3NZKdXic8fuzr7aUWML47kpIb7AfSpCm3xLUVFlk5nqa5B2CrScatGvq1qwtVfnwvsSEj+77p+cgHT+MDkJkiivK2cxWOHwHpYgcrAbwgufdWGX5rVKmYWDwHZ9MVvtLnSa0+ZC7sQ8406Zu4qoQBVbDUCXdK+IIOhjj8eX8eYcMEZGPLhEPFs88tL+Av5yOVQVh/4CWsrb/39l6IFWXtp07TZ+CWrAlUAKJus+ZyA+rtPTjWIzpHxIK1eQXkqYoaGKPWFhd7T2vLtC551LmbqnZ9F1L0L5n+XFD0bwPbyIfcMbIGFTZLhTJ1zd4Sk2XdD8zMmO/qsmjQrvT6QtS7poGHqxaB/wzYCYClMrv0aC3XDKlyp2IeywL3IyvNV/ga3SLqFAzhYnUB3jAIo/Ofcf5mIYYlnises3oy0pBqTU4UD40sAVB+Ps1pCwGK2kk1f4j9qR6UjFtWDwvQzJ3er6hy+4kVZLo6RpORKoAXGNIsBlxDvaGRT6oLOJnuDvOy4aDGzEJujc6ggH8ngaJNECKLtC2ofMlrr+LO+MkagJ4NbTIgGTuAeS2Cg40MP0VZQNZuF3esYNYcCcp/eMZ6sCNyMYiUM4U8IofkluhnSLaNZPPDe9bQp7bvxxmAwXKMdbXDWitJMPr/JMrLxyW9qfmrooKhHePyVFV52uy7x/fodKZJwMWvY1rJVZlQdqX2cP8ZBZTTpU4vdv3k+ysGPgNDJI41Fnw6Ip3XZk+228HkPzDnMoVh4O0W+fgqvM+lTCTsraaqyGWNJk7WWShuILCBUVuB";

    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        TEMPLATES.put("wallet", new String[]{"钱包", "mtec://mtf/web?url=%2Fwallet%2Findex.html"});
        LINKS.put("mtwallet://transfer/red", "mtec://mtf/redEnvelop");
        PERMISSIONS.put(1, new String[]{"android.permission.CAMERA", "相机", "用于拍摄身份证"});
    }

    @Override
    public void register(LocalServer server) {
        server.route("/api/phone/tpl_show.json", e -> {
            String[] tpl = TEMPLATES.get(LocalServer.params(e).getOrDefault("tpl_id", ""));
            if (tpl == null) fail(e, 20404, "template not found");
            else ok(e, "{\"title\":\"" + tpl[0] + "\",\"target_url\":\"" + tpl[1] + "\",\"directly_jump\":false}");
        });
        server.route("/api/flow/allot.json", e -> {
            String id = LocalServer.params(e).getOrDefault("template_id", "");
            String[] tpl = TEMPLATES.get(id);
            if (tpl == null) fail(e, 20404, "template not found");
            else ok(e, "{\"template_id\":\"" + id + "\",\"target_url\":\"" + tpl[1] + "\"}");
        });
        server.route("/api/phone/send_captcha.json", e -> send(e, "tpl_id"));
        server.route("/api/common/send_captcha.json", e -> send(e, "param"));
        server.route("/api/phone/check_captcha.json", e -> check(e, "tpl_id"));
        server.route("/api/common/check_captcha.json", e -> check(e, "param"));
        server.route("/api/redpack/show.json", e -> ok(e, "{\"show_h5\":false,\"show_promotion\":true,"
                + "\"promotion_info\":[{\"promotion_type\":1,\"name\":\"新人红包\",\"amount\":\"5\",\"unit\":\"元\","
                + "\"button_title\":\"领取\",\"click\":\"mtec://mtf/web?url=%2Fredpack\"}]}"));
        server.route("/sdk/android_permission.json", e -> {
            String sn = LocalServer.params(e).getOrDefault("per_sn", "");
            String[] p = sn.matches("\\d+") ? PERMISSIONS.get(Integer.parseInt(sn)) : null;
            if (p == null) fail(e, 20404, "unknown permission flow");
            else ok(e, "{\"apply_permission\":[{\"key\":[\"" + p[0] + "\"],\"title\":\"" + p[1]
                    + "\",\"describe\":\"" + p[2] + "\"}]}");
        });
        server.route("/api/sdk/ocr_show.json", e -> {
            String id = LocalServer.params(e).getOrDefault("template_id", "");
            if (!id.matches("\\d+")) fail(e, 20404, "template not found");
            else ok(e, "{\"title\":\"身份证认证\",\"headline\":\"上传身份证\",\"subhead\":\"请拍摄原件\","
                    + "\"bottom_copy\":\"信息仅用于认证\",\"need_prompt\":0,\"template_id\":" + id + "}");
        });
        server.route("/api/sdk/ocr_check.json", e -> {
            // reads the side and the picture it is sent; no text recognition here, so no card fields
            Map<String, String> p = LocalServer.params(e);
            String side = p.getOrDefault("type", "");
            java.awt.image.BufferedImage image = readImage(p.getOrDefault("img_content", ""));
            if (!side.matches("[12]") || image == null) {
                fail(e, 200001, "未能识别证件照片");
                return;
            }
            OCR_UPLOADS.add(side + ":" + image.getWidth() + "x" + image.getHeight());
            String mode = p.getOrDefault("img_mode", "").matches("\\d+") ? p.get("img_mode") : "null";
            String data = side.equals("1") ? "\"face_data\":{\"img_face_mode\":" + mode + "}"
                    : "\"back_data\":{\"img_back_mode\":" + mode + "}";
            ok(e, "{\"type\":" + side + ",\"request_id\":\"" + java.util.UUID.randomUUID() + "\"," + data + "}");
        });
        server.route("/api/sdk/deviceinfo_report.json", e -> {
            Map<String, String> p = LocalServer.params(e);
            try {
                String biz = decrypt(p.getOrDefault("key", ""), p.getOrDefault("biz", ""));
                DEVICE_REPORTS.add(biz);
                ok(e, "{}");
            } catch (Exception ex) {
                fail(e, 20003, "report not readable");
            }
        });
        server.route("/api/common/get_target_url.json", e -> {
            String target = LINKS.get(LocalServer.params(e).getOrDefault("link", ""));
            if (target == null) fail(e, 20404, "unknown link");
            else ok(e, "{\"url\":\"" + target + "\"}");
        });
    }

    private static void send(HttpExchange e, String scope) throws IOException {
        Map<String, String> p = LocalServer.params(e);
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) {
            fail(e, 20001, "手机号格式错误");
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(p.getOrDefault(scope, "") + ":" + phone, code);
        ok(e, "{\"is_success\":true,\"note\":\"验证码已发送\"}");
    }

    private static void check(HttpExchange e, String scope) throws IOException {
        Map<String, String> p = LocalServer.params(e);
        String key = p.getOrDefault(scope, "") + ":" + p.getOrDefault("phone", "");
        String sent = CODES.get(key);
        if (sent == null || !sent.equals(p.get("code"))) {
            fail(e, 20002, "验证码错误");
            return;
        }
        CODES.remove(key);
        BOUND.put(key, true);
        ok(e, "{}");
    }

    /** The picture of a Base64 upload, or null when it is none. */
    private static java.awt.image.BufferedImage readImage(String base64) {
        try {
            return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException ex) {
            return null;
        }
    }

    /** RSA-decrypts the AES key, then AES/CBC-decrypts the body (zero IV, as the app sends it). */
    private static String decrypt(String key, String biz) throws Exception {
        java.security.PrivateKey privateKey = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(PRIVATE_KEY)));
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);
        byte[] aesKey = rsa.doFinal(java.util.Base64.getDecoder().decode(key));
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(aesKey, "AES"),
                new javax.crypto.spec.IvParameterSpec("0000000000000000".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return new String(aes.doFinal(java.util.Base64.getDecoder().decode(biz)), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static void ok(HttpExchange e, String data) throws IOException {
        LocalServer.send(e, 200, "{\"code\":" + OK + ",\"msg\":\"ok\",\"data\":" + data + "}");
    }

    private static void fail(HttpExchange e, int code, String msg) throws IOException {
        LocalServer.send(e, 200, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }
}
