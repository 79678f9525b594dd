package app.anr.record;

import java.util.HashSet;
import java.util.Set;

/**
 * One sample of a thread's stack taken by the ANR watchdog: the stack text, when it was taken, the
 * thread's name, and the collectors (tags) that have already taken it.
 */
public final class StackRecord {

    private String stack;
    private long time;
    private String threadName;
    private final Set<String> tags = new HashSet<>();

    public synchronized void setStack(String stack, long time) {
        this.stack = stack;
        this.time = time;
    }

    public synchronized String getStack() {
        return stack;
    }

    public synchronized long getTime() {
        return time;
    }

    public synchronized void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public synchronized String getThreadName() {
        return threadName;
    }

    public synchronized boolean isTagged(String tag) {
        return tags.contains(tag);
    }

    /** Marks (or unmarks) the record as taken by the collector tag. */
    public synchronized void setTagged(boolean tagged, String tag) {
        if (tagged) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
    }
}
