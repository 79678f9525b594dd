package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay server: holds the orders (subject, price, channels), answers an order's
 * cashier and issues each channel's pay or sign params, signed over their fields. Whether an order
 * gets paid is the platform's business (WeChat, Alipay), which never answers here: orders stay
 * unpaid.
 */
public final class PayRoutes implements LocalServer.Routes {

    /** An order the server knows. */
    public static final class Order {
        final String subject;
        final String price;
        final String channels;

        public Order(String subject, String price, String channels) {
            this.subject = subject;
            this.price = price;
            this.channels = channels;
        }
    }

    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    static {
        ORDERS.put("order-vip-month", new Order("会员月卡", "18.00", "\"weixin\",\"alipay\""));
        ORDERS.put("order-wx-only", new Order("证件照冲印", "9.90", "\"weixin\""));
    }

    private static final int OK = 100000;

    @Override
    public void register(LocalServer server) {
        server.route("/pay/channel.json", exchange -> {
            Order order = ORDERS.get(LocalServer.params(exchange).getOrDefault("order_id", ""));
            if (order == null) {
                notFound(exchange);
                return;
            }
            LocalServer.send(exchange, 200, "{\"code\":" + OK + ",\"msg\":\"ok\",\"data\":{\"subject\":\""
                    + order.subject + "\",\"price\":\"" + order.price + "\",\"symbol\":\"¥\",\"payment\":["
                    + order.channels + "],\"default_pay_channel\":\"weixin\"}}");
        });
        server.route("/pay/params.json", exchange -> params(exchange, false));
        server.route("/pay/subscribe_params.json", exchange -> params(exchange, true));
    }

    private static void params(com.sun.net.httpserver.HttpExchange exchange, boolean subscribe)
            throws java.io.IOException {
        Map<String, String> p = LocalServer.params(exchange);
        String orderId = p.getOrDefault("order_id", "");
        Order order = ORDERS.get(orderId);
        if (order == null) {
            notFound(exchange);
            return;
        }
        String channel = p.getOrDefault("channel", "");
        if (!order.channels.contains("\"" + channel + "\"")) {
            LocalServer.send(exchange, 200, "{\"code\":205002,\"msg\":\"channel not offered\"}");
            return;
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String data;
        if ("weixin".equals(channel)) {
            String prepay = (subscribe ? "entrust_" : "wx_") + orderId;
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // The sign is the SHA-1 hex of these fields with no merchant key, unlike WeChat Pay,
            // whose app-pay sign is an MD5 or HMAC-SHA256 over the sorted fields with the merchant
            // key appended.
            String sign = sha1("appid=wxlocal&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1000&prepayid="
                    + prepay + "&timestamp=" + time);
            data = "{\"weixin\":{\"appid\":\"wxlocal\",\"partnerid\":\"1000\",\"prepayid\":\"" + prepay
                    + "\",\"noncestr\":\"" + nonce + "\",\"timestamp\":\"" + time + "\",\"package\":\"Sign=WXPay\",\"sign\":\""
                    + sign + "\",\"pre_entrustweb_id\":\"" + (subscribe ? prepay : "") + "\"}}";
        } else {
            String content = "out_trade_no=" + orderId + "&total_amount=" + order.price + "&nonce=" + nonce
                    + (subscribe ? "&product_code=CYCLE_PAY_AUTH" : "");
            // The sign is a bare SHA-1 hex of the content, unlike Alipay, which signs its order
            // string with RSA or RSA2 and sends the signature Base64-encoded.
            data = "{\"alipay\":{\"alipay_content\":\"" + content + "&sign=" + sha1(content) + "\"}}";
        }
        LocalServer.send(exchange, 200, "{\"code\":" + OK + ",\"msg\":\"ok\",\"data\":" + data + "}");
    }

    private static void notFound(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
        LocalServer.send(exchange, 404, "{\"code\":205001,\"msg\":\"order not found\"}");
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
