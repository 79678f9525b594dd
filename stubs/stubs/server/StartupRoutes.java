/*
 * Answers each content route as JSON wrapped by ok(), with code 100000 and the payload under data.
 * Every address is built from the request's Host header, so it points back at this server. Items
 * are filtered by type and then paged: a page or limit below 1 is raised to 1, and a page past the
 * end gives an empty list with the full count. For example, page 3 with limit 10 over 12 items
 * gives from 12 and to 12. The orders list belongs to each instance and starts with two fixed
 * orders. The withdrawn images and the newest version are static, so every instance shares them.
 * Images are drawn fresh on each request.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content server (the shell's API: splash, ID-photo types and items,
 * banners, tools, AI list, orders, VIP centre, discount, upgrade), its H5 pages and its images.
 * It holds a small catalogue and answers from it: items are paged by type, orders are listed
 * newest first, images are plain placeholder PNGs (one colour per name) that honour HEAD and Range.
 * The running version (1.4.2) is the newest unless a test's own call (offerUpgrade) publishes another.
 */
public final class StartupRoutes implements LocalServer.Routes {

    private static final int OK = 100000;
    private static final Gson GSON = new Gson();

    private static final String[][] TYPES = {{"1", "Common sizes"}, {"2", "Exams"}, {"3", "Visas"}, {"4", "Documents"}};
    /** id, type, name, width mm, height mm, pixel width, pixel height, hot */
    private static final Object[][] ITEMS = {
            {101, 1, "One inch", 25, 35, 295, 413, 1}, {102, 1, "Two inch", 35, 49, 413, 579, 1},
            {103, 1, "Small one inch", 22, 32, 260, 378, 0}, {104, 1, "Small two inch", 35, 45, 413, 531, 0},
            {105, 1, "Large one inch", 33, 48, 390, 567, 0}, {106, 1, "Large two inch", 35, 53, 413, 626, 0},
            {107, 1, "Resume photo", 25, 35, 295, 413, 0}, {108, 1, "Social card", 26, 32, 358, 441, 0},
            {109, 1, "Driving licence", 22, 32, 260, 378, 0}, {110, 1, "Graduation photo", 41, 54, 480, 640, 0},
            {111, 1, "Medical card", 26, 32, 358, 441, 0}, {112, 1, "Work permit", 25, 35, 295, 413, 0},
            {201, 2, "National exam", 25, 35, 295, 413, 1}, {202, 2, "Civil service exam", 25, 35, 295, 413, 0},
            {203, 2, "Language test", 33, 48, 390, 567, 0},
            {301, 3, "Schengen visa", 35, 45, 413, 531, 1}, {302, 3, "US visa", 51, 51, 600, 600, 0},
            {401, 4, "Passport", 33, 48, 390, 567, 1}, {402, 4, "ID card", 26, 32, 358, 441, 0},
    };

    private final List<Map<String, Object>> orders = new ArrayList<>();
    private static volatile String newestVersion;

    /** Images taken down (a test's own call), with the number of times each was asked for since. */
    private static final Map<String, Integer> WITHDRAWN = new java.util.concurrent.ConcurrentHashMap<>();

    /** Takes the image at path down: it answers 404 until {@link #restoreImage}. */
    public static void withdrawImage(String path) {
        WITHDRAWN.put(path, 0);
    }

    public static void restoreImage(String path) {
        WITHDRAWN.remove(path);
    }

    /** How often the withdrawn image at path was asked for. */
    public static int requestsOf(String path) {
        return WITHDRAWN.getOrDefault(path, 0);
    }

    /** Publishes a newer app version, which the upgrade check then offers. */
    public static void offerUpgrade(String version) {
        newestVersion = version;
    }

    public StartupRoutes() {
        orders.add(order("P20261201001", "One inch", 1, "2026-12-01 10:20:00", 990));
        orders.add(order("P20261120002", "Passport", 2, "2026-11-20 08:05:00", 1990));
    }

    @Override
    public void register(LocalServer server) {
        server.route("/app/idphoto/open_screen_ad", ex -> ok(ex, splash(base(ex))));
        server.route("/app/idphoto/type_list", ex -> ok(ex, typeList(base(ex))));
        server.route("/app/idphoto/selected", ex -> selected(ex));
        server.route("/app/banner_list", ex -> ok(ex, banners(base(ex), "home", 3)));
        server.route("/app/idphoto/small_home", ex -> ok(ex, tools(base(ex))));
        server.route("/app/idphoto/ai_play_home", ex -> ok(ex, ai(base(ex))));
        server.route("/app/my/order/selected", ex -> ok(ex, page(onBase(orders, base(ex)), 1, orders.size())));
        server.route("/app/idphoto/user/vip_center", ex -> ok(ex, vipCenter(base(ex))));
        server.route("/app/order/query_user_discount", ex -> ok(ex, discount(LocalServer.params(ex))));
        server.route("/app/idphoto/upgrade", ex -> ok(ex, upgrade()));
        server.route("/h5/", StartupRoutes::page);
        server.route("/img/", StartupRoutes::image);
    }

    // ------------------------------------------------------------------ content

    private static Map<String, Object> splash(String base) {
        // the tap opens a web page: click type 3 (1 takes only mtec app links, 2 deep links)
        Map<String, Object> click = map("type", 3, "link", base + "/h5/activity/splash");
        return map("show", true, "splash_id", "splash-1", "type", 1, "duration", 3, "interval", 30,
                "image", base + "/img/splash.png", "click", click);
    }

    private static Map<String, Object> typeList(String base) {
        List<Object> list = new ArrayList<>();
        for (String[] t : TYPES) list.add(map("id", Integer.parseInt(t[0]), "name", t[1], "icon_url", base + "/img/type-" + t[0] + ".png"));
        return map("type_list", list, "pip_home", base + "/h5/pip");
    }

    private static void selected(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        int type = intOf(p.get("type"), 1);
        int pageNo = Math.max(1, intOf(p.get("page"), 1));
        int limit = Math.max(1, intOf(p.get("limit"), 10));
        String base = base(ex);
        List<Map<String, Object>> ofType = new ArrayList<>();
        for (Object[] i : ITEMS) {
            if ((int) i[1] != type) continue;
            ofType.add(map("id", i[0], "name", i[2], "icon_img", base + "/img/item-" + i[0] + ".png",
                    "width", i[3], "height", i[4], "sd_width", i[5], "sd_height", i[6], "sd_size_min", 10, "sd_size_max", 50,
                    "specs", i[3] + "x" + i[4] + "mm", "is_hot", i[7], "photo_detail_url", base + "/h5/item/" + i[0], "photo_type", type));
        }
        ok(ex, page(ofType, pageNo, limit));
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int pageNo, int limit) {
        int from = Math.min(all.size(), (pageNo - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        return map("count", all.size(), "page", pageNo, "list", new ArrayList<>(all.subList(from, to)));
    }

    private static List<Object> banners(String base, String where, int n) {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            list.add(map("id", i, "img_url", base + "/img/banner-" + where + "-" + i + ".png",
                    "target_url", base + "/h5/banner/" + where + "/" + i, "flag", where + "_banner_" + i, "is_default", i == 1));
        }
        return list;
    }

    private static Map<String, Object> tools(String base) {
        String[] names = {"Background change", "Photo resize", "Compress", "Print layout", "Old photo repair", "Receipt check"};
        List<Object> icons = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            icons.add(map("icon", base + "/img/tool-" + i + ".png", "name", names[i], "target_url", base + "/h5/tool/" + i,
                    "is_hot", i == 0 ? 1 : 0, "flag", "tool_" + i));
        }
        return map("tool", icons, "banner", banners(base, "tool", 2));
    }

    private static Map<String, Object> ai(String base) {
        String[] names = {"AI portrait", "AI outfit", "AI cartoon", "AI hairstyle"};
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(map("icon", base + "/img/ai-" + i + ".png", "name", names[i], "target_url", base + "/h5/ai/" + i, "flag", "ai_" + i));
        }
        return map("ai_play", list, "banner", banners(base, "ai", 2));
    }

    private static Map<String, Object> order(String id, String subject, int status, String created, int amount) {
        return map("out_pay_id", id, "subject", subject, "thumb_img", "/img/order-" + id + ".png", "status", status,
                "created_at", created, "specs", "25x35mm", "amount", amount, "order_detail_url", "/h5/order/" + id, "pip_pay", 0);
    }

    /** The orders with their image and page addresses on this server's own base, as a real server hands them. */
    private static List<Map<String, Object>> onBase(List<Map<String, Object>> orders, String base) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            Map<String, Object> m = new LinkedHashMap<>(o);
            m.put("thumb_img", base + o.get("thumb_img"));
            m.put("order_detail_url", base + o.get("order_detail_url"));
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> vipCenter(String base) {
        List<Object> equities = new ArrayList<>();
        String[] names = {"Unlimited saves", "HD photos", "Print layouts", "No ads"};
        for (int i = 0; i < names.length; i++) {
            equities.add(map("flag", "equity_" + i, "icon", base + "/img/equity-" + i + ".png", "name", names[i],
                    "target_url", base + "/h5/equity/" + i));
        }
        // Membership is the subscription server's: this one only describes it, and reports no
        // membership.
        return map("invalid_time", "", "eighty_discount_valid_num", 0, "eighty_discount", equities,
                "vip_free", equities, "sub_amount", 1800, "is_vip", 0);
    }

    private static Map<String, Object> discount(Map<String, String> p) {
        return map("pip_one_yuan", intOf(p.get("activity_type"), 0) == 1 ? map("status", 0) : null);
    }

    private static Map<String, Object> upgrade() {
        String newest = newestVersion;
        return map("upgrade", newest == null ? 0 : 1, "force_upgrade", 0, "now_version", newest == null ? "1.4.2" : newest);
    }

    // ------------------------------------------------------------------ pages and images

    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + path
                + "</title></head><body><h1>" + path.substring("/h5/".length()) + "</h1></body></html>";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath();
        if (WITHDRAWN.computeIfPresent(name, (path, asked) -> asked + 1) != null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        BufferedImage img = new BufferedImage(name.contains("splash") ? 360 : 120, name.contains("splash") ? 640 : 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        byte[] all = png.toByteArray();
        int from = 0;
        int to = all.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(all.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        int len = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(status, len);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(all, from, len);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void ok(HttpExchange ex, Object data) throws IOException {
        LocalServer.params(ex); // reads the form, so the request is consumed
        LocalServer.send(ex, 200, GSON.toJson(map("code", OK, "message", "ok", "data", data)));
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static int intOf(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
