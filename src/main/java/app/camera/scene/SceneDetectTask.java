/*
 * Runs one scene recognition pass on the recognizer's worker thread for a frame copied by the
 * Provider. On first use it lazily builds the engine manager, the engine frame and the default
 * option, then keeps them on the SceneRecognizer so later tasks reuse them. It fills the engine
 * frame from the copy, pushes the option, runs detection and hands the result to the callback.
 */
package app.camera.scene;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;

import app.ai.engine.component.DetectorFrameState;
import ai.util.DetectorFrameUtil;
import app.camera.util2.CameraLog;
import app.detector.base.BaseDetector;
import app.detector.base.Detector;
import app.detector.imagerecognition.ImageRecognitionDetector;
import app.runtime.task.Task;
import g.p.g.p.t.buffer.state.FrameInfo2;

public class SceneDetectTask extends Task {
    public final SceneRecognizer recognizer;
    public final FrameInfo2 sceneContext;

    public SceneDetectTask(SceneRecognizer sceneRecognizer, String postasyncdetect, FrameInfo2 data) {
        super(postasyncdetect);
        recognizer = sceneRecognizer;

        sceneContext = data;
    }

    @Override
    public void execute() {
        try {
            // onDestroy clears running before the release is posted, so a task already queued
            // behind it returns here instead of rebuilding the engine.
            if (!recognizer.running) {
                CameraLog.logVerbose("MTSceneRecognitionDetectorIndependentAiEngineImpl",
                        "handle detect ignore, has stopped working");
                return;
            }
            // The engine is built on the worker thread, the only thread that uses or releases it,
            // and ReleaseTask nulls it again.
            if (recognizer.engineManager == null) {
                MTAiEngineManager.MTAiEngineConfig config = new MTAiEngineManager.MTAiEngineConfig(2);
                config.setName("MTCameraHub-Scene");
                config.setComponentConfig(recognizer.config);
                config.setExcludeHeavy(true);
                config.setShared(false);
                config.setGpuPrefer(true);
                recognizer.engineManager = config.build();
            }
            if (recognizer.engineFrame == null) {
                recognizer.engineFrame = new MTAiEngineFrame();
            }
            // A lookup that returns anything other than an ImageRecognitionDetector, including
            // null, skips to the verbose log branch.
            Detector detector = recognizer.engineManager.getDetector("[MTHubAi]imageRecognitionDetector");
            if (detector instanceof ImageRecognitionDetector) {
                BaseDetector d = (ImageRecognitionDetector) detector;
                // The default option is created once and then changed in place on each run.
                if (recognizer.recognitionOption == null) {
                    recognizer.recognitionOption = (MTImageRecognitionOption) d.createDefaultOption();
                }
                // detectResult is reset each run so that no state from the previous frame reaches
                // the callback.
                recognizer.detectResult.reset();
                recognizer.detectResult.setPending(sceneContext.mirrored);

                MTImageRecognitionOption option = recognizer.recognitionOption;
                if (recognizer.callback != null) {
                    option.option |= 1L;
                    option.deviceType = 1;
                }
                DetectorFrameUtil.INSTANCE.fillColorFrame(sceneContext,
                        recognizer.engineFrame, true);
                // The option has to be pushed after the bits are set, otherwise this run would
                // still use the old values.
                d.updateOption(recognizer.recognitionOption);

                MTAiEngineResult aiEngineResult = recognizer.engineManager
                        .runDetect(recognizer.engineFrame, false, null);
                // When the engine returns no result, the callback still gets called, with null.
                MTImageRecognitionResult result =
                        aiEngineResult != null ? aiEngineResult.imageRecognitionResult : null;
                DetectorFrameState arg = recognizer.detectResult;
                DetectorBase.Callback callback = recognizer.callback;
                if (callback != null) {
                    callback.onRecognized(result, arg);
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MTSceneRecognitionDetectorIndependentAiEngineImpl",
                            "detector is null");
                }
            }
        } catch (Exception e) {
            CameraLog.logException("MTSceneRecognitionDetectorIndependentAiEngineImpl", e);
        } finally {
            // The frame copy is reset on every path, including early returns and exceptions,
            // because it belongs to this task alone.
            sceneContext.reset();
        }
    }
}
