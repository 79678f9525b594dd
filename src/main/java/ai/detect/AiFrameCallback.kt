/*
 * Graph receiver node given a nullable engine result plus the frame's DetectParams.
 */
package ai.detect

import graph.nodes.Node
import graph.nodes.ReceiverNode
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult

interface AiFrameCallback : Node, ReceiverNode {

    fun onFrameResult(result: MTAiEngineResult?, detectParams: DetectParams)
}
