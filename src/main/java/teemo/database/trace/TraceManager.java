package teemo.database.trace;

import android.content.Context;

import androidx.annotation.RestrictTo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import app.device.info.DeviceIdUtils;
import app.device.info.HashUtils;
import app.device.info.RandomUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TraceManager {

    public static final LinkedHashMap<String, TraceInfo> traces = new LinkedHashMap<String, TraceInfo>(32);
    public static volatile String traceJson = null;
    public static volatile int pendingCount = 0;
    private static final int MAX_COUNT = 200;

    public TraceManager() {
        super();
        throw new UnsupportedOperationException();
    }


    public static String takeJsonAndIncrement() {
        synchronized (TraceManager.class) {
            pendingCount += 1;
            return traceJson;
        }
    }

    public static int removeTraces(String... traceIds) {
        synchronized (TraceManager.class) {
            int count = 0;
            for (String id : traceIds) {
                if (traces.containsKey(id)) {
                    traces.remove(id);
                    count++;
                }
            }
            rebuildJson();
            return count;
        }
    }

    public static void refresh() {
        synchronized (TraceManager.class) {
            rebuildJson();
        }
    }

    /**
     * 更新traceinfo. 新建记录的limit为getLimit()加上当前的pendingCount
     * @param modelId
     * @param from
     * @param info
     * @param infoUpdate
     * @param infoUpdateType 2 在原有的基础上进行追加，其他值替换
     */
    public static void updateTrace(final String modelId, final String from, final String info, boolean infoUpdate, int infoUpdateType) {
        synchronized (TraceManager.class) {
            TraceInfo t = traces.get(modelId);
            if (null != t) {
                if (infoUpdate) {
                    if (2 != infoUpdateType) {
                        t.from = from;
                        t.info = info;
                    } else {
                        t.from = from;
                        t.info = t.info + "\u0007" + info;
                    }
                } else {
                    if (TeemoLogger.getLevel() < 4) {
                        TeemoLogger.debug("Trace","modelId=" + modelId + " and from " + from + " replace without end");
                    }
                    t = new TraceInfo(generateTraceId(), modelId, from, info, getLimit() + pendingCount);
                }
            } else {
                if (traces.size() >= MAX_COUNT) {
                    traces.remove(traces.entrySet().iterator().next().getKey());
                }
                t = new TraceInfo(generateTraceId(), modelId, from, info, getLimit() + pendingCount);
            }
            traces.put(modelId, t);
            rebuildJson();
        }
    }


    public static int getLimit() {
        return 1000;
    }



    public static int clearAll() {
        synchronized (TraceManager.class) {
            final int c = traces.size();
            traces.clear();
            rebuildJson();
            return c;
        }
    }

    /*
      生成监控ID：对 {当前系统时间，设备ID，随机串} 拼接后取哈希
     */


    public static String generateTraceId() {
        TeemoContext teemoContext = TeemoContext.getInstance();
        Context context;
        String sign;
        if (teemoContext != null && (context = teemoContext.getContext()) != null) {
            sign = String.format(Locale.getDefault(), "%d_%s_%s",
                    System.currentTimeMillis(),
                    DeviceIdUtils.getDeviceId(context, "null",teemoContext),
                    RandomUtil.randomString(16));
        } else {
            sign = String.format(Locale.getDefault(), "%d_%s",
                    System.currentTimeMillis(),
                    RandomUtil.randomString(24));
        }
        return HashUtils.hash(sign);
    }


    public static void rebuildJson() {
        final JsonArray arr = new JsonArray();
        List<String> deleteKeys = new LinkedList<String>();
        for (Map.Entry<String, TraceInfo> entry : traces.entrySet()) {
            final TraceInfo info = entry.getValue();
            if (info != null) {
                info.limit = info.limit - pendingCount;
                if (info.limit > 0) {
                    JsonObject jsonObject = info.toJson();
                    if (jsonObject == null) {
                        continue;
                    }
                    arr.add(jsonObject);
                    continue;
                }
                if (TeemoLogger.getLevel() < 4) {
                    TeemoLogger.debug("Trace","trace info delete for overflow :" + info);
                }
            }
            deleteKeys.add(entry.getKey());
        }

        for (String key : deleteKeys) {
            traces.remove(key);
        }

        pendingCount = 0;
        TraceManager.traceJson = arr.toString();

        if (TeemoLogger.getLevel() < 4) {
            TeemoLogger.debug("Trace","trace info new :" + traceJson);
        }

    }
}
