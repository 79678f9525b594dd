/*
 * On the command it logs the YY SDK out and clears stored login data. It then announces a
 * LoginLauncher for the current activity on EventBus and, as event 13, on MeltaZa's live data. The
 * start and finish hooks do nothing.
 */
package account.webjs;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.yy.MTYYSDK;
import com.renvozo.webview.core.CommonWebView;

import account.api.MeltaZa;
import account.event.AccountLiveEvent;
import app.account.login.LoginLauncher;
import app.account.ui.AccountTokenStore;

public class LoginSuccessHandler extends UriHandler {
    @Override // account.webjs.UriHandler
    public void onStart(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public void onFinish(Uri uri) {
    }

    @Override // account.webjs.UriHandler
    public boolean handle(Uri uri, Activity activity, CommonWebView commonWebView) {
        // With no activity nothing is cleared or posted, and the command counts as not handled.
        if (activity == null) {
            return false;
        }
        MTYYSDK.logout();
        AccountTokenStore.clearLoginData();
        // Each of the two channels gets its own LoginLauncher instance.
        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginLauncher(activity));
        MeltaZa.getEventLiveData().postValue(new AccountLiveEvent(13, new LoginLauncher(activity)));
        return true;
    }
}
