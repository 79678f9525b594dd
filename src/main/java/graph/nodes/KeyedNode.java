/*
 * Node exposing a string key; NodeBase stores computed values under it.
 */
package graph.nodes;

public interface KeyedNode extends Node {
    String getKey();
}
