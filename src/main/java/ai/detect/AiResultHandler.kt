/*
 * Graph node that handles a nullable engine detection result with its DetectParams.
 */
package ai.detect

import graph.nodes.Node
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult

interface AiResultHandler : Node {

    fun onDetectResult(result: MTAiEngineResult?, params: DetectParams)
}
