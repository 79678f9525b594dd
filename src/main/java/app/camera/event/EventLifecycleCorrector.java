/*
 * Clears half-finished statistics events when the camera pipeline or the app's activity lifecycle
 * moves on, so stale start times are not ended later. Render and preview callbacks clear or end
 * fixed sets of the six events it holds. Registered as an ActivityLifecycleCallbacks, it also
 * counts started activities to detect when the app goes to the background, and tracks whether a
 * camera activity is paused. Camera and quit activities are recognised only through the reporter
 * given to setReporter; until one is set, no activity counts as either.
 */
package app.camera.event;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.camera.util2.CameraLog;

import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件生命周期矫正器
 */
public class EventLifecycleCorrector implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "EventLifecycleCorrector";
    public StatisticsEvent previewEvent;
    public StatisticsEvent quitCameraEvent;
    public StatisticsEvent switchCameraEvent;
    public StatisticsEvent renderEvent;
    public StatisticsEvent openCameraEvent;
    public StatisticsEvent captureEvent;
    /**
     * Number of activities started and not yet stopped, counting only those recorded in
     * startedActivities. Zero means no started activity remains.
     */
    public int activityCount;
    /**
     * Holds the started activities so that a stop is only counted for an activity whose start was
     * seen, keeping activityCount from going below zero.
     */
    public List<Activity> startedActivities = new ArrayList<>();
    /**
     * Set when a camera activity pauses and cleared when any activity resumes. While it is set,
     * starting a non-quit activity drops the quit event.
     */
    public boolean cameraActivityPaused;
    public ApmEventReporter.DirectController reporter;

    public EventLifecycleCorrector(StatisticsEvent previewEvent, StatisticsEvent quitCameraEvent, StatisticsEvent switchCameraEvent, StatisticsEvent renderEvent, StatisticsEvent openCameraEvent, StatisticsEvent captureEvent) {
        this.previewEvent = previewEvent;
        this.quitCameraEvent = quitCameraEvent;
        this.switchCameraEvent = switchCameraEvent;
        this.renderEvent = renderEvent;
        this.openCameraEvent = openCameraEvent;
        this.captureEvent = captureEvent;
    }

    public final boolean isCameraActivity(Activity activity) {
        return reporter != null && reporter.isCameraActivity(activity);
    }

    public final boolean isCameraQuitActivity(Activity activity) {
        return reporter != null && reporter.isCameraQuitActivity(activity);
    }

    /**
     * 通知相机开始预览
     */
    public void onCameraStartPreview() {
        if (CameraLog.isEnabled()) {
            Log.d(TAG, "[StatisticsLog]onCameraStartPreviewInvoke");
        }
        openCameraEvent.clearEvent();
        captureEvent.clearEvent();
    }

    /**
     * 通知相机停止预览
     */
    public void onCameraStopPreview() {
        if (CameraLog.isEnabled()) {
            Log.d(TAG, "[StatisticsLog]onCameraStopPreviewInvoke");
        }
        previewEvent.clearEvent();
    }

    /**
     * 通知分发了第一帧画面
     */
    public void onDispatchFirstFrameAvailable() {
        if (CameraLog.isEnabled()) {
            Log.d(TAG, "[StatisticsLog]onDispatchFirstFrameAvailable");
        }
        // isEnabled serves as the end call here: in the subclasses shown it calls endEvent, which
        // ends and reports the event when its timing and step order are valid.
        previewEvent.isEnabled();
        switchCameraEvent.isEnabled();
        renderEvent.isEnabled();
    }

    /**
     * 通知准备相机画布
     */
    public void onPrepareRenderPartner() {
        if (CameraLog.isEnabled()) {
            Log.d(TAG, "[StatisticsLog]onPrepareRenderPartnerInvoke");
        }
        // Drops any pending open-camera, capture, switch and render timings, so a later first
        // frame cannot end them with this earlier start time.
        openCameraEvent.clearEvent();
        captureEvent.clearEvent();
        switchCameraEvent.clearEvent();
        renderEvent.clearEvent();
    }

    /**
     * 通知屏幕输出接收
     */
    public void onScreenOutputReceiver() {
        if (CameraLog.isEnabled()) {
            Log.d(TAG, "[StatisticsLog]onScreenOutputReceiverInvoke");
        }
        previewEvent.clearEvent();
        switchCameraEvent.clearEvent();
        renderEvent.clearEvent();
    }

    /**
     * EGL 停止
     */
    public void onStopEgl() {
        if (CameraLog.isEnabled()) {
            Log.d(TAG, "[StatisticsLog]onStopEGLInvoke");
        }
        previewEvent.clearEvent();
        switchCameraEvent.clearEvent();
        renderEvent.clearEvent();
    }

    /**
     * 相机画布停止
     */
    public void onStopRenderPartner() {
        if (CameraLog.isEnabled()) {
            Log.d(TAG, "[StatisticsLog]onStopRenderPartnerInvoke");
        }
        previewEvent.clearEvent();
        switchCameraEvent.clearEvent();
        renderEvent.clearEvent();
    }

    public void setReporter(ApmEventReporter.DirectController reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counted for every activity, camera or not; the paused check below only matters after a
        // camera activity has paused.
        activityCount++;
        startedActivities.add(activity);
        if (!cameraActivityPaused) {
            return;
        }
        if (!isCameraQuitActivity(activity)) {
            //相机页面已 Pause，且当前启动的不是 quit 页面，所以清掉quit事件
            if (CameraLog.isEnabled()) {
                Log.d(TAG, "[StatisticsLog]camera activity back to other activity,clear quitCameraEvent");
            }
            quitCameraEvent.clearEvent();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any activity resuming, including the camera activity returning, ends the paused state.
        cameraActivityPaused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isCameraActivity(activity)) {
            cameraActivityPaused = true;
            // The preview event is dropped as soon as the camera activity pauses. The other events
            // are kept until the app goes to the background or the camera activity is destroyed.
            previewEvent.clearEvent();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Activities started before this callback was registered are not in the list, so their
        // stop is ignored rather than decrementing the count.
        if (!startedActivities.remove(activity)) {
            //不是当前的记录
            return;
        }
        activityCount--;
        // Reaching zero after a recorded stop means no started activity remains, so the app is
        // treated as being in the background. The switch and render events are not cleared on this
        // path.
        if (activityCount == 0) {
            //最后一个执行stop的界面退出了
            if (CameraLog.isEnabled()) {
                Log.d(TAG, "[StatisticsLog]application now is in background,last activity:" + activity);
            }
            //应用进入后台，清掉事件
            previewEvent.clearEvent();
            quitCameraEvent.clearEvent();
            captureEvent.clearEvent();
            openCameraEvent.clearEvent();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //相机 Activity 销毁时，清除拍照和打开相机事件
        if (isCameraActivity(activity)) {
            if (CameraLog.isEnabled()) {
                Log.d(TAG, "[StatisticsLog]a camera activity destroyed,clear capture event");
            }
            // The quit event is not cleared here, so a quit timing can still end after the camera
            // activity is gone.
            captureEvent.clearEvent();
            openCameraEvent.clearEvent();
        }
    }
}
