package com.renvozo.library.mtsubxml.base.dialog

import androidx.fragment.app.DialogFragment

/** The base of the subscription SDK's dialogs (the VIP window, its sheets and the loading dialog). */
open class BaseDialogFragment : DialogFragment()
