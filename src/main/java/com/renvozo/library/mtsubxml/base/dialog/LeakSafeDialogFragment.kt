/*
 * Replaces the default dialog with a SafeDialog built from the fragment's required context and its
 * current theme.
 */
package com.renvozo.library.mtsubxml.base.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.ui.dialog.SafeDialog

open class LeakSafeDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return SafeDialog(requireContext(), theme)
    }
}
