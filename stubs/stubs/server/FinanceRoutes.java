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

    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        TEMPLATES.put("wallet", new String[]{"钱包", "mtec://mtf/web?url=%2Fwallet%2Findex.html"});
        LINKS.put("mtwallet://transfer/red", "mtec://mtf/redEnvelop");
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

    private static void ok(HttpExchange e, String data) throws IOException {
        LocalServer.send(e, 200, "{\"code\":" + OK + ",\"msg\":\"ok\",\"data\":" + data + "}");
    }

    private static void fail(HttpExchange e, int code, String msg) throws IOException {
        LocalServer.send(e, 200, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }
}
