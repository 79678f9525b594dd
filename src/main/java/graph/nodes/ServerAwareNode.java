/*
 * Base node that stores the NodeServer handed to setServer and returns it from getServer.
 */
package graph.nodes;

public abstract class ServerAwareNode implements Node {

    public NodeServer server;

    @Override
    public void setServer(NodeServer server) {
        this.server = server;
    }

    public NodeServer getServer() {
        return server;
    }

}
