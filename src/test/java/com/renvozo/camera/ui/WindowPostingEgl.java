package com.renvozo.camera.ui;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the device's EGL as far as window surfaces go: each window surface is its own
 * handle, and a buffer swap posts the frame to the window, as a GPU does. An ImageReader's window
 * then hears of a new image (the camera hub's frame detection reads the rendered frame there), and
 * a window reports the size the window system gave it.
 */
@Implements(EGL14.class)
public class WindowPostingEgl extends ShadowEGL14 {
    private static final AtomicLong handles = new AtomicLong(1000);
    private static final Map<EGLSurface, Object> windows = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win, int[] attribs, int offset) {
        EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class,
                ReflectionHelpers.ClassParameter.from(long.class, handles.incrementAndGet()));
        if (win != null) {
            windows.put(surface, win);
        }
        return surface;
    }

    /** The size the window system gave the windows (one screen: every window has it). */
    public static volatile int windowWidth;
    public static volatile int windowHeight;

    @Implementation
    protected static boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value, int offset) {
        if (attribute == EGL14.EGL_WIDTH) {
            value[offset] = windows.containsKey(surface) ? windowWidth : 0;
        } else if (attribute == EGL14.EGL_HEIGHT) {
            value[offset] = windows.containsKey(surface) ? windowHeight : 0;
        }
        return true;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = windows.get(surface);
        if (window != null && window.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
            ((Surface) window).unlockCanvasAndPost(((Surface) window).lockCanvas(null));
        }
        return true;
    }
}
