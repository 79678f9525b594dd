/*
 * Abstract handle to an EGL surface, with an empty sentinel state that clear restores.
 */
package app.gl.config;

public abstract class RenderSurface {
    abstract public void clear();

    abstract public boolean isNoSurface();
}
