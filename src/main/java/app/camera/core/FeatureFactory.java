/*
 * Creates optional feature objects: a CaptureRenderer built from a RenderContext, and an
 * adjustment UI factory. Each construction is wrapped in a catch of any Throwable. A failure logs
 * a warning and returns null, so callers must handle a null result.
 */
package app.camera.core;

import com.renvozo.library.media.camera.adjust.ui.MTMediaAdjustUiFactory;

import media.render.context.RenderContext;
import app.camera.pipeline.CaptureRenderer;
import app.camera.stage.SceneStage;
import app.camera.util2.CameraLog;

public class FeatureFactory {

    // Construct an instance of the intelligent recognition module
    public CaptureRenderer createSceneRecognizer(RenderContext sceneConfig) {
        CaptureRenderer recognizer = null;
        // Any Throwable, including a class-loading error, leaves recognizer null.
        try {
            recognizer = new CaptureRenderer(sceneConfig);
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance", "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/hub/detector/recognition/MTSceneRecognitionControllerFactory");
        }
        return recognizer;
    }

    // Construct a parameter adjustment interface
    public SceneStage createAdjustUi() {
        SceneStage factory = null;
        // Same pattern as above: a failure leaves factory null and returns it.
        try {
            factory = new MTMediaAdjustUiFactory();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance", "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/adjust/ui/MTMediaAdjustUiFactory");
        }

        return factory;
    }
}
