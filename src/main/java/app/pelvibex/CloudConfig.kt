/*
 * Holds the parsed control bean and turns its integer fields into typed settings, falling back to
 * caller-supplied defaults. Each getter passes a gate switch and a value to one of the pick
 * helpers at the bottom. Most feature values apply only when their gate switch equals 1, and the
 * value -100 means "use the default". Several getters also record the value they resolve in extras
 * as a string. The split f_gnum list is cached and is cleared whenever parseConfig installs a new
 * bean.
 */
package app.pelvibex

import app.file.GsonHelper
import com.renvozo.library.appcia.control.MTControlBean

class CloudConfig {
    /**
     * Lazily built split of control.f_gnum, used by isInFGnumList; null means it has not been
     * built for the current bean yet.
     */
    var fGnumList: List<String>? = null
    var control: MTControlBean = MTControlBean()
    /**
     * Resolved settings recorded by the getters that call putExtra, keyed by setting name, with
     * every value stored as a string.
     */
    var extras: HashMap<String, String> = HashMap(20)

    /**
     * Replaces the whole control bean; if the parser returns null, a default-constructed bean is
     * used, so control is never null.
     */
    fun parseConfig(config: String) {
        control = GsonHelper.fromJson2(config, MTControlBean::class.java) ?: MTControlBean()
        // Clears the cached split so the next isInFGnumList call re-reads f_gnum from the new bean
        // instead of matching against the old list.
        fGnumList = null
    }

    /**
     * A later call with the same key overwrites the earlier entry, and a null value is stored as
     * the text "null" by Kotlin's Any?.toString().
     */
    fun putExtra(key: String, value: Any?) {
        extras[key] = value.toString()
    }

    fun memorySw(default: Boolean): Boolean {
        return pickSwitch(control.memory_sw, default)
    }

    /**
     * Gated by memory_sw, e.g. memory_sw=1 and memory_sample_rate=50 gives 50, while memory_sw=0
     * gives default.
     */
    fun memorySampleRate(default: Int): Int {
        return pickIntOrDefault(
            control.memory_sw,
            control.memory_sample_rate,
            default
        ) ?: default
    }

    fun memoryPollingCycle(default: Int): Int {
        return pickIntOrDefault(
            control.memory_sw,
            control.memory_polling_cycle,
            default
        ) ?: default
    }

    /**
     * The switch is resolved once for extras and once for the return value; both calls read the
     * same field, so the recorded and returned values match.
     */
    fun crashSw(default: Boolean): Boolean {
        putExtra("crash_sw", pickSwitch(control.crash_sw, default))
        return pickSwitch(control.crash_sw, default)
    }

    /**
     * Example: crash_sw=1 and crash_subProcess_upload_sw=0 gives false, while crash_sw=0 gives
     * default whatever the value field holds.
     */
    fun crashSubProcessUploadSw(default: Boolean): Boolean {
        return pickBoolean(
            control.crash_sw,
            control.crash_subProcess_upload_sw,
            default
        )
    }

    /**
     * Gated by crash_java_leak_sw rather than crash_sw, so whole-heap dumps follow the Java leak
     * switch; the crop variant below uses the same gate.
     */
    fun crashDumpFullHprofSw(default: Boolean): Boolean {
        return pickBoolean(
            control.crash_java_leak_sw,
            control.crash_dump_full_hprof_sw,
            default
        )
    }

    fun crashDumpCropHprofSw(default: Boolean): Boolean {
        return pickBoolean(
            control.crash_java_leak_sw,
            control.crash_dump_crop_hprof_sw,
            default
        )
    }

    fun crashNativeLeakSw(default: Boolean): Boolean {
        return pickBoolean(
            control.crash_sw,
            control.crash_native_leak_sw,
            default
        )
    }

    fun crashJavaLeakSw(default: Boolean): Boolean {
        return pickBoolean(
            control.crash_sw,
            control.crash_java_leak_sw,
            default
        )
    }

    fun crashJavaFAnr(default: Int): Int {
        return pickIntOrDefault(
            control.crash_sw,
            control.crash_java_f_anr,
            default
        ) ?: default
    }

    /**
     * Uses pickBooleanSwitch, so with crash_sw=1 any value other than 1 or -100 (for example 2)
     * yields false, whereas pickBoolean would return default.
     */
    fun looperOtherInfoSw(default: Boolean): Boolean {
        return pickBooleanSwitch(
            control.crash_sw,
            control.looper_other_info_sw,
            default
        )
    }

    fun looperNormalMsgInIdleThreshold(default: Int): Int {
        return pickIntOrDefault(
            control.crash_sw,
            control.looper_normal_msg_in_idle_threshold,
            default
        ) ?: default
    }

    fun looperSystemMsgThreshold(default: Int): Int {
        return pickIntOrDefault(
            control.crash_sw,
            control.looper_system_msg_threshold,
            default
        ) ?: default
    }

    fun looperIdleInternal(default: Int): Int {
        return pickIntOrDefault(
            control.crash_sw,
            control.looper_idle_internal,
            default
        ) ?: default
    }

    fun looperMsgThreshold(default: Int): Int {
        return pickIntOrDefault(
            control.crash_sw,
            control.looper_msg_threshold,
            default
        ) ?: default
    }

    fun looperStackMaxNum(default: Int): Int {
        return pickIntOrDefault(
            control.crash_sw,
            control.looper_stack_max_num,
            default
        ) ?: default
    }

    fun looperMaxMsg(default: Int): Int {
        return pickIntOrDefault(
            control.crash_sw,
            control.looper_max_msg,
            default
        ) ?: default
    }

    /**
     * No gate switch: the configured value is used as is unless it is -100.
     */
    fun dumpStackInternal(default: Int): Int {
        return pickIntOverride(
            control.dump_stack_internal,
            default
        ) ?: default
    }

    /**
     * The default is a non-null Int, and pickIntOverride returns either the configured value or
     * that default, so the result is non-null here.
     */
    fun appHotStartInternal(default: Int): Int {
        return pickIntOverride(
            control.app_hot_start_internal,
            default
        )!!
    }

    /**
     * Unlike crashSw, this switch is not recorded in extras.
     */
    fun watchDogSw(default: Boolean): Boolean {
        return pickSwitch(control.watch_dog_sw, default)
    }

    fun customErrorSw(default: Boolean): Boolean {
        putExtra("custom_error_sw", pickSwitch(control.custom_error_sw, default))
        return pickSwitch(control.custom_error_sw, default)
    }

    fun launchSw(default: Boolean): Boolean {
        putExtra("launch_sw", pickSwitch(control.launch_sw, default))
        return pickSwitch(control.launch_sw, default)
    }

    fun slowMethodSw(default: Boolean): Boolean {
        putExtra("slow_method_sw", pickSwitch(control.slow_method_sw, default))
        return pickSwitch(control.slow_method_sw, default)
    }

    /**
     * A nested switch: it only counts when slow_method_sw is 1, e.g. slow_method_sw=1 and the
     * value 1 gives true and is recorded under its key.
     */
    fun slowMethodThreadStackSw(default: Boolean): Boolean {
        putExtra(
            "slow_method_thread_stack_sw", pickBoolean(
                control.slow_method_sw,
                control.slow_method_thread_stack_sw,
                default
            )
        )
        return pickBoolean(
            control.slow_method_sw,
            control.slow_method_thread_stack_sw,
            default
        )
    }

    fun slowMethodThreadSamplingSw(default: Boolean): Boolean {
        putExtra(
            "slow_method_thread_sampling_sw", pickBoolean(
                control.slow_method_sw,
                control.slow_method_thread_sampling_sw,
                default
            )
        )
        return pickBoolean(
            control.slow_method_sw,
            control.slow_method_thread_sampling_sw,
            default
        )
    }

    fun slowMethodCpuTimeSw(default: Boolean): Boolean {
        putExtra(
            "slow_method_cpu_time_sw", pickBoolean(
                control.slow_method_sw,
                control.slow_method_cpu_time_sw,
                default
            )
        )
        return pickBoolean(
            control.slow_method_sw,
            control.slow_method_cpu_time_sw,
            default
        )
    }

    /**
     * When slow_method_sw is not 1, the default list is returned without being recorded in extras.
     */
    fun slowMethodThreadWhiteList(default: ArrayList<String>): ArrayList<String> {
        if (control.slow_method_sw != 1) {
            return default
        }
        val res = control.slow_method_thread_whiteList ?: default

        // The list is recorded through its toString text, not as separate entries.
        putExtra("slow_method_thread_whiteList", res)
        return res
    }

    /**
     * The default may be null, so with the switch off or the value -100 and a null default, both
     * the result and the recorded extra are null ("null" in extras).
     */
    fun slowMethodSampleRate(default: Int?): Int? {
        putExtra(
            "slow_method_sample_rate", pickIntOrDefault(
                control.slow_method_sw,
                control.slow_method_sample_rate,
                default
            )
        )
        return pickIntOrDefault(
            control.slow_method_sw,
            control.slow_method_sample_rate,
            default
        )
    }

    fun slowMethodMaxThreshold(default: Int?): Int? {
        putExtra(
            "slow_method_max_threshold", pickIntOrDefault(
                control.slow_method_sw,
                control.slow_method_max_threshold,
                default
            )
        )
        return pickIntOrDefault(
            control.slow_method_sw,
            control.slow_method_max_threshold,
            default
        )
    }

    fun slowMethodThreshold(default: Int?): Int? {
        putExtra(
            "slow_method_threshold", pickIntOrDefault(
                control.slow_method_sw,
                control.slow_method_threshold,
                default
            )
        )
        return pickIntOrDefault(
            control.slow_method_sw,
            control.slow_method_threshold,
            default
        )
    }

    fun slowMethodUploadAllThread(default: Boolean): Boolean {
        putExtra(
            "slow_method_upload_all_thread", pickBoolean(
                control.slow_method_sw,
                control.slow_method_upload_all_thread,
                default
            )
        )
        return pickBoolean(
            control.slow_method_sw,
            control.slow_method_upload_all_thread,
            default
        )
    }

    fun diskspaceSw(default: Boolean): Boolean {
        putExtra("diskspace_sw", pickSwitch(control.diskspace_sw, default))
        return pickSwitch(control.diskspace_sw, default)
    }

    /**
     * Example: diskspace_sw=1 and min_dls=500 records and returns 500, while diskspace_sw=0
     * returns default.
     */
    fun minDls(default: Long): Long? {
        putExtra(
            "min_dls", pickLongOrDefault(
                control.diskspace_sw,
                control.min_dls, default
            )
        )
        return pickLongOrDefault(control.diskspace_sw, control.min_dls, default)
    }

    fun maxDls(default: Long): Long? {
        putExtra(
            "max_dls",
            pickLongOrDefault(control.diskspace_sw, control.max_dls, default)
        )
        return pickLongOrDefault(control.diskspace_sw, control.max_dls, default)
    }

    fun dlLevel(default: Int): Int? {
        putExtra(
            "dl_level", pickIntOrDefault(
                control.diskspace_sw,
                control.dl_level, default
            )
        )
        return pickIntOrDefault(control.diskspace_sw, control.dl_level, default)
    }

    /**
     * Gated by diskspace_sw like the other disk-space values, but not recorded in extras.
     */
    fun diskspaceSampleRate(default: Int): Int {
        return pickIntOrDefault(
            control.diskspace_sw,
            control.diskspace_sample_rate,
            default
        ) ?: default
    }

    /**
     * Returns false for a null or empty id, or when f_gnum is empty, before touching the cache.
     */
    fun isInFGnumList(gId: String?): Boolean {
        val fGnumList = control.f_gnum
        if (gId.isNullOrEmpty() || fGnumList.isEmpty()) {
            return false
        }

        // The split list is built once per parsed config and reused by later calls. For example, "a, b" becomes
        // ["a", "b"] after the spaces are removed.
        if (this.fGnumList == null) {
            this.fGnumList =
                fGnumList.replace(" ", "").split(",")
        }
        // Matching is exact and case-sensitive: with f_gnum "a, b", gId "b" is found but "B" is
        // not.
        return this.fGnumList?.any { it == gId } == true
    }

    /**
     * The first argument is the value itself, not a gate: 5 gives 5, and -100 gives default.
     */
    fun pickIntOverride(sw: Int, default: Int?): Int? {
        return if (sw != -100) {
            sw
        } else {
            default
        }
    }

    /**
     * Example: sw=1 and value=2048 gives 2048; sw=1 and value=-100 gives default; sw=2 gives
     * default.
     */
    fun pickLongOrDefault(sw: Int, value: Long, default: Long?): Long? {
        return if (sw != 1) {
            //任何非 1 的配置，都认为是关闭的
            default
        } else {
            if (value != -100L) {
                value
            } else {
                default
            }
        }
    }

    /**
     * Same rules as pickLongOrDefault for Int values: sw=1 and value=30 gives 30, while sw=1 and
     * value=-100 gives default.
     */
    fun pickIntOrDefault(sw: Int, value: Int, default: Int?): Int? {
        return if (sw != 1) {
            //任何非 1 的配置，都认为是关闭的
            default
        } else {
            if (value != -100) {
                value
            } else {
                default
            }
        }
    }

    /**
     * Only 1 and 0 map to true and false; any other value, such as -100 or 2, falls back to
     * default, as does any sw other than 1.
     */
    fun pickBoolean(sw: Int, value: Int, default: Boolean): Boolean {
        return if (sw == 1) {
            if (value == 1) {
                true
            } else if(value == 0) {
                false
            } else {
                default
            }
        } else {
            default
        }
    }

    /**
     * With sw=1, every value except -100 is decided by value == 1, so 0 or 2 gives false and only
     * -100 gives default.
     */
    fun pickBooleanSwitch(sw: Int, value: Int, default: Boolean): Boolean {
        return if (sw == 1) {
            if (value != -100) {
                value == 1
            } else {
                default
            }
        } else {
            default
        }
    }

    /**
     * Only 1 and 0 are decisive; any other value, such as -100 or 2, returns default.
     */
    fun pickSwitch(sw: Int, default: Boolean): Boolean {
        return when (sw) {
            1 -> {
                true
            }
            0 -> {
                false
            }
            else -> {
                default
            }
        }
    }

}
