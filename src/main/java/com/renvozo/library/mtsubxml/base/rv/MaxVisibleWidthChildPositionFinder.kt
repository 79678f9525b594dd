/*
 * Per-child callback that tracks the widest on-screen child. Only a strictly wider visible rect
 * replaces the width and adapter position held in the shared refs, so ties keep the earlier child,
 * and zero-width children never beat the starting 0.
 */
package com.renvozo.library.mtsubxml.base.rv

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class MaxVisibleWidthChildPositionFinder(
    private val showRect: Rect,
    private val maxVisibleWidth: Ref.IntRef,
    private val maxVisibleWidthPosition: Ref.IntRef,
    private val recyclerView: RecyclerView
) : (View) -> Unit {

    override fun invoke(view: View) {
        view.getGlobalVisibleRect(showRect)
        if (maxVisibleWidth.element < showRect.width()) {
            maxVisibleWidth.element = showRect.width()

            maxVisibleWidthPosition.element = recyclerView.getChildAdapterPosition(view)
        }
    }
}
