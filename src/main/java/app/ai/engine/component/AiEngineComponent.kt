/*
 * Runs AI detection on camera frames through up to two engine managers and delivers the results to
 * the graph's receiver nodes. process() drives the render engine on texture frames; computeValue()
 * drives the optional primary engine when processMode is not 0 (sync mode), and otherwise only
 * merges the incoming state into a pooled result. Each engine has its own DetectorDispatcher,
 * which keeps the frame, per-component options and enable flags. Each frame, updateOptions must
 * run before runDetect, and dispatchData comes after it. In sync mode, CacheDataUpdateManager
 * fills gaps in new results, and reuseResult/cacheResultFields carry non-null result fields across
 * frames. Result objects come from a four-slot pool and go back to it in onData. Cache clears and
 * engine dumps are posted to the engine threads of the EngineQueue received in onPayloadReceived.
 */
package app.ai.engine.component

import android.os.Bundle
import androidx.exifinterface.media.ExifInterface
import com.renvozo.library.media.camera.MTCamera
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager
import com.renvozo.library.media.camera.util.SynchronizedPool
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import app.camera.dispatch.CameraSession
import app.detector.base.Detector
import app.detector.base.AiEngineLoader
import app.ai.engine.detector.DetectorFactoryRegistry
import app.ai.engine.detector.DetectorComponent
import app.ai.engine.detector.merge.CacheDataUpdateManager
import ai.detect.AiSession
import ai.detect.DetectParams
import ai.detect.AiResultHandler
import ai.detect.AiFrameCallback
import ai.detect.AiEnableListener
import ai.util.AiDebugPrinter
import ai.util.DetectorFrameUtil
import app.state.AppState
import graph.nodes.EventListenerNode
import graph.nodes.ListenerNode
import graph.nodes.NodeBase
import graph.nodes.ReceiverNode
import graph.nodes.NodeServer
import graph.nodes.PipelineProcessor
import media.camera.listener.CameraSetupListener
import media.camera.listener.LifecycleEventHandler
import media.camera.listener.MetadataListener
import media.camera.listener.PayloadListener
import g.p.g.p.g.r.o.callback.CompositeFeature
import camera.params.AspectRatioOption
import camera.params.CameraConfig
import app.camera.util2.CameraLog
import app.runtime.task.Task
import app.dump.DumpCallback
import app.dump.AiEngineInfo
import app.dump.FileListInfo
import g.p.g.p.t.buffer.state.FrameContext
import g.p.g.p.t.buffer.state.FrameState
import g.p.g.p.t.buffer.state.FrameInfo2
import media.egl.queue.EngineQueue
import app.detect.core.MultiDetector
import render.config.ComponentConfig
import media.input.image.ImageInput
import render.source.SourceMeta

/**
 * Runs AI engine detection on camera frames and dispatches the results to the node receivers.
 */
class AiEngineComponent private constructor(builder: Builder) : NodeBase(),
    CompositeFeature<DetectorComponent>, PipelineProcessor, PayloadListener, MetadataListener,
    LifecycleEventHandler, EventListenerNode, CameraSetupListener, ListenerNode {

    /**
     * Set only through setServer; requireRenderGraph dereferences it with !!, so process,
     * computeValue and onMessage need setServer to have run first.
     */
    private var renderGraph: NodeServer? = null
    /**
     * Saved result whose non-null fields fill empty fields of later results in sync mode.
     * setListener and onEventEnd null it, and while it is null cacheResultFields stores nothing.
     * reuseResult replaces it with an empty result.
     */
    @Volatile
    private var needReuseDetectorResult: MTAiEngineResult? = null
    /**
     * Makes onLegacyEventA announce GPU support to the nodes only the first time it fires for this
     * instance.
     */
    private var gpuDetectStarted: Boolean = false
    /**
     * Supplies the threads for postToPrimaryThread and postToRenderThread; until a payload
     * arrives, both return false and drop the task.
     */
    private var pipeline: EngineQueue? = null
    /**
     * Holds at most four released results; obtainResult builds a new one when the pool is empty.
     */
    private val resultPool: SynchronizedPool<AiDetectionState> = SynchronizedPool(4)
    /**
     * The same instance is filled and returned by every process() call, so its contents are
     * overwritten on the next render frame.
     */
    private val cachedResult: AiDetectionState = AiDetectionState()
    private val cacheUpdateManager: CacheDataUpdateManager = CacheDataUpdateManager()
    private val tag: String
    /**
     * 0 selects sync mode (isSyncMode); 2 makes secondaryMode true, which is the Builder default.
     */
    private val processMode: Int
    private val enabled: Boolean
    private val secondaryMode: Boolean
    private val primaryEngine: MTAiEngineManager?
    private val renderEngine: MTAiEngineManager
    /**
     * When true, the render dispatcher gets every component, the primary dispatcher gets none, and
     * getDetector searches only the render engine.
     */
    private val splitEngines: Boolean
    private val components: ArrayList<DetectorComponent>
    private var primaryDispatcher: DetectorDispatcher? = null
    private val renderDispatcher: DetectorDispatcher
    /**
     * Shared by every dispatchNodes call; size and orientation are overwritten before each use.
     */
    private val frameTransform: DetectParams

    companion object {
        val KEY: SourceMeta.Key<AiDetectionState> = SourceMeta.Key("AiEngine_Provider")

        /** Loads the engine's native library once, before the first detection state is used. */
        @JvmStatic
        fun initialize() {
            AiEngineLoader.loadNativeLibrary()
        }
    }

    init {
        tag = builder.getTag() + "MTAiEngineManagerComponent"
        processMode = builder.getMode()
        enabled = builder.isAiEnabled()
        secondaryMode = builder.getMode() == 2
        primaryEngine = builder.getPrimaryEngine()

        // If the builder gave no render engine, one is built in required-only mode for the same
        // mode, taking its model directory from the detector init config when the config and its
        // id are both present.
        val initConfig = MTCameraDetectorInitManager.instance.getInitConfig()
        renderEngine = if (builder.getRenderEngine() == null) {
            val engineBuilder = MTAiEngineManager.MTAiEngineConfig(builder.getMode())
            engineBuilder.setRequiredOnly(true)
            engineBuilder.setName(if (secondaryMode) "" else "")
            initConfig?.let { conf ->
                conf.getId()?.let { modelDir ->
                    val compConfig = ComponentConfig()
                    compConfig.setModelDir(modelDir)
                    engineBuilder.setComponentConfig(compConfig)
                }
            }
            engineBuilder.build()
        } else {
            builder.getRenderEngine()!!
        }

        // Without splitting, components the Builder marked enabled go to the render engine and the
        // rest go to the primary engine; addComponent puts each component in exactly one of those
        // two lists.
        splitEngines = builder.isSplitEngines()
        val renderSet: ArrayList<DetectorComponent>
        val primarySet: ArrayList<DetectorComponent>
        if (splitEngines) {
            renderSet = builder.getAllComponents()
            primarySet = ArrayList()
        } else {
            renderSet = builder.getFastComponents()
            primarySet = builder.getNonFaceComponents()
        }
        // All components, whichever engine runs them; getChildren returns this list.
        components = builder.getAllComponents()

        // Without a primary engine there is no primary dispatcher, and computeValue then takes its
        // merge-only branch.
        if (primaryEngine != null) {
            primaryDispatcher = DetectorDispatcher(primaryEngine, primarySet)
        }
        renderDispatcher = DetectorDispatcher(renderEngine, renderSet)
        // Each dispatcher hands this component to its own components; in secondary mode it also
        // marks some of them ready first.
        primaryDispatcher?.attachComponents(secondaryMode, this)
        renderDispatcher.attachComponents(secondaryMode, this)
        frameTransform = DetectParams()
    }

    override fun setServer(server: NodeServer?) {
        super.setServer(server)
        renderGraph = server
    }

    /**
     * A preview size change makes the next primary detection run count as a first frame.
     */
    override fun onPreviewSizeChanged(newRatio: AspectRatioOption, oldRatio: AspectRatioOption) {
        primaryDispatcher?.getFrame()?.firstFrame = true
    }

    /**
     * Unregisters the GPU from both engines; it does not release them, which onDestroy does.
     */
    override fun onLegacyEventB() {
        primaryDispatcher?.stopEngine()
        renderDispatcher.stopEngine()
    }

    /**
     * The clear runs on the render engine thread and is dropped if that thread isn't ready.
     */
    override fun onPause(session: CameraSession?) {
        postClearCache("ai clear cache data for pause")
    }

    override fun onPayloadReceived(payload: EngineQueue?) {
        pipeline = payload
    }

    override fun onLegacyEventA() {
        if (!gpuDetectStarted) {
            gpuDetectStarted = true
            // Tells every AiEnableListener node whether the render engine supports GPU detection.
            notifyGpuDetectSupport(renderEngine.isSupported())
        }
    }

    override fun setListener(input: ImageInput?) {
        needReuseDetectorResult = null
    }

    /**
     * The primary frame is marked first only if the last primary updateOptions did not flag a
     * component through shouldRun. With no primary dispatcher, nothing changes.
     */
    override fun onPreviewReady() {
        if (!(primaryDispatcher?.isCaptureResetUnsupported() ?: false)) {
            primaryDispatcher?.getFrame()?.firstFrame = true
        }
    }

    /**
     * Pooled results come back here after onData has reset them.
     */
    fun obtainResult(): AiDetectionState = resultPool.acquire() ?: AiDetectionState()

    override fun onEventEnd(reason: String?, delayMs: Int) {
        postClearCache("ai clear cache data for inactive")
        needReuseDetectorResult = null
    }

    /**
     * In sync mode the cache manager combines the previous state with the new one; in any other
     * mode the new result is returned unchanged.
     */
    fun mergeResults(rawResult: AiDetectionState, srcResult: AiDetectionState): AiDetectionState {
        return if (isSyncMode()) cacheUpdateManager.handlerDataCache(rawResult, srcResult)
        else srcResult
    }

    fun mergeCachedResults(rawResult: AiDetectionState?, srcResult: AiDetectionState): AiDetectionState {
        // The !! assumes the cache manager always returns a merged result.
        return cacheUpdateManager.mergeResults(rawResult, srcResult)!!
    }

    /**
     * The message is used as the task name and, when logging is on, as the log line.
     */
    fun postClearCache(coreLogicBlock: String?) {
        postToRenderThread(object : Task(coreLogicBlock) {
            override fun execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(tag, coreLogicBlock)
                }
                cacheUpdateManager.releaseCache()
            }
        })
    }

    /**
     * Only for frames being rendered: the state stored under "AiEngine_Provider" in the frame's
     * ResultExtras is replaced by a clone of itself (or a new state if there was none), now
     * holding a clone of the merged engine result. When the frame has no extras map, nothing is
     * stored.
     */
    private fun saveResultToCache(renderFrameData: FrameContext, result: AiDetectionState) {
        if (renderFrameData.rendering) {
            val wrapper = renderFrameData.config?.result as? MultiDetector.ResultExtras
            val extras = wrapper?.extras
            val base = extras?.get("AiEngine_Provider") as? AiDetectionState
            val merged = mergeCachedResults(base, result)
            val newBase = base?.clone() as AiDetectionState? ?: AiDetectionState()
            newBase.setEngineResult(merged.engineResult?.clone() as MTAiEngineResult?)
            extras?.put("AiEngine_Provider", newBase)
        }
    }

    /**
     * Builds the engine's color image for the frame. Paused frames use bufferInfo with format 1
     * and an orientation converted from pixelOffset, passing a direct buffer as a ByteBuffer and a
     * heap buffer as its backing array. Live frames use buffer.data with format 4 and normal
     * orientation. The framebuffer's texture id is copied in as well.
     */
    fun fillColorImage(renderFrameData: FrameContext?, frame: MTAiEngineFrame) {
        if (renderFrameData == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "processTexture render frame data error!!!")
            }
            return
        }
        val colorImage = if (renderFrameData.paused) {
            if (renderFrameData.bufferInfo.buffer.isDirect) {
                val b = renderFrameData.bufferInfo
                MTAiEngineImage.createImageFromFormatByteBuffer(
                    b.width, b.height, b.buffer, 1,
                    DetectorFrameUtil.toExifOrientation(b.pixelOffset),
                    renderFrameData.bufferInfo.rowStride
                )
            } else {
                val b = renderFrameData.bufferInfo
                MTAiEngineImage.createImageFromFormatByteArray(
                    b.width, b.height, b.buffer.array(), 1,
                    DetectorFrameUtil.toExifOrientation(renderFrameData.bufferInfo.pixelOffset),
                    renderFrameData.bufferInfo.rowStride
                )
            }
        } else {
            val b = renderFrameData.buffer
            val width = b.width
            MTAiEngineImage.createImageFromFormatByteArray(
                width, b.height, b.data, 4, ExifInterface.ORIENTATION_NORMAL, b.rowStride
            )
        }
        frame.colorImage = colorImage
        frame.frameTextureID = renderFrameData.framebuffer.textureId
    }

    private fun notifyGpuDetectSupport(supported: Boolean) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "ai engine is support gpu detect:$supported")
        }
        // The node list is copied before iterating, so listeners work on a snapshot.
        val nodes = renderGraph?.getNodes()?.toList()
        nodes?.forEach {
            if (it is AiEnableListener) it.onEnabledChanged(supported)
        }
    }

    /**
     * The primary engine is dumped only outside sync mode, on its own thread; the render engine is
     * always dumped on the render thread. Either task is dropped if its thread isn't ready.
     */
    fun dumpEngines(callback: DumpCallback?) {
        if (!isSyncMode()) {
            postToPrimaryThread(object : Task("dump-primary-engine") {
                override fun execute() {
                    if (callback != null && primaryEngine != null) {
                        dumpEngine(primaryEngine, "", callback)
                    }
                }
            })
        }
        postToRenderThread(object : Task("dump-render-engine") {
            override fun execute() {
                if (callback != null) {
                    dumpEngine(renderEngine, "", callback)
                }
            }
        })
    }

    override fun onPreviewRestarted() {
        renderDispatcher.getFrame().firstFrame = true
    }

    /**
     * In split mode only the render engine holds detectors; otherwise the primary engine is asked
     * first and the render engine is the fallback.
     */
    fun getDetector(detectorType: String): Detector? {
        if (splitEngines) return renderEngine.getDetector(detectorType)
        val detector = primaryEngine?.getDetector(detectorType)
        return detector ?: renderEngine.getDetector(detectorType)
    }

    /**
     * Render-thread detection. The color image and texture are filled from the frame, frame state
     * and buffer sizes are set, and updateOptions decides whether any receiver needs detection.
     * The render engine then runs, and its result is merged with the previous state stored in the
     * frame's extras. The flags are replaced, the result is dispatched to the nodes, and the
     * reusable fields and the frame cache are updated.
     */
    override fun process(renderFrameData: FrameContext?): Any? {
        return if (renderFrameData != null && renderFrameData.buffer.data != null) {
            val frameData = renderDispatcher.getFrame()
            fillColorImage(renderFrameData, frameData)
            // A zero texture id means no texture to detect on, so the frame is skipped.
            if (frameData.frameTextureID == 0) return null
            val receivers = requireRenderGraph().getReceivers()
            if (receivers != null) {
                renderDispatcher.getFrameData().reset()
                renderDispatcher.getFrameData().setActive(frameData.firstFrame)
                renderDispatcher.getFrameData().setPending(renderFrameData.rendering)
                // The first buffer takes the framebuffer size and the second takes the CPU buffer
                // size, in that order.
                renderDispatcher.getFrameData().firstBuffer
                    .setSize(renderFrameData.framebuffer.width, renderFrameData.framebuffer.height)
                renderDispatcher.getFrameData().secondBuffer
                    .setSize(renderFrameData.bufferInfo.width, renderFrameData.bufferInfo.height)

                val wrapper = renderFrameData.config?.result as? MultiDetector.ResultExtras
                val extras = wrapper?.extras
                // The state an earlier stage stored for this frame under the same key that
                // saveResultToCache writes.
                val result = extras?.get("AiEngine_Provider") as? AiDetectionState

                // False means no AiSession receiver asked any render component for detection, so
                // no engine run happens.
                if (!renderDispatcher.updateOptions(receivers, cacheUpdateManager, result, processMode, true)) {
                    return null
                }

                if (renderFrameData.config?.result is MultiDetector.ResultExtras) {
                    // Hands the stored earlier result to the render engine, or null when the entry
                    // is missing or not an AiDetectionState.
                    renderDispatcher.setResult(extras?.get(getKey()) as SourceMeta?)
                }

                frameData.frameTextureW = renderFrameData.framebuffer.width
                frameData.frameTextureH = renderFrameData.framebuffer.height
                val result2 = renderEngine.runDetect(frameData, true, renderDispatcher)
                // Cleared after the run, so only one detection pass sees firstFrame as true.
                renderDispatcher.clearFirstFrame()

                var resultData = cachedResult
                resultData.setEngineResult(result2)

                if (result != null) {
                    resultData = mergeResults(result, resultData)
                }

                // In sync mode, when the stored state carries an engine result, a null new result
                // is replaced by it; otherwise the cache fills gaps in the new result from it.
                // Cached masks are uploaded in both cases.
                if (isSyncMode() && result?.engineResult != null) {
                    if (result2 == null) {
                        resultData.setEngineResult(result.engineResult!!)
                    } else {
                        cacheUpdateManager.fillFromCache(result.engineResult!!, result2)
                    }
                    cacheUpdateManager.uploadCachedMasks(resultData)
                }

                // Flags are cleared first, so the result holds only this frame's enable map, e.g.
                // {A=true, B=false} when A's option is nonzero and B's is 0.
                resultData.getDetectionFlags().clear()
                resultData.getDetectionFlags().putAll(renderDispatcher.getDetectorEnabled())

                dispatchNodes(resultData, renderFrameData)

                // Runs after dispatch, so the nodes see this frame's result before its fields are
                // saved for reuse.
                resultData.engineResult?.let { cacheResultFields(it) }
                saveResultToCache(renderFrameData, resultData)
                resultData
            } else {
                null
            }
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "processTexture yuvData is null, please check data")
            }
            null
        }
    }

    fun requireRenderGraph(): NodeServer = renderGraph!!

    /**
     * Captures the engine's parameters only when dumping is enabled in the app config; the enum
     * JSON and the dispatch config paths are always dumped, the paths under the label plus
     * "_MPaths".
     */
    private fun dumpEngine(engine: MTAiEngineManager, resultExtras: String, callback: DumpCallback) {
        if (AppState.getInstance().config.isDumpEnabled) {
            callback.dump(AiEngineInfo("$resultExtras", engine.captureParams()))
        }
        callback.dump(AiEngineInfo("$resultExtras", engine.getAllEnumJson()))
        val paths = engine.getDispatchConfigPaths()
        callback.dump(FileListInfo("${resultExtras}_MPaths", paths))
    }

    private fun isSyncMode(): Boolean = processMode == 0

    /**
     * In secondary mode the primary dispatcher runs releaseExceptFaceModule instead of releasing
     * its engine; the render engine is always released.
     */
    override fun onDestroy(session: CameraSession?) {
        if (secondaryMode) {
            primaryDispatcher?.releaseExceptFaceModule()
        } else {
            primaryDispatcher?.release()
        }
        renderDispatcher.release()
    }

    /**
     * Returns true only when a payload exists, its primary engine thread is ready, and postTask
     * accepts the task.
     */
    fun postToPrimaryThread(task: Task): Boolean {
        return pipeline?.primaryEngine?.let {
            if (it.isReady) pipeline!!.primaryEngine!!.postTask(task) else false
        } ?: false
    }

    fun postToRenderThread(task: Task): Boolean {
        return pipeline?.renderEngine?.let {
            if (it.isReady) pipeline!!.renderEngine!!.postTask(task) else false
        } ?: false
    }

    /**
     * Paused frames take size and orientation from bufferInfo and live frames from buffer. Each
     * receiver then gets the engine result as AiFrameCallback when the graph is of simple type, or
     * as AiResultHandler otherwise. Finally, the components dispatch to AiSession receivers with
     * the render frame state.
     */
    private fun dispatchNodes(result: AiDetectionState, renderFrameData: FrameContext) {
        val receivers = requireRenderGraph().getReceivers()
        receivers?.run {
            val engineResult = result.engineResult
            if (renderFrameData.paused) {
                frameTransform.options.setSize(renderFrameData.bufferInfo.width, renderFrameData.bufferInfo.height)
                frameTransform.orientation = renderFrameData.bufferInfo.pixelOffset
            } else {
                frameTransform.options.setSize(renderFrameData.buffer.width, renderFrameData.buffer.height)
                frameTransform.orientation = renderFrameData.buffer.rowStride
            }
            forEach {
                if (requireRenderGraph().isSimpleType) {
                    if (it is AiFrameCallback) it.onFrameResult(engineResult, frameTransform)
                } else {
                    if (it is AiResultHandler) it.onDetectResult(engineResult, frameTransform)
                }
            }
            renderDispatcher.getRenderFrameData().reset()
            renderDispatcher.getRenderFrameData().setPending(renderFrameData.rendering)
            renderDispatcher.dispatchData(this, result, renderDispatcher.getRenderFrameData())
        }
    }

    /**
     * Fills the empty fields of the current result with the values kept from the previous frame.
     */
    fun reuseResult(current: AiDetectionState?) {
        // Called at the start of computeValue. If the incoming result has no engine result, it
        // takes the saved one whole, which may be null. Otherwise each field that is null on the
        // current result is copied from the saved one: if the saved field holds a value and the
        // current one is null, the current one gets that value. The saved result is then replaced
        // by an empty one, so cacheResultFields refills it from later frames.
        if (!isSyncMode()) return
        val needReuseDetectorResult = this.needReuseDetectorResult

        if (current?.engineResult == null) {
            current?.setEngineResult(needReuseDetectorResult)
        } else {
            needReuseDetectorResult?.let { reuse ->
                val fields = reuse.javaClass.declaredFields
                for (field in fields) {
                    field.isAccessible = true
                    val value = field.get(reuse)
                    val extraField = current.engineResult!!::class.java.getDeclaredField(field.name)
                    extraField.isAccessible = true
                    if (value != null && extraField.get(current.engineResult) == null) {
                        extraField.set(current.engineResult, value)
                    }
                }
            }
        }
        this.needReuseDetectorResult = MTAiEngineResult()
    }

    /**
     * Copies the non-null fields of the result into the empty fields of the reuse result.
     */
    fun cacheResultFields(result: MTAiEngineResult) {
        // The first non-null value seen for a field is kept until reuseResult resets the saved
        // result. If two frames both set the same field before that, the earlier frame's value
        // stays.
        if (!isSyncMode()) return
        needReuseDetectorResult?.let { reuse ->
            val fields = result.javaClass.declaredFields
            for (field in fields) {
                field.isAccessible = true
                val value = field.get(result)
                val reuseField = reuse::class.java.getDeclaredField(field.name)
                reuseField.isAccessible = true
                if (value != null && reuseField.get(reuse) == null) {
                    reuseField.set(reuse, value)
                }
            }
        }
    }

    /**
     * Released results are reset before going back to the pool; the cache manager's textures are
     * released on every call, whatever the data is.
     */
    override fun onData(data: Any?) {
        if (data is AiDetectionState) {
            data.reset()
            resultPool.release(data)
        }
        cacheUpdateManager.releaseTextures()
    }

    override fun onReset() {
        primaryDispatcher?.getFrame()?.firstFrame = true
    }

    /**
     * Sends an already computed state through the primary dispatcher to the AiSession receivers;
     * without a primary dispatcher it does nothing.
     */
    override fun onMessage(data: Any?, renderFrameData: FrameContext?) {
        if (data !is AiDetectionState) return
        val receivers = requireRenderGraph().getReceivers()
        if (receivers != null) {
            primaryDispatcher?.let {
                it.getRenderFrameData().reset()
                it.getRenderFrameData().setPending(renderFrameData?.rendering ?: false)
                it.dispatchData(receivers, data, it.getRenderFrameData())
            }
        }
    }

    override fun getChildren(): List<DetectorComponent> = components

    /**
     * Primary-path detection. It first fills empty fields of the incoming state from the saved
     * result, then checks the CPU buffers. In sync mode, or without a primary dispatcher, it only
     * merges the incoming state into a pooled result. Otherwise it runs the primary engine and
     * returns a pooled result holding the detection and its flags.
     */
    override fun computeValue(frameCtx: FrameInfo2?, args: Map<String, Any>?): Any? {
        reuseResult(frameCtx?.renderInfo as? AiDetectionState)

        val verbose = AppState.getInstance().config.isVerbose
        if (CameraLog.isEnabled()) {
            if (verbose || isSyncMode()) {
                (frameCtx?.renderInfo as? AiDetectionState)?.engineResult?.let {
                    CameraLog.logVerbose(tag, "mInputData.getExtraDetectorResult(): \n ${AiDebugPrinter.describeResult(it)}")
                }
            }
        }

        // The data buffer must exist and be at least 1×1; bufferInfo is checked as well only when
        // the frame is enabled.
        return if (frameCtx != null
            && frameCtx.dataBuffer.data != null
            && frameCtx.dataBuffer.width >= 1
            && frameCtx.dataBuffer.height >= 1
        ) {
            if (frameCtx.enabled) {
                if (frameCtx.bufferInfo.buffer == null
                    || frameCtx.bufferInfo.width < 1
                    || frameCtx.bufferInfo.height < 1
                ) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "rgbaData is null, please check data")
                    }
                    return null
                }
            }

            // With no receivers this returns false rather than null.
            val receivers = requireRenderGraph().getReceivers()
            if (receivers != null) {
                val dispatcher = primaryDispatcher
                if (isSyncMode() || dispatcher == null) {
                    val resultData = frameCtx.renderInfo as? AiDetectionState
                    // Gives null when renderInfo is not an AiDetectionState.
                    resultData?.let { mergeResults(it, obtainResult()) }
                } else {
                    val frameData = dispatcher.getFrame()
                    DetectorFrameUtil.fillColorFrame(frameCtx, frameData, enabled)
                    dispatcher.getFrameData().reset()
                    dispatcher.getFrameData().setActive(frameData.firstFrame)
                    dispatcher.getFrameData().setPending(frameCtx.mirrored)
                    dispatcher.getFrameData().firstBuffer.copyFrom(frameCtx.bounds)

                    // False means no AiSession receiver wants any primary component this frame.
                    if (!dispatcher.updateOptions(receivers, cacheUpdateManager, frameCtx.renderInfo as? AiDetectionState, processMode, false)) {
                        return null
                    }

                    if (frameData.firstFrame && CameraLog.isEnabled()) {
                        CameraLog.logVerbose(tag, "curr is first frame")
                    }
                    if (frameData.captureFrame && CameraLog.isEnabled()) {
                        CameraLog.logVerbose(tag, "curr is capture frame")
                    }

                    // Run with the render flag set to false; firstFrame is cleared right after, so
                    // the next frame is no longer treated as a first frame.
                    val result = dispatcher.getEngine().runDetect(frameData, false, primaryDispatcher)
                    if (frameData.firstFrame) {
                        frameData.firstFrame = false
                    }

                    val resultData = obtainResult()
                    resultData.setEngineResult(result)
                    resultData.getDetectionFlags().putAll(dispatcher.getDetectorEnabled())
                    resultData
                }
            } else {
                false
            }
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "yuvData is null, please check data")
            }
            null
        }
    }

    /**
     * The camera and preview callbacks left empty from here down are not acted on by this
     * component.
     */
    override fun onCreate(session: CameraSession?, bundle: Bundle?) {}

    override fun onCameraClosed() {}

    override fun onPreviewReleased() {}

    override fun onViewCreated(session: CameraSession?, bundle: Bundle?) {}

    /**
     * Fixed priority of 1 among the node's peers.
     */
    override fun getPriority(): Int = 1

    override fun onPreviewAttached() {}

    override fun onMetadataReceived(frameState: FrameState?) {}

    override fun onStart(session: CameraSession?) {}

    override fun onEventBegin(reason: String?, delayMs: Int) {}

    override fun onPreviewError(errorMsg: String?) {}

    override fun onPreviewStarted() {}

    override fun onPreviewResumed() {}

    override fun onCameraSetup(camera: MTCamera?, cameraConfig: CameraConfig?) {}

    override fun isEnabled(): Boolean = true

    override fun onPreviewBound() {}

    override fun getName(): String = "AiEngine_Process_Texture"

    override fun onResume(session: CameraSession?) {}

    override fun onStop(session: CameraSession?) {}

    override fun onFirstFrameAvailable() {}

    override fun onPreviewSurfaceChanged(previousSize: AspectRatioOption) {}

    override fun onSaveInstanceState(session: CameraSession?, bundle: Bundle?) {}

    /**
     * Same key as the ResultExtras entry read in process and written in saveResultToCache.
     */
    override fun getKey(): String = "AiEngine_Provider"

    override fun onPreviewPaused() {}

        fun isRequired(): Boolean = true

    override fun onPreviewMessage(msg: String?) {}

    /**
     * Collects engines, components and settings. build() adds the components created by
     * DetectorFactoryRegistry and then constructs the component; mode defaults to 2, which makes
     * secondaryMode true.
     */
    class Builder {
        private var primaryEngine: MTAiEngineManager? = null
        private var renderEngine: MTAiEngineManager? = null
        private var splitEngines: Boolean = false
        private var tagPrefix: String = "CameraHub-"
        private val nonFaceComponents = ArrayList<DetectorComponent>()
        private val fastComponents = ArrayList<DetectorComponent>()
        private val allComponents = ArrayList<DetectorComponent>()
        private var mode: Int = 2
        private var aiEnabled: Boolean = true

        /**
         * A component reporting isEnabled goes to the render engine's list, any other goes to the
         * primary engine's list, and every component is also added to the full list.
         */
        fun addComponent(component: DetectorComponent): Builder {
            if (component.isEnabled()) {
                fastComponents.add(component)
            } else {
                nonFaceComponents.add(component)
            }
            allComponents.add(component)
            return this
        }

        fun build(): AiEngineComponent {
            val list = DetectorFactoryRegistry().createComponents()
            if (!list.isNullOrEmpty()) {
                for (component in list) {
                    addComponent(component)
                }
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTAiEngineManagerComponent", "components:" + list.size)
            }
            return AiEngineComponent(this)
        }

        fun setSplitEngines(splitEngines: Boolean): Builder {
            this.splitEngines = splitEngines
            return this
        }

        fun getAllComponents(): ArrayList<DetectorComponent> = allComponents

        fun getPrimaryEngine(): MTAiEngineManager? = primaryEngine

        fun getMode(): Int = mode

        fun getRenderEngine(): MTAiEngineManager? = renderEngine

        fun getNonFaceComponents(): ArrayList<DetectorComponent> = nonFaceComponents

        fun getFastComponents(): ArrayList<DetectorComponent> = fastComponents

        fun isSplitEngines(): Boolean = splitEngines

        fun getTag(): String = tagPrefix

        fun isAiEnabled(): Boolean = aiEnabled

        fun setPrimaryEngine(aiEngine: MTAiEngineManager): Builder {
            primaryEngine = aiEngine
            return this
        }

        fun setAiEnabled(enabled: Boolean): Builder {
            aiEnabled = enabled
            return this
        }

        fun setRenderEngine(aiEngine: MTAiEngineManager): Builder {
            renderEngine = aiEngine
            return this
        }

        fun setMode(mode: Int): Builder {
            this.mode = mode
            return this
        }

        fun setTagPrefix(tagPrefix: String): Builder {
            this.tagPrefix = tagPrefix
            return this
        }
    }

    /**
     * Binds one engine manager to its components and keeps the reused engine frame, the
     * per-component options and the enable flags from the last updateOptions. Being an inner
     * class, it reads the outer tag and sync mode.
     */
    inner class DetectorDispatcher(aiEngine: MTAiEngineManager, components: ArrayList<DetectorComponent>) {
        @Volatile
        private var unsupportedCaptureReset: Boolean = false
        private val engine: MTAiEngineManager = aiEngine
        /**
         * Rebuilt on every updateOptions: true for each component whose option is greater than 0.
         */
        private val detectorEnabled: MutableMap<String, Boolean> = HashMap(10)
        private val frame: MTAiEngineFrame = MTAiEngineFrame()
        private val detectorComponents: ArrayList<DetectorComponent> = components
        /**
         * Options are created lazily, the first time a component asks for detection, and then
         * reused. A component's option is replaced with a fresh default when its detector's
         * updateOption returns true.
         */
        private var componentDetectOption: HashMap<DetectorComponent, MTAiEngineOption> = HashMap()
        /**
         * frameData carries state for option estimation; renderFrameData carries state for result
         * dispatch.
         */
        private val frameData: DetectorFrameState = DetectorFrameState()
        private val renderFrameData: DetectorFrameState = DetectorFrameState()

        fun clearDetectorEnabled() {
            detectorEnabled.clear()
        }

        /**
         * Every AiSession receiver is offered every enabled component; a component gets the result
         * only when its processFrameData accepts that receiver.
         */
        fun dispatchData(nodesReceivers: ArrayList<ReceiverNode>, data: AiDetectionState, detectorFrameData: DetectorFrameState) {
            val verbose = AppState.getInstance().config.isVerbose
            if (CameraLog.isEnabled() && (verbose || isSyncMode())) {
                CameraLog.logVerbose(tag, "dispatcherData: \n " + AiDebugPrinter.describeResult(data.engineResult))
            }
            for (receiver in nodesReceivers) {
                if (receiver !is AiSession) {
                    continue
                }
                for (component in detectorComponents) {
                    if (!isDetectorEnabled(component.getComponentKey(), data)) {
                        continue
                    }
                    if (component.processFrameData(receiver, detectorFrameData)) {
                        component.onFrameResult(receiver, data, detectorFrameData)
                    }
                }
            }
        }

        fun getFrame(): MTAiEngineFrame = frame

        /**
         * Lists components with a nonzero option, e.g. A with 3 and B with 0 give "{Detect:A-3}";
         * the last '+' is cut off before the closing brace.
         */
        fun describeOptions(): String {
            val allOption = StringBuilder("{Detect:")
            for (component in detectorComponents) {
                val option = componentDetectOption[component]
                if (option != null && option.option != 0L) {
                    allOption.append(component.name())
                    allOption.append("-")
                    allOption.append(option.option.toString())
                    allOption.append("+")
                }
            }
            allOption.delete(allOption.lastIndex, allOption.length)
            return allOption.append("}").toString()
        }

        fun getEngine(): MTAiEngineManager = engine

        fun getFrameData(): DetectorFrameState = frameData

        fun getRenderFrameData(): DetectorFrameState = renderFrameData

        fun getDetectorEnabled(): Map<String, Boolean> = detectorEnabled

        fun isCaptureResetUnsupported(): Boolean = unsupportedCaptureReset

        /**
         * In secondary mode, components whose key matches one of the listed keys are marked ready;
         * every component is handed the owning component.
         */
        fun attachComponents(secondaryMode: Boolean, aiEngineCameraComponent: AiEngineComponent) {
            for (component in detectorComponents) {
                if (secondaryMode) {
                    val detectorType = component.getComponentKey()
                    if ("" == detectorType || "[MTHubAi]wrinkleDetector" == detectorType) {
                        component.setReady(true)
                    } else if ("[MTHubAi]eyelidRealtimeDetector" == component.getComponentKey()) {
                        component.setReady(true)
                    }
                }
                component.onResult(aiEngineCameraComponent)
            }
        }

        /**
         * A missing flag counts as false, but in sync mode every component counts as enabled.
         */
        fun isDetectorEnabled(detectorType: String, data: AiDetectionState): Boolean {
            val flag = data.getDetectionFlags()[detectorType] as Boolean?
            return (flag ?: false) || isSyncMode()
        }

        /**
         * Two passes. First, for each AiSession receiver, every component that accepts it gets an
         * option (created if needed), and estimateCost adds to it, so a component wanted by two
         * receivers is estimated twice into one option. Second, the options are configured,
         * recorded as flags and applied to the detectors. Returns whether any component was
         * wanted.
         */
        fun updateOptions(
            nodesReceivers: ArrayList<ReceiverNode>,
            cacheDataUpdateManager: CacheDataUpdateManager,
            data: AiDetectionState?,
            mode: Int,
            isRender: Boolean
        ): Boolean {
            clearDetectorEnabled()
            var resetFirstFrame = false
            var needDetect = false
            var firstReceiver = true
            for (receiver in nodesReceivers) {
                if (receiver !is AiSession) {
                    continue
                }
                for (detector in detectorComponents) {
                    // Options are reset only while handling the first AiSession receiver, so
                    // previous frame settings are cleared once, before any receiver adds to them.
                    if (firstReceiver) {
                        val option = componentDetectOption[detector]
                        if (option != null) {
                            detector.getDetector().resetOption(option)
                        }
                    }
                    if (detector.processFrameData(receiver, frameData)) {
                        if (!needDetect) {
                            needDetect = true
                        }
                        if (componentDetectOption[detector] == null) {
                            componentDetectOption[detector] = detector.getDetector().createDefaultOption()
                        }
                        val option = componentDetectOption[detector]!!
                        detector.estimateCost(receiver, option, frameData)
                        // Enabled components register the engine's GPU environment each time they
                        // are wanted.
                        if (detector.isEnabled()) {
                            engine.registerGpuEnvironment2()
                        }
                    }
                }
                firstReceiver = false
            }
            for (detector in detectorComponents) {
                val option = componentDetectOption[detector]
                // Cached data shapes the option only in mode 0 and only when there is a previous
                // state.
                if (option != null && data != null && mode == 0) {
                    updateCache(cacheDataUpdateManager, data, option)
                }
                if (option != null) {
                    setDetectorEnabled(detector.getComponentKey(), option.option)
                    detector.configureOption(option, frameData)
                    val logKey = detector.name() + "-setDetectorOption-" + option.option
                    // Start and end markers wrap updateOption in the online log, tagged 2 for the
                    // render path and 1 for the primary path.
                    OnlineLogHelper.f(logKey, if (isRender) 2 else 1)
                    if (detector.getDetector().updateOption(option)) {
                        componentDetectOption[detector] = detector.getDetector().createDefaultOption()
                    }
                    OnlineLogHelper.e(logKey, if (isRender) 2 else 1)
                    // Any component whose option makes shouldRun true sets the flag that stops
                    // onPreviewReady from marking the primary frame as first.
                    if (detector.shouldRun(option)) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(tag, "UnSupportCaptureResetFirstFrame: " + detector.name())
                        }
                        resetFirstFrame = true
                    }
                }
            }
            unsupportedCaptureReset = resetFirstFrame
            return needDetect
        }

        /**
         * The cache is applied to the option first, then prepareOption uses the state's engine
         * result when it has one.
         */
        fun updateCache(cacheDataUpdateManager: CacheDataUpdateManager, data: AiDetectionState, option: MTAiEngineOption) {
            cacheDataUpdateManager.applyCacheToOption(data, option)
            val result = data.engineResult
            if (result != null) {
                cacheDataUpdateManager.prepareOption(option, result)
            }
        }

        fun release() {
            engine.release()
        }

        /**
         * Every component except the one keyed as the face detector is registered to this engine
         * again.
         */
        fun releaseExceptFaceModule() {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "releaseExceptFaceModule")
            }
            for (component in detectorComponents) {
                if ("[MTHubAi]faceDetector" != component.getComponentKey()) {
                    component.registerTo(engine)
                }
            }
        }

        fun clearFirstFrame() {
            if (frame.firstFrame) {
                frame.firstFrame = false
            }
        }

        /**
         * A missing entry or one that isn't an AiDetectionState sends null to the engine.
         */
        fun setResult(data: SourceMeta?) {
            val result = if (data is AiDetectionState) data.engineResult else null
            engine.setDetectResult(result)
        }

        fun stopEngine() {
            engine.unregisterGpu()
        }

        /**
         * For example, an option of 0 gives false and an option of 5 gives true.
         */
        fun setDetectorEnabled(detectorType: String, option: Long) {
            detectorEnabled[detectorType] = option > 0L
        }
    }
}
