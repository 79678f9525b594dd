/*
 * Camera feature callback given the AiEngineComponent once it has produced results.
 */
package ai.detect

import app.ai.engine.component.AiEngineComponent
import g.p.g.p.g.r.o.callback.CameraFeature

/**
 * [AiEngineComponent] 出结果之后的回调
 */
interface AiResultListener : CameraFeature {

    fun onResult(aiComponent: AiEngineComponent)
}
