/*
 * Lets CiaHelper's log level track a camera engine's frame count, as a marker for ANR analysis.
 * onPayloadReceived keeps the latest EngineQueue. onEventBegin and onSessionResume push the chosen
 * engine's frame count, and onReset pushes -1, but only after setEnabled(true). Whether the
 * primary or the render engine is read is decided once per process from the parity of the Teemo
 * gid, or at random when the gid is unusable, and then cached in static fields.
 */
package camera.statistics;

import android.os.Bundle;
import android.text.TextUtils;

import analytics.core.Teemo;
import app.camera.diagnostics.CiaHelper;
import app.camera.dispatch.CameraSession;
import app.camera.util2.CameraLog;
import graph.nodes.EventListenerNode;
import graph.nodes.ServerAwareNode;
import media.camera.listener.LifecycleEventListener;
import media.camera.listener.PayloadListener;
import media.egl.queue.EngineQueue;

import java.util.Random;

/**
 * 将相机引擎的状态上报给 CiaHelper，供 ANR 分析使用。
 */
public class AnrCiaReporter extends ServerAwareNode implements LifecycleEventListener, PayloadListener, EventListenerNode {
    private static final String TAG = "AnrCiaReporter";
    public EngineQueue cameraStats;
    /**
     * Starts false, so reportAnrState and onReset do nothing until setEnabled(true) is called.
     */
    public boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null value means the gid has not been fetched yet. After a failed fetch it holds "", and
     * because that is non-null the fetch is never tried again.
     */
    public volatile static String sessionId = null;

    @Override
    public void onPayloadReceived(EngineQueue cameraStats) {
        this.cameraStats = cameraStats;
    }

    public static String getAnrSessionId() {
        if (sessionId == null) {
            synchronized (AnrCiaReporter.class) {
                try {
                    sessionId = Teemo.getGid();
                } catch (Throwable e) {
                    e.printStackTrace();
                    sessionId = "";
                }
            }
        }
        return sessionId;
    }

    /**
     * A null value means the engine choice is not yet made; isAnrUsePrimaryThread fills it on its
     * first call.
     */
    public static Boolean usePrimaryThread = null;

    /**
     * 按 gid 的奇偶决定上报主引擎还是渲染引擎的状态，gid 不可用时随机决定，结果会被缓存
     */
    public static boolean isAnrUsePrimaryThread() {
        if (usePrimaryThread != null) {
            return usePrimaryThread;
        }
        String gid = getAnrSessionId();
        Long gidLong = null;
        // An empty gid skips parsing, and a non-numeric gid makes parseLong throw. In both cases
        // gidLong stays null and the choice becomes random.
        if (!TextUtils.isEmpty(gid)) {
            try {
                gidLong = Long.parseLong(gid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Boolean result;
        if (gidLong != null) {
            // An even gid selects the primary engine: "1234" gives 1234 % 2 == 0, so true. An odd
            // gid such as -3 gives -1, so false.
            result = (gidLong % 2) == 0L;
        } else {
            result = new Random(System.currentTimeMillis()).nextBoolean();
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "getAnrRandomUsePrimaryThread:" + result);
        }
        usePrimaryThread = result;
        return result;
    }

    public final void reportAnrState() {
        if (!enabled) {
            return;
        }
        try {
            // Nothing is reported before onPayloadReceived has supplied a queue.
            if (cameraStats != null) {
                CiaHelper.getInstance().setLogLevel(isAnrUsePrimaryThread() ? cameraStats.getPrimaryEngine().getFrameCount() : cameraStats.getRenderEngine().getFrameCount());
            }
        } catch (Throwable e) {
            // Errors are logged, not rethrown, so the listener callbacks that call this never fail
            // because of it.
            CameraLog.logException(TAG, e);
        }
    }

    @Override
    public void onEventBegin(String event, int what) {
        reportAnrState();
    }

    @Override
    public void onSessionResume(CameraSession controller) {
        reportAnrState();
    }

    @Override
    public void onSessionPause(CameraSession controller) {
    }

    @Override
    public void onSessionDestroy(CameraSession controller) {
    }

    @Override
    public void onEventEnd(String event, int what) {

    }

    @Override
    public void onSessionCreate(CameraSession controller, Bundle extra) {

    }

    @Override
    public void onSessionStart(CameraSession controller) {
    }

    @Override
    public void onSessionSaveState(CameraSession controller, Bundle extra) {

    }

    @Override
    public void onSessionViewCreated(CameraSession controller, Bundle extra) {

    }

    @Override
    public void onSessionStop(CameraSession controller) {

    }

    @Override
    public void onReset() {
        if (!enabled) {
            return;
        }
        try {
            // -1 is written here, in place of a frame count.
            CiaHelper.getInstance().setLogLevel(-1);
        } catch (Throwable e) {
            CameraLog.logException(TAG, e);
        }
    }
}
