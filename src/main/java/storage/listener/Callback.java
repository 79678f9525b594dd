/*
 * Single-method callback that hands a TaskInfo to its implementer through onResult.
 */
package storage.listener;

public interface Callback {
    void onResult(TaskInfo info);
}
