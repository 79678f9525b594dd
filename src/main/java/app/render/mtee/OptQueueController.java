/*
 * Routes AI engine params and effect param edits through the engine's task queue. When
 * engine.isQueueAvailable() is false, the call is wrapped in a Task and submitted, and that task
 * re-enters the same method to repeat the check before acting. Material operations come unchanged
 * from BaseController.
 */
package app.render.mtee;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import app.ar.callback.EffectParamsCallback;
import app.camera.util2.CameraLog;
import app.runtime.task.Task;
import effect.params.EngineParams;

public class OptQueueController extends BaseController {

    public OptQueueController(MteeRender engine) {
        super(engine);
    }

    @Override
    @MainThread
    public boolean editAiEngineParams(EngineParams params) {
        // Null params are logged and reported as true, with no task submitted.
        if (params == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEControllerOptQueueImpl", "editMTEEAiEngineParams ignore, the params is null");
            }
            return true;
        }

        // Submission returns true at once; the task holds the caller's params object with no copy,
        // so any edits made before it runs are what setEngineParams receives.
        if (!engine.isQueueAvailable()) {
            engine.submitTask(
                new Task("EE-aiEngineParams") {
                    @Override
                    public void execute() {
                        editAiEngineParams(params);
                    }
                }
            );
            return true;
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logInfo("MTEEControllerOptQueueImpl", "editMTEEAiEngineParams:" + params.toString());
        }
        engine.setEngineParams(params);
        return true;
    }

    @Override
    @AnyThread
    public void editParams(@NonNull final EffectParamsCallback callback) {
        if (!engine.isQueueAvailable()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEControllerOptQueueImpl", "[EditParams][AppMsg]editParams post to gl thread");
            }
            engine.submitTask(
                new Task("EE-editParams") {
                    @Override
                    public void execute() {
                        editParams(callback);
                    }
                }
            );
            return;
        }

        // The first argument is null and the flag false, the same call OptQuickController makes.
        engine.editParams(null, callback, false);
    }

}
