/*
 * Wraps one native AI engine for camera frames. A builder config creates the manager. Its
 * constructor registers the detectors from the factory registry into a tag-keyed map, filtered by
 * the config's required-only and exclude-heavy flags. The engine is built lazily on first use, and
 * at that point the config's model settings are pushed into the registered detectors. Each
 * runDetect lets every detector see one shared enable option, runs the engine once and hands the
 * result to every detector. A worker thread carries posted tasks, and in engine mode 0 runDetect
 * first waits for it to reach a task posted behind them.
 */
package com.renvozo.library.media.camera.detector.core

import app.detector.base.Detector
import app.detector.base.DetectorListener
import app.ai.engine.component.AiEngineComponent.DetectorDispatcher
import app.ai.engine.detector.DetectorFactoryRegistry
import ai.util.AiDebugPrinter
import ai.util.AiHandlerThread
import ai.util.FaceCountLogger
import app.camera.util2.CameraLog
import app.state.AppState
import render.config.ComponentConfig
import gl.media.egl.GlUtils
import render.util.Clock
import render.util.TimeUtil
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTAiEngine
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import java.util.HashMap
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CyclicBarrier

/**
 * The constructor is private, so instances come from MTAiEngineConfig.build(). That call passes
 * the config's name as prefixName, which is handed only to AiHandlerThread.
 */
class MTAiEngineManager private constructor(prefixName: String,
                                            val config: MTAiEngineConfig) {
    /**
     * Built once at construction, so renaming the config after build leaves the tag unchanged.
     */
    private val logTag = "[MTHubAi]Manager-${config.getName()}"
    /**
     * Set from the config's gpuPrefer only inside the engine initializer, so it reads false until
     * the engine has been created.
     */
    private var isCaptureEnabled = false
    /**
     * True only after registerGpuEnvironment returned 0; it keeps registerGpuEnvironment2 and
     * unregisterGpu from repeating their work.
     */
    private var gpuRegistered = false
    private var modelDirectory: String? = null
    /**
     * Last result given through setDetectResult; each detector receives it in its detect call when
     * hasActiveDetectors decides whether to run.
     */
    private var aiResult: MTAiEngineResult? = null

    private var timingEnabled = false
    var supportCache:Boolean? = null

    /**
     * Records whether the last logged runDetect found active detectors, so the active or idle
     * message is written only when that state flips; null means nothing has been logged yet.
     */
    private var lastDetectLogState : Boolean? = null

    /**
     * Created on first access from any method that touches the engine, including release. Mode,
     * sharing, level and gpuPrefer are read from the config at that moment, so config changes made
     * after build still count until then. applyModelConfig only updates modelDirectory and the
     * detectors, never _aiEngine, so the initializer never reaches itself.
     */
    private val _aiEngine: MTAiEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        return@lazy config.getEngine() ?: run {

            val isThreadShared = config.isShared()
            isCaptureEnabled = config.isGpuPrefer()
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(
                    logTag,
                    "init, mode:" + config.getMode() + " multiThread:" + isThreadShared + " level:" + config.getLevel()
                            + " hasCtx:" + (AppState.getInstance().context != null)
                )
            }

            val engine = MTAiEngine(
                AppState.getInstance().context,
                config.getMode(),
                isThreadShared,
                config.getLevel()
            )
            config.componentConfig?.apply {
                applyModelConfig(this)
            }

            engine.setModelDirectory(modelDirectory)

            // The initializer runs after construction, so the field's false default declared below
            // has already been set and does not overwrite this.
            paramsCapture = AppState.getInstance().config.isParamsCapture
            engine.EnableParamsCapture(paramsCapture)
            engine
        }
    }

    /**
     * The same instance goes to every detector's detect call, to each engine run and to
     * getAllEnumJson.
     */
    private val mDetectOption: MTAiEngineEnableOption by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MTAiEngineEnableOption()
    }

    private var paramsCapture = false

    /**
     * Keyed by detector tag. It is declared before the init block that fills it, because Kotlin
     * runs initializers in text order.
     */
    private val aiEngineDetectors = HashMap<String, DetectorListener>()
    /**
     * Started on first access, that is on the first post, on release, or on runDetect in engine
     * mode 0.
     */
    private val engineModelThread: AiHandlerThread by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AiHandlerThread(prefixName).also {
            it.start()
        }
    }
    /**
     * Two parties: the caller of runDetect and the task it posts to the worker thread.
     */
    private val barrier = CyclicBarrier(2)
    private val resultLogger = FaceCountLogger()

    /**
     * Builder for a manager. Setters return this for chaining, and build() hands this same object
     * to the manager, which keeps reading it.
     */
    class MTAiEngineConfig(private val mode: Int) {

        private val engine: MTAiEngine? = null

        private var isShared = true

        private var gpuPrefer = false

        private var name = "independent"

        var isRequiredOnly = false
            private set

        var isExcludeHeavy = false
            private set

        var componentConfig: ComponentConfig? = null
            private set

        // Read from the app config once, when this config object is created.
        private val level: Int = AppState.getInstance().config.defaultLevel


        fun build(): MTAiEngineManager {
            return MTAiEngineManager(name, this)
        }

        fun getMode(): Int {
            return mode
        }

        fun setComponentConfig(configuration: ComponentConfig): MTAiEngineConfig {
            this.componentConfig = configuration
            return this
        }

        fun getLevel(): Int {
            return level
        }

        fun setExcludeHeavy(excludeHeavy: Boolean): MTAiEngineConfig {
            isExcludeHeavy = excludeHeavy
            return this
        }

        fun setRequiredOnly(requiredOnly: Boolean): MTAiEngineConfig {
            isRequiredOnly = requiredOnly
            return this
        }

        fun isGpuPrefer(): Boolean {
            return gpuPrefer
        }

        fun setGpuPrefer(useGpu: Boolean): MTAiEngineConfig {
            gpuPrefer = useGpu
            return this
        }

        fun isShared(): Boolean {
            return isShared
        }

        fun setShared(shared: Boolean): MTAiEngineConfig {
            isShared = shared
            return this
        }

        fun getName(): String {
            return name
        }

        fun setName(name: String): MTAiEngineConfig {
            this.name = name
            return this
        }

        fun getEngine(): MTAiEngine? {
            return engine
        }
    }

    /**
     * Taken at construction, unlike the lazy engine, which reads the config again on first use.
     */
    val engineMode: Int = config.getMode()

    val isShared: Boolean = config.isShared()

    /**
     * Skips a detector when required-only is set and it is not sync-registered, or when
     * exclude-heavy is set and it is. With both flags set, every detector is dropped.
     */
    init {
        DetectorFactoryRegistry().createDetectors().forEach { detector ->
            if ((config.isRequiredOnly && !detector.isSyncRegister()) || (config.isExcludeHeavy && detector.isSyncRegister())) {
                return@forEach
            }
            registerDetector(detector)
        }
    }

    /**
     * Unregisters every detector's module first, which creates the engine if it did not yet exist,
     * and only then stops the worker thread.
     */
    fun release() {
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo(logTag, "release")
        }
        unloadAll()
        engineModelThread.quit()
    }

    /**
     * Null runnables are ignored; the first call starts the worker thread.
     */
    internal fun post(runnable: Runnable?) {
        runnable ?: return
        engineModelThread.post(runnable)
    }

    /**
     * Touches the engine first, so its initializer, which applies the config's own component
     * config, runs before this call and cannot overwrite the new values.
     */
    fun setConfiguration(configuration: ComponentConfig) {
        val engine = _aiEngine
        applyModelConfig(configuration)
        engine.setModelDirectory(modelDirectory)
    }

    /**
     * Returns false when no detector carries that tag; otherwise it returns whatever the
     * detector's updateOption returns.
     */
    internal fun applyOption(detectorType: String, option: MTAiEngineOption): Boolean {
        var res = false
        aiEngineDetectors[detectorType]?.apply {
            res = updateOption(option)
        }
        return res
    }

    internal fun enableParamsCapture(enable: Boolean) {
        paramsCapture = enable
        _aiEngine.EnableParamsCapture(paramsCapture)
    }

    internal fun setDetectorValue(detectorTag: String, dir: String?) {
        aiEngineDetectors[detectorTag]?.apply {
            setModelDir(dir)
        }
    }

    /**
     * A null path returns from this method without adding anything.
     */
    internal fun setDetectorModelPath(detectorTag: String, key: String, path: String?) {
        aiEngineDetectors[detectorTag]?.apply {
            addModelPath(path ?: return, key)
        }
    }

    internal fun setDetectResult(result: MTAiEngineResult?) {
        aiResult = result
    }

    /**
     * Runs on the calling thread, and the detectors stay in the map after their modules are
     * unregistered.
     */
    private fun unloadAll() {
        aiEngineDetectors.forEach { entry ->
            entry.value.unregisterModule(_aiEngine)
        }
    }

    /**
     * Calls the engine only when an earlier registration succeeded, then clears the flag so
     * registerGpuEnvironment2 can register again.
     */
    internal fun unregisterGpu() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(
                logTag,
                "unregisterGpuEnvironment isNeed:$gpuRegistered"
            )
        }
        if (gpuRegistered) {
            _aiEngine.unregisterGpuEnvironment()
            gpuRegistered = false
        }
    }

    internal fun unloadDetector(detectorType: String) {
        aiEngineDetectors[detectorType]?.apply {
            unregisterModule(_aiEngine)
        }
    }

    /**
     * Replaces any detector with the same tag and logs the duplicate, then binds the new one to
     * this manager; the replaced detector is not unbound here.
     */
    internal fun registerDetector(detector: DetectorListener) {
        if (aiEngineDetectors[detector.getDetectorTag()] != null && CameraLog.isEnabled()) {
            CameraLog.logInfo(logTag, "duplicate add detector:${detector.getDetectorTag()}")
        }
        aiEngineDetectors[detector.getDetectorTag()] = detector
        detector.bindEngine(this)
    }

    /**
     * Returns null when no detector is active or the engine gives null; otherwise it returns the
     * engine result, after every detector has received it.
     */
    fun runDetect(engineFrame: MTAiEngineFrame, isRealRendering: Boolean, dispatcher: DetectorDispatcher? = null): MTAiEngineResult? {
        var result: MTAiEngineResult? = null
        if (_aiEngine.GetAiEngineMode() == 0) {
            // wait until the worker thread has handled all tasks posted before this point
            barrier.reset()
            val post = engineModelThread.post {
                try {
                    barrier.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: BrokenBarrierException) {
                    e.printStackTrace()
                }
            }
            // If posting fails, the caller skips waiting, since no second party would ever arrive.
            // Interruptions are only printed, and detection goes on.
            if (post) {
                try {
                    barrier.await()
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(logTag, "check module registered end")
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: BrokenBarrierException) {
                    e.printStackTrace()
                }
            }
        }

        if (hasActiveDetectors()) {
            if (CameraLog.isEnabled()) {
                if (lastDetectLogState == null || lastDetectLogState==false) {
                    lastDetectLogState = true
                    CameraLog.logVerbose(logTag, "registered detector is not zero!!! start detect")
                }
            }
            val engineTime = Clock.now()
            val isLoggable = AppState.getInstance().config.isVerbose
            if (CameraLog.isEnabled() && (isLoggable || _aiEngine.GetAiEngineMode() == 0)) {
                CameraLog.logVerbose(logTag, "aiEngine.run,mDetectOption: \n " + AiDebugPrinter.describeEnableOption(mDetectOption))
            }
            // Options are described before the run, and again after it if the first description
            // was null or empty. The mode passed is 2 for real rendering and 1 otherwise.
            var engineConfigForce: String? = null
            if (OnlineLogHelper.isEnabled()) {
                engineConfigForce = dispatcher?.describeOptions()
                OnlineLogHelper.beforeDetect(engineConfigForce, if (isRealRendering) 2 else 1)
            }
            result = _aiEngine.run(engineFrame, mDetectOption)
            if (OnlineLogHelper.isEnabled()) {
                var log = engineConfigForce
                if (engineConfigForce.isNullOrEmpty()) {
                    log = dispatcher?.describeOptions()
                }
                OnlineLogHelper.afterDetect(log, if (isRealRendering) 2 else 1)
            }

            dispatchResult(result)
            if (timingEnabled) {
                CameraLog.logInfo(logTag, "mtai total cost:" + TimeUtil.toMillis(Clock.now() - engineTime).toString())
            }
            resultLogger.logFaceCount(logTag, "detect result", result)
        } else {
            if (CameraLog.isEnabled()) {
                if (lastDetectLogState == null || lastDetectLogState==true) {
                    lastDetectLogState = false
                    CameraLog.logVerbose(logTag, "registered detector is zero!!! ignore detect")
                }
            }
        }
        return result
    }

    /**
     * Turns capture on just for the read when it was off, then turns it back off. For example,
     * with capture off the engine sees true, the read, then false; with capture already on,
     * nothing is toggled.
     */
    internal fun captureParams(): String? {
        val isCaptured = paramsCapture
        if (!isCaptured) {
            enableParamsCapture(true)
        }
        val result = _aiEngine.GetParamsCaptureResult()
        if (!isCaptured) {
            enableParamsCapture(false)
        }
        return result
    }

    internal fun getAllEnumJson(): String? {
        return _aiEngine.GetAllEnumJsonStr(mDetectOption)
    }

    /**
     * dump AiEngine 配置文件路径
     */
    internal fun getDispatchConfigPaths(): Array<String>? {
        return _aiEngine.GetAiDispatchConfigPaths()
    }

    fun getDetector(detectorType: String): Detector? {
        return aiEngineDetectors[detectorType];
    }

    fun getEngineHandle(): MTAiEngine {
        return _aiEngine
    }

    /**
     * Stores the model directory for the engine and forwards per-detector values and model-type
     * paths to detectors already in the map. Tags without a registered detector, null path lists
     * and null entries are skipped.
     */
    private fun applyModelConfig(config: ComponentConfig) {
        modelDirectory = config.modelDir
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(logTag, "setModelDir:\n " + config.modelDir)
        }
        config.detectorValues.forEach { entry -> setDetectorValue(entry.key, entry.value) }
        config.modelTypePaths.forEach { entry ->
            entry.value?.forEach { modelTypePathConfig ->
                if (modelTypePathConfig != null) {
                    setDetectorModelPath(entry.key, modelTypePathConfig.modelType, modelTypePathConfig.folderPath)
                }
            }
        }
    }

    internal fun isCaptureEnabled(): Boolean {
        return isCaptureEnabled
    }

    /**
     * Queries MTAiEngine.isSupport() once; the answer stays in supportCache, which callers may
     * also set.
     */
    internal fun isSupported() : Boolean{
        if(supportCache == null){
            supportCache =  MTAiEngine.isSupport()
        }
        return supportCache!!
    }
    /**
     * Null results are dropped; otherwise every detector in the map gets the same result object.
     */
    private fun dispatchResult(result: MTAiEngineResult?) {
        result ?: return
        aiEngineDetectors.forEach { entry -> entry.value.onResult(result) }
    }

    /**
     * Does not stop at the first active detector, so every detector's detect runs each frame.
     * Returns true if at least one of them returned true.
     */
    private fun hasActiveDetectors(): Boolean {
        var hasActive = false
        aiEngineDetectors.forEach { entry ->
            if (entry.value.detect(mDetectOption, aiResult)) {
                hasActive = true
            }
        }
        return hasActive
    }

    /**
     * Enables or disables every detector according to engine support, even when registration is
     * then skipped. Registration is skipped when no detector is sync-registered or when GlUtils
     * reports no GL context. gpuRegistered becomes true only if the engine returns 0.
     */
    internal fun registerGpuEnvironment2() {
        if (gpuRegistered) {
            return
        }
        val isSupported = isSupported()
        aiEngineDetectors.forEach { entry ->
            entry.value.setEnabled(isSupported)
        }

        var hasSync = false
        aiEngineDetectors.forEach { entry ->
            hasSync = hasSync or entry.value.isSyncRegister()
        }
        if (!hasSync) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(logTag, "registerGpuEnvironment ignore")
            }
            return
        }
        val startTime = TimeUtil.now()
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo(logTag, "registerGpuEnvironment")
        }
        val hasGlContext = GlUtils.hasGlContext()
        if (hasGlContext) {
            gpuRegistered = _aiEngine.registerGpuEnvironment() == 0
        }

        val costTime = TimeUtil.toMillis(TimeUtil.now() - startTime)
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo(logTag, "registerGpuEnvironment $gpuRegistered costTime:$costTime hasGlContext:$hasGlContext")
        }
    }

}
