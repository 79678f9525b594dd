/*
 * Holds static state for timing slow main-thread work and builds the JSON report for it. Loading
 * the class starts a 10 ms fixed-rate task on the shared pool that keeps lastFrameTime at the
 * current uptime until stopTracing cancels it. buildAnrInfo gathers the background flag, duration,
 * method info from MethodRecorder, optional stack info, extra parameters and the most costly
 * method. It then replaces frameTimes and methodCounts so the next report starts empty. Stack info
 * comes from the loop file when one is given, otherwise from a live thread dump.
 */
package app.trace.anr;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.renvozo.library.appcia.trace.R;
import com.renvozo.library.appcia.trace.config.TraceConfig;

import app.log.Logger;
import app.file.GsonHelper;
import app.sched.LoopFileHelper;
import app.perf.monitor.core.trace.sched.MethodRecorder;
import app.sched.ScheduledPool;
import app.sched.ThreadStackUtils;
import app.stack.StackItem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ANR 耗时和卡顿都由这个类来做
 */
public class AnrTrace {
    /**
     * Uptime at class initialization. Times given to MethodRecorder are offsets from it, e.g.
     * currentTime 15000 with startUptime 5000 gives 10000.
     */
    public static final long startUptime = SystemClock.uptimeMillis();
    static {
        // 主线程id
        Looper.getMainLooper().getThread().getId();
    }
    // 每一帧绘制完成的时间
    public static volatile long lastFrameTime = SystemClock.uptimeMillis();
    /**
     * Sized by TraceConfig.uploadIntervalMs and swapped for a new array after each report.
     */
    public static long[] frameTimes = new long[TraceConfig.uploadIntervalMs];
    /**
     * Stays null until resetMethodCounts runs while logging is enabled.
     */
    public static int[] methodCounts;
    /**
     * Concurrent so other threads can add entries; serialized into other_params only when
     * non-empty.
     */
    public static ConcurrentHashMap<String, String> extraParams = new ConcurrentHashMap<>();
    public static ScheduledFuture<?> scheduledFuture;

    static {
        // 每10ms 刷新一下
        scheduledFuture = ScheduledPool.INSTANCE.getExecutor().scheduleAtFixedRate(() -> AnrTrace.setLastFrameTime(SystemClock.uptimeMillis()), 10, 10, TimeUnit.MILLISECONDS);
    }

    public static long setLastFrameTime(long currentTime) {
        lastFrameTime = currentTime;
        return currentTime;
    }

    /**
     * 获取的anr信息
     */
    public static JSONObject buildAnrInfo(Context context, long lastFrameTime, boolean isBg, long duration, long currentTime, LoopFileHelper fileIterator) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trace_anr_is_background", isBg ? "后台" : "前台");// 应用状态
            jsonObject.put("trace_anr_method_time", duration);// 方法耗时
            jsonObject.put("trace_anr_last_frame_time", lastFrameTime);// 最后一帧绘制完成对应时间戳
            // With logging on, the per-method counts are included too; both variants receive the
            // elapsed time since startUptime.
            jsonObject.put("trace_anr_method_info", TraceConfig.logEnabled ? MethodRecorder.getMethodInfoWithCounts(currentTime - startUptime, frameTimes, methodCounts) : MethodRecorder.getMethodInfo(currentTime - startUptime, frameTimes));
            jsonObject.put("variant_id", context.getString(R.string.meitu_ci_variant_id));
            jsonObject.put("trace_anr_type", "lock");// 卡顿类型 lock 是方法耗时阈值

            // 上报方法堆栈扫描的堆栈信息
            if (TraceConfig.slowMethodThreadStackSw) {
                // The stack window runs from MethodRecorder.stackBeginTime to currentTime, with
                // duration passed as the end marker stored in the item.
                StackItem item = mergeStackInfo(fileIterator, MethodRecorder.stackBeginTime, currentTime, duration);
                jsonObject.put("trace_anr_stack_info", item);
            }
            jsonObject.put("trace_anr_stack_info_time", duration);

            if (extraParams.size() > 0) {
                jsonObject.put("other_params", GsonHelper.toJson3(extraParams));
            }

            // The reset must come after the method info above is serialized. A JSONException
            // thrown earlier skips it, and the arrays keep accumulating.
            frameTimes = new long[TraceConfig.uploadIntervalMs];
            resetMethodCounts();
            JSONObject maxMethod = new JSONObject();
            maxMethod.put("m", MethodRecorder.maxCostMethod);
            maxMethod.put("t", MethodRecorder.maxCostTime);
            jsonObject.put("trace_anr_consume_max_method", maxMethod);
            // A maximum cost of -1 switches uploading off for later reports.
            if (MethodRecorder.maxCostTime == -1) {
                //最大方法耗时为-1时，停止卡顿捕获
                TraceConfig.uploadEnabled = false;
            }
        } catch (JSONException e) {
            // The partly filled object is still returned.
            Logger.error("AnrTrace", e, "");
        }
        return jsonObject;
    }

    public static long getLastFrameTime() {
        return lastFrameTime;
    }

    public static String getMethodInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trace_anr_method_info", MethodRecorder.getMethodInfo(SystemClock.uptimeMillis() - startUptime, frameTimes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static StackItem mergeStackInfo(LoopFileHelper fileIterator, long beginTimeMs, long endTimeMs, long anrEndTime) {
        // Measures only how long the stack read takes, for the debug log.
        long beginTime = SystemClock.uptimeMillis();
        StackItem fileStackInfo = buildStackInfo(fileIterator, beginTimeMs, endTimeMs, anrEndTime);
        Logger.debug("AnrTrace", "mergeStackInfo cost:" + (SystemClock.uptimeMillis() - beginTime));

        if (fileStackInfo == null) {
            // Substitutes an empty item so the report always carries a stack entry.
            return new StackItem("", "");
        }

        return fileStackInfo;
    }

    /**
     * 读取循环文件获取堆栈信息
     */
    public static StackItem buildStackInfo(LoopFileHelper fileIterator, long lastFrameTime, long endTime,
                                           long anrEndTime) {
        if (fileIterator == null) {
            // 从所有的线程中获取堆栈信息
            return new StackItem(ThreadStackUtils.getAllThreadStacks(), String.valueOf(anrEndTime));
        }
        // Adds startUptime to the begin time, treating it as an offset from class init, while
        // endTime is passed unchanged.
        return fileIterator.read(lastFrameTime + startUptime, endTime, anrEndTime);
    }

    public static void resetMethodCounts() {
        if (TraceConfig.logEnabled) {
            // When logging is off the array is left as it was, possibly null.
            methodCounts = new int[TraceConfig.uploadIntervalMs];
        }
    }

    public static void stopTracing() {
        // Disables tracing first. cancel(true) may interrupt a running refresh; after cancellation
        // lastFrameTime stops advancing, and any failure is only logged.
        TraceConfig.traceEnabled = false;
        try {
            if (scheduledFuture != null) {
                boolean cancel = scheduledFuture.cancel(true);
                Logger.debug("AnrTrace", "scheduledFuture.cancel:" + cancel);
            }
        } catch (Throwable e) {
            Logger.warn("AnrTrace", e.toString());
        }
    }

}
