/*
 * Animator listener that hides the held LinearLayout through ViewUtils once the animation ends,
 * not when it starts.
 */
package com.renvozo.library.mtsubxml.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.LinearLayout
import app.talnenix.ui.util.ViewUtils

class LayoutAnimEndListener(
    private val layout: LinearLayout
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        ViewUtils.hideView(layout)
    }

}
