/*
 * Keeps WebView requests signed in by writing the account's web token as cookies and, on safe
 * domains, as request headers. The token kept in private SharedPreferences is the shared state:
 * writeAccessTokenToCookie clears and replaces it, then either schedules a cookie write straight
 * away or first loads the authorised domain list into the static authBeanList. Without a web
 * token, fetchTokenOrWrite asks the server for one on a pool thread, saves it and then schedules
 * the write. Each full write clears the cookie store, sets cookies for three fixed domains and for
 * each listed domain, then flushes. clearCookies drops the token and the cookies, and initCookies
 * rewrites only the fixed-domain cookies from stored state.
 */
package account.cookie;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.account.activity.model.AccountCommonModel;
import com.renvozo.library.account.bean.AccountApiResult;
import com.renvozo.library.account.bean.AccountAuthBean;
import com.renvozo.library.account.bean.MeltaZaFuzzyTokenBean;
import com.renvozo.library.account.open.AccountLogReport;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;

import account.api.MeltaZa;
import app.account.ui.AccountTokenStore;
import app.account.ui.ThreadPoolHelper;
import app.coroutine.scope.CommonParamsManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import app.webview.callback.HeadersCallback;

import io.reactivex.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WebCookieManager {

    /**
     * Account host used per login type; getDomain returns the pre host for type 1, the beta host
     * for type 2 and this production host otherwise. These are mutable statics, so reassigning
     * them changes later getDomain results.
     */
    public static String preAccountDomain = "https://preaccount.site-one.example";
    public static String betaAccountDomain = "https://betaaccount.site-one.example";
    public static String accountDomain = "https://account.site-one.example";

    /**
     * Read only by headerInjector in this class: when false, no headers are added and nothing is
     * logged.
     */
    public static boolean cookieEnabled = true;
    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully
     * constructed object to other threads.
     */
    public static volatile WebCookieManager instance;
    /**
     * Set false by the constructor when cookie setup throws. clearCookies, initCookies,
     * writeCookiesAsync and writeAccessTokenToCookie then skip cookie work, though the saved web
     * token is still removed or replaced.
     */
    public static boolean supportCookie = true;
    /**
     * Authorised domain cache shared across instances and guarded by synchronising on the list
     * itself. loadAuthList fills it only while it is empty, and writeCookies reads it under the
     * same lock.
     */
    public static final List<AccountAuthBean.AuthBean> authBeanList = new ArrayList<AccountAuthBean.AuthBean>();

    /**
     * 向 webview 请求注入 header，安全域名下带上 Access-Token 与 Web-Access-Token
     **/
    public final HeadersCallback headerInjector = new HeadersCallback() {
        @Override
        public void loadHeaders(@NonNull Map<String, String> headers, boolean isSafeDomain) {
            // Safe domains get each token header only when it is non-empty, so a signed-out user
            // sends neither; the log shows header names, never values.
            if (cookieEnabled) {
                if (isSafeDomain) {
                    String web_access_token = getWebToken();
                    String access_token = MeltaZa.getAccessToken();
                    if (!TextUtils.isEmpty(access_token)) {
                        headers.put("Access-Token", access_token);
                    }
                    if (!TextUtils.isEmpty(web_access_token)) {
                        headers.put("Web-Access-Token", web_access_token);
                    }
                }

                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.info("register webview header " + headers.keySet() + ", safeDomain=" + isSafeDomain);
                }
            }

        }
    };

    /**
     * Runs once through getInstance. If creating the sync manager or enabling cookies throws,
     * supportCookie is turned off rather than failing construction.
     */
    public WebCookieManager() {
        try {
            CookieSyncManager.createInstance(BaseApplication.getApplication());
            CookieManager instance = CookieManager.getInstance();
            instance.setAcceptCookie(true);
        } catch (Exception e) {
            supportCookie = false;
            MeltaZaLog.error(e.toString(), e);
        }
    }

    /**
     * Example: login type 1 returns preAccountDomain, 2 returns betaAccountDomain, and any other
     * value, including 0, keeps the production accountDomain.
     */
    public static String getDomain() {
        String accountDomain = WebCookieManager.accountDomain;
        if (MeltaZa.getLoginType() == 2) {
            accountDomain = betaAccountDomain;
        } else if (MeltaZa.getLoginType() == 1) {
            accountDomain = preAccountDomain;
        }
        return accountDomain;
    }

    /**
     * Double-checked locking: the unsynchronised read is the fast path, and the second null check
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static WebCookieManager getInstance() {
        if (instance == null) {
            synchronized (WebCookieManager.class) {
                if (instance == null) {
                    instance = new WebCookieManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取缓存的 webview token
     */
    @Nullable
    public static String getWebToken() {
        // Returns null when the application isn't available or no token is stored; reads the same
        // preference file and key that saveWebToken writes.
        Application app = BaseApplication.getApplication();
        if (app != null) {
            SharedPreferences accountSP = app.getSharedPreferences("MTWebTokenCache", Context.MODE_PRIVATE);
            return accountSP.getString("webToken", null);
        }
        return null;
    }

    /**
     * Makes a blocking network call, so it runs on a ThreadPoolHelper thread through
     * fetchTokenOrWrite. A non-empty token is saved as the web token and through
     * AccountTokenStore.saveAccessToken, then a cookie write is scheduled. A failed, null or empty
     * response leaves everything as it was, and exceptions are only reported.
     */
    private void requestWebToken(long expireAt) {
        AccountCommonModel model = new AccountCommonModel(BaseApplication.getApplication());
        try {
            AccountApiResult<MeltaZaFuzzyTokenBean.ResponseBean> body = (AccountApiResult) model.getFuzzyToken().execute().body();
            if (body != null && body.isSuccess()) {
                MeltaZaFuzzyTokenBean.ResponseBean responseBean = body.getResponse();
                if (responseBean != null) {
                    String accessToken = responseBean.getAccess_token();
                    if (TextUtils.isEmpty(accessToken)) {
                        return;
                    }
                    saveWebToken(accessToken);
                    AccountTokenStore.saveAccessToken(accessToken);
                    writeCookiesAsync(accessToken, expireAt);
                }
            }
        } catch (Exception e) {
            AccountLogReport.report(
                    AccountLogReport.Level.E,
                    AccountLogReport.Sense.LOGIN,
                    AccountLogReport.Field.ERROR_INFO,
                    "getWebViewAuthList",
                    AccountLogReport.convert2String(e)
            );
        }
    }

    /**
     * Null or empty removes the key instead of storing an empty value, so getWebToken then returns
     * null; nothing happens when the application is unavailable. apply() persists in the
     * background but updates the in-memory preferences at once.
     */
    public static void saveWebToken(@Nullable String webToken) {
        MeltaZaLog.debug("----- save web token, empty=" + TextUtils.isEmpty(webToken));
        Application app = BaseApplication.getApplication();
        if (app != null) {
            SharedPreferences accountSP = app.getSharedPreferences("MTWebTokenCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = accountSP.edit();
            if (TextUtils.isEmpty(webToken)) {
                edit.remove("webToken").apply();
            } else {
                edit.putString("webToken", webToken).apply();
            }
        }
    }

    /**
     * Static and unguarded: it neither checks supportCookie nor flushes, so initCookies and
     * writeAuthListCookies handle both around it.
     */
    public static void writeCookieHeaders(CookieManager cookieManager, String accessToken, long accessTokenExpireAt) {
        String temp;
        // Writes token and client id cookies, plus the account client id when it is set, for each
        // of the three fixed domains.
        // 过期时间单位为秒
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Expiry arrives in seconds and is multiplied by 1000 for Date; the long operand keeps the
        // product from overflowing int. The Locale.US pattern with a GMT zone makes the expiry
        // string independent of the device's language and time zone.
        String expireDate = simpleDateFormat.format(new Date(accessTokenExpireAt * 1000));
        temp = "__mt_access_token__=" + accessToken + "; domain=.site-one.example; expires=" + expireDate + "; path=/";
        cookieManager.setCookie(".site-one.example", temp);
        temp = "__mt_access_token__=" + accessToken + "; domain=.site-two.example; expires=" + expireDate + "; path=/";
        cookieManager.setCookie(".site-two.example", temp);
        temp = "__mt_access_token__=" + accessToken + "; domain=.site-three.example; expires=" + expireDate + "; path=/";
        cookieManager.setCookie(".site-three.example", temp);

        temp = "__mt_client_id__=YOUR_CLIENT_ID; domain=.site-one.example; expires=" + expireDate + "; path=/";
        cookieManager.setCookie(".site-one.example", temp);
        temp = "__mt_client_id__=YOUR_CLIENT_ID; domain=.site-two.example; expires=" + expireDate + "; path=/";
        cookieManager.setCookie(".site-two.example", temp);
        temp = "__mt_client_id__=YOUR_CLIENT_ID; domain=.site-three.example; expires=" + expireDate + "; path=/";
        cookieManager.setCookie(".site-three.example", temp);

        String accountClientId = MeltaZa.getClientId();
        if (!TextUtils.isEmpty(accountClientId)) {
            temp = "__mt_account_client_id__=" + accountClientId + "; domain=.site-one.example; expires=" + expireDate + "; path=/";
            cookieManager.setCookie(".site-one.example", temp);
            temp = "__mt_account_client_id__=" + accountClientId + "; domain=.site-two.example; expires=" + expireDate + "; path=/";
            cookieManager.setCookie(".site-two.example", temp);
            temp = "__mt_account_client_id__=" + accountClientId + "; domain=.site-three.example; expires=" + expireDate + "; path=/";
            cookieManager.setCookie(".site-three.example", temp);
        }
    }

    /**
     * Called on the pool thread that ran loadAuthList, not the main thread, and only after a
     * successful load; it receives that load's list, not the cache.
     */
    public interface AuthListCallback {
        void onAuthListLoaded(@NonNull List<AccountAuthBean.AuthBean> authBeanList);
    }

    /**
     * The saved web token is removed even when cookies aren't supported, so later header injection
     * and initCookies no longer find it.
     */
    public void clearCookies() {
        //清除用户webToken
        saveWebToken(null);

        if (!supportCookie) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager.hasCookies()) {
            cookieManager.removeAllCookies(null);
        }
    }

    /**
     * 加载授权域名列表
     */
    public void loadAuthList(AuthListCallback callback) {
        // Everything runs on a pool thread. A null body, an unsuccessful result, a null response
        // or null data returns without calling back, and an exception is only reported, so a
        // caller's follow-up work never starts in those cases.
        ThreadPoolHelper.execute(() -> {
            AccountCommonModel model = new AccountCommonModel(BaseApplication.getApplication());
            try {
                AccountApiResult<AccountAuthBean.ResponseBean> body = (AccountApiResult<AccountAuthBean.ResponseBean>) model.getAuthInfo().execute().body();
                if (body == null || !body.isSuccess()) {
                    return;
                }

                AccountAuthBean.ResponseBean responseBean = body.getResponse();
                if (responseBean == null) {
                    return;
                }

                List<AccountAuthBean.AuthBean> tempAuthList = new ArrayList<AccountAuthBean.AuthBean>();
                List<AccountAuthBean.Cookies> data = responseBean.getData();
                if (data == null) {
                    return;
                }

                // Flattens each entry's cookie list into one, skipping null entries and null
                // lists; duplicates are kept.
                for (AccountAuthBean.Cookies temp : data) {
                    if (temp != null && temp.getCookies() != null) {
                        tempAuthList.addAll(temp.getCookies());
                    }
                }

                // 缓存当前列表
                synchronized (authBeanList) {
                    // Only the first successful load is cached; a later load still reaches its
                    // callback with its own list but leaves the cache unchanged.
                    if (authBeanList.isEmpty()) {
                        authBeanList.addAll(tempAuthList);
                    }
                }

                // 回调
                if (callback != null) {
                    callback.onAuthListLoaded(tempAuthList);
                }
            } catch (Exception e) {
                AccountLogReport.report(
                        AccountLogReport.Level.E,
                        AccountLogReport.Sense.LOGIN,
                        AccountLogReport.Field.ERROR_INFO,
                        "getWebViewAuthList",
                        AccountLogReport.convert2String(e));
            }
        });
    }

    /**
     * Rewrites only the three fixed-domain cookies from stored state. It needs cookie support, a
     * non-empty access token, a saved web token and a non-zero expiry, and returns quietly if any
     * is missing. The cookie value is the web token; unlike writeCookies, nothing is cleared first
     * and the domain list isn't used.
     */
    public void initCookies() {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("--- initSiteCookie, mIsSupportCookie=" + supportCookie);
        }
        if (!supportCookie) {
            return;
        }

        String accessToken = MeltaZa.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("--- initSiteCookie, accessToken =" + accessToken);
            }
            return;
        }

        // cookie 中写入的是 webview token
        String webToken = getWebToken();
        if (TextUtils.isEmpty(webToken)) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("--- initSiteCookie, webToken =" + webToken);
            }
            return;
        }

        long accessTokenExpireAt = MeltaZa.getExpiresAt();
        if (accessTokenExpireAt == 0) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("--- initSiteCookie, accessTokenExpireAt =" + accessTokenExpireAt);
            }
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        writeCookieHeaders(cookieManager, webToken, accessTokenExpireAt);
        // 立即生效
        cookieManager.flush();

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("--- initSiteCookie done ---");
        }
    }

    public void registerHeaderInjector() {
        CommonParamsManager.getInstance().registerHeadersCallback(headerInjector);
    }

    /**
     * 获取 webview token 后 write cookie
     **/
    public final void fetchTokenOrWrite(String accessToken, long expireAt) {
        // An empty access token means no request is made. The token value itself isn't passed on,
        // and the method returns at once while the fetch runs on a pool thread.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        ThreadPoolHelper.execute(() -> requestWebToken(expireAt));
    }

    /**
     * 异步写入cookie
     **/
    public void writeCookiesAsync(String accessToken, long expireAt) {
        // Checked before scheduling, so no pool task is queued when cookies aren't supported.
        if (!supportCookie) {
            return;
        }
        ThreadPoolHelper.execute(() -> {
            writeCookies(accessToken, expireAt);
        });
    }

    /**
     * 保存 webViewToken 并写入 cookie
     *
     * @param accessToken    用户登录的access_token
     * @param webViewToken   webview token
     * @param expireAtSecond access_token 有效期，单位秒
     **/
    public void writeAccessTokenToCookie(String accessToken, long expireAtSecond, String webViewToken) {
        // Logs only whether each token is present, never its value; an empty webViewToken also
        // logs the current stack trace.
        MeltaZaLog.debug("writeAccessTokenToCookie hasAccessToken=" + !TextUtils.isEmpty(accessToken) + ", hasWebViewToken=" + !TextUtils.isEmpty(webViewToken));
        if (TextUtils.isEmpty(webViewToken)) {
            MeltaZaLog.debug(Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        //先清除用户原先的webToken
        saveWebToken(null);
        // Because the old token was just removed, an empty accessToken returns with no web token
        // saved and the cookies left as they are.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        //保存最新的 webViewToken
        saveWebToken(webViewToken);

        // The token is stored before this check, so headers still carry it when cookies aren't
        // supported.
        if (!supportCookie) {
            return;
        }
        boolean empty;
        synchronized (authBeanList) {
            empty = authBeanList.isEmpty();
        }
        // Example: with an empty cache, the list is loaded first and handleAuthResult then makes
        // the same choice as the else branch. A given webViewToken is written directly; an empty
        // one triggers a server fetch whose result is written later.
        if (empty) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info("===== Write Cookie: tempAuthList is empty , request from http now ====");
            }
            loadAuthList(authBeanList -> handleAuthResult(webViewToken, expireAtSecond, accessToken, authBeanList));
        } else {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info("===== Write Cookie: authBeanList is not empty ====");
            }
            if (!TextUtils.isEmpty(webViewToken)) {
                writeCookiesAsync(webViewToken, expireAtSecond);
            } else {
                fetchTokenOrWrite(accessToken, expireAtSecond);
            }
        }
    }

    /**
     * Runs on loadAuthList's pool thread after a successful load; a non-empty web token schedules
     * a cookie write, otherwise a token fetch.
     */
    private void handleAuthResult(String webViewToken, long expireAtSecond, String accessToken, List authBeanList) {
        if (!TextUtils.isEmpty(webViewToken)) {
            writeCookiesAsync(webViewToken, expireAtSecond);
        } else {
            fetchTokenOrWrite(accessToken, expireAtSecond);
        }
    }

    /**
     * Runs on a pool thread. The cookie store is asked to remove everything first, so cookies from
     * an earlier account or for domains no longer listed aren't carried over. The list lock is
     * held for the whole write so a concurrent load can't change the list mid-loop. Both log lines
     * report elapsed milliseconds.
     */
    private void writeCookies(String accessToken, long accessTokenExpireAt) {
        CookieManager cookieManager = CookieManager.getInstance();
        long startTime = System.currentTimeMillis();
        //首先清除 Cookie
        if (cookieManager.hasCookies()) {
            cookieManager.removeAllCookies(null);
            MeltaZaLog.debug("removeAllCookie " + (System.currentTimeMillis() - startTime));
        }

        synchronized (authBeanList) {
            writeAuthListCookies(cookieManager, accessToken, accessTokenExpireAt, authBeanList);
        }

        MeltaZaLog.debug("writeCookie " + (System.currentTimeMillis() - startTime));
    }

    /**
     * After the fixed-domain cookies, each entry with a domain gets a leading dot if missing.
     * Unless that domain contains one of the three fixed domains already written, it receives the
     * access token, the entry's own client id if set and the account client id if set. Entries
     * with only a host go to SessionCookie, except empty hosts or hosts on the fixed domains,
     * which are skipped. Null entries are ignored.
     */
    public final void writeAuthListCookies(CookieManager cookieManager, String accessToken, long accessTokenExpireAt, List<AccountAuthBean.AuthBean> authList) {
        // 过期时间单位为秒
        Date date = new Date(accessTokenExpireAt * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expireDate = simpleDateFormat.format(date);
        String temp;
        //写入Cookie
        writeCookieHeaders(cookieManager, accessToken, accessTokenExpireAt);

        for (AccountAuthBean.AuthBean bean : authList) {
            if (bean == null) {
                continue;
            }

            String host = bean.getHost();
            String domain = bean.getDomain();
            if (!TextUtils.isEmpty(domain)) {
                // Example: a domain given as abc is written as .abc, and one already starting with
                // a dot is kept as is.
                if (!domain.startsWith(".")) {
                    domain = "." + domain;
                }
                // This is a substring test, so any domain containing a fixed domain, such as a
                // subdomain of it, is skipped here.
                if (domain.contains(".site-one.example") || domain.contains(".site-two.example") || domain.contains(".site-three.example")) {
                    continue;
                }

                temp = "__mt_access_token__=" + accessToken + "; domain=" + domain + "; expires=" + expireDate + "; path=/";
                cookieManager.setCookie(domain, temp);

                if (!TextUtils.isEmpty(bean.getClient_id())) {
                    temp = "__mt_client_id__=" + bean.getClient_id() + "; domain=" + domain + "; expires=" + expireDate + "; path=/";
                    cookieManager.setCookie(domain, temp);
                }

                if (!TextUtils.isEmpty(MeltaZa.getClientId())) {
                    temp = "__mt_account_client_id__=" + MeltaZa.getClientId() + "; domain=" + domain + "; expires=" + expireDate + "; path=/";
                    cookieManager.setCookie(domain, temp);
                }

                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.debug("Write Cookie !Domain=" + domain);
                }
            } else if (TextUtils.isEmpty(host) || host.contains(".site-one.example") || host.contains(".site-two.example") || host.contains(".site-three.example")) {
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.warn("skipped! Host:" + host);
                }
            }
            else {
                // Host-only entries are handed to SessionCookie with the same formatted expiry and
                // token.
                new SessionCookie(expireDate, accessToken, bean).writeCookies(cookieManager);
            }
        }

        // 立即生效
        cookieManager.flush();
    }
}
