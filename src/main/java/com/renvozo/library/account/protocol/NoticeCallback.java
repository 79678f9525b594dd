/*
 * Completes an account notice that arrived with a handler code. The page's JSON reply is split
 * into code, data and setting, then run through the same dispatch as a direct notice. Notices the
 * dispatch does not handle are broadcast on EventBus and on the account live data with event id
 * 12, matching the direct path.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;

import account.api.MeltaZa;
import account.event.AccountLiveEvent;
import app.account.login.ActivityLabelHolder;
import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class NoticeCallback extends BaseScript.ParamCallback<MeltaZaJsFunAccountNotice.Model> {
    private final MeltaZaJsFunAccountNotice notice;
    private final Activity activity;
    private final CommonWebView view;

    public NoticeCallback(MeltaZaJsFunAccountNotice notice, WebRequestHandler requestHandler
            , Class<MeltaZaJsFunAccountNotice.Model> modelClass, Activity activity, CommonWebView view) {
        requestHandler.super(modelClass);
        this.notice = notice;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunAccountNotice.Model model) {

    }

    @Override
    public void notify(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // optString gives "" for a missing key, so a reply without code matches no branch and
            // is broadcast. A nested object under data is turned back into its JSON text.
            String code = json.optString("code");
            String realData = json.optString("data");
            // Only code 5007 reads setting; other codes ignore it.
            String setting = json.optString("setting");
            if (!MeltaZaJsFunAccountNotice.handleCommand(notice, activity, code, realData, setting, view)) {
                ActivityLabelHolder holder = new ActivityLabelHolder(activity, code, realData);
                // 未在本地处理的通知交给其他监听方
                EventBus.getDefault().post(holder);
                MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(12, holder));
            }
        } catch (Exception e) {
            // Errors from parsing or from any branch, such as finishing the activity, are logged
            // and swallowed, and nothing is broadcast.
            MeltaZaLog.error(e.toString(), e);
        }
    }
}
