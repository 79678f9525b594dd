/*
 * Only onStart has a default empty body, so implementers must define the other three.
 */
package cache.flow

/**
 * 各执行点的状态单元回调
 */
interface FlowCallback {

    fun onStart() {
    }

    fun onInterrupted()

    fun onComplete()

    fun onError()
}
