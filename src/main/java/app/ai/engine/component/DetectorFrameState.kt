/*
 * Per-frame detector state: two CameraSize buffers plus an active and a pending flag.
 */
package app.ai.engine.component

import camera.params.CameraSize

class DetectorFrameState {
    val secondBuffer: CameraSize = CameraSize()
    val firstBuffer: CameraSize = CameraSize()

    private var active = false

    private var pending = false

    fun isActive(): Boolean {
        return active
    }

    /**
     * Clears active and zeroes both sizes but leaves pending as it was.
     */
    fun reset() {
        active = false
        firstBuffer.setSize(0, 0)
        secondBuffer.setSize(0, 0)
    }

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun setActive(active: Boolean) {
        this.active = active
    }
}
