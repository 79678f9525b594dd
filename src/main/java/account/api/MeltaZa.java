/*
 * Static entry point that apps call to set up account login, read the stored tokens and user data,
 * open the login, bind and account web screens, and publish account events. Nearly every getter
 * and setter delegates to the one shared LoginSession2. The token getters look up the login bean
 * stored under the session's client id through AccountTokenStore, and fall back to "", 0 or null
 * when that bean is not valid. initWithCallback must run first: it applies the config on the
 * calling thread and finishes on a background thread, where one part runs only for the first init
 * in the process. Logout and host-login results are announced on eventLiveData, and logout also
 * goes out on EventBus. Other shared state sits in static fields (firstLogin, assocPhoneAllowed,
 * filter) and in one SharedPreferences key for the data-collection setting.
 */
package account.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.renvozo.library.account.activity.MeltaZaExtra;
import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.library.account.activity.SwitchAccountActivity;
import com.renvozo.library.account.activity.bind.AccountQuickBindActivity;
import com.renvozo.library.account.activity.bind.MeltaZaBindActivity;
import com.renvozo.library.account.activity.screen.bind.AccountQuickBindDialogActivity;
import com.renvozo.library.account.activity.screen.bind.MeltaZaBindPhoneDialogActivity;
import com.renvozo.library.account.api.AccountNewCommonApi;
import com.renvozo.library.account.bean.MeltaZaBindDataBean;
import com.renvozo.library.account.bean.MeltaZaCheckOfflineBean;
import com.renvozo.library.account.bean.MeltaZaClientConfigs;
import com.renvozo.library.account.bean.MeltaZaLoginConnectBean;
import com.renvozo.library.account.bean.MeltaZaLoginDataBean;
import com.renvozo.library.account.bean.MeltaZaPhoneExtra;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean;
import com.renvozo.library.account.common.enums.BindUIMode;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.open.AccountLogReport;
import com.renvozo.library.account.open.AccountUserBean;
import com.renvozo.library.account.open.AdLoginSession;
import com.renvozo.library.account.open.DeviceMessage;
import com.renvozo.library.account.open.PlatformToken;
import com.renvozo.library.account.open.PublishStatus;
import com.renvozo.library.account.open.UI;
import com.renvozo.library.account.open.livedata.AccountEventLiveData;
import com.renvozo.library.account.util.MeltaZaConfigurationUtil;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.util.NonNullLiveData;
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil;
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil;
import com.renvozo.library.account.webauth.MeltaZaTokenBroadcastReceiver;
import com.renvozo.library.account.yy.MTYYSDK;
import com.renvozo.secret.MtSecret;
import com.renvozo.webview.core.CommonWebView;

import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.application.BaseApplication;
import app.account.ui.AccountUiConfig;
import app.account.ui.UserHistoryStore;
import app.toast.ToastHelper;
import account.access.AccountAnalytics;
import account.activity.WebUrlHelper;
import account.event.AccountLiveEvent;
import app.account.config.AccountConfig;
import account.cookie.WebCookieManager;
import account.filter.StringFilter;
import account.huawei.HuaweiAvailability;
import app.account.login.AccountHostLoginResultEvent;
import app.account.login.LoginLauncher;
import app.account.ui.AccountOfflineChecker;
import app.account.ui.AccountTokenStore;
import app.account.ui.AccountUserStore;
import app.library.account.sdk.util.ClientIdHolder;
import app.account.ui.DeviceInfo2;
import app.account.ui.ForegroundTracker;
import app.account.ui.GsonUtil;
import app.library.account.sdk.util.StoreInitializer;
import app.account.ui.ThreadPoolHelper;
import app.account.ui.UiStyleConfig;
import app.login.helper.AccountAppealHelper;
import app.login.helper.MeltaZaLoginRouter;
import app.login.helper.QuickLoginHelper;
import net.http.HttpClientConfig;
import net.http.HttpClientManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller in the process shares the same session and flags.
 */
public class MeltaZa {

    /**
     * Almost every call reads this one session. updateClientInfo writes its clientId and
     * clientSecret directly, which changes the key that all the token getters look up.
     */
    public static final LoginSession2 session = new LoginSession2();

    /**
     * getPlatforms and getPlatformsWithConfig read these back, and getClientSupports treats that
     * list as the platforms to leave out.
     */
    public static void setPlatforms(MeltaZaPlatform... platforms) {
        session.setPlatforms(platforms);
    }

    public static void openAccountWebView(Context context) {
        String clientId = session.getClientId();
        MeltaZaWebViewActivity.startByContext(context, clientId);
    }

    /**
     * Puts url in the argument slot that openWebPageWithUrl also fills with its url, and passes no
     * extra parameters.
     */
    public static void openAccountWebViewWithUrl(Context context, String url) {
        MeltaZaWebViewActivity.startByContextWithParams(context, session.getClientId(), url, null);
    }

    @Nullable
    public static PlatformInterceptor getPlatformInterceptor() {
        return session.getAccountWebHandler();
    }

    public static void openSwitchAccount(Context context) {
        openSwitchAccountWithId(context, null);
    }

    /**
     * Returns null rather than "" when there is no valid login, unlike getAccessToken and getUid.
     * The debug line logs only that the call happened, not the token.
     */
    public static String getOpenAccessToken() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(session.getClientId());
        if (AccountTokenStore.isLoginBeanValid(bean)) {
            String token = bean.getOpen_access_token();
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("MTAccount getOpenAccessToken");
            }
            return token;
        }
        return null;
    }

    public static void openSwitchAccountWithId(Context context, String id) {
        openSwitchAccountInternal(context, id, false);
    }

    @Nullable
    public static PlatformLoginListener getPlatformLoginListener() {
        return session.getPlatformLoginListener();
    }

    /**
     * Does nothing when logged out. Otherwise it records id, which may be null, as the analytics
     * entry scene before starting the switch-account screen, and passes v2 through unchanged.
     */
    public static void openSwitchAccountInternal(Context context, String id, boolean v2) {
        if (isLoggedIn()) {
            AccountAnalytics.INSTANCE.setScenesEnter(id);
            SwitchAccountActivity.start(context, v2);
        }
    }

    public static AccountStatusProvider getAccountStatusProvider() {
        return session.getUserInfo();
    }

    /**
     * Account event stream. logoutWithScene, postHostLoginResult and handleAlreadyLogin put
     * AccountLiveEvent values on it with postValue.
     */
    public static final AccountEventLiveData eventLiveData = new AccountEventLiveData();

    public static AccountEventLiveData getEventLiveData() {
        return eventLiveData;
    }

    public static PublishStatus getPublishStatus() {
        return session.getPublishStatus();
    }

    /**
     * Returns "" without a valid login, and getRefreshExpiresAt reports the same case as 0.
     */
    public static String getRefreshToken() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(session.getClientId());
        return AccountTokenStore.isLoginBeanValid(bean) ? bean.getRefresh_token() : "";
    }

    public static long getRefreshExpiresAt() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(session.getClientId());
        return AccountTokenStore.isLoginBeanValid(bean) ? bean.getRefresh_expires_at() : 0;
    }

    @NonNull
    public static AccountLogReport getLogReport() {
        return session.getLogReport();
    }

    public static String getSdkVersion() {
        return session.getSdkVersion();
    }

    /**
     * isNewCheckToken chooses the source. True reads user_ex through getUserExJsonNew, which uses
     * the uncached bean. False reads it through getUserExJson, which uses getLoginBean. Empty JSON
     * gives null, and any parse error is logged and also gives null, so callers must handle null
     * in both cases.
     */
    @Nullable
    public static AccountUserBean getUserBean(boolean isNewCheckToken) {
        try {
            String json;
            AccountUserBean result = null;
            if (isNewCheckToken) {
                json = getUserExJsonNew();
                if (!TextUtils.isEmpty(json)) {
                    result = GsonUtil.fromJson(json, AccountUserBean.class);
                }
            } else {
                json = getUserExJson();
                if (!TextUtils.isEmpty(json)) {
                    result = GsonUtil.fromJson(json, AccountUserBean.class);
                }
            }
            return result;
        } catch (Throwable t) {
            MeltaZaLog.error(t.toString(), t);
            return null;
        }
    }

    /**
     * Parses the uncached user_ex JSON and returns its "phone" field. Empty JSON, malformed JSON
     * or a missing field all give "". At any debug level other than NONE, the whole user JSON is
     * logged.
     */
    public static String getUserBindPhone() {
        String userInfo = getUserExJsonNew();
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("getUserBindPhone() userInfo: " + userInfo);
        }
        String result = "";
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                if (!TextUtils.isEmpty(jsonObject.optString("phone"))) {
                    result = jsonObject.optString("phone");
                }
            } catch (JSONException e) {
                MeltaZaLog.error(e.toString(), e);
            }
        }
        return result;
    }

    public static String getUid() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(session.getClientId());
        return AccountTokenStore.isLoginBeanValid(bean) ? bean.getUid() : "";
    }

    @Deprecated
    public static String getUserExJson() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(session.getClientId());
        return AccountTokenStore.isLoginBeanValid(bean) ? bean.getUser_ex() : "";
    }

    /**
     * Differs from getUserExJson only in reading the bean with getLoginBeanNoCache instead of
     * getLoginBean.
     */
    @Deprecated
    public static String getUserExJsonNew() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBeanNoCache(session.getClientId());
        return AccountTokenStore.isLoginBeanValid(bean) ? bean.getUser_ex() : "";
    }

    @Nullable
    public static WebAccountListener getWebAccountListener() {
        return session.getWebAccountListener();
    }

    /**
     * Always false in web-account mode. Otherwise it is true only when some stored history entry
     * is both enabled and VIP. A null or empty history gives false.
     */
    public static boolean hasVipUser() {
        if (isWebAccountEnabled()) {
            return false;
        }
        List<MeltaZaUserHistoryBean> userHistory = AccountUserStore.getUserHistory();
        if (userHistory != null && !userHistory.isEmpty()) {
            for (MeltaZaUserHistoryBean item : userHistory) {
                if (item.isEnabled() && item.isVip()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also false in web-account mode. Otherwise it asks MeltaZaLoginSsoUtil for SSO beans, passing
     * true, and reports whether any exist.
     */
    public static boolean hasSsoUser() {
        if (isWebAccountEnabled()) {
            return false;
        }
        return !MeltaZaLoginSsoUtil.getSsoBeans(true).isEmpty();
    }

    /**
     * Same as initWithCallback with a null listener, which is then what the logged-in user-info
     * refresh receives.
     */
    public static void init(Context context, LoginConfig config) {
        initWithCallback(context, config, null);
    }

    /**
     * Replaced by a new Exception on each init, so its stack trace records where initWithCallback
     * was last called from. It is created here, not thrown.
     */
    public static Exception initStackTrace;

    /**
     * A null config throws IllegalArgumentException before anything else runs. context must not be
     * null, and its application context must be an Application, or the cast fails. Only the toast
     * context, the session config and the token receiver are set up before this returns. The rest
     * runs later on ThreadPoolHelper, so callers cannot count on it having finished.
     */
    public static void initWithCallback(Context context, LoginConfig config, LoginListener listener) {
        if (config == null) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.warn("MTAccount#init() fail ...");
            }
            throw new IllegalArgumentException("initInfo can not be null ");
        }
        final Application app = (Application) context.getApplicationContext();

        initToast(app);
        // The config is applied before the background task is queued, so that task's getClientId
        // and isLoggedIn see the new client id.
        session.initConfig(config);
        MeltaZaTokenBroadcastReceiver.register();
        initStackTrace = new Exception();

        ThreadPoolHelper.execute(() -> {
            // Both timeouts are 10000 ms (10 s). This block runs before the one-time check, so the
            // HTTP client, cookies and secret library are set up again on every init call.
            HttpClientConfig netConfig = new HttpClientConfig();
            netConfig.setConnectTimeout(10000L);
            netConfig.setReadTimeout(10000L);
            HttpClientManager.getInstance().init(netConfig);

            WebCookieManager.getInstance().registerHeaderInjector();
            WebCookieManager.getInstance().initCookies();
            // If the native secret library fails to load, a warning is logged and init carries on.
            try {
                MtSecret.loadMtSecretLibrary(app);
            } catch (Throwable t) {
                MeltaZaLog.warn("MtSecret.loadMtSecretLibrary fail ! " + t.getMessage());
            }
            session.initBackgroundData();
            // Runs after initBackgroundData and reads through getClientId, so ClientIdHolder gets
            // the client id of the config just applied.
            ClientIdHolder.setClientId(getClientId());

            // Only the first caller in the process to reach this line runs the block. Later inits,
            // even with another config, skip lifecycle registration, the config fetches, SSO and
            // the user refresh.
            if (markSdkInitialized()) {

                registerLifecycle(app);

                StoreInitializer.init();
                MeltaZaConfigurationUtil.fetchAreaCode(app);
                MeltaZaConfigurationUtil.refreshConfiguration(app);

                // SSO login data is requested only when the config enables automatic checking.
                if (config.isAutoCheck()) {
                    MeltaZaLoginSsoUtil.requestSsoLoginData(app);
                }

                // When logged out, the cookie auth list is loaded with no callback. When logged
                // in, the newest user info is fetched and reported to the caller's listener.
                if (!isLoggedIn()) {
                    WebCookieManager.getInstance().loadAuthList(null);
                } else {
                    AccountNewCommonApi.getNewestLoginUserInfo(listener);
                }
            }

            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info("MTAccount#init() thread exit ");
            }
        });
    }

    /**
     * A null application is ignored. Each call registers another ForegroundTracker;
     * initWithCallback calls this only inside its one-time block. The call also enables
     * CallbackRegistry.
     */
    public static void registerLifecycle(Application application) {
        if (application == null) return;

        application.registerActivityLifecycleCallbacks(new ForegroundTracker());
        CallbackRegistry.setEnabledState(true);
    }

    /**
     * Posts to the main looper, so ToastHelper receives the application context on the main thread
     * whatever thread init runs on. The save therefore happens after this method returns.
     */
    public static void initToast(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.saveContext(context.getApplicationContext());
            }
        });
    }

    public static boolean isWebAccountEnabled() {
        return session.isWebAccountEnabled();
    }

    public static boolean isAutoRefresh() {
        return session.isAutoRefresh();
    }

    /**
     * Stays true until the first startAdLogin or startLoginWithParams call in the process. That
     * call passes true, to the ad screen or as allowRegister, and every later call passes false.
     */
    public static boolean firstLogin = true;

    /**
     * Builds the session, records its dialog tag as the analytics entry scene, shows the ad login
     * screen with the current firstLogin value, then clears firstLogin.
     */
    public static void startAdLogin(Context context, AdLoginSession.AdLoginSessionBuilder builder) {
        AdLoginSession adLoginSession = builder.build();
        AccountAnalytics.INSTANCE.setScenesEnter(adLoginSession.getDialogTag());
        MeltaZaLoginRouter.showAdLoginScreen(context, adLoginSession, -1, firstLogin);
        firstLogin = false;
    }

    public static boolean isOverseas() {
        return session.isOverseas();
    }

    /**
     * Resolves mode first. A non-empty quick-login phone from QuickLoginHelper selects the
     * quick-bind screens, and otherwise the phone-bind screens are used; isPortrait picks the full
     * activity over the dialog activity. Unlike startBindWithOptions, this does not check login
     * state and keeps the caller's bindDataBean.
     */
    public static void startBind(Activity activity, BindUIMode mode, MeltaZaBindDataBean bindDataBean, boolean isPortrait) {
        mode = AccountConfig.resolveBindUiMode(mode);
        String quickLoginPhone = QuickLoginHelper.getQuickLoginPhone(activity);
        if (!TextUtils.isEmpty(quickLoginPhone)) {
            if (isPortrait) {
                AccountQuickBindActivity.start(activity, mode, bindDataBean);
            } else {
                AccountQuickBindDialogActivity.startWithData(activity, mode, bindDataBean);
            }
        } else {
            if (isPortrait) {
                // Passes true in the argument slot where startBindWithOptions passes
                // allowSkipBind.
                Intent intent = MeltaZaBindActivity.createIntentWithData(activity, mode, bindDataBean, "", false, true);
                activity.startActivity(intent);
            } else {
                MeltaZaBindPhoneDialogActivity.startWithData(activity, mode, bindDataBean);
            }
        }
    }

    /**
     * Logged in means the stored bean is valid and its access token is non-empty. This is a local
     * check only; nothing is sent to the server.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Does nothing when logged out. Each launch gets a fresh empty MeltaZaBindDataBean.
     */
    public static void startBindWithOptions(Activity activity, BindUIMode mode, boolean isPortrait, boolean allowSkipBind) {
        if (isLoggedIn()) {
            mode = AccountConfig.resolveBindUiMode(mode);
            String quickLoginPhone = QuickLoginHelper.getQuickLoginPhone(activity);
            if (!TextUtils.isEmpty(quickLoginPhone)) { // 已获取本机号码
                if (isPortrait) {
                    // Portrait quick bind builds its intent here so that it can pass
                    // allowSkipBind. Both landscape dialogs in this method receive neither bind
                    // data nor allowSkipBind.
                    Intent intent = AccountQuickBindActivity.createIntentWithUnbindOption(activity, mode, new MeltaZaBindDataBean(), "", allowSkipBind);
                    activity.startActivity(intent);
                } else {
                    AccountQuickBindDialogActivity.start(activity, mode);
                }
            } else { // 未获取:二选一
                if (isPortrait) {
                    Intent intent = MeltaZaBindActivity.createIntentWithData(activity, mode, new MeltaZaBindDataBean(), "", false, allowSkipBind);
                    activity.startActivity(intent);
                } else {
                    MeltaZaBindPhoneDialogActivity.start(activity, mode);
                }
            }
        }
    }

    public static boolean isSdkReady() {
        return session.isSdkReady();
    }

    public static void openForgetPassword(Activity activity, String presetAccount) {
        MeltaZaExtra meltaZaExtra = new MeltaZaExtra(session.getClientId(), false);
        // WebUrlHelper.buildUrl puts this path and the preset account into meltaZaExtra, which
        // is then what the web view opens.
        String url = "/index.html#/client/dispatch?action=forget";
        WebUrlHelper.buildUrl(meltaZaExtra, url, presetAccount);
        MeltaZaWebViewActivity.startByContextWithExtra(activity, meltaZaExtra);
    }

    public static void openWebPage(Activity activity, String url) {
        MeltaZaWebViewActivity.startByContextWithParams(activity, session.getClientId(), null, url);
    }

    /**
     * The argument order differs from startByContextWithParams: extraParams comes before url here
     * and after it there.
     */
    public static void openWebPageWithUrl(Activity activity, String clientId, String extraParams, String url) {
        MeltaZaWebViewActivity.startByContextWithParams(activity, clientId, url, extraParams);
    }

    static {
        // The default filter matches no text, since every call returns false, until a caller
        // assigns filter. The field declared below has no initializer, so it does not overwrite
        // this value.
        filter = (String text) -> false;
    }

    public static StringFilter filter;

    public static StringFilter getFilter() {
        return filter;
    }

    /**
     * Returns "" when there is no valid bean, and isLoggedIn reads that as logged out.
     */
    public static String getAccessToken() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(session.getClientId());
        if (AccountTokenStore.isLoginBeanValid(bean)) {
            return bean.getAccess_token();
        } else {
            return "";
        }
    }

    /**
     * Returns 0 without a valid login. getExpiredSeconds compares this value with epoch seconds
     * and treats 0 as no login.
     */
    public static long getExpiresAt() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(session.getClientId());
        if (AccountTokenStore.isLoginBeanValid(bean)) {
            return bean.getExpires_at();
        } else {
            return 0;
        }
    }

    /**
     * Set only by markSdkInitialized and never reset in this class. It is volatile so that other
     * threads see the change.
     */
    public static volatile boolean sdkInitialized = false;

    /**
     * A synchronized test-and-set: exactly one caller ever gets true, so the one-time block in
     * initWithCallback cannot run twice, even when init is called from several threads.
     */
    private static synchronized boolean markSdkInitialized() {
        if (sdkInitialized) {
            return false;
        }
        sdkInitialized = true;
        return true;
    }

    @Nullable
    public static UiStyleConfig getNetworkConfig() {
        return session.getNetworkConfig();
    }

    public static void startLogin(Context context) {
        startLoginWithParams(context, null);
    }

    public static MutableLiveData<Boolean> getLoggedInLiveData() {
        return loggedInLiveData;
    }

    /**
     * Starts as false. getLoggedInLiveData returns it as a plain MutableLiveData.
     */
    public static final NonNullLiveData<Boolean> loggedInLiveData = new NonNullLiveData<>(false);

    /**
     * A null context does nothing, and null params becomes a full-screen LoginParams. The steps
     * below modify params, so a params object the caller passed in is changed for the caller too.
     */
    public static void startLoginWithParams(Context context, @Nullable LoginParams params) {
        if (context != null) {
            if (params == null) {
                params = new LoginParams(UI.FULL_SCREEN);
            }
            // Half-screen sets AccountAppealHelper.appealType to 1 and every other style sets 0.
            // The value is static, so the most recent login start decides it.
            switch (params.getUiStyle()) {
                case HALF_SCREEN:
                    AccountAppealHelper.appealType = 1;
                    break;
                default:
                    AccountAppealHelper.appealType = 0;
                    break;
            }
            MeltaZaLoginDataBean loginDataBean = params.getLoginData();
            // A non-zero dialog subtitle is a string resource id, and its text replaces the preset
            // account.
            if (loginDataBean != null && loginDataBean.getDialogSubTitle() != 0) {
                params.setPresetAccount(context.getString(loginDataBean.getDialogSubTitle()));
            }
            // The callback is registered against the activity only when context is an Activity.
            // From any other context it is not registered.
            if (context instanceof Activity && params.getLoginCallback() != null) {
                CallbackRegistry.registerCallback((Activity) context, params.getLoginCallback());
            }
            params.setAllowSms(true); // always true
            // The preset country is what gets recorded as the analytics entry scene.
            AccountAnalytics.INSTANCE.setScenesEnter(params.getPresetCountry());
            // Registration is allowed only on the first login or ad-login start in the process,
            // because firstLogin is cleared right after.
            params.setAllowRegister(firstLogin);
            firstLogin = false;
            MeltaZaLoginRouter.startLogin(context, params);
        }
    }

    public static boolean isAgreementChecked() {
        return LoginFlags.agreementChecked;
    }

    public static boolean isPrivacyChecked() {
        return LoginFlags.privacyChecked;
    }

    public static void logout() { // 清除账号信息
        logoutWithScene(0, SceneType.FULL_SCREEN, null);
    }

    /**
     * Does nothing when already logged out. Otherwise it logs out of MTYYSDK and marks the token
     * store logged out with true, where logoutSilently passes false. It then announces the same
     * LoginLauncher twice: on the default EventBus and as AccountLiveEvent 13 on eventLiveData.
     */
    public static void logoutWithScene(int logoutMode, SceneType sceneEntry, MeltaZaPhoneExtra phoneExtra) { // 清除账号信息
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("logout");
        }
        if (isLoggedIn()) {
            MTYYSDK.logout();
            AccountTokenStore.setLoggedOut(true);
            LoginLauncher data = new LoginLauncher(logoutMode, sceneEntry, phoneExtra);
            org.greenrobot.eventbus.EventBus.getDefault().post(data);
            getEventLiveData().postValue(new AccountLiveEvent(13, data));
        }
    }

    /**
     * Makes the same quick-bind choice as startBind but returns the intent for the caller to
     * start. The quick branch passes null bind data.
     */
    public static Intent createBindIntent(Activity activity, BindUIMode mode, String rid) {
        mode = AccountConfig.resolveBindUiMode(mode);
        String quickLoginPhone = QuickLoginHelper.getQuickLoginPhone(activity);
        if (TextUtils.isEmpty(quickLoginPhone)) {
            return MeltaZaBindActivity.createIntent(activity, mode, rid);
        } else {
            return AccountQuickBindActivity.createIntent(activity, mode, null, rid);
        }
    }

    /**
     * Unlike logoutWithScene, this posts no event, so observers of eventLiveData and EventBus are
     * not told.
     */
    public static void logoutSilently() { // 清除账号信息
        if (isLoggedIn()) {
            MTYYSDK.logout();
            AccountTokenStore.setLoggedOut(false);
        }
    }

    @Nullable
    public static String getAppKey() {
        return session.getAppKey();
    }

    /**
     * Wraps resultCode and the host token in an AccountLiveEvent with code 14 on eventLiveData.
     * Nothing is stored.
     */
    public static void postHostLoginResult(int resultCode, String hostAccessToken) {
        AccountLiveEvent event = new AccountLiveEvent(14, new AccountHostLoginResultEvent(resultCode, hostAccessToken));
        MeltaZa.getEventLiveData().postValue(event);
    }

    /**
     * Builds an object holding one "identityAuthMethods" object: two entries fixed at false and a
     * third that mirrors session.isAgreementAccepted(). Null is returned only if building it
     * throws.
     */
    public static JsonObject getIdentityAuthMethods() {
        try {
            JsonObject methodsBean = new JsonObject();
            JsonObject methodsArrays = new JsonObject();

            methodsArrays.addProperty("zhima", false);
            methodsArrays.addProperty("webank", false);
            methodsArrays.addProperty("alibabaCloud", session.isAgreementAccepted());

            methodsBean.add("identityAuthMethods", methodsArrays);
            return methodsBean;
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
        return null;
    }

    public static void dispatchLoginAuth(Activity activity, CommonWebView webView, PlatformToken token, MeltaZaPlatform platform, int loginRequestCode) {
        JsLoginHelper.dispatchLoginAuth(activity, webView, token, platform, loginRequestCode, null);
    }

    public static AccountEventLiveData getGlobalEventLiveData() {
        return globalEventLiveData;
    }

    /**
     * Separate from eventLiveData, so observers of one do not see events posted to the other.
     */
    public static final AccountEventLiveData globalEventLiveData = new AccountEventLiveData();

    public static void requestThirdLogin(FragmentActivity activity, PlatformToken platformToken, MeltaZaPlatform platform) {
        MeltaZaLoginThirdUtil.requestLogin(activity, platformToken, platform, null, false);
    }

    /**
     * The login platforms this client offers (every platform but those left out by the app and
     * the client config), comma separated, as the account H5 pages read them.
     */
    public static String getClientSupports() {
        List<MeltaZaPlatform> leftOut = getPlatformsWithConfig(getClientConfigs());
        StringBuilder supports = new StringBuilder();
        // Example: values() gives P1, P2, P3 and leftOut holds only P2, so the result is P1's
        // value, a comma, then P3's value. A comma goes in only before the second and later
        // entries, so there is none at either end.
        for (MeltaZaPlatform platform : MeltaZaPlatform.values()) {
            if (!leftOut.contains(platform)) {
                if (supports.length() > 0) {
                    supports.append(',');
                }
                supports.append(platform.getValue());
            }
        }
        return supports.toString();
    }

    public static String getChannel() {
        return session.getChannel();
    }

    public static void setLoginType(int loginType) {
        session.setLoginType(loginType);
    }

    public static int getLoginType() {
        return session.getLoginType();
    }

    public static void setAgreementChecked(boolean checked) {
        LoginFlags.agreementChecked = checked;
    }

    public static String getServerUrl() {
        return session.getServerUrl();
    }

    public static void setPrivacyChecked(boolean checked) {
        LoginFlags.privacyChecked = checked;
    }

    public static void requestCheckOffline(OfflineCheckCallback callback) {
        AccountOfflineChecker.requestCheckOffline(callback);
    }

    public static void requestThirteenCertification(ThirteenCertificationCallback callback) {
        SubmitStatusQuery.query(session, callback);
    }

    @Nullable
    public static TopBarMaterialDesignListener getTopBarListener() {
        return session.getTopBarListener();
    }

    public static void setCustomHeader(String key, String value) {
        session.setCustomHeader(key, value);
    }

    public static void setOnPlatformLoginListener(PlatformLoginListener listener) {
        session.setPlatformLoginListener(listener);
    }

    public static void setOnWebAccountListener(WebAccountListener listener) {
        session.setOnWebAccountListener(listener);
    }

    public static void setTopBarMaterialDesignListener(TopBarMaterialDesignListener listener) {
        session.setTopBarMaterialDesignListener(listener);
    }

    /**
     * Copies the configured platforms into a new list, where a null or empty array gives an empty
     * list, and appends APPLE when absent. Changing the returned list leaves the session's array
     * untouched.
     */
    @NonNull
    public static List<MeltaZaPlatform> getPlatforms() {
        MeltaZaPlatform[] platforms = session.getPlatforms();
        List<MeltaZaPlatform> result = new ArrayList<>(3);
        if (platforms != null && platforms.length > 0) {
            Collections.addAll(result, platforms);
        }
        if (!result.contains(MeltaZaPlatform.APPLE)) {
            result.add(MeltaZaPlatform.APPLE);
        }
        return result;
    }

    /**
     * A null message is ignored. Otherwise the four values are copied into the DeviceInfo2 static
     * fields as given, without checks.
     */
    public static void setDeviceMessage(DeviceMessage deviceModel) {
        if (deviceModel != null) {
            DeviceInfo2.model = deviceModel.getClientModel();
            DeviceInfo2.networkType = deviceModel.getClientNetwork();
            DeviceInfo2.operatorName = deviceModel.getClientOperator();
            DeviceInfo2.systemVersion = deviceModel.getClientOs();
        }
    }

    /**
     * Starts from the configured platforms, then adds YY_LIVE when the config disables it, HUAWEI
     * when HuaweiAvailability reports no support, and APPLE unless it is already present. configs
     * must not be null. A platform already configured can appear twice; getClientSupports only
     * tests contains, so that does not change its result.
     */
    @NonNull
    public static List<MeltaZaPlatform> getPlatformsWithConfig(MeltaZaClientConfigs configs) {
        MeltaZaPlatform[] platforms = session.getPlatforms();
        List<MeltaZaPlatform> result = new ArrayList<>();
        if (platforms != null && platforms.length > 0) {
            Collections.addAll(result, platforms);
        }
        if (!configs.getEnable_yy()) {
            result.add(MeltaZaPlatform.YY_LIVE);
        }
        if (!HuaweiAvailability.isSupported()) {
            result.add(MeltaZaPlatform.HUAWEI);
        }
        if (!result.contains(MeltaZaPlatform.APPLE)) {
            result.add(MeltaZaPlatform.APPLE);
        }
        return result;
    }

    public static void setEnabled(boolean enabled) {
        session.setEnabled(enabled);
    }

    public static boolean isEnabled() {
        return session.isEnabled();
    }

    public static void setAutoRefresh(boolean autoRefresh) {
        session.setAutoRefresh(autoRefresh);
    }

    public static MeltaZaClientConfigs getClientConfigs() {
        return MeltaZaClientConfigs.getInstance();
    }

    public static void setSerialNumber(String serialNumber) {
        DeviceInfo2.serialNumber = serialNumber;
    }

    public static String getClientId() {
        return session.getClientId();
    }

    /**
     * Needs only that a bean exists, not that it is valid. It sets the open token on the bean and
     * saves it back under the client id; without a bean it does nothing.
     */
    public static void setOpenAccessToken(String token) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("MTAccount setOpenAccessToken");
        }
        String clientId = session.getClientId();
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(clientId);
        if (bean != null) {
            bean.setOpen_access_token(token);
            AccountTokenStore.saveLoginBean(bean, getClientId());
        }
    }

    public static String getClientSecret() {
        return session.getClientSecret();
    }

    public static void startSetPassword(Activity activity) {
        startSetPasswordWithParams(activity, null);
    }

    /**
     * Prefixes "&" so the params can follow the action's own query: "phone=1" becomes "&phone=1",
     * while "&a=1", null and "" pass through unchanged.
     */
    public static void startSetPasswordWithParams(Activity activity, String extraParams) {
        if (!TextUtils.isEmpty(extraParams) && !extraParams.startsWith("&")) {
            extraParams = "&" + extraParams;
        }
        String action = "/index.html#/client/dispatch?action=set_password";
        openWebPageWithUrl(activity, session.getClientId(), extraParams, action);
    }

    public static String getIndexPage() {
        return "index.html";
    }

    public static String getWebUiName() {
        return "MTAccountWebUI";
    }

    public static int getVersionCode() {
        return 3387;
    }

    public static String getWebUiZipPath() {
        return "webH5/MTAccountWebUI/v3.3.8.7.zip";
    }

    /** The stored login history, as the JSON array the account pages read. */
    public static String getLoginHistory() {
        return AccountUserStore.getLoginHistory();
    }

    /** The accounts that the switch-account page offers: the same login history. */
    public static String getSwitchAccountListJson() {
        return AccountUserStore.getLoginHistory();
    }

    public static void clearUserHistory() {
        UserHistoryStore.clearLoginHistory();
    }

    public static Context getContext() {
        return BaseApplication.getApplication();
    }

    /** The platforms left out of the login pages: the configured ones (see getPlatforms). */
    public static List<MeltaZaPlatform> getDisabledPlatforms() {
        return getPlatforms();
    }

    public static List<MeltaZaPlatform> getDisabledPlatforms(MeltaZaClientConfigs configs) {
        return getPlatformsWithConfig(configs);
    }

    /** Seconds until the access token expires, 0 when there is no valid login. */
    public static long getExpiredSeconds() {
        long expiresAt = getExpiresAt();
        // Example: expiresAt 1000 with the clock at 400 s gives 600. A past expiry gives 0 through
        // max rather than a negative number.
        return expiresAt == 0 ? 0 : Math.max(0, expiresAt - System.currentTimeMillis() / 1000);
    }

    /** The key that passwords are encrypted with before they are sent: the client secret. */
    public static String getAesKey() {
        return session.getClientSecret();
    }

    /** The redirect address of the account pages; the session configures none. */
    public static String getRedirectUrl() {
        return "";
    }

    /** The country code of the user's phone, "" when unknown. */
    public static String getCountryCode() {
        // Uses the cached bean path, getUserBean(false). A null user or a phoneCc of 0 gives "",
        // and phoneCc 44 gives "44".
        AccountUserBean user = getUserBean(false);
        return user == null || user.getPhoneCc() == 0 ? "" : String.valueOf(user.getPhoneCc());
    }

    private static final AccountExperimentConfig experimentConfig = new AccountExperimentConfig();

    /** The experiment switches of the account pages. */
    public static AccountExperimentConfig getConfig() {
        return experimentConfig;
    }

    /**
     * An exact match with "en", so a value such as "en-US" does not count as English.
     */
    public static boolean isEnglishLocale() {
        return "en".equals(AccountLanauageUtil.getLanguage());
    }

    public static boolean isQuickLoginEnabled() {
        return AccountUiConfig.isOneKeyLoginEnabled();
    }

    public static boolean isSmsLoginDisabled() {
        return !AccountUiConfig.isSmsLoginEnabled();
    }

    /** Registration goes through the SMS login, so it is closed whenever that is. */
    public static boolean isRegisterDisabled() {
        return isSmsLoginDisabled();
    }

    public static boolean isPlatformLoginEnabled() {
        return !getPlatforms().isEmpty();
    }

    /** The phone login is locked for accounts abroad whose config does not allow phones there. */
    public static boolean isPhoneAccountLocked() {
        MeltaZaClientConfigs configs = getClientConfigs();
        // Boolean.TRUE.equals treats a null config value like false, so an overseas client stays
        // locked unless the config explicitly says true.
        return isOverseas() && !Boolean.TRUE.equals(configs.getAbroad_enable_phone());
    }

    public static boolean isMultiIdcEnabled() {
        return isOverseas();
    }

    /** Whether a phone that belongs to another account may be associated when binding. */
    public static volatile boolean assocPhoneAllowed;

    /**
     * The three getters below all return this one flag, which starts false and changes only here.
     */
    public static void setAssocPhoneAllowed(boolean allowed) {
        assocPhoneAllowed = allowed;
    }

    public static boolean isAssocPhoneEnabled() {
        return assocPhoneAllowed;
    }

    public static boolean isPhoneBindAllowed() {
        return assocPhoneAllowed;
    }

    public static boolean isBindingPhoneAllowAssoc() {
        return assocPhoneAllowed;
    }

    /** Requests are signed with the application context (see SigEntity). */
    public static boolean isSigWithContext() {
        return true;
    }

    public static boolean isSigWithApplication() {
        return isSigWithContext();
    }

    /** The last error of a token refresh, for the log report. */
    public static volatile Exception lastError;

    /** Opens the account appeal page (the help scene) with the given query parameters. */
    public static void openWebView(Activity activity, String extraParams) {
        openWebPageWithUrl(activity, session.getClientId(), extraParams, getIndexPage() + AccountAppealHelper.buildAppealUrl());
    }

    /** Opens the set-password page for the given phone ("phone=…&phone_cc=…"). */
    public static void startSetPasswordWithPhone(Activity activity, String phoneParams) {
        startSetPasswordWithParams(activity, phoneParams);
    }

    /** Reads the client id and secret again, for a page opened for another scene. */
    public static void updateClientInfo(String clientId, String clientSecret) {
        // Writes the session fields directly, so every later token getter looks up the bean stored
        // under the new client id. ClientIdHolder is not updated here.
        session.clientId = clientId;
        session.clientSecret = clientSecret;
    }

    /** Logged in already: the login listener is told the current user, as after a login. */
    public static void handleAlreadyLogin(Context context, LoginParams params, boolean fromHost) {
        getEventLiveData().postValue(new AccountLiveEvent(7, Boolean.TRUE));
    }

    /** Data collection, as the user set it on the account pages (1009); unset means allowed. */
    private static final String COLLECTION_KEY = "allow_collection";

    /**
     * Opens the private "ACCOUNT_TABLE" preferences of the BaseApplication instance on each call.
     */
    private static android.content.SharedPreferences collectionPrefs() {
        return BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
    }

    /**
     * True once any save has happened; useAlternateCollection reports the same thing.
     */
    public static boolean hasCollectionSetting() {
        return collectionPrefs().contains(COLLECTION_KEY);
    }

    /**
     * updateCollectionSetting and setDataCollectEnabled both end up here. apply() writes to disk
     * asynchronously, but getCollectionValue sees the new value at once.
     */
    public static void saveCollectionSetting(boolean allowed) {
        collectionPrefs().edit().putBoolean(COLLECTION_KEY, allowed).apply();
    }

    public static void updateCollectionSetting(boolean allowed) {
        saveCollectionSetting(allowed);
    }

    public static void setDataCollectEnabled(boolean allowed) {
        saveCollectionSetting(allowed);
    }

    public static boolean isDataCollectEnabled() {
        return getCollectionValue();
    }

    public static boolean useAlternateCollection() {
        return hasCollectionSetting();
    }

    /**
     * Defaults to true when nothing was ever saved, the same value getCollectionFallback returns.
     */
    public static boolean getCollectionValue() {
        return collectionPrefs().getBoolean(COLLECTION_KEY, true);
    }

    public static boolean getCollectionFallback() {
        return true;
    }

    public static class OfflineCheckCallback {
        public void onCheckResult(MeltaZaCheckOfflineBean result) {
            throw null;
        }

        public void onFailure(Exception exception) {
            throw null;
        }

        public void onComplete() {
            throw null;
        }
    }
}
