package app.camera.dispatch;

import static app.camera.dispatch.CameraTakePictureTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.base.impl.BaseCameraImpl;
import graph.nodes.NodeServer;
import media.camera.listener.ByteFrameListener;
import media.camera.listener.RectChangeListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The live preview, the device side: what the camera tells the preview's nodes while it
 * previews, through the CameraImpl hooks that CameraEventDispatcher overrides.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewHooksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MTCamera camera;

    @Before
    public void backLens() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() throws InterruptedException {
        camera.onStop();
        camera.onDestroy();
        // the next test opens the camera: the close on the camera's thread must have run
        waitUntil("the camera released", CameraTakePictureTest::cameraReleased);
        ShadowCamera.clearCameraInfo();
    }

    /** Created, started, laid out on a 1080x1440 surface and previewing into a texture. */
    private void preview(NodeServer server, boolean fullScreen) throws InterruptedException {
        camera = CameraTakePictureTest.build(app, server, fullScreen);
        camera.onCreate(null);
        camera.onStart();
        waitUntil("camera opened", camera::isCameraOpened);
        camera.onLayoutChanged(null, new Rect(0, 0, 1080, 1440), new Rect(0, 0, 1080, 1440));
        camera.onSurfaceChanged(new SurfaceTexture(0));
        camera.startPreview();
        waitUntil("preview started", camera::isPreviewActive);
    }

    /**
     * The camera screen's camera previews full screen: its rect listeners (focus areas, the
     * render's crop) hear where the preview shows once the camera has been created.
     */
    @Test
    public void fullScreenCameraTellsItsRectListenersWhereThePreviewShows() throws InterruptedException {
        NodeServer server = new NodeServer.Builder().build(0, "camera");
        List<RectF> shown = new CopyOnWriteArrayList<>();
        server.addNode(new RectChangeListener() {
            @Override public void setServer(NodeServer server) {}
            @Override
            public void onRectsChanged(RectF validRect, boolean validChanged, Rect displayRect, boolean displayChanged, Rect area) {
                shown.add(validRect);
            }
        });
        preview(server, true);
        waitUntil("the preview's rect told", () -> !shown.isEmpty());
    }

    /** Preview frames go on past the delayed frame-callback drop while a frame listener wants them. */
    @Test
    public void previewFramesGoOnWhileAListenerTakesThem() throws InterruptedException {
        NodeServer server = new NodeServer.Builder().build(0, "camera");
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        server.addNode(new ByteFrameListener() {
            @Override public void setServer(NodeServer server) {}
            @Override public boolean hasFrameData() { return true; }
            @Override public void onFirstFrameAvailable() {}
            @Override public void onByteFrame(byte[] data, int width, int height) { frames.add(data); }
        });
        preview(server, false);
        // 3.5 s after the preview starts the camera drops its frame callback unless someone needs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Camera device = ((BaseCameraImpl) ((CameraImpl) camera).cameraApi.device).camera;
        shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        waitUntil("a frame at the listener", () -> !frames.isEmpty());
    }
}
