/*
 * Builds debug text for engine options and results by reading each declared field through
 * reflection, with private fields made accessible first. describeEnableOption prints only fields
 * that hold an MTAiEngineOption, together with its option value. describeResult prints each field
 * of a result as rendered by describeObject. describeObject recurses only into MTSegment and
 * MTAiEngineSize values and otherwise relies on each value's string form.
 */
package ai.util

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineEnableOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize

object AiDebugPrinter {

    /**
     * Fields of other types are skipped silently, so the output has one "{ name :value}," line per
     * option field and is empty when none match.
     */
    fun describeEnableOption(detectionOption: MTAiEngineEnableOption): String {
        val result = StringBuilder()
        val declaredFields = detectionOption.javaClass.getDeclaredFields()
        for (field in declaredFields) {
            field.setAccessible(true)
            val option = field.get(detectionOption)
            if (option is MTAiEngineOption) {
                result.append("{ " + field.getName() + " :" + option.option + "},\n")
            }
        }
        return result.toString()
    }

    /**
     * A null result yields an empty string, the same output as a result with no declared fields.
     */
    fun describeResult(result: MTAiEngineResult?): String {
        if (result == null) {
            return ""
        }
        val fieldResult = StringBuilder()
        val declaredFields = result.javaClass.getDeclaredFields()
        for (field in declaredFields) {
            field.setAccessible(true)
            fieldResult.append("{ " + field.getName() + ": " + describeObject(field.get(result)) + "},\n")
        }
        return fieldResult.toString()
    }

    /**
     * A null obj gives an empty string rather than "{}", and a field holding null prints as "name:
     * null,". getDeclaredFields lists only the runtime class's own fields, so inherited fields
     * never appear in the output.
     */
    @Throws(IllegalAccessException::class)
    fun describeObject(obj: Any?): String {
        val result = StringBuilder()
        if (obj == null) {
            return result.toString()
        }
        val clazz: Class<*>? = obj.javaClass
        if (clazz == null) {
            return result.toString()
        }
        val declaredFields = clazz.getDeclaredFields()
        if (declaredFields == null) {
            return result.toString()
        }
        result.append("{")
        for (field in declaredFields) {
            field.setAccessible(true)
            val nestObject = field.get(obj)
            if (nestObject is MTSegment || nestObject is MTAiEngineSize) {
                result.append(
                    field.getName() + ": " + describeObject(
                        nestObject
                    ) + ","
                )
            } else {
                result.append(
                    field.getName() + ": " + nestObject + ","
                )
            }
        }
        result.append("}")
        return result.toString()
    }
}
