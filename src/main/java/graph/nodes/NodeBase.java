/*
 * Base for graph nodes that wait for all parent inputs before computing a value. Once every input
 * has arrived, the node stores the value in the result's extras map and passes the frame on to its
 * children. addChild links nodes and raises the child's input counters. onProcess counts arrivals
 * down, and only the last arrival triggers computeValue and forwarding through a MultiDetector
 * that is created lazily.
 */
package graph.nodes;

import media.camera.listener.TimestampListener;
import app.detect.DetectConfig;
import g.p.g.p.t.buffer.state.FrameInfo2;
import app.detect.core.MultiDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NodeBase implements ProcessNode, ProcessorNode, TimestampListener {


    public NodeServer server;

    @Override
    public void setServer(NodeServer server) {
        this.server = server;
    }

    //多输入的处理实现
    public int initialCount;
    /**
     * Example: a node added as a child by two parents has initialCount 2. The first onProcess
     * drops remainingCount to 1 and returns; the second drops it to 0 and runs. resetRemaining
     * restores the count for the next round.
     */
    public int remainingCount;
    public MultiDetector cacheState;
    public List<ProcessorNode> children = new ArrayList<>();

    @Override
    public void onTimestamp(long time) {
        if (children.size() > 0 && server != null) {
            int n = children.size();
            for (int i = 0; i < n; i++) {
                server.addNode(children.get(i));
                children.get(i).setServer(server);
            }
        }
    }

    public final void resetRemaining() {
        remainingCount = initialCount;
    }

    public final void stopCache() {
        if (cacheState != null) {
            cacheState.pause();
        }
    }

    public final void flushCache() {
        if (cacheState != null) {
            cacheState.resume();
        }
    }

    //child node
    public final void increment() {
        initialCount++;
        remainingCount++;
    }

    public void addChild(NodeBase child) {
        // The contains check stops a repeated link from counting the same parent twice.
        if (!children.contains(child)) {
            children.add(child);
            child.increment();
        }
    }

    public boolean isReady() {
        return initialCount <= 0;
    }


    public abstract Object computeValue(FrameInfo2 frame, Map<String, Object> cache);

    @Override
    public final synchronized void onProcess(FrameInfo2 state, DetectConfig config) {
        if (--remainingCount > 0) {//未获得全部输入
            return;
        }

        // config.result must be a MultiDetector.ResultExtras, or the cast throws. A null computed
        // value is not stored under the key.
        Map<String, Object> cache = ((MultiDetector.ResultExtras) config.result).extras;
        Object value = computeValue(state, cache);
        if (value != null) {
            cache.put(getKey(), value);
        }

        if (cacheState == null) {
            if (children.size() > 0) {
                cacheState = new MultiDetector();
                cacheState.setOverrideNodes(children);
            }
        }

        if (cacheState != null) {
            cacheState.detectAll(state, config);
        }
    }

}
