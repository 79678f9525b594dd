/*
 * Marker node type adding nothing beyond Node's server setter.
 */
package graph.nodes;

public interface InputNode extends Node {
}
