/*
 * Holds one EGL14 surface handle for EglHelper14, with EGL_NO_SURFACE as the empty state; clear
 * forgets the handle without destroying it, and isNoSurface lets ManagedSurface permit another
 * createSurface.
 */
package egl.surface.egl14;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

import app.gl.config.RenderSurface;

@TargetApi(17)
public class EglSurface14 extends RenderSurface {
  public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

  @Override
  public boolean isNoSurface(){
    return eglSurface == EGL14.EGL_NO_SURFACE;
  }

  @Override
  public void clear(){
    eglSurface =  EGL14.EGL_NO_SURFACE;
  }

  public EGLSurface getEglSurface() {
    return eglSurface;
  }

  public EglSurface14(){

  }

  public EglSurface14(EGLSurface eglSurface) {
    this.eglSurface = eglSurface;
  }
}
