/*
 * Empty base type that lets EGL10 and EGL14 context holders pass through EglFactory
 * interchangeably.
 */
package app.gl.config;

public abstract class ContextBase {
}
