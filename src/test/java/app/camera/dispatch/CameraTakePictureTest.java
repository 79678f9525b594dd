package app.camera.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.common.SecurityProgram;

import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraParamDefaults;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewParams;
import app.camera.base.impl.AbstractCamera;
import app.camera.base.impl.BaseCameraImpl;
import app.camera.strategy.StrategyBase;
import graph.nodes.NodeServer;
import media.camera.listener.CameraLifecycleListener;
import media.camera.listener.PreviewListener;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Taking a picture, the device side: the camera that MTCamera.Builder builds opens the
 * default lens on Robolectric's Camera1, starts the preview into the texture it is given, and a
 * picture comes back to the camera's listeners as a JPEG with its crop and rotation filled in,
 * between the camera's "before" and "after" picture events (one asked before the first frame fails).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTakePictureTest {

    private MTCamera camera;

    @After
    public void tearDown() {
        if (camera != null) {
            camera.onStop();
            camera.onDestroy();
        }
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Whether the device camera is free again (AbstractCamera.cameraReady open). A test's teardown
     * waits for it: the close runs on the camera's own thread, whose queue the host clears when the
     * test ends, and a dropped close keeps the camera taken, so the next test's open times out.
     */
    public static boolean cameraReleased() {
        try {
            Field condition = ConditionVariable.class.getDeclaredField("mCondition");
            condition.setAccessible(true);
            return condition.getBoolean(AbstractCamera.cameraReady);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitUntil(String what, BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(what, check.getAsBoolean());
    }

    /** The camera's listeners, as a node of its node server. */
    public static class Listeners implements PreviewListener, CameraLifecycleListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<PictureInfo> pictures = new CopyOnWriteArrayList<>();
        final List<String> shots = new CopyOnWriteArrayList<>();

        @Override public void setServer(NodeServer server) {}
        @Override public void onPreviewError(String errorMsg) { events.add("error " + errorMsg); }
        @Override public void onPreviewStarted() {}
        // CameraEventDispatcher tells a started preview under this name.
        @Override public void onPreviewPaused() { events.add("preview"); }
        // ... a preview about to stop, and stopped, under these ...
        @Override public void onPreviewResumed() { events.add("stopping"); }
        @Override public void onCameraClosed() {}
        @Override public void onPreviewReleased() { events.add("stopped"); }
        @Override public void onPreviewReady() {}
        @Override public void onPreviewSizeChanged(@NonNull AspectRatioOption previousSize, @NonNull AspectRatioOption currentSize) {}
        // ... and a lens switch that went through under this one.
        @Override public void onPreviewRestarted() { events.add("switched"); }
        @Override public void onPreviewBound() {}
        @Override public void onFirstFrameAvailable() {}
        // ... and a lens switch that begins under this one.
        @Override public void onPreviewAttached() { events.add("switching"); }
        @Override public void onPreviewSurfaceChanged(@NonNull AspectRatioOption previousSize) {}
        @Override public void onPreviewMessage(String msg) {}
        // CameraEventDispatcher tells the picture's steps under these names: before it, after it, failed.
        @Override public void onCameraReleased(@NonNull MTCamera camera) { shots.add("before"); }
        @Override public void onCameraOpened(@NonNull MTCamera camera) { shots.add("after"); }
        @Override public void onCameraClosed(@NonNull MTCamera camera) { shots.add("failed"); }
        @Override public void onCameraConfigured(@NonNull MTCamera camera, PictureInfo info) { pictures.add(info); }
    }

    /** The camera as the camera hub builds it: its defaults give a 4:3 preview and the lens's first picture size. */
    static MTCamera build(Application app, NodeServer server) {
        return build(app, server, false);
    }

    /** ... with a full-screen preview (as the camera screen's input source builds it) or not. */
    static MTCamera build(Application app, NodeServer server, boolean fullScreen) {
        CameraSession host = new CameraSession() {
            @Override public Context getContext() { return app; }
            @Override public Activity getSafeActivity() { return null; }
            @Override public MTCameraLayout getCameraLayout() { return null; }
            @Override public boolean isAttached() { return true; }
            @Override public View getView() { return null; }
        };
        CameraParamDefaults defaults = new CameraParamDefaults() {
            @Override
            public PreviewParams applyPreviewParams(@NonNull PreviewParams params, boolean resize) {
                params.aspectRatio = AspectRatioGroup.ratio4To3;
                return params;
            }

            @Override
            public PictureSize getDefaultPictureSize(@NonNull CameraConfig capabilities) {
                return capabilities.getSupportedPictureSizes().get(0);
            }
        };
        MTCamera.Builder builder = new MTCamera.Builder(host).setNodesServer(server).setParamDefaults(defaults)
                .setFullScreenPreview(fullScreen);
        builder.strategy = new StrategyBase.Builder().build();
        return builder.build();
    }

    @Test
    public void openedCameraPreviewsAndTakesAJpegToItsListeners() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        NodeServer server = new NodeServer.Builder().build(0, "camera");
        Listeners listeners = new Listeners();
        server.addNode(listeners);
        camera = build(app, server);

        // The host's lifecycle as CameraEventForwarder hands it on: created, then started.
        camera.onCreate(null);
        camera.onStart();
        waitUntil("camera opened", camera::isCameraOpened);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        camera.onLayoutChanged(null, new Rect(0, 0, 1080, 1440), new Rect(0, 0, 1080, 1440));
        camera.onSurfaceChanged(new SurfaceTexture(0));
        camera.startPreview();
        waitUntil("preview started", () -> listeners.events.contains("preview") && camera.isPreviewActive());
        Camera device = ((BaseCameraImpl) ((CameraImpl) camera).cameraApi.device).camera;
        assertTrue(shadowOf(device).isPreviewing());

        // No picture before the first frame is rendered: the listeners hear that it failed.
        camera.takePicture(false, true);
        assertEquals(List.of("failed"), listeners.shots);

        // The render side's first frame (CameraPreviewRenderBinder.onFrame): pictures are allowed from then on.
        camera.dispatchFirstFrame();
        waitUntil("first frame", camera::canTakePicture);
        int previews = listeners.events.size();
        camera.takePicture(false, true);
        waitUntil("picture delivered", () -> listeners.pictures.size() == 1);
        PictureInfo picture = listeners.pictures.get(0);
        assertNotNull(picture.jpegData);
        assertEquals("BACK_FACING", picture.facing);
        assertEquals(AspectRatioGroup.ratio4To3, picture.aspectRatio);
        assertNotNull(picture.cropRect);
        waitUntil("after the picture " + listeners.shots, () -> listeners.shots.contains("after"));
        assertEquals(List.of("failed", "before", "after"), listeners.shots);
        // The preview is stopped and goes on after the picture.
        waitUntil("preview again " + listeners.events, () -> listeners.events.lastIndexOf("preview") >= previews && camera.isPreviewActive());
        assertEquals(List.of("stopping", "stopped", "preview"), listeners.events.subList(previews, listeners.events.size()));
    }

    @Test
    public void aSecurityProgramListedTwiceIsKeptOnceInASet() {
        HashSet<SecurityProgram> programs = new HashSet<>();
        programs.add(new SecurityProgram("Guard", null, 1, "1.0", "com.lbe.security", null, null, null, null));
        programs.add(new SecurityProgram("Guard", null, 2, "2.0", "com.lbe.security", null, null, null, null));
        assertEquals(1, programs.size());
    }
}
