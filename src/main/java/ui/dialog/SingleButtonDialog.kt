/*
 * Shows one confirm button under a title and a message, all set from the constructor through view
 * binding. A click passes the dialog to SingleButtonListener without dismissing it, so the
 * listener decides when to close it.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.renvozo.finance.R
import com.renvozo.finance.databinding.MtfDialogSingleBinding
import com.renvozo.finance.utils.DeviceUtil

/**
 * 单按钮对话框
 */
class SingleButtonDialog(
    context: Context,
    private var title: String,
    private var msg: String,
    private var desc: String,
    private var onBtnClickListener: SingleButtonListener
) : Dialog(context, R.style.mtf_Dialog) {

    private lateinit var binding: MtfDialogSingleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = MtfDialogSingleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        binding.titleText.text = title
        binding.msgText.text = msg
        binding.confirmButton.text = desc
        binding.confirmButton.setOnClickListener { onBtnClickListener.onConfirmClick(this) }
        
        // The back key can still cancel the dialog, because only outside touches are turned off.
        setCanceledOnTouchOutside(false)
        window?.let { window ->
            val layoutParams = window.attributes
            val screenWidth = DeviceUtil.getScreenWidth()
            // The result is truncated to an int, so a 720 screen width gives 604 (from 604.8).
            val maxWidth = (screenWidth * 0.84).toInt()
            layoutParams.width = maxWidth
            window.attributes = layoutParams
        }
    }

    interface SingleButtonListener {
        fun onConfirmClick(dialog: SingleButtonDialog)
    }
}
