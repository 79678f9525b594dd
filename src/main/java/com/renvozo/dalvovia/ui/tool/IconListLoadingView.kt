/*
 * Compound view over layout_icon_loading_view that shows or hides an error panel and forwards taps
 * on its reload text to a LoadingHandler. Each constructor inflates the same layout and wires the
 * same click, so errorView is set whichever constructor the inflater uses. updateState maps an int
 * to a visibility change, but it never makes the view itself visible again, so callers that hid it
 * with state 1 set its visibility directly.
 */
package com.renvozo.dalvovia.ui.tool

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvozo.dalvovia.R

class IconListLoadingView : FrameLayout {
    private lateinit var errorView: View

    interface LoadingHandler {

        fun onRetry()
    }

    /**
     * Null until setLoadingHandler is called, so taps on reload before then do nothing.
     */
    private var loadingHandler: LoadingHandler? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_icon_loading_view, this)
        errorView = findViewById<View>(R.id.cl_load_error)!!

        findViewById<TextView>(R.id.tv_reload)!!.setOnClickListener {
            loadingHandler?.onRetry()
        }
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_icon_loading_view, this)
        errorView = findViewById<View>(R.id.cl_load_error)!!
        findViewById<TextView>(R.id.tv_reload)!!.setOnClickListener {
            loadingHandler?.onRetry()
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_icon_loading_view, this)
        errorView = findViewById<View>(R.id.cl_load_error)!!
        findViewById<TextView>(R.id.tv_reload)!!.setOnClickListener {
            loadingHandler?.onRetry()
        }
    }

    fun setLoadingHandler(loadingHandler: LoadingHandler) {
        this.loadingHandler = loadingHandler
    }

    /**
     * States 0 and 2 both hide only the error panel, 1 hides the whole view, 3 shows the error
     * panel, and any other value changes nothing.
     */
    fun updateState(state: Int) {
        when (state) {
            0 -> {
                hideLoadingError()
            }

            1 -> {
                hide()
            }

            2 -> {
                hideErrorView()
            }

            3 -> {
                showErrorView()
            }
        }
    }

    private fun hide() {
        this.visibility = GONE
    }

    private fun hideErrorView() {
        errorView.visibility = View.GONE
    }

    private fun hideLoadingError() {
        errorView.visibility = View.GONE
    }

    private fun showErrorView() {
        errorView.visibility = View.VISIBLE
    }

}
