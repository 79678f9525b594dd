/*
 * Marker node type; NodeServer.addNode files each instance in its receivers.
 */
package graph.nodes;

public interface ReceiverNode extends Node {
}
