/*
 * Receives account notices from web pages and applies them to local account state or to the host
 * activity. A notice carries a code and data, either directly in the URI query or later through
 * NoticeCallback when the request has a handler code. Both paths end in
 * dealProtocolUpdateUserInfo. When that returns false, the notice is posted to EventBus and to the
 * account live data so other listeners can react. The handler name of the latest request is kept
 * in a static field, and buildClientInfoScript uses it to address the device-info reply.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.library.account.bean.MeltaZaMTAppClientInfo;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean;
import com.renvozo.library.account.bean.AccountShippingAddress;
import com.renvozo.library.account.open.AccountUserBean;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.yy.MTYYSDK;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import account.api.MeltaZa;
import account.event.AccountLiveEvent;
import app.account.config.AccountConfig;
import app.account.login.ActivityLabelHolder;
import app.account.ui.AccountTokenStore;
import app.account.ui.DeviceInfo2;
import app.account.ui.GsonUtil;
import app.account.ui.UserHistoryStore;
import app.account.ui.UserStore;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MeltaZaJsFunAccountNotice extends UriHandler {

    /**
     * Handler name of the most recent request, shared by all instances. handle writes it and
     * buildClientInfoScript reads it.
     */
    public static String handler;

    /**
     * Static entry used by NoticeCallback to run the same code dispatch as a direct request,
     * including the setting value that only the callback path supplies.
     */
    public static boolean handleCommand(MeltaZaJsFunAccountNotice noticeInstance, Activity hostActivity, String code, String data
            , String setting, CommonWebView webview) {
        return noticeInstance.dealProtocolUpdateUserInfo(hostActivity, code, data, setting, webview);
    }

    /**
     * Builds a javascript: URL that posts device info to the page under the stored handler name.
     * When reportInfo is false, every field is sent as an empty string, so only the message shape
     * remains.
     */
    public static String buildClientInfoScript(boolean reportInfo) {

        // A null or empty handler becomes "", which toScriptValue then quotes as an empty JS
        // string.
        if (TextUtils.isEmpty(handler)) {
            handler = "";
        }

        MeltaZaMTAppClientInfo clientInfo = new MeltaZaMTAppClientInfo();
        Application application = BaseApplication.getApplication();
        clientInfo.setClient_network(reportInfo ? DeviceInfo2.getNetworkType(application) : "");
        clientInfo.setClient_operator(reportInfo ? DeviceInfo2.getOperatorName(application) : "");
        clientInfo.setClient_model(reportInfo ? DeviceInfo2.getModel() : "");
        clientInfo.setDevice_name(reportInfo ? DeviceInfo2.getDeviceName() : "");
        clientInfo.setClient_os(reportInfo ? DeviceInfo2.getSystemVersion() : "");
        clientInfo.setAccountUUID(reportInfo ? DeviceInfo2.getOrCreateUuid() : "");
        return "javascript:WebviewJsBridge.postMessage({" +
                "handler: " + toScriptValue(handler) + "," +
                "data: " + GsonUtil.toJson(clientInfo) +
                "});";
    }

    /**
     * Turns a value into a JS literal: null stays null, and a whole number such as "-12" is left
     * bare as a number. Anything else, e.g. abc, is quoted and escaped by JSONObject.quote into
     * "abc".
     */
    private static String toScriptValue(String value) {
        if (value == null) {
            return "null";
        }
        if (value.matches("-?\\d+")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    @Override
    public boolean handle(Uri uri, Activity hostActivity, CommonWebView webview) {
        WebRequestHandler requestHandler = new WebRequestHandler(hostActivity, webview, uri);
        // Read before branching, so both the direct and the deferred paths see this request's
        // handler name.
        handler = getQueryParam(uri, "handler");
        // With a handler code, the notice arrives later as JSON through NoticeCallback. Otherwise
        // code and data are taken from the query now.
        if (requestHandler.hasHandlerCode()) {
            requestHandler.requestWith(new NoticeCallback(this, requestHandler, Model.class,
                    hostActivity, webview));
        } else {
            String code = getQueryParam(uri, "code");
            String data = getQueryParam(uri, "data");
            if (!dealProtocolUpdateUserInfo(hostActivity, code, data, null, webview)) {
                // A false result means no branch fully handled the code, so the notice is bundled
                // with the activity and broadcast on two channels.
                ActivityLabelHolder holder = new ActivityLabelHolder(hostActivity, code, data);
                // 未在本地处理的通知交给其他监听方
                EventBus.getDefault().post(holder);
                // postValue can be called from any thread. NoticeCallback raises the same event id
                // 12 for the same case.
                MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(12, holder));
            }
        }
        return true;
    }

    /**
     * Dispatches on code. The branches up to 6000 only change state and fall through to return
     * false, so those notices are also broadcast. The branches from 5007 on return true and stop
     * the broadcast. An unknown code does nothing and returns false.
     */
    public final boolean dealProtocolUpdateUserInfo(Activity hostActivity, String code, String data, String settingData, CommonWebView webview) {
        MeltaZaLog.debug("dealProtocolUpdateUserInfo " + code + ", " + data);
        if ("5000".equals(code)) {
            AccountUserBean bean = GsonUtil.fromJson(data, AccountUserBean.class);
            if (bean != null) {
                UserStore.saveUserInfo(bean);
            }

        } else if ("5001".equals(code)) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info(">>>>> clear history user info");
            }
            MeltaZa.clearUserHistory();
        } else if ("5003".equals(code)) {     //退出H5
            Listener listener = this.getPageListener();
            if (null != listener) {
                listener.handleBack();
            }
        } else if ("2001".equals(code) || "2000".equals(code)) {      //更换手机号成功
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("user change phone success" + data);
            }
            // data is passed on unparsed. After the new phone is stored, the listener is asked to
            // finish the page.
            UserStore.updateUserBindPhone(data);
            Listener listener = this.getPageListener();
            if (null != listener) {
                listener.onFinishRequested();
            }
        } else if ("2003".equals(code)) {      //解绑手机号成功
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("user delete phone success" + data);
            }
            UserStore.unbindAssocPhone(data);
            // Unlike the broadcast path, this uses setValue, raising event id 10 with an empty
            // payload after unbinding.
            MeltaZa.getEventLiveData().setValue(new AccountLiveEvent(10, new Object()));
        } else if ("1009".equals(code)) {
            try {
                // allowCollection defaults to false when absent. The flag is stored, creating the
                // setting the first time. It then decides whether real device info or empty fields
                // are sent back to the page.
                boolean finalForbidden = new JSONObject(data).optBoolean("allowCollection");
                if (MeltaZa.hasCollectionSetting()) {
                    MeltaZa.updateCollectionSetting(finalForbidden);
                } else {
                    MeltaZa.saveCollectionSetting(finalForbidden);
                }
                loadClientInfo(webview, finalForbidden);
            } catch (JSONException e) {
                // Malformed data skips both the save and the reply.
                MeltaZaLog.error(e.toString(), e);
            }
        } else if ("5004".equals(code)) {         //删除最新历史的同时要删除token
            try {
                // A failure to clear tokens is only logged, so the latest history entry is still
                // removed.
                AccountTokenStore.clearTokens();
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }
            // Only the newest entry is removed; with no history nothing happens.
            MeltaZaUserHistoryBean history = UserHistoryStore.getLatestUserHistory();
            if (history != null) {
                UserHistoryStore.removeUserHistory(history);
            }

        } else if ("4001".equals(code) || "4002".equals(code)) {
            Listener listener = this.getPageListener();
            if (null != listener) {
                listener.onClose();
            }
        } else if ("6000".equals(code)) {
            // data must be JSON with a type key. A missing type throws from getString, is logged,
            // and leaves the name null, so no token update runs.
            if (!TextUtils.isEmpty(data)) {
                String otherPlatformName = null;
                try {
                    JSONObject json = new JSONObject(data);
                    otherPlatformName = json.getString("type");
                } catch (JSONException e) {
                    MeltaZaLog.error(e.toString(), e);
                }
                if (!TextUtils.isEmpty(otherPlatformName) && MeltaZaPlatform.YY_LIVE.getValue().equals(otherPlatformName)) {
                    //更新yy的web token
                    MTYYSDK.updateWebToken(true);
                }
            }
        } else if ("5007".equals(code)) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("update user setting: " + settingData);
            }
            // Only key silent_login is acted on, and only when value is present. 1 enables silent
            // login, and any other number disables it, e.g. 0 or 2. A non-numeric value reads as 0
            // and also disables it.
            try {
                JSONObject json = new JSONObject(settingData);
                String key = json.optString("key");
                if ("silent_login".equals(key)) {
                    if (json.has("value")) {
                        int value = json.optInt("value");
                        AccountConfig.setSilentLogin(value == 1);
                    }
                }
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }
            // Returns true even when parsing failed, so code 5007 is never broadcast.
            return true;
        } else if ("2004".equals(code)) {
            UserStore.updatePhone(0, null);
            return true;
        } else if ("1010".equals(code)) {
            // Finishes the host with RESULT_OK and an empty intent, so the caller sees success
            // without extras.
            hostActivity.setResult(Activity.RESULT_OK, new Intent());
            hostActivity.finish();
            return true;
        } else if ("1011".equals(code)) {
            Intent intent = new Intent();
            // If data is not JSON, the phone extras are left out, but the result is still sent
            // with is_under_review set.
            try {
                JSONObject json = new JSONObject(data);
                intent.putExtra("phone_cc", json.optString("phone_cc"));
                intent.putExtra("phone", json.optString("phone"));
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }
            intent.putExtra("is_under_review", true);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
            return true;
        } else if ("1012".equals(code) || "1013".equals(code)) {
            Intent intent = new Intent();
            // Both codes share one branch, and the caller tells them apart by the
            // account_notice_code extra.
            intent.putExtra("account_notice_code", code);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
            return true;
        } else if ("5008".equals(code)) {
            Intent intent = new Intent();
            // If parsing yields null, a null address extra is stored and the activity still
            // finishes with RESULT_OK.
            AccountShippingAddress shippingAddress = GsonUtil.fromJson(data, AccountShippingAddress.class);
            intent.putExtra("address", (Parcelable) shippingAddress);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
            return true;
        }

        return false;
    }

    /**
     * Builds the script on the calling thread, then posts loading it to the web view's queue so it
     * runs on the UI thread after the current work.
     */
    public void loadClientInfo(final CommonWebView webview, boolean reportInfo) {
        final String script = buildClientInfoScript(reportInfo);
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(script);
            }
        });
    }

    @Override
    public void onStart(Uri uri) {

    }

    @Override
    public void onFinish(Uri uri) {

    }

    /**
     * Empty model; the callback path reads the raw JSON reply instead.
     */
    public static class Model implements UnProguard {
    }
}
