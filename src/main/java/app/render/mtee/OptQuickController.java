/*
 * Applies AI engine params and effect param edits at once on the calling thread, with no queue
 * check or task, unlike OptQueueController; null params are still logged and answered with true.
 */
package app.render.mtee;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import app.ar.callback.EffectParamsCallback;
import app.camera.util2.CameraLog;
import effect.params.EngineParams;

public class OptQuickController extends BaseController {

    public OptQuickController(MteeRender engine) {
        super(engine);
    }

    @Override
    @MainThread
    public boolean editAiEngineParams(EngineParams params) {
        if (params == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEControllerOptQuickImpl", "editMTEEAiEngineParams ignore, the params is null");
            }
            return true;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo("MTEEControllerOptQuickImpl", "editMTEEAiEngineParams:" + params.toString());
        }
        engine.setEngineParams(params);
        return true;
    }

    @Override
    @AnyThread
    public void editParams(@NonNull final EffectParamsCallback callback) {
        // Same engine call that OptQueueController makes once its queue is available.
        engine.editParams(null, callback, false);
    }

}
