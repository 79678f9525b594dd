package media.render.context;

/**
 * Setup of an image hub (ImageHub.ImageHubBuilder.setHubConfig): mode 0 keeps the hub's input state
 * and caches the preview, mode 1 builds the hub disabled; the output mode of the image output
 * controller; screen orientation 1 flips the input; and the optional scene recognition setup.
 */
public class ImageConfig {
    public int mode;
    public int outputMode;
    public int screenOrientation;
    public RenderContext sceneRecognizerConfig;

    public int getMode() {
        return mode;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public RenderContext getSceneRecognizerConfig() {
        return sceneRecognizerConfig;
    }
}
