/*
 * Holds a queue of deferred log entries and a one-element sink slot. install() stores the sink
 * and, while holding the slot array's lock, replays each queued entry to it with an "MTSW_" tag
 * prefix, then clears the queue.
 */
package log.pending;

import androidx.annotation.RestrictTo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 待发日志队列与日志输出槽位。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PendingLogs {

    /** 待发日志 */
    public static final List<PendingLog> pending =
            Collections.synchronizedList(new LinkedList<PendingLog>());


    /** 日志输出槽位，同时用作锁对象 */
    public static final LogSink[] sink = new LogSink[1];

    /**
     * 一条待发日志。
     */
    public static final class PendingLog {

        /**
         * Fields are set by whoever builds the entry. sendTo passes them on unchanged except for
         * the tag prefix.
         */
        public int priority;

        public String tag;

        public Throwable throwable;

        public String message;

        public Object[] args;

        public void sendTo(LogSink sink) {
            sink.log(priority, "MTSW_" + tag, throwable, message, args);
        }

    }

    /**
     * 把待发日志全部写到 sink 后清空队列。
     */
    public static void flush(LogSink sink) {
        // With a null sink, queued entries are kept for a later install.
        if (pending.isEmpty() || sink == null) return;
        for (PendingLog log : pending) {
            log.sendTo(sink);
        }
        pending.clear();
    }


    public static void install(LogSink sink) {
        synchronized (PendingLogs.sink) {
            PendingLogs.sink[0] = sink;
            PendingLogs.flush(sink);
        }
    }

}
