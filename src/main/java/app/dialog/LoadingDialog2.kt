/*
 * A loading dialog whose layout is inflated through data binding in onCreate. setLoadingVisible
 * shows or hides the message text inside it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.databinding.DialogNewLoadingBinding

class LoadingDialog2(
    context: Context,
) : Dialog(context,R.style.LoadingDialog) {

    lateinit var mBinding: DialogNewLoadingBinding

    /**
     * visible takes View visibility constants. mBinding is only assigned in onCreate, so a call
     * made before the dialog is first created throws UninitializedPropertyAccessException.
     */
    fun setLoadingVisible(visible: Int) {
        mBinding.messageText.visibility = visible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with no parent and attachToParent set to false. The binding root
        // is then handed to setContentView.
        mBinding = DataBindingUtil.inflate(layoutInflater,R.layout.dialog_new_loading,null,false)
        setContentView(mBinding.root)
    }
}
