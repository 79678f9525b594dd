/*
 * Keeps a shared list of in-flight Puff calls and a global enabled flag that, in debug mode,
 * blocks uploads and lets cancelAll stop every registered call. Tasks are added or removed only
 * when debugMode is true, and every access to the list is synchronized on the list itself.
 * refreshEnabled derives the flag from privacy settings, while setEnabled sets it directly and
 * then calls cancelAll.
 */
package apm.upload;

import android.content.Context;

import androidx.annotation.RestrictTo;

import com.renvozo.puff.Puff;

import apm.upload.util.PrivacyUtils;

import java.util.LinkedList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TaskRegistry {
    /**
     * Volatile, so a change made on one thread is seen by upload threads calling allowUpload.
     */
    public volatile static boolean enabled;

    /**
     * Outside debug mode uploads are always allowed; in debug mode they are allowed only while
     * enabled is false.
     */
    public static boolean allowUpload(boolean debugMode) {
        if (!debugMode) {
            return true;
        }
        return !enabled;
    }

    public static void refreshEnabled(Context context) {
        boolean restricted = PrivacyUtils.isRestricted(context);
        boolean canCollectIdentifyingData = PrivacyUtils.isAllowed(context);

        // True when restricted or when identifying data may not be collected.
        enabled = restricted || !canCollectIdentifyingData;
    }

    /**
     * cancelAll does nothing when the new value is false, so only turning the flag on cancels and
     * clears the registered calls.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
        cancelAll();
    }

    public static final List<RegisteredTask> tasks = new LinkedList<>();

    public static class RegisteredTask {
        public String key;
        public String tag;
        public Puff.PuffCall puffTask;

        public RegisteredTask(String key, String tag, Puff.PuffCall puffTask) {
            this.key = key;
            this.tag = tag;
            this.puffTask = puffTask;
        }
    }

    /**
     * Removes only the first entry that matches both key and tag; entries added with a null tag
     * can't be removed here and stay until cancelAll.
     */
    public static void removeTask(boolean debugMode, String key, String tag) {
        if (key == null || tag == null) {
            return;
        }
        if (!debugMode) {
            return;
        }
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                RegisteredTask task = tasks.get(i);
                if (task != null && key.equals(task.key) && tag.equals(task.tag)) {
                    tasks.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * A null tag is accepted here, unlike in removeTask, and duplicate key and tag pairs are kept
     * as separate entries.
     */
    public static void addTask(boolean debugMode, String key, String tag, Puff.PuffCall puffTask) {
        if (key == null) {
            return;
        }
        if (!debugMode) {
            return;
        }
        synchronized (tasks) {
            RegisteredTask task = new RegisteredTask(key, tag, puffTask);
            tasks.add(task);
        }
    }

    public static void cancelAll() {
        if (!enabled) {
            return;
        }
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i ++) {
                RegisteredTask task = tasks.get(i);
                if (task != null && task.puffTask != null) {
                    task.puffTask.cancel();
                }
            }
            // The list is cleared after canceling, so later removeTask calls for these calls find
            // nothing.
            tasks.clear();
        }
    }
}
