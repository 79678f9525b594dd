/*
 * DialogFragment whose dialog is always a WeakListenerDialog built with the fragment's theme. A
 * view cache keyed by Int is emptied in onDestroyView, and subclasses may override clearViews.
 */
package com.renvozo.dalvovia.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialog.WeakListenerDialog

open class BaseDialogFragment : DialogFragment() {

    private val views: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return WeakListenerDialog(requireContext(), theme)
    }

    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
