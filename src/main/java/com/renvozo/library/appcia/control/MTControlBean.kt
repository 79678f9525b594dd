/*
 * Holds remotely delivered monitoring settings as a Gson-friendly bean, where each numeric field
 * starts at a sentinel meaning no setting was delivered. The nested ResponseParser turns a
 * response of name/value pairs into one flat object text. It writes each name and value in its
 * JSON text form. It rewrites the thread whitelist value from a quoted string into a bare array,
 * and returns the input unchanged if any step fails.
 */
package com.renvozo.library.appcia.control

import androidx.annotation.Keep
import app.file.GsonHelper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * MTControl下发数据JavaBean
 *
 */
@Keep
class MTControlBean {

    /**
     * 启动监听开关 1:on 0:off
     */
    var launch_sw = INT_OFF_CONTROL

    /**
     * 慢方法采集开关 1:on 0:off
     */
    var slow_method_sw = INT_OFF_CONTROL

    /**
     * 慢方法采样率
     */
    var slow_method_sample_rate = INT_OFF_CONTROL

    /**
     * 慢方法耗时阈值
     */
    var slow_method_threshold = INT_OFF_CONTROL

    /**
     * 慢方法线程白名单
     */
    var slow_method_thread_whiteList: ArrayList<String>? = null

    /**
     * 慢方法线程采样开关
     */
    var slow_method_thread_sampling_sw = INT_OFF_CONTROL

    /**
     * 慢方法是否上传全部线程
     */
    var slow_method_upload_all_thread = INT_OFF_CONTROL

    /**
     * 慢方法最大阈值
     */
    var slow_method_max_threshold = INT_OFF_CONTROL

    /**
     * 慢方法线程堆栈开关
     */
    var slow_method_thread_stack_sw = INT_OFF_CONTROL

    /**
     * 慢方法CPU耗时开关
     */
    var slow_method_cpu_time_sw = INT_OFF_CONTROL

    /**
     * 崩溃监听开关 1:on 0:off
     */
    var crash_sw = INT_OFF_CONTROL

    /**
     * looper最多采集msg数
     */
    var looper_max_msg = INT_OFF_CONTROL

    /**
     * looper msg耗时阈值
     */
    var looper_msg_threshold = INT_OFF_CONTROL

    /**
     * looper空闲间隔
     */
    var looper_idle_internal = INT_OFF_CONTROL

    /**
     * looper系统消息阈值
     */
    var looper_system_msg_threshold = INT_OFF_CONTROL

    /**
     * 空闲时普通消息阈值
     */
    var looper_normal_msg_in_idle_threshold = INT_OFF_CONTROL

    /**
     * looper采集的堆栈最大数
     */
    var looper_stack_max_num = INT_OFF_CONTROL

    /**
     * looper其他信息是否需要采集
     */
    var looper_other_info_sw = INT_OFF_CONTROL

    /**
     * Java泄漏监控开关
     */
    var crash_java_leak_sw = INT_OFF_CONTROL

    /**
     * Native泄漏监控开关
     */
    var crash_native_leak_sw = INT_OFF_CONTROL

    var crash_java_f_anr = INT_OFF_CONTROL

    /**
     * 子进程上传开关
     */
    var crash_subProcess_upload_sw = INT_OFF_CONTROL

    /**
     * crash发生时是否dump Crop hprof
     */
    var crash_dump_crop_hprof_sw = INT_OFF_CONTROL

    /**
     * crash发生时是否dump Full hprof
     */
    var crash_dump_full_hprof_sw = INT_OFF_CONTROL

    /**
     * 自定义错误上报开关
     */
    var custom_error_sw = INT_OFF_CONTROL

    /**
     * WatchDog开关
     */
    var watch_dog_sw = INT_OFF_CONTROL

    /**
     * 堆栈采集间隔
     */
    var dump_stack_internal = INT_OFF_CONTROL

    /**
     * 内存是否监控
     */
    var memory_sw = INT_OFF_CONTROL

    /**
     * 内存监控轮询周期
     */
    var memory_polling_cycle = INT_OFF_CONTROL

    /**
     * 内存监控采样率
     */
    var memory_sample_rate = INT_OFF_CONTROL

    /**
     * app热启动间隔
     */
    var app_hot_start_internal = INT_OFF_CONTROL

    /**
     * 磁盘空间监控开关
     */
    var diskspace_sw = INT_OFF_CONTROL

    /**
     * 磁盘空间监控采样率
     */
    var diskspace_sample_rate = INT_OFF_CONTROL

    /**
     * 磁盘剩余空间下限
     */
    var min_dls = LONG_OFF_CONTROL

    /**
     * 磁盘剩余空间最大限制
     */
    var max_dls = LONG_OFF_CONTROL

    /**
     * 磁盘剩余空间级别
     */
    var dl_level = INT_OFF_CONTROL

    var f_gnum = ""

    companion object {
        /**
         * 开关打开
         */
        const val SW_ON = 1

        /**
         * 开关关闭
         */
        const val SW_OFF = 0

        /**
         * 控制无设置
         */
        const val INT_OFF_CONTROL = -100

        /**
         * Long counterpart of the no-setting sentinel, used by min_dls and max_dls.
         */
        const val LONG_OFF_CONTROL = -100L

        const val INIT_MIN_DLS = 5L
        /**
         * 1024 * 1024 is evaluated as an Int (1,048,576) and then widened, which fits without
         * overflow.
         */
        const val INIT_MAX_DLS = (1024 * 1024).toLong()

        const val INIT_DL_LEVEL = 2
    }

    /**
     * 数据解析加工类
     *
     */
    object ResponseParser {

        /**
         * The name is stored with its surrounding quotes because parseResponse compares against
         * JsonElement.toString(), which keeps the quotes of a JSON string; a bare name would never
         * match.
         */
        val threadWhiteList: ArrayList<String> = arrayListOf(
            "\"slow_method_thread_whiteList\"")

        /**
         * {response:[{"name":"param1","value":""},{"name":"param2","value":"xx"}]}
         */
        fun parseResponse(origin: String): String {
            // Any exception, such as a top-level array, a missing "response", a non-object element
            // or a failed cast, makes the method return origin unchanged.
            return try {
                val jsonObject: JsonObject = JsonParser().parse(origin) as JsonObject
                val response = jsonObject.get("response") as JsonArray
                val builder = StringBuilder()
                builder.append("{")

                // Names and values keep their JSON text form, so [{"name":"a","value":"x"}]
                // becomes {"a":"x"}.
                response.forEach {
                    val temp = it as JsonObject
                    val name = temp.get("name").toString()
                    val value = normalizeValue(name, temp.get("value").toString())
                    builder.append("$name:$value")
                    builder.append(",")
                }
                // Drops the trailing comma left by the loop; an empty response array yields {}.
                if (builder.endsWith(',')) builder.deleteCharAt(builder.length - 1)
                builder.append("}")

                val ret = builder.toString()

                ret
            } catch (e: Exception) {
                origin
            }
        }

        fun normalizeValue(name: String, value: String): String {
            var ret = value
            // Only the whitelist entry is rewritten; every other value passes through exactly as
            // toString() produced it.
            if (threadWhiteList.contains(name)) {
                // Strips every space, including any inside thread names, so " main " and "main"
                // end up the same.
                ret = value.replace(" ", "")
                // Example: the string "[\"a\", \"b\"]" arrives as "[\"a\",\"b\"]" with escapes
                // after space removal, and becomes ["a","b"] once the outer quotes and the
                // backslashes are removed.
                ret = if (ret.startsWith("\"[") && ret.endsWith("]\"")) {
                    // replace() acts on every occurrence of the pair, not just the first and last
                    // characters.
                    ret = ret.replace("\"[", "[")
                    ret = ret.replace("]\"", "]")
                    ret.replace("\\", "")
                } else {
                    // Any value not shaped like a quoted array is replaced by GsonHelper's
                    // serialization of an empty list.
                    GsonHelper.toJson3(ArrayList<String>())
                }
            }
            return ret
        }
    }
}
