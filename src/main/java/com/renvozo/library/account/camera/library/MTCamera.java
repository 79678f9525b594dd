/*
 * Declares the public camera API: abstract lifecycle, preview, flash, mirror, focus-area and
 * capture operations, plus the callback types through which an implementation reports camera
 * state, pictures, preview frames, gestures and zoom. Builder collects callbacks, settings and
 * controller plugins. Its build() makes a StateCamera over a CameraController tied to the host's
 * context, wraps it in a CameraProxy and hands that proxy to each plugin already added, so plugins
 * must be added before build. Small value types carry sizes, layout parameters, picture results,
 * focus areas and parcelable security-program records, and the enums name the facing, flash,
 * focus, aspect-ratio and error choices.
 */
package com.renvozo.library.account.camera.library;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.basecamera.StateCamera;
import com.renvozo.library.account.camera.library.util.MTGestureDetector;
import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.preview.control.BaseCameraController;
import app.camera.preview.control.CameraContainer;
import app.camera.preview.control.CameraProxy;
import app.camera.controller.CameraController;
import common.platform.library.account.camera.capture.RenderController;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机接口，提供公共api
 */
public abstract class MTCamera {

    /**
     * The host forwards its own lifecycle through these abstract methods; the concrete camera that
     * Builder.build returns is a CameraProxy, so that is where these calls land.
     */
    public abstract void onCreate(@Nullable final Bundle savedInstanceState);

    public abstract void onViewCreated(final View view, @Nullable final Bundle savedInstanceState);

    public abstract void onSurfaceCreated(final SurfaceHolder holder);

    public abstract void onSurfaceDestroyed(final SurfaceHolder holder);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                                    @NonNull final int[] grantResults);

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(@NonNull final Bundle outState);

    /**
     * Each SurfaceRect in either list holds its own copy of the Rect it was built from, so the
     * caller may reuse its Rect objects after this call.
     */
    public abstract void setSurfaceRects(List<SurfaceRect> surfaceRects, List<SurfaceRect> previewRects);

    /**
     * 打开相机
     */
    public abstract void open();

    /**
     * 关闭相机
     */
    public abstract void close();

    /**
     * 相机是否已经被打开
     */
    public abstract boolean isOpened();

    /**
     * 相机是否正在预览
     */
    public abstract boolean isPreviewing();

    /**
     * 设置闪光灯
     */
    public abstract boolean setFlashMode(FlashMode flashMode);

    /**
     * 设置镜像
     */
    public abstract void setMirror(final boolean needMirror);

    public abstract void onStart();

    public abstract void onStop();

    /**
     * True from a takePicture call until its picture has been delivered or has failed.
     */
    public abstract boolean isTakingPicture();

    /**
     * Takes a JPEG picture; the PictureCallback receives it.
     */
    public abstract void takePicture(boolean resetCamera);

    /**
     * True when the open camera can focus on areas.
     */
    public abstract boolean isFocusAvailable();

    /**
     * Either list may be null, which leaves the driver's own areas.
     */
    public abstract void setFocusAndMeteringAreas(@Nullable List<Area> focusAreas, @Nullable List<Area> meteringAreas);

    // ----- interface -----

    @MainThread
    public static abstract class CameraListener {

        /**
         * Only onCameraReady and onCameraStarted are abstract; every other callback in this
         * listener is an empty default, so a subclass overrides just the events it needs.
         */
        public void onCameraOpenedListener(@NonNull final MTCamera camera, @NonNull final CameraInfo cameraInfo) {

        }

        public abstract void onCameraReady(@NonNull final MTCamera camera, @NonNull final CameraInfo cameraInfo);

        public abstract void onCameraStarted(@NonNull final MTCamera camera, @NonNull final CameraInfo cameraInfo);

        public void onCameraClosedListener(@NonNull final MTCamera camera, @NonNull final CameraInfo cameraInfo) {

        }

        public void onPreviewStartedListener(@NonNull final MTCamera camera, @NonNull final CameraInfo previewInfo) {

        }

        public void onPreviewStopped(@NonNull final MTCamera camera, @NonNull final CameraInfo cameraInfo) {
        }

        public void onCameraStopped(@NonNull final MTCamera camera, @NonNull final CameraInfo cameraInfo) {
        }

        public void onFlashModeChanged(@NonNull final FlashMode mode) {

        }

        public void onFocusModeChanged(@NonNull final FocusMode mode) {

        }

        public void onError(@NonNull final MTCamera camera, @NonNull final CameraError errorCode) {

        }

        public void onAspectRatioChanged(@NonNull final AspectRatio aspectRatio) {

        }

        public void onAspectRatioSelected(@NonNull final AspectRatio aspectRatio) {

        }
    }

    @MainThread
    public static abstract class CameraStateCallback {

        public abstract void onCameraOpened(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);

        public void onCameraClosed(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        public abstract void onPreviewStarted(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);

        public void onPreviewStopped(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }
    }

    @MainThread
    public static abstract class PictureCallback {

        /**
         * onCaptureStart, onCaptureEnd and onPictureTaken are abstract and onCaptureError is an
         * empty default; the PictureInfo handed to onPictureTaken carries the picture bytes in its
         * data field together with crop, rotation and mirror details.
         */
        public abstract void onCaptureStart(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);

        public abstract void onCaptureEnd(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);

        public void onCaptureError(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {

        }

        public abstract void onPictureTaken(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo,
                                            @NonNull PictureInfo data);
    }

    public static abstract class ShutterCallback {

        /**
         * 快门回调
         */
        public abstract void onShutter();
    }

    public static abstract class PreviewFrameCallback {

        /**
         * 预览回调事件
         */
        @WorkerThread
        public abstract void onPreviewFrame(@NonNull MTCamera camera,
                                            @NonNull CameraInfo cameraInfo, byte[] data);

        /**
         * 预览回调开始事件
         */
        @MainThread
        public void onStart() {

        }
    }

    public static abstract class GestureListener {

        /**
         * The seven abstract methods (onDown, onZoom, onPan, onLongPress, onUp, onMultiTouch and
         * onTouchMove) must be supplied; every other gesture method returns false or does nothing
         * by default, so a subclass overrides only the extra gestures it handles.
         */
        public void onFocusPoint(final PointF point, final MotionEvent touchEvent) {

        }

        public abstract boolean onDown(MotionEvent e);

        public boolean onFling(final MotionEvent lastFailedTouchEvent, final MotionEvent currentTouchEvent,
                               final float moveX, final float moveY) {
            return false;
        }

        public boolean onDrag(final MotionEvent lastDragEvent, final MotionEvent currentTouchEvent, final float moveX, final float moveY) {
            return false;
        }

        public abstract boolean onZoom(final MotionEvent firstTouchEvent, final MotionEvent currentTouchEvent,
                                       float distanceXFormFirst, float distanceYFormFirst);

        public abstract boolean onPan(final MotionEvent firstTouchEvent, final MotionEvent currentTouchEvent, float distanceXFormFirst, float distanceYFormFirst);

        public boolean onLongPressMove(final MotionEvent lastPanEvent, final MotionEvent currentTouchEvent, float distanceXFormLast, float distanceYFormLast) {
            return false;
        }

        public abstract boolean onLongPress(MotionEvent e);

        public boolean onSingleTap(MotionEvent e) {
            return false;
        }

        public boolean onShowPress(MotionEvent e) {
            return false;
        }

        public abstract boolean onUp(MotionEvent e);

        public boolean onDragEnd(final MotionEvent firstTouchEvent, final MotionEvent currentTouchEvent, final float moveX, final float moveY) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(final MotionEvent doubleTapEvent,
                                   final MotionEvent currentTouchEvent, final MotionEvent releaseEvent) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        public boolean onScaleBegin(final MTGestureDetector detector) {
            return false;
        }

        public boolean onScaleEnd(final MTGestureDetector detector) {
            return false;
        }

        public void onScaleChanged(final MTGestureDetector detector) {

        }

        public abstract boolean onMultiTouch(MotionEvent firstTouch, MotionEvent currentTouch);

        public boolean onTwoFingerDrag(final MotionEvent firstTouchEvent, final MotionEvent secondTouchEvent,
                                       final float moveX, final float moveY) {
            return false;
        }

        public abstract void onTouchMove(MotionEvent firstTouch, MotionEvent currentTouch, boolean isDoubleTouching);

        public void onTouchUp(MotionEvent currentTouch) {

        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        public void onLayoutChanged(final MTCameraLayout layout) {

        }
    }

    /**
     * The host screen's touch events on the camera view: taps (with whether the tap fell in the
     * display area), horizontal flings and the first finger going down and up.
     */
    public static abstract class GestureCallback {

        /**
         * All seven methods of this class are abstract, so an implementation must supply each one;
         * onSingleTap returns nothing while the other six return a boolean.
         */
        public abstract void onSingleTap(MotionEvent downEvent, MotionEvent upEvent, boolean isTapInDisplayArea);

        public abstract boolean onTap(MotionEvent downEvent, MotionEvent upEvent);

        public abstract boolean onDown(MotionEvent e);

        public abstract boolean onFlingFromRightToLeft(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY);

        public abstract boolean onFlingFromLeftToRight(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY);

        public abstract boolean onMajorFingerDown(MotionEvent e);

        public abstract boolean onMajorFingerUp(MotionEvent e);
    }

    public static abstract class ZoomCallback {

        /**
         * Both methods are abstract and take the zoom as an int, the same type CameraInfo.getZoom
         * returns.
         */
        public abstract void onZoomChanged(final int zoom);

        public abstract void onZoomStopped(final int zoom);
    }

    public static abstract class SecurityProgramCallback {

        /**
         * An implementation receives either a non-null program list or a failure call that carries
         * no detail.
         */
        public abstract void onSecurityProgramsLoaded(final @NonNull List<SecurityProgram> programs);

        public abstract void onSecurityProgramsFailed();
    }

    public static class SecurityProgram implements Parcelable {

        /**
         * Rebuilds each program through the Parcel constructor, so that constructor's read order
         * must keep matching writeToParcel.
         */
        public static final Creator<SecurityProgram> CREATOR = new Creator<SecurityProgram>() {
            @Override
            public SecurityProgram createFromParcel(final Parcel in) {
                return new SecurityProgram(in);
            }

            @Override
            public SecurityProgram[] newArray(final int size) {
                return new SecurityProgram[size];
            }
        };
        /**
         * 应用包名
         */
        @Nullable
        public String packageName;
        /**
         * 应用跳转Intent
         */
        public Intent intent;
        /**
         * 应用名字
         */
        @Nullable
        public String name;
        /**
         * 应用标签
         */
        @Nullable
        public String label;
        /**
         * 应用签名
         */
        @Nullable
        public String signature;
        /**
         * 手机生产品牌
         */
        @Nullable
        public String manufacturer;
        /**
         * 版本名称
         */
        @Nullable
        public String versionName;
        /**
         * 版本号
         */
        public int versionCode;

        /**
         * Reads in exactly the order writeToParcel writes: name, packageName, versionName,
         * versionCode, intent, label, signature, manufacturer. Changing one side without the other
         * shifts every later field, and the Intent is read with Intent's own class loader.
         */
        public SecurityProgram(final Parcel in) {
            name = in.readString();
            packageName = in.readString();
            versionName = in.readString();
            versionCode = in.readInt();
            intent = in.readParcelable(Intent.class.getClassLoader());
            label = in.readString();
            signature = in.readString();
            manufacturer = in.readString();
        }

        /**
         * @return 获取防护软件的字母标识
         */
        @Nullable
        public String getVendor() {
            // A non-empty manufacturer decides the result on its own and the package name is then
            // not looked at; only when the manufacturer is null or empty is the package name
            // matched. If both are empty the method returns null at once.
            if (TextUtils.isEmpty(manufacturer)) {
                if (TextUtils.isEmpty(packageName)) {
                    return null;
                }
                // Exact, case-sensitive match on the full package name; two different package
                // names can yield the same short code, and a name with no case falls out of the
                // switch to the final null.
                switch (packageName) {
                    case "com.qihoo360.mobilesafe":
                    case "com.qihoo.antivirus":
                        return "qihoo";
                    case "com.lenovo.safecenter":
                        return "laq";
                    case "com.kingroot.master":
                        return "jhds";
                    case "com.yulong.android.security":
                        return "kgj";
                    case "com.zte.heartyservice":
                        return "zxgj";
                    case "com.tencent.qqpimsecure":
                        return "sjgj";
                    case "com.yulong.android.seccenter":
                        return "kgj";
                    case "com.lbe.security":
                        return "lbe";
                    case "com.iqoo.secure":
                        return "igj";
                    case "com.coloros.safecenter":
                        return "oppo";
                }
            } else {
                // Lower-casing first lets any capitalization of a listed manufacturer match its
                // lower-case case label; an unlisted manufacturer falls through to null without
                // trying the package name.
                switch (manufacturer.toLowerCase()) {
                    case "huawei":
                        return "huawei";
                    case "xiaomi":
                        return "xiaomi";
                    case "samsung":
                        return "samsung";
                    case "htc":
                        return "htc";
                    case "meitu":
                        return "meitu";
                    case "meizu":
                        return "meizu";
                }
            }
            // Reached when neither switch matched, so callers must handle a null vendor even when
            // manufacturer or packageName is set.
            return null;
        }

        @Nullable
        public String getLabel() {
            return label;
        }

        public int getVersionCode() {
            return versionCode;
        }

        /**
         * Two programs are equal when any one of packageName, signature or manufacturer is
         * non-null on both sides and the same. For example, programs with different packages but
         * the same signature compare equal, while two programs whose three fields are all null are
         * equal only when they are the same instance.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            // Comparing classes rather than using instanceof means a subclass instance never
            // equals a plain SecurityProgram, even with matching fields.
            if (other == null || getClass() != other.getClass()) {
                return false;
            }

            final SecurityProgram program = (SecurityProgram) other;
            if (packageName != null && program.packageName != null
                    && packageName.equals(program.packageName)) {
                return true;
            }
            if (signature != null && program.signature != null
                    && signature.equals(program.signature)) {
                return true;
            }
            if (manufacturer != null && program.manufacturer != null
                    && manufacturer.equals(program.manufacturer)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Programs can match on any one of three fields, so no per-field hash agrees with
            // equals. All instances therefore share one hash value.
            return 0;
        }

        @Override
        public String toString() {
            // Leaves out label, signature and manufacturer, so two programs that print the same
            // may still differ in those fields.
            return "SecurityProgram{" +
                    "mPackageName='" + packageName + '\'' +
                    ", mIntent=" + intent +
                    ", mName='" + name + '\'' +
                    ", mVersionName='" + versionName + '\'' +
                    ", mVersionCode=" + versionCode +
                    '}';
        }

        @Override
        public int describeContents() {
            // Zero declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull final Parcel dest, final int flags) {
            // The write order here is the contract the Parcel constructor reads back; the Intent
            // goes in with flags 0.
            dest.writeString(name);
            dest.writeString(packageName);
            dest.writeString(versionName);
            dest.writeInt(versionCode);
            dest.writeParcelable(intent, 0);
            dest.writeString(label);
            dest.writeString(signature);
            dest.writeString(manufacturer);
        }
    }

    /**
     * 配置相机行为设置
     */
    public static class CameraSettings {

        /**
         * Each default in this class is a fixed value that ignores its arguments; a subclass
         * passed to Builder.setCameraSettings overrides only the defaults it wants to change.
         */
        public Facing getDefaultFacing(boolean hasFrontCamera, boolean hasBackCamera) {
            return null;
        }

        public FlashMode getDefaultFlashMode(@NonNull final CameraInfo cameraInfo) {
            return FlashMode.OFF;
        }

        public FocusMode getDefaultFocusMode(@NonNull final CameraInfo cameraInfo) {
            return FocusMode.CONTINUOUS_PICTURE;
        }

        public int getDefaultJpegQuality() {
            return -1;
        }

        public int getDefaultOrientation() {
            return -1;
        }

        public PictureSize getDefaultPictureSize(@NonNull final CameraInfo cameraInfo) {
            return null;
        }

        public boolean isDefaultMirror() {
            // Matches Builder.mirror, which also starts out true.
            return true;
        }

        /**
         * 布局参数调整
         */
        public PreviewParams applyPreviewParams(@NonNull final PreviewParams previewParams) {
            // Returns the same instance it was given, so by default the caller's object and the
            // result are one object; an override that changes fields in place changes the caller's
            // object too.
            return previewParams;
        }

        public PreviewSize getPreviewSize(@NonNull final CameraInfo cameraInfo, @Nullable final PictureSize pictureSize) {
            // Null by default for any camera and picture size.
            return null;
        }
    }

    /**
     * 预览界面布局参数
     */
    public static class PreviewParams {

        /**
         * Every offset, margin and alignment starts at zero and the aspect ratio at FULL_SCREEN.
         */
        public int surfaceAlign = 0;
        public int surfaceOffsetY = 0;
        public int previewMarginLeft = 0;
        public int previewMarginTop = 0;
        public int previewMarginRight = 0;
        public int previewMarginBottom = 0;
        public int previewOffsetY = 0;
        public int previewAlign = 0;
        public AspectRatio aspectRatio = AspectRatio.FULL_SCREEN;

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        public PreviewParams() {
        }

        /**
         * Copies all nine fields; a new field must be added here and in equals, hashCode and
         * toString, or copies and comparisons will silently drop it.
         */
        public PreviewParams(final PreviewParams previewParams) {
            previewMarginLeft = previewParams.previewMarginLeft;
            previewMarginTop = previewParams.previewMarginTop;
            previewMarginRight = previewParams.previewMarginRight;
            previewMarginBottom = previewParams.previewMarginBottom;

            surfaceAlign = previewParams.surfaceAlign;
            surfaceOffsetY = previewParams.surfaceOffsetY;

            aspectRatio = previewParams.aspectRatio;
            previewOffsetY = previewParams.previewOffsetY;
            previewAlign = previewParams.previewAlign;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        public PreviewParams copy() {
            // Returns a fresh instance, so changes to the copy never reach this object.
            return new PreviewParams(this);
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            // Uses instanceof, so an instance of a PreviewParams subclass can compare equal to a
            // plain one with the same values.
            if (!(other instanceof PreviewParams)) {
                return false;
            }

            final PreviewParams params = (PreviewParams) other;
            // aspectRatio is compared by identity, which is enough because its values are enum
            // constants.
            return previewOffsetY == params.previewOffsetY
                    && previewAlign == params.previewAlign
                    && surfaceAlign == params.surfaceAlign
                    && surfaceOffsetY == params.surfaceOffsetY
                    && previewMarginLeft == params.previewMarginLeft
                    && previewMarginTop == params.previewMarginTop
                    && previewMarginRight == params.previewMarginRight
                    && previewMarginBottom == params.previewMarginBottom
                    && aspectRatio == params.aspectRatio;
        }

        @Override
        public int hashCode() {
            // Folds the same nine fields that equals compares with the usual multiply-by-31 step,
            // so equal params always give equal hashes; a null aspectRatio adds 0 in the last
            // step.
            int result = surfaceAlign;
            result = 31 * result + surfaceOffsetY;
            result = 31 * result + previewMarginLeft;
            result = 31 * result + previewMarginTop;
            result = 31 * result + previewMarginRight;
            result = 31 * result + previewMarginBottom;
            result = 31 * result + previewOffsetY;
            result = 31 * result + previewAlign;
            result = 31 * result + (aspectRatio != null ? aspectRatio.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PreviewParams{" +
                    "surfaceAlign=" + surfaceAlign +
                    ", surfaceOffsetY=" + surfaceOffsetY +
                    ", previewMarginLeft=" + previewMarginLeft +
                    ", previewMarginTop=" + previewMarginTop +
                    ", previewMarginRight=" + previewMarginRight +
                    ", previewMarginBottom=" + previewMarginBottom +
                    ", previewOffsetY=" + previewOffsetY +
                    ", previewAlign=" + previewAlign +
                    ", aspectRatio=" + aspectRatio +
                    '}';
        }
    }

    /**
     * Separate subclasses only give sizes distinct types; Size.equals checks instanceof Size, so
     * new PreviewSize(640, 480) equals new PictureSize(640, 480).
     */
    public static class PreviewSize extends Size {

        public PreviewSize(final int width, final int height) {
            super(width, height);
        }
    }

    public static class PictureSize extends Size {

        public PictureSize(final int width, final int height) {
            super(width, height);
        }
    }

    public static class Size {

        /**
         * Both dimensions are final, so a Size never changes after construction and is fit for use
         * as a map key.
         */
        public final int width;
        public final int height;

        public Size(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(final Object obj) {
            // A null argument fails the instanceof test and returns false.
            if (!(obj instanceof Size)) {
                return false;
            }
            final Size another = (Size) obj;
            return width == another.width && height == another.height;
        }

        @Override
        public int hashCode() {
            // For 1920 x 1080 this gives 1920 * 32713 + 1080 = 62,810,040; sizes that are equal
            // always share a hash because both fields feed it.
            return width * 32713 + height;
        }

        @Override
        public String toString() {
            // Prints as width, " x ", height, for example "1920 x 1080".
            return width + " x " + height;
        }
    }

    public static class PictureInfo {

        /**
         * All fields are public and mutable and start at zero, false or null until the
         * implementation fills them.
         */
        public AspectRatio aspectRatio;
        public RectF cropRect;
        public int exif;
        public int exifRotation;
        public int rotation;
        public int deviceOrientation;
        public boolean needMirror;

        public PictureInfo() {

        }

        /**
         * The picture bytes; toString leaves them out, so logging a PictureInfo does not print the
         * image data.
         */
        public byte[] data;

        @Override
        public String toString() {
            return "PictureInfo{" +
                    "aspectRatio=" + aspectRatio +
                    ", cropRect=" + cropRect +
                    ", exif=" + exif +
                    ", exifRotation=" + exifRotation +
                    ", rotation=" + rotation +
                    ", deviceOrientation=" + deviceOrientation +
                    ", needMirror=" + needMirror +
                    '}';
        }
    }

    /**
     * 当前相机信息
     */
    public interface CameraInfo {

        /**
         * The read-only view of the open camera that every listener and callback above receives
         * alongside the MTCamera.
         */
        PictureSize getPictureSize();

        PreviewSize getPreviewSize();

        List<PreviewSize> getPreviewSizes();

        List<PictureSize> getPictureSizes();

        Facing getFacing();

        int getOrientation();

        int getRotation();

        int getDisplayOrientation();

        FlashMode getFlashMode();

        boolean isFlashSupported();

        int getZoom();

        String getCameraId();

        boolean isMirror();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class SurfaceRect {

        /**
         * index is kept as given; rect is a private copy made in the constructor.
         */
        public final int index;
        public final Rect rect;

        public SurfaceRect(final int index, final Rect rect) {
            this.index = index;
            // Copying the four edges detaches this SurfaceRect from the caller's Rect, so later
            // edits to that Rect do not move the stored area.
            this.rect = new Rect(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * A focus or metering area: a rect in the camera's -1000..1000 space and its weight.
     */
    public static class Area {

        /**
         * Unlike SurfaceRect, the caller's Rect is kept by reference, so later changes to that
         * Rect show through in this Area.
         */
        public final int weight;
        public final Rect rect;

        public Area(final int weight, final Rect rect) {
            this.weight = weight;
            this.rect = rect;
        }
    }

    public static class Builder {

        /**
         * settings starts as a plain CameraSettings, so every default it returns applies unless
         * setCameraSettings replaces it.
         */
        public CameraSettings settings = new CameraSettings();
        public CameraListener cameraListener;
        public ZoomCallback zoomCallback;
        public PreviewFrameCallback previewFrameCallback;
        public CameraStateCallback stateCallback;
        public boolean enabled = false;
        /**
         * The same list is handed to every plugin through setChildren, so each plugin sees plugins
         * added after it as well.
         */
        public List<BaseCameraController> plugins = new ArrayList<>();
        public GestureListener gestureListener;
        public MTGestureDetector gestureDetector;
        public CameraContainer host;
        public PictureCallback pictureCallback;
        public ShutterCallback shutterCallback;
        public SecurityProgramCallback securityProgramCallback;
        public int cameraIndex;
        /**
         * Both start true, so mirroring and autofocus are on unless changed.
         */
        public boolean mirror = true;
        public boolean autoFocus = true;
        public int cameraId;
        public GestureCallback gestureCallback;
        /**
         * Without the camera permission, true waits for onRequestPermissionsResult (the host asks
         * for it); false reports CAMERA_PERMISSION_DENIED at once.
         */
        public boolean autoRequestPermission;
        /** The facing asked for when the settings name none; the back camera by default. */
        public Facing facing = Facing.BACK;

        /**
         * The host is wrapped in a CameraContainer right away because addPlugin and
         * createStateCamera both read its context; the cameraId is stored as given.
         */
        public Builder(Object host, Class apiClass, int cameraId) {
            this.host = new CameraContainer(host);
            this.cameraId = cameraId;
        }


        public Builder setCameraStateCallback(@Nullable final CameraStateCallback stateCallback) {
            this.stateCallback = stateCallback;
            return this;
        }

        public Builder setSecurityProgramCallback(SecurityProgramCallback callback) {
            this.securityProgramCallback = callback;
            return this;
        }

        public Builder setCameraSettings(final CameraSettings cameraSettings) {
            settings = cameraSettings;
            return this;
        }

        public Builder setCameraListener(@Nullable final CameraListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder setGestureListener(final GestureListener listener) {
            this.gestureListener = listener;
            return this;
        }

        public Builder addPlugin(BaseCameraController worker) {
            // Null workers and workers already in the list, by their equals, are skipped, so
            // adding the same plugin twice leaves one entry and does not reset its context.
            if (worker != null && !plugins.contains(worker)) {
                // The live plugins list is passed, not a snapshot, so the plugin sees the list as
                // it grows.
                worker.setChildren(plugins);
                worker.setContext(host.getContext());
                plugins.add(worker);
            }

            return this;
        }

        public Builder addComponent(BaseCameraController component) {
            // Same as addPlugin, including the null and duplicate checks.
            return addPlugin(component);
        }

        public Builder setAutoRequestPermission(boolean autoRequestPermission) {
            this.autoRequestPermission = autoRequestPermission;
            return this;
        }

        public Builder setGestureCallback(@Nullable GestureCallback gestureCallback) {
            this.gestureCallback = gestureCallback;
            return this;
        }

        public Builder setRenderController(@NonNull RenderController renderController) {
            // Only the render controller's facing is kept; it replaces the Builder's facing, which
            // is BACK by default.
            this.facing = renderController.getFacing();
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public Builder setPreviewFrameCallback(@Nullable PreviewFrameCallback lifecycleCallback) {
            this.previewFrameCallback = lifecycleCallback;
            return this;
        }

        public Builder setPictureCallback(@Nullable PictureCallback pictureCallback) {
            this.pictureCallback = pictureCallback;
            return this;
        }

        /**
         * Plugins are given the camera only here, so any plugin added to this Builder after
         * build() never receives it.
         */
        public MTCamera build() {

            StateCamera stateCamera = createStateCamera();
            // The proxy gets the whole Builder, so it sees the callbacks and settings as they
            // stand at this moment.
            CameraProxy camera = new CameraProxy(stateCamera, this);
            // Each plugin gets the proxy rather than the inner StateCamera, so plugin calls pass
            // through the same object the host uses.
            for (BaseCameraController worker : plugins) {
                worker.setCamera(camera);
            }
            return camera;
        }

        /**
         * Each call makes a new CameraController from the host's context and a new StateCamera
         * around it; calling build twice gives two independent cameras.
         */
        public final StateCamera createStateCamera() {
            CameraController apiCameraHandler = new CameraController(host.getContext());
            return new StateCamera(apiCameraHandler);
        }

    }

    // ----- static -----

    /**
     * 前置，后置相机选择标志位
     */
    public enum Facing {

        /**
         * 前置摄像头 *
         */
        FRONT("FRONT_FACING"),
        /**
         * 后置摄像头 *
         */
        BACK("BACK_FACING"),
        /**
         * 外接摄像头 *
         */
        EXTERNAL("EXTERNAL");

        /**
         * The text toString returns, which for FRONT and BACK differs from the constant's name.
         */
        private final String value;

        Facing(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // FRONT prints as "FRONT_FACING", so Facing.valueOf(FRONT.toString()) throws
            // IllegalArgumentException; use name() when a value must be parsed back.
            return value;
        }
    }

    /**
     * 闪光灯标志位
     */
    public enum FlashMode {
        /**
         * 关闭闪光灯 *
         */
        OFF("OFF"),
        /**
         * 系统判断是否打开闪光灯 *
         */
        AUTO("AUTO"),
        /**
         * 强制打开闪光灯 *
         */
        ON("ON"),
        /**
         * 红眼纠正模式 *
         */
        RED_EYE("RED_EYE"),
        /**
         * 火炬模式 *
         */
        TORCH("TORCH");

        private final String value;

        FlashMode(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Each FlashMode's text equals its constant name, so valueOf(toString()) round-trips
            // for all five.
            return value;
        }
    }

    /**
     * 对焦标志位 *
     */
    public enum FocusMode {
        /**
         * 自动焦距调节 *
         */
        AUTO("AUTO"),
        /**
         * 扩展景深模式 *
         */
        EDOF("EDOF"),
        /**
         * 固定焦距 *
         */
        FIXED("FIXED"),
        /**
         * 无穷远焦距 *
         */
        INFINITY("INFINITY"),
        /**
         * 微距摄影 *
         */
        MACRO("MACRO"),
        /**
         * 连续对焦模式，拍照 *
         */
        CONTINUOUS_PICTURE("CONTINUOUS_PICTURE"),
        /**
         * 连续对焦模式，视频 *
         */
        CONTINUOUS_VIDEO("CONTINUOUS_VIDEO"),

        /**
         * 关闭自动对焦
         */
        OFF("OFF");

        private final String value;

        FocusMode(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Each FocusMode's text equals its constant name, so valueOf(toString()) round-trips
            // for all eight.
            return value;
        }
    }

    /**
     * 界面宽高比 *
     */
    public enum AspectRatio {

        /**
         * 全屏 *
         */
        FULL_SCREEN("[Full Screen]", 0f, 1f),
        /**
         * 4:3的比例 *
         */
        RATIO_4_3("[Ratio 4:3]", 4f, 3f),
        /**
         * 1:1（正方形） *
         */
        RATIO_1_1("[Ratio 1:1]", 1f, 1f);

        /**
         * The bracketed label toString returns, such as "[Ratio 4:3]".
         */
        private final String mMsg;
        /**
         * Not final, because setWidth and setHeight change these after the constants are built.
         */
        private float mWidth;
        private float mHeight;

        /**
         * The second argument is the height and the third the width, so RATIO_4_3 is built with
         * height 4 and width 3, and FULL_SCREEN with height 0 and width 1.
         */
        AspectRatio(String mMsg, float mHeight, float mWidth) {
            this.mMsg = mMsg;
            this.mHeight = mHeight;
            this.mWidth = mWidth;
        }

        /**
         * An enum constant is one shared instance, so this changes value() for every holder of the
         * constant. A width of 0 makes value() Infinity for a non-zero height and NaN for a zero
         * height.
         */
        public void setWidth(float mWidth) {
            this.mWidth = mWidth;
        }

        public void setHeight(float mHeight) {
            this.mHeight = mHeight;
        }

        @Override
        public String toString() {
            return mMsg;
        }

        /**
         * @return mHeight / mWidth
         */
        public float value() {
            // RATIO_4_3 gives 4f / 3f, about 1.333; RATIO_1_1 gives 1; FULL_SCREEN gives 0 / 1 = 0
            // until its setters change it.
            return mHeight / mWidth;
        }
    }

    /**
     * The values a camera hands to CameraListener.onError, whose parameter is of this type.
     */
    public enum CameraError {
        UNKNOWN, // 未知错误
        OPEN_CAMERA_ERROR, // 打开摄像头失败
        CAMERA_PERMISSION_DENIED, // 相机权限被禁用，无法打开相机
        CAMERA_IN_USE, // 相机被占用，无法打开相机
        CAMERA_DISABLED, // 相机被禁用，无法打开相机
        FAILED_TO_GET_CAMERA_INFO, // 获取相机信息失败
        OPEN_CAMERA_TIMEOUT, // 打开摄像头超时
        CLOSE_CAMERA_ERROR, // 关闭相机失败
        START_PREVIEW_ERROR, // 开启预览失败
        STOP_PREVIEW_ERROR, // 停止预览失败
        SET_SURFACE_ERROR, // 设置surface失败
        SET_FLASH_MODE_ERROR, // 设置闪光灯模式失败
        SET_FOCUS_MODE_ERROR, // 设置对焦模式失败
        SET_PREVIEW_SIZE_ERROR, // 设置预览大小失败
        SET_PICTURE_SIZE_ERROR, // 设置拍照图片大小失败
        TRIGGER_AUTO_FOCUS_ERROR, // 触发自动对焦失败
        INIT_CAMERA_PARAMETERS_ERROR // 初始化相机参数失败
    }
}
