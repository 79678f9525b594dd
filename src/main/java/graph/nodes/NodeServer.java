/*
 * Registry that collects the nodes of one camera graph and sorts each one into lists by the
 * interfaces it implements. Callers can then fetch receivers, processors, pipeline processors,
 * features and listeners separately. Nodes arrive through the Builder's list at construction, or
 * through addNode later, and addNode recurses into child and provided nodes. The getters do not
 * wait for setBuilt(true); they only log and return the lists as they stand.
 */
package graph.nodes;

import media.camera.listener.LayoutListener;
import media.camera.listener.LifecycleEventHandler;
import g.p.g.p.g.r.o.callback.BaseListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import app.media.camera.kit.core.nodes.listener.callback.ChildNodesProvider;
import g.p.g.p.g.r.o.callback.NodeProvider;
import app.camera.util2.CameraLog;
import app.camera.util2.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

public class NodeServer {

    /**
     * Nodes put in this list are registered in order by the NodeServer constructor through
     * addNode.
     */
    public static class Builder {
        public final ArrayList<Node> nodes = new ArrayList<>();

        public NodeServer build(int type, String name) {
            return new NodeServer(this, type, name);
        }
    }

    /**
     * Each list holds a given handler at most once; registerSingleCase fills them.
     */
    public static class SingleCaseObservers {
        public List<LifecycleEventHandler> lifecycleHandlers = new ArrayList<>();
        public List<LayoutListener> layoutListeners = new ArrayList<>();
    }

    public final int type;
    public final String name;
    public final ArrayList<Node> nodes = new ArrayList<>();// all nodes
    public final ArrayList<ReceiverNode> receivers = new ArrayList<>();
    public final ArrayList<ProcessorNode> normalProviders = new ArrayList<>();
    public final ArrayList<PipelineProcessor> textureProviders = new ArrayList<>();
    public final ArrayList<CameraFeature> observers = new ArrayList<>();
    public final ArrayList<BaseListener> frequentObservers = new ArrayList<>();

    public SingleCaseObservers singleCaseObservers = new SingleCaseObservers();

    /**
     * Changed only through setBuilt. It is volatile so that a flag set on one thread is seen by
     * getters on another.
     */
    public volatile boolean built;

    public NodeServer(Builder builder, int type, String name) {
        this.type = type;
        this.name = name;
        int n = builder.nodes.size();
        for (int i = 0; i < n; i++) {
            addNode(builder.nodes.get(i));
        }
    }

    /**
     * Builds a new list of the features that are instances of clazz, in registration order. The
     * cast is unchecked, but isInstance guarantees the type of each element.
     */
    public final <T> ArrayList<? extends T> getObservers(Class<? extends T> clazz) {
        if (!built) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("NodesServer", "getObservers, the build is not complete");
            }
        }
        ArrayList<T> list = new ArrayList<>();
        ArrayList<CameraFeature> obs = getObserverList();
        int n = obs.size();
        for (int i = 0; i < n; i++) {
            CameraFeature o = obs.get(i);
            if (clazz.isInstance(o)) {
                list.add((T) o);
            }
        }
        return list;
    }

    public final void registerSingleCase(Node node) {
        // A node implementing both interfaces is added to both lists.
        if (node instanceof LifecycleEventHandler && !singleCaseObservers.lifecycleHandlers.contains(node)) {
            singleCaseObservers.lifecycleHandlers.add((LifecycleEventHandler) node);
        }

        if (node instanceof LayoutListener && !singleCaseObservers.layoutListeners.contains(node)) {
            singleCaseObservers.layoutListeners.add((LayoutListener) node);
        }
    }

    /**
     * Registers the node and everything reachable from it, depth first, so a parent is filed
     * before its child and provided nodes. One node may land in several lists; for example, a node
     * that is both a ProcessorNode and a ReceiverNode goes into both.
     */
    public void addNode(Node node) {
        if (node == null) {
            CameraLog.logInfo("NodesServer", "add node is NULL!!");
            return;
        }
        // Duplicates are skipped. Because the node is stored before its children are visited, a
        // child or provided node that points back at an ancestor ends the recursion here instead
        // of looping.
        if (nodes.contains(node)) {
            return;
        }

        nodes.add(node);
        node.setServer(this);

        registerSingleCase(node);
        if (node instanceof ProcessorNode) {
            normalProviders.add((ProcessorNode) node);
        }

        if (node instanceof PipelineProcessor) {
            textureProviders.add((PipelineProcessor) node);
        }

        if (node instanceof ReceiverNode) {
            receivers.add((ReceiverNode) node);
        }

        if (node instanceof BaseListener) {
            frequentObservers.add((BaseListener) node);
        }

        if (node instanceof CameraFeature) {
            observers.add((CameraFeature) node);
        }

        // add sub nodes
        if (node instanceof ChildNodesProvider) {
            List<Node> child = ((ChildNodesProvider) node).getChildNodes();
            if (child != null && !child.isEmpty()) {
                for (int i = 0, size = child.size(); i < size; ++i) {
                    addNode(child.get(i));
                }
            }
        }

        // add nodes supplied by a provider
        ArrayList<Node> providers = new ArrayList<>();
        if (node instanceof NodeProvider) {
            ((NodeProvider) node).collectNodes(providers);
            if (!providers.isEmpty()) {
                for (int i = 0, size = providers.size(); i < size; ++i) {
                    addNode(providers.get(i));
                }
            }
            providers.clear();
        }

    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect the server. The same
     * holds for the other list getters.
     */
    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public SingleCaseObservers getSingleCaseObserversManager() {
        if (!built) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("NodesServer", "getSingleCaseObserversManager, the build is not complete");
            }
        }
        return singleCaseObservers;
    }

    public ArrayList<ProcessorNode> getNormalProviders() {
        if (!built) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("NodesServer", "nodesNormalProviders, the build is not complete");
            }
        }
        return normalProviders;
    }

    public ArrayList<CameraFeature> getObserverList() {
        if (!built) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("NodesServer", "nodesObserver, the build is not complete");
            }
        }
        return observers;
    }

    public ArrayList<BaseListener> getFrequentObservers() {
        if (!built) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("NodesServer", "nodesFrequentlyObserver, the build is not complete");
            }
        }
        return frequentObservers;
    }

    public boolean isBuilt() {
        return built;
    }

    public ArrayList<ReceiverNode> getReceivers() {
        if (!built) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("NodesServer", "nodesReceivers, the build is not complete");
            }
        }
        return receivers;
    }

    public ArrayList<PipelineProcessor> getTextureProviders() {
        if (!built) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("NodesServer", "nodesTextureProviderList, the build is not complete");
            }
        }
        return textureProviders;
    }

    public boolean isSimpleType() {
        return 1 == type;
    }

    public void setBuilt(boolean built) {
        this.built = built;
    }

    /**
     * Calls func once for each feature matching clz, in registration order. When nothing matches,
     * func is never called.
     */
    public <T> void forEachObserver(Class<T> clz, ComponentRegistry.Callback<T> func) {

        ArrayList<T> observers = (ArrayList<T>) getObservers(clz);
        if (observers != null && !observers.isEmpty()) {
            for (int i = 0, size = observers.size(); i < size; ++i) {
                func.accept(observers.get(i));
            }
        }
    }
}
