package app.camera.config;

/**
 * Technical switches of a camera hub, handed to its preview options when the hub is built.
 */
public class TechnicalOptions {
}
