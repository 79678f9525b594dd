package app.crash.impl

import android.os.Build
import android.text.TextUtils
import app.log.Logger2
import app.sdk.monitor.core.crash.memory.MemoryMonitor
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * 信息收集类.
 */
class CrashInfo {
    /**
     * App 启动时间.
     */
    val appStartTime = Date()

    /**
     * 收集崩溃基础信息.
     *
     * @param td 错误所在的线程.
     * @param tr 异常堆栈的 throwable.
     * @return 崩溃基础信息.
     */
    fun collectInfo(source: Int, tr: Throwable, td: Thread): Map<String, String> {
        // 采集的信息
        val result = HashMap<String, String>(16)
        // Start time 和 Crash time 采用 ISO 8601 格式: yyyy-MM-dd'T'HH:mm:ss.SSSZ
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        // 应用启动时间
        result["Start time"] = formatter.format(appStartTime)
        // 崩溃发生时间
        result["Crash time"] = formatter.format(Date())
        // The trace comes from printStackTrace, so it includes the cause chain.
        result["java stacktrace"] = getStackTrace(tr)
        result["foreground"] = if (isForeground()) "yes" else "no"
        // 崩溃发生的线程 id
        result["tid"] = td.id.toString()

        // 崩溃的线程名字
        result["tname"] = td.name

        // 系统日志 logcat
        result["logcat"] = getLogcat(200, 50, 50)

        // 内存信息, 读取 /proc/meminfo 的信息
        result["memory info"] = getMemoryInfo()
        // 错误来源
        result[errorSourceKey] = source.toString()
        // Every key is filled on each call, so the map always holds ten entries.
        return result
    }

    /**
     * 将文件内容读取成 Readable 的文字
     *
     * @param file 文件路径
     * @return 文件内容
     */
    fun readFile(file: String): String {
        return readFileLines(file, 0)
    }

    /**
     * 将文件内容读取成 Readable 的文字
     *
     * @param file 文件路径
     * @param max  最多保留的行数, 0 不限制行数
     * @return 文件内容
     */
    fun readFileLines(file: String, max: Int): String {
        val sb = StringBuilder()
        var br: BufferedReader? = null
        var total = 0
        try {
            br = BufferedReader(FileReader(file))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // Trimming drops every char at or below space, so control chars go too; blank
                // lines are then neither kept nor counted.
                line = line!!.trim { it <= ' ' }
                if (line!!.isNotEmpty()) {
                    total++
                    if (max != 0 && total > max) {
                        continue
                    }
                    sb.append("  ").append(line).append("\n")
                }
            }
            // The summary is added only when 0 < max < total, that is, when lines were dropped.
            if (max in 1 until total) {
                sb.append("  ......\n")
                sb.append("  (number of records: ").append(total).append(")\n")
            }
        } catch (e: Exception) {
            // On a read error the text read so far is returned, which may be empty.
            Logger2.e("MtCrashCollector", "Util getInfo($file) failed", e)
        } finally {
            if (br != null) {
                try {
                    br.close()
                } catch (ignored: Exception) {
                }
            }
        }
        return sb.toString()
    }

    /**
     * 获取系统日志 logcat
     *
     * @param main   main tag log
     * @param system system tag log
     * @param events events tag log
     * @return logcat
     */
    fun getLogcat(main: Int, system: Int, events: Int): String {
        // Logcat is skipped when crash collection is off or memory is low, because it starts a
        // child process.
        if (!CrashSettings.isCrashEnabled) {
            return "No upload by default"
        }
        if (MemoryMonitor.isMemoryInsufficient) {
            return "The current available memory is insufficient"
        }
        val pid = android.os.Process.myPid()
        val sb = StringBuilder()
        sb.append("logcat:\n")

        if (main > 0) {
            appendLogcat(pid, sb, "main", main, 'D')
        }

        if (system > 0) {
            appendLogcat(pid, sb, "system", system, 'W')
        }

        if (events > 0) {
            appendLogcat(pid, sb, "events", events, 'I')
        }

        sb.append("\n")
        return sb.toString()
    }

    /**
     * 读取指定 logBuffer 过滤后追加到指定的 StringBuilder 尾部.
     *
     * @param pid   进程ID
     * @param sb    buffer
     * @param tag   读取 logcat 的缓冲区
     * @param lines logcat 的数量
     * @param type  输出 logcat 的 level
     */
    fun appendLogcat(pid: Int, sb: StringBuilder, tag: String, lines: Int, type: Char) {
        //不支持进程 ID 的过滤, 但日志数量需要增加
        val withPid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        val pidStr = pid.toString()
        // The pid is padded with spaces so that pid 12 does not match lines from pid 123 in the
        // threadtime pid column.
        val pidStrWithBlank = " $pidStr "

        val command = mutableListOf(
                "/system/bin/logcat",
                // log 的缓冲区是 main、system、events、crash 或者所有的, 这里只导出 main、system、events
                "-b",
                tag,
                // 只输出当前缓冲区的日志, 然后退出程序
                "-d",
                // 设置输出日志格式为 threadtime
                "-v",
                "threadtime",
                "-t",
                if (withPid) {
                    // Below SDK 24 other processes' lines are filtered out here afterwards, so 20%
                    // more are fetched: 50 becomes 60.
                    lines.toString()
                } else (lines * 1.2).toInt().toString()
        )
        if (withPid) {
            command.add("--pid")
            command.add(pidStr)
        }
        // "*:D" sets the minimum level for all tags in this buffer.
        command.add("*:$type")
        // The header records the exact command, so the excerpt can be traced to it.
        sb.append("--------- tail end of log ")
                .append(tag)
                .append(" (")
                .append(TextUtils.join(" ", command.toTypedArray()))
                .append(")\n")
        var reader: BufferedReader? = null
        try {
            val process = ProcessBuilder()
                    .command(command)
                    .start()
            val isr = InputStreamReader(process.inputStream)
            reader = BufferedReader(isr)
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // Without --pid, only lines carrying this process's pid are kept.
                if (!withPid && !line!!.contains(pidStrWithBlank)) {
                    continue
                }
                sb.append(line).append("\n")
            }
        } catch (e: Exception) {
            // The error is logged and any lines already read stay in sb.
            Logger2.w("MtCrashCollector", "Util run logcat command failed:$e")
        } finally {
            try {
                reader?.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * 获取内存信息.
     *
     * @return 内存信息.
     */
    fun getMemoryInfo(): String {
        val sb = StringBuilder()
        sb.append("memory info:")
        sb.append("System Summary (From: /proc/meminfo)")
        sb.append(readFile("/proc/meminfo"))
        return sb.toString()
    }

    /**
     * 获取指定 throwable 的堆栈信息.
     *
     * @param e 异常的 throwable.
     * @return 堆栈信息字符串.
     */
    fun getStackTrace(e: Throwable): String {
        val sw = StringWriter()
        val printer = PrintWriter(sw)
        e.printStackTrace(printer)
        return sw.toString()
    }

    /**
     * App 是否在前台
     *
     * @return 是否处于前台
     */
    fun isForeground() = ActivityTracker.isForeground()

    companion object {
        val errorSourceKey = "keyErrorSource"
    }

}
