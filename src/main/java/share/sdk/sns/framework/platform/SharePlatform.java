package share.sdk.sns.framework.platform;

import android.app.Activity;
import android.content.Intent;

import app.base.sns.framework.platform.IListener;
import share.sdk.sns.framework.result.RenderController;

/**
 * A social platform (share, authorize, user profile) working for one activity. Requests go in
 * through {@link #doAction}; each result goes to the request's own listener, else to the
 * platform's listener, on the main thread, as (request type, result, extras).
 */
public abstract class SharePlatform {

    private Activity activity;
    private IListener listener;
    private PlatformConfig platformConfig;

    public SharePlatform(Activity activity) {
        this.activity = activity;
    }

    /** A request to the platform; its type routes the result. */
    public abstract static class ShareRequest {
        /** The local file the request shares (or takes a thumbnail from). */
        public String filePath;
        /** Hears this request's results instead of the platform's listener. */
        public IListener listener;

        public abstract int getRequestType();
    }

    /** A request of the platform's own authorization flow (see {@link #realAuthorize}). */
    public static class AuthRequest {
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** True while the activity it works for is alive. */
    public boolean isActive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public PlatformConfig getPlatformConfig() {
        if (platformConfig == null) {
            platformConfig = PlatformConfig.forPlatform(getClass());
        }
        return platformConfig;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** Runs the request (handleRequest); a missing one fails at once. */
    public void doAction(ShareRequest request) {
        if (request == null) {
            notifyFailure(0);
            return;
        }
        handleRequest(request);
    }

    public abstract void handleRequest(ShareRequest request);

    public abstract void realAuthorize(AuthRequest request);

    public abstract void onAuthorizeProgress(int reqType);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public boolean supportsShare() {
        return false;
    }

    /** Stops listening for the platform app's replies; nothing to stop by default. */
    public void unregisterReceiverSafely() {
    }

    /** Stops listening for replies and drops the listener. */
    public void release() {
        unregisterReceiverSafely();
        listener = null;
    }

    /** Reports the action as failed (-1006) to the platform's listener. */
    public void notifyFailure(int action) {
        if (activity != null) {
            dispatchResult(action, RenderController.buildResult(activity, -1006));
        }
    }

    public void sendResult(int action, RenderController result, IListener requestListener, Object... objects) {
        final IListener target = requestListener != null ? requestListener : listener;
        if (target == null || activity == null) {
            return;
        }
        activity.runOnUiThread(() -> target.onStatus(this, action, result, objects));
    }

    public void dispatchResult(int action, RenderController result, Object... objects) {
        sendResult(action, result, null, objects);
    }

    /** Tells the listener that the user cancelled the action. */
    public void cancel(int action) {
        final IListener target = listener;
        if (target != null && activity != null) {
            activity.runOnUiThread(() -> target.onCancel(this, action));
        }
    }
}
