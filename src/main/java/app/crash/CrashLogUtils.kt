/*
 * Turns raw crash and ANR dump text into maps and text sections for a crash report, and adds
 * memory figures read from the running process. Every parse step goes through splitByDelimiter,
 * getListItemOrEmpty and splitListItem, so a missing marker or index gives an empty string instead
 * of an exception. Thread dumps are cut into blocks keyed as "name(tid)". Memory text is reduced
 * to MemTotal, MemFree and MemAvailable, with fallbacks to ActivityManager figures when
 * CrashSettings.application is set, plus Runtime values. The tail builders prefix each section
 * with a "--------- tail end of" header, and the two date formatters are shared by all callers of
 * this object.
 */
package app.crash

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import com.renvozo.library.appcia.crash.R
import app.log.Logger2
import app.crash.impl.CrashSettings
import app.crash.impl.CustomLogCache
import java.io.BufferedReader
import java.io.FileReader
import java.io.StringReader
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

object CrashLogUtils {

    private val mNormalSimpleForamt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    /**
     * The pattern has no zone and no locale is given, so getTimeOfStr sets the default zone on
     * this shared instance before every parse.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

    fun formatTimestamp(timeStamp: Long): String {
        return mNormalSimpleForamt.format(Date(timeStamp))
    }

    /**
     * Example: ("11", "1", "0x0") gives "signal 11,code 1,fault addr 0x0", with no spaces after
     * the commas.
     */
    fun formatSignalInfo(signal: String, code: String, faultAddr: String): String {
        val signalInfo = StringBuilder()
        signalInfo.append("signal ").append(signal)
            .append(",").append("code ").append(code)
            .append(",").append("fault addr ").append(faultAddr)
        return signalInfo.toString()
    }

    /**
     * The native trace comes first, followed by a "java stacktrace:" header line and then the Java
     * trace, all stored under tdName. An empty tdName returns an empty map.
     */
    fun buildNativeAndJavaStack(
        javaStackTrace: String,
        nativeStackTrace: String,
        tdName: String
    ): Map<String, String> {
        val threadsStackMaps = HashMap<String, String>(2)
        val sb =
            StringBuilder().append(nativeStackTrace).append("\njava stacktrace:\n")
                .append(javaStackTrace)
        if (tdName.isNotEmpty()) {
            val nativeAndJavaCrashStack = sb.toString()
            threadsStackMaps[tdName] = nativeAndJavaCrashStack
        }
        return threadsStackMaps
    }

    /**
     * Returns the first line of the innermost cause: the text after the last "Caused by:", cut at
     * the first "\n\t". Example: "E: a\n\tat x\nCaused by: F: b\n\tat y" gives " F: b", leading
     * space kept. A trace with no "\n\t" gives "", because splitByDelimiter returns an empty list.
     */
    fun extractTopFrame(javaStackTrace: String): String {
        return if (javaStackTrace.contains("Caused by:")) {
            val strings =
                javaStackTrace.splitByDelimiter("Caused by:")
            strings.getListItemOrEmpty(strings.size - 1)
                .splitByDelimiter("\n\t")
                .getListItemOrEmpty(0)
        } else {
            javaStackTrace.splitByDelimiter("\n\t")
                .getListItemOrEmpty(0)
        }
    }

    /**
     * The trace is stored as is, with no parsing. An empty tdName gives an empty map.
     */
    fun buildSingleThreadMap(javaStackTrace: String, tdName: String): Map<String, String> {
        val threadsStackMaps = HashMap<String, String>(2)
        if (tdName.isNotEmpty()) {
            threadsStackMaps[tdName] = javaStackTrace
        }
        return threadsStackMaps
    }

    /**
     * Returns the text between the first "backtrace:\n" and the following "stack:". Example:
     * "x\nbacktrace:\n#00 pc\nstack:\n" gives "#00 pc\n". If either marker is missing, the result
     * is "".
     */
    private fun extractBacktraceStack(otherThread: String): String {
        val backTrace: String =
            otherThread.splitByDelimiter("backtrace:\n").splitListItem(1, "stack:")
                .getListItemOrEmpty(0)
        return backTrace
    }


    /**
     * Each non-empty block between dashed separator lines maps extractThreadName to
     * extractJavaStack. Text without any separator gives an empty map, even if it holds one
     * thread. Blocks with the same name overwrite one another, and blocks with no readable header
     * all share the key "()".
     */
    fun parseThreadStacks(otherThreads: String): Map<String, String> {
        val threadsStackMaps = HashMap<String, String>(10)
        val threadBlocks = otherThreads.splitByDelimiter(
            "--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n"
        )
        for (threadBlock: String in threadBlocks) {
            if (threadBlock.isEmpty()) {
                continue
            }
            val threadName: String = extractThreadName(threadBlock)
            threadsStackMaps[threadName] = extractJavaStack(threadBlock)
        }
        return threadsStackMaps
    }

    /**
     * Splits and names blocks the same way as parseThreadStacks, but stores the native backtrace,
     * so the two maps can be matched key by key.
     */
    fun parseThreadBacktraces(otherThreads: String): Map<String, String> {
        val backtraceMap: MutableMap<String, String> = HashMap(10)
        for (block in otherThreads.splitByDelimiter(
            "--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n"
        )) {
            if (block.isEmpty()) continue
            val threadName = extractThreadName(block)
            val backtrace = extractBacktraceStack(block)
            backtraceMap[threadName] = backtrace
        }
        return backtraceMap
    }

    /**
     * Returns the text before the first total-threads marker. Without the marker the result is "",
     * not the whole input.
     */
    fun extractTotalThreadsInfo(otherThreads: String): String {
        return otherThreads.splitByDelimiter("\ntotal threads (exclude the crashed thread)")
            .getListItemOrEmpty(0)
    }


    /**
     * Returns the text before the JVM-threads marker. As with extractTotalThreadsInfo, a missing
     * marker gives "".
     */
    fun extractJvmThreadsInfo(otherThreads: String): String {
        return otherThreads.splitByDelimiter(
            "\ntotal JVM threads (exclude the crashed thread):"
        ).getListItemOrEmpty(0)
    }

    /**
     * Returns false when the application is not set or the service is not an ActivityManager;
     * otherwise it returns the system's lowMemory flag.
     */
    fun isLowMemory(): Boolean {
        val application = CrashSettings.application ?: return false
        val systemService = application.getSystemService(Context.ACTIVITY_SERVICE)
        val activityManager = systemService as? ActivityManager ?: return false
        val mi = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(mi)
        return mi.lowMemory
    }

    /**
     * The Java part follows the header end " <<<\n\n" and then "java stacktrace:\n". A segment
     * holding only that header and a blank line gives "". Only the piece at index 1 is used, so a
     * second " <<<\n\n" cuts the stack short.
     */
    fun extractJavaStack(originThreadStackTrace: String): String {
        val javaStack = originThreadStackTrace.splitByDelimiter(" <<<\n\n").getListItemOrEmpty(1)
        return if (javaStack == "java stacktrace:\n\n") {
            ""
        } else {
            javaStack.splitByDelimiter("java stacktrace:\n").getListItemOrEmpty(1)
        }
    }

    /**
     * Example header: "pid: 1, tid: 42, name: io >>> app <<<". With spaces removed and the part
     * before ">>>" split on commas, "tid:42" yields "42" and "name:io" yields "io", giving
     * "io(42)". A header without ">>>" gives "()". Input with no "\n" at all gives "".
     */
    fun extractThreadName(originThreadStackTrace: String): String {
        val threadLines = originThreadStackTrace.splitByDelimiter("\n")
        return if (threadLines.isNotEmpty()) {
            val tid: String = threadLines.getListItemOrEmpty(0).replace(" ", "")
                .splitByDelimiter(">>>")
                .splitListItem(0, ",")
                .splitListItem(1, "tid:")
                .getListItemOrEmpty(1)
            val name: String = threadLines.getListItemOrEmpty(0).replace(" ", "")
                .splitByDelimiter(">>>")
                .splitListItem(0, ",")
                .splitListItem(2, "name:")
                .getListItemOrEmpty(1)
            "$name($tid)"
        } else {
            ""
        }
    }

    /**
     * Reads the section after the meminfo title with all spaces removed. MemTotal, MemFree and
     * MemAvailable are each read only from the first, second and third line respectively, so a
     * different line order leaves those values empty.
     */
    fun parseMemoryInfo(memoryInfo: String): Map<String, String> {
        val infoSections = memoryInfo.splitByDelimiter(" System Summary (From: /proc/meminfo)\n")
        val processedInfo = HashMap<String, String>(6)
        val memoryStats = infoSections.getListItemOrEmpty(1).replace(" ", "")
            .splitByDelimiter("\n")
        // Example: "MemTotal:2048kB" gives "2048kB", which becomes "2097152" bytes.
        var memTotal = memoryStats.splitListItem(0, "MemTotal:")
            .getListItemOrEmpty(1).convertKbToBytes()
        // Falls back to ActivityManager totalMem, in bytes. That is "" when no application is set,
        // and then the key is omitted.
        memTotal = if (memTotal.isEmpty()) {
            CrashLogUtils.getTotalMemory()
        } else {
            memTotal
        }
        processedInfo.putIfValueNotEmpty("MemTotal", memTotal)
        // MemFree has no fallback, so an empty value leaves the key out.
        processedInfo.putIfValueNotEmpty(
            "MemFree",
            memoryStats.splitListItem(1, "MemFree:")
                .getListItemOrEmpty(1).convertKbToBytes()
        )
        var memAvailable =
            memoryStats.splitListItem(2, "MemAvailable:")
                .getListItemOrEmpty(1).convertKbToBytes()
        // Falls back to ActivityManager availMem, but only after CrashSettings reports that it is
        // initialized.
        memAvailable =
            if (memAvailable.isEmpty()) CrashLogUtils.getAvailableMemory() else memAvailable
        processedInfo.putIfValueNotEmpty("MemAvailable", memAvailable)
        // The Rt* keys are always added, even when the meminfo section is missing.
        processedInfo.putAll(getRuntimeMemoryInfo())
        return processedInfo
    }

    /**
     * Lowercasing lets "kB" and "KB" both match. The text before "kb" must parse as a Long, or
     * toLong throws NumberFormatException out of parseMemoryInfo. Values without "kb" come back
     * lowercased but not converted.
     */
    private fun String.convertKbToBytes(): String {
        var result = this.lowercase(Locale.getDefault())
        if (result.contains("kb")) {
            val bytesPerKb = 1024L
            val kbValue = result
                .splitByDelimiter("kb")
                .getListItemOrEmpty(0).toLong()
            result = multiplyToString(kbValue, bytesPerKb)
        }
        return result
    }

    /**
     * BigDecimal keeps the product from overflowing Long, and toString gives a plain integer
     * string such as "2097152".
     */
    private fun multiplyToString(num1: Long, num2: Long): String {
        val num1BigDecimal = BigDecimal(num1)
        val num2BigDecimal = BigDecimal(num2)
        return num1BigDecimal.multiply(num2BigDecimal).toString()
    }

    /**
     * A missing key and a null value both give "".
     */
    fun getMapValue(keyName: String, map: Map<String, String>): String {
        return if (map.containsKey(keyName)) map[keyName] ?: "" else ""
    }

    /**
     * Skips null and empty values, so the map holds only non-empty strings under these keys.
     */
    private fun MutableMap<String, String>.putIfValueNotEmpty(key: String, value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        this[key] = value
    }

    /**
     * Returns the device's total RAM in bytes as a string, or "" when the application is not set.
     */
    private fun getTotalMemory(): String {
        val application = CrashSettings.application ?: return ""
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem.toString()
    }

    /**
     * Returns available RAM in bytes. The guard checks isInitialized, not whether application is
     * null.
     */
    private fun getAvailableMemory(): String {
        if (!CrashSettings.isInitialized) {
            return ""
        }
        val application = CrashSettings.application!!
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem.toString()
    }

    /**
     * Values come from this process's Runtime, in bytes, and all three keys are always present.
     */
    private fun getRuntimeMemoryInfo(): Map<String, String> {
        val runtimeInfo: HashMap<String, String> = HashMap(6)
        val maxMemory: Long = java.lang.Runtime.getRuntime().maxMemory()
        val totalMemory: Long = java.lang.Runtime.getRuntime().totalMemory()
        val freeMemory: Long = java.lang.Runtime.getRuntime().freeMemory()
        runtimeInfo["RtMaxMemory"] = maxMemory.toString()
        runtimeInfo["RtTotalMemory"] = totalMemory.toString()
        runtimeInfo["RtFreeMemory"] = freeMemory.toString()
        return runtimeInfo
    }

    /**
     * Builds a table of this process's Pss in KB: labels right-aligned to 21 columns, values to 8,
     * under two header lines. A missing application or ActivityManager returns "" and drops the
     * header. An exception is logged, and the lines built so far are returned.
     */
    fun getProcessMemorySummary(): String {
        val application = CrashSettings.application ?: return ""
        val sb = StringBuilder()
        val tag = String.format(Locale.US, "%21s %8s\n", "", "Pss(KB)")
        sb.append(tag)
        val size = String.format(Locale.US, "%21s %8s\n", "", "------")
        sb.append(size)
        try {
            val manager: ActivityManager? = application.getSystemService(
                Context.ACTIVITY_SERVICE
            )?.let {
                if (it is ActivityManager) it else null
            }
            if (manager == null) {
                return ""
            }
            // Only one pid is passed, so index 0 is this process's entry.
            val memInfos = manager.getProcessMemoryInfo(intArrayOf(Process.myPid()))
            val memInfo = memInfos[0]
            // On API 23 and later, the summary.* stats give direct figures. On older versions the
            // private-dirty fields stand in for them, and a "~ " prefix marks the rows that are
            // approximate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val line1 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Java Heap:",
                    memInfo.getMemoryStat("summary.java-heap")
                )
                sb.append(line1)
                val line2 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Native Heap:",
                    memInfo.getMemoryStat("summary.native-heap")
                )
                sb.append(line2)
                val line3 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Code:",
                    memInfo.getMemoryStat("summary.code")
                )
                sb.append(line3)
                val line4 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Stack:",
                    memInfo.getMemoryStat("summary.stack")
                )
                sb.append(line4)
                val line5 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Graphics:",
                    memInfo.getMemoryStat("summary.graphics")
                )
                sb.append(line5)
                val line6 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Private Other:",
                    memInfo.getMemoryStat("summary.private-other")
                )
                sb.append(line6)
                val line7 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "System:",
                    memInfo.getMemoryStat("summary.system")
                )
                sb.append(line7)
                // The total swap figure shares the TOTAL row as a second label and value pair.
                val line8 = String.format(
                    Locale.US,
                    "%21s %8s %21s %8s\n",
                    "TOTAL:",
                    memInfo.getMemoryStat("summary.total-pss"),
                    "TOTAL SWAP:",
                    memInfo.getMemoryStat("summary.total-swap")
                )
                sb.append(line8)
            } else {
                val line1 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Java Heap:",
                    "~ " + memInfo.dalvikPrivateDirty
                )
                sb.append(line1)
                val line2 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Native Heap:",
                    memInfo.nativePrivateDirty.toString()
                )
                sb.append(line2)
                val line3 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "Private Other:",
                    "~ " + memInfo.otherPrivateDirty
                )
                sb.append(line3)
                // From KitKat, System is totalPss minus private dirty and private clean; for
                // example, 100 - 60 - 10 gives "30". Before that, clean pages are not subtracted,
                // so the row is marked "~ ".
                val line4 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String.format(
                        Locale.US, "%21s %8s\n", "System:",
                        (memInfo.totalPss - memInfo.totalPrivateDirty - memInfo.totalPrivateClean).toString()
                    )
                } else {
                    String.format(
                        Locale.US, "%21s %8s\n", "System:",
                        "~ " + (memInfo.totalPss - memInfo.totalPrivateDirty)
                    )
                }
                sb.append(line4)
                val line5 = String.format(
                    Locale.US,
                    "%21s %8s\n",
                    "TOTAL:",
                    memInfo.totalPss.toString()
                )
                sb.append(line5)
            }
        } catch (e: Exception) {
            Logger2.logError("MtCrashCollector", Log.getStackTraceString(e))
        }
        return sb.toString()
    }

    /**
     * The trim level is -1 when querying it throws. extra is appended after both lines with no
     * separator.
     */
    fun getAnrTail(extra: String): String {
        val lowMemoryMessage = "The current device lowMemoryState: ${isLowMemory()}\n"
        val trimLevelMessage = "The last trim memory level: ${getLastTrimLevel()}\n"
        return "\n--------- tail end of Anr Info\n$lowMemoryMessage" + trimLevelMessage + extra
    }

    /**
     * A file path takes priority over throwable. A path not ending in ".java.xcrash" returns false
     * without being opened. The reader is closed in finally even when the scan throws.
     */
    fun isOutOfMemoryCrash(filePath: String?, throwable: String?): Boolean {
        try {
            val br: BufferedReader = if (filePath != null) {
                if (!filePath.endsWith(".java.xcrash")) return false
                BufferedReader(FileReader(filePath), 1536)
            } else if (throwable != null) {
                BufferedReader(StringReader(throwable), 1536)
            } else {
                return false
            }
            try {
                return isOutOfMemoryLog(br)
            } finally {
                br.close()
            }
        } catch (e: Throwable) {
            // ignore
        }
        // Reached only when a Throwable was caught. A read failure, and a readLine null at end of
        // input, both end up here and do not count as out of memory.
        return false
    }

    // Skips at most 30 lines up to the java stacktrace header, then scans the trace for memory errors.
    private fun isOutOfMemoryLog(br: BufferedReader): Boolean {
        // The first loop checks at most 30 lines, stopping at a line that ends with ":" and
        // contains "java stacktrace". If no such header turns up, the scan simply starts from
        // wherever the reader is.
        var line = br.readLine()
        var i = 30
        while (i-- > 0) {
            if (line.endsWith(":")) {
                if (line.contains("java stacktrace")) {
                    break
                }
            }
            line = br.readLine()
        }
        // The memory-error check runs before the other checks, so a line naming both kinds of
        // error counts as out of memory. A blank line ends the trace with false. End of input
        // makes readLine return null, and the resulting exception is caught in isOutOfMemoryCrash.
        while (true) {
            line = br.readLine()
            if (
                line.contains("OutOfMemoryError") ||
                line.contains("OutOfDirectMemoryError") ||
                line.contains("CursorWindowAllocationException")
            ) {
                return true
            }
            if (line.contains("StackOverflowError")) {
                break
            }
            if (line.isEmpty()) {
                return false
            }
        }
        // Reached only through the StackOverflowError break, so a stack overflow is also reported
        // as true.
        return true
    }

    /**
     * Returns the string resource's value, or "" when no application is set.
     */
    fun getVariantId(): String {
        val application = CrashSettings.application
        var variantId = ""
        if (application != null) {
            variantId = application.getString(
                R.string.meitu_ci_variant_id
            )
        }
        return variantId ?: ""
    }

    /**
     * getMyMemoryState fills lastTrimLevel for this process. Any exception gives -1.
     */
    private fun getLastTrimLevel(): Int {
        return try {
            val mi: ActivityManager.RunningAppProcessInfo =
                ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(mi)
            mi.lastTrimLevel
        } catch (e: Exception) {
            -1
        }
    }


    /**
     * The leading newline puts the header on its own line after whatever text comes before it.
     */
    fun buildCustomLogTail(cacheLog: String): String {
        return "\n--------- tail end of custom log\n$cacheLog"
    }

    /**
     * Reads the log text currently held by CustomLogCache.
     */
    fun getCachedCustomLogTail(): String {
        return buildCustomLogTail(CustomLogCache.getCustomLog())
    }

    fun getFdListTail(fdList: String): String {
        return buildSectionTail("FD List", fdList)
    }

    /**
     * Only this tail gets a trailing newline. An empty memory summary still produces the header.
     */
    fun getProcessSummaryTail(): String {
        return buildSectionTail(
            "Process Summary (From: android.os.Debug.MemoryInfo)",
            getProcessMemorySummary()
        ) + "\n"
    }

    private fun buildSectionTail(sectionName: String, content: String): String {
        val header = "--------- tail end of $sectionName\n"
        return "\n$header$content"
    }

    /**
     * Parses the text in the device's default zone and returns epoch milliseconds as a decimal
     * string. Text that does not match the pattern makes parse throw ParseException.
     */
    fun getTimeOfStr(time: String): String {
        isoDateFormat.timeZone = TimeZone.getDefault()
        val date = isoDateFormat.parse(time)
        return date?.time.toString()
    }

    /**
     * Returns an empty list, not a one-element list, when the delimiter is absent. Callers asking
     * for index 0 therefore get "" instead of the whole string. Trailing empty pieces from split
     * are kept.
     */
    private fun String.splitByDelimiter(delimiter: String): List<String> {
        return if (this.contains(delimiter)) {
            this.split(delimiter)
        } else {
            ArrayList()
        }
    }

    /**
     * Any out-of-range index, negative ones included, gives "".
     */
    private fun List<String>.getListItemOrEmpty(index: Int): String {
        return if (index < this.size && index >= 0) {
            this[index]
        } else {
            ""
        }
    }

    private fun List<String>.splitListItem(index: Int, delimiter: String): List<String> {
        return this.getListItemOrEmpty(index).splitByDelimiter(delimiter)
    }

    /**
     * Takes the text between the first and second "):\n" and splits it on blank lines into thread
     * entries. A last entry that is exactly "\n" is dropped. Input without "):\n" returns a list
     * holding one empty string.
     */
    fun parseThreadBlocks(otherThreads: String): List<String> {
        val delimiter = "):\n"
        val threadEntries = otherThreads.split(delimiter).getListItemOrEmpty(1)
        val threadLines = threadEntries.split("\n\n")
        return if (threadLines.isNotEmpty() && threadLines.last() == "\n") {
            threadLines.subList(0, threadLines.size - 1)
        } else {
            threadLines
        }
    }

    /**
     * Entries whose quoted name is exactly "main" are excluded. The rest are keyed through
     * putThreadEntry.
     */
    fun buildNonMainThreadMap(allThread: List<String>): Map<String, String> {
        val threadMap = HashMap<String, String>(50)
        val threadBlocks = allThread.filterNot {
            it.startsWith("\"main\"")
        }
        threadBlocks.forEach { threadBlock: String ->
            putThreadEntry(threadBlock, threadMap)
        }
        return threadMap
    }

    /**
     * Only the first "main" entry is used. With none, "" is stored under the key "(unknown 1)".
     */
    fun buildMainThreadMap(allThread: List<String>): Map<String, String> {
        val threadMap = HashMap<String, String>(2)
        val mainThreadStr =
            allThread.filter {
                it.startsWith(
                    "\"main\""
                )
            }.toList().getListItemOrEmpty(0)
        putThreadEntry(mainThreadStr, threadMap)
        return threadMap
    }

    /**
     * The key comes from the first line. Example: "\"Signal Catcher\" daemon prio=5 tid=3
     * Runnable" gives "Signal Catcher(3)". The name match is greedy, from the first quote to the
     * last. Entries with no tid get the lowest free "(unknown n)" suffix, starting at 1, so they
     * do not overwrite one another.
     */
    private fun putThreadEntry(threadStr: String, threadMap: MutableMap<String, String>) {
        val threadStrs = threadStr.split("\n")
        val firstThreadStr = threadStrs.getListItemOrEmpty(0)
        val threadId = findFirstMatch("(?<=tid=)\\d+", firstThreadStr)
        val threadName = findFirstMatch("(?<=\")[\\S\\s]+(?=\")", firstThreadStr)
        val threadStatus = if (threadId.isNotEmpty()) {
            "$threadName($threadId)"
        } else {
            var unknownId = 1
            while (threadMap.containsKey("$threadName(unknown $unknownId)")) {
                unknownId++
            }
            "$threadName(unknown $unknownId)"
        }
        threadMap[threadStatus] = threadStr
    }

    /**
     * The pattern is compiled on every call. The result is the whole first match, or "" when
     * nothing matches or an exception is logged.
     */
    private fun findFirstMatch(pattern: String, input: String): String {
        try {
            val matcher = Pattern.compile(pattern).matcher(input)
            if (matcher.find()) {
                return matcher.group()
            }
        } catch (e: Exception) {
            Logger2.logError("MtCrashCollector", e.toString())
        }
        return ""
    }

    /**
     * Only the exact string "yes" selects the first label. Any other value, including "YES" or "",
     * selects the second.
     */
    fun getForegroundLabel(foreground: String): String {
        if (foreground == "yes") {
            return "前台"
        }
        return "后台"
    }
}
