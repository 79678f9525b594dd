/*
 * Tests the camera state manager over a device backed by Robolectric's shadow camera. Requests run
 * on a camera thread, and the tests poll the reported state name until it changes. Setup registers
 * a back camera at id 0 and a front one at id 1; opening with the picture config id picks id 1,
 * and opening with the preview config id picks id 0. The tests walk through open, preview,
 * picture, stop and close, and check that requests made in the wrong state wait, do nothing or are
 * dropped.
 */
package app.camera.base.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import camera.params.AspectRatioOption;
import camera.params.PictureInfo;
import camera.params.PreviewSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera's state machine: each request waits on the camera thread until
 * the Camera1 device (Robolectric's camera) has reached the state it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStateManagerTest {

    private BaseCameraImpl device;
    private CameraStateManager camera;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Shadow camera infos are static, so tearDown clears them for the next test.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        device = new BaseCameraImpl("test", RuntimeEnvironment.getApplication());
        camera = new CameraStateManager(device);
    }

    @After
    public void tearDown() throws InterruptedException {
        // A camera left open is closed, and the test waits for IDLE before the device is released.
        if (device.isCameraOpen()) {
            camera.closeCamera();
            waitFor("IDLE");
        }
        device.release();
        ShadowCamera.clearCameraInfo();
    }

    private void waitUntil(String what, BooleanSupplier check) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds, then fails with the message if the check still
        // does not hold.
        long end = System.currentTimeMillis() + 10_000;
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(what, check.getAsBoolean());
    }

    private void waitFor(String state) throws InterruptedException {
        // The message is built before polling starts, so on failure it shows the state at the
        // moment the wait began.
        waitUntil("state " + state + ", is " + camera.getState(), () -> state.equals(camera.getState()));
    }

    private void openFront() throws InterruptedException {
        camera.setParameter(camera.getPictureConfigId(), 3000);
        waitFor("OPENED");
        // The camera hub sets the ratio before a picture is taken.
        device.getCameraInfo().setAspectRatio(new AspectRatioOption("4:3", 4f, 3f));
    }

    @Test
    public void previewStartsOncePreparedAndAPictureReturnsToThePreview() throws InterruptedException {
        List<PictureInfo> pictures = Collections.synchronizedList(new ArrayList<>());
        camera.addStateListener(new CameraApi.PreviewStateListener() {
            @Override
            public void onPreviewStarted() {
            }

            @Override
            public void onBeforeTakePicture() {
            }

            @Override
            public void onTakePictureFailed() {
            }

            @Override
            public void onFrameCaptured(PictureInfo pictureInfo) {
                pictures.add(pictureInfo);
            }
        });
        assertEquals("0", camera.getPreviewConfigId());
        assertEquals("1", camera.getPictureConfigId());

        openFront();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Asked before there is a surface: the start waits at the head of the queue.
        camera.startPreview();
        // The 50 ms pause gives the camera thread time to run the start if it were not being held.
        Thread.sleep(50);
        assertEquals("OPENED", camera.getState());
        assertTrue(camera.getParamsBuilder().setPreviewResolution(new PreviewSize(320, 240)).apply());
        // With a surface set, the held start runs and the state moves on to PREVIEWING.
        camera.setPreviewTexture(new SurfaceTexture(0));
        waitFor("PREVIEWING");
        assertTrue(shadowOf(device.camera).isPreviewing());
        assertEquals(320, device.camera.getParameters().getPreviewSize().width);

        // While previewing, this call leads to a picture, after which the state returns to
        // PREVIEWING with the rotation parameter set to 90.
        camera.setOrientation(90, false, false);
        waitUntil("picture delivered", () -> pictures.size() == 1);
        assertNotNull(pictures.get(0).jpegData);
        waitFor("PREVIEWING");
        assertEquals(90, device.camera.getParameters().getInt("rotation"));

        camera.stopPreview();
        waitFor("PREPARED");
        assertFalse(shadowOf(device.camera).isPreviewing());
        // The camera is kept in a local so its release can still be checked after closing.
        Camera opened = device.camera;
        camera.closeCamera();
        waitFor("IDLE");
        assertTrue(shadowOf(opened).isReleased());
    }

    @Test
    public void requestsOutOfStateAreIgnoredHeldOrDropped() throws InterruptedException {
        // A close asked while the camera opens waits for the open, then runs.
        camera.setParameter(camera.getPreviewConfigId(), 3000);
        camera.closeCamera();
        // The open of camera 0 completes before the close runs, and the close then brings the
        // state back to IDLE.
        waitUntil("opened then closed", () -> ShadowCamera.getLastOpenedCameraId() == 0 && "IDLE".equals(camera.getState()));
        assertFalse(device.isCameraOpen());

        openFront();
        // No picture without a preview.
        camera.setOrientation(90, false, false);
        assertEquals("OPENED", camera.getState());
        // A start that never gets a surface is dropped after a second; the close behind it runs.
        camera.startPreview();
        camera.closeCamera();
        // After 300 ms the state is still OPENED, so the close has not run ahead of the pending
        // start; the ten-second limit in waitFor covers the one-second drop.
        Thread.sleep(300);
        assertEquals("OPENED", camera.getState());
        waitFor("IDLE");
        assertFalse(device.isCameraOpen());
    }
}
