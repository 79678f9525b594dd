/*
 * Keeps input sources in a map keyed by type, tracks which one is current, and performs the switch
 * to a target type. The builder's providers become sources; each is attached and given a forwarder
 * that routes its state callbacks back here by name. Once the node graph exists, onTimestamp finds
 * the data listener and the lifecycle node and publishes the current source to them. A switch
 * completes when the current source reports itself closed or when the lifecycle starts, but only
 * while switchState is "switching" and targetType is set.
 */
package app.input.source;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.dispatch.CameraSession;
import app.camera.util2.CameraLog;
import app.camera.util2.MainThread2;
import app.render.input.CameraHubPipeline;
import camera.feature.DataListener;
import camera.feature.LifecycleNodesProvider;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.camera.listener.LifecycleEventAdapter;
import media.camera.listener.ResourceMapListener;
import media.camera.listener.TimestampListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.NodeProvider;
import media.egl.queue.EngineQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理输入源的切换；
 * 由当前管理类进行切换逻辑的响应控制；
 */
public class InputSourceManager implements TimestampListener, NodeProvider {

    private static final String TAG = "InputSourceManager";

    public NodeServer pipeline;
    public InputSource currentSource;
    public volatile String currentType;
    @Nullable
    public String targetType;
    public Map<String, InputSource> sources = new HashMap<>(16);
    public DataListener primarySource;
    public LifecycleNodesProvider secondarySource;
    /**
     * Compared by string equality; changeSourceType resets it to "idle", and a switch proceeds
     * only while it holds "switching".
     */
    public volatile String switchState = "idle";

    /**
     * The builder must either name a type whose provider returns a non-null source, or hold
     * exactly one provider. Otherwise findSource returns null and enabling it fails. For example,
     * a single provider "camera" with the type unset gives currentType "camera".
     */
    public InputSourceManager(InputSourceManagerBuilder builder) {
        currentType = builder.type;
        if (builder.sources.size() == 1) {
            currentType = ((Map.Entry<String, SourceProvider>) builder.sources.entrySet().toArray()[0]).getKey();
        }
        // Providers whose getSource returns null are skipped, so their type gets no entry and
        // cannot be switched to.
        for (Map.Entry<String, SourceProvider> entry : builder.sources.entrySet()) {
            InputSource source = entry.getValue().getSource();
            if (source != null) {
                sources.put(entry.getValue().getType(), source);
                source.setOnSourceStateChangedListener(new SourceStateForwarder());
                source.attach(builder.pipelineOptions, builder.sourceProvider);
            }
        }
        currentSource = findSource(currentType);
        currentSource.setEnabled(true);
    }

    public final boolean isSwitching() {
        return matchesSwitchState("switching") && targetType != null;
    }

    @Override
    public void setServer(NodeServer pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * Requires setServer to have been called first, because pipeline is read directly.
     */
    @Override
    public void onTimestamp(long timestamp) {
        // 在管线节点中查找第一个 DataListener 和 LifecycleNodesProvider
        ArrayList<Node> nodes = pipeline.getNodes();
        // The scan keeps the first match of each kind and stops once both are found. If a kind is
        // absent, its field keeps its earlier value, so primarySource must have been found before
        // the call below.
        boolean hasSource = false;
        boolean hasStartCallback = false;
        for (int i = 0, nodesSize = nodes.size(); i < nodesSize; i++) {
            Node node = nodes.get(i);
            if (!hasSource && node instanceof DataListener) {
                primarySource = (DataListener) nodes.get(i);
                hasSource = true;
            }

            if (!hasStartCallback && node instanceof LifecycleNodesProvider) {
                secondarySource = (LifecycleNodesProvider) node;
                hasStartCallback = true;
            }
            if (hasSource && hasStartCallback) {
                break;
            }
        }

        // Publishes the current source to the data listener, then gives observers the whole map of
        // registered sources.
        primarySource.onDataReceived(currentSource);
        notifySourcesUpdated(currentSource, sources);
    }

    @MainThread
    public final void changeSourceType(String invoke, String switchSourceType) {
        if (isSwitching()) {
            if (CameraLog.isEnabled())
                CameraLog.logInfo(TAG, invoke + ": do changedSourceType:" + switchSourceType + " switchState:" + switchState + " target type:" + targetType);
            currentType = switchSourceType;
            currentSource.setEnabled(false);
            currentSource = findSource(switchSourceType);
            // The new source reaches primarySource before it is enabled, so the data listener
            // already holds it when it becomes available to the graph.
            primarySource.onDataReceived(currentSource);
            currentSource.setEnabled(true);
            switchState = "idle";
            targetType = null;
            notifySourceChanged(currentSource);
        } else {
            if (CameraLog.isEnabled())
                CameraLog.logInfo(TAG, invoke + ": check changedSourceType end ignore curr:" + switchSourceType + " switchState:" + switchState + " target type:" + targetType);
        }
    }

    /**
     * Returns true if switchState equals any argument; called with no arguments, it returns false.
     */
    public final boolean matchesSwitchState(String... states) {
        for (String state : states) {
            if (switchState.equals(state)) {
                return true;
            }
        }
        return false;
    }

    public final void onSourceSwitched(String type) {

    }

    public final void onSourceStarted(String type) {

    }

    public InputSource getActiveSource() {
        return currentSource;
    }

    public final InputSource findSource(@NonNull String type) {
        return sources.get(type);
    }

    /**
     * Only observers that implement ResourceMapListener are notified; other entries in the list
     * are skipped.
     */
    public final void notifySourceChanged(InputSource source) {
        ArrayList<CameraFeature> handlers = pipeline.getObserverList();
        for (int i = 0, handlersSize = handlers.size(); i < handlersSize; i++) {
            if (handlers.get(i) instanceof ResourceMapListener) {
                ((ResourceMapListener) handlers.get(i)).onResourceLoaded(source);
            }
        }
    }

    /**
     * Uses the same filtering as notifySourceChanged, but passes the full map along with the
     * current source.
     */
    public final void notifySourcesUpdated(InputSource inputSource, Map<String, InputSource> sources) {
        ArrayList<CameraFeature> handlers = pipeline.getObserverList();
        for (int i = 0, handlersSize = handlers.size(); i < handlersSize; i++) {
            if (handlers.get(i) instanceof ResourceMapListener) {
                ((ResourceMapListener) handlers.get(i)).onResourceMapLoaded(inputSource, sources);
            }
        }
    }

    @Override
    public void collectNodes(@NonNull List<Node> nodes) {
        nodes.add(new StartCallback());
        for (Map.Entry<String, InputSource> inputSourceEntry : sources.entrySet()) {
            nodes.add(inputSourceEntry.getValue());
        }
    }

    public final void onSourceClosed(String type) {
        // The closing source's name is compared with currentType, which is a map key taken from
        // getType. This branch runs only if a source's name matches its provider type.
        if (type.equals(currentType)) {
            if (matchesSwitchState("switching")) {
                // The switch runs through MainThread2.runNowOrPost because changeSourceType is
                // annotated @MainThread.
                MainThread2.runNowOrPost(new Runnable() {
                    @Override
                    public void run() {
                        InputSourceManager.this.changeSourceType("handleInputSourceClosed", targetType);
                        // secondarySource comes from onTimestamp, so that scan must have run
                        // first. After the switch, a started or resumed lifecycle makes the new
                        // source receive requestState(false).
                        if (secondarySource.isStartedOrResumed()) {
                            currentSource.requestState(false);
                            if (secondarySource.isResumed()) {
                                currentSource.isStarted();
                            }
                        }
                    }
                });
            }
        } else {
            if (CameraLog.isEnabled())
                CameraLog.logInfo(TAG, "receiver error callback handleInputSourceClosed:" + type);
        }
    }

    public final void onSourceStopped(String type) {

    }


    /**
     * This lifecycle node is added by collectNodes. On start it tries to finish a pending switch
     * to targetType, and the attempt is ignored when no switch is in progress.
     */
    public class StartCallback extends LifecycleEventAdapter {
        @Override
        public void onStart(CameraSession session) {
            super.onStart(session);
            changeSourceType("onStart", targetType);
        }
    }

    /**
     * Routes each source's state callbacks to the manager method of the same name, passing the
     * source's name as its type.
     */
    public class SourceStateForwarder implements InputSource.SourceStateListener {

        @Override
        public void onSourceStarted(InputSource inputSource) {
            InputSourceManager.this.onSourceStarted(inputSource.getName());
        }

        @Override
        public void onSourceSwitched(InputSource inputSource) {
            InputSourceManager.this.onSourceSwitched(inputSource.getName());
        }

        @Override
        public void onSourceStopped(InputSource inputSource) {
            InputSourceManager.this.onSourceStopped(inputSource.getName());
        }

        @Override
        public void onSourceClosed(InputSource inputSource) {
            InputSourceManager.this.onSourceClosed(inputSource.getName());
        }
    }


    public static class InputSourceManagerBuilder {

        public String type;
        public CameraHubPipeline sourceProvider;
        public Map<String, SourceProvider> sources = new HashMap<>(16);
        public EngineQueue pipelineOptions;

        public InputSourceManagerBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public InputSourceManagerBuilder setPipelineOptions(EngineQueue pipelineOptions) {
            this.pipelineOptions = pipelineOptions;
            return this;
        }

        public InputSourceManagerBuilder setSourceProvider(CameraHubPipeline pipelineProvider) {
            sourceProvider = pipelineProvider;
            return this;
        }

        /**
         * Null providers are ignored; a later provider with the same type replaces the earlier
         * one.
         */
        public InputSourceManagerBuilder addSource(SourceProvider sourceProvider) {
            if (sourceProvider != null) {
                sources.put(sourceProvider.getType(), sourceProvider);
            }
            return this;
        }

        public InputSourceManager build() {
            return new InputSourceManager(this);
        }

    }
}
