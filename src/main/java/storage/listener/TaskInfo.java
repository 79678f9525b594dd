/*
 * Read-only view of a task: its string id and integer status.
 */
package storage.listener;

public interface TaskInfo {
    String getId();

    int getStatus();
}
