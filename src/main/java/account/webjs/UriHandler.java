/*
 * Base for handlers that act on a URI command from the account web page. Subclasses implement
 * handle, which gets the URI, activity and web view, plus the onStart and onFinish hooks. Two
 * callback sets are reachable. UriListener goes through setListener, getListener and
 * clearListener, and the page Listener through the other setListener overload and getPageListener.
 * Both are held by WeakReference, so either getter returns null before a set or once its target is
 * collected.
 */
package account.webjs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;

public abstract class UriHandler {
    /**
     * Weak so a handler does not keep the page's UriListener alive; getListener yields null once
     * it is collected.
     */
    public WeakReference<UriListener> listener;

    public interface UriListener {
        void onActivityResult(Intent intent);

        void onBack();

        void onClose();

        void onLogin();

        void onLoginSuccess();

        void onRefresh();

        void onReload();

        void onShare(String str, String str2, String str3);

        void setLayoutRes(int layoutRes);

        void setLoginMode(int loginMode);

        void setLogo(String logo);

        void setNavigationMode(int navigationMode);

        void setSize(int width, int height);

        void setSubtitleColor(int color);

        void setTitle(String title);

        void setTitleColor(int color);

        void setTopBarBackground(int background);

        void setTopBarVisibility(int visibility);

        void setUrl(String url);
    }

    /**
     * The account H5 page that hosts the handlers (the account web fragment): what a handler asks
     * of the page after a JS command.
     */
    public interface Listener {
        void onClose();

        void handleBack();

        void onReLogin();

        void onFinishRequested();

        void markFinishRequired();

        void setPageTitle(String title);

        void setTopBarButtons(String leftButton, String centerButton, String rightButton);

        void startIntentForResult(Intent intent);

        void showDatePicker(String selectedDate);

        void onCountryCodeRequested(String source);

        void onSinaLogin(int loginAction);

        void onQqLogin(int loginAction);

        void onHuaweiLogin(int loginAction);

        void onWechatLogin(int loginAction);

        void onFacebookLogin(int loginAction);

        void onGoogleLogin(int loginAction);

        void onYYLogin(int loginAction);

        void onCnCyberIdentityRequested(int loginAction, int cnMode);
    }

    /** Held weakly, like the other listener. */
    public WeakReference<Listener> pageListener;

    /**
     * Overload of setListener(UriListener) below. Each call replaces the earlier page reference,
     * and a null Listener leaves getPageListener returning null.
     */
    public void setListener(Listener listener) {
        this.pageListener = new WeakReference<>(listener);
    }

    public Listener getPageListener() {
        return pageListener == null ? null : pageListener.get();
    }

    /**
     * Subclasses decide the boolean; among these handlers only LoginSuccessHandler returns false,
     * when no activity is given.
     */
    public abstract boolean handle(Uri uri, Activity activity, CommonWebView commonWebView);

    public abstract void onFinish(Uri uri);

    public abstract void onStart(Uri uri);

    public UriListener getListener() {
        WeakReference<UriListener> weakReference = this.listener;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * Null for a null URI. Otherwise it returns Uri.getQueryParameter's result: the decoded first
     * value for the key, or null.
     */
    public String getQueryParam(Uri uri, String key) {
        if (uri != null) {
            return uri.getQueryParameter(key);
        }
        return null;
    }

    public void setListener(UriListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Clears only the UriListener reference and leaves the page listener set. getListener then
     * returns null until setListener is called again.
     */
    public void clearListener() {
        WeakReference<UriListener> weakReference = this.listener;
        if (weakReference != null) {
            weakReference.clear();
        }
    }
}
