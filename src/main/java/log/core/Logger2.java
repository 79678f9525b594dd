/*
 * Routes log calls through one static handler slot and buffers them while no handler is set. Each
 * level method funnels into log(). log() drops entries below level, forwards the rest to the
 * installed handler with an "MTSS_" tag prefix, or queues them as BufferedLog. setHandler stores
 * the handler and replays the queue into it, in insertion order, under the slot's lock. A handler
 * installed late therefore still receives earlier entries.
 */
package log.core;

import android.util.Log;

import androidx.annotation.RestrictTo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Logger2 {
    
    // 已注册的日志处理器，受独立锁保护
    public static final LogHandler[] handlerSlot = new LogHandler[1];
    
    /**
     * Global threshold checked in log(). At the default VERBOSE (2), all standard Log levels pass
     * until it is raised.
     */
    public static int level = Log.VERBOSE;
    
    // 日志缓冲区开关，无 handler 时是否缓存日志
    public static boolean bufferEnabled = true;
    
    public static final List<BufferedLog> pendingLogs =
            Collections.synchronizedList(new LinkedList<BufferedLog>());
    
    public static void setHandler(LogHandler handler) {
        synchronized (handlerSlot) {
            handlerSlot[0] = handler;
            // Replaying inside the same lock stops a second setHandler from swapping the slot
            // mid-replay. A null handler leaves the queue untouched for a later handler.
            flushPending(handler);
        }
    }
    
    public static LogHandler getHandler() {
        synchronized (handlerSlot) {
            return handlerSlot[0];
        }
    }
    
    public static int getLevel() {
        return level;
    }
    
    public static void flushPending(LogHandler handler) {
        if (pendingLogs.isEmpty() || handler == null) return;
        synchronized (pendingLogs) {
            for (BufferedLog log : pendingLogs) {
                log.send(handler);
            }
            pendingLogs.clear();
        }
    }
    
    public static void debug(String tag, String message, Object... args) {
        debugWithThrowable(tag, null, message, args);
    }
    
    public static void debugWithThrowable(String tag, Throwable throwable, String message,
                                          Object... args) {
        log(Log.DEBUG, tag, throwable, message, args);
    }
    
    public static void warnWithThrowable(String tag, Throwable throwable, String message,
                                         Object... args) {
        log(Log.WARN, tag, throwable, message, args);
    }
    
    public static void infoWithThrowable(String tag, Throwable throwable, String message,
                                         Object... args) {
        log(Log.INFO, tag, throwable, message, args);
    }
    
    public static void errorWithThrowable(String tag, Throwable throwable, String message,
                                          Object... args) {
        log(Log.ERROR, tag, throwable, message, args);
    }
    
    public static void log(int priority, String tag, Throwable throwable, String message,
                            Object... args) {
        // The level is checked at call time, so entries dropped here are never buffered. Buffered
        // entries still face the handler's own filter when replayed.
        if (level > priority) return;
        LogHandler handler = getHandler();
        if (handler != null) {
            // Only the handler reference is read under the lock; the handler's log call runs
            // outside it.
            handler.log(priority, "MTSS_" + tag, throwable, message, args);
        } else if (bufferEnabled) {
            // Calls 1 through 2000 are queued. The next call finds 2000 entries, discards them all
            // along with itself, and turns buffering off. After that, calls made without a handler
            // are lost, and nothing here turns buffering back on.
            if (pendingLogs.size() < 2000) {
                pendingLogs.add(new BufferedLog(priority, tag, throwable, message, args));
            } else {
                pendingLogs.clear();
                bufferEnabled = false;
            }
        }
    }
    
    /**
     * Snapshot of one call's arguments. args holds the caller's own array, not a copy.
     */
    public static final class BufferedLog {
        public final int priority;
        public final String tag;
        public final Throwable throwable;
        public final String message;
        public final Object[] args;
        
        public BufferedLog(int priority, String tag, Throwable throwable, String message,
                    Object[] args) {
            this.priority = priority;
            this.tag = tag;
            this.throwable = throwable;
            this.message = message;
            this.args = args;
        }
        
        public void send(LogHandler handler) {
            // The prefix is added at send time rather than when queued, so replayed entries carry
            // the same tag form as live ones.
            handler.log(priority, "MTSS_" + tag, throwable, message, args);
        }
    }
}
