package com.renvozo.dalvovia.widget.refresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.base.common.util.dpToPx
import com.renvozo.dalvovia.R
import com.scwang.smart.refresh.layout.constant.RefreshState
import g.t.a.a.a.a.d
import g.t.a.a.a.a.e_2
import g.t.a.a.a.a.f_2
import g.t.a.a.a.b.b

class MTRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int=0
) : LinearLayout(context, attrs, defStyleAttr), d {

    private var imageView: ImageView? = null
    private var animationDrawable: AnimationDrawable? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        imageView = ImageView(context)
        imageView?.background = ContextCompat.getDrawable(context, R.drawable.refresh_loading_anim2)
        // refresh_loading_anim2 must be an animation-list drawable; the cast throws otherwise.
        animationDrawable = imageView?.background as AnimationDrawable
        addView(imageView, dpToPx(20f).toInt(), dpToPx(20f).toInt())
        // The 60dp minimum height leaves room around the 20dp icon.
        minimumHeight = dpToPx(60f).toInt()
    }

    override fun getView(): View  = this

    override fun getSpinnerStyle(): b = b.d

    override fun a(refreshLayout: f_2, height: Int, maxDragHeight: Int) {
    }

    override fun d(percent: Float, offset: Int, height: Int) {
    }

    /**
     * Frames stop here before 100 is returned.
     */
    override fun m(layout: f_2, success: Boolean): Int {
        this.animationDrawable?.stop()
        return 100
    }

    override fun n(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun o(kernel: e_2, height: Int, extendHeight: Int) {
    }

    override fun p(layout: f_2, oldState: RefreshState, newState: RefreshState) {
        // Leaving None rewinds to frame 0, so each new pull starts the animation from its first
        // frame.
        if (oldState == RefreshState.None) {
            this.animationDrawable?.selectDrawable(0)
        }
    }

    override fun q(layout: f_2, height: Int, maxDragHeight: Int) {
        this.animationDrawable?.run()
    }

    override fun f(): Boolean {
        return false
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }
}
