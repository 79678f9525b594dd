/*
 * Contract receiving add, remove, update and clear notifications for nodes, on worker threads.
 */
package lib.sdk.analytics.core.runtime.contract;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface NodeSink<Node> {
    void onAdd(Node node);

    void onRemove(Node node);

    void onUpdate(Node node);

    void onClear(Node node);
}
