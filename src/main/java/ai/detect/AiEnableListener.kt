/*
 * Camera feature callback told when AI enablement switches on or off.
 */
package ai.detect

import g.p.g.p.g.r.o.callback.CameraFeature

/**
 * ai 类型开发状态回调
 */
interface AiEnableListener : CameraFeature {

    fun onEnabledChanged(enable: Boolean)
}
