/*
 * A full-area overlay that inflates one layout with three panels (loading, error and empty) plus
 * an action button, or hides itself entirely. Each show method makes the overlay visible, shows
 * one panel and hides the other two. Callers drive it through those methods directly or through
 * setState with an integer code. All three constructors inflate the same layout and look up the
 * same four ids, so a missing id makes the non-null assertion throw during construction. Pressing
 * the action button switches to the loading panel and then calls the registered LoadingHandler, if
 * there is one, so the caller can retry.
 */
package com.renvozo.dalvovia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.renvozo.dalvovia.R

//总的loading页面
class AppLoadingView : FrameLayout {

    private val loadingView: View
    private val errorView: View
    private val emptyView: View

    /**
     * Stays null until setLoadingHandler is called, and until then a button press only swaps the
     * panels.
     */
    private var loadingHandler: LoadingHandler? = null

    /**
     * Declared as a fun interface so callers can pass a Kotlin lambda to setLoadingHandler.
     */
    fun interface LoadingHandler {
        fun onRetry()
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.app_widget_loading_view, this)
        loadingView = findViewById<View>(R.id.cl_loading)!!
        errorView = findViewById<View>(R.id.cl_error)!!
        emptyView = findViewById<View>(R.id.cl_empty)!!
        val actionButton = findViewById<Button>(R.id.app_loading_actionButton)!!
        // The click goes through the companion helper, which is given this view so it can reach
        // the private panels and handler.
        actionButton.setOnClickListener {
            onButtonClick(this, it)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.app_widget_loading_view, this)
        loadingView = findViewById<View>(R.id.cl_loading)!!
        errorView = findViewById<View>(R.id.cl_error)!!
        emptyView = findViewById<View>(R.id.cl_empty)!!
        val actionButton = findViewById<Button>(R.id.app_loading_actionButton)!!
        actionButton.setOnClickListener {
            onButtonClick(this, it)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) :  super(context, attributeSet, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.app_widget_loading_view, this)
        loadingView = findViewById<View>(R.id.cl_loading)!!
        errorView = findViewById<View>(R.id.cl_error)!!
        emptyView = findViewById<View>(R.id.cl_empty)!!
        val actionButton = findViewById<Button>(R.id.app_loading_actionButton)!!
        actionButton.setOnClickListener {
            onButtonClick(this, it)
        }
    }

    fun setLoadingHandler(loadingHandler: LoadingHandler) {
        this.loadingHandler = loadingHandler
    }

    fun showEmpty() {
        this.visibility = View.VISIBLE
        emptyView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    fun showError() {
        this.visibility = View.VISIBLE
        errorView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    /**
     * Codes map 0 to loading, 1 to hide, 2 to empty and 3 to error, so setState(2) shows only the
     * empty panel; any other value leaves the view unchanged.
     */
    fun setState(state: Int) {
        when (state) {
            3 -> showError()
            0 -> showLoading()
            2 -> showEmpty()
            1 -> hide()
        }
    }

    /**
     * Only the overlay itself is hidden and the panel visibilities are kept, so making the overlay
     * visible again by itself shows the last panel.
     */
    fun hide() {
        this.visibility = View.GONE
    }

    fun showLoading() {
        this.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    companion object {

        /**
         * The panels switch to loading before onRetry runs, so a handler that calls showError or
         * showEmpty straight away still decides the final state. The overlay's own visibility is
         * left unchanged.
         */
        private fun onButtonClick(view: AppLoadingView, @Suppress("UNUSED_PARAMETER") buttonView: View) {
            view.loadingView.visibility = View.VISIBLE
            view.emptyView.visibility = View.GONE
            view.errorView.visibility = View.GONE
            view.loadingHandler?.onRetry()
        }

    }

}
