/*
 * Shows a confirm dialog with a message and two buttons. It has a fixed width and cannot be
 * cancelled. The choice goes to callback, true for the positive button and false for the negative
 * one, and the dialog then dismisses itself. An instance built with the default arguments, as on
 * re-creation, has no callback and dismisses itself at once.
 */
package com.renvozo.webview.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.webview.R
import app.base.util.view.display.DensityUtils

class CommonConfirmFragment(
    private val message: String = "",
    private val callback: ((Boolean) -> Unit)? = null
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no callback there is nobody to answer, so dismissal is requested. The view is still
        // inflated and returned.
        if (callback == null) {
            dismissAllowingStateLoss()
        }
        return inflater.inflate(R.layout.webview_common_confirm_framgent, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside touches are ignored, so the user has to answer with one of the
        // two buttons.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            // The width is 300 dp converted to pixels for the screen density. Reassigning the
            // attributes applies it.
            attributes.width = DensityUtils.dpToPx(context, 300F)
            attributes = attributes
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_dialog_message)!!.text = message
        with(view) {
            findViewById<TextView>(R.id.btn_positive)!!.setOnClickListener {
                onPositiveClick(it)
            }
            findViewById<TextView>(R.id.btn_negative)!!.setOnClickListener {
                onNegativeClick(it)
            }
        }
    }

    private fun onPositiveClick(view: View) {
        callback?.invoke(true)
        dismissAllowingStateLoss()
    }

    private fun onNegativeClick(view: View) {
        callback?.invoke(false)
        dismissAllowingStateLoss()
    }
}
