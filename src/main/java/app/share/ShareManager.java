/*
 * Process-wide registry holding the optional handlers and lifecycle listeners that ShareDispatcher
 * looks up, plus static helpers that broadcast login and share results on the default EventBus.
 * The instance is created lazily on the first getInstance call and then kept in a static field.
 * Handlers are plain fields that stay null until set, and the dispatcher checks each for null
 * before use. Listeners accumulate through addListener, and this class has no method to remove
 * them.
 */
package app.share;

import com.renvozo.mtcpweb.jsbridge.command.ShareCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.LoginWebCommand;
import com.renvozo.mtcpweb.share.SharePlatform;

import org.greenrobot.eventbus.EventBus;

import mtcp.web.callback.ActivityLifecycleCallback;
import mtcp.web.callback.ExtraParamsProvider;
import mtcp.web.callback.JsBridgeHandler;
import mtcp.web.callback.ResultCallback;
import mtcp.web.callback.ShareCallback;
import mtcp.web.callback.UriHandler;
import mtcp.web.callback.UrlInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享的管理类
 */
public class ShareManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile ShareManager instance;

    //分享结果处理
    public ResultCallback shareHandler;

    //地址拦截处理
    public UrlInterceptor dataHandler;

    public JsBridgeHandler pageHandler;

    public ShareCallback loginHandler;

    public ExtraParamsProvider webviewHandler;

    //地址处理
    public UriHandler uriHandler;

    //生命周期监听的集合
    public List<ActivityLifecycleCallback> listeners = new ArrayList<>();

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts one of two event types, so subscribers tell success from cancellation by the event's
     * class rather than by a flag.
     */
    public static void postLoginResult(boolean success) {
        if (success) {
            EventBus.getDefault().post(new LoginWebCommand.LoginSuccessEvent());
        } else {
            EventBus.getDefault().post(new LoginWebCommand.LoginCancelEvent());
        }

    }

    /**
     * platform must not be null, since both its share id and its platform id are read to build the
     * event.
     */
    public static void postShareResult(boolean success, SharePlatform platform) {
        EventBus.getDefault().post(new ShareCommand.ShareResultEvent(success, platform.getShareId(), platform.getPlatformId()));
    }

    //兼容旧版本
    @Deprecated
    public static void postShareResultLegacy(boolean success, String platformId){
        EventBus.getDefault().post(new ShareCommand.ShareResultEvent(success, platformId));
    }


    /**
     * There is no duplicate check: adding the same callback twice makes it receive every lifecycle
     * event twice.
     */
    public void addListener(ActivityLifecycleCallback callback) {
        listeners.add(callback);
    }

    public ResultCallback getShareHandler() {
        return shareHandler;
    }

    public UrlInterceptor getDataHandler() {
        return dataHandler;
    }

    public JsBridgeHandler getPageHandler() {
        return pageHandler;
    }

    public ShareCallback getLoginHandler() {
        return loginHandler;
    }

    public ExtraParamsProvider getWebviewHandler() {
        return webviewHandler;
    }

    public UriHandler getUriHandler() {
        return uriHandler;
    }

    public List<ActivityLifecycleCallback> getListeners() {
        return listeners;
    }

    public void setShareHandler(ResultCallback shareHandler) {
        this.shareHandler = shareHandler;
    }

    public void setLoginHandler(ShareCallback loginHandler) {
       this.loginHandler = loginHandler;
    }

    public void setWebviewHandler(ExtraParamsProvider webviewHandler) {
        this.webviewHandler = webviewHandler;
    }



}
