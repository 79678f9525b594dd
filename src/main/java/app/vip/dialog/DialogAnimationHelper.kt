/*
 * Slides a dialog card up from below the screen while fading in its mask, and slides it back down
 * while fading the mask out before dismissing the fragment. Both animations run a float value for
 * 300 ms and hand each frame to a frame helper. The helper sets the mask alpha to that value and
 * the card translationY to distance times (1 - value). Showing starts from the screen height and
 * counts 0 to 1; dismissing uses the card's height and counts 1 to 0.
 */
package app.vip.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import androidx.fragment.app.DialogFragment
import app.talnenix.ui.util.LoadingDialogHelper

object DialogAnimationHelper {

    fun animateShow(view: View, maskBackground: View, dialogCard: View) {
        maskBackground.alpha = 0f
        val screenHeight = getScreenHeight(view).toFloat()
        // The card is set a full screen height down before the animator starts, so it is
        // off-screen until the first frame.
        dialogCard.translationY = screenHeight

        ObjectAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animation ->
                applySlideInFrame(maskBackground, dialogCard, screenHeight, animation)
            }
            duration = 300
        }.start()
    }

    fun animateDismiss(maskBackground: View, dialogCard: View, fragment: DialogFragment) {
        // The slide-out distance is the card's own height, not the screen's: for a 600 px card at
        // value 0.5 the card sits 300 px down.
        val height = dialogCard.height.toFloat()
        // Counting down from 1 lets the shared formula move the card downward while the mask
        // fades.
        ObjectAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { animation ->
                applySlideOutFrame(maskBackground, dialogCard, height, animation)
            }
            addListener(DismissOnEndListener(fragment))
            duration = 300
        }.start()
    }

    class DismissOnEndListener(private val fragment: DialogFragment) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            LoadingDialogHelper.hideLoading()
            // State loss is allowed because the animation can end after the host has saved its
            // state, when a plain dismiss would throw.
            fragment.dismissAllowingStateLoss()
        }
    }

    private fun getScreenHeight(view: View): Int {
        return view.resources.displayMetrics.heightPixels
    }

    private fun applySlideInFrame(
        maskBackground: View,
        dialogCard: View,
        height: Float,
        animation: ValueAnimator
    ) {
        (animation.animatedValue as? Float)?.let { v ->
            maskBackground.alpha = v
            // For example, with a 2000 px screen and v = 0.25, the mask alpha is 0.25 and the card
            // sits 1500 px down.
            dialogCard.translationY = height * (1f - v)
        }
    }

    private fun applySlideOutFrame(
        maskBackground: View,
        dialogCard: View,
        height: Float,
        animation: ValueAnimator
    ) {
        (animation.animatedValue as? Float)?.let { v ->
            maskBackground.alpha = v
            dialogCard.translationY = height * (1f - v)
        }
    }
}
