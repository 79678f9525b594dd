package app.subscription.util

import analytics.location.CameraState.AppStateChecker
import androidx.annotation.RestrictTo

/**
 * Outside the library group, lint flags calls to this object.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object SafeFlag {

    // Falls back to true when the check throws
    fun isEnabled(): Boolean = runCatching {
        AppStateChecker.check()
    }.getOrDefault(true)
}
