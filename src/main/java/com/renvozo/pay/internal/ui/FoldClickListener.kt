/*
 * Expands a folded payment-channel panel when its mask is tapped: each click runs a 150 ms
 * animation that grows the container from targetHeight to animatedHeight while fading the mask
 * out. When the animated value reaches 1, it hides the mask and turns scrolling back on.
 */
package com.renvozo.pay.internal.ui

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.pay.errors.PayLog

internal class FoldClickListener(private val animatedHeight: Int, private val targetHeight: Int, private val havingFlexibleSpace: FrameLayout?, private val llChannelFoldedMask: LinearLayout?, private val llScrollView: ConditionallyScrollableScrollView?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        // 展开动画时长
        val valueAnimator = ValueAnimator.ofFloat(0f, 1.0f)
        val duration = 150L
        valueAnimator!!.setDuration(duration)
        valueAnimator!!.setRepeatCount(0)
        // Positive when the panel grows; at value 0.5 with targetHeight 300 and animatedHeight 500
        // the height is 300 + 200 * 0.5 = 400.
        val heightDiff = animatedHeight - targetHeight
        valueAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val v = valueAnimator!!.getAnimatedValue()
                val value = v as Float
                val lp = havingFlexibleSpace!!.getLayoutParams()
                lp.height = (targetHeight + heightDiff * value).toInt()
                havingFlexibleSpace!!.setLayoutParams(lp)
                llChannelFoldedMask!!.setAlpha(1f - value)

                // Only the frame carrying exactly 1f finishes the expansion, so scrolling stays
                // off until the container is at full height.
                if (value == 1f) {
                    llChannelFoldedMask!!.setVisibility(View.GONE)
                    // 最终动画完毕后开启滚动
                    llScrollView!!.setScrollingEnabled(true)

                    if (PayLog.isEnabled()) {
                        PayLog.logDebug("scroll end!")
                    }
                }
            }
        })
        valueAnimator!!.start()
    }
}
