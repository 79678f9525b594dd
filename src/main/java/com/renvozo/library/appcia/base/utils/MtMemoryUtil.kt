package com.renvozo.library.appcia.base.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import java.io.File

/**
 * Memory figures of this process for the crash and memory records. Sizes are in KB (as
 * Debug.MemoryInfo and /proc report them) unless a name says otherwise.
 */
object MtMemoryUtil {

    /** Java heap in use, in bytes. */
    @JvmStatic
    fun getUsedMemory(): Long {
        val runtime = Runtime.getRuntime()
        return runtime.totalMemory() - runtime.freeMemory()
    }

    @JvmStatic
    fun getDebugMemoryInfo(): Debug.MemoryInfo {
        val info = Debug.MemoryInfo()
        Debug.getMemoryInfo(info)
        return info
    }

    @JvmStatic
    fun getMemoryInfo(): Debug.MemoryInfo = getDebugMemoryInfo()

    /** The system's memory state; null when the service can't be reached. */
    @JvmStatic
    fun getMemoryInfo(context: Context?): ActivityManager.MemoryInfo? {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        return ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
    }

    /** Java heap in use, in KB. */
    @JvmStatic
    fun getJavaHeap(): Long = getUsedMemory() / 1024

    /** Java heap in use as a share of the heap limit (0..1). */
    @JvmStatic
    fun getJavaHeapRate(): Double {
        val max = Runtime.getRuntime().maxMemory()
        return if (max <= 0) 0.0 else getUsedMemory().toDouble() / max
    }

    @JvmStatic
    fun getDalvikPss(info: Debug.MemoryInfo): Long = info.dalvikPss.toLong()

    @JvmStatic
    fun getNativePss(info: Debug.MemoryInfo): Long = info.nativePss.toLong()

    @JvmStatic
    fun getTotalPss(info: Debug.MemoryInfo): Long = info.totalPss.toLong()

    @JvmStatic
    fun getGraphics(info: Debug.MemoryInfo): Long = memoryStat(info, "summary.graphics")

    @JvmStatic
    fun getCodeSize(info: Debug.MemoryInfo): Long = memoryStat(info, "summary.code")

    /** Virtual memory size of the process (VmSize in /proc/self/status), in KB. */
    @JvmStatic
    fun getVmSize(): Long = procValue("/proc/self/status", "VmSize:")

    /**
     * Total memory in KB: the system's figure when a context is given, else MemTotal of
     * /proc/meminfo.
     */
    @JvmStatic
    @JvmOverloads
    fun getTotalMemory(context: Context? = null): Long {
        val info = getMemoryInfo(context)
        if (info != null && info.totalMem > 0) {
            return info.totalMem / 1024
        }
        return procValue("/proc/meminfo", "MemTotal:")
    }

    /** KB to bytes. */
    @JvmStatic
    fun toBytes(kb: Long): Long = kb * 1024

    private fun memoryStat(info: Debug.MemoryInfo, name: String): Long {
        return info.getMemoryStat(name)?.toLongOrNull() ?: 0L
    }

    private fun procValue(path: String, key: String): Long {
        return try {
            File(path).useLines { lines ->
                lines.firstOrNull { it.startsWith(key) }
                    ?.substring(key.length)?.trim()?.split(' ')?.firstOrNull()?.toLongOrNull() ?: 0L
            }
        } catch (e: Exception) {
            0L
        }
    }
}
