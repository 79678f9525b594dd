/*
 * Forces the user back to login at a web page's request. With a handler code, ReloginCallback runs
 * doRelogin once the parameters arrive; otherwise handle calls it at once. doRelogin clears the
 * stored token, tells the page listener, and sends a LoginLauncher over both the default EventBus
 * and MeltaZa's event LiveData. It then finishes the current activity.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import account.activity.AccountActivityStack;
import account.api.MeltaZa;
import account.event.AccountLiveEvent;
import app.account.login.LoginLauncher;
import app.account.login.WeakActivityOnly;
import app.account.ui.AccountTokenStore;
import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

/**
 * JAVA for JS 重新登录
 *
 */
public class MeltaZaJsRelogin extends UriHandler {
    @Override
    public void onStart(Uri uri) {
    }

    @Override
    public void onFinish(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        WebRequestHandler webRequestHandler = new WebRequestHandler(activity, webView, uri);

        if (webRequestHandler.hasHandlerCode()) {
            webRequestHandler.requestWith(new ReloginCallback(this, webRequestHandler, Model.class, activity));
        } else {
            doRelogin(activity);
        }
        return true;
    }

    public final void doRelogin(Activity activity) {
        //首先清理Token数据
        AccountTokenStore.clearToken();
        Listener listener = getPageListener();
        if (listener != null) {
            listener.onReLogin();
        }
        LoginLauncher launcher = new LoginLauncher(2,
                SceneType.FULL_SCREEN, null);
        // One launcher instance, with the activity set on it, is shared by the EventBus post and
        // the LiveData event below.
        launcher.setActivity(activity);
        EventBus.getDefault().post(launcher);
        //通知事件中心
        MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(13, launcher));
        // A null activity still has its token cleared and its events sent; only the stack check
        // and finish are skipped.
        if (activity != null) {
            int size = AccountActivityStack.getStackSize(activity);
            int alginCount = AccountActivityStack.countOfType(activity, 11);
            // When every activity on the stack is of the counted type, for example a size of 3
            // with a count of 3, a WeakActivityOnly is posted before this activity finishes.
            if (size - alginCount == 0) {
                EventBus.getDefault().post(new WeakActivityOnly(activity));
            }
            activity.finish();
        }
    }

    public static class Model implements UnProguard {
    }
}
