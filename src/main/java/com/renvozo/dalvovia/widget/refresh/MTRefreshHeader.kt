/*
 * Draws a pull-to-refresh header for the SmartRefreshLayout library: a centered 20dp frame
 * animation inside a vertical layout at least 60dp tall. The library drives it through callbacks.
 * Leaving the idle state rewinds the animation to its first frame, onStartAnimator starts it when
 * refreshing begins, and onFinish stops it. Drag, release and color callbacks are left empty, so
 * the frame does not follow the pull distance.
 */
package com.renvozo.dalvovia.widget.refresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.util2.dpToPx
import com.renvozo.dalvovia.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class MTRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int=0
) : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    private var imageView: ImageView? = null
    /**
     * Taken from the image's background, so start, stop and frame selection act on what is drawn.
     */
    private var animationDrawable: AnimationDrawable? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        imageView = ImageView(context)
        imageView?.background = ContextCompat.getDrawable(context, R.drawable.refresh_loading_anim2)
        // refresh_loading_anim2 must be an animation-list drawable, or this cast throws at
        // construction.
        animationDrawable = imageView?.background as AnimationDrawable
        // Sizes are converted from dp to pixels, so the icon is 20dp square on every density.
        addView(imageView, dpToPx(20f).toInt(), dpToPx(20f).toInt())
        minimumHeight = dpToPx(60f).toInt()
    }

    override fun getView(): View  = this

    /**
     * FixedFront keeps the header fixed and drawn in front of the content instead of moving with
     * the drag.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.FixedFront

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        this.animationDrawable?.stop()
        // The library waits this many milliseconds after the refresh ends before closing the
        // header.
        return 100
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {
    }

    override fun onStateChanged(layout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Leaving None marks the start of a new pull. Showing frame 0 keeps the header from
        // reopening on the frame where the previous run stopped.
        if (oldState == RefreshState.None) {
            this.animationDrawable?.selectDrawable(0)
        }
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // Runs when the refresh actually starts, so the frames only cycle while loading.
        this.animationDrawable?.start()
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /** The header never opens by itself (the refresh library's newer member). */
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false

    override fun setPrimaryColors(vararg colors: Int) {
    }
}
