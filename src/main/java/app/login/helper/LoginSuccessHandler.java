/*
 * Completes a successful login or registration. It checks the response bean, may open a web
 * profile page, stores tokens and the user, and announces the outcome. handleLoginSuccess does the
 * work, and the other two entry points call it with a null label and either a fixed or a given
 * willHidePlatform. If the profile page opens, the method returns false before anything is saved.
 * Otherwise an existing login with a different access token is logged out first, and the result is
 * posted both to MeltaZa's LiveData as an AccountLiveEvent and to the EventBus; a re-login of the
 * same account posts only a LiveData event.
 */
package app.login.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.account.activity.MeltaZaExtra;
import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean;
import com.renvozo.library.account.protocol.MeltaZaJsFunGetRegisterResponse;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;

import account.activity.WebUrlHelper;
import account.api.MeltaZa;
import account.api.AccountStatusProvider;
import account.event.AccountLiveEvent;
import app.account.login.ActivityLabelArgs;
import app.account.login.ActivityLabelPair;
import app.account.login.SwitchAccountEvent;
import app.account.ui.AccountOfflineChecker;
import app.account.ui.AccountTokenStore;
import app.account.ui.AccountUserStore;
import app.account.ui.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录成功统一处理逻辑
 */
public class LoginSuccessHandler {

    /**
     * Set to the current time only at the end of a new or switched login; the same-account path
     * and every early false return leave it unchanged.
     */
    public static long lastLoginTime;

    /**
     * 登录成功后的默认处理
     *
     * @param activity          登录成功后, 需要跳转资料页
     * @param platformFromIntent 来自被跳转页面
     * @param loginResponseBean 登录返回的信息
     */
    public static boolean handleLoginSuccessDefault(final Activity activity,
                                                    final String platformFromIntent,
                                                    final MeltaZaLoginSuccessBean loginResponseBean) {
        return handleLoginSuccess(activity, platformFromIntent, loginResponseBean,
                null, false);
    }

    /**
     * 登录成功后的默认处理
     */
    public static boolean handleLoginSuccess(@Nullable final Activity activity,
                                             final String platformFromIntent,
                                             final MeltaZaLoginSuccessBean loginResponseBean,
                                             String label,
                                             boolean willHidePlatform) {
        // A null bean fails at once, with no other side effects.
        if (loginResponseBean == null) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.warn("login failed. loginResponseBean: null");
            }
            return false;
        }
        String platform = loginResponseBean.getPlatform();
        // An empty platform in the bean is replaced by the caller's platformFromIntent and written
        // back, so later calls to getPlatform see it.
        if (TextUtils.isEmpty(platform)) {
            platform = platformFromIntent;
            loginResponseBean.setPlatform(platform);
        }
        final int typeEvent = loginResponseBean.getTypeEvent();

        // 统计用
        final int loginType;
        // Example: a bean with a platform gives 3 whatever its typeEvent; without one, typeEvent 1
        // gives 2 and any other value gives 1. The value is used only as the profile page's
        // profile_type parameter.
        if (loginResponseBean.getPlatform() != null) {
            loginType = 3;
        } else if (typeEvent == 1) {
            loginType = 2;
        } else {
            loginType = 1;
        }

        // Clears the pending uid before the status refresh and profile check.
        AccountOfflineChecker.setPendingUid("");

        //登录之后刷新用户信息
        AccountStatusProvider status = MeltaZa.getAccountStatusProvider();
        // Refreshes only when a provider exists and reports the user as not logged in.
        if (status != null && !status.isLoggedInStatus()) {
            status.refreshStatus();
        }

        //展示详情页
        boolean showUserInfo = showProfileIfNeeded(activity, loginResponseBean, loginType);

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug(">>>> loginSuccessAction ! showUserInfo=" + showUserInfo);
        }

        // Returning false here means no token is stored and no event is posted on this path.
        if (showUserInfo) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.warn("需要先完善下资料页");
            }
            return false;
        }

        String oldAccessToken = null;
        final boolean hasLogin = MeltaZa.isLoggedIn();
        if (hasLogin) {
            oldAccessToken = MeltaZa.getAccessToken();
        }
        // A switch is an existing login whose access token differs from the new one; an equal
        // token counts as the same account. logout runs before the new bean is saved below.
        final boolean isAccountSwitch = hasLogin
                && !TextUtils.equals(oldAccessToken, loginResponseBean.getAccess_token());
        if (isAccountSwitch) {
            MeltaZa.logout();
        }

        // Module clients are attached to the bean before it is stored, so the saved bean carries
        // them.
        loginResponseBean.setModuleClientBean(buildModuleClients(loginResponseBean));
        AccountTokenStore.saveLoginSuccessBean(loginResponseBean, MeltaZa.getClientId());
        // User details are saved only when the response includes a user.
        if (loginResponseBean.getUser() != null) {
            AccountUserStore.saveUser(loginResponseBean.getUser(), loginResponseBean.getPlatform(), loginResponseBean.getDevice_login_pwd());
        }
        //已登录且非切换账号
        if (hasLogin && !isAccountSwitch) {
            // Same account: after saving, only an event with code 7 is posted, from the main
            // thread, and lastLoginTime is not updated.
            new Handler(Looper.getMainLooper()).post(() -> MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(7, Boolean.TRUE)));
            return true;
        }

        /**
         * 如果是账号切换或者未登录状态 继续执行下面流程
         */
        Boolean useSdkProfile = MeltaZa.getClientConfigs().getUse_sdk_profile();
        boolean isShowProfileWeb = loginResponseBean.isShow_user_info_form();
        // Only an explicit false for use_sdk_profile turns the flag off; null keeps the bean's
        // value.
        if (useSdkProfile != null && !useSdkProfile) {
            isShowProfileWeb = false;
        }

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug(">>>> loginSuccessAction ! switchAccount " + isAccountSwitch
                    + ", hasAccessToken=" + !TextUtils.isEmpty(MeltaZa.getAccessToken())
                    + ", UserMessage=" + MeltaZa.getUserBean(true));
        }
        // The serialized bean is carried by every event posted below.
        String sdkLoginJson = GsonUtil.toJson(loginResponseBean);

        if (isAccountSwitch) {
            SwitchAccountEvent event = new SwitchAccountEvent(activity, loginResponseBean.getPlatform(), sdkLoginJson, label);
            event.setShowProfile(isShowProfileWeb);
            // typeEvent 2 marks the switch as a registration; every other value marks it as a
            // login.
            if (typeEvent != 2) {
                event.setLogin(true);
            } else {
                event.setRegister(true);
            }
            event.setWillHidePlatform(willHidePlatform);
            // Each event is posted to the account LiveData and also posted to the EventBus.
            MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(6, event));
            EventBus.getDefault().post(event);
        } else { //登录成功或注册成功，第三方或非第三方登录行为
            // When not switching, typeEvent 2 posts ActivityLabelArgs with code 1, and any other
            // value posts ActivityLabelPair with code 0.
            if (typeEvent == 2) {//注册成功
                ActivityLabelArgs args = new ActivityLabelArgs(activity, loginResponseBean.getPlatform(), sdkLoginJson, label);
                MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(1, args));
                EventBus.getDefault().post(args);
            } else {//登录成功
                ActivityLabelPair pair = new ActivityLabelPair(activity, loginResponseBean.getPlatform(), sdkLoginJson, label);
                MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(0, pair));
                EventBus.getDefault().post(pair);
            }
        }
        lastLoginTime = System.currentTimeMillis();
        return true;
    }

    public static boolean handleLoginSuccessWithFlag(final Activity activity,
                                                     final String platformFromIntent,
                                                     final MeltaZaLoginSuccessBean loginResponseBean,
                                                     final boolean willHidePlatform) {
        return handleLoginSuccess(activity, platformFromIntent, loginResponseBean,
                null, willHidePlatform);
    }

    /**
     * The single entry is keyed by MeltaZa.getClientId(), while its client_id field comes from
     * the bean.
     */
    public static Map<String, AccountModuleClientBean> buildModuleClients(MeltaZaLoginSuccessBean bean) {
        HashMap<String, AccountModuleClientBean> clientHashMap = new HashMap<>();
        AccountModuleClientBean clientBean = new AccountModuleClientBean();
        // The bean's client id is stored in its String.valueOf form.
        clientBean.setClient_id(String.valueOf(bean.getClient_id()));
        clientBean.setAccess_token(bean.getAccess_token());
        clientBean.setRefresh_token(bean.getRefresh_token());
        clientBean.setExpires_at(bean.getExpires_at());
        clientBean.setRefresh_time(bean.getRefresh_time());
        clientBean.setRefresh_expires_at(bean.getRefresh_expires_at());
        clientHashMap.put(MeltaZa.getClientId(), clientBean);
        return clientHashMap;
    }

    /**
     * 判断是否需要展示资料页, 需要时直接打开
     *
     * @param activity  依赖的 activity
     * @param bean      用于判断的 bean
     * @param loginType 统计用的登录类型
     * @return true 已打开资料页，false 不需要打开
     */
    public static boolean showProfileIfNeeded(@Nullable Activity activity, MeltaZaLoginSuccessBean bean, int loginType) {
        // Cleared first, so a value from an earlier login does not remain when the page is not
        // opened.
        MeltaZaJsFunGetRegisterResponse.responseData = null;
        boolean isShowProfileWeb = bean.isShow_user_info_form();

        Boolean isUseSdkProfile = MeltaZa.getClientConfigs().getUse_sdk_profile();
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("MeltaZaLogin showUserInfo show_user_info_form:" + isShowProfileWeb
                    + " , use_sdk_profile=" + isUseSdkProfile);
        }

        // Both checks must pass: the bean asks for the form, and use_sdk_profile is not explicitly
        // false.
        if (!isShowProfileWeb) {
            return false;
        }

        if (isUseSdkProfile != null && !isUseSdkProfile) {
            return false;
        }

        // 存储登录信息，以便详情页里使用
        MeltaZaJsFunGetRegisterResponse.responseData = GsonUtil.toJson(bean);
        MeltaZaExtra extra = new MeltaZaExtra(MeltaZa.getClientId());
        final String sdkProfileUrl = "/client/dispatch?action=profile";
        // The profile path is placed after "/index.html#", and profile_type carries loginType; for
        // example, loginType 3 gives "&profile_type=3".
        WebUrlHelper.buildUrl(extra, "/index.html#" + sdkProfileUrl, "&profile_type=" + loginType);
        extra.needLogin = false;
        extra.fromNative = true;
        // Without an activity, the page is started from the application context.
        if (activity == null) {
            //依赖一个默认的 Application
            MeltaZaWebViewActivity.startByContextWithExtra(BaseApplication.getApplication(), extra);
        } else {
            MeltaZaWebViewActivity.startByContextWithExtra(activity, extra);
        }
        return true;
    }
}
