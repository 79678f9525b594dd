package com.renvozo.library.mtsubxml.base

import android.os.Bundle
import log.core.Logger2

abstract class StandardHandleSubDialogFragment : BaseVipSubDialogFragment() {
    /** Is a tag to interrupt creation? */
    abstract fun shouldStopCreate(): Boolean

    /**
     * Called when the creation is interrupted
     *
     */
    abstract fun onStopCreate()

    /**
     * Try to stop creation
     *
     * @return Whether it has been stopped
     */
    fun dismissIfNeeded(): Boolean {
        // onStopCreate runs before dismiss, so the subclass still sees a live fragment.
        return if (shouldStopCreate()) {
            onStopCreate()
            dismiss()
            Logger2.infoWithThrowable(
                javaClass.simpleName,
                null,
                "stop create"
            )
            true
        } else {
            false
        }
    }

    /**
     * Checks after the base style is set; onCreate ignores the result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dismissIfNeeded()
    }
}
