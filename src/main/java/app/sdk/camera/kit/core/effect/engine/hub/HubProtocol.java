/*
 * Marker interface with no members; the type parameter only tags implementations.
 */
package app.sdk.camera.kit.core.effect.engine.hub;

public interface HubProtocol<MTRenderController> {
}
