/*
 * Runs a set of processor nodes over one frame and gathers their output in a pooled DetectConfig
 * whose result carries a concurrent extras map. While paused, detect returns a result that no node
 * has touched. Otherwise detectPrimary calls resetRemaining on the NodeBase providers, chooses the
 * active nodes, and detectAll runs the enabled ones inline or as tasks joined on a CyclicBarrier.
 * recycleResult hands results back to the static pool for reuse.
 */
package app.detect.core;

import com.renvozo.library.media.camera.util.SynchronizedPool;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import graph.nodes.NodeBase;
import graph.nodes.NodeServer;
import graph.nodes.ProcessorNode;
import app.camera.util2.CameraLog;
import app.camera.util2.MethodTimeUtils;
import app.runtime.task.Task;
import app.runtime.task.TaskExecutor;
import app.detect.DetectConfig;
import g.p.g.p.t.buffer.state.FrameInfo2;
import render.util.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

public class MultiDetector implements Detector {
    /**
     * Static, so every MultiDetector shares it; obtainResult takes from it and recycleResult
     * returns to it.
     */
    public static SynchronizedPool<DetectConfig> resultPool = new SynchronizedPool<>(4);
    public NodeServer nodesProvider;
    /**
     * When set, it is used as-is instead of the providers filtered by getActiveNodes.
     */
    public List<ProcessorNode> overrideNodes;
    /**
     * Reused across frames while the enabled-node count stays equal to barrierCount; rebuilt when
     * that count changes.
     */
    public CyclicBarrier barrier;
    public int barrierCount;
    public ArrayList<ProcessorNode> selectedNodes = new ArrayList<>();
    public volatile boolean paused = false;


    /**
     * 所有要执行的Node对象
     */
    public final List allNodes = new ArrayList<>();

    /**
     * ORs every normal provider's priority, so priorities 1 and 4 give 5; a null provider list
     * gives 0.
     */
    @Override
    public int getFlags() {

        ArrayList<ProcessorNode> providers = nodesProvider.getNormalProviders();
        int flags = 0;
        if (providers != null) {
            for (ProcessorNode provider : providers) {
                flags |= provider.getPriority();
            }
        }
        return flags;
    }

    @Override
    public DetectConfig detect(FrameInfo2 frame) {
        if (paused) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("Detector", "Stop Detection after onPause() is called.");
            }
            // No node runs here; a result taken from the pool carries extras already emptied by
            // recycleResult.
            return obtainResult();
        }

        return detectPrimary(frame);
    }

    /**
     * 设置nodesProvider
     *
     * @param nodesProvider nodesProvider
     */
    public void setNodesProvider(NodeServer nodesProvider) {
        this.nodesProvider = nodesProvider;
    }

    /**
     * Assumes result.result is a ResultExtras, as obtainResult builds it; extras are emptied
     * before release.
     */
    public void recycleResult(DetectConfig result) {

        if (result != null) {
            ResultExtras extras = (ResultExtras) result.result;
            extras.extras.clear();
            resultPool.release(result);
        }
    }

    public void detectAll(final FrameInfo2 frameInfo, final DetectConfig result) {
        List<ProcessorNode> nodes = getActiveNodes();
        // Returns true for zero or one enabled node; since shouldRunParallel returns true, two or
        // more enabled nodes take the barrier path.
        boolean single = selectParallelNodes(nodes);
        int size;
        if (!single && shouldRunParallel()) {
            size = selectedNodes.size();
            for (int i = 0; i < size; i++) {
                final ProcessorNode node = selectedNodes.get(i);
                ((TaskExecutor) null).submit(new Task(node.getKey() + "_Count_" + size) {
                    @Override
                    public void execute() {
                        // Enabled state is checked again inside the task, and the task arrives at
                        // the barrier even when it skips its node, so arrivals match the parties.
                        if (node.isEnabled()) {
                            runNode(frameInfo, result, node);
                        }
                        awaitBarrier();
                    }
                });
            }
            // The caller blocks here until every selected task has arrived; interruption or a
            // broken barrier is only printed, and the call goes on.
            awaitBarrier();
            barrier.reset();
        } else {
            size = nodes.size();
            for (int i = 0; i < size; i++) {
                ProcessorNode node = nodes.get(i);
                if (node.isEnabled()) {
                    runNode(frameInfo, result, node);
                }
            }
        }
    }

    /**
     * Brackets onProcess with per-node timing under the node's key when the frame has a collector,
     * and with a slow-call log when MethodTimeUtils is enabled.
     */
    public final void runNode(FrameInfo2 frameInfo, DetectConfig result, ProcessorNode node) {
        String nodeKey = node.getKey();
        TimeConsumingCollector collector = frameInfo.timing;
        if (collector != null) {
            collector.startProcess(nodeKey);
        }
        long now = 0;
        if (MethodTimeUtils.isEnabled()) {
            now = Clock.now();
        }
        node.onProcess(frameInfo, result);
        if (MethodTimeUtils.isEnabled()) {
            MethodTimeUtils.logIfSlow(node, "process", now);
        }
        if (collector != null) {
            collector.endProcess(nodeKey);
        }
    }

    /**
     * @param nodes nodes
     * @return true 不是以并行方式
     */
    public final boolean selectParallelNodes(List<ProcessorNode> nodes) {
        int size = nodes.size();
        int enableCount = 0;
        selectedNodes.clear();
        for (int i = 0; i < size; i++) {
            if (nodes.get(i).isEnabled()) {
                enableCount++;
                selectedNodes.add(nodes.get(i));
            }
        }
        // For example, three enabled nodes make a four-party barrier, which is kept while three
        // stay enabled; if only two remain, a new three-party barrier replaces it.
        if (enableCount <= 1) {
            return true;
        } else {
            // one party per enabled node plus the calling thread
            if (barrier == null || enableCount != barrierCount) {
                barrier = new CyclicBarrier(enableCount + 1);
                barrierCount = enableCount;
            }
            return false;
        }
    }

    /**
     * Detect all require detections.
     */
    public final DetectConfig detectPrimary(final FrameInfo2 frameInfo) {
        DetectConfig result = obtainResult();
        TimeConsumingCollector collector = frameInfo.timing;
        if (collector != null) {
            collector.startProcess("primary_all_required_detections");
        }
        // A null provider list ends the frame early, closing the timing and returning an empty
        // result.
        ArrayList<ProcessorNode> nodesProviders = nodesProvider.getNormalProviders();
        if (nodesProviders == null) {
            CameraLog.logInfo("Detector", "run detect but nodesProviders is null");
            if (collector != null) {
                collector.endProcess("primary_all_required_detections");
            }
            return result;
        }
        for (int i = 0; i < nodesProviders.size(); i++) {
            // Every NodeBase provider gets resetRemaining before the active nodes are chosen,
            // including providers that are not yet ready.
            if (nodesProviders.get(i)instanceof NodeBase){
                ((NodeBase)nodesProviders.get(i)).resetRemaining();
            }
        }
        detectAll(frameInfo, result);
        if (collector != null) {
            collector.endProcess("primary_all_required_detections");
        }
        return result;
    }

    /**
     * Rebuilds allNodes on each call from the providers, keeping non-NodeBase ones and NodeBase
     * ones whose isReady is true; the list returned is that shared field, so the next call changes
     * it. The provider list is not null-checked here, and detectPrimary checks it first.
     */
    public final List<ProcessorNode> getActiveNodes() {
        if (overrideNodes == null) {
            List<ProcessorNode> providers = nodesProvider.getNormalProviders();
            List nodes = allNodes;
            nodes.clear();
            for (int i = 0; i < providers.size(); i++) {
                if (!(providers.get(i) instanceof NodeBase)) {
                    nodes.add(providers.get(i));
                } else if (((NodeBase) providers.get(i)).isReady()) {
                    nodes.add(providers.get(i));
                }
            }
            return nodes;
        } else {
            return overrideNodes;
        }
    }

    public final boolean shouldRunParallel() {
        return true;
    }

    public void pause() {
        paused = true;
    }

    public final void awaitBarrier() {
        if (barrier != null) {
            try {
                barrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty pool yields a new DetectConfig whose result is a fresh ResultExtras, the type
     * recycleResult relies on.
     */
    public final DetectConfig obtainResult() {
        DetectConfig result = resultPool.acquire();
        if (result == null) {
            result = new DetectConfig();

            result.result = new ResultExtras();
        }
        return result;
    }

    public void resume() {
        paused = false;
    }

    public void clearSelected() {
        selectedNodes.clear();
    }

    public void setOverrideNodes(List<ProcessorNode> overrideNodes) {
        this.overrideNodes = overrideNodes;
    }

    /**
     * Keeps extras in a ConcurrentHashMap so node tasks running in parallel can write into one
     * result at the same time.
     */
    public static class ResultExtras {
        /**
         * 用于检测结果中传出额外数据
         */
        public final Map<String, Object> extras = new ConcurrentHashMap<>(8);
    }
}
