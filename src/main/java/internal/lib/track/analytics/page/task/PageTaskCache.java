package internal.lib.track.analytics.page.task;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * The open pages of each process: page id → state (1 created or stopped, 2 started).
 */
public class PageTaskCache {
    private final SparseArray<SparseIntArray> pages = new SparseArray<>();

    /** Sets the page's state; returns its state before, or the default for a new page. */
    public synchronized int update(int pid, int id, int state, int defaultState) {
        SparseIntArray process = pages.get(pid);
        if (process == null) {
            process = new SparseIntArray();
            pages.put(pid, process);
        }
        int pre = process.get(id, defaultState);
        process.put(id, state);
        return pre;
    }

    /** Removes the page; returns its state before, or the default if it was unknown. */
    public synchronized int remove(int pid, int id, int defaultState) {
        SparseIntArray process = pages.get(pid);
        if (process == null) {
            return defaultState;
        }
        int pre = process.get(id, defaultState);
        process.delete(id);
        if (process.size() == 0) {
            pages.remove(pid);
        }
        return pre;
    }

    /** A copy of the process's pages, or null if it has none. */
    public synchronized SparseIntArray getProcessPages(int pid) {
        SparseIntArray process = pages.get(pid);
        return process == null ? null : process.clone();
    }

    /** All open pages of all processes. */
    public synchronized int size() {
        int n = 0;
        for (int i = 0; i < pages.size(); i++) {
            n += pages.valueAt(i).size();
        }
        return n;
    }
}
