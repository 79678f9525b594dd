/*
 * Marker interface: a receiver node with no members of its own.
 */
package ai.detect

import graph.nodes.ReceiverNode

interface AiSession : ReceiverNode {

}
