/*
 * Relays camera lifecycle, focus, preview, picture and frame events from the camera base class to
 * listener objects held by a NodeServer, picking recipients by which listener interface each one
 * implements. Every override except onPauseCamera and onResumeCamera runs the superclass handler
 * first. It then walks the server's observer list in order, or the frequent-observer list for
 * per-frame work, and calls the matching listener method, often timing it through MethodTimeUtils.
 * One piece of shared state, deferFlag, is set by the create, pause, resume and reset callbacks.
 * Through shouldNotify it decides whether deferred listeners receive rect changes.
 */
package app.camera.dispatch;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.SecurityProgram;

import render.util.Clock;
import app.camera.base.impl.CameraApi;
import app.camera.base.impl.CameraStateManager;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.camera.listener.AnyThreadSizeListener;
import media.camera.listener.BoundsListener;
import media.camera.listener.ByteFrameListener;
import media.camera.listener.CameraLifecycleListener;
import media.camera.listener.CameraParamListener;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.CameraStatusListener;
import media.camera.listener.LifecycleListener;
import media.camera.listener.MainThreadCameraSetupListener;
import media.camera.listener.PreviewListener;
import media.camera.listener.ReadyListener;
import media.camera.listener.RectCallbackListener;
import media.camera.listener.RectChangeListener;
import media.camera.listener.SecurityListener;
import media.camera.listener.ShutterListener;
import media.camera.listener.StateQueryListener;
import media.camera.listener.StringNotifyListener;
import g.p.g.p.g.r.o.callback.BaseListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.DeferredListener;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewParams;
import camera.params.PreviewSize;
import app.camera.util2.MethodTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches camera events to the listeners registered in the {@link NodeServer}.
 */
public class CameraEventDispatcher extends CameraImpl {

    /**
     * Whether deferred listeners receive valid rect changes.
     */
    public boolean deferFlag = false;

    /**
     * Source of the registered listeners.
     */
    public NodeServer listenerManager;

    /**
     * Listeners are not passed in; they come from the builder's nodesServer, so they must be
     * registered on that server. For a non-full-screen preview deferFlag starts true here. For a
     * full-screen preview it stays false until onCameraCreate, onResumeCamera or onReset sets it.
     */
    public CameraEventDispatcher(CameraStateManager stateManager, MTCamera.Builder builder) {
        super(stateManager, builder);
        listenerManager = builder.nodesServer;
        // isFullScreenPreview is read after super has run. Example: a non-full-screen preview
        // makes this true, so deferred RectChangeListeners get rect changes from the first one
        // onward.
        if(!isFullScreenPreview()){
            deferFlag = true;
        }
    }

    /**
     * MessageCallback on flash mode changed.
     *
     * @param newMode Current flash mode.
     */
    @Override
    public void onFlashModeChanged(@NonNull String newMode) {
        // super runs before any listener, so state held by the base class is already updated when
        // listeners see the new flash mode.
        super.onFlashModeChanged(newMode);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            // Listeners are called in list order on the calling thread. A listener that throws
            // ends the loop, and listeners later in the list miss this event.
            for (int i = 0; i < listeners.size(); i++) {
                // StringNotifyListener receives flash modes through onStringAdded and focus modes
                // through onStringPosted, so one listener tells the two apart by which method is
                // called.
                if (listeners.get(i) instanceof StringNotifyListener) {
                    long time = 0;
                    // Timing is taken only while MethodTimeUtils is enabled; otherwise time stays
                    // 0 and logIfSlow is not reached. Slow calls are logged with the listener and
                    // the label onFlashModeChanged.
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((StringNotifyListener) listeners.get(i)).onStringAdded(newMode);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(listeners.get(i), "onFlashModeChanged", time);
                    }
                }
            }
        }
    }

    /**
     * MessageCallback on auto-focus start.
     */
    @Override
    public void onAutoFocusStart(boolean normally) {
        // Each CameraStatusListener gets this dispatcher and the normally flag. Success, failure
        // and cancel reach the same listener type through onAutoFocusSuccess, onAutoFocusFailed
        // and onFocusCancel, and only start and success are timed.
        super.onAutoFocusStart(normally);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) instanceof CameraStatusListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((CameraStatusListener) listeners.get(i)).onAutoFocusStart(this, normally);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(listeners.get(i), "onAutoFocusStart", time);
                    }
                }
            }
        }
    }

    @Override
    public void onPreviewStarting(CameraApi impl) {
        super.onPreviewStarting(impl);
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        // The size is read once before the loop, unlike most dispatchers here, which re-read it on
        // every pass. An entry appended to this list while the loop runs is not reached in this
        // pass.
        int nodeSize = mNodeList.size();
        if (nodeSize > 0) {
            for (int i = 0; i < nodeSize; i++) {
                if (mNodeList.get(i) instanceof PreviewListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        // Clock.now is the time source in the preview start and stop hooks, while
                        // other dispatchers use System.currentTimeMillis. The value is only handed
                        // to logIfSlow, labelled beforeCameraStartPreview.
                        time = Clock.now();
                    }
                    ((PreviewListener) mNodeList.get(i)).onPreviewReady();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "beforeCameraStartPreview", time);
                    }
                }
            }
        }
    }

    @Override
    public void onPreviewStartSession() {
        super.onPreviewStartSession();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // Starting a preview session calls onStart on each LifecycleListener, with no timing.
            if (listeners.get(i) instanceof LifecycleListener) {
                ((LifecycleListener) listeners.get(i)).onStart();
            }
        }
    }

    @Override
    public void onPreviewStopSession() {
        super.onPreviewStopSession();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // Stopping the session calls onResume on each LifecycleListener, not a stop method.
            // LifecycleListeners also get onDestroy from onFirstFrameAvailable and
            // onVisibilityChanged from notifyReady.
            if (listeners.get(i) instanceof LifecycleListener) {
                ((LifecycleListener) listeners.get(i)).onResume();
            }
        }
    }

    @Override
    public void onPreviewStarted() {
        super.onPreviewStarted();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        // Only SecurityListeners are reached here, in list order and untimed.
        for (int i = 0; i < listeners.size(); i++) {
            // SecurityListener gets onSecurityCheckStart when preview starts.
            // warnSecurityPrograms delivers the program list separately, to the same listener
            // type.
            if (listeners.get(i) instanceof SecurityListener) {
                ((SecurityListener) listeners.get(i)).onSecurityCheckStart();
            }
        }
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // Each state change calls onMainThreadSetup on every
                // MainThreadCameraSetupListener. The dispatch itself runs on whichever thread
                // called onStateChanged.
                if (listeners.get(i) instanceof MainThreadCameraSetupListener) {
                    ((MainThreadCameraSetupListener) listeners.get(i)).onMainThreadSetup();
                }
            }
        }
    }

    @Override
    public void afterCameraStopPreview(CameraApi impl) {
        // After the superclass has finished its stop handling, each PreviewListener gets
        // onPreviewReleased.
        super.afterCameraStopPreview(impl);
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        if (mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                if (mNodeList.get(i) instanceof PreviewListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = Clock.now();
                    }
                    ((PreviewListener) mNodeList.get(i)).onPreviewReleased();
                    if (MethodTimeUtils.isEnabled()) {
                        // Slow calls from here are logged under "afterCameraStopPreview", the same
                        // label used by onSwitchCameraPrepare.
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "afterCameraStopPreview", time);
                    }
                }
            }
        }
    }

    @Override
    public void onCameraStopPreview(CameraApi impl) {
        // This hook sends onPreviewResumed to each PreviewListener and logs slow calls as
        // beforeCameraStopPreview, while afterCameraStopPreview sends onPreviewReleased.
        super.onCameraStopPreview(impl);
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        if (mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                if (mNodeList.get(i) instanceof PreviewListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = Clock.now();
                    }
                    ((PreviewListener) mNodeList.get(i)).onPreviewResumed();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "beforeCameraStopPreview", time);
                    }
                }
            }
        }
    }

    /**
     * Dispatches preview ratio changed event.
     *
     * @param previousRatio Previous preview ratio.
     * @param currentRatio  New preview ratio.
     */
    @Override
    public void beforeAspectRatioChanged(@NonNull AspectRatioOption previousRatio, @NonNull AspectRatioOption currentRatio, boolean layoutChanged, boolean isVisibilityChanged) {
        super.beforeAspectRatioChanged(previousRatio, currentRatio, layoutChanged, isVisibilityChanged);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // The two checks are separate ifs, not else-if. A listener implementing both
                // PreviewListener and AnyThreadSizeListener gets two calls for one change,
                // onPreviewSizeChanged first, and only the second call carries layoutChanged and
                // isVisibilityChanged.
                if (listeners.get(i) instanceof PreviewListener) {
                    ((PreviewListener) listeners.get(i)).onPreviewSizeChanged(previousRatio, currentRatio);
                }
                if (listeners.get(i) instanceof AnyThreadSizeListener) {
                    ((AnyThreadSizeListener) listeners.get(i)).onSizesUpdated(previousRatio, currentRatio, layoutChanged, isVisibilityChanged);
                }
            }
        }
    }

    @Override
    public void onResumeCamera() {
        // This mirrors onPauseCamera. The flag is set back before super runs, so a rect change
        // raised during the resume already reaches deferred listeners. Non-full-screen previews
        // need nothing here because the flag is never cleared for them.
        if(isFullScreenPreview()){
            deferFlag = true;
        }
        super.onResumeCamera();
    }

    @Override
    public void onCameraOpenSuccess(CameraApi impl, @NonNull CameraConfig config) {
        // super runs before the checks below, so the superclass has already handled the opened
        // camera even when an assertion fails.
        super.onCameraOpenSuccess(impl, config);
        // Make sure we gain a not null flash mode on camera opened.
        assert config.getFlashMode() != null : "Current flash mode must not be null on camera opened.";

        // Make sure we gain a not null focus mode on camera opened.
        assert config.getWhiteBalance() != null : "Current focus mode must not be null on camera opened.";

        // Make sure we gain a not null preview ratio on camera opened.
        assert config.getAspectRatio() != null : "Current preview ratio must not be null on camera opened.";

        // Make sure we gain a not null preview size on camera opened.
        assert config.getPreviewSize() != null : "Current preview size must not be null on camera opened.";

        // Java assert statements run only when assertions are enabled for the runtime. When they
        // are off, a null field in config passes through to the listeners unchecked. Each
        // CameraSetupListener gets this dispatcher and the same config object, in list order.
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) instanceof CameraSetupListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((CameraSetupListener) listeners.get(i)).onCameraSetup(this, config);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(listeners.get(i), "onCameraOpenSuccess", time);
                    }
                }
            }
        }
    }

    @Override
    public void onCameraOpenError(CameraApi impl, @NonNull String message) {
        // An open failure reaches listeners only as onPreviewError on PreviewListeners, with the
        // message unchanged. The general onCameraError path uses onPreviewMessage instead.
        super.onCameraOpenError(impl, message);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) instanceof PreviewListener) {
                    ((PreviewListener) listeners.get(i)).onPreviewError(message);
                }
            }
        }
    }

    @Override
    public void warnSecurityPrograms(@NonNull List<SecurityProgram> programList) {
        // The same programList reference goes to every SecurityListener, so any change one
        // listener makes to it is seen by the listeners after it.
        super.warnSecurityPrograms(programList);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof SecurityListener) {
                ((SecurityListener) listeners.get(i)).onSecurityProgramsLoaded(programList);
            }
        }
    }

    @Override
    public void onCameraClosing() {
        super.onCameraClosing();
        // StateQueryListeners are read from the frequent-observer list, the same list
        // onPreviewFrame reads them from. onStateStart here pairs with onStateStop there, which
        // fires only while isStateActive returns true.
        ArrayList<BaseListener> mFrequentNodes = listenerManager.getFrequentObservers();
        for (int i = 0; i < mFrequentNodes.size(); i++) {
            if (mFrequentNodes.get(i) instanceof StateQueryListener) {
                ((StateQueryListener) mFrequentNodes.get(i)).onStateStart();
            }
        }
    }

    @Override
    @MainThread
    public void onValidRectChange(RectF preRectF, boolean preRectConfig, Rect curRectF, boolean curRectConfig, Rect isFirst) {
        // Runs on the main thread, as its annotation states. All five arguments pass to each
        // listener unchanged and in the same order.
        super.onValidRectChange(preRectF, preRectConfig, curRectF, curRectConfig, isFirst);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        // Only RectChangeListeners are considered, and deferFlag through shouldNotify filters
        // them. Example: with deferFlag false and a list of plain, deferred and plain listeners,
        // the first and third are called and the second is skipped.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof RectChangeListener) {
                // When a deferred listener is reached while deferFlag is false, it is skipped and
                // the later RectChangeListeners in the list still get this change.
                if (!shouldNotify(listeners.get(i))) {
                    continue;
                }
                // Timing here uses System.currentTimeMillis and is labelled onValidRectChange.
                long time = 0;
                if (MethodTimeUtils.isEnabled()) {
                    time = System.currentTimeMillis();
                }
                ((RectChangeListener) listeners.get(i)).onRectsChanged(preRectF, preRectConfig, curRectF, curRectConfig, isFirst);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(listeners.get(i), "onValidRectChange", time);
                }
            }
        }
    }


    @Override
    public void onPreviewReady() {
        // Each ReadyListener gets onReady with no arguments and no timing.
        super.onPreviewReady();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ReadyListener) {
                ((ReadyListener) listeners.get(i)).onReady();
            }
        }
    }

    @Override
    public void onPreviewParamsChanged(@NonNull PreviewParams currentSize, @NonNull PreviewParams previousSize) {
        super.onPreviewParamsChanged(currentSize, previousSize);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // The argument order flips here. This method receives the current params first, but
            // onParamChanged is called with the previous params first. Example: a change from
            // params A to B arrives as (B, A) and is delivered as (A, B).
            if (listeners.get(i) instanceof CameraParamListener) {
                ((CameraParamListener) listeners.get(i)).onParamChanged(previousSize, currentSize);
            }
        }
    }

    @Override
    public void onAutoFocusFailed() {
        super.onAutoFocusFailed();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // A focus failure sends onAutoFocusFailed with this dispatcher and is not timed.
                if (listeners.get(i) instanceof CameraStatusListener) {
                    ((CameraStatusListener) listeners.get(i)).onAutoFocusFailed(this);
                }
            }
        }
    }

    @Override
    public void onCameraRestart() {
        super.onCameraRestart();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // A restart calls onCameraOpened on each CameraLifecycleListener. Slow calls are
                // logged under the label afterTakePicture, not onCameraRestart, so logs must be
                // searched by that label.
                if (listeners.get(i) instanceof CameraLifecycleListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((CameraLifecycleListener) listeners.get(i)).onCameraOpened(this);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(listeners.get(i), "afterTakePicture", time);
                    }
                }
            }
        }
    }

    @Override
    public void onPictureFailed() {
        super.onPictureFailed();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // A failed picture sends onCameraClosed to each CameraLifecycleListener, untimed.
                if (listeners.get(i) instanceof CameraLifecycleListener) {
                    ((CameraLifecycleListener) listeners.get(i)).onCameraClosed(this);
                }
            }
        }
    }

    @Override
    public void onSwitchCameraSuccess() {
        // After a successful lens switch, each PreviewListener gets onPreviewRestarted, timed with
        // Clock.now and logged as afterSwitchCamera.
        super.onSwitchCameraSuccess();
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        if (mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                if (mNodeList.get(i) instanceof PreviewListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = Clock.now();
                    }
                    ((PreviewListener) mNodeList.get(i)).onPreviewRestarted();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "afterSwitchCamera", time);
                    }
                }
            }
        }
    }

    /**
     * Returns true when deferFlag is set or when the node is not a DeferredListener. Example: with
     * deferFlag false, a DeferredListener gives false and a plain listener gives true. With
     * deferFlag true, every node gives true. It is final, so subclasses cannot change this rule,
     * and onValidRectChange calls it for each RectChangeListener.
     */
    public final boolean shouldNotify(Node node) {
        return deferFlag || !(node instanceof DeferredListener);
    }

    /**
     * CameraLifecycleListeners get onCameraReleased here. onCameraRestart (after the picture) and
     * onPictureFailed send onCameraOpened and onCameraClosed to the same listener type.
     */
    @Override
    public void beforeTakePicture() {
        super.beforeTakePicture();
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        if (mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                // Slow calls here are timed with Clock.now and logged as beforeTakePicture.
                if (mNodeList.get(i) instanceof CameraLifecycleListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = Clock.now();
                    }
                    ((CameraLifecycleListener) mNodeList.get(i)).onCameraReleased(this);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "beforeTakePicture", time);
                    }
                }
            }
        }
    }

    @Override
    public void onPreviewRectUpdated(RectF rectF, Rect rect, AspectRatioOption ratio) {
        super.onPreviewRectUpdated(rectF, rect, ratio);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // Each RectCallbackListener gets the float rect, the int rect and the ratio as passed,
            // logged as onValidRectOnTextureChange. deferFlag does not apply to this path; it
            // applies only to onValidRectChange.
            if (listeners.get(i) instanceof RectCallbackListener) {
                long time = 0;
                if (MethodTimeUtils.isEnabled()) {
                    time = System.currentTimeMillis();
                }
                ((RectCallbackListener) listeners.get(i)).onRectCallback(rectF, rect, ratio);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(listeners.get(i), "onValidRectOnTextureChange", time);
                }
            }
        }
    }

    @Override
    public void onFocusCancel() {
        super.onFocusCancel();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // Cancelling focus maps to onAutoFocusCanceled on each CameraStatusListener,
                // untimed.
                if (listeners.get(i) instanceof CameraStatusListener) {
                    ((CameraStatusListener) listeners.get(i)).onAutoFocusCanceled(this);
                }
            }
        }
    }

    @Override
    public void onAutoFocusSuccess() {
        super.onAutoFocusSuccess();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) instanceof CameraStatusListener) {
                    // Focus success is timed and logged as onAutoFocusSuccess.
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((CameraStatusListener) listeners.get(i)).onAutoFocusSuccess(this);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(listeners.get(i), "onAutoFocusSuccess", time);
                    }
                }
            }
        }
    }

    @Override
    public void onCameraCreate(@Nullable Bundle bundle) {
        super.onCameraCreate(bundle);
        // This covers full-screen previews, which the constructor leaves false. Once the camera is
        // created, the flag is true in both modes.
        if(isFullScreenPreview()){
            deferFlag = true;
        }
    }

    @Override
    public boolean isPreviewFrameCallbackRequired() {
        // Starts from the superclass answer and ORs in the hasFrameData result of each
        // ByteFrameListener. Compound |= on booleans always evaluates its right side, so every
        // ByteFrameListener is asked even after the result is already true. Example: super false
        // with listeners reporting false then true gives true, and super true gives true whatever
        // the listeners report.
        boolean mCallbackEnabled = super.isPreviewFrameCallbackRequired();
        ArrayList<BaseListener> mFrequentNodes = listenerManager.getFrequentObservers();
        // Make sure we have camera frame callback if need.
        for (int i = 0; i < mFrequentNodes.size(); i++) {
            if (mFrequentNodes.get(i) instanceof ByteFrameListener) {
                mCallbackEnabled |= ((ByteFrameListener) mFrequentNodes.get(i)).hasFrameData();
            }
        }
        return mCallbackEnabled;
    }

    /**
     * MessageCallback on first frame available.
     */
    @Override
    public void onFirstFrameAvailable() {
        super.onFirstFrameAvailable();
        // Both passes read the observer list.
        ArrayList<CameraFeature> mNode = listenerManager.getObserverList();
        // size is read once and only decides whether each pass runs. The loops themselves re-read
        // mNode.size() on every iteration.
        int size = mNode.size();
        if (size > 0) {
            for (int i = 0; i < mNode.size(); i++) {
                // time is reset to 0 for each node, so each branch's timing covers only its own
                // call.
                long time = 0;
                // This is an else-if, so a node implementing both PreviewListener and
                // ByteFrameListener gets only the PreviewListener call.
                if (mNode.get(i) instanceof PreviewListener) {
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((PreviewListener) mNode.get(i)).onFirstFrameAvailable();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNode.get(i), "onFirstFrameAvailable", time);
                    }
                } else if (mNode.get(i) instanceof ByteFrameListener) {
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((ByteFrameListener) mNode.get(i)).onFirstFrameAvailable();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNode.get(i), "onFirstFrameAvailable", time);
                    }
                }
            }
        }

        // The second pass starts only after the first pass finishes. A node that is both a frame
        // listener and a LifecycleListener therefore gets its first-frame call before onDestroy.
        if (size > 0) {
            for (int i = 0; i < mNode.size(); i++) {
                if (mNode.get(i) instanceof LifecycleListener) {
                    ((LifecycleListener) mNode.get(i)).onDestroy();
                }
            }
        }
    }

    @Override
    public void onShutter() {
        super.onShutter();
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // Each ShutterListener gets onShutter, untimed.
            if (listeners.get(i) instanceof ShutterListener) {
                ((ShutterListener) listeners.get(i)).onShutter();
            }
        }
    }

    @Override
    public void onFocusModeChanged(@NonNull String newMode) {
        super.onFocusModeChanged(newMode);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // Focus mode goes to onStringPosted, which keeps it apart from the onStringAdded
                // used for flash mode on the same listener type. Slow calls are logged as
                // onFocusModeChanged.
                if (listeners.get(i) instanceof StringNotifyListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((StringNotifyListener) listeners.get(i)).onStringPosted(newMode);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(listeners.get(i), "onFocusModeChanged", time);
                    }
                }
            }
        }
    }

    @Override
    public void onSwitchCameraPrepare() {
        // When a lens switch begins (before its preview stops), every PreviewListener gets
        // onPreviewAttached, in list order.
        super.onSwitchCameraPrepare();
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        if (mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                if (mNodeList.get(i) instanceof PreviewListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = Clock.now();
                    }
                    ((PreviewListener) mNodeList.get(i)).onPreviewAttached();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "afterCameraStopPreview", time);
                    }
                }
            }
        }
    }

    /**
     * MessageCallback on preview ratio set.
     *
     * @param newRatio Current preview ratio.
     */
    @Override
    public void onAspectRatioSwitched(@NonNull AspectRatioOption newRatio) {
        super.onAspectRatioSwitched(newRatio);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                // Setting a ratio sends only the new ratio, through onPreviewSurfaceChanged,
                // whereas beforeAspectRatioChanged carries both the previous and the current
                // ratio.
                if (listeners.get(i) instanceof PreviewListener) {
                    ((PreviewListener) listeners.get(i)).onPreviewSurfaceChanged(newRatio);
                }
            }
        }
    }

    @Override
    public void onCameraClosed(CameraApi impl) {
        super.onCameraClosed(impl);
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        if (mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                // Each PreviewListener gets onCameraClosed, timed with System.currentTimeMillis
                // and logged as onCameraClosed.
                if (mNodeList.get(i) instanceof PreviewListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((PreviewListener) mNodeList.get(i)).onCameraClosed();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "onCameraClosed", time);
                    }
                }
            }
        }
    }

    @Override
    public void notifyReady(boolean dispatchState) {
        super.notifyReady(dispatchState);

        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        for (int i = 0; i < mNodeList.size(); i++) {
            // dispatchState passes unchanged as the argument of onVisibilityChanged, and both true
            // and false reach every LifecycleListener.
            if (mNodeList.get(i) instanceof LifecycleListener) {
                ((LifecycleListener) mNodeList.get(i)).onVisibilityChanged(dispatchState);
            }
        }
    }

    /**
     * MessageCallback on preview frame callback.
     *
     * @param data          Raw camera data.
     * @param previewWidth  Width of preview.
     * @param previewHeight Height of preview.
     */
    @WorkerThread
    @Override
    public void onPreviewFrame(byte[] data, int previewWidth, int previewHeight) {
        // Runs on a worker thread, as annotated, so each listener method called here also runs off
        // the main thread.
        super.onPreviewFrame(data, previewWidth, previewHeight);

        // Frames and state queries both use the frequent-observer list.
        ArrayList<BaseListener> mFrequentNodes = listenerManager.getFrequentObservers();
        // Frames go out in a first pass and state queries in a second. Every frame consumer has
        // returned before any onStateStop call for the same frame.
        if (mFrequentNodes.size() > 0) {

            // 1. Deliver preview frame.
            for (int i = 0; i < mFrequentNodes.size(); i++) {
                if (mFrequentNodes.get(i) instanceof ByteFrameListener) {
                    ByteFrameListener frameCallback = (ByteFrameListener) mFrequentNodes.get(i);
                    // A frame goes only to listeners whose hasFrameData is true at this moment,
                    // which is the same test isPreviewFrameCallbackRequired uses. The same data
                    // array is handed to each of them in list order.
                    if (frameCallback.hasFrameData()) {
                        long time = 0;
                        if (MethodTimeUtils.isEnabled()) {
                            time = System.currentTimeMillis();
                        }
                        frameCallback.onByteFrame(data, previewWidth, previewHeight);
                        if (MethodTimeUtils.isEnabled()) {
                            MethodTimeUtils.logIfSlow(mFrequentNodes.get(i), "onPreviewFrame", time);
                        }
                    }
                }
            }

            // 2. Deliver preview state query.
            for (int i = 0; i < mFrequentNodes.size(); i++) {
                // onStateStop is called only while isStateActive returns true, so later frames
                // skip a listener for as long as it reports false. Slow calls are logged as
                // onPreviewFrameUpdate.
                if (mFrequentNodes.get(i) instanceof StateQueryListener) {
                    StateQueryListener stateNode = (StateQueryListener) mFrequentNodes.get(i);
                    if (stateNode.isStateActive()) {
                        long time = 0;
                        if (MethodTimeUtils.isEnabled()) {
                            time = System.currentTimeMillis();
                        }
                        stateNode.onStateStop();
                        if (MethodTimeUtils.isEnabled()) {
                            MethodTimeUtils.logIfSlow(mFrequentNodes.get(i), "onPreviewFrameUpdate", time);
                        }
                    }
                }
            }
        }
    }

    /**
     * MessageCallback on picture taken.
     *
     * @param pictureData Picture taken from camera impl.
     */
    @Override
    public void onJpegPictureTaken(@NonNull PictureInfo pictureData) {
        super.onJpegPictureTaken(pictureData);
        // Make sure we gain a not null jpeg data.
        assert pictureData.jpegData != null : "Jpeg picture data must not be null on jpeg picture taken.";

        // Make sure we gain a not null picture ratio.
        assert pictureData.aspectRatio != null : "Jpeg picture ratio must not be null on jpeg picture taken.";

        // Make sure we gain a not null crop rect.
        assert pictureData.cropRect != null : "Jpeg picture crop rect must not be null on jpeg picture taken.";

        // The asserts above, like those in onCameraOpenSuccess, run only with assertions enabled.
        // Each CameraLifecycleListener gets onCameraConfigured with this dispatcher and the same
        // PictureInfo, logged as onJpegPictureTaken.
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) instanceof CameraLifecycleListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = System.currentTimeMillis();
                    }
                    ((CameraLifecycleListener) listeners.get(i)).onCameraConfigured(this, pictureData);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(listeners.get(i), "onJpegPictureTaken", time);
                    }
                }
            }
        }
    }


    @Override
    public void onPauseCamera() {
        // The flag is cleared before super runs, so a rect change raised during the pause already
        // skips deferred listeners. Only full-screen previews clear it here.
        if (isFullScreenPreview()) {
            deferFlag = false;
        }
        super.onPauseCamera();
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
        super.onPreviewSizeChanged(previewSize);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // A BoundsListener gets onSizeChanged for preview sizes and onPositionChanged for
            // picture sizes, through onPictureSizeChanged. A listener that tracks both needs only
            // this one interface.
            if (listeners.get(i) instanceof BoundsListener) {
                long time = 0;
                if (MethodTimeUtils.isEnabled()) {
                    time = System.currentTimeMillis();
                }
                ((BoundsListener) listeners.get(i)).onSizeChanged(previewSize);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(listeners.get(i), "onPreviewSizeChanged", time);
                }
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Unlike onCameraCreate and onResumeCamera, this does not check the preview mode. After a
        // reset, deferred listeners get rect changes until the next full-screen onPauseCamera.
        deferFlag = true;
    }

    @Override
    public void onCameraError(String mode) {
        super.onCameraError(mode);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // The mode string reaches each PreviewListener as onPreviewMessage, untimed.
            if (listeners.get(i) instanceof PreviewListener) {
                ((PreviewListener) listeners.get(i)).onPreviewMessage(mode);
            }
        }
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize size) {
        super.onPictureSizeChanged(size);
        ArrayList<CameraFeature> listeners = listenerManager.getObserverList();
        for (int i = 0; i < listeners.size(); i++) {
            // Picture size changes go to BoundsListener.onPositionChanged and are logged as
            // onPictureSizeChanged.
            if (listeners.get(i) instanceof BoundsListener) {
                long time = 0;
                if (MethodTimeUtils.isEnabled()) {
                    time = System.currentTimeMillis();
                }
                ((BoundsListener) listeners.get(i)).onPositionChanged(size);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(listeners.get(i), "onPictureSizeChanged", time);
                }
            }
        }
    }

    /**
     * MessageCallback on preview started.
     */
    @Override
    public void afterCameraStartPreview(CameraApi impl) {
        super.afterCameraStartPreview(impl);
        ArrayList<CameraFeature> mNodeList = listenerManager.getObserverList();
        if (mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                // Once the preview has started, each PreviewListener gets onPreviewPaused, timed
                // with Clock.now and logged as afterCameraStartPreview. Together with
                // onPreviewStarting, onCameraStopPreview and afterCameraStopPreview, this maps the
                // four preview start and stop hooks onto PreviewListener methods.
                if (mNodeList.get(i) instanceof PreviewListener) {
                    long time = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        time = Clock.now();
                    }
                    ((PreviewListener) mNodeList.get(i)).onPreviewPaused();
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(mNodeList.get(i), "afterCameraStartPreview", time);
                    }
                }
            }
        }
    }
}
