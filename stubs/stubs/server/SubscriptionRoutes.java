package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the subscription server (products, VIP state, rights, redeem codes, virtual-currency
 * balances, function rights, transactions), on data that it holds. A transaction that the app
 * creates stays unpaid (billing answers unpaid), and an account is no VIP, holds no balance and no
 * redeem code or redeem-code prefix rule exists unless a test's own call (setVip, setBalance, addRedeemCode,
 * addRedeemPrefix) sets it.
 */
public final class SubscriptionRoutes implements LocalServer.Routes {

    /** Each account's membership: when it began and when it runs out (ms); a member until then. */
    private static final Map<String, long[]> VIP = new HashMap<>();
    private static final long DAY = 86_400_000L;
    private static final Map<String, Long> BALANCE = new HashMap<>();
    private static final Map<String, Integer> REDEEM_CODES = new HashMap<>();
    /** The redeem-code prefix rules: pattern, code range start, code range end. */
    private static final java.util.List<String[]> REDEEM_PREFIXES = new java.util.ArrayList<>();
    private static int redeemCodeLength;
    private static final Map<String, Integer> FUNCTION_USES = new HashMap<>();
    /** The accounts that have shown they are students (app id/account id), and those certified, with the time of it. */
    private static final java.util.Set<String> VERIFIED_STUDENTS = new java.util.HashSet<>();
    private static final Map<String, Long> STUDENTS = new HashMap<>();
    /** The virtual-currency carts that each account settled from its balance, for its consume log. */
    private static final Map<String, java.util.List<String>> CONSUMED = new HashMap<>();
    private static final Map<String, String> CONTRACTS = new LinkedHashMap<>();
    private static final Map<String, String> TRANSACTIONS = new LinkedHashMap<>();
    private static final AtomicLong NEXT_TRANSACTION = new AtomicLong(1000);

    /** The products that the server offers: id, name, price in cents, VIP level, transaction type (1 one-time, 2 auto-renew), period (3 month, 5 year). */
    private static final String[][] PRODUCTS = {
            {"vip_month", "VIP month", "1800", "1", "2", "3"},
            {"vip_year", "VIP year", "16800", "1", "1", "5"},
            {"svip_month", "SVIP month", "3000", "2", "2", "3"},
    };
    /** The virtual-currency packs that the recharge sheet sells, in the same columns (one-time, no level or period). */
    private static final String[][] BEAN_PACKS = {
            {"beans_60", "60 beans", "600", "0", "1", "0"},
            {"beans_300", "300 beans", "3000", "0", "1", "0"},
    };
    /** The product of each contract and when it was signed (ms). */
    private static final Map<String, Object[]> CONTRACT_PRODUCTS = new HashMap<>();
    /** The one-time product that a function's window sells for virtual currency. */
    private static final String FUNCTION_PRODUCT = "vip_year";
    /** The pay requests' transfer data, by transfer id. */
    private static final Map<String, String> TRANSFERS = new HashMap<>();

    /** Makes an account (app id, gid, or a signed-in user's access token) a member from now for the given days. */
    public static synchronized void setVip(String accountId, int days) {
        long now = System.currentTimeMillis();
        VIP.put(accountId, new long[]{now, now + days * DAY});
    }

    private static boolean isVip(String accountId) {
        return VIP.getOrDefault(accountId, new long[2])[1] > System.currentTimeMillis();
    }

    /** The VIP-info fields of an account: member or not, and its membership's start and end. */
    private static String vipFields(String accountId) {
        long[] period = VIP.getOrDefault(accountId, new long[2]);
        boolean vip = isVip(accountId);
        return "\"is_vip\":" + vip + ",\"use_vip\":" + vip + ",\"valid_time\":" + period[0]
                + ",\"invalid_time\":" + period[1] + ",\"have_valid_contract\":false";
    }

    /** The virtual-currency balance of a signed-out app (its app id) or of a signed-in user (its access token). */
    public static synchronized void setBalance(String accountId, long balance) {
        BALANCE.put(accountId, balance);
    }

    public static synchronized void addRedeemCode(String code, int days) {
        REDEEM_CODES.put(code, days);
    }

    /**
     * A rule that copied redeem codes are checked against: codes of the given length (0: any) that start with
     * the pattern, the rest lying in start..end (empty: any).
     */
    public static synchronized void addRedeemPrefix(int codeLength, String pattern, String start, String end) {
        redeemCodeLength = codeLength;
        REDEEM_PREFIXES.add(new String[]{pattern, start, end});
    }

    /** Free uses left of a pay-per-use function for an account (app id, or a signed-in user's access token). */
    public static synchronized void setFunctionUses(String accountId, String functionCode, int uses) {
        FUNCTION_USES.put(accountId + "/" + functionCode, uses);
    }

    /** An account of an app whose student status has been verified; only such an account can be certified. */
    public static synchronized void addStudent(String appId, String accountId) {
        VERIFIED_STUDENTS.add(appId + "/" + accountId);
    }

    /** An auto-renew contract of an account. */
    public static synchronized void addContract(String accountId, String contractId) {
        CONTRACTS.put(contractId, accountId);
    }

    /** An auto-renew contract of an account for one of the server's products, signed now. */
    public static synchronized void addContract(String accountId, String contractId, String productId) {
        CONTRACTS.put(contractId, accountId);
        CONTRACT_PRODUCTS.put(contractId, new Object[]{productId, System.currentTimeMillis()});
    }

    public static synchronized String transactionStatus(String transactionId) {
        return TRANSACTIONS.get(transactionId);
    }

    @Override
    public void register(LocalServer server) {
        server.route("/subscription/", this::handle);
        server.route("/subscription-config/", e -> LocalServer.send(e, 200,
                "{\"code\":0,\"data\":{\"is_etag_not_change\":false,\"configs\":[],\"etag\":\"1\"}}"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/subscription".length());
        Map<String, String> p = LocalServer.params(exchange);
        // calls of the virtual currency and function rights name the user by app_id alone
        String account = p.getOrDefault("account_id", p.getOrDefault("app_id", ""));
        // a signed-in user's virtual currency and function uses are kept under the access token that its calls carry
        String token = exchange.getRequestHeaders().getFirst("Access-Token");
        String buyer = token != null && !token.isEmpty() ? token : account;
        synchronized (SubscriptionRoutes.class) {
            LocalServer.send(exchange, 200, answer(path, p, account, buyer));
        }
    }

    /** Pays price from the buyer's balance as transaction id and logs it; false when the balance is short. */
    private static boolean payFromBalance(String buyer, String id, long price, String productIds) {
        long balance = BALANCE.getOrDefault(buyer, 0L);
        if (balance < price) return false;
        BALANCE.put(buyer, balance - price);
        TRANSACTIONS.put(id, "paid");
        CONSUMED.computeIfAbsent(buyer, k -> new java.util.ArrayList<>()).add("{\"transaction_id\":\"" + id
                + "\",\"amount\":" + price + ",\"product_ids\":\"" + productIds + "\"}");
        return true;
    }

    private static String answer(String path, Map<String, String> p, String account, String buyer) {
        switch (path) {
            case "/v2/user/vip_info.json":
            case "/v2/user/vip_info_by_group.json": {
                // a signed-in user's membership is kept under the access token that its calls carry
                return ok("{\"account_type\":" + p.getOrDefault("account_type", "1") + ",\"account_id\":\"" + account
                        + "\"," + vipFields(buyer) + "}");
            }
            case "/v2/user/info_by_entrance.json": {
                return ok("{\"account_type\":" + p.getOrDefault("account_type", "1") + ",\"account_id\":\"" + account
                        + "\",\"vip_info\":{" + vipFields(buyer) + "},\"rights_info\":[]}");
            }
            case "/v2/entrance/products.json":
            case "/v2/entrance/products_by_biz_code.json":
            case "/v2/product/list.json":
            case "/v2/product/list_by_ids.json":
                return ok("{\"data\":" + products(p.get("product_ids")) + "}");
            case "/v1/meidou/entrance/products_by_biz_code.json":
                // the recharge sheet reads its packs under "products"
                return ok("{\"products\":" + products(BEAN_PACKS, null, null) + "}");
            case "/v2/entrance/products_by_function.json":
                // a pay-per-use function's window: its auto-renew products, then the one-time ones bought
                // with virtual currency (pay scene 1: paid from the balance, one at a time), and the account's free uses left
                return ok("{\"style\":3,\"sub_info\":{\"title\":\"VIP\",\"select\":1,\"products\":" + products(null, "2")
                        + "},\"purchase_info\":{\"meidou_entrance\":{\"app_id\":" + p.getOrDefault("app_id", "-1")
                        + ",\"entrance_biz_code\":\"beans\"},\"products\":" + products(PRODUCTS, FUNCTION_PRODUCT, "1", "\"pay_scene\":1,\"quantity\":1,")
                        + "},\"function_info\":"
                        + "{\"function_code\":\"" + p.getOrDefault("function_code", "") + "\",\"free_limit\":"
                        + FUNCTION_USES.getOrDefault(buyer + "/" + p.get("function_code"), 0) + "}}");
            case "/v2/entrance/entrance_category_list_by_group.json":
                // the VIP window's two categories: the subscription products (type 1, selected) and virtual currency (type 2)
                return ok("{\"data\":[{\"category_name\":\"VIP\",\"category_type\":1,\"default_select\":1,\"scribe_product\":"
                        + "{\"product_list\":[{\"tab_title\":\"VIP\",\"products\":" + products(null) + "}]}},"
                        + "{\"category_name\":\"Beans\",\"category_type\":2,\"meidou_product\":[]}]}");
            case "/v2/entrance/products_group.json":
                return ok("{\"product_list\":[{\"tab_title\":\"VIP\",\"products\":" + products(null) + "}]}");
            case "/v2/transaction/transfer_data.json": {
                String base = p.getOrDefault("base_data", "");
                String id = "t" + NEXT_TRANSACTION.incrementAndGet();
                // a function window's order (its base data names the function) buys the function's
                // virtual-currency product, paid from the buyer's balance (refused when it is short),
                // and with it one use of the function
                com.google.gson.JsonElement function = base.isEmpty() ? null
                        : com.google.gson.JsonParser.parseString(base).getAsJsonObject().get("function_code");
                if (function != null) {
                    long price = 0;
                    for (String[] each : PRODUCTS) if (each[0].equals(FUNCTION_PRODUCT)) price = Long.parseLong(each[2]);
                    if (!payFromBalance(buyer, id, price, FUNCTION_PRODUCT)) return error("30070", "balance not enough");
                    FUNCTION_USES.merge(buyer + "/" + function.getAsString(), 1, Integer::sum);
                }
                TRANSFERS.put(id, base);
                return ok("{\"transfer_id\":\"" + id + "\"}");
            }
            case "/v2/transaction/create.json": {
                String[] product = null;
                for (String[] each : PRODUCTS) if (each[0].equals(p.get("product_id"))) product = each;
                for (String[] each : BEAN_PACKS) if (each[0].equals(p.get("product_id"))) product = each;
                if (product == null) return error("30050", "no such product");
                if (p.containsKey("transfer_id") && !TRANSFERS.containsKey(p.get("transfer_id"))) return error("30060", "no such transfer data");
                String id = String.valueOf(NEXT_TRANSACTION.incrementAndGet());
                TRANSACTIONS.put(id, "unpaid");
                // the order that the pay SDK pays, held by the pay server
                String order = "sub-" + id;
                PayRoutes.ORDERS.put(order, new PayRoutes.Order(product[1], String.format("%.2f", Integer.parseInt(product[2]) / 100.0),
                        "\"weixin\",\"alipay\""));
                return ok("{\"transaction_id\":\"" + id + "\",\"transaction_type\":" + product[4]
                        + ",\"financial_content\":\"" + order + "\",\"pay_mode\":1}");
            }
            case "/v2/transaction/progress_check.json": {
                String id = p.getOrDefault("transaction_id", "");
                if (!TRANSACTIONS.containsKey(id)) return error("30002", "no such transaction");
                return ok("{\"transaction_id\":" + id + ",\"transaction_status\":1,\"pay_status\":0}");
            }
            case "/v2/promote/use_redeem_code.json": {
                Integer days = REDEEM_CODES.remove(p.getOrDefault("redeem_code", ""));
                if (days == null) return error("30020", "invalid redeem code");
                // the code's days go to the user whom the call comes from, on from the end of a membership still running
                long now = System.currentTimeMillis();
                long[] period = isVip(buyer) ? VIP.get(buyer) : new long[]{now, now};
                VIP.put(buyer, new long[]{period[0], period[1] + days * DAY});
                return ok("{\"redeem_duration\":" + days + ",\"activity_id\":\"redeem\"}");
            }
            case "/v2/promote/get_redeem_prefix.json": {
                StringBuilder list = new StringBuilder("[");
                for (String[] rule : REDEEM_PREFIXES) {
                    if (list.length() > 1) list.append(',');
                    list.append("{\"prefix_regular\":\"").append(rule[0].replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\",\"prefix_code_start\":\"").append(rule[1]).append("\",\"prefix_code_end\":\"").append(rule[2]).append("\"}");
                }
                return ok("{\"redeem_code_length\":" + redeemCodeLength + ",\"prefix_list\":" + list.append(']') + "}");
            }
            case "/v1/meidou/account/balance.json":
            case "/v1/virtual/account/balance.json":
                return ok("{\"balance\":" + BALANCE.getOrDefault(buyer, 0L) + "}");
            case "/v1/virtual/account/balance/query_detail.json":
                return ok("{\"meidou_available_amount\":" + BALANCE.getOrDefault(buyer, 0L) + ",\"meiye_forever_amount\":0,\"meiye_day_num_list\":[]}");
            case "/v1/meidou/shopping_cart/settlement.json":
            case "/v1/virtual_currency/shopping_cart/settlement.json": {
                // the cart is paid from the account's balance: refused when a product is unknown or the balance is short
                long total = 0;
                for (String id : p.getOrDefault("product_ids", "").split(",")) {
                    String[] product = null;
                    for (String[] each : PRODUCTS) if (each[0].equals(id)) product = each;
                    if (product == null) return error("30050", "no such product");
                    total += Long.parseLong(product[2]);
                }
                String id = String.valueOf(NEXT_TRANSACTION.incrementAndGet());
                if (!payFromBalance(buyer, id, total, p.getOrDefault("product_ids", ""))) return error("30070", "balance not enough");
                return ok("{\"transaction_id\":\"" + id + "\",\"transaction_type\":1,\"order_id\":\"" + id + "\"}");
            }
            case "/v2/function/user/check.json":
                return ok("{\"result\":" + (FUNCTION_USES.getOrDefault(buyer + "/" + p.get("function_code"), 0) > 0) + "}");
            case "/v2/function/user/consume.json": {
                String key = buyer + "/" + p.get("function_code");
                int left = FUNCTION_USES.getOrDefault(key, 0);
                int count = Integer.parseInt(p.getOrDefault("count", "1"));
                if (left < count) return error("30030", "no function rights left");
                FUNCTION_USES.put(key, left - count);
                return ok("{\"result\":true}");
            }
            case "/v2/user/certified_student.json": {
                // a cancel withdraws the certification; else only an account verified as a student is certified
                String key = p.getOrDefault("app_id", "") + "/" + account;
                if (!p.getOrDefault("cancel", "").isEmpty()) STUDENTS.remove(key);
                else if (VERIFIED_STUDENTS.contains(key)) STUDENTS.putIfAbsent(key, System.currentTimeMillis());
                else return error("30080", "not a verified student");
                return student(key);
            }
            case "/v2/user/check_student.json":
                return student(p.getOrDefault("app_id", "") + "/" + account);
            case "/v2/sub/user/contract.json": {
                StringBuilder list = new StringBuilder("[");
                for (Map.Entry<String, String> c : CONTRACTS.entrySet()) {
                    if (!c.getValue().equals(account)) continue;
                    if (list.length() > 1) list.append(',');
                    list.append("{\"contract_id\":\"").append(c.getKey()).append("\"}");
                }
                return ok("{\"data\":" + list.append(']') + "}");
            }
            case "/v2/contract/sub/valid_contract_by_group.json":
            case "/v2/contract/sub/get_valid_contract.json": {
                // the account's contracts in use, with their product, amount and next charge
                StringBuilder list = new StringBuilder("[");
                for (Map.Entry<String, String> c : CONTRACTS.entrySet()) {
                    Object[] signed = CONTRACT_PRODUCTS.get(c.getKey());
                    if (!c.getValue().equals(account) || signed == null) continue;
                    String[] product = null;
                    for (String[] each : PRODUCTS) if (each[0].equals(signed[0])) product = each;
                    if (product == null) continue;
                    long days = "5".equals(product[5]) ? 365 : 30;
                    if (list.length() > 1) list.append(',');
                    list.append("{\"contract_id\":").append(c.getKey()).append(",\"product_name\":\"").append(product[1])
                            .append("\",\"plan_amount\":").append(product[2]).append(",\"sub_period\":").append(product[5])
                            .append(",\"sub_period_duration\":1,\"user_contract_status\":2,\"next_withhold_time\":")
                            .append((Long) signed[1] + days * DAY).append('}');
                }
                return ok("{\"data\":" + list.append(']') + "}");
            }
            case "/v2/contract/sub/un_sign.json":
            case "/v2/contract/sub/relieve_contract.json":
                if (CONTRACTS.remove(p.getOrDefault("contract_id", "")) == null) return error("30040", "no such contract");
                return ok("{}");
            case "/v2/sub/google/renew/level.json":
            case "/v2/product/level/up/explain.json": {
                String id = p.getOrDefault("product_id", p.getOrDefault("productId", ""));
                for (String[] product : PRODUCTS) {
                    if (!product[0].equals(id)) continue;
                    return ok("{\"level\":" + product[3] + ",\"title\":\"" + product[1] + "\",\"high_vip_name\":\""
                            + product[1] + "\"}");
                }
                return error("30050", "no such product");
            }
            case "/v2/user/rights_info.json":
                return ok("{\"main_title\":\"" + (isVip(buyer) ? "VIP rights" : "No VIP rights") + "\"}");
            case "/v1/meidou/account/consume/log.json": {
                java.util.List<String> carts = CONSUMED.getOrDefault(buyer, java.util.Collections.emptyList());
                return ok("{\"list\":[" + String.join(",", carts) + "],\"cursor\":\"\"}");
            }
            // nothing is ever recharged (a purchase stays unpaid) and no account holds the second currency
            case "/v1/meidou/account/recharge/log.json":
            case "/v1/meiye/account/recharge/log.json":
            case "/v1/meiye/account/consume/log.json":
                return ok("{\"list\":[],\"cursor\":\"\"}");
            case "/v2/transaction/permission_check.json": {
                // a buyer (a signed-in user by its access token, as its carts were logged) holds a
                // product that one of its carts paid for from its balance
                boolean held = false;
                for (String cart : CONSUMED.getOrDefault(buyer, java.util.Collections.emptyList()))
                    held |= java.util.Arrays.asList(cart.replaceAll(".*\"product_ids\":\"([^\"]*)\".*", "$1").split(",")).contains(p.get("product_id"));
                return ok("{\"has_permission\":" + held + "}");
            }
            case "/v2/entrance/popup_config.json":
                return ok("{\"show_popup\":false,\"popup_config\":{}}");
            // the server holds no banners, marketing modules, other entrances, rights lists, priced
            // materials or free-use strategies: each answers its empty form
            case "/v2/entrance/banner_by_biz_code.json":
                return ok("{\"banner\":{\"material_list\":[]}}");
            case "/v2/entrance/entrance_banner_list_by_group.json":
            case "/v2/entrance/list.json":
            case "/v2/user/rights_list.json":
                return ok("{\"data\":[]}");
            case "/v2/entrance/marketing/get_marketing_module.json":
                return ok("{}");
            case "/v1/meidou/material/price.json":
            case "/v1/virtual/currency/material/price.json":
                return ok("{\"data\":[]}");
            case "/v2/function/strategy/free.json":
                return ok("{\"function_list\":[]}");
            default:
                return error("30404", "no such path");
        }
    }

    private static String student(String key) {
        Long since = STUDENTS.get(key);
        return ok("{\"is_student\":\"" + (since != null ? "1" : "0") + "\",\"certified_time\":" + (since != null ? since : 0) + "}");
    }

    private static String products(String ids) {
        return products(ids, null);
    }

    /** The products named by ids (all when null) of one transaction type (any when null). */
    private static String products(String ids, String type) {
        return products(PRODUCTS, ids, type);
    }

    private static String products(String[][] table, String ids, String type) {
        return products(table, ids, type, "");
    }

    /** As above, each product with the fields of [extra] ("key":value, pairs each followed by a comma). */
    private static String products(String[][] table, String ids, String type, String extra) {
        StringBuilder out = new StringBuilder("[");
        for (String[] product : table) {
            if (ids != null && !ids.contains(product[0])) continue;
            if (type != null && !type.equals(product[4])) continue;
            if (out.length() > 1) out.append(',');
            out.append("{").append(extra).append("\"product_id\":\"").append(product[0]).append("\",\"product_name\":\"").append(product[1])
                    .append("\",\"title\":\"").append(product[1]).append("\",\"product_price\":{\"price\":").append(product[2])
                    // the price to pay (no promotion: the price) for one period of the product's (none for a one-off pack)
                    .append("},\"promote_product_price\":{\"price\":").append(product[2]).append("},\"sub_period\":").append(product[5])
                    .append(",\"sub_period_duration\":").append("0".equals(product[5]) ? 0 : 1)
                    .append(",\"button_explain\":{\"main_explain\":\"").append(buttonExplain(product)).append("\"}}");
        }
        return out.append(']').toString();
    }

    /** What a product's pay button reads: its price for its period (a one-off pack: its price). */
    private static String buttonExplain(String[] product) {
        String price = String.format(java.util.Locale.US, "%.2f", Long.parseLong(product[2]) / 100.0);
        return "3".equals(product[5]) ? price + " / month" : "5".equals(product[5]) ? price + " / year" : price;
    }

    private static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    private static String error(String errorCode, String message) {
        return "{\"code\":1,\"error_code\":\"" + errorCode + "\",\"message\":\"" + message + "\"}";
    }
}
