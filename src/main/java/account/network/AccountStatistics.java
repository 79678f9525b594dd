/*
 * Builds and sends account statistics events. Each report method reads the top page name on the
 * calling thread. It then queues a task on ThreadPoolHelper that builds a request to the server
 * URL plus statisticsPath, fills ApiRequests' common params for the client id, adds the event
 * fields, logs them, applies headers and enqueues the request through the ApiRequests signer with
 * no callback. Two static fields affect every request: sceneSwitch forces scene to "switch", and
 * lastCallTime, stamped by sendInitRequest, lets checkNeedCallStatistics limit the separate init
 * request to once per five minutes.
 */
package account.network;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.account.bean.MeltaZaLoginConnectBean;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;

import net.http.HttpRequest;

import account.activity.AccountActivityStack;
import app.account.config.AccountConfig;
import account.signing.ApiRequests;
import account.api.MeltaZa;
import app.account.ui.OperatorHelper;
import app.account.ui.AccountTokenStore;
import app.account.ui.ThreadPoolHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号模块统计事件上报
 */
public class AccountStatistics {

    /**
     * Milliseconds timestamp of the last init request that was actually built. It starts at -1, so
     * the first five-minute check passes. Only sendInitRequest writes it, and only after it finds
     * a valid login bean, so a check made while logged out leaves the window open for the next
     * check.
     */
    public static long lastCallTime = -1;
    /** 统计事件接口地址 */
    public static String statisticsPath = "/statistics/event.json";

    public static String getStatisticsPath() {
        return statisticsPath;
    }

    /**
     * Returns the same label as getPopUpSource.
     */
    public static String getSourceFrom() {
        return getPopUpSource();
    }

    /**
     * When true, every report method overwrites scene with "switch" as its last step before
     * logging, replacing any scene that reportEvent built from the label.
     */
    public static boolean sceneSwitch = false;

    public static void logParams(HashMap<String, String> map) {
        logStatisticsParams(map);
    }

    /**
     * Full-screen report with no value, type or third condition; FULL_SCREEN adds no source_from,
     * because only the half-screen scene types set it.
     */
    public static void reportFullScreen(Activity activity, String category, String label, String action) {
        reportEvent(activity, SceneType.FULL_SCREEN, category, label, action, null, null, null);
    }

    public static void reportFullScreenWithValue(Activity activity, String category, String label, String action, @Nullable String value) {
        reportEvent(activity, SceneType.FULL_SCREEN, category, label, action, value, null, null);
    }

    /**
     * Delegates through reportHalfScreenWithValue with a null value, so no value param is sent.
     */
    public static void reportHalfScreen(Activity activity, String category, String label, String action) {
        reportHalfScreenWithValue(activity, category, label, action, null);
    }

    public static void reportHalfScreenWithValue(Activity activity, String category, String label, String action, @Nullable String value) {
        reportEvent(activity, SceneType.HALF_SCREEN, category, label, action, value, null, null);
    }

    /**
     * Unlike its sibling methods, this always sends action "1", sends the caller's action argument
     * as label, and sends label as scene when it is non-empty. Example: reportEvent(a,
     * HALF_SCREEN, "2", "x", "y", null, null, null) sends category=2, action=1, label=y, scene=x
     * and source_from from getPopUpSource. Empty or null optional strings are left out through
     * TextUtils.isEmpty.
     */
    public static void reportEvent(Activity activity, @Nullable SceneType sceneType, String category, String label, String action, @Nullable String value, String type, String thirdCondition) {
        // Resolved before the hand-off, so the queued task captures only the page string and never
        // the activity.
        final String pageName = getCurrentPageName(activity);
        // The try covers only submitting the task; exceptions thrown inside the task body run on
        // the worker and are not caught here.
        try {
            ThreadPoolHelper.execute(() -> {
                HttpRequest request = new HttpRequest();
                // Token is read at send time on the worker. With no token the header is skipped,
                // but the same empty token is still passed to applyHeaders.
                String accessToken = MeltaZa.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    request.addHeader("Access-Token", accessToken);
                }
                request.setUrl(MeltaZa.getServerUrl() + statisticsPath);

                // Event fields are put after the common params, so any same-named common key is
                // overwritten by the event value.
                HashMap<String, String> params = ApiRequests.buildCommonParams(MeltaZa.getClientId());
                params.put("category", category);
                params.put("action", "1");
                params.put("label", action);
                if (!TextUtils.isEmpty(label)) {
                    params.put("scene", label);
                }
                if (sceneType == SceneType.HALF_SCREEN) {
                    params.put("source_from", getPopUpSource());
                } else if (sceneType == SceneType.AD_HALF_SCREEN) {
                    params.put("source_from", SceneType.AD_HALF_SCREEN.getType());
                }
                if (!TextUtils.isEmpty(value)) {
                    params.put("value", value);
                }
                if (!TextUtils.isEmpty(pageName)) {
                    params.put("page", pageName);
                }
                if (!TextUtils.isEmpty(type)) {
                    params.put("type", type);
                }
                if (!TextUtils.isEmpty(thirdCondition)) {
                    params.put("thirdCondition", thirdCondition);
                }

                if (sceneSwitch) {
                    params.put("scene", "switch");
                }
                // Runs after every field is set, so the log shows the final values that go into
                // the request.
                logParams(params);
                // Every statistics report in this file passes false as the second and fifth
                // arguments; sendInitRequest is the only caller here that passes true as the
                // second.
                ApiRequests.applyHeaders(request, false, accessToken, params, false);
                // Null callback: the response and any network failure are not handled.
                ApiRequests.getSigner().enqueue(request, null);
            });
        } catch (Exception e) {
            // Logged and swallowed so that a failed submission does not propagate to the UI
            // caller.
            MeltaZaLog.error(e.toString(), e);

        }
    }

    // 距上次 init 请求超过 5 分钟时重新请求
    public static boolean checkNeedCallStatistics() {
        long currentTime = System.currentTimeMillis();
        MeltaZaLog.debug("checkNeedCallStaticsApi " + lastCallTime + " currentTime - " + currentTime);
        // 5 * 60 * 1000 = 300000 ms. Example: with lastCallTime 1,000,000 and now 1,250,000 the
        // gap is 250,000, so it returns false and sends nothing; at 1,300,001 it schedules
        // requestInit and returns true. True means a task was queued, not that a request went out,
        // since sendInitRequest still does nothing without a valid login.
        if (currentTime - lastCallTime > 5 * 60 * 1000) {
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    requestInit(null);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Logs only when the debug level is not NONE, and only category, action, label, value,
     * source_from and page; scene, type and thirdCondition are not shown, and missing keys print
     * as null.
     */
    public static void logStatisticsParams(HashMap<String, String> params) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.info("category:" + params.get("category") + ",cation:" + params.get("action") + ",label:" + params.get("label") + ",value:"
                    + params.get("value") + ",source_from:" + params.get("source_from") + ",page:" + params.get("page"));
        }
    }

    /**
     * Delegates to reportEventWithTypes with null type and thirdCondition, so label goes out as
     * the action param and action as the label param.
     */
    public static void reportEventBasic(Activity activity, @Nullable SceneType sceneType, String category, String label, String action) {
        reportEventWithTypes(activity, sceneType, category, label, action, null, null);
    }

    /**
     * Same pipeline, but with an optional value in place of type and thirdCondition. Label is sent
     * as action and action as label, and scene is set only by sceneSwitch.
     */
    public static void reportEventWithPage(Activity activity, @Nullable SceneType sceneType, String category, String label, String action, @Nullable String value) {
        final String pageName = getCurrentPageName(activity);
        try {
            ThreadPoolHelper.execute(() -> {
                HttpRequest request = new HttpRequest();
                String accessToken = MeltaZa.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    request.addHeader("Access-Token", accessToken);
                }
                request.setUrl(MeltaZa.getServerUrl() + statisticsPath);
                HashMap<String, String> params = ApiRequests.buildCommonParams(MeltaZa.getClientId());
                params.put("category", category);
                params.put("action", label);
                params.put("label", action);
                if (!TextUtils.isEmpty(value)) {
                    params.put("value", value);
                }
                if (sceneType == SceneType.HALF_SCREEN) {
                    params.put("source_from", getPopUpSource());
                } else if (sceneType == SceneType.AD_HALF_SCREEN) {
                    params.put("source_from", SceneType.AD_HALF_SCREEN.getType());
                }
                if (!TextUtils.isEmpty(pageName)) {
                    params.put("page", pageName);
                }

                if (sceneSwitch) {
                    params.put("scene", "switch");
                }

                logParams(params);
                ApiRequests.applyHeaders(request, false, accessToken, params, false);
                ApiRequests.getSigner().enqueue(request, null);
            });
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    /**
     * Same pipeline as reportEvent, except that label is sent as the action param and there is
     * neither a value nor a scene derived from the label.
     */
    public static void reportEventWithTypes(Activity activity, @Nullable SceneType sceneType, String category, String label, String action, String type, String thirdCondition) {
        final String pageName = getCurrentPageName(activity);
        try {
            ThreadPoolHelper.execute(() -> {
                HttpRequest request = new HttpRequest();
                String accessToken = MeltaZa.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    request.addHeader("Access-Token", accessToken);
                }
                request.setUrl(MeltaZa.getServerUrl() + statisticsPath);
                HashMap<String, String> params = ApiRequests.buildCommonParams(MeltaZa.getClientId());
                params.put("category", category);
                params.put("action", label);
                params.put("label", action);
                if (sceneType == SceneType.HALF_SCREEN) {
                    params.put("source_from", getPopUpSource());
                } else if (sceneType == SceneType.AD_HALF_SCREEN) {
                    params.put("source_from", SceneType.AD_HALF_SCREEN.getType());
                }
                if (!TextUtils.isEmpty(pageName)) {
                    params.put("page", pageName);
                }
                if (!TextUtils.isEmpty(type)) {
                    params.put("type", type);
                }
                if (!TextUtils.isEmpty(thirdCondition)) {
                    params.put("thirdCondition", thirdCondition);
                }

                if (sceneSwitch) {
                    params.put("scene", "switch");
                }

                logParams(params);
                ApiRequests.applyHeaders(request, false, accessToken, params, false);
                ApiRequests.getSigner().enqueue(request, null);
            });
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    /**
     * Here action comes before label, and each is sent under the param of the same name. The
     * extension map is merged after category, action and label, so it can overwrite them and the
     * common params. source_from, page and scene are put after the merge and override matching
     * extension keys. AD_HALF_SCREEN adds no source_from in this method.
     */
    public static void reportEventWithMap(Activity activity, @Nullable SceneType sceneType, String category, String action, String label, @Nullable final Map<String, String> statisticsExtend) {
        final String pageName = getCurrentPageName(activity);
        try {
            ThreadPoolHelper.execute(() -> {
                HttpRequest request = new HttpRequest();
                String accessToken = MeltaZa.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    request.addHeader("Access-Token", accessToken);
                }
                request.setUrl(MeltaZa.getServerUrl() + statisticsPath);
                HashMap<String, String> params = ApiRequests.buildCommonParams(MeltaZa.getClientId());
                params.put("category", category);
                params.put("action", action);
                params.put("label", label);
                if (statisticsExtend != null) {
                    params.putAll(statisticsExtend);
                }

                if (sceneType == SceneType.HALF_SCREEN) {
                    params.put("source_from", getPopUpSource());
                }
                if (!TextUtils.isEmpty(pageName)) {
                    params.put("page", pageName);
                }
                if (sceneSwitch) {
                    params.put("scene", "switch");
                }

                logParams(params);
                ApiRequests.applyHeaders(request, false, accessToken, params, false);
                ApiRequests.getSigner().enqueue(request, null);
            });
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    /**
     * Returns "" for a null activity, for any exception from the stack lookup, and for page types
     * that getPageName does not map; an empty result means the page param is left out.
     */
    public static String getCurrentPageName(@Nullable Activity activity) {
        if (activity == null) {
            return "";
        }
        try {
            int pageId = AccountActivityStack.getTopPageType(activity);
            return getPageName(pageId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps page type codes to report labels, for example 3 to quick and 15 to switch. Codes 11,
     * 12, 13 and anything outside 0 to 15 return "", which drops the page param.
     */
    public static String getPageName(int pageType) {
        switch (pageType) {
            case 3:
                return "quick";
            case 7:
                return "email";
            case 8:
                return "email_register";
            case 6:
                return "phone_register";
            case 0:
                return "sso";
            case 9:
                return "ad_sms";
            case 15:
                return "switch";
            case 1:
                return "history";
            case 10:
                return "ad_quick";
            case 4:
                return "sms";
            case 5:
                return "password";
            case 2:
                return "platform";
            case 14:
                return "recent";
            default:
                return "";

        }
    }

    /**
     * Read on the worker at send time, so the half-screen source_from follows the AccountConfig
     * value current when the task runs.
     */
    public static String getPopUpSource() {
        return AccountConfig.isMainlandPlanOne()
                ? "mta_native_pop_ups"
                : "phone_pop_ups";
    }

    /**
     * Sends a pre-login result through reportEventWithMap with a null activity, so no page param
     * is sent. It uses fixed category "10", action "3" and activeSceneType as label. Example: from
     * 2, loginFail 0 and an empty operatorOCPMsg give pre_login_from=logout, value=operatorName
     * and network=isMtOCP as text, with no pre_login_failed or resultMsg.
     */
    public static void reportPreLogin(String activeSceneType, int from, int loginFail, String operatorName, int isMtOCP, String operatorOCPMsg) {
        String fromStr = getPreLoginFrom(from);
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("MTAccountStatistic requestStaticsPreLogin label = " + activeSceneType + ", from = " + fromStr + ", code= " + loginFail);
        }
        HashMap<String, String> extraParams = new HashMap<>();
        if (!TextUtils.isEmpty(fromStr)) {
            extraParams.put("pre_login_from", fromStr);
        }
        if (loginFail != 0) {
            extraParams.put("pre_login_failed", String.valueOf(loginFail));
        }

        if (!TextUtils.isEmpty(operatorOCPMsg)) {
            extraParams.put("resultMsg", operatorOCPMsg);
        }

        extraParams.put("value", operatorName);
        extraParams.put("network", String.valueOf(isMtOCP));

        reportEventWithMap(null, SceneType.FULL_SCREEN, "10", "3", activeSceneType, extraParams);
    }

    /**
     * 0 gives init, 1 gives network and 2 gives logout; any other code yields "", and
     * reportPreLogin then omits pre_login_from.
     */
    public static String getPreLoginFrom(int from) {
        if (from == 0) {
            return "init";
        } else if (from == 2) {
            return "logout";
        } else if (from == 1) {
            return "network";
        } else {
            return "";
        }
    }

    /**
     * Sends the init request for accountId only when AccountTokenStore reports a valid login bean;
     * otherwise it does nothing and leaves lastCallTime unchanged. Unlike the event reports, it
     * runs on the calling thread and uses the bean's token rather than MeltaZa.getAccessToken.
     */
    public static void sendInitRequest(String accountId, @Nullable String domainClientId, @Nullable String subClientId, @Nullable final HashMap<String, String> params) {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginConnectBean(accountId);
        if (AccountTokenStore.isValidLogin(bean)) {
            // Stamped before the request is built, so the five-minute window starts even if the
            // enqueue later fails.
            lastCallTime = System.currentTimeMillis();
            final HttpRequest request = new HttpRequest();
            request.setUrl(MeltaZa.getServerUrl() + "/init.json");
            if (!TextUtils.isEmpty(bean.getAccess_token())) {
                request.addHeader("Access-Token", bean.getAccess_token());
            }
            HashMap<String, String> commonHashMap;
            // A non-empty caller map is used and extended in place. Common params are added after
            // the caller's entries, so they overwrite caller keys with the same name.
            if (params != null && !params.isEmpty()) {
                commonHashMap = params;
                commonHashMap.putAll(ApiRequests.buildCommonParams(accountId));
            } else {
                commonHashMap = ApiRequests.buildCommonParams(accountId);
            }
            // host_client_id and module_client_id are added only when subClientId is non-empty.
            if (!TextUtils.isEmpty(subClientId)) {
                commonHashMap.put("host_client_id", domainClientId);
                commonHashMap.put("module_client_id", subClientId);
            }
            ApiRequests.applyHeaders(request, true, bean.getAccess_token(), commonHashMap, false);
            ApiRequests.getSigner().enqueue(request, null);
        }
    }

    /**
     * Init for the main client id with no host or module ids, so sendInitRequest skips those two
     * params.
     */
    public static void requestInit(HashMap<String, String> params) {
        sendInitRequest(MeltaZa.getClientId(), null, null, params);
    }

    /**
     * Page-view event with category "0", action "1" and activeSceneType as label. The page name is
     * derived from pageType before the task is queued.
     */
    public static void reportPage(final String activeSceneType, final int pageType, final SceneType sceneType) {
        final String pageTypeText = getPageName(pageType);
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("MTAccountStatistic requestStatisticPage label = " + activeSceneType + ", page = " + pageTypeText + ", sceneType = " + sceneType);
        }

        try {
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    HttpRequest request = new HttpRequest();
                    String accessToken = MeltaZa.getAccessToken();
                    if (!TextUtils.isEmpty(accessToken)) {
                        request.addHeader("Access-Token", accessToken);
                    }
                    request.setUrl(MeltaZa.getServerUrl() + statisticsPath);
                    HashMap<String, String> params = ApiRequests.buildCommonParams(MeltaZa.getClientId());
                    params.put("label", activeSceneType);
                    params.put("category", "0");
                    params.put("action", "1");
                    if (sceneType == SceneType.HALF_SCREEN) {
                        params.put("source_from", getPopUpSource());
                    } else if (sceneType == SceneType.AD_HALF_SCREEN) {
                        params.put("source_from", SceneType.AD_HALF_SCREEN.getType());
                    }
                    if (!TextUtils.isEmpty(pageTypeText)) {
                        params.put("page", pageTypeText);
                    }
                    // 一键登录页附带当前运营商
                    if (pageType == 3) {
                        // Refreshed on the worker with the application context; a null operator
                        // leaves value unset.
                        MobileOperator operator = OperatorHelper.refreshMobileOperator(BaseApplication.getApplication(), false);
                        if (operator != null) {
                            params.put("value", MobileOperator.getStaticsOperatorName(operator));
                        }
                    }
                    if (sceneSwitch) {
                        params.put("scene", "switch");
                    }

                    logParams(params);
                    ApiRequests.applyHeaders(request, false, accessToken, params, false);
                    ApiRequests.getSigner().enqueue(request, null);
                }
            });
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }
}
