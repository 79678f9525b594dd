/*
 * Base node contract; NodeServer.addNode passes itself in through setServer.
 */
package graph.nodes;

public interface Node {
    void setServer(NodeServer server);
}
