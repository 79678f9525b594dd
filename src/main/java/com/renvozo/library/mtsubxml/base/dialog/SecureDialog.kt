package com.renvozo.library.mtsubxml.base.dialog

import android.app.Dialog
import android.content.Context

/** The base of the subscription SDK's alert dialogs, shown in the given theme. */
open class SecureDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
