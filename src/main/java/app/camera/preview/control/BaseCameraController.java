package app.camera.preview.control;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;

import java.util.List;

/**
 * A camera plugin: MTCamera.Builder.addPlugin hands it the shared plugin list and the host's
 * context, build() the camera; the camera proxy then drives the container, layout, focus and
 * touch hooks below. Every hook does nothing here.
 */
public abstract class BaseCameraController {

    private List<BaseCameraController> children;
    private Context context;
    private MTCamera camera;
    private MTCamera.CameraInfo cameraInfo;
    private int orientation;

    public void setChildren(List<BaseCameraController> children) {
        this.children = children;
    }

    public List<BaseCameraController> getChildren() {
        return children;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    public MTCamera getCamera() {
        return camera;
    }

    /** The open camera's info, or null while no camera is open. */
    public MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(MTCamera.CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /** The device orientation in degrees (0, 90, 180, 270). */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void onContainerCreate(@NonNull CameraContainer container, @Nullable Bundle bundle) {
    }

    public void onContainerStart(@NonNull CameraContainer container) {
    }

    public void onContainerStop(@NonNull CameraContainer container) {
    }

    public void attachLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout cameraLayout, Bundle savedInstanceState) {
    }

    public void onDisplayRectChanged(@NonNull Rect displayRect, @NonNull Rect otherRect) {
    }

    public void onPreviewRectChanged(@NonNull Rect previewRect, @NonNull Rect otherRect) {
    }

    public void onAutoFocusStart(@NonNull MTCamera camera) {
    }

    public void onAutoFocusSuccess(@NonNull MTCamera camera) {
    }

    public void onAutoFocusFailed(@NonNull MTCamera camera) {
    }

    public void onAutoFocusCanceled(@NonNull MTCamera camera) {
    }

    /**
     * @param isPossibleToBeClick true when the finger went up without moving off a tap
     */
    protected void onTouchActionUp(@NonNull MotionEvent event, @Nullable MotionEvent lastTouchEvent, boolean isPossibleToBeClick) {
    }

    /** Lets the proxy forward a touch's end to the protected hook. */
    public final void dispatchTouchActionUp(@NonNull MotionEvent event, @Nullable MotionEvent lastTouchEvent, boolean isPossibleToBeClick) {
        onTouchActionUp(event, lastTouchEvent, isPossibleToBeClick);
    }

    public void onFocusModeChanged() {
    }
}
