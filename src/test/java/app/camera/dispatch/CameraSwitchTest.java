package app.camera.dispatch;

import static app.camera.dispatch.CameraTakePictureTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.renvozo.library.media.camera.MTCamera;

import camera.params.CameraConfig;
import graph.nodes.NodeServer;
import media.camera.listener.CameraSetupListener;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera's lens setting, the device side: a previewing camera switches to the other lens
 * (switchCamera), previews on it, and its listeners hear that the switch went through (the camera presenter
 * resets the flash and the face size for the new lens then).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSwitchTest {

    private MTCamera camera;

    @After
    public void tearDown() {
        if (camera != null) {
            camera.onStop();
            camera.onDestroy();
        }
        ShadowCamera.clearCameraInfo();
    }

    /** The listeners, with the render binder's part: each opened lens gets the preview texture. */
    public static class Lens extends CameraTakePictureTest.Listeners implements CameraSetupListener {
        final SurfaceTexture texture = new SurfaceTexture(0);

        @Override
        public void onCameraSetup(MTCamera camera, CameraConfig cameraConfig) {
            camera.onSurfaceChanged(texture);
        }
    }

    @Test
    public void previewingCameraSwitchesToTheOtherLens() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        NodeServer server = new NodeServer.Builder().build(0, "camera");
        Lens listeners = new Lens();
        server.addNode(listeners);
        camera = CameraTakePictureTest.build(app, server);

        camera.onCreate(null);
        camera.onStart();
        waitUntil("camera opened", camera::isCameraOpened);
        int first = ShadowCamera.getLastOpenedCameraId();
        camera.onLayoutChanged(null, new Rect(0, 0, 1080, 1440), new Rect(0, 0, 1080, 1440));
        camera.startPreview();
        waitUntil("preview started", camera::isPreviewActive);
        camera.dispatchFirstFrame();
        waitUntil("first frame", camera::canTakePicture);

        assertTrue(camera.switchCamera());
        waitUntil("switched " + listeners.events, () -> listeners.events.contains("switched"));
        assertEquals(1 - first, ShadowCamera.getLastOpenedCameraId());
        assertEquals(first == 0, camera.isFrontCameraOpened());
        waitUntil("preview on the other lens", camera::isPreviewActive);
        // The switch is told as it begins, then the old lens's preview stops, then it went through.
        assertEquals(List.of("preview", "switching", "stopping", "stopped", "switched", "preview"), listeners.events);
    }
}
