/*
 * Converts leak-monitor output into report beans. The Java path parses heap-analysis JSON text
 * into one bean per GC path. The native path merges leak records that share a thread name and
 * backtrace into one bean with a summed size and count. Both return null for empty input.
 */
package app.crash

import app.file.GsonHelper
import com.kwai.koom.nativeoom.leakmonitor.LeakRecord
import com.renvozo.library.appcia.crash.bean.MtHprofBean
import com.renvozo.library.appcia.crash.bean.MtJavaLeakBean
import com.renvozo.library.appcia.crash.bean.MtNativeLeakBean
import app.log.Logger
import java.io.File

object LeakReportBuilder {
    fun parseHprofReport(file: File, hprof: String?): List<MtJavaLeakBean>? {
        var hprof: String? = hprof
        // The file is read only when the argument is null or empty and the file exists. A
        // non-empty argument always wins.
        if ((hprof == null || hprof.isEmpty()) && file.exists()) {
            hprof = file.readText()
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("MtCrashCollector", "dumpHprof file:" + file.absolutePath)
        }
        if (hprof == null || hprof.isEmpty()) {
            return null
        }
        // Unparseable text returns null. Parsed text with no GC paths returns an empty list.
        val mtHprofBean = GsonHelper.fromJson2(hprof, MtHprofBean::class.java) ?: return null
        val javaLeaks: MutableList<MtJavaLeakBean> = ArrayList()
        for (gcPath in mtHprofBean.gcPaths) {
            val mtLeakBean = MtJavaLeakBean()
            mtLeakBean.gcRoot = gcPath.gcRoot
            mtLeakBean.instanceCount = gcPath.instanceCount
            mtLeakBean.leakReason = gcPath.leakReason
            val pathBuilder = StringBuilder()
            for (node in gcPath.path) {
                // Each reference is followed by a newline, so the path text ends with a trailing
                // newline.
                pathBuilder.append(String.format("%s\n", node.reference))
            }
            mtLeakBean.path = pathBuilder.toString()
            javaLeaks.add(mtLeakBean)
        }
        return javaLeaks
    }

    fun buildNativeLeaks(nativeRecords: Collection<LeakRecord>): List<MtNativeLeakBean>? {
        if (nativeRecords.isEmpty()) return null
        val leaks: MutableList<MtNativeLeakBean> = ArrayList()
        val dumpedLeakMap = HashMap<String, MtNativeLeakBean>()
        for (record in nativeRecords) {
            val backtraceBuilder = StringBuilder()
            for (i in record.getFrames().indices) {
                // Frames are numbered from 0, one "#i pc <frame>" line each.
                backtraceBuilder.append(
                    """#$i pc ${record.getFrames().get(i)}
"""
                )
            }
            // The key joins the thread name and the full backtrace text. Records merge only when
            // both match exactly.
            val key: String = record.getThreadName() + "&" + backtraceBuilder.toString()
            val leak: MtNativeLeakBean
            if (dumpedLeakMap.containsKey(key)) {
                leak = dumpedLeakMap.get(key)!!
                // Example: sizes 64 and 32 under one key give leakSize 96 and instanceCount 2. The
                // tag, thread and time come from the first record.
                leak.leakSize = leak.leakSize + record.getSize()
                leak.instanceCount = leak.instanceCount + 1
            } else {
                leak = MtNativeLeakBean()
                leak.leakSize = record.getSize()
                leak.leakThread = record.getThreadName()
                leak.tag = record.tag
                leak.backtrace = backtraceBuilder.toString()
                leak.time = System.currentTimeMillis()
                leak.instanceCount = 1
                dumpedLeakMap.put(key, leak)
            }
        }
        // The output follows HashMap iteration order, not the order of the input records.
        for (entry in dumpedLeakMap.entries) {
            leaks.add(entry.value)
        }
        return leaks
    }
}
