/*
 * Helpers that walk a RecyclerView's attached child views in child index order and find the child
 * showing the widest visible part on screen, either as a view holder or, through
 * MaxVisibleWidthChildPositionFinder, as an adapter position.
 */
package com.renvozo.library.mtsubxml.base.rv

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

fun RecyclerView.forEachChild(block: (v: View) -> Unit) {
    for (index in 0 until childCount) {
        getChildAt(index)?.let { view -> block(view) }
    }
}

fun RecyclerView.forEachChildViewHolder(block: (v: RecyclerView.ViewHolder) -> Unit) {
    forEachChild { view ->
        block(getChildViewHolder(view))
    }
}

fun RecyclerView.findMaxVisibleWidthChildAdapterViewHolder(): RecyclerView.ViewHolder? {
    var maxVisibleWidthViewHolder: RecyclerView.ViewHolder? = null
    var maxVisibleWidth = 0
    var visibleWidth = 0
    val showRect = Rect()
    forEachChild { view ->
        view.getGlobalVisibleRect(showRect)
        visibleWidth = showRect.width()
        // Only positive widths count and the comparison is strict, so with widths 0, 120, 120 the
        // first 120-wide child wins; when nothing is visible the result is null.
        if (visibleWidth > 0 && maxVisibleWidth < visibleWidth) {
            maxVisibleWidth = visibleWidth
            maxVisibleWidthViewHolder = getChildViewHolder(view)
        }
    }
    return maxVisibleWidthViewHolder
}

/** The adapter position of the child with the widest visible part (NO_POSITION when none shows). */
fun RecyclerView.findMaxVisibleWidthChildAdapterPosition(): Int {
    val maxVisibleWidth = Ref.IntRef()
    val maxVisibleWidthPosition = Ref.IntRef().apply { element = RecyclerView.NO_POSITION }
    forEachChild(MaxVisibleWidthChildPositionFinder(Rect(), maxVisibleWidth, maxVisibleWidthPosition, this))
    return maxVisibleWidthPosition.element
}
