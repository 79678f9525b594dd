/*
 * Keeps a DetectParams object in step with the render engine's surface: engineListener creates it
 * when the surface changes and releases it when the engine releases. The lifecycle callbacks do
 * nothing except onDestroy, which detaches engineListener from engine when listenerAttached is
 * set. onEventBegin clears the pendingReset flag when an event starts.
 */
package app.camera.shutter;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import app.camera.dispatch.CameraSession;
import graph.nodes.EventListenerNode;
import graph.nodes.ServerAwareNode;
import media.camera.listener.LifecycleEventHandler;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import render.engine.DetectParams;
import media.egl.queue.EngineListener;
import media.egl.queue.EngineSource;
import render.engine.listener.TaskListener;
import app.gl.config.EglFactory;

import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ShutterCaptureManager extends ServerAwareNode implements LifecycleEventHandler,
    EventListenerNode {

  /**
   * Volatile, so a reference written on one thread is seen by reads on other threads.
   */
  public volatile TaskListener engine;
  public volatile EngineSource renderContext;
  public DetectParams texturePrograms;

  /**
   * onDestroy removes engineListener only when this is true, so it has to be set whenever the
   * listener is added to engine.
   */
  public boolean listenerAttached;
  public final AtomicBoolean pendingReset = new AtomicBoolean(false);

  @Override
  public void onCreate(CameraSession session, Bundle parameters) {
    // Ignored
  }

  @Override
  public void onSaveInstanceState(CameraSession session, Bundle parameters) {
    // Ignored
  }

  @Override
  public void onStart(CameraSession session) {
    // Ignored
  }

  /**
   * Needs a non-null renderContext; in this class it is called only inside CameraLog-enabled
   * branches, so with logging off it is never reached.
   */
  public final boolean isOnRenderThread() {
    return renderContext.getRenderEngine().isCurrentThread();
  }

  @Override
  public void onResume(CameraSession session) {
    // Ignored
  }

  @Override
  public void onDestroy(CameraSession session) {
    if (listenerAttached) {
      if (CameraLog.isEnabled()) {
        CameraLog.logVerbose("ShutterCaptureManager", "remove engine listener");
      }
      engine.removeEngineListener(engineListener);
    }
  }

  @Override
  public void onStop(CameraSession session) {
    // Ignored
  }

  @Override
  public void onPause(CameraSession session) {
    // Ignored
  }

  @Override
  public void onViewCreated(CameraSession session, Bundle parameters) {
    // Ignored
  }

  @Override
  public void onEventBegin(String type, int cameraId) {
    // Locking on the flag makes the check, the log and the clear one step with respect to any
    // other code that synchronizes on pendingReset.
    synchronized (pendingReset) {
      if (pendingReset.get() && CameraLog.isEnabled()) {
        CameraLog.logVerbose("ShutterCaptureManager", "on active reset status");
      }
      pendingReset.set(false);
    }
  }

  public final void releaseGLContext() {
    if (CameraLog.isEnabled()) {
      CameraLog.logVerbose("ShutterCaptureManager", "onReleaseGLContext isCurrOnRenderThread:" + this
          .isOnRenderThread());
    }
    // Nulling after release makes a second release do nothing and lets the next prepareGLContext
    // build a new instance.
    if (texturePrograms != null) {
      texturePrograms.release();
      texturePrograms = null;
    }
  }

  public final void prepareGLContext() {
    if (CameraLog.isEnabled()) {
      CameraLog.logVerbose("ShutterCaptureManager", "onPrepareGLContext isCurrOnRenderThread:" + this
          .isOnRenderThread());
    }
    // Builds a DetectParams only when none exists; a repeated surface change keeps the current one
    // and just logs.
    if (texturePrograms == null) {
      this.texturePrograms = new DetectParams(1);
    } else {
      if (DebugLog2.isEnabled()) {
        DebugLog2.log("ShutterCaptureManager", "runPrepare mTexturePrograms is not null", Boolean.valueOf(true));
      }
    }
  }

  @Override
  public void onEventEnd(String type, int cameraId) {

  }

  @Override
  public void onReset() {
    // Ignored
  }

  public void addCaptureCallback(CaptureCallback callback) {

  }

  /**
   * Created once with this object, so onDestroy removes the very instance that was handed to
   * engine.
   */
  public final EngineListener engineListener = new EngineListener() {
    @Override
    public void onSurfaceChanged(EglFactory event) {
      prepareGLContext();
    }

    @Override
    public void onRelease() {
      releaseGLContext();
    }

    @Override
    public void onEngineStart() {
      // Ignored
    }
  };


}
