/*
 * Extension checks for whether a fragment and its host activity can still be used; a null,
 * finishing or destroyed activity counts as not alive.
 */
package app.talnenix.ui.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun Fragment.getActivityIfAlive(): FragmentActivity? =
    activity.takeIf { !isRemoving && !isDetached && it.isActivityAlive() }

fun Fragment.isFragmentAlive(): Boolean {
    return isAdded && !isRemoving && !isDetached && activity.isActivityAlive()
}

fun FragmentActivity?.isActivityAlive(): Boolean {
    return this != null && !isDestroyed && !isFinishing
}
