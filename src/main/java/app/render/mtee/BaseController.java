/*
 * Adapts the Controller interface onto a MteeRender, passing makeup, overlay, output, callback and
 * enable calls straight to the engine and reporting true for the boolean ones. Material apply, add
 * and clear calls follow one pattern. An inactive engine rejects the call with false. Otherwise
 * the config is snapshotted, and when engine.isControllerActive() is false the call is posted with
 * postControllerTask as a Task that runs the same method again. True therefore means accepted or
 * queued, not completed; results reach the caller only through the listener. Subclasses supply
 * editAiEngineParams and editParams.
 */
package app.render.mtee;

import androidx.annotation.NonNull;

import com.renvozo.mtee.callback.MTEECallback;

import app.ar.callback.DataRequireCallback;
import app.ar.callback.MaleMakeupCallback;
import app.ar.callback.OptionParamsCallback;
import app.ar.listener.ArDataListener;
import app.camera.util2.CameraLog;
import app.runtime.task.Task;
import effect.params.EngineParams;
import effect.params.MaterialConfig;

public abstract class BaseController implements Controller {

    /**
     * Render engine that every call is forwarded to; it is fixed for this controller's lifetime
     * and can be shared with other holders.
     */
    public final MteeRender engine;

    public BaseController(MteeRender engine) {
        this.engine = engine;
    }

    @Override
    public boolean setConfig(@NonNull MaleMakeupCallback config) {
        // The callback goes to the engine's male makeup option editor, and true is returned
        // unconditionally, as setOverlay and setOutput also do.
        engine.editMaleMakeupOptionParams(config);
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        engine.setEnabled(enabled);
    }

    @Override
    public EngineParams getEffectParams() {
        return engine.getEngineParams();
    }

    @Override
    public void setCallback(MTEECallback callback) {
        engine.addMteeCallback(callback);
    }

    @Override
    public boolean setOverlay(@NonNull OptionParamsCallback overlay) {
        engine.editOptionParams(overlay);
        return true;
    }

    @Override
    public boolean clearAll() {
        // Clears every material with no listener, so the caller learns only whether the request
        // was accepted or queued.
        return clearMaterialsWith(null);
    }

    @Override
    public boolean setOutput(@NonNull DataRequireCallback output) {
        engine.editPublicConfig(output);
        return true;
    }

    @Override
    public boolean applyMaterial(MaterialConfig config, final ArDataListener listener) {
        // The posted task re-enters this method and repeats this check, so a request queued while
        // active is dropped if the engine turned inactive before the task ran.
        if (!engine.isActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTEEBaseController", "[AppMsg][ChangeMaterial]applyMaterial ignore, the curr ctrl is inactive");
            }
            return false;
        }

        // Snapshot into a fresh MaterialConfig so the queued or direct request works on its own
        // instance rather than on the caller's object.
        final MaterialConfig copy = new MaterialConfig();
        copy.copyFrom(config);

        // Off the controller thread the snapshot is captured by a Task that calls this method
        // again; the re-entry repeats both checks before it can reach engine.applyMaterial.
        if (!engine.isControllerActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEBaseController", "[ChangeMaterial]applyMaterial in work thread, post to opt thread");
            }
            engine.postControllerTask(new Task("EE-applyMaterial") {
                @Override
                public void execute() {
                    applyMaterial(copy, listener);
                }
            });
            return true;
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTEEBaseController", "[AppMsg][ChangeMaterial]applyMaterial in opt thread:" + copy.toString());
        }
        engine.applyMaterial(copy, listener);
        return true;
    }

    @Override
    public boolean addMaterial(MaterialConfig config, final ArDataListener listener) {
        if (!engine.isActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTEEBaseController", "[AppMsg][ChangeMaterial]addMaterial ignore, the curr ctrl is inactive");
            }
            return false;
        }

        final MaterialConfig copy = new MaterialConfig();
        copy.copyFrom(config);

        if (!engine.isControllerActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEBaseController", "[ChangeMaterial]addMaterial in work thread, post to opt thread");
            }
            engine.postControllerTask(new Task("EE-addMaterial") {
                @Override
                public void execute() {
                    addMaterial(copy, listener);
                }
            });
            return true;
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTEEBaseController", "[AppMsg][ChangeMaterial]addMaterial in opt thread:" + copy.toString());
        }
        engine.addMaterial(copy, listener);
        return true;
    }

    @Override
    public boolean applyMaterial(MaterialConfig config) {
        // Overload with no listener, so completion is not reported back.
        return applyMaterial(config, null);
    }

    @Override
    public boolean clearMaterial(MaterialConfig config, final ArDataListener listener) {
        if (!engine.isActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEBaseController", "[AppMsg][ChangeMaterial]clearMaterial ignore, the curr ctrl is inactive");
            }
            return false;
        }

        final MaterialConfig copy = new MaterialConfig();
        copy.copyFrom(config);

        if (!engine.isControllerActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEBaseController", "[ChangeMaterial]clearMaterial in work thread, post opt thread");
            }
            engine.postControllerTask(new Task("EE-clearMaterial") {
                @Override
                public void execute() {
                    clearMaterial(copy, listener);
                }
            });
            return true;
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTEEBaseController", "[AppMsg][ChangeMaterial]clearMaterial in opt thread:" + copy.toString());
        }
        engine.clearMaterial(copy, listener);
        return true;
    }

    /**
     * Removes all materials via engine.clearAllMaterials using the same inactive-reject and repost
     * flow; with no config to snapshot, only the listener is carried into the task.
     */
    public boolean clearMaterialsWith(final ArDataListener listener) {
        if (!engine.isActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEBaseController", "[AppMsg][ChangeMaterial]clearMaterial ignore, the curr ctrl is inactive");
            }
            return false;
        }

        if (!engine.isControllerActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEEBaseController", "[ChangeMaterial]clearMaterial in work thread, post to opt thread");
            }
            engine.postControllerTask(new Task("EE-clearMaterial") {
                @Override
                public void execute() {
                    clearMaterialsWith(listener);
                }
            });
            return true;
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTEEBaseController", "[AppMsg][ChangeMaterial]clearMaterial in opt thread");
        }
        engine.clearAllMaterials(listener);
        return true;
    }

}
