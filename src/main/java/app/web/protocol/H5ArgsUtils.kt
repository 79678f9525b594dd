/*
 * Merges a web page's tracking inputs into analytics parameters, either into a window config's
 * pointArgs or into a map it returns. Both methods use the primary big-data string and fall back
 * to the old big data when it is empty. The chosen string is parsed through
 * BigDataUtils.parseBigData. Track params, parsed entries, then businessData and openParams are
 * merged in an order that decides which value wins on a shared key.
 */
package app.web.protocol

import app.subscription.bridge.utils.BigDataUtils
import com.renvozo.library.talnenix.core.gson.GsonUtils
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import log.core.Logger2
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 网页入参处理工具类
 */
object H5ArgsUtils {
    /**
     * 将入参和大数据写入窗口配置的埋点参数
     */
    fun fillBigData(
        talneNixWindowConfigTemp: TalneNixWindowConfigForServe,
        trackParams: HashMap<String, String>,
        orderBigData: String,
        businessData: String,
        openParams: String,
        oldBigData: HashMap<String, String>,
        isAgreementEligibleScenesName: Boolean
    ) {
        var realBigData = orderBigData
        // When orderBigData is empty, the old map is serialized to JSON so it goes through the
        // same parse as a big-data string, e.g. {a=1} becomes a JSON object string.
        if (realBigData.isEmpty() && oldBigData.isNotEmpty()) {
            realBigData = GsonUtils.gson().toJson(oldBigData)
        }
        // The try covers only the track-params loop; a failure there is logged, entries already
        // written stay, and the remaining steps still run.
        try {
            // 添加简写入参
            for (entity in trackParams.entries) {
                talneNixWindowConfigTemp.pointArgs.customParams[entity.key] = entity.value
                // When the flag is set, track params go into transferData only for keys it lacks,
                // so values already present are kept.
                if (isAgreementEligibleScenesName && !talneNixWindowConfigTemp.pointArgs.transferData
                        .containsKey(entity.key)
                ) {
                    talneNixWindowConfigTemp.pointArgs.transferData[entity.key] = entity.value
                }
            }
        } catch (t: Throwable) {
            Logger2.errorWithThrowable("MTSubH5ArgsUtils", t, t.message)
        }
        // Parsed entries are written after the track params and overwrite any same key, so big
        // data wins over a track param.
        if (realBigData.isNotEmpty()) {
            val map = BigDataUtils.parseBigData(realBigData)
            // A null parse result adds nothing.
            map?.let {
                for (info in map.entries) {
                    // 添加复杂大数据入参
                    talneNixWindowConfigTemp.pointArgs.transferData[info.key] = info.value
                }
            }
        }
        if (businessData.isNotEmpty()) {
            // Written after the parsed entries, so this overrides a parsed "businessData" key; the
            // same holds for "openParams" below.
            talneNixWindowConfigTemp.pointArgs.transferData["businessData"] = businessData
        }
        if (openParams.isNotEmpty()) {
            talneNixWindowConfigTemp.pointArgs.transferData["openParams"] = openParams
        }
        // The two fill flags are only ever set here, never cleared when the flag is false.
        if (isAgreementEligibleScenesName) {
            talneNixWindowConfigTemp.isFillBigDataAll = true
            talneNixWindowConfigTemp.isFillBigData = true
        }
    }

    /**
     * Returns the map from parseBigData when parsing yields one, else a new empty
     * ConcurrentHashMap, with the extra inputs added to it.
     */
    fun buildBigData(
        bigData: String,
        trackParams: HashMap<String, String>,
        businessData: String,
        openParams: String,
        oldBigData: String,
        isAgreementEligibleScenesName: Boolean
    ): ConcurrentHashMap<String, String> {
        var realBigData = bigData
        if (realBigData.isEmpty() && oldBigData.isNotEmpty()) {
            // Here oldBigData is already a string and is used as is.
            realBigData = oldBigData
        }
        var dataMap = ConcurrentHashMap<String, String>()
        if (realBigData.isNotEmpty()) {
            val map = BigDataUtils.parseBigData(realBigData)
            map?.let {
                dataMap = map
            }
        }
        // 添加简写入参
        if (isAgreementEligibleScenesName) {
            // Track params only fill keys the parsed data lacks, e.g. parsed {from=a} with track
            // params {from=b, id=1} gives {from=a, id=1}; with the flag false they are ignored.
            for (entity in trackParams.entries) {
                if (!dataMap.containsKey(entity.key)) {
                    dataMap[entity.key] = entity.value
                }
            }
        }
        if (businessData.isNotEmpty()) {
            // Overrides any parsed "businessData" key; "openParams" below behaves the same.
            dataMap["businessData"] = businessData
        }
        if (openParams.isNotEmpty()) {
            dataMap["openParams"] = openParams
        }
        return dataMap
    }

}
