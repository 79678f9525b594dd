/*
 * Drives a beauty-effect Controller with two kinds of settings: file paths keyed by an integer
 * type, batched into MaterialConfig objects, and float strengths written inside editParams
 * callbacks. The last path for each type is kept in stringParams and each float item in filterMap.
 * This lets unchanged paths be skipped, lets removals know what to clear, and lets
 * reApplyAllParams push every stored strength again after each material change. start must run
 * first, because every controller call goes through the nullable processor. Higher-level methods
 * such as applyFilter, applyMakeupConfig and loadFakeOriginalMode only combine these setters in a
 * fixed order.
 */
package app.effect

import android.content.Context
import android.text.TextUtils
import androidx.annotation.FloatRange
import app.ar.callback.DataRequireCallback
import app.ar.callback.EffectParamsCallback
import app.beauty.config.BeautyConfig
import app.beauty.config.DefaultBeautyConfig
import app.beauty.effect.EffectFactory
import app.beauty.effect.EffectParamItem
import app.prefs.DebugLog
import app.runtime.task.Task
import app.startup.GlEngineHolder
import app.render.mtee.Controller
import com.renvozo.mtee.callback.MTEECallback
import com.renvozo.mtee.params.MTEEEffectParams
import effect.params.MaterialConfig
import effect.params.PublicConfigWriter
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

class EffectProcessor(context: Context) {
    /**
     * Set by start. While it is null, every processor?. call below does nothing, but
     * setStringParamWithCallback still records the path in stringParams.
     */
    var processor: Controller? = null

    /**
     * Written under key 0 each time the controller asks for data through the callback that
     * loadDefaultConfig installs.
     */
    private val aiConfigPath = "ARKernel/SideFaceOpt/ARKernelPublicParamConfiguration.plist"

    private val tag = "MTEEProcessor"
    // 字符串型特效参数
    val stringParams: ConcurrentHashMap<Int, String> = ConcurrentHashMap()

    // float型特效参数
    val filterMap = ConcurrentHashMap<Int, EffectParamItem>()

    // 默认参数Map key - paramType
    val defaultStrings = LinkedHashMap<Int, String>()

    /**
     * Sends the path under type 19 with onDone, then one string param for each entry of
     * getFaceShapeConfigs. An empty path turns every one of these into a removal, and because
     * removal skips the completion, onDone is then not run.
     */
    fun applyFaceConfig(path: String, onDone: Runnable?) {
        DebugLog.log(tag, ">>> applyFaceConfig=$path <<<")
        setStringParamWithCallback(19, path, onDone)
        getFaceShapeConfigs(path).entries.forEach {
            val newPath = if (path == "") "" else it.value
            setStringParam(it.key, newPath)
        }
    }

    /**
     * Sends the path as a plain type-4 config rather than the complex slot 0 that
     * setStringParamWithCallback uses for type 4. stringParams is not updated, so later change
     * checks on type 4 do not see this path.
     */
    fun applyCustomConfig(path: String) {
        val materialConfig = MaterialConfig()
        materialConfig.putConfig(4, path)
        commitParams(materialConfig)
    }


    /**
     * applyMakeupConfig is the completion of the type-19 apply. It runs only after the controller
     * reports that material applied, and not at all when the item's face shape path is empty.
     */
    fun <T : BeautyConfig> applyFaceConfigItem(item: T) {
        applyFaceConfig(item.getFaceShapePlistPath(), Runnable {
            applyMakeupConfig(item)
        })
    }


    /**
     * Goes through the empty-path branch, so it acts only if a non-empty type-21 path is currently
     * recorded.
     */
    fun clearExtMakeupConfig() {
        DebugLog.log(tag, ">>> clearExtMakeupConfig <<<")
        setStringParam(21, "")
    }

    /**
     * Each default goes through setFaceLiftParam, so it is also stored in filterMap and is pushed
     * again by later reApplyAllParams calls.
     */
    fun applyBeautyFaceShape() {
        val types = getBeautyFaceShapeDefaults()
        if (types.isEmpty()) return
        DebugLog.log(tag, ">>> applyBeautyFaceShape size = ${types.size} <<<")
        types.entries.forEach {
            setFaceLiftParam(it.key, it.value)
        }
    }

    // 默认美型参数, key - 参数类型, value - 强度
    fun getBeautyFaceShapeDefaults(): Map<Int, Float> {
        // A new map is built on each call, so callers may change it freely. Keys 1000, 2000, 5700,
        // 7600 and 8100 are the shared targets of mapParamType, so one default covers every folded
        // type; for example, 57 and 80 both end up at 5700's 0.35.
        return mutableMapOf(
            1000 to 0.0f,
            2000 to 0.3f,
            3 to 0.3f,
            4 to 0.1f,
            5 to 0.0f,
            6 to 0.5f,
            7 to 0.5f,
            8 to 0.15f,
            9 to 0.5f,
            10 to 0.5f,
            12 to 0.5f,
            13 to 0.35f,
            14 to 0.0f,
            15 to 0.5f,
            16 to 0.5f,
            17 to 0.0f,
            18 to 0.3f,
            19 to 0.20416665f,
            20 to 0.0f,
            26 to 0.0f,
            29 to 0.3f,
            39 to 0.0f,
            40 to 0.5f,
            41 to 0.5f,
            42 to 0.0f,
            43 to 0.0f,
            44 to 0.0f,
            45 to 0.0f,
            46 to 0.5f,
            47 to 0.0f,
            48 to 0.0f,
            50 to 0.3f,
            5700 to 0.35f,
            60 to 0.0f,
            68 to 0.5f,
            70 to 0.5f,
            72 to 0.5f,
            73 to 0.5f,
            74 to 0.5f,
            7600 to 0.0f,
            78 to 0.0f,
            79 to 0.0f,
            8100 to 0.0f,
            85 to 0.0f,
            93 to 0.0f,
            94 to 0.0f,
            95 to 0.0f,
            97 to 0.0f,
            98 to 0.0f,
            99 to 0.0f,
            1180 to 0.3f,
            1184 to 0.4f,
            1182 to 0.15f,
            1186 to 0.3f
        )
    }


    /**
     * removeParam acts only when stringParams holds a non-empty type-23 path; otherwise this just
     * logs.
     */
    fun clear3DLightConfig() {
        DebugLog.log(tag, ">>> clear3DLightConfig <<<")
        removeParam(23)
    }

    /**
     * An empty path removes type 30 instead of setting it; the dimple (26) and eye light (24)
     * setters below behave the same way.
     */
    fun apply3DFaceConfig(path: String) {
        DebugLog.log(tag, ">>> apply3DFaceConfig= $path <<<")
        setStringParam(30, path)
    }

    fun applyDimpleConfig(path: String) {
        DebugLog.log(tag, ">>> applyDimpleConfig= $path <<<")
        setStringParam(26, path)
    }

    fun applyEyesLightConfig(path: String) {
        DebugLog.log(tag, ">>> applyEyesLightConfig= $path <<<")
        setStringParam(24, path)
    }

    /**
     * Maps the flag to strength 1 or 0 on type 1190, which is then stored and re-applied like any
     * other float param.
     */
    fun setSupportDarkCorner(flag: Boolean) {
        DebugLog.log(tag, ">>> setSupportDarkCorner=$flag <<<")
        setFaceLiftParam(1190, if (flag) 1f else 0f)
    }

    fun setSupportBlurAlong(flag: Boolean) {
        DebugLog.log(tag, ">>> setSupportBlurAlong=$flag <<<")
        setFaceLiftParam(1191, if (flag) 1f else 0f)
    }

    /**
     * Registers the two singleton option appliers with the controller; both calls are skipped
     * while processor is null.
     */
    fun applyOptionDefaults() {
        processor?.setOverlay(ArOptionsApplier)
        processor?.setConfig(MakeupOptionApplier)
    }

    fun <T : BeautyConfig> applyFilterItem(item: T) {
        applyFilter(item, null)
    }

    /**
     * An empty filter plist path returns here before any param is touched, and onEffect is then
     * never run.
     */
    fun <T : BeautyConfig> applyFilter(item: T, onEffect: Runnable?) {
        DebugLog.log(tag, ">>> applyFilter configPath= ${item.getFilterPlistPath()} filterAlpha= ${item.getFaceShapeLevel()} focusAlpha= ${item.getDimpleLevel()} <<<")
        if (TextUtils.isEmpty(item.getFilterPlistPath())) {
            return
        }
        // The time logged at the end covers only the issuing of the calls made in this method.
        val startTime = System.currentTimeMillis()
        setStringParam(2, item.getFilterPlistPath())
        // These strengths are sent before the type-1 material. Each one is stored in filterMap, so
        // the reApplyAllParams run in that material's completion sends them again.
        setFaceLiftParam(11, item.getRotationOffset())
        setFaceLiftParam(25, item.getManufacturerFactor())
        setFaceLiftParam(27, item.getJawLevel())
        setFaceLiftParam(1177, item.getModelBeautyFactor())
        setFaceLiftParam(28, item.getBlusherLevel())
        setFaceLiftParam(49, item.getChinLevel())
        setFaceLiftParam(52, item.getNoseSlimLevel())
        setFaceLiftParam(92, item.getEyeBrightenLevel())
        setFaceLiftParam(91, item.getLipLevel())
        setFaceLiftParam(89, item.getWhitenLevel())
        setFaceLiftParam(90, item.getSharpenLevel())
        setFaceLiftParam(1178, item.getFaceSlimLevel())
        setFaceLiftParam(1179, item.getEyeEnlargeLevel())
        setFaceLiftParam(1176, item.getSkinSmoothLevel())

        processor?.setEnabled(false)
        // 处理滤镜美型参数
        setStringParamWithCallback(1, item.getSkinPlistPath(), onEffect)
        setFaceLiftParam(1193, item.getFaceShapeLevel())
        setFaceLiftParam(1192, item.getDimpleLevel())
        val endTime = System.currentTimeMillis()
        DebugLog.log(tag, ">>> applyFilter useTime = ${endTime - startTime}")
    }


    /**
     * Types 18 and 27 are always returned; types 33, 31 and 34 are added only when configPath
     * contains "configuration_968". For example, "x/configuration_968.plist" yields five entries,
     * while "" yields two, which applyFaceConfig then removes.
     */
    fun getFaceShapeConfigs(configPath: String): MutableMap<Int, String> {
        return mutableMapOf<Int, String>().apply {
            put(18, "selfie/beauty/face_shape_abtest/configuration_wocan.plist")
            put(27, "selfie/beauty/face_shape_abtest/configuration_renzhong.plist")
            if (!TextUtils.isEmpty(configPath) && configPath.contains("configuration_968")) {
                put(33, "selfie/beauty/face_shape_abtest/configuration_face.plist")
                put(31, "selfie/beauty/face_shape_abtest/configuration_headface.plist")
                put(34, "selfie/beauty/face_shape_abtest/configuration_longleg.plist")
            }
        }
    }


    /**
     * 各个模块美妆配置恢复默认时的一些配置,涉及一些特殊的配置字段以及美型参数
     * @param item 实体类
     */
    fun <T : BeautyConfig> applyMakeupConfig(item: T) {
        // Each path setter removes its type when the item's path is empty, so an item with no path
        // clears that layer.
        apply3DFaceConfig(item.getNosePlistPath())
        // Type 35 is cleared whatever the item holds.
        removeParam(35)
        applyDimpleConfig(item.getDimplePlistPath())
        applyEyesLightConfig(item.getCatchEyePlistPath())
        applyBeautyFaceShape()
        //重置“模型美型强度”和“瘦屁股”的值
        setFaceLiftParam(34, 0f)
        setFaceLiftParam(96, 0f)
    }

    /**
     * Only installs the callback. The path is written each time the controller calls
     * onRequireData, and a null writer is ignored.
     */
    fun loadDefaultConfig() {
        processor?.setOutput(object : DataRequireCallback {
            override fun onRequireData(writer: PublicConfigWriter?) {
                writer?.putConfig(0, aiConfigPath)
            }
        })
    }

    /**
     * Clears the controller, then, inside one editParams callback, zeroes every stored strength
     * and re-applies them all. For example, filterMap {38: 0.6, 1000: 0.2} becomes {38: 0, 1000:
     * 0}, but reApplyAllParams then sets 1197 back to 1.
     */
    fun loadSystemCamera() {
        DebugLog.log(tag, ">>> loadSystemCamera <<<")
        processor?.clearAll()
        processor?.editParams(object : EffectParamsCallback {
            override fun onEffectParams(effectParams: MTEEEffectParams?) {
                effectParams?.let {
                    // 所有浮点特效参数强度清零
                    for ((_, effectParamItem) in filterMap.entries) {
                        effectParamItem.value = 0f
                    }
                    reApplyAllParams()
                }
            }
        })
    }

    /**
     * Sends the batch as given; unlike setStringParam, it neither checks nor updates stringParams.
     */
    fun commitParams(materialConfig: MaterialConfig) {
        commitParamsWithCallback(null, materialConfig)
    }

    /**
     * Adds the path to the batch and records it only when it differs from stringParams[type]. For
     * example, with type 3 stored as "a", passing "a" returns false and adds nothing, while "b"
     * adds it, stores "b" and returns true. Type 4 goes into complex slot 0.
     */
    fun updateParamIfChanged(type: Int, modelPath: String, materialConfig: MaterialConfig): Boolean {
        val old = stringParams[type]
        if (old == null || old != modelPath) {
            if (type == 4) {
                materialConfig.putComplexConfig(0, modelPath)
            } else {
                materialConfig.putConfig(type, modelPath)
            }
            stringParams[type] = modelPath
            return true
        }
        return false
    }

    fun commitParamsWithCallback(onDone: Runnable?, materialConfig: MaterialConfig) {
        // An empty batch, as when no updateParamIfChanged call found a change, makes no controller
        // call, so onDone never runs.
        if (materialConfig.complexConfigs.isEmpty() && materialConfig.configs.isEmpty()) {
            return
        }
        // On completion, onDone runs first, then every stored strength is sent again on top of the
        // new material, and the batch is reset last.
        processor?.applyMaterial(materialConfig) { controller, config, paths ->
            DebugLog.log(tag, config.toString())
            onDone?.run()
            reApplyAllParams()
            materialConfig.reset()
        }
    }


    /**
     * >>>>>>>>>>>>>---------------此处和特效参数Map绑定 ---------------<<<<<<<<<<<<<
     * @param type 参数型号
     * @param alpha 参数取值[0-1];
     */
    fun setFaceLiftParam(type: Int, alpha: Float) {
        // The type is folded by mapParamType before lookup, so 57 and 80 share the item at 5700
        // and the later write wins. The item is stored in filterMap only inside the editParams
        // callback, so nothing is stored while processor is null.
        DebugLog.log(tag, ">>> setFaceLiftParam type = $type  alpha =   $alpha <<<")
        processor?.editParams(object : EffectParamsCallback {
            override fun onEffectParams(effectParams: MTEEEffectParams?) {
                effectParams?.let {
                    val realType = type.mapParamType()
                    val effectParamItem = getEffectParam(realType)
                    effectParamItem.apply(it, alpha)
                    filterMap[realType] = effectParamItem
                }
            }
        })
    }

    // 多个参数类型共用同一个特效参数
    private fun Int.mapParamType(): Int {
        // For example, 2001 maps to 2000 and 84 maps to 8100; an unlisted type such as 38 maps to
        // itself.
        return when (this) {
            1, 1001 -> 1000
            2, 2001 -> 2000
            57, 58, 59, 61, 80 -> 5700
            76, 77 -> 7600
            81, 82, 83, 84 -> 8100
            else -> this
        }
    }

    /**
     * 设置字符串类型美妆配置信息的文件路径
     */
    fun setStringParam(type: Int, modelPath: String) {
        setStringParamWithCallback(type, modelPath, null)
    }


    fun setStringParamWithCallback(type: Int, modelPath: String, onDone: Runnable?) {
        // An empty path means removal: the recorded path for this type is cleared, and onDone is
        // not run.
        if (TextUtils.isEmpty(modelPath)) {
            removeParam(type)
            return
        }
        if ("" == modelPath) {
            removeParam(type)
            return
        }
        val materialConfig = MaterialConfig()
        // Whatever this returns, the lines below put and record the path again, so the material is
        // sent even when stringParams already held this path.
        updateParamIfChanged(type, modelPath, materialConfig)
        if (type == 4) {
            materialConfig.putComplexConfig(0, modelPath)
        } else {
            materialConfig.putConfig(type, modelPath)
        }
        stringParams[type] = modelPath
        // onDone runs before the stored strengths are re-applied, and the batch is reset last.
        processor?.applyMaterial(materialConfig) { controller, config, paths ->
            onDone?.run()
            reApplyAllParams()
            materialConfig.reset()
        }
    }

    /**
     * Must be called before the other methods; it also puts an empty path into defaultStrings
     * under type 4.
     */
    fun start(processor: Controller?) {
        DebugLog.log(tag, ">>> MTEEProcessor start <<<")
        this.processor = processor
        defaultStrings[4] = ""
        processor?.apply {
            setCallback(callback)
            val engineParams = this.effectParams
            // The edited params object is handed back to the engine after faceMode is changed.
            engineParams.faceMode = 7
            editAiEngineParams(engineParams)
        }
        // With processor set, the option appliers and the data callback are installed, then types
        // 1181 and 1197 get starting strengths of 0 and 1.
        applyOptionDefaults()
        loadDefaultConfig()
        setFaceLiftParam(1181, 0f)
        setFaceLiftParam(1197, 1f)
    }

    /**
     * The DefaultBeautyConfig is built on the calling thread, but every step below runs in order
     * inside one task on the resource GL thread.
     */
    fun loadFakeOriginalMode() {
        DebugLog.log(tag, ">>> loadFakeOriginalMode <<<")
        val defaultBeautyConfig = DefaultBeautyConfig()
        GlEngineHolder.runOnResourceGlThread(object : Task("FakeOriginalMode") {
            override fun execute() {
                // The type-38 strength is zeroed first, then the face config, the removals, the
                // filter and the preset follow, and the two flags from the default item are set
                // last.
                setFaceLiftAlpha(0.0f)
                applyFaceConfigItem(defaultBeautyConfig)
                clear3DLightConfig()
                applyCustomConfig("")
                clearExtMakeupConfig()
                applyFilterItem(defaultBeautyConfig)
                applyFilterPreset(defaultBeautyConfig)
                setSupportDarkCorner(defaultBeautyConfig.getFaceTrackingRequired())
                setSupportBlurAlong(defaultBeautyConfig.getAdvancedModeOnly())
            }
        })
    }

    fun <T : BeautyConfig> applyFilterPreset(item: T) {
        applyFilterInternal(item, false, null)
    }

    /**
     * Only changed paths for types 3 and 4 join the batch, but the five strengths are always set.
     * If neither path changed, commitParamsWithCallback makes no controller call, yet the
     * strengths still go out.
     */
    fun <T : BeautyConfig> applyFilterInternal(item: T, forceReset: Boolean, onEffect: Runnable?) {
        val materialConfig = MaterialConfig()
        updateParamIfChanged(3, item.getExtraConfigPath(), materialConfig)
        updateParamIfChanged(4, item.getMakeupPlistPath(), materialConfig)
        // 摸瘦脸美眼状态
        setFaceLiftParam(1178, item.getFaceSlimLevel())
        setFaceLiftParam(1179, item.getEyeEnlargeLevel())
        setFaceLiftParam(1000, item.getSkinToneLevel())
        setFaceLiftParam(25, item.getDefaultLevel())
        setFaceLiftParam(2000, item.getMakeupLevel())
        commitParamsWithCallback(null, materialConfig)
    }

    /**
     * The range annotation only guides callers; alpha is passed to type 38 without a check.
     */
    fun setFaceLiftAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        setFaceLiftParam(38, alpha)
    }

    /**
     * 按当前强度重新应用所有已保存的浮点特效参数
     */
    fun reApplyAllParams() {
        DebugLog.log(tag, ">>> reApplyAllParams <<<")
        // Every key is already in filterMap, so getEffectParam returns the stored item and never
        // creates one here; the item is written back under the same key.
        processor?.editParams(object : EffectParamsCallback {
            override fun onEffectParams(effectParams: MTEEEffectParams?) {
                effectParams?.let {
                    for ((key) in filterMap.entries) {
                        val effectParamItem = getEffectParam(key)
                        effectParamItem.apply(it, effectParamItem.value)
                        filterMap[key] = effectParamItem
                        DebugLog.log(tag, ">>> reApplyAllParams type = $key , alpha = ${effectParamItem.value} <<<")
                    }
                }
            }

        })
        // Type 1197 is set to 1 after every re-apply, which also adds or updates its filterMap
        // entry.
        setFaceLiftParam(1197, 1f)
    }

    /**
     * Each callback method only logs; no engine event changes the state of this class.
     */
    val callback: MTEECallback = object : MTEECallback {
        override fun messageCallback(originCode: String, arKernelEvent: String){
            DebugLog.log(tag, "mARKernelCallback do messageCallback")
        }

        override fun keysUpdateCallback(values: Array<String>) {
            DebugLog.log(tag, "mARKernelCallback do keysUpdateCallback <<< keys=$values >>>")
        }

        override fun arIsInFreezeCallback(isInFreeze: Boolean) {
            DebugLog.log(tag, "mARKernelCallback do arIsInFreezeCallback")
        }

        override fun arIsInPaintingCallback(isInPainting: Boolean) {
            DebugLog.log(tag, "mARKernelCallback do arIsInPaintingCallback")
        }

        override fun arIsCanUndoCallback(isCanUndo: Boolean) {
            DebugLog.log(tag, "mARKernelCallback do arIsCanUndoCallback")
        }
    }

    /**
     * 移除该类型已设置的字符串配置
     */
    fun removeParam(type: Int) {
        // Nothing happens unless a non-empty path is recorded. That path is what gets sent to
        // clearMaterial, with type 4 again using complex slot 0.
        val modelPath = stringParams[type]
        if (modelPath == null || modelPath == "") {
            return
        }
        val materialConfig = MaterialConfig()
        if (type == 4) {
            materialConfig.putComplexConfig(0, stringParams[4])
        } else {
            materialConfig.putConfig(type, modelPath)
        }
        // The record is dropped before the controller call, so removing the same type twice sends
        // only one clear.
        stringParams.remove(type)
        if (materialConfig.complexConfigs.isEmpty() && materialConfig.configs.isEmpty()) {
            return
        }
        processor?.clearMaterial(materialConfig) { controller, config, paths ->
            reApplyAllParams()
            materialConfig.reset()
        }
    }

    /**
     * 获取该参数对应的特效参数项, 没有时新建
     * @param type 参数类型
     * @return 特效参数项
     */
    fun getEffectParam(type: Int): EffectParamItem {
        // A newly created item is not stored here; setFaceLiftParam and reApplyAllParams put it
        // into filterMap.
        val status = filterMap[type]
        return status ?: EffectFactory.create(type)

    }

}
