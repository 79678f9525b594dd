/*
 * Relays camera session lifecycle, layout and permission callbacks to one MTCamera, dropping the
 * CameraSession argument. onResume, onPause and setServer do nothing.
 */
package app.camera.listener;

import android.graphics.Rect;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.dispatch.CameraSession;
import graph.nodes.NodeServer;

public class CameraEventForwarder implements CameraEventListener {

  /**
   * Stays null until setCamera receives a non-null camera; every forwarding method dereferences
   * it, so setCamera must run first.
   */
  public MTCamera camera;

  /**
   * A null argument is ignored, so the camera set earlier stays in place rather than being
   * cleared.
   */
  public void setCamera(@Nullable MTCamera camera) {
    if (camera != null) {
      this.camera = camera;
    }
  }

  @Override
  public void onCreate(CameraSession session, Bundle parameters) {
    camera.onCreate(parameters);
  }

  @Override
  public void onLayoutCreated(MTCameraLayout layout) {
    camera.onLayoutCreated(layout);
  }

  @Override
  public void onLayoutChanged(MTCameraLayout layout, Rect previewRect,
      Rect lastPreviewRect) {
    camera.onLayoutChanged(layout, previewRect, lastPreviewRect);
  }

  @Override
  public void setServer(NodeServer server) {
    // Ignored
  }

  @Override
  public void onSaveInstanceState(CameraSession session, Bundle parameters) {
    camera.onSaveInstanceState(parameters);
  }

  @Override
  public void onStart(CameraSession session) {
    camera.onStart();
  }

  @Override
  public void onResume(CameraSession session) {
    // Ignored
  }

  @Override
  public void onPermissionResult(int requestCode, String[] permissions,
      int[] grantResults) {
    camera.onPermissionResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onDestroy(CameraSession session) {
    camera.onDestroy();
  }

  @Override
  public void onStop(CameraSession session) {
    camera.onStop();
  }

  @Override
  public void onPause(CameraSession session) {
    // Ignored
  }

  @Override
  public void onCameraReady() {
    // Always passes false to notifyReady.
    camera.notifyReady(false);
  }

  @Override
  public void onViewCreated(CameraSession session, Bundle parameters) {
    // Passes null as the first argument, keeping only the parameters bundle.
    camera.onViewCreated(null, parameters);
  }
}
