package app.render.input;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.camera.util2.CameraLog;
import app.render.frame.FrameSession;
import app.render.frame.TextureData;
import app.runtime.task.Task;
import render.engine.EngineConstants;
import render.engine.frame.CameraRenderer;
import render.engine.listener.TaskListener;
import render.util.GlTextureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's input renderer: on its engine thread it makes the external texture and the
 * SurfaceTexture that the camera previews into, tells the binders when that texture comes and goes,
 * and turns each preview frame the texture receives into a frame of the pipeline.
 */
public class CameraInputEngine extends CameraRenderer {

    /** Told when the preview texture is made (GL ready) and when it goes (GL released). */
    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed();
    }

    public final List<SurfaceTextureListener> surfaceListeners = new ArrayList<>();
    public final int[] textureIds = new int[1];
    public final float[] transform = new float[16];
    public SurfaceTexture surfaceTexture;

    public CameraInputEngine(TaskListener engineControl, int produceMaxCount) {
        super(engineControl, produceMaxCount);
    }

    @Override
    public String getName() {
        return "CameraInputEngine";
    }

    /** A listener added while the texture exists hears of it at once. */
    public void addSurfaceTextureListener(SurfaceTextureListener listener) {
        SurfaceTexture texture;
        synchronized (surfaceListeners) {
            if (surfaceListeners.contains(listener)) {
                return;
            }
            surfaceListeners.add(listener);
            texture = surfaceTexture;
        }
        if (texture != null) {
            listener.onSurfaceTextureCreated(texture);
        }
    }

    public void removeSurfaceTextureListener(SurfaceTextureListener listener) {
        synchronized (surfaceListeners) {
            surfaceListeners.remove(listener);
        }
    }

    public final List<SurfaceTextureListener> getSurfaceListeners() {
        synchronized (surfaceListeners) {
            return new ArrayList<>(surfaceListeners);
        }
    }

    @Override
    public void init() {
        super.init();
        GlTextureUtils.genTextures(textureIds, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
        SurfaceTexture texture = new SurfaceTexture(textureIds[0]);
        // Each preview frame the camera queues becomes one pipeline frame.
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                renderFrame();
            }
        });
        synchronized (surfaceListeners) {
            surfaceTexture = texture;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "surface texture created, texture:" + textureIds[0]);
        }
        for (SurfaceTextureListener l : getSurfaceListeners()) {
            l.onSurfaceTextureCreated(texture);
        }
    }

    @Override
    public void release() {
        SurfaceTexture texture;
        synchronized (surfaceListeners) {
            texture = surfaceTexture;
            surfaceTexture = null;
        }
        if (texture != null) {
            for (SurfaceTextureListener l : getSurfaceListeners()) {
                l.onSurfaceTextureDestroyed();
            }
            texture.setOnFrameAvailableListener(null);
            texture.release();
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
        }
        super.release();
    }

    /** Handles one frame on the engine thread. */
    @Override
    public void renderFrame() {
        queueTask(new Task(Task.frameAvailableLabel) {
            @Override
            public void execute() {
                frameTrigger.trigger();
            }
        });
    }

    /** Asks for one more frame from the texture's last image (a paused preview). */
    public void postUpdateFrame() {
        renderFrame();
    }

    public void requestRender() {
        renderFrame();
    }

    /**
     * Latches the camera's newest image into the texture, then lets the base class take the
     * capture path when a capture is pending.
     */
    @Override
    public boolean updateTexture() {
        SurfaceTexture texture = surfaceTexture;
        if (texture != null) {
            texture.updateTexImage();
            texture.getTransformMatrix(transform);
        }
        return super.updateTexture();
    }

    @Override
    public void prepareFrameData(FrameSession session) {
        super.prepareFrameData(session);
        TextureData textureData = session.frameInfo.textureData;
        textureData.textureIds = new int[]{textureIds[0]};
        textureData.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        textureData.coords = transform;
        textureData.matrix = EngineConstants.VERTEX_MATRIX;
        session.hasData = true;
        session.hasTexture = true;
    }
}
