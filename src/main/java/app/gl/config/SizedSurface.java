/*
 * ManagedSurface whose offscreen surface of a fixed size is created at construction and freed by
 * release.
 */
package app.gl.config;

public class SizedSurface extends ManagedSurface {
    public SizedSurface(EglFactory eglHelper, int width, int height) {
        super(eglHelper);
        createSurface(width, height);
    }

    public void release() {
        destroy();
    }
}
