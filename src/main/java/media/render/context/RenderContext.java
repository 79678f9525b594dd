package media.render.context;

/**
 * The scene recognition setup a camera hub is given (HubOptions.getSceneConfig); the recognizer
 * it builds (CaptureRenderer) prepares it once its detectors are added.
 */
public interface RenderContext {
    void prepare();
}
