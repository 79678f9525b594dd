package analytics.location

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

object CameraState {

    /** Whether the app is in the foreground (at least started). */
    object AppStateChecker {
        fun check(): Boolean =
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }
}
