/*
 * Builds a two-button dialog with view binding and fills the title, message and button labels from
 * its constructor. Clicks are passed to DoubleButtonListener together with the dialog itself. The
 * dialog never dismisses itself, so the listener must close it. Its width is set to 84% of the
 * screen.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.renvozo.finance.R
import com.renvozo.finance.databinding.MtfDialogDoubleBinding
import com.renvozo.finance.utils.DeviceUtil

class DoubleButtonDialog(
    context: Context,
    private var title: String,
    private var msg: String,
    private var showMessage: Boolean,
    private var leftDesc: String,
    private var rightDesc: String,
    private var onBtnClickListener: DoubleButtonListener
) : Dialog(context, R.style.mtf_Dialog) {

    private lateinit var binding: MtfDialogDoubleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = MtfDialogDoubleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        binding.titleText.text = title
        binding.leftButton.text = leftDesc
        
        // When showMessage is true, msg goes into msgText and hintText is shown with the text from
        // its layout. When it is false, msg goes into hintText and msgText is hidden.
        if (showMessage) {
            binding.msgText.text = msg
            binding.hintText.visibility = View.VISIBLE
        } else {
            binding.hintText.text = msg
            binding.msgText.visibility = View.GONE
        }
        
        binding.leftButton.setOnClickListener { onBtnClickListener.onLeftClick(this) }
        binding.rightButton.text = rightDesc
        binding.rightButton.setOnClickListener { onBtnClickListener.onRightClick(this) }
        
        // Only outside touches are blocked, and setCancelable is not called, so the back key can
        // still cancel the dialog.
        setCanceledOnTouchOutside(false)
        val window = window
        if (window != null) {
            val layoutParams = window.attributes
            val screenWidth = DeviceUtil.getScreenWidth()
            // A 1080 screen width gives 907, because 907.2 is truncated.
            val maxWidth = (screenWidth * 0.84).toInt()
            layoutParams.width = maxWidth
            window.attributes = layoutParams
        }
    }

    interface DoubleButtonListener {
        fun onLeftClick(dialog: DoubleButtonDialog)
        fun onRightClick(dialog: DoubleButtonDialog)
    }
}
