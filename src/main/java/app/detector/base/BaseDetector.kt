/*
 * Base for detectors that register one module of a native AI engine and then feed it options on
 * each frame. updateOption stores the requested option and compares it with a default built from
 * flag 0. When the flags differ and are allowed, it starts a RegisterTask, either inline or posted
 * to the engine manager. The task sets model file paths once and registers the module, then sets
 * enabled and registeredOption under lock; detect later passes the registered and pending options
 * to subclasses through restoreOption. The registering flag stops overlapping registrations, and
 * unregisterModule cancels any task and resets the default option under the same lock.
 */
package app.detector.base

import app.camera.util2.CameraLog
import app.runtime.task.Task
import app.state.AppState
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTAiEngine
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import render.util.TimeUtil
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseDetector<DetailOptionType : MTAiEngineOption> : DetectorListener {

    /**
     * Last option passed to updateOption, stored before any check, so it changes even when no
     * registration starts; subclasses read it in restoreOption.
     */
    @Volatile
    var pendingOption: DetailOptionType? = null

    @Volatile
    var currentOption: DetailOptionType? = null

    /**
     * Set only after doRegister succeeds; a failed registration leaves the previous value in
     * place.
     */
    @Volatile
    var registeredOption: DetailOptionType? = null

    /**
     * Created lazily from flag 0 in updateOption and used as the baseline for isOptionChanged; it
     * is passed as the old option to syncOption and reset by releaseModule through resetOption.
     */
    @Volatile
    var defaultOption: DetailOptionType? = null

    /**
     * Lets detect call onDetectResult only when a different result arrives.
     */
    var lastResult: MTAiEngineResult? = null

    /**
     * True only after a successful registration of a non-zero option; detect returns false while
     * it is false.
     */
    @JvmField
    @Volatile
    var enabled: Boolean = false

    @JvmField
    var modelDir: String? = null

    /**
     * Set once model paths have been pushed to the engine, so later registrations skip that step;
     * it stays false when getModelFiles returns an empty map.
     */
    @Volatile
    var modelFilesSet: Boolean = false

    /**
     * Per-model-type directories from addModelPath, looked up with the keys that getModelFiles
     * returns.
     */
    val modelPaths = hashMapOf<String, String>()

    var engineManager: MTAiEngineManager? = null

    /**
     * Prevents a second registration while one is running; RegisterTask.execute clears it in its
     * finally block.
     */
    var registering = false

    @Volatile
    var registerTask: RegisterTask? = null

    /**
     * When true, isFlagAllowed accepts any flag.
     */
    @Volatile
    var allFlagsEnabled = false

    var exclusiveMode = false

    /**
     * Bit masks that isFlagAllowed clears from a requested flag; the flag is allowed only if no
     * bits remain.
     */
    var enabledFlags: List<Long> = CopyOnWriteArrayList()

    var exclusiveFlags: List<Long> = CopyOnWriteArrayList()

    /**
     * Guards the state update after registration, the cancel check in RegisterTask and the whole
     * of unregisterModule.
     */
    val lock = Any()

    /**
     * Engine module id passed to registerModule and unregisterModule.
     */
    abstract fun getModuleType(): Int

    /**
     * Builds an option carrying the given flag bits; flag 0 gives the default, empty option.
     */
    abstract fun createOption(flag: Long): DetailOptionType

    abstract fun syncOption(oldOption: DetailOptionType, newOption: DetailOptionType)

    /**
     * Called on every detect while enabled, to write the option for this frame into detectOption.
     */
    abstract fun restoreOption(
        detectOption: MTAiEngineEnableOption,
        registeredOption: DetailOptionType?,
        pendingOption: DetailOptionType?
    )

    open fun onPreDetect(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
    }

    /**
     * A change needs different flags, support from isOptionSupported, and either non-zero flags or
     * allowEmptyOption. E.g. old 0b10 and new 0b10 gives false; new 0 with allowEmptyOption true
     * gives true, which registers an empty option and leaves the detector disabled.
     */
    open fun isOptionChanged(oldOption: DetailOptionType, newOption: DetailOptionType): Boolean {
        val newFlag = newOption.option
        return newFlag != oldOption.option &&
                isOptionSupported(newFlag) &&
                (newOption.option != 0L || allowEmptyOption())
    }

    override fun isSyncRegister(): Boolean = false

    open fun allowEmptyOption(): Boolean = true

    final override fun detect(detectOption: MTAiEngineEnableOption, result: MTAiEngineResult?): Boolean {
        if (!enabled) {
            return false
        }

        // restoreOption runs first so that onDetectResult and onPreDetect read the option just
        // written into detectOption.
        restoreOption(detectOption, registeredOption, pendingOption)

        // Compared with equals, so passing the same result again skips onDetectResult; a null
        // result after null also skips it.
        if (result != lastResult) {
            onDetectResult(detectOption, result)
            lastResult = result
        }
        return true
    }

    override fun updateOption(option: MTAiEngineOption): Boolean {
        val detectorOption = option as DetailOptionType
        pendingOption = detectorOption
        if (defaultOption == null) {
            defaultOption = createOption(0L)
        }

        if (isOptionChanged(defaultOption!!, detectorOption)) {
            val engineManager = this.engineManager
            // With no engine manager the task runs inline and returns at once because it finds no
            // engine, which clears registering again.
            val syncRegister = engineManager == null || engineManager.isShared ||
                    (!engineManager.isCaptureEnabled() && isSyncRegister())
            // startRegister returns false while another registration is running; defaultOption is
            // then left as it was, so the same option is treated as a change on a later call.
            val startRegister = startRegister(detectorOption, syncRegister)
            if (startRegister) {
                syncOption(defaultOption!!, detectorOption)
            }
            return startRegister
        }
        return false
    }

    open fun onDetectResult(option: MTAiEngineEnableOption, result: MTAiEngineResult?) {
        val engineManager = this.engineManager
        // Pre-detect work runs only while engineManager.engineMode is 0 (sync mode). With no engine manager it
        // is skipped.
        if (engineManager != null && engineManager.engineMode == 0) {
            onPreDetect(option, result)
        }
    }

    /**
     * Runs inside RegisterTask.execute, either inline from startRegister or after being posted to
     * the engine manager.
     */
    fun registerModule(engine: MTAiEngine, option: DetailOptionType) {
        val modelDir = this.modelDir
        // Paths are pushed only if a shared dir or a per-type path exists. E.g. modelDir "/m" and
        // file "a.manis" give "/m/a.manis"; if modelPaths holds "/p/" for that key, the path
        // becomes "/p/a.manis".
        if (!modelFilesSet && !(modelDir.isNullOrEmpty() && modelPaths.isEmpty())) {
            val sFrom = TimeUtil.now()
            getModelFiles().let { modelFiles ->
                if (modelFiles.isNotEmpty()) {
                    modelFiles.forEach { (key, name) ->
                        // a path set for this model type takes precedence over the shared model dir
                        val typePath = modelPaths[key]
                        val modelSplice = if (!typePath.isNullOrEmpty()) {
                            if (typePath.endsWith(File.separator)) {
                                typePath + name
                            } else {
                                typePath + File.separator + name
                            }
                        } else if (!modelDir.isNullOrEmpty()) {
                            if (modelDir.endsWith(File.separator)) {
                                modelDir + name
                            } else {
                                modelDir + File.separator + name
                            }
                        } else {
                            ""
                        }

                        // Keys with no usable directory are skipped, yet modelFilesSet still
                        // becomes true below.
                        if (modelSplice.isNotEmpty()) {
                            engine.setSingleModelPath(key, modelSplice)
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(logTag(),
                                    "register module setSingleModelPath key: $key, modelFilePath: $modelSplice")
                            }
                        }
                    }
                    modelFilesSet = true
                }
            }
            val endTime = TimeUtil.now()
            val costTime = TimeUtil.toMillis(endTime - sFrom)
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(logTag(), "register setModelFile:$modelFilesSet costTime:$costTime")
            }
        }

        val regiStart = TimeUtil.now()
        val onlineLogTag = "${getDetectorTag()}-doRegisterModule-${option.option}"
        OnlineLogHelper.f(onlineLogTag,
            if (isSyncRegister()) 2 else 1
        )

        var result = doRegister(engine, option)

        OnlineLogHelper.e(onlineLogTag,
            if (!isSyncRegister()) 1 else 2
        )

        val regiEnd = TimeUtil.now()
        val costTime = TimeUtil.toMillis(regiEnd - regiStart)

        synchronized(lock) {
            // A successful registration of flag 0 still leaves the detector disabled.
            enabled = result && option.option != 0L
            if (result) {
                registeredOption = option
            }
            registerTask = null
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logInfo(logTag(),
                "[MTHubAi] mtai isRegisterSuccess:$result ,camera isRegisterSuccess:$enabled " +
                        "option:${java.lang.Long.toBinaryString(option.option)} costTime:$costTime this:${hashCode()} ")

            // On failure, logs the model names the engine reports for this option to show which
            // models are missing.
            if (!result) {
                val modelsName = engine.getCurrentModelsName(option)
                if (modelsName == null) {
                    CameraLog.logInfo(logTag(), "register option models name is null:${option.option}")
                } else {
                    modelsName.forEach { (key, value) ->
                        CameraLog.logInfo(logTag(),
                            "Failed to register the option. Some models are missing, please check the relevant model: $key:$value")
                    }
                }
            }
        }
    }

    /**
     * Returns false when a registration is already running. Otherwise it marks one as running,
     * records the option and creates a RegisterTask, then returns true whatever the registration's
     * outcome.
     */
    fun startRegister(newOption: DetailOptionType, isRegisterNow: Boolean): Boolean {
        if (this.registering) {
            return false
        }

        this.registering = true
        this.currentOption = newOption
        this.registerTask = RegisterTask(newOption)

        if (isRegisterNow) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(logTag(), "require register sync")
            }
            registerTask!!.run()
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(logTag(), "require register async")
            }
            engineManager?.post(registerTask)
        }
        return true
    }

    fun logTag(): String {
        return getDetectorTag()
    }

    /**
     * E.g. with enabledFlags [0b011, 0b100] and flag 0b101: 0b011 overlaps, leaving 0b100, which
     * the next mask clears to 0, so the flag is allowed; flag 0b1000 stays non-zero and is
     * rejected.
     */
    fun isFlagAllowed(flag: Long): Boolean {
        if (allFlagsEnabled) {
            return true
        }

        var checkFlag = flag
        for (enabledFlag in enabledFlags) {
            if (hasFlag(checkFlag, enabledFlag)) {
                checkFlag = clearFlag(checkFlag, enabledFlag)
            }
        }

        return checkFlag == 0L
    }

    fun hasFlag(flags: Long, flag: Long): Boolean {
        return (flags and flag) != 0L
    }

    fun clearFlag(flags: Long, flag: Long): Long {
        return flags and flag.inv()
    }

    /**
     * Success means the engine returned 0; the app's assets are passed, or null when there is no
     * context.
     */
    fun doRegister(engine: MTAiEngine, option: DetailOptionType): Boolean {
        var result =
            engine.registerModule(getModuleType(), option, AppState.getInstance().context?.assets) == 0
        return result
    }

    /**
     * Cancelling makes a task that has not started return early, and makes one already registering
     * unregister after it finishes. The module is then unregistered and disabled, and the default
     * option's flags are reset.
     */
    fun releaseModule(engine: MTAiEngine) {
        registerTask?.cancel()
        registerTask = null

        engine.unregisterModule(getModuleType())
        enabled = false

        val defaultOption = this.defaultOption
        if (defaultOption != null) {
            resetOption(defaultOption)
        }
    }

    /**
     * Holds the lock for the whole release, so it cannot interleave with the state update in
     * registerModule.
     */
    final override fun unregisterModule(meituAiEngine: MTAiEngine) {
        synchronized(lock) {
            val unregisterStart = TimeUtil.now()
            releaseModule(meituAiEngine)
            val unregisterEnd = TimeUtil.now()
            val costTime = TimeUtil.toMillis(unregisterEnd - unregisterStart)
            if (CameraLog.isEnabled() && costTime > 0L) {
                CameraLog.logVerbose(logTag(), "unregisterModule costTime:$costTime")
            }
        }
    }

    /**
     * ORs together every mask in list that overlaps flag. E.g. list [0b01, 0b110] and flag 0b100
     * gives 0b110, the whole mask and not just the requested bit.
     */
    fun collectFlags(list: List<Long>, flag: Long): Long {
        var maskedFlag = 0L
        for (value in list) {
            if (hasFlag(flag, value)) {
                maskedFlag = maskedFlag or value
            }
        }
        return maskedFlag
    }

    fun isEngineReady(): Boolean {
        val engineManager = this.engineManager
        return engineManager != null && engineManager.engineMode == 0
    }

    /**
     * Flag 0 is always supported. E.g. outside exclusive mode, with exclusiveFlags [0b100] and no
     * enabledFlags, option 0b011 collects to 0 and is supported, while 0b101 collects 0b100 and is
     * rejected.
     */
    fun isOptionSupported(option: Long): Boolean {
        if (option == 0L) {
            return true
        }

        // exclusive mode checks every requested bit, otherwise only the bits covered by exclusiveFlags
        return if (exclusiveMode) {
            isFlagAllowed(option)
        } else {
            exclusiveFlags.isEmpty() ||
                    isFlagAllowed(collectFlags(exclusiveFlags, option))
        }
    }

    override fun setModelDir(modelPath: String?) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "[MTHubAi] setModelDir:\n $modelPath")
        }
        this.modelDir = modelPath
    }

    override fun bindEngine(aiEngine: MTAiEngineManager) {
        this.engineManager = aiEngine
    }

    override fun createDefaultOption(): MTAiEngineOption {
        return createOption(0L)
    }

    /**
     * Only affects registrations that run while modelFilesSet is still false.
     */
    override fun addModelPath(modelPath: String, modelType: String) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag(), "[MTHubAi] modelType:$modelType setModelDir:\n $modelPath")
        }
        modelPaths[modelType] = modelPath
    }

    override fun setEnabled(enabled: Boolean) {
    }

    override fun onResult(result: MTAiEngineResult) {
    }

    /**
     * Performs one registration of pendingRegisterOption; cancel makes it skip registering if it
     * has not started yet, or unregister the module if it was cancelled during registration.
     */
    inner class RegisterTask(val pendingRegisterOption: MTAiEngineOption) : Task(getDetectorTag()) {

        @Volatile
        var cancelled = false

        override fun execute() {
            try {
                if (cancelled) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(logTag(), "$enabled cancel register module")
                    }
                    return
                }

                val engine = engineManager
                if (engine == null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(logTag(), "engine is null, cancel register")
                    }
                    return
                }

                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(logTag(), "doRegisterModule")
                }

                registerWith(engine!!)

                // Checked under lock, so a releaseModule that cancelled the task mid-registration
                // is followed here by an unregister that undoes the late registration.
                synchronized(lock) {
                    if (cancelled) {
                        unregisterModule(engine.getEngineHandle())
                    }
                }
            } finally {
                // Clearing registering in finally lets updateOption start a new registration even
                // after an early return or an exception.
                registering = false
            }
        }

        fun cancel() {
            cancelled = true
        }

        fun registerWith(engine: MTAiEngineManager) {
            registerModule(engine.getEngineHandle(), pendingRegisterOption as DetailOptionType)
        }
    }
}
