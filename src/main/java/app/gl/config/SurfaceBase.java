/*
 * Empty base type with no members, extended by ManagedSurface.
 */
package app.gl.config;

public abstract class SurfaceBase {
}
