/*
 * Records which third-party platform a user unbound. handle always hands WebRequestHandler an
 * anonymous callback and has no branch on the handler code. The work happens in notify, which gets
 * the raw JSON string rather than a parsed Model. It copies uid and type into a
 * MeltaZaUserHistoryBean, saves it with UserHistoryStore, and then posts a WeakActivityNameOnly
 * carrying the activity and the platform.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import app.account.login.WeakActivityNameOnly;
import app.account.ui.UserHistoryStore;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MeltaZaThirdPartyAccountUnbind extends UriHandler {

    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public void onFinish(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);

        webRequestHandler.requestWith(webRequestHandler.new ParamCallback<Model>(Model.class) {
            @Override
            public void notify(String resultCode) {
                MeltaZaLog.debug("unbind platform message:" + resultCode);
                try {
                    // Malformed JSON goes to the catch below: nothing is saved and no event is
                    // posted.
                    JSONObject jsonObject = new JSONObject(resultCode);
                    MeltaZaUserHistoryBean bean = new MeltaZaUserHistoryBean();
                    // optString returns an empty string for a missing key, so an absent uid or
                    // type is stored as empty rather than failing.
                    bean.setUid(jsonObject.optString("uid"));
                    String platform = jsonObject.optString("type");
                    bean.setPlatform(platform);
                    //保存用户行为信息
                    UserHistoryStore.saveUserHistory(bean);
                    // Posted only after the history entry is saved, using the same platform
                    // string.
                    EventBus.getDefault().post(new WeakActivityNameOnly(activity, platform));
                } catch (JSONException e) {
                    MeltaZaLog.error(e.toString(), e);
                }
            }

            @Override
            public void onReceiveValue(Model data) {
            }
        });
        return true;
    }

    public static class Model implements UnProguard {
    }
}
