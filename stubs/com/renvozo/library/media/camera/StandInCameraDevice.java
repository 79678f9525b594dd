// Stand-in for the camera device behind the maker's camera facade (MTCamera): this host has no
// camera to open. It opens nothing; it takes its lens facts from the host's CameraManager
// (CameraInfoImpl2), picks a preview size, tells the node server's listeners of the sizes, the
// camera set-up and the preview states as the device does, and while a preview runs on a surface
// texture it queues a plain frame into that texture every 33 ms (drawn through a Surface, and the
// texture's frame event raised as the device's buffer queue does), with a time tick to the timed
// listeners on open and on each frame. Focus, metering, flash, zoom and parameter calls are
// accepted and change nothing.
package com.renvozo.library.media.camera;

import app.camera.base.impl.CameraApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.render.input.FrameInfo2;
import camera.params.CameraConfig;
import camera.params.PictureSize;
import camera.params.PreviewParams;
import camera.params.PreviewSize;
import g.p.g.p.g.r.o.callback.CameraFeature;
import media.camera.listener.BoundsListener;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.PreviewListener;
import media.camera.listener.TimedCameraListener;

public class StandInCameraDevice extends MTCamera {

    public static final long FRAME_INTERVAL_MS = 33;

    public final MTCamera.Builder builder;
    public HandlerThread thread;
    public Handler handler;
    public String facing;
    public CameraInfoImpl2 config;
    public SurfaceTexture surfaceTexture;
    public FrameInfo2 displayParams;
    public volatile boolean previewRequested;
    public volatile boolean previewing;
    public volatile boolean held;
    public volatile boolean opening;
    public boolean firstFrameSent;
    public float zoom = 1f;

    public final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!previewing || held || surfaceTexture == null) {
                return;
            }
            queueFrame(surfaceTexture);
            timed();
            cameraHandler().postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public StandInCameraDevice(MTCamera.Builder builder) {
        this.builder = builder;
        this.facing = builder.facing != null ? builder.facing : "FRONT_FACING";
    }

    public final synchronized Handler cameraHandler() {
        if (handler == null) {
            thread = new HandlerThread("MTCameraThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public final Context context() {
        return builder.host == null ? null : builder.host.getContext();
    }

    /** The host's lens of the wanted facing (or its first lens); null when it lists none. */
    public final CameraInfoImpl2 openConfig() {
        Context context = context();
        if (context == null) {
            return null;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraInfoImpl2 first = null;
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                CameraInfoImpl2 info = new CameraInfoImpl2(id, c);
                if (first == null) {
                    first = info;
                }
                if (facing.equals(info.getCameraFacing())) {
                    return withSizes(info);
                }
            }
            return first == null ? null : withSizes(first);
        } catch (Exception e) {
            return null;
        }
    }

    /** The first size the lens lists, else 1280x720 (preview and picture). */
    public final CameraInfoImpl2 withSizes(CameraInfoImpl2 info) {
        info.currentPreviewSize = info.previewSizes.isEmpty() ? new PreviewSize(1280, 720) : info.previewSizes.get(0);
        info.currentPictureSize = info.pictureSizes.isEmpty() ? new PictureSize(1280, 720) : info.pictureSizes.get(0);
        info.currentFlashMode = builder.flashMode;
        info.currentFocusMode = builder.focusMode;
        return info;
    }

    public final ArrayList<CameraFeature> observers() {
        if (builder.nodesServer == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(builder.nodesServer.getObserverList());
    }

    public interface PreviewEvent {
        void send(PreviewListener l);
    }

    public final void dispatch(PreviewEvent event) {
        for (CameraFeature f : observers()) {
            if (f instanceof PreviewListener) {
                event.send((PreviewListener) f);
            }
        }
    }

    /** The camera's time tick (on open and on each frame). */
    public final void timed() {
        long now = SystemClock.uptimeMillis();
        for (CameraFeature f : observers()) {
            if (f instanceof TimedCameraListener) {
                ((TimedCameraListener) f).onCameraTimed(this, now);
            }
        }
    }

    /** Draws one plain frame into the texture and raises its frame event. */
    public final void queueFrame(SurfaceTexture texture) {
        PreviewSize size = config.currentPreviewSize;
        texture.setDefaultBufferSize(size.width, size.height);
        Surface surface = new Surface(texture);
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.DKGRAY);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException ignored) {
            // A texture released meanwhile takes no frame.
        } finally {
            surface.release();
        }
        try {
            Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
            post.setAccessible(true);
            post.invoke(null, new WeakReference<>(texture));
        } catch (Exception ignored) {
            // A host whose texture has no such event gets its frames from the Surface alone.
        }
    }

    public final synchronized void removeFrames() {
        if (handler != null) {
            handler.removeCallbacks(frameTask);
        }
    }

    public final void startFrames() {
        if (previewing && !held && surfaceTexture != null) {
            cameraHandler().removeCallbacks(frameTask);
            cameraHandler().post(frameTask);
        }
    }

    // ---- preview control

    @Override
    public void W3() {
        previewRequested = true;
        opening = true;
        cameraHandler().post(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    config = openConfig();
                    if (config == null) {
                        opening = false;
                        dispatch(new PreviewEvent() {
                            @Override
                            public void send(PreviewListener l) {
                                l.onPreviewError("no camera");
                            }
                        });
                        return;
                    }
                    timed();
                    for (CameraFeature f : observers()) {
                        if (f instanceof BoundsListener) {
                            ((BoundsListener) f).onSizeChanged(config.currentPreviewSize);
                            ((BoundsListener) f).onPositionChanged(config.currentPictureSize);
                        }
                    }
                    for (CameraFeature f : observers()) {
                        if (f instanceof CameraSetupListener) {
                            ((CameraSetupListener) f).onCameraSetup(StandInCameraDevice.this, config);
                        }
                    }
                }
                dispatch(new PreviewEvent() {
                    @Override
                    public void send(PreviewListener l) {
                        l.onPreviewReady();
                    }
                });
                previewing = true;
                firstFrameSent = false;
                opening = false;
                dispatch(new PreviewEvent() {
                    @Override
                    public void send(PreviewListener l) {
                        l.onPreviewStarted();
                    }
                });
                startFrames();
            }
        });
    }

    @Override
    public void X3() {
        previewRequested = false;
        cameraHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!previewing) {
                    return;
                }
                previewing = false;
                removeFrames();
                dispatch(new PreviewEvent() {
                    @Override
                    public void send(PreviewListener l) {
                        l.onPreviewReleased();
                    }
                });
            }
        });
    }

    @Override
    public void o4() {
        final boolean requested = previewRequested;
        X3();
        previewRequested = requested;
        cameraHandler().post(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    return;
                }
                config = null;
                dispatch(new PreviewEvent() {
                    @Override
                    public void send(PreviewListener l) {
                        l.onCameraClosed();
                    }
                });
            }
        });
    }

    @Override
    public void p4() {
        if (previewRequested) {
            W3();
        }
    }

    @Override
    public void w4() {
        held = true;
        removeFrames();
    }

    @Override
    public void x4() {
        if (held) {
            held = false;
            cameraHandler().post(new Runnable() {
                @Override
                public void run() {
                    startFrames();
                }
            });
        }
    }

    @Override
    public void e4(boolean hold) {
        if (hold) {
            w4();
        } else {
            x4();
        }
    }

    @Override
    public void V3() {
        cameraHandler().post(new Runnable() {
            @Override
            public void run() {
                if (previewing && surfaceTexture != null) {
                    queueFrame(surfaceTexture);
                }
            }
        });
    }

    @Override
    public boolean g4() {
        return config != null && previewing;
    }

    @Override
    public boolean f4() {
        return opening;
    }

    @Override
    public void t4(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        startFrames();
    }

    @Override
    public void u4(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture == surfaceTexture) {
            this.surfaceTexture = null;
            removeFrames();
        }
    }

    /** The first frame reached the screen: the listeners hear of it once per preview start. */
    @Override
    public void g() {
        if (firstFrameSent) {
            return;
        }
        firstFrameSent = true;
        dispatch(new PreviewEvent() {
            @Override
            public void send(PreviewListener l) {
                l.onFirstFrameAvailable();
            }
        });
    }

    @Override
    public void z4(FrameInfo2 params) {
        this.displayParams = params;
    }

    @Override
    public CameraConfig c4() {
        return config;
    }

    @Override
    public boolean h4() {
        return "FRONT_FACING".equals(facing);
    }

    @Override
    public Handler Y3() {
        return cameraHandler();
    }

    @Override
    public Handler getCameraHandler() {
        return cameraHandler();
    }

    @Override
    public void postCameraTask(Runnable task) {
        cameraHandler().post(task);
    }

    @Override
    public boolean isCameraOpened() {
        return config != null;
    }

    @Override
    public boolean j4() {
        return config != null;
    }

    @Override
    public boolean k4() {
        return true;
    }

    /** Switches the lens: the preview closes and opens on the other facing. */
    @Override
    public boolean G4() {
        final boolean requested = previewRequested;
        o4();
        facing = "FRONT_FACING".equals(facing) ? "BACK_FACING" : "FRONT_FACING";
        if (requested) {
            W3();
        }
        return true;
    }

    @Override
    public boolean F4(float zoom) {
        this.zoom = zoom;
        return true;
    }

    @Override
    public boolean setZoom(float zoom) {
        return F4(zoom);
    }

    @Override
    public void onDestroy() {
        X3();
        synchronized (this) {
            if (thread != null) {
                thread.quitSafely();
                thread = null;
                handler = null;
            }
        }
    }

    // ---- accepted, change nothing

    @Override
    public boolean i4() {
        return false;
    }

    @Override
    public void C4(String filterName) {
    }

    @Override
    public void c2(boolean lock) {
    }

    @Override
    public void C(boolean lock) {
    }

    @Override
    public void o1(int viewX, int viewY, Rect meteringArea, int focusWidth, int focusHeight,
            boolean forFocus, boolean forMetering, boolean lockAeAfAfterAutoFocus) {
    }

    @Override
    public void k(int x, int y, Rect area, int width, int height, boolean forMetering) {
    }

    @Override
    public Camera.Parameters Z3() {
        return null;
    }

    /** No device parameters to set on a stand-in. */
    @Override
    public CameraApi.ParamsBuilder U3() {
        return null;
    }

    @Override
    public boolean B4(String key) {
        return false;
    }

    @Override
    public boolean A4(int flashFlag) {
        return false;
    }

    @Override
    public boolean D4(PreviewParams params) {
        return false;
    }

    @Override
    public boolean E4(PreviewParams params) {
        return false;
    }

    @Override
    public void H4(boolean enabled, boolean flag) {
    }

    @Override
    public PreviewParams d4() {
        return null;
    }

    @Override
    public boolean e() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View cameraView, Bundle savedInstanceState) {
    }

    @Override
    public void onLayoutCreated(MTCameraLayout layout) {
    }

    @Override
    public void onLayoutChanged(MTCameraLayout layout, Rect surfaceRect, Rect validRect) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void notifyReady(boolean ready) {
    }
}
