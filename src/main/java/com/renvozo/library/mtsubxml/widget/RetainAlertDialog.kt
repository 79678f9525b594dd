/*
 * onCreate builds the content from the retain binding: an optional horizontal strip of pictures
 * and two buttons. Both buttons close the dialog. Only the positive one then calls onPositive,
 * with this dialog and BUTTON_POSITIVE.
 */
package com.renvozo.library.mtsubxml.widget

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.databinding.TalnenixVipDialogVipSubRetainDialogAlertBinding
import com.renvozo.library.mtsubxml.ui.RetainDialogAdapter

/**
 * Asks a user who is leaving the pay window to stay, over a strip of the config's retain pictures:
 * the positive button runs [onPositive] (buy again), the negative one just closes.
 */
class RetainAlertDialog(
    activity: Activity,
    private val themeResId: Int,
    private val pics: List<Int>,
    private val onPositive: (DialogInterface, Int) -> Unit
) : SecureDialog(activity, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inflater is cloned with themeResId, so the layout's views take that theme's
        // attributes.
        val inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .cloneInContext(ContextThemeWrapper(context, themeResId))
        val binding = TalnenixVipDialogVipSubRetainDialogAlertBinding.inflate(inflater)
        // With no pictures, the list gets no layout manager or adapter and shows nothing.
        if (pics.isNotEmpty()) {
            binding.retainDialogRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding.retainDialogRv.adapter = RetainDialogAdapter(pics)
        }
        binding.btnPositive.setOnClickListener {
            // The dismiss is requested first, so onPositive runs with the dialog already closing.
            dismiss()
            onPositive(this, DialogInterface.BUTTON_POSITIVE)
        }
        binding.btnNegative.setOnClickListener { dismiss() }
        setContentView(binding.root)
    }
}
