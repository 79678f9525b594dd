/*
 * Merges per-detector results between a cached AiDetectionState and a fresh one, copies a few
 * slots between engine results, lets mergers adjust detector options, and keeps GL textures for
 * cached segment masks. Fields are matched by reflection: each merger's getType() names a field
 * type, findFieldByType finds that field in the engine result class, and the merger's merge
 * decides the value written back. The companion builds the merger list once, when the class is
 * initialized. It holds one GenericCacheHandler for each MTAiEngineResult field type that has no
 * dedicated handler, plus the dedicated handlers. It also maps type names to detector-type codes,
 * so option hooks can be picked by detectorType(). One DetectorTextureCache is shared by the
 * upload, recycle and release calls.
 */
package app.ai.engine.detector.merge

import android.opengl.GLES20
import app.ai.engine.component.AiDetectionState
import app.camera.util2.CameraLog
import app.camera.util2.DebugLog
import com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.MT3DFaceResult
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTAnchorGenerationModule.MTAnchorGenerationResult
import com.renvozo.mtlab.MTAiInterface.MTAnimalModule.MTAnimalResult
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioResult
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyResult
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult
import com.renvozo.mtlab.MTAiInterface.MTCsketchModule.MTCsketchResult
import com.renvozo.mtlab.MTAiInterface.MTDL3DModule.MTDL3DResult
import com.renvozo.mtlab.MTAiInterface.MTDenseHairModule.MTDenseHairResult
import com.renvozo.mtlab.MTAiInterface.MTEveQualityModule.MTEveQualityResult
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult
import com.renvozo.mtlab.MTAiInterface.MTFaceAnalysisXModule.MTFaceAnalysisXResult
import com.renvozo.mtlab.MTAiInterface.MTFaceHDModule.MTFaceHDResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.mtlab.MTAiInterface.MTFoodModule.MTFoodResult
import com.renvozo.mtlab.MTAiInterface.MTFoodStyleModule.MTFoodStyleResult
import com.renvozo.mtlab.MTAiInterface.MTHairModule.MTHairResult
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandResult
import com.renvozo.mtlab.MTAiInterface.MTImageDetectionModule.MTImageDetectionResult
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult
import com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule.MTInstanceSegmentResult
import com.renvozo.mtlab.MTAiInterface.MTLandmarkModule.MTLandmarkResult
import com.renvozo.mtlab.MTAiInterface.MTMakeupModule.MTMakeupResult
import com.renvozo.mtlab.MTAiInterface.MTMaterialTrackingModule.MTMaterialResult
import com.renvozo.mtlab.MTAiInterface.MTOrnamentModule.MTOrnamentResult
import com.renvozo.mtlab.MTAiInterface.MTPortraitInpaintingModule.MTPortraitInpaintingResult
import com.renvozo.mtlab.MTAiInterface.MTRemoveWatermarkModule.MTRemoveWatermarkResult
import com.renvozo.mtlab.MTAiInterface.MTSceneryBoundaryLineModule.MTSceneryBoundaryLineResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult
import com.renvozo.mtlab.MTAiInterface.MTSkinBCCModule.MTSkinBCCResult
import com.renvozo.mtlab.MTAiInterface.MTSkinMicroModule.MTSkinMicroResult
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult
import com.renvozo.mtlab.MTAiInterface.MTTeethModule.MTTeethResult
import com.renvozo.mtlab.MTAiInterface.MTToKidModule.MTToKidResult
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import java.lang.reflect.Field
import java.nio.ByteBuffer

/**
 * 缓存检测结果更新器
 */
class CacheDataUpdateManager {


    /**
     * 合并缓存和最终的检测结果
     *
     * @param cacheDetectResult
     * @param finalDetectResult
     */
    fun handlerDataCache(cacheDetectResult: AiDetectionState, finalDetectResult: AiDetectionState?): AiDetectionState {
        //如果不需要合并数据，直接返回
        if (finalDetectResult?.engineResult == null) {
            // With no fresh engine result, the cached state is returned as is, even when its own
            // engineResult is null too.
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "direct use cache detect")
            }
            return cacheDetectResult
        }
        // When only the fresh result has an engine result, nothing is merged and control falls
        // through to the final return.
        if (cacheDetectResult.engineResult == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, "direct use final detect")
            }
        } else {
            // Every merger gets a turn, so each handled field type is merged independently; a
            // field whose cached value is null keeps its fresh value untouched.
            for (updater in updaters) {
                // This unchecked cast relies on merger.getType() being the canonical name of the field
                // type it handles, so the values passed to merge are of that type.
                val merger = updater as DetectorResultMerger<Any>
                // The field is looked up separately on each object's runtime class; if the fresh
                // result's class has no field of this type, nothing is written even when the cache
                // has a value.
                val field = findFieldByType(finalDetectResult.engineResult!!.javaClass, merger.getType())
                val cacheField = findFieldByType(cacheDetectResult.engineResult!!.javaClass, merger.getType())
                val detectData = field?.get(finalDetectResult.engineResult)
                val cacheData = cacheField?.get(cacheDetectResult.engineResult)
                // detectData may be null here, so the merger receives the cached value plus a
                // possibly null fresh one; its return value replaces the fresh field in place,
                // meaning finalDetectResult is mutated and returned rather than copied.
                if (cacheData != null && field != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log(TAG, " use cached data:" + merger.getType())
                    }
                    val merged = merger.merge(cacheData, detectData)
                    field.set(finalDetectResult.engineResult, merged)
                }
            }
        }
        return finalDetectResult
    }

    /**
     * Shared by uploadCachedMasks, releaseTextures and releaseCache; the used and unused marks set
     * during one upload pass are what releaseTextures later acts on.
     */
    private val maskTextureCache = DetectorTextureCache()

    /**
     * Per frame, call this before releaseTextures: it first clears every mark, then re-marks or
     * uploads only this result's masks. The GL calls below need a current GL context on the
     * calling thread.
     */
    fun uploadCachedMasks(cachedDetectResult: AiDetectionState) {
        maskTextureCache.markAllUnused()

        // 简单处理 上传 filed 为 segment 的数据
        cachedDetectResult.engineResult?.segmentResult?.let {

            // Only the segment result's own declared fields are scanned, not inherited ones; any
            // value that is an MTSegment has its mask uploaded, and other values are ignored.
            val classes = it::class.java
            val declaredFields = classes.declaredFields.toList()
            for (field in declaredFields) {
                val fieldValue = field.get(it)

                if (fieldValue is MTSegment) {
                    uploadSegmentMask(fieldValue)
                }
            }
        }
    }

    /**
     * After an upload, the texture id and size are written back onto the segment itself, so the
     * next pass sees a live textureID and only marks it used.
     */
    private fun uploadSegmentMask(segment: MTSegment) {
        // A mask that already has a live texture is not uploaded again, but stays in use.
        if (isValidTexture(segment.textureID)) {
            maskTextureCache.markUsed(segment.textureID)
            return
        }
        // Missing mask bytes or a negative size skip the upload and leave textureID as it was; a
        // zero width or height still passes this check.
        val maskData = segment.maskData ?: return
        if (segment.width < 0 || segment.height < 0) return

        // The mask bytes are wrapped without copying and uploaded as a single-channel GL_LUMINANCE
        // texture whose id is stored on the segment.
        segment.textureID = maskTextureCache.uploadFrame(
            ByteBuffer.wrap(maskData),
            segment.width,
            segment.height,
            GLES20.GL_LUMINANCE
        )
        segment.textureHeight = segment.height
        segment.textureWidth = segment.width
    }

    /**
     * GL never hands out texture name 0, so ids of 0 or below are rejected before glIsTexture,
     * which returns false for any name that is not currently a texture.
     */
    private fun isValidTexture(textureId: Int): Boolean {
        return textureId > 0 && GLES20.glIsTexture(textureId)
    }


    /**
     * Fills only the segment, cgStyle and denseHair slots of the fresh result, and only where the
     * fresh slot is null; the cache's reference is assigned, not copied, and may itself be null.
     */
    fun fillFromCache(cacheDetectResult: MTAiEngineResult, finalDetectResult: MTAiEngineResult) {
        if (finalDetectResult.segmentResult == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, " use cached detect data:" + "segment")
            }
            finalDetectResult.segmentResult = cacheDetectResult.segmentResult
        }

        if (finalDetectResult.cgStyleResult == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, " use cached detect data:" + "cgStyleResult")
            }
            finalDetectResult.cgStyleResult = cacheDetectResult.cgStyleResult
        }

        if (finalDetectResult.denseHairResult == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(TAG, " use cached detect data:" + "denseHairResult")
            }
            finalDetectResult.denseHairResult = cacheDetectResult.denseHairResult
        }
    }

    /**
     * Works in the opposite direction to fillFromCache: the fresh values go into the cached engine
     * result.
     */
    fun mergeResults(cachedResult: AiDetectionState?, detectResult: AiDetectionState?): AiDetectionState? {
        val defaultResult = AiDetectionState()

        return when {
            // A fresh state without an engine result yields the cached state, or a new
            // AiDetectionState when cachedResult is null; a cached state without one yields
            // detectResult.
            detectResult?.engineResult == null -> cachedResult ?: defaultResult
            cachedResult?.engineResult == null -> detectResult
            else -> {
                val cachedEngineResult = cachedResult.engineResult as MTAiEngineResult
                val detectedEngineResult = detectResult.engineResult as MTAiEngineResult

                // These three slots are always taken from the fresh result, null included, and
                // written into the cached object, which is mutated and returned; every other
                // cached slot is kept.
                cachedEngineResult.segmentResult = detectedEngineResult.segmentResult
                cachedEngineResult.cgStyleResult = detectedEngineResult.cgStyleResult
                cachedEngineResult.denseHairResult = detectedEngineResult.denseHairResult
                cachedResult
            }
        }
    }

    /**
     * Releases the whole mask texture cache, whereas releaseTextures only calls recycleUnused.
     */
    fun releaseCache() {
        maskTextureCache.release()
    }


    /**
     * 根据缓存的检测结果设置检测选项
     *
     * @param cacheDetectResult
     * @param detectorOption
     */
    fun applyCacheToOption(cacheDetectResult: AiDetectionState, detectorOption: MTAiEngineOption) {
        // Without a cached engine result there is nothing to adjust the option from.
        cacheDetectResult.engineResult?: return

        // The updater is chosen by detector-type code: its type name is looked up in cacheByType
        // and compared with detectorOption.detectorType(). cacheMap keys are unique and the codes
        // are all distinct, so at most one updater matches and HashMap order does not change the
        // pick. Example: detectorType 4 selects the updater whose type is MTSegmentResult's name.
        updaters.firstOrNull() { cacheByType[it.getType()] == detectorOption.detectorType() }?.let {
            val updater = it as DetectorResultMerger<Any>
            val field = findFieldByType(cacheDetectResult.engineResult!!.javaClass, updater.getType())

            // prepareOption runs only when the cache holds a non-null value in that field.
            val result = field?.get(cacheDetectResult.engineResult!!)
            if (result != null){
                // 根据需要重置 detector option 中的 选项
                updater.prepareOption(result, detectorOption)

            }
        }
    }

    /**
     * 后处理
     *
     * @param option
     * @param result
     */
    fun prepareOption(option: MTAiEngineOption, result: MTAiEngineResult) {
        // Runs the matching updater's postProcess, letting it add bits to option.option from the
        // fresh result; the match uses the same cacheByType lookup as applyCacheToOption.
        updaters.firstOrNull() { cacheByType[it.getType()] == option.detectorType() }?.let {
            it.postProcess(option, result)
        }
    }

    /**
     * The marks that recycleUnused acts on are those set by the latest uploadCachedMasks call.
     */
    fun releaseTextures() {
        maskTextureCache.recycleUnused()
    }

    /**
     * Returns the first field declared directly on clazz whose type's canonical name equals
     * className; inherited fields are not searched, and a plain miss returns null without logging.
     * Example: MTSegmentResult's canonical name finds the MTAiEngineResult field of that type.
     */
    fun findFieldByType(clazz: Class<*>, className: String): Field? {
        try {
            //获取当前类的所有字段（包括私有字段）
            val fields = clazz.declaredFields
            //遍历所有字段，找到类型匹配的字段
            for (field in fields) {
                //获取字段的类的名字
                val name = field.type.canonicalName
                //如果类名相同，则代表是该字段
                if (name == className) {
                    //返回获取到的字段
                    return field
                }
            }
        } catch (ignored: Exception) {
            // Only an exception during reflection is logged, and it also ends the search.
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn(TAG, "class: $clazz, name: $className not found")
            }
        }
        //找不到，则返回null
        return null
    }



    /**
     * Everything here is built once, when the class is initialized, and is shared by all
     * instances.
     */
    companion object {

        /**
         * Holds every merger, one per distinct type name, in cacheMap's iteration order rather
         * than in updaterArray's order.
         */
        val updaters: ArrayList<DetectorResultMerger<*>>

        /**
         * Keyed by the canonical type name each merger handles; a later put under the same name
         * replaces the earlier merger.
         */
        val cacheMap = HashMap<String, DetectorResultMerger<*>>(40)

        val version: Int
            get() = 1

        /** How many result mergers there are; the first call builds them. */
        @JvmStatic
        fun getCacheCount(): Int = updaters.size

        /**
         * Maps result class names to the int codes compared against
         * MTAiEngineOption.detectorType(); every code is distinct. Only types listed here can be
         * matched by applyCacheToOption and prepareOption.
         */
        private val cacheByType =
            mapOf(

                    MTFaceResult::class.java.canonicalName to 0,
                    MTFaceHDResult::class.java.canonicalName to 15,
                    MTSegmentResult::class.java.canonicalName to 4,
                    MTHairResult::class.java.canonicalName to 12,
                    MTHandResult::class.java.canonicalName to 1,
                    MTDL3DResult::class.java.canonicalName to 24,
                    MT3DFaceResult::class.java.canonicalName to 28,
                    MTAnimalResult::class.java.canonicalName to 2,
                    MTAnchorGenerationResult::class.java.canonicalName to 19,
                    MTVelneVioResult::class.java.canonicalName to 30,
                    MTBodyResult::class.java.canonicalName to 3,
                    MTMakeupResult::class.java.canonicalName to 14,
                    MTCgStyleResult::class.java.canonicalName to 33,
                    MTDenseHairResult::class.java.canonicalName to 32,
                    MTEveQualityResult::class.java.canonicalName to 36,
                    MTCsketchResult::class.java.canonicalName to 11,
                    MTFaceAnalysisXResult::class.java.canonicalName to 37,
                    MTFoodStyleResult::class.java.canonicalName to 34,
                    MTFoodResult::class.java.canonicalName to 6,
                    MTImageDetectionResult::class.java.canonicalName to 22,
                    MTImageRecognitionResult::class.java.canonicalName to 18,
                    MTInstanceSegmentResult::class.java.canonicalName to 13,
                    MTLandmarkResult::class.java.canonicalName to 25,
                    MTMaterialResult::class.java.canonicalName to 8,
                    MTOrnamentResult::class.java.canonicalName to 10,
                    MTPortraitInpaintingResult::class.java.canonicalName to 16,
                    MTRemoveWatermarkResult::class.java.canonicalName to 21,
                    MTSceneryBoundaryLineResult::class.java.canonicalName to 7,
                    MTTeethResult::class.java.canonicalName to 26,
                    MTSkinResult::class.java.canonicalName to 5,
                    MTSkinBCCResult::class.java.canonicalName to 27,
                    MTSkinMicroResult::class.java.canonicalName to 20,
                    MTShoulderResult::class.java.canonicalName to 9,
                    MTToKidResult::class.java.canonicalName to 17,
                    MTWrinkleDetectionResult::class.java.canonicalName to 31,
                    MTEyelidRealtimeResult::class.java.canonicalName to 44,

            )

        /**
         * Dedicated mergers: their type names are removed from the generic list, and they are put
         * into cacheMap last, so they take precedence.
         */
        private val updaterArray = arrayOf<DetectorResultMerger<*>>(
                HandCacheHandler(),
                CgStyleCacheUpdate(),
                CsketchCacheUpdate(),
                FaceCacheHandler(),
                SkinCacheHandler(),
                SegmentCacheHandler(),
                BodyCacheHandler(),
                HairCacheHandler(),
                MaterialCacheHandler(),
                AnimalCacheHandler(),
                PortraitInpaintingCacheHandler(),
                TeethCacheHandler(),
                ShoulderCacheUpdate()
        )

        /**
         * Companion properties are initialized in source order, so this block must stay below
         * cacheMap and updaterArray; placed above them, those would still be null when
         * buildUpdaterList reads them.
         */
        init {
            updaters = buildUpdaterList()
        }

        private fun buildUpdaterList(): ArrayList<DetectorResultMerger<*>> {

            // 把所有没有文件绑定的检测器数据以默认的进行更新和绑定
            val existTypes = collectTypeNames()
            // One GenericCacheHandler for each MTAiEngineResult field type that has no dedicated
            // merger.
            for (type in existTypes) {
                cacheMap.put(type, GenericCacheHandler(type))
            }


            // Dedicated mergers go in after the generic ones, so they overwrite a generic entry on
            // any shared key.
            for (updater in updaterArray) {
                cacheMap.put(updater.getType(), updater)
            }

            val list = ArrayList<DetectorResultMerger<*>>()
            list.addAll(cacheMap.values.toTypedArray())
            return list

        }


        /**
         * Returns the canonical type names of MTAiEngineResult's own declared fields, minus those
         * of updaterArray. remove deletes only the first occurrence, so a handled type held by two
         * fields stays in the list once; buildUpdaterList's later put then replaces its generic
         * handler.
         */
        private fun collectTypeNames(): ArrayList<String> {
            // 收集字段类型名
            val result = MTAiEngineResult::class.java.declaredFields
            val fieldTypes = ArrayList<String>()
            for (field in result) {
                val type = field.type
                fieldTypes.add(type.canonicalName)
            }

            //取差集
            for (handler in updaterArray) {
                if (fieldTypes.contains(handler.getType())) {
                    fieldTypes.remove(handler.getType())
                }
            }

            return fieldTypes
        }


        private const val TAG = "[MTHubAi]CacheDataUpdateManager"
    }
}
