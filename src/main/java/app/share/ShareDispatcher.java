/*
 * Forwards activity lifecycle events and web page share, login and URI requests to whatever
 * handlers are registered on the ShareManager singleton. The lifecycle methods loop over its
 * listener list in registration order. The other methods call a single handler and do nothing, or
 * return false, when that handler is unset. Handlers are looked up on every call, so one
 * registered later takes effect on the next dispatch. The only state kept here is shareSource, the
 * type of the most recent share request.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.mtcpweb.share.ShareParams;
import com.renvozo.webview.core.CommonWebView;

import mtcp.web.callback.ActivityLifecycleCallback;

import java.util.List;

/**
 * 数据分发
 */
public class ShareDispatcher {

    /**
     * Written by startShareWithType before the handler runs, so a handler reading it sees the type
     * of the share in progress. It keeps only the latest value, so a second share replaces the
     * first one's type.
     */
    public static int shareSource;

    /**
     * The null and size checks skip the loop when nothing is registered. The manager's own list is
     * iterated, not a copy, so a callback that adds a listener mid-loop makes the ArrayList
     * iterator throw. A callback that throws keeps the later callbacks from being called.
     */
    public static void dispatchCreate(Activity activity, Bundle savedInstanceState){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityCreate(activity, savedInstanceState);
            }
        }
    }

    public static void dispatchStart(Activity activity){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityStart(activity);
            }
        }
    }

    public static void dispatchNewIntent(Activity activity, Intent intent){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityNewIntent(activity, intent);
            }
        }
    }

    public static void dispatchStop(Activity activity){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityStop(activity);
            }
        }
    }

    /**
     * 页面返回回调
     */
    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public static void dispatchResume(Activity activity){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityResume(activity);
            }
        }
    }

    /**
     * All listeners write into the same outState bundle in list order, so a later listener can
     * overwrite a key that an earlier one put.
     */
    public static void dispatchSaveInstanceState(Activity activity, Bundle outState){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    public static void dispatchPause(Activity activity){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityPause(activity);
            }
        }
    }

    public static void dispatchDestroy(Activity activity){
        List<ActivityLifecycleCallback> callbacks = ShareManager.getInstance().getListeners();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityLifecycleCallback callback : callbacks) {
                callback.onActivityDestroy(activity);
            }
        }
    }

    /**
     * Only the share handler's onPrepare runs; with no share handler the start of a share is
     * ignored without notice.
     */
    public static void dispatchShareStart(Context context){
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getShareHandler()) {
            shareManager.getShareHandler().onPrepare(context);
        }
    }

    /**
     * Returns the interceptor's own decision. With no interceptor registered the answer is false,
     * meaning the URI was not intercepted.
     */
    public static boolean handleUriCommand(Context context, CommonWebView webView, Uri data){
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getDataHandler()) {
            return shareManager.getDataHandler().shouldIntercept(context, webView, data);
        }
        return false;
    }

    /**
     * A web view start goes to the login handler's onCancel rather than to a start method; with no
     * login handler nothing happens.
     */
    public static void dispatchWebviewStart(Context context){
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getLoginHandler()) {
            shareManager.getLoginHandler().onCancel(context);
        }
    }

    public static void dispatchWebviewNewIntent(Context context, Intent intent){
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getLoginHandler()) {
            shareManager.getLoginHandler().onNewIntent(context, intent);
        }
    }

    public static void dispatchWebviewResult(Context context, int requestCode, int resultCode, Intent data){
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getLoginHandler()) {
            shareManager.getLoginHandler().onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * Delegates with type 1, so shareSource reads 1 after any share started through this entry
     * point.
     */
    public static void startShare(Context context, ShareParams params){
        startShareWithType(context, params, 1);
    }

    /**
     * shareSource is set first, even when no login handler is registered and the share itself is
     * dropped.
     */
    public static void startShareWithType(Context context, ShareParams params, int type){
        shareSource = type;
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getLoginHandler()) {
            shareManager.getLoginHandler().onShare(context, params);
        }
    }

    /**
     * Errors reach the onResult of the same share handler that dispatchShareStart prepared, with
     * the code and message passed through unchanged.
     */
    public static void handleShareError(Context context, int errorCode, String errorMsg) {
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getShareHandler()) {
            shareManager.getShareHandler().onResult(context, errorCode, errorMsg);
        }
    }

    /**
     * Returns false when no URI handler is set, just as handleUriCommand does.
     */
    public static boolean canHandleUri(Context context, Uri data){
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getUriHandler()) {
            return shareManager.getUriHandler().handleUri(context, data);
        }
        return false;
    }

    /**
     * Unlike canHandleUri this returns nothing, so a caller cannot tell a dispatched URI from one
     * dropped for lack of a handler.
     */
    public static void handleUriWithTitle(Context context, String title, Uri data){
        ShareManager shareManager = ShareManager.getInstance();
        if (null != shareManager.getUriHandler()) {
           shareManager.getUriHandler().dispatch(context, title, data);
        }
    }

}
