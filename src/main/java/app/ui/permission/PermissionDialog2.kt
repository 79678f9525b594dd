/*
 * Shows a message in a dialog that neither the back key nor an outside touch can close, so the
 * user has to pick one of the two buttons. Each button first calls its PermissionListener method
 * and then dismisses the dialog. The window is sized to 80% of the screen width and centred.
 */
package app.ui.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.renvozo.finance.R
import com.renvozo.finance.utils.DeviceUtil

class PermissionDialog2(
    context: Context,
    private val message: String,
    private var onButtonClickListener: PermissionListener
) : Dialog(context, R.style.mtf_Dialog) {

    private lateinit var tvMsg: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mtf_dialog_permission_setting)
        
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        tvMsg = findViewById(R.id.tv_msg)
        tvMsg.text = message
        
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onButtonClickListener.onCancel()
            dismiss()
        }
        
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            onButtonClickListener.onConfirm()
            dismiss()
        }
        
        // 设置对话框宽度为屏幕宽度的80%
        window?.let { window ->
            val params = window.attributes
            // A screen width of 1080 gives 864.
            params.width = (DeviceUtil.screenWidth * 0.8).toInt()
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
    }

    /**
     * Both callbacks run before dismiss, while the dialog is still showing.
     */
    interface PermissionListener {
        fun onCancel()
        fun onConfirm()
    }
}
