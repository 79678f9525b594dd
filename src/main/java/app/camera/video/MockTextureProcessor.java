/*
 * Turns video frames arriving in a SurfaceTexture into a graph render step. When the engine's
 * surface is set up, it creates an external OES texture and a SurfaceTexture and hands them to
 * registered listeners. Each frame arrival raises frameAvailable under lock. process, called with
 * a render request, waits for that flag, latches the frame and draws it into the target
 * framebuffer. setStopped(true) wakes a waiting process so it can return, and onRelease tears the
 * texture and program down.
 */
package app.camera.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import graph.nodes.ServerAwareNode;
import media.camera.listener.FlagListener;
import camera.params.CameraSize;
import app.camera.util2.CameraLog;
import app.runtime.task.Task;
import app.camera.lib.media.render.engine.EngineConstants;
import app.camera.lib.media.render.engine.FrameBufferState;
import app.camera.lib.media.render.engine.TextureProgram;
import g.p.g.p.t.buffer.state.Framebuffer;
import media.egl.queue.EngineListener;
import app.camera.lib.media.render.engine.listener.provider.EngineProvider;
import lib.camera.core.media.render.arch.detect.source.FrameTarget;
import lib.camera.core.media.render.arch.detect.source.RenderRequest;
import app.gl.config.EglFactory;
import render.util.GlTextureUtils;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(21)
public class MockTextureProcessor extends ServerAwareNode implements FlagListener, VideoHost
{
    public final List<VideoSurfaceListener> listeners;
    public Handler handler;
    /**
     * Volatile because setStopped writes it from another thread; together with a notify, it is the
     * only way besides a frame to end the wait in process.
     */
    public volatile boolean stopped = false;
    public SurfaceTexture surfaceTexture;
    /**
     * Guarded by lock: FrameAvailableListener sets it true, and process consumes it by resetting
     * it to false. Several frames that arrive before process runs collapse into one true, so
     * process draws only the latest latched image.
     */
    public boolean frameAvailable;
    public TextureProgram renderer;
    public int[] textureIds;
    public boolean enabled;
    public final Object lock = new Object();
    public final EngineListener textureListener = new EngineListener()
    {
        @Override
        public void onStart()
        {
        }

        @Override
        public void onSurfaceChanged(EglFactory state)
        {
            synchronized (lock)
            {
                // Clears any frame signal left from before the surface was set, so process waits
                // for a frame from the current texture.
                frameAvailable = false;
            }
            if (CameraLog.isEnabled())
            {
                CameraLog.logVerbose("VideoMockInputTextureProcessor", "[LifeCycle] initVideoSurfaceTexture");
            }
            // The texture is built only once; later surface changes keep the existing
            // SurfaceTexture until onRelease clears it.
            if (surfaceTexture == null)
            {
                textureIds = new int[1];
                GlTextureUtils.genExternalTextures(textureIds);
                surfaceTexture = new SurfaceTexture(textureIds[0]);
                final FrameAvailableListener frameListener = new FrameAvailableListener();
                // The handler is read only when the texture is created, so calling setHandler
                // afterwards does not move frame callbacks off the thread chosen here.
                surfaceTexture.setOnFrameAvailableListener(frameListener, handler == null ? new Handler(Looper.getMainLooper()) : handler);
                // Iterated under the same lock that addSurfaceTextureListener takes, so the list
                // cannot change mid-loop.
                synchronized (listeners)
                {
                    if (!listeners.isEmpty())
                    {
                        if (CameraLog.isEnabled())
                        {
                            CameraLog.logVerbose("VideoMockInputTextureProcessor", "surfaceTextureCreated");
                        }
                        for (int m = listeners.size(), i = 0; i < m; i++)
                        {
                            listeners.get(i).onSurfaceAvailable(surfaceTexture);
                        }
                    }
                }
            }
        }

        @Override
        public void onRelease()
        {
            if (CameraLog.isEnabled())
            {
                CameraLog.logVerbose("VideoMockInputTextureProcessor", "deleteSurfaceTexture");
            }
            if (surfaceTexture != null)
            {
                // Listeners hear onSurfaceDestroyed before the texture is released, while it is
                // still valid.
                synchronized (listeners)
                {
                    if (!listeners.isEmpty())
                    {
                        for (int i = 0, m = listeners.size(); i < m; i++)
                        {
                            listeners.get(i).onSurfaceDestroyed();
                        }
                    }
                }
                surfaceTexture.release();
                surfaceTexture = null;
                GLES20.glDeleteTextures(1, textureIds, 0);
            }
            if (renderer != null)
            {
                renderer.release();
                renderer = null;
            }
        }
    };
    public final float[] transformMatrix = new float[16];
    public EngineProvider engineProvider;
    public final CameraSize textureSize = new CameraSize();

    public MockTextureProcessor(EngineProvider engineProvider)
    {
        listeners = new ArrayList<>();
        this.engineProvider = engineProvider;
    }

    /**
     * Setting true wakes a thread waiting in process so it returns false. Setting false sends no
     * notify, so the next wait lasts until a frame arrives.
     */
    public void setStopped(boolean stopped)
    {
        this.stopped = stopped;
        if (stopped)
        {
            synchronized (lock)
            {
                lock.notify();
            }
        }

    }

    /**
     * Runs action on the engine's thread when the provider is available; otherwise the action is
     * dropped, logged, and false is returned.
     */
    public boolean postAction(Task action)
    {
        if (engineProvider.isAvailable())
        {
            engineProvider.post(action);
            return true;
        }
        CameraLog.logInfo("VideoMockInputTextureProcessor", "want to post action:" + null + ",mEngineProvider is not available");
        return false;
    }

    @Override
    public boolean process(RenderRequest request, FrameTarget target)
    {
        if (renderer == null)
        {
            // The program is created lazily inside process, where a GL context is current, and
            // recreated after onRelease nulls it.
            renderer = new TextureProgram(0);
        }
        request.mFrameBufferState.bind();
        // block until a new video frame arrives or processing is stopped
        synchronized (lock)
        {
            // The loop re-checks after every wake, so a spurious wakeup or a caught interrupt
            // keeps waiting instead of drawing an old frame.
            while (!frameAvailable && !stopped)
            {
                try
                {
                    lock.wait();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            frameAvailable = false;
            // The flag is consumed even when stopping, and stop wins over a pending frame: process
            // returns false without drawing.
            if (stopped)
            {
                return false;
            }
        }
        // The new frame is latched once it has arrived, so this draw shows it.
        SurfaceTexture texture = surfaceTexture;
        if (texture != null)
        {
            try
            {
                // updateTexImage latches the newest frame into the external texture. A failure is
                // printed, and the draw below still runs with whatever the texture last held.
                texture.updateTexImage();
            } catch (RuntimeException exception)
            {
                exception.printStackTrace();
            }
            texture.getTransformMatrix(transformMatrix);
        }

        FrameBufferState state = request.mFrameBufferState;
        int[] ids = textureIds;
        Framebuffer framebuffer = target.renderer;
        state.bind();
        // Draws the external OES texture into the target's framebuffer, with an identity vertex
        // matrix and the SurfaceTexture's texture transform just read.
        renderer.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, ids,
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, framebuffer.getFramebufferId(),
                EngineConstants.IDENTITY_MATRIX, transformMatrix);
        return true;
    }



    public void addSurfaceTextureListener(VideoSurfaceListener listener)
    {
        if (CameraLog.isEnabled())
        {
            CameraLog.logVerbose("VideoMockInputTextureProcessor", "addSurfaceTextureListener");
        }
        synchronized (listeners)
        {
            if (listeners.contains(listener))
            {
                if (CameraLog.isEnabled())
                {
                    CameraLog.logVerbose("VideoMockInputTextureProcessor", "stListener is exist, ignore.");
                }
                return;
            }
            listeners.add(listener);
            SurfaceTexture texture = surfaceTexture;
            if (texture != null)
            {
                // A listener added after the texture exists is told about it at once, while the
                // listeners lock is held.
                listener.onSurfaceAvailable(texture);
            }
        }
    }

    public void setHandler(Handler ref)
    {
        this.handler = ref;
    }

    @Override
    public boolean onFlagChanged(boolean flag)
    {
        return enabled;
    }

    public static boolean setFrameAvailable(MockTextureProcessor imp, boolean value)
    {
        return imp.frameAvailable = value;
    }

    /**
     * Runs on the handler chosen in onSurfaceChanged. It only raises the flag and wakes process,
     * leaving the texture update itself to the drawing thread.
     */
    public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener
    {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture)
        {
            synchronized (lock)
            {
                MockTextureProcessor.setFrameAvailable(MockTextureProcessor.this, true);
                lock.notify();
            }
        }
    }

}
