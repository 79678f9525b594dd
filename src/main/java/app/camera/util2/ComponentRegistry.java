package app.camera.util2;

import graph.nodes.NodeServer;

/**
 * Looks up the components of one type among the nodes of its host server; nothing is found until
 * a host is set.
 */
public class ComponentRegistry {

    /** Called once for each component found. */
    public interface Callback<T> {
        void accept(T component);
    }

    private volatile NodeServer host;

    public void setHost(NodeServer host) {
        this.host = host;
    }

    public NodeServer getHost() {
        return host;
    }

    public <T> void forEachComponent(Class<T> type, Callback<T> callback) {
        NodeServer server = host;
        if (server != null) {
            server.forEachObserver(type, callback);
        }
    }
}
