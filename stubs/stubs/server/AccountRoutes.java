package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the account (sign-in) server: issues SMS and email verification codes, logs in by
 * verification code, password, email, device password, carrier number and third-party platform
 * token (an identity-app token with a business sequence it handed out), registers new accounts, refreshes and revokes tokens, binds phones (by SMS code or a carrier's one-key token) and unbinds them, answers the
 * help centre's queries (an account's login methods, whether it exists, its log-off state), tells whether an account has submitted its age confirmation, and lets an
 * app sign in with the login of a sibling app (SSO: the family's package list, token check, exchange), on the
 * accounts that it holds in memory. Answers are the server's {meta: {code, msg}, response} form;
 * code 0 is success.
 */
public final class AccountRoutes implements LocalServer.Routes {

    static final class Account {
        final long uid;
        String phoneCc = "";
        String phone = "";
        String email = "";
        String password = "";
        String screenName;
        final String platform;
        /** Log-off: 0 none, 1 requested and under review, 2 done. */
        int logOff;

        Account(long uid, String platform) {
            this.uid = uid;
            this.platform = platform;
            this.screenName = "user" + uid;
        }
    }

    private static final Map<String, Account> BY_PHONE = new LinkedHashMap<>();
    private static final Map<String, Account> BY_EMAIL = new LinkedHashMap<>();
    private static final Map<String, Account> BY_EXTERNAL = new LinkedHashMap<>();
    private static final Map<String, Account> BY_ACCESS = new LinkedHashMap<>();
    private static final Map<String, Account> BY_REFRESH = new LinkedHashMap<>();
    private static final Map<String, Account> BY_DEVICE_PWD = new LinkedHashMap<>();
    /** Accounts whose next login needs the user's authorization (agreed_authorization=1) first. */
    private static final java.util.Set<Long> AUTHORIZE = new java.util.HashSet<>();
    /** Accounts restricted by the server: a login code for their phone is refused with 40719 (appeal). */
    private static final java.util.Set<Long> RESTRICTED = new java.util.HashSet<>();
    /** Accounts whose age confirmation (the account page's form) has been submitted. */
    private static final java.util.Set<Long> AGE_SUBMITTED = new java.util.HashSet<>();
    /** Business sequences handed out for an identity-app sign-in, each good for one login. */
    private static final java.util.Set<String> BIZ_SEQS = new java.util.HashSet<>();
    private static final Map<String, String> CODES = new LinkedHashMap<>();
    /** Email registrations waiting for their email code: register token -> {email, password hash}. */
    private static final Map<String, String[]> REGISTER_TOKENS = new LinkedHashMap<>();
    /** A login QR code that another device shows: scanned (1), cancelled (2) or confirmed (3) by a signed-in account. */
    static final class QrCode {
        final String appName;
        int status;
        long uid;

        QrCode(String appName) {
            this.appName = appName;
        }
    }

    private static final Map<String, QrCode> QR_CODES = new LinkedHashMap<>();
    /** The sibling apps of the family (package -> client id) and the tokens their logins hold (token -> client id). */
    private static final Map<String, String> SIBLINGS = new LinkedHashMap<>();
    private static final Map<String, String> SIBLING_TOKENS = new LinkedHashMap<>();
    private static final AtomicLong NEXT_UID = new AtomicLong(100001);
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The client secret of the one client it serves (the app's manifest sets the same). */
    private static final String CLIENT_SECRET = "dalvovia_local_secret";

    @Override
    public void register(LocalServer server) {
        server.route("/common/login_verify_code.json", ex -> {
            String key = phoneKey(LocalServer.params(ex));
            Account a = BY_PHONE.get(key);
            if (a != null && RESTRICTED.contains(a.uid)) fail(ex, 40719, "account restricted, appeal to use it again");
            else sendCode(ex, key);
        });
        server.route("/common/text_verify_code.json", ex -> sendCode(ex, phoneKey(LocalServer.params(ex))));
        server.route("/common/voice_verify_code.json", ex -> sendCode(ex, phoneKey(LocalServer.params(ex))));
        server.route("/common/send_email_verify_code.json", ex -> sendCode(ex, "email:" + LocalServer.params(ex).get("email")));
        server.route("/common/verify_sms_code.json", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            if (checkCode(phoneKey(p), p.get("verify_code"), false)) ok(ex, "{}");
            else fail(ex, 20108, "wrong verification code");
        });
        server.route("/common/is_phone_registered.json", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            // a carrier's one-key bind asks by the gateway's token, which stays for the bind to redeem
            String[] number = "1".equals(p.get("is_operators")) ? CarrierGateway.peek(p.get("external_token")) : null;
            Account a = BY_PHONE.get(number != null ? number[0] + ":" + number[1] : phoneKey(p));
            Account current = BY_ACCESS.get(ex.getRequestHeaders().getFirst("Access-Token"));
            // the account that holds the number, and the signed-in one, for the app's conflict dialog
            ok(ex, "{\"is_registered\":" + (a != null ? 1 : 0) + (a != null ? ",\"user\":" + user(a) : "")
                    + (current != null ? ",\"current_user\":" + user(current) : "") + "}");
        });
        server.route("/common/is_password_strong.json", ex -> {
            String pw = plainPassword(LocalServer.params(ex).get("password"));
            ok(ex, "{\"is_strong\":" + (pw != null && pw.length() >= 8 ? 1 : 0) + "}");
        });
        server.route("/oauth/access_token.json", this::accessToken);
        server.route("/init/get_package_name_list", ex -> {
            synchronized (AccountRoutes.class) {
                StringBuilder list = new StringBuilder();
                for (String pkg : SIBLINGS.keySet()) list.append(list.length() == 0 ? "\"" : ",\"").append(esc(pkg)).append('"');
                ok(ex, "{\"android\":[" + list + "]}");
            }
        });
        // a sibling app's tokens, {client id: access token}: those still valid, with their account
        server.route("/sso/check_access_token.json", ex -> {
            com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(
                    LocalServer.params(ex).getOrDefault("access_token_list", "{}")).getAsJsonObject();
            StringBuilder list = new StringBuilder();
            synchronized (AccountRoutes.class) {
                for (Map.Entry<String, com.google.gson.JsonElement> e : sent.entrySet()) {
                    String token = e.getValue().getAsString();
                    Account a = BY_ACCESS.get(token);
                    if (a == null || !e.getKey().equals(SIBLING_TOKENS.get(token))) continue;
                    String app = "";
                    for (Map.Entry<String, String> sibling : SIBLINGS.entrySet()) {
                        if (sibling.getValue().equals(e.getKey())) app = sibling.getKey();
                    }
                    list.append(list.length() == 0 ? "" : ",").append("{\"uid\":\"").append(a.uid).append("\",\"app_name\":\"")
                            .append(esc(app)).append("\",\"screen_name\":\"").append(esc(a.screenName)).append("\",\"client_id\":\"")
                            .append(esc(e.getKey())).append("\",\"access_token\":\"").append(esc(token)).append("\"}");
                }
            }
            ok(ex, "{\"access_token_list\":[" + list + "]}");
        });
        // the exchange: the checked sibling token signs the same account in to this app
        server.route("/sso/access_token.json", ex -> {
            com.google.gson.JsonObject bean = com.google.gson.JsonParser.parseString(
                    LocalServer.params(ex).getOrDefault("check_access_token", "{}")).getAsJsonObject();
            String token = bean.has("access_token") ? bean.get("access_token").getAsString() : "";
            Account a;
            synchronized (AccountRoutes.class) {
                a = SIBLING_TOKENS.containsKey(token) ? BY_ACCESS.get(token) : null;
            }
            if (a == null) fail(ex, 10110, "access token invalid");
            else ok(ex, login(a, false));
        });
        server.route("/account/create.json", this::createByEmail);
        // the refresh interceptor renews the pair before account requests: each refresh token works once
        server.route("/oauth/refresh_token.json", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            synchronized (AccountRoutes.class) {
                Account a = BY_REFRESH.remove(p.getOrDefault("refresh_token", ""));
                if (a == null) {
                    fail(ex, 10111, "refresh token invalid");
                    return;
                }
                ok(ex, "{" + tokenPair(a) + "}");
            }
        });
        server.route("/users/show_current.json", ex -> {
            Account a = BY_ACCESS.get(ex.getRequestHeaders().getFirst("Access-Token"));
            if (a == null) fail(ex, 10110, "access token invalid");
            else ok(ex, "{\"user\":" + user(a) + "}");
        });
        server.route("/common/get_biz_seq", ex -> {
            String seq = token();
            synchronized (AccountRoutes.class) {
                BIZ_SEQS.add(seq);
            }
            ok(ex, "{\"biz_seq\":\"" + seq + "\"}");
        });
        server.route("/users/get_confirm_age_info.json", ex -> {
            Account a = BY_ACCESS.get(ex.getRequestHeaders().getFirst("Access-Token"));
            if (a == null) fail(ex, 10110, "access token invalid");
            else ok(ex, "{\"is_submit\":" + (AGE_SUBMITTED.contains(a.uid) ? 1 : 0) + "}");
        });
        server.route("/users/logout.json", ex -> {
            Account a = BY_ACCESS.remove(ex.getRequestHeaders().getFirst("Access-Token"));
            if (a == null) fail(ex, 10110, "access token invalid");
            else ok(ex, "{}");
        });
        server.route("/account/bind_phone.json", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            Account a = BY_ACCESS.get(ex.getRequestHeaders().getFirst("Access-Token"));
            // a carrier's one-key bind sends the gateway's token in place of the phone and its SMS code
            boolean carrier = "1".equals(p.get("is_operators"));
            String[] number = carrier ? CarrierGateway.redeem(p.get("external_token"))
                    : new String[]{p.getOrDefault("phone_cc", "86"), p.getOrDefault("phone", "")};
            String key = number == null ? "" : number[0] + ":" + number[1];
            if (a == null) fail(ex, 10110, "access token invalid");
            else if (number == null) fail(ex, 20170, "carrier token invalid");
            else if (!carrier && !checkCode(key, p.get("verify_code"), true)) fail(ex, 20108, "wrong verification code");
            else if (BY_PHONE.containsKey(key) && BY_PHONE.get(key) != a) fail(ex, 20109, "phone already bound");
            else {
                BY_PHONE.remove(a.phoneCc + ":" + a.phone);
                a.phoneCc = number[0];
                a.phone = number[1];
                BY_PHONE.put(key, a);
                // the app tells a bind of the signed-in account from a login by the uid
                ok(ex, "{\"uid\":" + a.uid + ",\"user\":" + user(a) + "}");
            }
        });
        server.route("/account/unbind_phone.json", ex -> {
            Account a = BY_ACCESS.get(ex.getRequestHeaders().getFirst("Access-Token"));
            if (a == null) fail(ex, 10110, "access token invalid");
            else {
                BY_PHONE.remove(a.phoneCc + ":" + a.phone);
                a.phone = "";
                ok(ex, "{\"user\":" + user(a) + "}");
            }
        });
        // the recent-account check: a device password that still signs in, with the account it names
        server.route("/common/check_device_login_pwd", ex -> {
            Account a;
            synchronized (AccountRoutes.class) {
                a = BY_DEVICE_PWD.get(LocalServer.params(ex).getOrDefault("device_login_pwd", ""));
            }
            if (a == null) ok(ex, "{\"valid\":false}");
            else ok(ex, "{\"valid\":true,\"screen_name\":\"" + esc(a.screenName) + "\",\"avatar\":\"\"}");
        });
        // the switch-account list: of the device passwords sent (a JSON array), those that still
        // sign in, each with the account it names
        server.route("/common/check_device_login_pwd_list", ex -> {
            StringBuilder list = new StringBuilder();
            synchronized (AccountRoutes.class) {
                for (com.google.gson.JsonElement pwd : com.google.gson.JsonParser.parseString(
                        LocalServer.params(ex).getOrDefault("device_login_pwd", "[]")).getAsJsonArray()) {
                    Account a = BY_DEVICE_PWD.get(pwd.getAsString());
                    if (a == null) continue;
                    if (list.length() > 0) list.append(',');
                    list.append("{\"valid\":true,\"device_login_pwd\":\"").append(esc(pwd.getAsString()))
                            .append("\",\"screen_name\":\"").append(esc(a.screenName)).append("\",\"avatar\":\"\"}");
                }
            }
            ok(ex, "[" + list + "]");
        });
        // a signed-in app scans (1), cancels (2) or confirms (3) another device's login QR code
        server.route("/qr/update_status", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            synchronized (AccountRoutes.class) {
                Account a = BY_ACCESS.get(ex.getRequestHeaders().getFirst("Access-Token"));
                QrCode qr = QR_CODES.get(p.getOrDefault("qr_code", ""));
                if (a == null) fail(ex, 10110, "access token invalid");
                else if (qr == null || qr.status >= 2) fail(ex, 90401, "QR code expired");
                else {
                    qr.status = Integer.parseInt(p.getOrDefault("status", "1"));
                    if (qr.status == 3) qr.uid = a.uid;
                    ok(ex, "{\"app_name\":\"" + esc(qr.appName) + "\",\"source\":\"qr\"}");
                }
            }
        });
        // the help centre's queries: the SMS code proves the phone; the account is named by uid or screen name
        server.route("/account/login_method_list.json", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            Account a = named(p);
            if (!checkCode(phoneKey(p), p.get("verify_code"), true)) fail(ex, 20108, "wrong verification code");
            else if (a == null || !phoneKey(p).equals(a.phoneCc + ":" + a.phone)) fail(ex, 20150, "no account of this phone by that id or name");
            else {
                StringBuilder list = new StringBuilder("{\"method\":\"phone\",\"content\":\"" + mask(a.phone, 3) + "\"}");
                if (!a.email.isEmpty()) list.append(",{\"method\":\"email\",\"content\":\"").append(esc(mask(a.email, 1))).append("\"}");
                if (!a.platform.equals("phone") && !a.platform.equals("email")) {
                    list.append(",{\"method\":\"").append(esc(a.platform)).append("\",\"content\":\"").append(esc(a.screenName)).append("\"}");
                }
                ok(ex, "{\"msg\":\"" + esc(a.screenName) + " (" + a.uid + ")\",\"method_list\":[" + list + "]}");
            }
        });
        server.route("/account/get_user_status", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            Account a = named(p);
            if (!checkCode(phoneKey(p), p.get("verify_code"), true)) fail(ex, 20108, "wrong verification code");
            else ok(ex, "{\"exist\":" + (a != null ? 1 : 0) + ",\"log_off_audit\":" + (a != null && a.logOff == 1 ? 1 : 0)
                    + ",\"log_off\":" + (a != null && a.logOff == 2 ? 1 : 0) + "}");
        });
        // the log-off result of the account named by uid or screen name, else of the phone's account
        server.route("/log_off/result.json", ex -> {
            Map<String, String> p = LocalServer.params(ex);
            Account a = p.getOrDefault("uid", "").isEmpty() && p.getOrDefault("screen_name", "").isEmpty() ? BY_PHONE.get(phoneKey(p)) : named(p);
            if (!checkCode(phoneKey(p), p.get("verify_code"), true)) fail(ex, 20108, "wrong verification code");
            else if (a == null) fail(ex, 20150, "no such account");
            else ok(ex, "{\"msg\":\"" + a.uid + (a.logOff == 2 ? " logged off" : a.logOff == 1 ? " log-off under review" : " not logged off") + "\"}");
        });
        // the country code that the login screens show first: this server's own region
        server.route("/common/suggest_phone_cc.json", ex -> ok(ex, "{\"phone_cc\":\"86\"}"));
        // the app's login config: carrier check on, so a login without a carrier number falls back to SMS;
        // the carriers' one-tap login is offered (phone_login_by_operators)
        server.route("/init/get_app_config.json", ex -> ok(ex, "{\"operators_after\":1,"
                + "\"supported_external_platforms\":{\"getui_cmcc\":1,\"getui_ctcc\":1,\"getui_cucc\":1}}"));
    }

    /** The last code issued for a phone ("86", "13800000000") or an email, for the tests. */
    public static synchronized String issuedCode(String phoneCc, String phone) {
        return CODES.get(phoneCc + ":" + phone);
    }

    /** A new login QR code, as another device of the app asks for one. */
    public static synchronized String newQrCode(String appName) {
        String code = token();
        QR_CODES.put(code, new QrCode(appName));
        return code;
    }

    /** The uid that confirmed the QR code, or 0. */
    public static synchronized long qrConfirmedBy(String code) {
        QrCode qr = QR_CODES.get(code);
        return qr != null && qr.status == 3 ? qr.uid : 0;
    }

    /** Adds an account that signs in by phone and password (held as the app sends it, MD5 hex). */
    public static synchronized long addAccount(String phoneCc, String phone, String password) {
        Account a = new Account(NEXT_UID.getAndIncrement(), "phone");
        a.phoneCc = phoneCc;
        a.phone = phone;
        a.password = md5Hex(password);
        BY_PHONE.put(phoneCc + ":" + phone, a);
        return a.uid;
    }

    /** Makes the account's logins ask for the user's authorization (45224) until one agrees to it. */
    public static synchronized void requireAuthorization(long uid) {
        AUTHORIZE.add(uid);
    }

    /** Restricts the account: its phone gets no login code, the server answers 40719 (appeal) instead. */
    public static synchronized void restrict(long uid) {
        RESTRICTED.add(uid);
    }

    /** Records the account's log-off request (under review), or its completion, as the account page's log-off form does. */
    public static synchronized void logOff(long uid, boolean done) {
        named(String.valueOf(uid), null).logOff = done ? 2 : 1;
    }

    /** Records the account's age confirmation, as the account page's form submits it. */
    public static synchronized void submitAgeInfo(long uid) {
        AGE_SUBMITTED.add(uid);
    }

    /** Revokes the account's refresh tokens, as the server does when it ends a session. */
    public static synchronized void revokeRefreshTokens(long uid) {
        BY_REFRESH.values().removeIf(a -> a.uid == uid);
    }

    /** The login that the account web pages hand to the app (accountLoginConnect) once they signed the phone's account in. */
    public static synchronized String webLogin(String phoneCc, String phone) {
        return login(BY_PHONE.get(phoneCc + ":" + phone), false);
    }

    /**
     * A sibling app of the family (package, client id) signed in to the phone's account: the access
     * token that its login holds (and shares with the family's apps).
     */
    public static synchronized String siblingLogin(String pkg, String clientId, String phoneCc, String phone) {
        SIBLINGS.put(pkg, clientId);
        String token = token();
        BY_ACCESS.put(token, BY_PHONE.get(phoneCc + ":" + phone));
        SIBLING_TOKENS.put(token, clientId);
        return token;
    }

    /** Adds an account that signs in by email and password. */
    public static synchronized long addEmailAccount(String email, String password) {
        Account a = new Account(NEXT_UID.getAndIncrement(), "email");
        a.email = email;
        a.password = md5Hex(password);
        BY_EMAIL.put(email, a);
        return a.uid;
    }

    /** The account that a query names by uid or by screen name, or null. */
    private static Account named(Map<String, String> p) {
        return named(p.get("uid"), p.get("screen_name"));
    }

    private static synchronized Account named(String uid, String screenName) {
        java.util.Set<Account> all = new java.util.LinkedHashSet<>(BY_PHONE.values());
        all.addAll(BY_EMAIL.values());
        all.addAll(BY_EXTERNAL.values());
        for (Account a : all) {
            if (String.valueOf(a.uid).equals(uid) || a.screenName.equals(screenName)) return a;
        }
        return null;
    }

    /** Keeps the first characters and the last four (an email its domain); the rest as stars. */
    private static String mask(String s, int keep) {
        int end = s.contains("@") ? s.indexOf('@') : Math.max(keep, s.length() - 4);
        return s.length() <= keep ? s : s.substring(0, keep) + "****" + s.substring(Math.max(keep, end));
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registration sends the password AES-encrypted with the client secret's SHA-256 (random IV
     * first, Base64); anything that does not decrypt is taken as it came.
     */
    private static String plainPassword(String sent) {
        if (sent == null) return null;
        try {
            byte[] all = java.util.Base64.getDecoder().decode(sent);
            byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest(CLIENT_SECRET.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return sent;
        }
    }

    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        String grant = p.getOrDefault("grant_type", "");
        if (!CLIENT_SECRET.equals(p.get("client_secret"))) {
            fail(ex, 10101, "invalid client");
            return;
        }
        Account a;
        boolean registered = false;
        synchronized (AccountRoutes.class) {
            switch (grant) {
                case "phone_login_by_login_verify_code":
                case "phone": {
                    String key = phoneKey(p);
                    a = BY_PHONE.get(key);
                    if (p.get("verify_code") != null && !p.get("verify_code").isEmpty()) {
                        if (!checkCode(key, p.get("verify_code"), true)) {
                            fail(ex, 20108, "wrong verification code");
                            return;
                        }
                        if (a == null) {
                            a = new Account(NEXT_UID.getAndIncrement(), "phone");
                            a.phoneCc = p.getOrDefault("phone_cc", "86");
                            a.phone = p.get("phone");
                            // phone registration sends the chosen password; later logins send its MD5
                            if (p.get("password") != null && !p.get("password").isEmpty()) {
                                a.password = md5Hex(plainPassword(p.get("password")));
                            }
                            BY_PHONE.put(key, a);
                            registered = true;
                        }
                    } else if (a == null || !a.password.equals(p.get("password"))) {
                        fail(ex, 20101, "wrong phone or password");
                        return;
                    }
                    break;
                }
                case "email": {
                    a = BY_EMAIL.get(p.get("email"));
                    if ("1".equals(p.get("is_register")) && a == null && p.get("email") != null) {
                        // a new address: registered once the code sent to it comes back (create.json)
                        String registerToken = token();
                        REGISTER_TOKENS.put(registerToken, new String[]{p.get("email"), md5Hex(plainPassword(p.get("password")))});
                        ok(ex, "{\"need_verify_email\":true,\"register_token\":\"" + registerToken + "\"}");
                        return;
                    }
                    if (a == null || !a.password.equals(p.get("password"))) {
                        fail(ex, 20101, "wrong email or password");
                        return;
                    }
                    break;
                }
                case "phone_login_by_operators": {
                    // The carrier's one-tap token stands for the number that the carrier gateway reports.
                    String[] number = CarrierGateway.redeem(p.get("external_token"));
                    if (number == null) {
                        fail(ex, 20170, "carrier token invalid");
                        return;
                    }
                    String key = number[0] + ":" + number[1];
                    a = BY_PHONE.get(key);
                    if (a == null) {
                        a = new Account(NEXT_UID.getAndIncrement(), "phone");
                        a.phoneCc = number[0];
                        a.phone = number[1];
                        BY_PHONE.put(key, a);
                        registered = true;
                    }
                    break;
                }
                case "external_account": {
                    // the identity app's token counts only for a business sequence this server handed out
                    if ("cn_cyber_identity".equals(p.get("platform")) && !BIZ_SEQS.remove(p.getOrDefault("cn_biz_seq", ""))) {
                        fail(ex, 10113, "business sequence invalid");
                        return;
                    }
                    String key = p.get("platform") + ":" + p.get("external_token");
                    a = BY_EXTERNAL.get(key);
                    if (a == null) {
                        a = new Account(NEXT_UID.getAndIncrement(), p.get("platform"));
                        BY_EXTERNAL.put(key, a);
                        registered = true;
                    }
                    break;
                }
                case "device_login_pwd": {
                    // the recent-account login: each device password signs in once and is replaced
                    a = BY_DEVICE_PWD.remove(p.getOrDefault("device_login_pwd", ""));
                    if (a == null) {
                        fail(ex, 43001, "device login password invalid");
                        return;
                    }
                    break;
                }
                case "refresh_token": {
                    a = BY_REFRESH.remove(p.get("refresh_token"));
                    if (a == null) {
                        fail(ex, 10111, "refresh token invalid");
                        return;
                    }
                    break;
                }
                default:
                    fail(ex, 10100, "unsupported grant_type " + grant);
                    return;
            }
        }
        if (AUTHORIZE.contains(a.uid) && !"1".equals(p.get("agreed_authorization"))) {
            LocalServer.send(ex, 200, "{\"meta\":{\"code\":45224,\"msg\":\"login needs authorization\"},\"response\":{\"user\":" + user(a) + "}}");
            return;
        }
        ok(ex, login(a, registered));
    }

    private void createByEmail(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServer.params(ex);
        synchronized (AccountRoutes.class) {
            String[] pending = REGISTER_TOKENS.get(p.getOrDefault("register_token", ""));
            if (pending == null) {
                fail(ex, 20111, "register token invalid");
                return;
            }
            String email = pending[0];
            if (BY_EMAIL.containsKey(email)) {
                fail(ex, 20110, "email already registered");
                return;
            }
            if (!checkCode("email:" + email, p.get("verify_code"), true)) {
                fail(ex, 20108, "wrong verification code");
                return;
            }
            REGISTER_TOKENS.remove(p.get("register_token"));
            Account a = new Account(NEXT_UID.getAndIncrement(), "email");
            a.email = email;
            a.password = pending[1];
            BY_EMAIL.put(email, a);
            ok(ex, login(a, true));
        }
    }

    private static synchronized String login(Account a, boolean registered) {
        String devicePwd = token();
        BY_DEVICE_PWD.put(devicePwd, a);
        return "{\"uid\":" + a.uid + "," + tokenPair(a)
                + ",\"device_login_pwd\":\"" + devicePwd + "\"" + ",\"is_register\":" + (registered ? 1 : 0)
                + ",\"register_process\":" + registered + ",\"platform\":\"" + esc(a.platform)
                + "\",\"user\":" + user(a) + "}";
    }

    /** A new access and refresh token of the account, as the fields of a login or a refresh answer. */
    private static synchronized String tokenPair(Account a) {
        String access = token();
        String refresh = token();
        BY_ACCESS.put(access, a);
        BY_REFRESH.put(refresh, a);
        long now = System.currentTimeMillis() / 1000L;
        return "\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh + "\",\"expires_at\":"
                + (now + 30L * 86400) + ",\"refresh_expires_at\":" + (now + 90L * 86400) + ",\"refresh_time\":" + now;
    }

    private static String user(Account a) {
        return "{\"id\":" + a.uid + ",\"screenName\":\"" + esc(a.screenName) + "\",\"screen_name\":\"" + esc(a.screenName)
                + "\",\"phone\":\"" + esc(a.phone) + "\",\"phoneCc\":" + (a.phoneCc.isEmpty() ? 0 : Integer.parseInt(a.phoneCc))
                + ",\"hasPhone\":" + !a.phone.isEmpty() + ",\"email\":\"" + esc(a.email) + "\"}";
    }

    private static synchronized void sendCode(HttpExchange ex, String key) throws IOException {
        String code = String.format("%04d", RANDOM.nextInt(10_000));
        CODES.put(key, code);
        ok(ex, "{}");
    }

    /** A code matches the last one issued for the key; a used code is dropped when consume is set. */
    private static synchronized boolean checkCode(String key, String code, boolean consume) {
        String issued = CODES.get(key);
        boolean match = issued != null && issued.equals(code);
        if (match && consume) CODES.remove(key);
        return match;
    }

    private static String phoneKey(Map<String, String> p) {
        return p.getOrDefault("phone_cc", "86") + ":" + p.getOrDefault("phone", "");
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void ok(HttpExchange ex, String response) throws IOException {
        LocalServer.send(ex, 200, "{\"meta\":{\"code\":0,\"msg\":\"\"},\"response\":" + response + "}");
    }

    private static void fail(HttpExchange ex, int code, String msg) throws IOException {
        LocalServer.send(ex, 200, "{\"meta\":{\"code\":" + code + ",\"msg\":\"" + esc(msg) + "\"},\"response\":null}");
    }
}
