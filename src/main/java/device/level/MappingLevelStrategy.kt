/*
 * Works out a device level, with 4 meaning none was found, by trying several sources in turn.
 * detectLevel first parses a chip name from the CPU hardware string, the board name or
 * Build.HARDWARE. It looks that name up in the cpu_level_mapping.json asset, first exactly and
 * then by nearest model number. Failing that, it looks up the GL renderer in
 * gpu_level_mapping.json, and finally grades the CPU's maximum frequency. Each step records its
 * outcome through setSourceCode and setFailedCode, which the base class stores with the level.
 */
package device.level

import android.content.Context
import android.os.Build
import androidx.annotation.WorkerThread
import app.device.CpuInfo
import app.device.DeviceInfo2
import app.device.GlRenderInfo
import cpu.info.Cpu as CpuLevelEntry
import cpu.loader.parseCpuInfo
import cpu.loader.parseStringArray
import cpu.loader.readAssetText
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.regex.Pattern
import kotlin.math.abs

object MappingLevelStrategy : LevelStrategy() {
    @WorkerThread
    @Throws(IOException::class, JSONException::class)
    override fun detectLevel(context: Context): Int{
        // Order matters: each later source runs only when the earlier ones returned 4.
        var result = detectCpuLevel(context)

        // 如果 officialCode 未能匹配到任何等级，再尝试通过 GPU 进行兜底
        if (result == 4) {
            result = detectGpuLevel(context)
            setSourceCode(3)
        }

        if (result == 4) {
            val cpuInfo = CpuInfo()
            // Index 1 of the range is taken as the maximum frequency; levelFromScore only ever
            // returns 2 or 4, so this last step never gives 0, 1 or 3.
            val maxFreq = cpuInfo.getCpuFreqRange()[1]
            result = levelFromScore(maxFreq)
            if (result != 4) {
                setSourceCode(4)
            }
        }

        return result
    }

    /**
     * 从配置文件中解析各等级码表并进行匹配
     *
     * @param glRenderer gl_renderer字段值
     * @param jsonContent 配置文件内容
     * @return 匹配到的等级，未匹配到返回4
     */
    @Throws(JSONException::class)
    private fun matchLevelFromJson(glRenderer: String, jsonContent: String): Int {
        // Blank content returns 4 before JSONObject is built, since parsing an empty string
        // throws.
        if (jsonContent.isBlank()) {
            return 4
        }
        val json = JSONObject(jsonContent)
        // Each key must hold a JSONArray; a missing key or another type throws, and detectGpuLevel
        // turns that into 4.
        val low = parseStringArray(json["low"] as JSONArray)
        val mid = parseStringArray(json["mid"] as JSONArray)
        val high = parseStringArray(json["high"] as JSONArray)
        val vhigh = parseStringArray(json["vhigh"] as JSONArray)
        // Arrays are checked from low to vhigh, so a renderer listed in both mid and high gets 1.
        return when {
            low.contains(glRenderer) -> 0
            mid.contains(glRenderer) -> 1
            high.contains(glRenderer) -> 2
            vhigh.contains(glRenderer) -> 3
            else -> 4
        }
    }

    @Throws(IOException::class, JSONException::class)
    private fun detectCpuLevel(context: Context): Int {

        val cpuInfo = CpuInfo()
        val hardware = cpuInfo.hardware
        val board = DeviceInfo2(context).board
        val hardwareBuild = Build.HARDWARE
        var socInfo: Array<String>? = null
        // Sources are tried in the order hardware, board, Build.HARDWARE, and the next one is used
        // only while the parsed major (index 1) is still empty. For example, an unparseable
        // hardware string with board "sdm845" ends as ["sdm","845",""].
        if (hardware.isNotBlank()) {
            socInfo = parseSocInfo(hardware)
        }

        if ((socInfo == null || socInfo[1].isEmpty()) && !board.isNullOrEmpty()) {
            socInfo = parseSocInfo(board)
        }

        if ((socInfo == null || socInfo[1].isEmpty()) && !hardwareBuild.isNullOrEmpty()) {
            socInfo = parseSocInfo(hardwareBuild)
        }
        if (socInfo!= null && socInfo[1].isNotEmpty()){
            // The asset is read only once a chip was parsed; a blank asset returns 4 without
            // setting failedCode.
            val cpuConfig = readAssetText(context, "cpu_level_mapping.json")
            if (cpuConfig.isBlank()) {
                return 4
            }
            val presets = parseCpuInfo(cpuConfig)
            var result = matchCpuLevel(socInfo[0], socInfo[1], socInfo[2], presets)

            if (result == 4) {
                // failedCode stays 2 even when the fuzzy search below succeeds; only sourceCode
                // then changes to 2.
                setFailedCode(2) // 精确匹配失败
                // 精准匹配失败，尝试模糊匹配
                result = matchCpuLevelFuzzy(socInfo[0], socInfo[1], socInfo[2], presets)
                if (result != 4) {
                    setSourceCode(2) // 兜底成功
                }
            } else {
                setFailedCode(0) // 精准匹配成功
            }
            return result

        } else{
            // 1 marks that no source yielded a major number.
            setFailedCode(1)
            return 4
        }
    }

    private fun matchCpuLevel(brand: String, major: String, minor: String, presets: List<CpuLevelEntry>): Int {
        // Keys are plain concatenations: brand "sdm", major "845", minor "" give full "sdm845" and
        // prefix "sdm845".
        val full = brand + major + minor
        val prefix = brand + major

        var bestLevel = -1
        var exactLevel = -1

        for (preset in presets) {
            val combined = preset.brand + preset.major
            val all = combined + preset.minor

            // Exact match: brand + major + minor all matched
            if (all == full) {
                exactLevel = preset.level
                // The first exact preset wins, and stopping the loop keeps later presets from
                // overriding it.
                break
            }
            // Fuzzy match: brand + major matched
            if (combined == prefix && preset.level > bestLevel) {
                bestLevel = preset.level
            }
        }

        if (exactLevel != -1) {
            setSourceCode(0)
            return exactLevel
        }

        // A prefix-only hit is recorded as sourceCode 1, set apart from an exact hit's 0.
        if (bestLevel != -1){
            setSourceCode(1)
            return bestLevel
        }
        return 4
    }

    private fun matchCpuLevelFuzzy(brand: String, soc:String, minor:String, presets: List<CpuLevelEntry>): Int {
        var matchedLevel = 4
        // sdm: only presets whose product number has the same leading digit and is not above the
        // device's are eligible, and the closest wins. For a device at 730 with presets 710 and
        // 720, the level of 720 is used, since a difference of 10 beats 20.
        if (brand=="sdm"){
            val socNumber = soc.toIntOrNull() ?: return matchedLevel
            val socNumberReduced = reduceDigits(socNumber) // 获取降位数
            var minDiff = Int.MAX_VALUE
            for (preset in presets) {
                val productNumber = preset.product.toIntOrNull() ?: continue
                if (preset.brand == brand && socNumber >= productNumber && socNumberReduced == reduceDigits(productNumber)) {
                    val diff = abs(socNumber - productNumber)
                    // 优先选择差值更小的
                    if (diff < minDiff) {
                        minDiff = diff
                        matchedLevel = preset.level
                    }
                }
            }
        }else if (brand=="hi"){
            // hi: only an exact product match counts; brand "hi", major "3660", minor "" match a
            // preset whose product is "hi3660".
            val socNumber = brand + soc + minor
            for (preset in presets){
                if (preset.product == socNumber){
                    return preset.level
                }
            }
            return matchedLevel

        }else if (brand=="mtk"){
            // mtk: a major such as "g90" is compared only with presets of brand "mt" whose product
            // starts with the same letter. The number after that letter decides, and the nearest
            // wins. Against "g85" and "g95" both differ by 5, and the earlier one is kept.
            var minDiff = Int.MAX_VALUE
            val socChar = soc.getOrNull(0) ?: return matchedLevel
            val socNum = parseModelNumber(soc) ?: return matchedLevel

            for (preset in presets) {
                if (preset.brand != "mt") continue
                val presetChar = preset.product.getOrNull(0) ?: continue
                if (socChar != presetChar) continue
                val presetNum = parseModelNumber(preset.product) ?: continue
                val diff = abs(socNum - presetNum)
                if (diff < minDiff) {
                    minDiff = diff
                    matchedLevel = preset.level
                }
            }
        }

        return matchedLevel
    }

    // region gpu level
    private fun detectGpuLevel(context: Context): Int {
        return try {
            val glInfo = GlRenderInfo(context)
            // Any failure here, including a missing or non-String renderer, is caught and gives 4.
            // Spaces are removed, so asset entries must be written without them.
            val glRenderer = glInfo.getGlInfo()["gl_renderer"] as String
            val glRendererValue = glRenderer.replace(" ", "")
            val mappingContent = readAssetText(context, "gpu_level_mapping.json")
            matchLevelFromJson(glRendererValue, mappingContent)
        } catch (e: Exception) {
            4
        }
    }

    // endregion

    /**
     * 解析 officialCode 获取品牌信息和机型数字
     *
     * @param officialCode officialCode
     * @return 数组：小写的 brand、major、minor，未匹配到的部分为空字符串
     */
    private fun parseSocInfo(officialCode: String): Array<String> {
        // Upper-casing and trimming make matching case-insensitive, and the results are lowercased
        // again for the preset lookup.
        val upperCode = officialCode.uppercase().trim()
        val mtkPattern = "MTK"

        var brand: String
        var major = ""
        var minor = ""

        if (upperCode.contains(mtkPattern)) {
            // "MTK" strings use their own pattern, which allows one letter before the digits: "MTK
            // G90" gives ["mtk","g90",""], and minor stays empty.
            val matcherMTK = Pattern.compile("MTK\\s?([A-Z]?\\d+)").matcher(upperCode)
            if (matcherMTK.find() && matcherMTK.groupCount() >= 1) {
                brand = "MTK"
                major = matcherMTK.group(1) ?: ""
            } else {
                brand = ""
            }
        } else {
            // find() takes the first match anywhere in the string. "SDM845" gives ["sdm","845",""]
            // and "MT6765V" gives ["mt","6765","v"]. With no match, brand and major stay empty, so
            // the caller moves on to the next source.
            val pattern = Pattern.compile("(MSM|SDM|APQ|MT|EXYNOS|UNIVERSAL|KIRIN|HI|SC)\\s?(\\d+)[_]?(\\w+)?")
            val matcher = pattern.matcher(upperCode)

            if (matcher.find() && matcher.groupCount() >= 2) {
                brand = matcher.group(1) ?: ""
                major = matcher.group(2) ?: ""

                if (brand == "UNIVERSAL") {
                    brand = "EXYNOS"
                }

                if (matcher.groupCount() >= 3) {
                    minor = matcher.group(3) ?: ""
                }
            } else {
                brand = ""
            }
        }

        return arrayOf(brand.lowercase(), major.lowercase(), minor.lowercase())
    }

    /**
     * 去掉首字符后解析机型数字
     */
    private fun parseModelNumber(model: String): Int? {
        // "g90" gives 90; an empty string or a non-numeric tail gives null.
        return if (model.isNotEmpty()) model.substring(1).toIntOrNull() else null
    }

    /**
     * 获取码表sdm的降位数
     */
    private fun reduceDigits(number: Int): Int {
        var num = number
        // 845 reduces to 8; 10 reduces to 1.
        while (num >= 10) {
            num /= 10
        }
        return num
    }

    private fun levelFromScore(gradeScore: Float): Int {
        val level: Int
        // A score of 2.8 gives 2, while 2.5 or anything below gives 4, which leaves the overall
        // result at 4.
        if (gradeScore > 2.5) {
            level = 2
        } else {
            level = 4
        }
        return level
    }

}
