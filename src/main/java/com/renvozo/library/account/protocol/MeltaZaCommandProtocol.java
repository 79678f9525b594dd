/*
 * Maps each bridge command name a page can send to the UriHandler class that serves it. setHost
 * finds the constant whose name matches, ignoring case. getSchemeProcessor then creates that
 * handler by reflection once and caches it on the constant, so later calls for the same command
 * reuse one process-wide instance. clearCallBack walks all constants and asks each handler already
 * created to clear its listener. When several names share a handler class, each constant still
 * creates and holds its own instance.
 */
package com.renvozo.library.account.protocol;

import androidx.annotation.Nullable;

import com.renvozo.library.account.util.MeltaZaLog;

import account.webjs.ChangePhoneJsHandler;
import account.webjs.CloseActionHandler;
import account.webjs.FinishTransHandler;
import account.webjs.LoginSuccessHandler;
import account.webjs.ReloginHandler;
import account.webjs.SwitchAccountJsHandler;
import account.webjs.TopBarActionHandler;
import account.webjs.UnbindPhoneJsHandler;
import account.webjs.UriHandler;

public enum MeltaZaCommandProtocol {

    LOGIN_AUTHORIZATION("accountLoginAuth", MeltaZaJsFunLoginAuth.class),
    LOGIN_CONNECTED("accountLoginConnect", MeltaZaJsFunLoginConnected.class),
    WEBVIEW_TITLE("accountSetWebViewTitle", MeltaZaJsFunWebViewTitle.class),//修改webview的title
    ACCOUNT_SWITCH("accountSetTitleBarRightButton", MeltaZaJsFunAccountSwitch.class),//修改webview右上角按钮
    LOGIN_CLOSE_WEBVIEW("accountCloseWebView", CloseActionHandler.class),//关闭webview
    LOGOUT("accountLogout", LoginSuccessHandler.class),//退出登录
    REFRESH_TOKEN("accountRefreshAccessToken", MeltaZaJsFunRefreshToken.class),//刷新token

    SELECT_COUNTRY_CODE("accountSelectCountryCallingCodes", MeltaZaJsFunSelectCountryCodes.class),//选择国际手机区号
    SELECT_REGION("accountSelectRegion", MeltaZaJsFunSelectRegion.class),//选择地区
    /**
     * Shares MeltaZaJsFunSelectRegion with SELECT_REGION, but each constant creates and caches a
     * separate instance.
     */
    SELECT_ADDRESS("accountSelectAddress", MeltaZaJsFunSelectRegion.class),//选择地址
    SELECT_DATE("accountSelectDate", MeltaZaJsFunSelectDate.class),//选择日期
    RELOGIN("accountRelogin", MeltaZaJsRelogin.class),//重新登录
    THIRD_AUTH_FAILED("accountThirdPartyAccountAuthFailed", MeltaZaJsThirdAuthFaild.class),//第三方授权登录失败

    SHOW_WEBVIEW("accountNeedShowWebView", FinishTransHandler.class),
    JS_BACK("accountBacking", MeltaZaJsBackContinue.class),

    SAFETY_VERIFIED("accountSafetyVerified", MeltaZaJsSafetyVerified.class),
    SAFETY_VERIFIED_SUBMITED("accountSafetyVerifiySubmited", MeltaZaJsSafetyVerifiySubmited.class),
    SAFETY_VERIFIED_IGNORED("accountSafetyVerifyUserIgnored", ReloginHandler.class),  //上报用户忽略了安全验证
    ACCOUNT_NOTICE("accountNotice", MeltaZaJsFunAccountNotice.class),

    ACCOUNT_UNBIND_PLATFORM("accountThirdPartyAccountUnbind", MeltaZaThirdPartyAccountUnbind.class),//第三方账户解绑成功

    ACCOUNT_READY_SHOW_WEBVIEW("accountReadyShowWebView", TopBarActionHandler.class),

    ACCOUNT_OPEN_ALI_CERT("accountOpenAlibabaCloudAuth", MeltaZaJsFunOpenAliCert.class),//H5打开阿里云认证

    ACCOUNT_LOGIN("accountLogin", MeltaZaJsFunLogin.class),//H5打开登录页面
    ACCOUNT_OPEN_WEBVIEW("accountOpenWebView", MeltaZaJsFunOpenWebView.class),//H5打开webview

    ACCOUNT_GET_REGISTERRESPONSE("accountGetRegisterResponse", MeltaZaJsFunGetRegisterResponse.class),//获取注册结果
    ACCOUNT_LOCALSTORAGESET("localstorageset", MeltaZaJsFunLocalstorageset.class),

    ACCOUNT_BIND_PHONE("accountOpenBindPhone", MeltaZaJsFunBindPhone.class),
    ACCOUNT_CHANGE_PHONE("accountOpenChangePhone", MeltaZaJsFunChangePhone.class),
    ACCOUNT_UNBIND_PHONE("accountUnBindingPhone", UnbindPhoneJsHandler.class),
    JS_OPEN_SWITCH_ACCOUNT_LIST("accountOpenSwitchAccountList", SwitchAccountJsHandler.class),
    JS_ACCOUNT_REQUEST_PERMISSION("accountRequestPermission", AccountRequestPermission.class),
    JS_ACCOUNT_STATICS("accountStat", ChangePhoneJsHandler.class);
    /**
     * Lazily created handler, null until getSchemeProcessor first succeeds. Because enum constants
     * are singletons, it lives as long as the process.
     */
    private UriHandler mSchemeProcessor;
    /**
     * Instantiated through its no-argument constructor. A class without an accessible one fails in
     * newInstance, and the command then has no processor.
     */
    private Class<? extends UriHandler> mSchemeProcessorCls;

    /**
     * Command name compared by setHost against the incoming host, ignoring case.
     */
    private String mHost;

    private MeltaZaCommandProtocol(String schemeHost, Class<? extends UriHandler> schemeProcesser) {
        this.mHost = schemeHost;
        this.mSchemeProcessorCls = schemeProcesser;
    }

    /**
     * Detaches every cached handler from its listener; constants whose handler was never created
     * are skipped.
     */
    public static void clearCallBack() {
        for (MeltaZaCommandProtocol schemeProtol : MeltaZaCommandProtocol.values()) {
            schemeProtol.unbindCallBack();
        }
    }

    /**
     * Returns the constant whose name equals host ignoring case, e.g. "ACCOUNTNOTICE" matches
     * ACCOUNT_NOTICE. Returns null when nothing matches. host must not be null, since toLowerCase
     * is called on it.
     */
    public static MeltaZaCommandProtocol setHost(String host) {
        for (MeltaZaCommandProtocol commandProcotol : MeltaZaCommandProtocol.values()) {
            if (commandProcotol.mHost.toLowerCase().equals(host.toLowerCase())) {
                return commandProcotol;
            }
        }
        return null;
    }

    @Nullable
    public UriHandler getSchemeProcessor() {

        if (this.mSchemeProcessor != null) {
            return this.mSchemeProcessor;
        }
        if (this.mSchemeProcessorCls != null) {
            try {
                // If instantiation throws, the error is logged and null is returned. The field
                // stays null, so the next call tries again.
                this.mSchemeProcessor = mSchemeProcessorCls.newInstance();
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }
        }
        return this.mSchemeProcessor;
    }

    /**
     * Clears only the listener; the cached handler instance is kept and reused by later commands.
     */
    public void unbindCallBack() {
        if (this.mSchemeProcessor != null) {
            this.mSchemeProcessor.clearListener();
        }

    }

}
