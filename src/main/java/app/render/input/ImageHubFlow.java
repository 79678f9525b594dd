package app.render.input;

/**
 * The sub pipeline that PipelineBuilder.setUseSubPipeline(true) builds: the same pipeline under
 * the name "ImageHub-".
 */
public class ImageHubFlow extends CameraHubPipeline {

    public ImageHubFlow(PipelineBuilder builder) {
        super("ImageHub-", builder);
    }
}
