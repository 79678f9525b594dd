/*
 * Turns a requested material configuration into per-key engine calls on MTEEInterface, and later
 * commits them with applyConfig. loadMaterial copies the request and posts a task to the task
 * queue. Under the environment's GL lock, that task diffs the request against the environment's
 * loaded config through applyDiff, which routes each key through applyConfigItem or deleteConfig
 * to changeConfig and keeps the loaded config in step with what the engine accepted.
 * applyPendingConfig pulls a Result from the MaterialLoader and calls applyConfig. With threadSafe
 * set, configLock keeps changes and applies apart, and applyGate lets a refused apply hold back
 * the next change.
 */
package material.loader.impl;

import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.mtee.MTEEInterface;

import app.state.AppState;
import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment;
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue;
import app.sdk.camera.kit.core.effect.engine.frame.MaterialReleaser;
import app.ar.listener.ArDataListener;
import effect.params.MaterialConfig;
import effect.params.MaterialLoader;
import app.camera.util2.CameraLog;
import app.runtime.task.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses supply the shouldApply policy and may override the per-key hooks to add locking or
 * result bookkeeping around the base behaviour.
 */
public abstract class AbsMaterialLoader {
    public final String hubTag;
    /**
     * When false, tryBeginApply always succeeds and beginChange, endChange and openApplyGate do
     * nothing, so no locking happens at all.
     */
    public final boolean threadSafe;

    /**
     * Buffer that applyPendingConfig drains through load(); subclasses cast it to their own
     * MaterialLoader type, so the constructor must be given the matching kind.
     */
    public final MaterialLoader loader;
    public final MaterialEnvironment environment;
    public final MaterialTaskQueue taskQueue;

    /**
     * Engine handle used by changeConfig and applyPendingConfig; it stays null until
     * setMteeInterface runs, so that call must come before any load or apply.
     */
    public MTEEInterface mteeInterface;

    /**
     * Held by a change between beginChange and endChange, and by applyPendingConfig from
     * tryBeginApply to its finally block. It is reentrant, so one thread may nest beginChange
     * calls as long as each is paired with endChange.
     */
    public final ReentrantLock configLock = new ReentrantLock();

    /**
     * Starts open. It is closed when an apply finds configLock busy and reopened after an apply
     * goes through, so the next beginChange first waits for it, giving the refused apply a chance
     * to get in before more changes.
     */
    public final ConditionVariable applyGate = new ConditionVariable(true);

    public AbsMaterialLoader(String hubTag, boolean threadSafe, MaterialLoader loader, MaterialEnvironment environment,
                             MaterialTaskQueue taskQueue) {
        this.hubTag = hubTag;
        this.threadSafe = threadSafe;
        this.loader = loader;
        this.environment = environment;
        this.taskQueue = taskQueue;
    }

    /**
     * Policy hook for callers holding a loaded Result; it is not called within this class.
     */
    public abstract boolean shouldApply(MaterialLoader.Result result);

    public void onBeforeApply() {
    }

    public void onAfterApply() {
    }

    /**
     * Returns null when the lock is refused, or when the loader gives no result, or a result with
     * no main config and a null or empty config list. Otherwise it commits all pending engine
     * changes with applyConfig between the two hooks and returns the Result.
     */
    public MaterialLoader.Result applyPendingConfig() {
        boolean locked = tryBeginApply();
        if (!locked) {
            return null;
        }
        try {
            MaterialLoader.Result result = loader.load();
            if (result == null || result.getMain() == null && (result.getConfigs() == null || result.getConfigs().size() == 0)) {
                return null;
            }

            long time = 0;
            onBeforeApply();
            if (CameraLog.isEnabled()) {
                logInfo("[AppMsg][ChangeMaterial]before apply config to mteee");
                time = System.currentTimeMillis();
            }
            OnlineLogHelper.f("mtee_apply_config", 2);
            mteeInterface.applyConfig();
            OnlineLogHelper.e("mtee_apply_config", 2);
            if (CameraLog.isEnabled()) {
                logInfo("[AppMsg][ChangeMaterial]after apply config to mteee，Interface applyConfig time ="
                        + (System.currentTimeMillis() - time));
            }
            onAfterApply();
            // Only a successful apply reopens the gate; the early null returns leave it as it was.
            openApplyGate();
            return result;
        } finally {
            if (locked) {
                endChange();
            }
        }

    }

    /**
     * Wraps the task so MaterialReleaser.flushIfNeeded runs right after it on the queue thread. It
     * is not in a finally block, so it is skipped if the task throws.
     */
    public final boolean postTask(final Task task) {
        return taskQueue.enqueueTask(new Task(task.getTaskName()) {
            @Override
            public void execute() {
                task.execute();
                MaterialReleaser.flushIfNeeded();
            }
        });
    }

    /**
     * Lets the owner drop stale requests: isCurrentTask is asked inside the queued task with the
     * inner task object, and onComplete runs only after applyDiff finished for a request that was
     * still current.
     */
    public interface LoadCallback {
        boolean isCurrentTask(Task task);

        void onComplete();
    }

    /**
     * 更新完配置，并不生效
     * apply material to mteee
     */
    @MainThread
    public void loadMaterial(final MaterialConfig config, final int optType, final ArDataListener dataListener,
                             final LoadCallback callback) {
        // Nothing is queued when the app config turns material loading off.
        if (!AppState.Companion.getInstance().getConfig().isLoadMaterialEnabled()) {
            if (CameraLog.isEnabled()) {
                logWarn("loadMaterial cancel,the current component does not load material in debug mode");
            }
            return;
        }
        if (CameraLog.isEnabled()) {
            logInfo("[ChangeMaterial]start to loadMaterial,optType:" + optType);
        }
        final MaterialConfig materialConfig;

        // The request is copied into a new MaterialConfig here, on the calling thread, so the
        // queued task works from that copy and not the caller's object. A null request stays null
        // and makes applyDiff delete every loaded key.
        if (config != null) {
            materialConfig = new MaterialConfig();
            materialConfig.copyFrom(config);
        } else {
            materialConfig = null;
        }
        // 开启异步线程拉data
        postTask(new Task("AR-Loader-PList") {
            @Override
            public void execute() {
                // Everything below runs on the queue thread with the environment's GL lock held,
                // so the diff and its engine calls all happen under that lock.
                synchronized (getEnvironment(AbsMaterialLoader.this).getGlLock()) {
                    // A request superseded before the queue reached it returns here without
                    // touching the engine or calling onComplete.
                    if (!callback.isCurrentTask(this)) {
                        return;
                    }

                    if (CameraLog.isEnabled()) {
                        logInfo("[AppMsg]loadMaterial in gl thread,optType:" + optType);
                    }
                    // The environment's loaded config is the diff target: applyDiff puts and
                    // removes keys on this object to match what the engine accepted.
                    MaterialConfig loadedMaterial = (MaterialConfig) getEnvironment(AbsMaterialLoader.this).getMaterialConfig();
                    // With nothing loaded there is nothing to diff against, and onComplete is
                    // skipped.
                    if (loadedMaterial == null) {
                        if (CameraLog.isEnabled()) {
                            logWarn("[AppMsg]loadedMaterial is null");
                        }
                        return;
                    }

                    applyDiff(materialConfig, loadedMaterial, optType, dataListener);

                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Never blocks: with threadSafe it only tries configLock. On failure it closes applyGate, so
     * the next beginChange waits for an apply to reopen the gate before taking the lock.
     */
    public boolean tryBeginApply() {
        boolean locked = true;
        if (threadSafe) {
            // 尝试在此把效果应用
            locked = configLock.tryLock();
            if (!locked) {
                if (CameraLog.isEnabled()) {
                    logInfo("[AppMsg]try apply config,but some configs are changing now");
                }
                applyGate.close();
            }
        }
        return locked;
    }

    public void openApplyGate() {
        if (threadSafe) {
            applyGate.open();
        }
    }

    /**
     * Waits up to 1000 ms while the gate is closed, then takes configLock whether or not the wait
     * timed out. Each call must be paired with endChange on the same thread.
     */
    public void beginChange() {
        if (!threadSafe) {
            return;
        }
        if (CameraLog.isEnabled()) {
            logInfo("changeAllConfig,get applyingConfig's lock...");
        }

        // block returns false when the timeout passed with the gate still closed.
        if (!applyGate.block(1000)) {
            if (CameraLog.isEnabled()) {
                logWarn("changeAllConfig,get applyingConfig's lock time out,continue");
            }
        } else {
            if (CameraLog.isEnabled()) {
                logInfo("changeAllConfig,get applyingConfig's lock success，get changing config lock now...");
            }
        }

        configLock.lock();
    }

    /**
     * Must run on the thread that holds configLock, since ReentrantLock.unlock throws otherwise.
     */
    public void endChange() {
        if (threadSafe) {
            configLock.unlock();
        }
    }

    /**
     * Returns whether the engine accepted the value, or true when the value matched targetConfig
     * and no engine call was made. An empty or null value is treated as a delete.
     */
    public boolean applyConfigItem(int key, String value, int type, MaterialConfig targetConfig,
                                   Map<Integer, Boolean> boolConfigs, boolean needReload, ArDataListener dataListener) {
        //删除
        if (TextUtils.isEmpty(value)) {
            return deleteConfig(key, type, targetConfig, boolConfigs, dataListener);
        } else {
            //判断是否要修改
            if (!needReload) {
                Map<Integer, String> taskConfig = null;
                if (type == 1) {
                    taskConfig = targetConfig.getConfigs();

                } else if (type == 2) {
                    taskConfig = targetConfig.getComplexConfigs();
                }
                if (taskConfig != null && !value.equals(taskConfig.get(key))) {
                    needReload = true;
                }
            }
            //不强制替换优化：不替换值相同的配置
            boolean success;
            if (needReload) {
                success = changeConfig(key, value, type);
            } else {
                if (CameraLog.isEnabled()) {
                    logInfo("[AppMsg]ready to change config but value is not changed,type:" + type + ",key:" + key + ",value:" + value);
                }
                success = true;
            }
            // targetConfig keeps only accepted values: a refused value removes the key rather than
            // leaving the old one in place.
            if (success) {
                if (type == 1) {
                    targetConfig.putConfig(key, value);
                } else if (type == 2) {
                    targetConfig.putComplexConfig(key, value);
                }
            } else {
                if (type == 1) {
                    targetConfig.removeConfig(key);
                } else if (type == 2) {
                    targetConfig.removeComplexConfig(key);
                }
            }
            if (boolConfigs != null) {
                boolConfigs.put(key, success);
            }
            return success;
        }

    }

    /**
     * The engine is asked to clear the key with a null value. The key is removed from targetConfig
     * whether or not the engine accepts, and the outcome is recorded in boolConfigs when that map
     * is given.
     */
    public boolean deleteConfig(int key, int type, MaterialConfig targetConfig, Map<Integer, Boolean> boolConfigs,
                                ArDataListener dataListener) {
        boolean success = changeConfig(key, null, type);
        if (type == 1) {
            targetConfig.removeConfig(key);
        } else if (type == 2) {
            targetConfig.removeComplexConfig(key);
        }
        if (boolConfigs != null) {
            boolConfigs.put(key, success);
        }
        return success;
    }

    /**
     * Type 1 goes to changeConfig and type 2 to changeComplexConfig; any other type returns false
     * without an engine call.
     */
    public boolean changeConfig(int key, String value, int type) {
        boolean success;
        if ("".equals(value)) {
            value = null;
        }
        long time = 0;
        if (CameraLog.isEnabled()) {
            logInfo("[AppMsg]start to changeConfig type:" + type + ",key:" + key + ",value:" + value);
            time = System.currentTimeMillis();
        }
        switch (type) {
            case 1:
                success = mteeInterface.changeConfig(key, value);
                break;
            case 2:
                success = mteeInterface.changeComplexConfig(key, value);
                break;

            default:
                success = false;
        }

        // Runs after every engine call, refused ones included.
        MaterialReleaser.flushIfNeeded();

        if (CameraLog.isEnabled()) {
            logInfo("[AppMsg]changeConfig finish type:" + type
                    + ",key:" + key + ",result:" + success
                    + ",value:" + value
                    + " Interface changeConfig time = " + (System.currentTimeMillis() - time));
        }
        return success;

    }

    /**
     * oldData is the requested config, and newData is the loaded one that gets edited to match it.
     * optType 2 or 3, or a null request, deletes keys; 0 applies the request and deletes loaded
     * keys it lacks; 1 applies the request's keys only. Any other optType with a non-null request
     * changes nothing.
     */
    public void applyDiff(MaterialConfig oldData, MaterialConfig newData, int optType, ArDataListener dataListener) {
        if (oldData == null || optType == 3 || optType == 2) {
            // 删除全部配置
            Map<Integer, String> configs, complexConfigs;
            // optType 2 deletes the keys the request lists; optType 3 or a null request deletes
            // every key the loaded config holds.
            if (oldData != null && optType != 3) {
                configs = oldData.getConfigs();
                complexConfigs = oldData.getComplexConfigs();
            } else {
                configs = newData.getConfigs();
                complexConfigs = newData.getComplexConfigs();
            }

            if (complexConfigs != null) {
                // Iterating a copy keeps the loop unaffected by the removals deleteConfig makes on
                // newData.
                Map<Integer, String> tempConfig = new HashMap<>(complexConfigs);
                if (CameraLog.isEnabled()) {
                    logInfo("[ChangeMaterial]start to delete a complex config,optType:" + optType);
                }
                // Complex keys are deleted before plain ones. Outcomes go into the request's bool
                // maps, or nowhere when the request is null.
                for (Map.Entry<Integer, String> entry : tempConfig.entrySet()) {
                    deleteConfig(entry.getKey(), 2, newData,
                            oldData != null ? oldData.getComplexBoolConfigs() : null, dataListener);
                }
            }
            if (configs != null) {
                Map<Integer, String> tempConfig = new HashMap<>(configs);
                if (CameraLog.isEnabled()) {
                    logInfo("[ChangeMaterial]start to delete a config,optType:" + optType);
                }
                for (Map.Entry<Integer, String> entry : tempConfig.entrySet()) {
                    deleteConfig(entry.getKey(), 1, newData,
                            oldData != null ? oldData.getBoolConfigs() : null, dataListener);
                }
            }
        } else {
            // Full replace. Example: with loaded {1:"a", 2:"b"} and request {2:"c"}, key 2 is sent
            // as "c" and key 1, left in deleteConfigs, is deleted, leaving loaded {2:"c"}.
            if (optType == 0) {
                Map<Integer, String> configs = oldData.getConfigs();
                Map<Integer, String> complexConfigs = oldData.getComplexConfigs();

                // Both delete sets start as copies of every loaded key, and each key the request
                // also holds is struck off as it is applied.
                Map<Integer, String> deleteConfigs = new HashMap<>(newData.getConfigs());
                Map<Integer, String> deleteComplexConfigs = new HashMap<>(newData.getComplexConfigs());

                if (complexConfigs != null) {
                    if (CameraLog.isEnabled()) {
                        logInfo("[ChangeMaterial]start to modify a complex config,optType:" + optType);
                    }
                    for (Map.Entry<Integer, String> entry : complexConfigs.entrySet()) {
                        // isForceReplace sends every key to the engine, even when its value is
                        // unchanged.
                        applyConfigItem(entry.getKey(), entry.getValue(), 2,
                                newData, oldData.getComplexBoolConfigs(), oldData.isForceReplace(), dataListener);
                        deleteComplexConfigs.remove(entry.getKey());
                    }
                }
                if (CameraLog.isEnabled()) {
                    logInfo("[ChangeMaterial]start to delete a complex config,optType:" + optType);
                }
                for (Map.Entry<Integer, String> entry : deleteComplexConfigs.entrySet()) {
                    deleteConfig(entry.getKey(), 2, newData, oldData.getComplexBoolConfigs(), dataListener);
                }

                if (configs != null) {
                    if (CameraLog.isEnabled()) {
                        logInfo("[ChangeMaterial]start to modify a config,optType:" + optType);
                    }
                    for (Map.Entry<Integer, String> entry : configs.entrySet()) {
                        applyConfigItem(entry.getKey(), entry.getValue(), 1, newData,
                                oldData.getBoolConfigs(), oldData.isForceReplace(), dataListener);
                        deleteConfigs.remove(entry.getKey());
                    }
                }
                if (CameraLog.isEnabled()) {
                    logInfo("[ChangeMaterial]start to delete a config,optType:" + optType);
                }
                for (Map.Entry<Integer, String> entry : deleteConfigs.entrySet()) {
                    deleteConfig(entry.getKey(), 1, newData, oldData.getBoolConfigs(), dataListener);
                }
            } else if (optType == 1) {
                // 修改
                Map<Integer, String> configs = oldData.getConfigs();
                // Merge: the request's keys are applied, with empty values acting as deletes,
                // while loaded keys it does not mention stay as they are.
                Map<Integer, String> complexConfigs = oldData.getComplexConfigs();
                if (complexConfigs != null) {
                    if (CameraLog.isEnabled()) {
                        logInfo("[ChangeMaterial]start to modify a complex config,optType:" + optType);
                    }
                    for (Map.Entry<Integer, String> entry : complexConfigs.entrySet()) {
                        applyConfigItem(entry.getKey(), entry.getValue(), 2,
                                newData, oldData.getComplexBoolConfigs(), oldData.isForceReplace(), dataListener);
                    }
                }
                if (configs != null) {
                    if (CameraLog.isEnabled()) {
                        logInfo("[ChangeMaterial]start to modify a config,optType:" + optType);
                    }
                    for (Map.Entry<Integer, String> entry : configs.entrySet()) {
                        applyConfigItem(entry.getKey(), entry.getValue(), 1,
                                newData, oldData.getBoolConfigs(), oldData.isForceReplace(), dataListener);
                    }
                }
            }
        }
    }

    /**
     * Same as openApplyGate, so a no-op unless threadSafe.
     */
    public void finishApply() {
        openApplyGate();
    }

    /**
     * Static accessor so the anonymous Task in loadMaterial can reach this loader's environment.
     */
    public static MaterialEnvironment getEnvironment(AbsMaterialLoader materialLoader) {
        return materialLoader.environment;
    }

    /**
     * logInfo writes at verbose level and logWarn at info level, both with hubTag appended.
     */
    public void logInfo(String content) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("AbsMaterialLoader", content + ",current hubTag:" + hubTag);
        }
    }

    public void logWarn(String content) {
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo("AbsMaterialLoader", content + ",current hubTag:" + hubTag);
        }
    }

    public void setMteeInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }
}
