/*
 * Wraps another CameraEventListener and forwards each callback only while enabled is true, so a
 * caller can switch the delegate off without unregistering it. Layout callbacks are the exception:
 * onLayoutCreated and onLayoutChanged always reach the delegate, and onLayoutCreated then raises
 * onCameraReady, which does go through the enabled check. setServer is never forwarded.
 */
package app.camera.listener;

import android.graphics.Rect;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.dispatch.CameraSession;
import graph.nodes.NodeServer;

public class SwitchableCameraListener<InputSourceEventSingleReceiverImpl extends CameraEventListener>
    implements CameraEventListener {

  /**
   * Starts false, so until setEnabled(true) the gated callbacks are dropped, not queued; events
   * missed while disabled are not replayed.
   */
  public boolean enabled;

  public InputSourceEventSingleReceiverImpl delegate;

  public InputSourceEventSingleReceiverImpl getDelegate() {
    return delegate;
  }

  /**
   * The delegate is called without a null check, so it must be non-null before any layout callback
   * arrives.
   */
  public SwitchableCameraListener(InputSourceEventSingleReceiverImpl delegate) {
    this.delegate = delegate;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void onCreate(CameraSession session, Bundle parameters) {
    if (!enabled) {
      return;
    }
    delegate.onCreate(session, parameters);
  }

  @Override
  public void onLayoutCreated(MTCameraLayout layout) {
    delegate.onLayoutCreated(layout);
    // Runs after the delegate's layout call; while disabled, only that layout call gets through
    // and the readiness call is dropped.
    onCameraReady();
  }

  @Override
  public void setServer(NodeServer server) {
    // Ignored
  }

  @Override
  public void onSaveInstanceState(CameraSession session, Bundle parameters) {
    if (!enabled) {
      return;
    }
    delegate.onSaveInstanceState(session, parameters);
  }

  @Override
  public void onStart(CameraSession session) {
    if (!enabled) {
      return;
    }
    delegate.onStart(session);
  }

  @Override
  public void onResume(CameraSession session) {
    if (!enabled) {
      return;
    }
    delegate.onResume(session);
  }

  @Override
  public void onPermissionResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (!enabled) {
      return;
    }
    delegate.onPermissionResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onDestroy(CameraSession session) {
    if (!enabled) {
      return;
    }
    delegate.onDestroy(session);
  }

  @Override
  public void onStop(CameraSession session) {
    if (!enabled) {
      return;
    }
    delegate.onStop(session);
  }

  @Override
  public void onPause(CameraSession session) {
    if (!enabled) {
      return;
    }
    delegate.onPause(session);
  }

  @Override
  public void onCameraReady() {
    if (!enabled) {
      return;
    }
    delegate.onCameraReady();
  }

  @Override
  public void onLayoutChanged(MTCameraLayout layout, Rect previewRect,
      Rect lastPreviewRect) {
    delegate.onLayoutChanged(layout, previewRect, lastPreviewRect);
  }

  @Override
  public void onViewCreated(CameraSession session, Bundle parameters) {
    if (!enabled) {
      return;
    }
    delegate.onViewCreated(session, parameters);
  }
}
