/*
 * Marker node type; NodeBase implements it alongside ProcessorNode.
 */
package graph.nodes;

public interface ProcessNode extends Node {
}
