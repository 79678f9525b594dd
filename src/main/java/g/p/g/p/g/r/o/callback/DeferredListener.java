/*
 * Marker interface that extends Node and declares no members itself.
 */
package g.p.g.p.g.r.o.callback;

import graph.nodes.Node;

public interface DeferredListener extends Node {
}
