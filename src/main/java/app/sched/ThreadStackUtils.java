/*
 * Builds a text dump of thread stacks for tracing. getAllThreadStacks writes the main thread
 * first, but only on API 24–25 and only if its name passes the filter. It then adds each live
 * thread whose name passes shouldDumpThread. Each thread gets a header with its name, id and
 * priority, followed by its frames. The filter reads TraceConfig: the upload-all-threads switch
 * lets every name through; otherwise a name must contain some whitelist entry.
 */
package app.sched;

import android.os.Build;
import android.os.Looper;

import com.renvozo.library.appcia.trace.config.TraceConfig;

import java.util.Map;

/**
 * 堆栈生成工具类
 */
public class ThreadStackUtils {

    /**
     * 获取所有的线程堆栈信息
     */
    public static final String getAllThreadStacks() {
        StringBuilder tracesLog = new StringBuilder();
        appendMainThreadStack(tracesLog);
        // Snapshot of every live thread's stack taken at this moment; threads are filtered by name
        // below.
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
            Thread thread = entry.getKey();
            StackTraceElement[] stackTraceElements = entry.getValue();
            if (shouldDumpThread(thread.getName())) {
                appendThreadStack(tracesLog, thread, stackTraceElements);
            }
        }
        return tracesLog.toString();
    }

    /**
     * Android N 到 O 之前 添加主线程堆栈信息
     */
    public static void appendMainThreadStack(StringBuilder contentBuilder) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Skips unless the device runs API 24 or 25 (N up to, not including, O) and the name
        // "main" passes the filter.
        if (sdkInt < Build.VERSION_CODES.N || sdkInt >= Build.VERSION_CODES.O || !shouldDumpThread("main")) {
            return;
        }
        Thread mainThread = Looper.getMainLooper().getThread();
        appendThreadStack(contentBuilder, mainThread, mainThread.getStackTrace());
    }

    /**
     * 添加线程堆栈信息
     */
    public static void appendThreadStack(StringBuilder tracesLog, Thread thread, StackTraceElement[] stackTraceElements) {
        tracesLog.append("name:").append(thread.getName());
        tracesLog.append(",id:").append(thread.getId());
        tracesLog.append(",thread priority:").append(thread.getPriority());
        tracesLog.append("\n");
        // Frames go on one line as Class.method(File:line) followed by a space; a null file name
        // is appended as "null".
        for (int j = 0; j < stackTraceElements.length; j++) {
            tracesLog
                    .append(stackTraceElements[j].getClassName()).append(".")
                    .append(stackTraceElements[j].getMethodName()).append("(")
                    .append(stackTraceElements[j].getFileName()).append(":")
                    .append(stackTraceElements[j].getLineNumber()).append(") ");
        }
    }

    /**
     * 判断是不是需要打印该线程的堆栈
     *
     * @param name 线程名
     */
    public static boolean shouldDumpThread(String name) {
        if (TraceConfig.slowMethodUploadAllThread) {
            return true;
        }
        // Both sides are lower-cased, so a thread named "RenderThread" matches the entry "render";
        // an empty whitelist yields false.
        name = name.toLowerCase();
        for (String white : TraceConfig.threadWhiteList) {
            if (name.contains(white.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
