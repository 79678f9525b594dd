/*
 * Adapts a SubDialogHelper button click so that it shows AlertDialogHelper's alert dialog for the
 * stored activity and type.
 */
package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.FragmentActivity
import app.talnenix.ui.util.AlertDialogHelper
import app.talnenix.ui.util.SubDialogHelper

class ActivityOpenCallback(
    private val activity: FragmentActivity,
    private val type: Int
) : SubDialogHelper.ButtonClick {

    override fun onClick() {
        AlertDialogHelper.showAlertDialog(activity, type)
    }

}
