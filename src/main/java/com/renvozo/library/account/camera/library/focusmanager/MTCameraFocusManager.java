/*
 * Turns taps on the camera preview and focus-mode changes into focus and metering areas for the
 * camera, and passes the camera's autofocus events on to a view looked up by id. A touch-up that
 * may be a click, or a focus-mode change, calls requestFocus with a priority. requestFocus builds
 * a focus box and a 1.5x larger metering box around the point, maps both into a -1000..1000 square
 * using the inverse of createFocusMatrix, shifts them back inside that square, and sends them to
 * the camera. A successful touch request sets a lock that refuses lower-priority requests until a
 * delayed main-looper message clears it. previewRect and displayRect come from the rect-change
 * callbacks and must be set before a request for the mapping to be meaningful.
 */
package com.renvozo.library.account.camera.library.focusmanager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.account.util.MeltaZaLog;

import app.camera.preview.control.BaseCameraController;
import app.camera.preview.control.CameraContainer;
import base.platform.library.camera.preview.control.focus.listener.CameraStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 点击对焦处理类。
 */
public class MTCameraFocusManager extends BaseCameraController implements Handler.Callback {

    /**
     * Used only as the what code that lockFocus posts and handleMessage matches to clear the lock.
     */
    private static final int MESSAGE_FOCUS_LOCK = 23424;

    /**
     * Compared in requestFocus: while a touch lock (4) is held, a preview-initial request (1) is
     * refused because 1 < 4, but another touch request is accepted.
     */
    private static final int PRIORITY_PREVIEW_INITIAL = 1;
    private static final int PRIORITY_TOUCH_FOCUS = 4;

    //preview 区域，用于把 view 坐标转换为对焦坐标
    private final Rect previewRect = new Rect();
    /**
     * Display area from onDisplayRectChanged; updateFocusPoint normalizes against it, and its
     * center is the target of preview-ready focus.
     */
    private final Rect displayRect = new Rect();
    //对焦框在 view 中的位置
    private final Rect focusRect = new Rect();

    /**
     * Tap position normalized to 0..1 across displayRect, then rotated about (0.5, 0.5) by the
     * controller orientation.
     */
    private final PointF focusPoint = new PointF(0, 0);

    /**
     * Checked first in requestFocus; when false every request returns false.
     */
    private boolean focusEnabled = true;
    /**
     * Priority of the last accepted request; incoming requests are compared to it only while
     * focusLocked is true.
     */
    private int focusPriority = 0;
    /**
     * Whether the last accepted request asked for the focus view; the start, success and failure
     * callbacks forward only when this is true.
     */
    private boolean showFocusView;
    /**
     * Resolved in attachLayout and null until then; every forwarding callback checks it.
     */
    private FocusCallback focusCallback;
    private CameraStateListener cameraStateListener;
    /**
     * Bound to the main looper, so the delayed unlock always runs on the main thread, whatever
     * thread built this object.
     */
    private final Handler handler;
    /**
     * Set when a start was forwarded, so a cancel is still delivered even if a later request
     * turned showFocusView off.
     */
    private boolean autoFocusStarted;

    /**
     * True from a successful touch request until the delayed unlock message, or until the next
     * accepted request clears it.
     */
    private final AtomicBoolean focusLocked = new AtomicBoolean(false);

    private boolean previewFocusEnabled = true;
    private boolean touchFocusEnabled = true;

    /**
     * Milliseconds a touch focus stays locked; the builder default is 3000.
     */
    private long lockDelay = 3 * 1000L;

    @NonNull
    private Action previewFocusAction = Action.NONE;
    private boolean previewShowFocusView = true;

    @NonNull
    private Action touchFocusAction = Action.FOCUS_AND_METERING;

    private boolean touchShowFocusView = true;
    @IdRes
    private int focusViewId;

    private int focusWidth;
    private int focusHeight;

    public interface FocusCallback {

        void onFocusStart(@NonNull final Rect focusRect);

        void onFocusSuccess(@NonNull final Rect focusRect);

        void onFocusFailed(@NonNull final Rect focusRect);

        void onFocusCanceled();
    }

    /**
     * 对焦动作
     */
    public enum Action {
        /**
         * 不对焦，也不测光
         */
        NONE,
        /**
         * 仅对焦
         */
        FOCUS_ONLY,
        /**
         * 仅测光
         */
        METERING_ONLY,
        /**
         * 对焦且测光
         */
        FOCUS_AND_METERING
    }

    private MTCameraFocusManager(Builder builder) {
        this.focusViewId = builder.focusViewId;
        this.focusWidth = builder.focusWidth;
        this.focusHeight = builder.focusHeight;
        this.previewFocusAction = builder.previewAction;
        this.previewShowFocusView = builder.previewShowFocusView;
        Action fallbackAction = builder.fallbackAction;
        boolean fallbackShowFocusView = builder.fallbackShowFocusView;
        this.touchFocusAction = builder.touchAction;
        this.touchShowFocusView = builder.touchShowFocusView;
        this.lockDelay = builder.lockDelay;
        long fallbackDelay = builder.fallbackDelay;
        // Must exist before any lockFocus call, since lockFocus posts through it.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Returns false without changing any state when there is no camera info, focus is disabled,
     * the camera reports focus unavailable, or a lower-priority request arrives while locked.
     * Otherwise it clears the lock, records the priority and showFocusView, sends the areas and
     * returns true. width and height are the full size of the tap box in view pixels.
     */
    public synchronized boolean requestFocus(int priority, int viewX, int viewY, int width, int height, boolean setFocusArea, boolean setMeteringArea, boolean showFocusView) {

        final MTCamera.CameraInfo cameraInfo = getCameraInfo();
        final MTCamera mtCamera = getCamera();
        if (cameraInfo == null
                || !focusEnabled
                || !mtCamera.isFocusAvailable()) {
            return false;
        }

        // An equal priority passes, so repeated taps at touch priority always replace each other.
        if (priority < focusPriority && focusLocked.get()) {
            return false;
        }

        MeltaZaLog.debug("autoFocus() called with: priority = [" + priority + "], viewX = [" + viewX + "], viewY = [" + viewY + "], width = [" + width + "], height = [" + height + "], setFocusArea = [" + setFocusArea + "], setMeteringArea = [" + setMeteringArea + "], showFocusView = [" + showFocusView + "]");

        // The lock is cleared here for every accepted request; only onTouchActionUp sets it again
        // after a success.
        unlockFocus();

        focusPriority = priority;


        // The on-screen focusRect moves only when the view will be shown, so the callbacks report
        // the last shown box.
        if (showFocusView) {
            updateFocusRect(viewX, viewY);
        }
        this.showFocusView = showFocusView;


        //转到 preview 上的坐标
        final int focusX = viewX - this.previewRect.left;
        // Shifts into preview-relative pixels, because createFocusMatrix maps the 0..previewWidth
        // by 0..previewHeight rectangle.
        final int focusY = viewY - this.previewRect.top;
        updateFocusPoint(viewX, viewY);

        // Half extents of the box. For example, width 200 and height 200 at preview point (500,
        // 800) give a focus box of 400..600 by 700..900.
        int focusWidth = width / 2;
        int focusHeight = height / 2;
        RectF focusRectF = new RectF();
        focusRectF.left = focusX - focusWidth;
        focusRectF.top = focusY - focusHeight;
        focusRectF.right = focusX + focusWidth;
        focusRectF.bottom = focusY + focusHeight;

        // The metering box extends 1.5 times the focus half extents. With the example above, that
        // is 150, giving 350..650 by 650..950.
        float meteringWidth = focusWidth * 1.5f;
        float meteringHeight = focusHeight * 1.5f;


        RectF meteringRectF = new RectF();
        meteringRectF.left = focusX - meteringWidth;
        meteringRectF.top = focusY - meteringHeight;
        meteringRectF.right = focusX + meteringWidth;
        meteringRectF.bottom = focusY + meteringHeight;


        Rect focusRect = new Rect();
        Rect meteringRect = new Rect();


        final int previewWidth = this.previewRect.width();
        final int previewHeight = this.previewRect.height();

        // The sensor orientation and front facing pick the rotation and mirroring that
        // createFocusMatrix undoes.
        final int orientation = cameraInfo.getOrientation();
        final boolean front = cameraInfo.getFacing() == MTCamera.Facing.FRONT;
        final Matrix matrix = createFocusMatrix(front, orientation, previewWidth, previewHeight);
        // mapRect stores the axis-aligned bounds of the transformed box, so after a 90-degree
        // rotation the width and height swap.
        matrix.mapRect(focusRectF);
        matrix.mapRect(meteringRectF);
        meteringRectF.round(meteringRect);
        focusRectF.round(focusRect);

        // createFocusMatrix maps the preview onto this square. A box hanging past an edge is
        // shifted back rather than clipped, so it keeps its size. For example, left -1100 gives dx
        // = 100.
        Rect boundRect = new Rect(-1000, -1000, 1000, 1000);
        int dx = 0;
        int dy = 0;
        if (focusRect.left < boundRect.left) {
            dx = boundRect.left - focusRect.left;
        } else if (focusRect.right > boundRect.right) {
            dx = boundRect.right - focusRect.right;
        }
        if (focusRect.top < boundRect.top) {
            dy = boundRect.top - focusRect.top;
        } else if (focusRect.bottom > boundRect.bottom) {
            dy = boundRect.bottom - focusRect.bottom;
        }
        focusRect.offset(dx, dy);

        // The metering box is corrected on its own, so after shifting it may no longer share its
        // center with the focus box.
        dx = 0;
        dy = 0;
        if (meteringRect.left < boundRect.left) {
            dx = boundRect.left - meteringRect.left;
        } else if (meteringRect.right > boundRect.right) {
            dx = boundRect.right - meteringRect.right;
        }
        if (meteringRect.top < boundRect.top) {
            dy = boundRect.top - meteringRect.top;
        } else if (meteringRect.bottom > boundRect.bottom) {
            dy = boundRect.bottom - meteringRect.bottom;
        }
        meteringRect.offset(dx, dy);


        // When a flag is false, that list is passed to the camera as null rather than as an empty
        // list.
        List<MTCamera.Area> focusAreas = null;
        if (setFocusArea) {
            focusAreas = new ArrayList<>();
            // A single area with weight 1 covers the whole box.
            focusAreas.add(new MTCamera.Area(1, focusRect));
        }

        List<MTCamera.Area> menteringAreas = null;
        if (setMeteringArea) {
            menteringAreas = new ArrayList<>();
            menteringAreas.add(new MTCamera.Area(1, meteringRect));

        }

        // true means the areas were sent, not that focus succeeded; the outcome arrives through
        // the onAutoFocus callbacks.
        mtCamera.setFocusAndMeteringAreas(focusAreas, menteringAreas);
        return true;

    }


    /**
     * 锁定对焦，延时后自动解锁
     */
    private synchronized void lockFocus(long lockDelay) {
        // Called only after requestFocus succeeds, and under the same object lock.
        MeltaZaLog.debug("Lock focus: " + lockDelay);
        focusLocked.set(true);
        // Dropping any pending unlock first makes the timer restart from the latest tap, so an
        // earlier message cannot unlock too soon.
        handler.removeMessages(MESSAGE_FOCUS_LOCK);
        handler.sendEmptyMessageDelayed(MESSAGE_FOCUS_LOCK, lockDelay);
    }

    /**
     * 解锁对焦
     */
    private synchronized void unlockFocus() {
        // The check only avoids logging when already unlocked.
        if (focusLocked.get()) {
            MeltaZaLog.debug("Unlock focus.");
            focusLocked.set(false);
        }
    }

    /**
     * Builds the forward transform from the -1000..1000 square to preview pixels, then returns its
     * inverse. The forward steps are: mirror x for the front camera, rotate by orientation, scale
     * 2000 units to the preview size, and move the origin from the center to the top-left. For
     * example, with a back camera, orientation 0 and a 1000x2000 preview, the inverse maps (500,
     * 1000) to (0, 0) and (1000, 2000) to (1000, 1000).
     */
    private Matrix createFocusMatrix(boolean front, int orientation, int width, int height) {
        Matrix inverse = new Matrix();
        Matrix fillMatrix = new Matrix();
        final float xScale = front ? -1 : 1;
        fillMatrix.setScale(xScale, 1);
        fillMatrix.postRotate(orientation);
        fillMatrix.postScale(width / 2000f, height / 2000f);
        fillMatrix.postTranslate(width / 2f, height / 2f);
        fillMatrix.invert(inverse);
        return inverse;
    }

    @Override
    public void onContainerStart(@NonNull CameraContainer container) {
        super.onContainerStart(container);
        if (cameraStateListener != null) {
            cameraStateListener.onStart();
        }
    }

    @Override
    public void onContainerStop(@NonNull CameraContainer container) {
        super.onContainerStop(container);
        if (cameraStateListener != null) {
            cameraStateListener.onStop();
        }
    }

    @Override
    public void onContainerCreate(@NonNull CameraContainer container, @Nullable Bundle bundle) {
        super.onContainerCreate(container, bundle);
    }

    @Override
    public void attachLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout cameraLayout, Bundle savedInstanceState) {
        super.attachLayout(container, cameraLayout, savedInstanceState);
        // The view with focusViewId must implement FocusCallback or the cast throws; if the lookup
        // returns null, forwarding stays off.
        focusCallback = (FocusCallback) container.findViewById(focusViewId);
    }

    @Override
    public void onDisplayRectChanged(@NonNull Rect displayRect, @NonNull Rect otherRect) {
        super.onDisplayRectChanged(displayRect, otherRect);
        // Copied into this object's own Rect; read by updateFocusPoint and onFocusModeChanged.
        this.displayRect.set(displayRect);
    }

    @Override
    public void onPreviewRectChanged(@NonNull Rect previewRect, @NonNull Rect otherRect) {
        super.onPreviewRectChanged(previewRect, otherRect);
        // Copied into this object's own Rect; requestFocus uses it to offset the tap and to size
        // the mapping.
        this.previewRect.set(previewRect);
    }


    /**
     * The on-screen box always uses the builder's focus size, centered on the tap. For example,
     * focusWidth 180 at x 300 gives 210..390.
     */
    private void updateFocusRect(int viewX, int viewY) {
        final int halfWidth = focusWidth / 2;
        final int halfHeight = focusHeight / 2;
        focusRect.left = viewX - halfWidth;
        focusRect.top = viewY - halfHeight;
        focusRect.right = viewX + halfWidth;
        focusRect.bottom = viewY + halfHeight;
    }

    /**
     * For example, a tap at the display's top-left is (0, 0); rotated 90 degrees about the center
     * it becomes (1, 0), and the center stays at (0.5, 0.5) for any rotation.
     */
    private void updateFocusPoint(int viewX, int viewY) {
        final float x = viewX - displayRect.left;
        final float y = viewY - displayRect.top;
        float normalizedX = x / displayRect.width();
        float normalizedY = y / displayRect.height();

        float[] points = new float[]{normalizedX, normalizedY};
        int orientation = getOrientation();
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, 0.5f, 0.5f);
        matrix.mapPoints(points);

        focusPoint.set(points[0], points[1]);
    }

    @Override
    public void onAutoFocusCanceled(@NonNull MTCamera mtCamera) {
        super.onAutoFocusCanceled(mtCamera);
        // Sends at most one cancel per forwarded start, because the flag is cleared before the
        // callback.
        if ((showFocusView || autoFocusStarted) && focusCallback != null) {
            autoFocusStarted = false;
            MeltaZaLog.debug("Callback FocusView.onAutoFocusCanceled()");
            focusCallback.onFocusCanceled();
        }
    }


    @Override
    public void onAutoFocusFailed(@NonNull MTCamera mtCamera) {
        super.onAutoFocusFailed(mtCamera);
        // Failure is reported with the last shown focusRect.
        if (showFocusView && focusCallback != null) {
            MeltaZaLog.debug("Callback FocusView.onAutoFocusFailed()");
            focusCallback.onFocusFailed(focusRect);
        }
    }

    @Override
    public void onAutoFocusStart(@NonNull MTCamera mtCamera) {
        super.onAutoFocusStart(mtCamera);
        if (showFocusView && focusCallback != null) {
            MeltaZaLog.debug("Callback FocusView.onAutoFocusStart()");
            // Recorded so that a later cancel is forwarded even when showFocusView has changed
            // since.
            autoFocusStarted = true;
            focusCallback.onFocusStart(focusRect);
        }
    }

    @Override
    public void onAutoFocusSuccess(@NonNull MTCamera mtCamera) {
        super.onAutoFocusSuccess(mtCamera);
        // Success is reported with the last shown focusRect.
        if (showFocusView && focusCallback != null) {
            MeltaZaLog.debug("Callback FocusView.onAutoFocusSuccess()");
            focusCallback.onFocusSuccess(focusRect);
        }
    }

    @Override
    protected void onTouchActionUp(@NonNull MotionEvent event, @Nullable MotionEvent lastTouchEvent, boolean isPossibleToBeClick) {
        super.onTouchActionUp(event, lastTouchEvent, isPossibleToBeClick);
        if (touchFocusAction == Action.NONE || !touchFocusEnabled) {
            return;
        }
        if (!isPossibleToBeClick) {
            return;
        }
        final int viewX = (int) event.getX();
        final int viewY = (int) event.getY();

        // FOCUS_AND_METERING sets both flags, and each single action sets one.
        final boolean focus = touchFocusAction == Action.FOCUS_ONLY || touchFocusAction == Action.FOCUS_AND_METERING;
        final boolean metering = touchFocusAction == Action.METERING_ONLY || touchFocusAction == Action.FOCUS_AND_METERING;

        MeltaZaLog.debug("Try to focus on touch.");
        boolean focusSuccess = requestFocus(PRIORITY_TOUCH_FOCUS, viewX, viewY, focusWidth, focusHeight, focus, metering, touchShowFocusView);
        if (focusSuccess) {
            // The lock is taken only when the request was accepted, so refused taps leave any
            // existing lock and its timer untouched.
            lockFocus(lockDelay);
        }
    }

    @Override
    public void onFocusModeChanged() {
        super.onFocusModeChanged();
        if (previewFocusAction == Action.NONE) {
            return;
        }

        if (previewFocusEnabled) {
            final int viewX = displayRect.centerX();
            final int viewY = displayRect.centerY();
            final boolean focus = previewFocusAction == Action.FOCUS_ONLY || previewFocusAction == Action.FOCUS_AND_METERING;
            final boolean metering = previewFocusAction == Action.METERING_ONLY || previewFocusAction == Action.FOCUS_AND_METERING;

            boolean isSuccess = requestFocus(PRIORITY_PREVIEW_INITIAL, viewX, viewY, focusWidth, focusHeight, focus, metering, previewShowFocusView);
            if (isSuccess) {
                MeltaZaLog.debug("Try to focus on preview ready.");
            }
        }

    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        final int what = msg.what;
        if (what == MESSAGE_FOCUS_LOCK) {
            unlockFocus();
        }
        return false;
    }

    /**
     * Defaults: no focus on preview, touch focus and metering with the view shown, and a 3000 ms
     * lock. The constructor's focusWidth and focusHeight set both the on-screen box and the
     * requested area size in view pixels.
     */
    public static class Builder {
        @NonNull
        private Action previewAction = Action.NONE;
        private boolean previewShowFocusView = true;
        @NonNull
        private Action fallbackAction = Action.NONE;
        private boolean fallbackShowFocusView = false;
        @NonNull
        private Action touchAction = Action.FOCUS_AND_METERING;
        private boolean touchShowFocusView = true;
        private long lockDelay = 3 * 1000L;
        private long fallbackDelay = 3 * 1000L;
        @IdRes
        private int focusViewId;
        private int focusWidth;
        private int focusHeight;

        public Builder(int focusWidth, int focusHeight) {
            this.focusWidth = focusWidth;
            this.focusHeight = focusHeight;
        }

        /**
         * Id of the view that attachLayout looks up and casts to FocusCallback.
         */
        public Builder setFocusViewId(@IdRes int viewId) {
            this.focusViewId = viewId;
            return this;
        }

        /**
         * Sets what a focus-mode change requests and whether the focus view is shown for it.
         */
        public Builder setPreviewAction(Action action, boolean showFocusView) {
            this.previewAction = action;
            this.previewShowFocusView = showFocusView;
            return this;
        }

        /**
         * Sets what a click-like tap requests and whether the focus view is shown for it.
         */
        public Builder setTouchAction(@NonNull Action action, boolean showFocusView) {
            this.touchAction = action;
            this.touchShowFocusView = showFocusView;
            return this;
        }

        public MTCameraFocusManager build() {
            return new MTCameraFocusManager(this);
        }
    }


}
