package app.camera.config.selector;

/**
 * Selects the video that stands in for the camera (the hub's video mock source). The camera screen
 * sets none, so its hub builds no mock source.
 */
public class SelectorConfig {
}
