package app.camera.encode.buffer;

/**
 * Marker interface.
 */
public interface FrameMarker {
}
