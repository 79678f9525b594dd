/*
 * Hosts an MTCamera inside a fragment and reports its events to the attached activity through
 * CameraFragmentListener. onCreate builds the camera with createCamera, which wires the callback
 * fields below into it. Each later fragment lifecycle call is forwarded to that camera, so the
 * camera must exist before any of them run. Preview start records cameraInfo and sets cameraReady,
 * and takePicture and toggleFlash refuse to act until then. A finished capture goes to the
 * abstract onPictureTaken, which subclasses implement. Several different failures, including an
 * unready camera and a refused camera permission, all reach the listener the same way, as
 * onSecurityCheckFailed(null).
 */
package com.renvozo.library.account.camera.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.account.R;
import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.focusmanager.MTCameraFocusManager;
import com.renvozo.library.account.fragment.MeltaZaBaseFragment;
import com.renvozo.library.account.fragment.RequestPermissionDialogFragment;
import com.renvozo.library.account.util.MeltaZaLog;

import common.platform.library.account.camera.image.component.CameraComponent;
import common.platform.library.account.camera.capture.RenderController;
import app.lib.account.sdk.permission.AccountPermissionBean;
import app.account.ui.DeviceInfo2;
import app.base.util.view.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CameraFragment
 */
public abstract class MeltaZaBaseCameraFragment extends MeltaZaBaseFragment {

    /**
     * Built in onCreate; every lifecycle override and every flash or capture method dereferences
     * it, so none of them may run before onCreate.
     */
    public MTCamera camera;
    /**
     * Set true only in onPreviewStarted; takePicture and toggleFlash return early while it is
     * false.
     */
    public boolean cameraReady = false;
    /**
     * Passed to RenderController when createCamera runs inside onCreate, so a subclass must change
     * it before calling super.onCreate for the new value to take effect.
     */
    public int cameraFacing = 1;

    /**
     * Set from the host context in onAttach and cleared in onDetach; every use checks for null, so
     * callbacks that arrive after onDetach are dropped.
     */
    public CameraFragmentListener listener;

    /**
     * Holds the info from the latest preview start; it stays null until then, and toggleFlash
     * treats null as no flash.
     */
    public MTCamera.CameraInfo cameraInfo;

    /**
     * Camera open only notifies the listener; readiness waits for preview start, which also stores
     * the info that toggleFlash and getCameraInfo read.
     */
    public MTCamera.CameraStateCallback cameraStateListener = new MTCamera.CameraStateCallback() {

        @Override
        public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
            if (listener != null) {
                listener.onCameraStarted();
            }
        }

        @Override
        public void onPreviewStarted(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
            MeltaZaBaseCameraFragment.this.cameraInfo = cameraInfo;
            cameraReady = true;
            if (listener != null) {
                listener.onCameraReady(cameraInfo);
            }
        }
    };

    /**
     * Registered with the camera in createCamera, but each preview frame is ignored.
     */
    public MTCamera.PreviewFrameCallback pictureCallback = new MTCamera.PreviewFrameCallback() {

        @Override
        public void onPreviewFrame(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo, byte[] data) {
        }
    };

    /**
     * Every gesture is only logged, and each boolean method returns false.
     */
    public MTCamera.GestureCallback gestureListener = new MTCamera.GestureCallback() {

        @Override
        public void onSingleTap(MotionEvent downEvent, MotionEvent upEvent, boolean isTapInDisplayArea) {
            MeltaZaLog.d("onSingleTap: inDisplayArea=" + isTapInDisplayArea);
        }

        @Override
        public boolean onTap(MotionEvent downEvent, MotionEvent upEvent) {
            MeltaZaLog.d("onTap");
            return false;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            MeltaZaLog.d("onDown");
            return false;
        }

        @Override
        public boolean onFlingFromRightToLeft(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            MeltaZaLog.d("onFlingFromRightToLeft");
            return false;
        }

        @Override
        public boolean onFlingFromLeftToRight(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            MeltaZaLog.d("onFlingFromLeftToRight");
            return false;
        }

        @Override
        public boolean onMajorFingerDown(MotionEvent motionEvent) {
            MeltaZaLog.d("onMajorFingerDown");
            return false;
        }

        @Override
        public boolean onMajorFingerUp(MotionEvent motionEvent) {
            MeltaZaLog.d("onMajorFingerUp");
            return false;
        }
    };

    /**
     * Relays capture start and end to the listener and hands the finished picture to the subclass
     * through onPictureTaken.
     */
    public MTCamera.PictureCallback takePictureListener = new MTCamera.PictureCallback() {

        @Override
        public void onCaptureStart(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
            if (listener != null) {
                listener.onCaptureStart();
            }
        }

        @Override
        public void onCaptureEnd(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
            if (listener != null) {
                listener.onCaptureEnd();
            }
        }

        @Override
        public void onPictureTaken(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo, @NonNull MTCamera.PictureInfo frameData) {
            MeltaZaBaseCameraFragment.this.onPictureTaken(cameraInfo, frameData);
        }
    };

    /**
     * Loaded programs and a load failure are reported identically, as onSecurityCheckFailed with a
     * null list, so the received program list is not passed on.
     */
    public MTCamera.SecurityProgramCallback securityProgramListener = new MTCamera.SecurityProgramCallback() {

        @Override
        public void onSecurityProgramsLoaded(@NonNull List<MTCamera.SecurityProgram> noCheckedProgram) {
            if (listener != null) {
                listener.onSecurityCheckFailed(null);
            }
        }

        @Override
        public void onSecurityProgramsFailed() {
            if (listener != null) {
                listener.onSecurityCheckFailed(null);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CameraFragmentListener, otherwise attaching throws a
        // RuntimeException; the listener is therefore non-null from here until onDetach.
        if (context instanceof CameraFragmentListener) {
            listener = (CameraFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is created and given the saved state before the permission check, so
        // onPermissionResult can always forward to it.
        camera = createCamera();
        camera.onCreate(savedInstanceState);
        FragmentActivity parent = getActivity();

        // The dialog appears only when the camera permission is denied on API 23 or higher; its
        // description string is filled in with the app label.
        if (ContextCompat.checkSelfPermission(parent, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= 23) {
            List<AccountPermissionBean> list = new ArrayList<>();
            String title = getString(R.string.account_camera_permission_title);
            String desc = getString(R.string.account_camera_permission_desc, DeviceInfo2.getAppLabel(parent));
            AccountPermissionBean bean = new AccountPermissionBean(Manifest.permission.CAMERA, title, desc);
            list.add(bean);
            new RequestPermissionDialogFragment(list, (targetCameraPermissionArrays, grantResults) -> onPermissionResult(targetCameraPermissionArrays,
                    grantResults)).show(parent.getSupportFragmentManager(), "RequestPermissionDialogFragment");
        }
    }

    /**
     * Reports a refusal to the listener only when the first grant result is not granted, so an
     * empty result array reports nothing. In every case the results are then passed to the camera
     * under request code 1, with the camera permission as the only name.
     */
    private void onPermissionResult(List targetCameraPermissionArrays, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onSecurityCheckFailed(null);
            }
        }
        camera.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, grantResults);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain account_camera_layout and account_camera_focus_view, the ids
        // that createCamera gives to the camera builder.
        return inflater.inflate(R.layout.meltaza_camera_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        camera.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * This and the lifecycle overrides around it call the superclass first and then forward the
     * same event to the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        camera.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        camera.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        camera.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        camera.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        camera.onSaveInstanceState(outState);
    }

    /**
     * Called through takePictureListener once a capture finishes, with the camera info and the
     * picture data.
     */
    public abstract void onPictureTaken(@NonNull MTCamera.CameraInfo cameraInfo, @NonNull
            MTCamera.PictureInfo frameData);

    public MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Builds the camera against this fragment with a SurfaceHolder preview in
     * account_camera_layout. It registers all five callback fields and a RenderController for the
     * current cameraFacing, enables automatic permission requests, and adds a CameraComponent plus
     * a focus manager.
     */
    @SuppressWarnings("all")
    public final MTCamera createCamera() {
        MTCamera.Builder builder = new MTCamera
                .Builder(this, SurfaceHolder.class, R.id.account_camera_layout);
        builder.setCameraStateCallback(cameraStateListener);
        builder.setPictureCallback(takePictureListener);
        builder.setPreviewFrameCallback(pictureCallback);
        builder.setGestureCallback(gestureListener);
        builder.setSecurityProgramCallback(securityProgramListener);
        builder.setRenderController(new RenderController(cameraFacing));
        builder.setAutoRequestPermission(true);
        builder.addComponent(new CameraComponent());

        // The focus indicator is an 80 dp square converted to pixels and drawn in
        // account_camera_focus_view; preview triggers focus only, while a touch triggers focus
        // plus metering.
        int loc = DensityUtils.dip2px(80.0F);
        MTCameraFocusManager.Builder builderFocusManager = new MTCameraFocusManager.Builder(loc, loc);
        builderFocusManager.setFocusViewId(R.id.account_camera_focus_view);
        builderFocusManager.setPreviewAction(MTCameraFocusManager.Action.FOCUS_ONLY, false);
        builderFocusManager.setTouchAction(MTCameraFocusManager.Action.FOCUS_AND_METERING, true);
        builder.addComponent(builderFocusManager.build());
        return builder.build();
    }

    public void turnOnTorch() {
        camera.setFlashMode(MTCamera.FlashMode.TORCH);
    }

    public final void turnOffFlash() {
        camera.setFlashMode(MTCamera.FlashMode.OFF);
    }

    /**
     * Does nothing while a capture is in progress. If preview has not started, it reports
     * onSecurityCheckFailed(null) instead of capturing; otherwise the flag goes straight to the
     * camera.
     */
    public void takePicture(boolean resetCameraEnable) {
        if (camera.isTakingPicture()) {
            return;
        }
        if (!cameraReady) {
            if (listener != null) {
                listener.onSecurityCheckFailed(null);
            }
            return;
        }

        camera.takePicture(resetCameraEnable);
    }

    /**
     * 切换闪光灯
     *
     * @return whether the torch is on after toggling
     */
    public boolean toggleFlash() {
        // Returns false without touching the flash when there is no camera info, the camera
        // reports no flash support, or preview has not started.
        if (cameraInfo == null || !cameraInfo.isFlashSupported() || !cameraReady) {
            return false;
        }

        // Reads the mode from the cameraInfo stored at preview start. TORCH switches the flash to
        // OFF and returns false; any other mode switches it to TORCH and returns true.
        MTCamera.FlashMode mode = cameraInfo.getFlashMode();

        if (MTCamera.FlashMode.TORCH.equals(mode)) {
            turnOffFlash();
            return false;
        } else {
            turnOnTorch();
            return true;
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach; its methods are only invoked while
     * the fragment is attached.
     */
    public interface CameraFragmentListener {

        /**
         * 摄相头已经启动
         */
        void onCameraStarted();

        /**
         * 摄相头准备完成
         *
         * @param cameraInfo cameraInfo
         */
        void onCameraReady(@NonNull MTCamera.CameraInfo cameraInfo);

        /**
         * 开始拍照
         */
        void onCaptureStart();

        /**
         * 拍照结束
         */
        void onCaptureEnd();

        /**
         * 处理安全策略失败
         */
        void onSecurityCheckFailed(List<MTCamera.SecurityProgram> securityProgramList);

    }

}
