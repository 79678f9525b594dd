/*
 * Shows a full-width dialog at the bottom of the screen with camera, gallery and cancel choices,
 * and titleType picks its title. Each button click sets clicked and is then passed to the listener
 * given to setOnClickListener. If the view is destroyed without a click, the listener gets a click
 * for the cancel view instead, so the caller still gets an answer. With no listener, the dialog
 * dismisses itself and inflates nothing.
 */
package com.renvozo.webview.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.webview.R

class ChooserFragment(
    val titleType: Int
) : DialogFragment() {

    private var clickListener: View.OnClickListener? = null
    /**
     * Set by any button click. onDestroyView checks it so that a dismissal without a click is
     * reported as cancel.
     */
    var clicked = false

    /**
     * The fragment manager uses this constructor when it re-creates the dialog. Such an instance
     * has no listener, so it dismisses itself in onCreateView.
     */
    constructor() : this(0)

    fun setOnClickListener(onClickListener: View.OnClickListener?) {
        this.clickListener = onClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = if (this.clickListener != null) {
        inflater.inflate(R.layout.web_view_fragment_chooser, container, false)
    } else {
        dismissAllowingStateLoss()
        null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!clicked) {
            clickListener?.onClick(view?.findViewById(R.id.tv_cancel))
        }
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.BOTTOM
            // Assigning the attributes back to the window applies the width and gravity changes
            // made to them above.
            attributes = attributes
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wraps the caller's listener so that clicked is already true when the listener runs and
        // when the view is later destroyed.
        val onClickListener = View.OnClickListener {
            clicked = true
            clickListener?.onClick(it)
        }

        // 1: video only, 2: image or video
        when (titleType) {
            1 -> {
                view.findViewById<TextView>(R.id.tv_title)!!.setText(R.string.web_view_add_video)
            }
            2 -> {
                view.findViewById<TextView>(R.id.tv_title)!!.setText(R.string.web_view_add_image_or_video)
            }
        }

        view.findViewById<View>(R.id.tv_camera)!!.setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.tv_gallery)!!.setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.tv_cancel)!!.setOnClickListener(onClickListener)
    }
}
