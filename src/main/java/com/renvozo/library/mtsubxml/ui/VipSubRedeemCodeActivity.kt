/*
 * Shows a screen where the user types a redeem code and submits it for the user id passed to
 * start. start writes its arguments into companion fields and then launches the activity, and
 * onCreate reads the theme from those fields, so start must run first. Typing more than two
 * characters swaps the hint label for the submit row. Submitting checks the code locally, then
 * sends it through VipSubApiHelper. Success opens a dialog that closes the screen on confirm,
 * failure shows an error toast, and both outcomes are passed to the stored callbacks until
 * onDestroy clears them.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.UseRedeemCodeData
import app.talnenix.ui.util.VipSubHelper
import app.subscription.listener.CombinedListener
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.databinding.TalnenixVipActivityVipSubRedeemcodeBinding
import com.renvozo.library.mtsubxml.widget.RedeemAlertDialog
import log.core.PointReporter
import java.lang.ref.WeakReference

class VipSubRedeemCodeActivity : BaseCompatActivity(), View.OnClickListener {
    /**
     * All state here lives in the companion and is shared by every instance, so when start is
     * called twice in a row, both screens read the values from the second call.
     */
    companion object {
        var themeRes = 0
        var userId = 0L
        var successImage: String = ""
        var activityId: String = ""
        /**
         * Gets onWindowShow after a successful redemption and onError on failure. It is set to
         * null in onDestroy.
         */
        var resultCallback: TalneNixXml.VipWindowCallback? = null
        /**
         * Gets onSuccess or onError alongside resultCallback and is also cleared in onDestroy.
         */
        var legacyCallback: TalneNixXml.ErrorCallback? = null
        fun start(
            activity: FragmentActivity?,
            userId: Long,
            themeRes: Int,
            useRedeemCodeSuccessImg: String,
            resultCallback: TalneNixXml.VipWindowCallback?,
            activity_id: String
        ) {
            // These fields are written before startActivity so that onCreate and the API listeners
            // find them already in place.
            this.userId = userId
            VipSubRedeemCodeActivity.themeRes = themeRes
            this.successImage = useRedeemCodeSuccessImg
            this.resultCallback = resultCallback
            this.activityId = activity_id

            // A null activity launches nothing, but the fields above have already been
            // overwritten.
            activity?.startActivity(Intent(activity, VipSubRedeemCodeActivity::class.java))
        }
    }

    private var binding: TalnenixVipActivityVipSubRedeemcodeBinding? = null
    /**
     * Throws a NullPointerException if called before onCreate has inflated the layout.
     */
    fun getBinding(): TalnenixVipActivityVipSubRedeemcodeBinding {
        return binding!!
    }

    private fun addCodeInputWatcher() {
        getBinding().redeemCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // The length is read from the field, not from s. For example, "AB" (2 characters)
                // keeps the label, while "ABC" (3) shows the submit row.
                if (getBinding().redeemCodeInput.text.toString().length > 2) {
                    getBinding().redeemCodeLabel.visibility = View.GONE
                    getBinding().redeemCodeSubmitLayout.visibility = View.VISIBLE
                } else {
                    getBinding().redeemCodeLabel.visibility = View.VISIBLE
                    getBinding().redeemCodeSubmitLayout.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun submitRedeemCode() {
        // The submit event is reported before validation, so rejected codes are counted as well.
        PointReporter.reportEvent("vip_exchange_submit", activity_id = activityId)
        // An invalid code stops here with an error toast and never reaches the network call.
        if (!VipSubHelper.isValidRedeemCode(getBinding().redeemCodeInput.text.toString())) {
            VipSubToastDialog(themeRes, getString(R.string.talnenix_vip__dialog_vip_sub_redeem_error)).showToast(
                this
            )
            return
        }

        VipSubApiHelper.useRedeemCode(
            VipSubRedeemCodeActivity.userId,
            getBinding().redeemCodeInput.text.toString(),
            object : CombinedListener<UseRedeemCodeData> {
                override fun onSuccess(request: UseRedeemCodeData) {
                    // An id passed to start takes priority. Only an empty one is replaced by the
                    // id from the response, and the new value stays in the companion field for
                    // later events.
                    if (activityId.isEmpty()) {
                        activityId = request.activityId
                    }
                    PointReporter.reportRedeemSuccess(activityId, request.redeemDuration)
                    showSuccessDialog()
                    legacyCallback?.onSuccess()
                    resultCallback?.onWindowShow()
                }

                override fun onError(error: ApiError) {
                    // The message text comes from VipSubHelper for this ApiError, and the screen
                    // stays open.
                    VipSubToastDialog(themeRes, VipSubHelper.getErrorMessage(error)).showToast(
                        this@VipSubRedeemCodeActivity
                    )
                    legacyCallback?.onError(error)
                    resultCallback?.onError(error)
                }

                override fun onFinish() {
                }

            })
    }

    private fun showSuccessDialog() {
        val builder = RedeemAlertDialog.Builder(WeakReference(this))
        // Neither back nor an outside touch cancels the dialog, so only the positive button, which
        // finishes the activity, closes it.
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setTitle(getString(R.string.talnenix_vip__dialog_vip_sub_redeem_success_message))
        builder.setImageUrl(successImage)
        builder.setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_payment_success_confirm) { _, _ ->
            finish()
        }
        // The dialog uses the same theme as the screen.
        builder.create(themeRes).show()
    }

    private fun hideKeyboard() { // 获取系统的InputMethodManager服务
        val inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // 获取当前窗口的token
        val token = window.decorView.windowToken

        // 关闭键盘
        inputMethodManager.hideSoftInputFromWindow(token, 0)
    }

    override fun onClick(v: View?) {
        // Any other id, or a null view, matches no branch and does nothing.
        when (v?.id) {
            R.id.talnenix_vip__tv_vip_sub_redeem_code_bt -> {
                submitRedeemCode()
            }

            R.id.talnenix_vip__iv_vip_sub_mamanger_title_go_back -> {
                // The keyboard is hidden while the window still has its token. onDestroy hides it
                // again.
                hideKeyboard()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (themeRes == 0) {
            finish()
        }
        // The theme is applied before inflating, so the layout's attributes resolve against it.
        setTheme(themeRes)
        binding = TalnenixVipActivityVipSubRedeemcodeBinding.inflate(
            layoutInflater
        )
        setContentView(getBinding().root)
        getBinding().redeemCodeButton.setOnClickListener(this)
        getBinding().goBackIcon.setOnClickListener(this)

        addCodeInputWatcher()
        // The entry event uses activityId exactly as start set it, which may be empty.
        PointReporter.reportEvent("vip_exchange_enter", activity_id = activityId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static callbacks releases references to the caller once the screen closes.
        // A later start supplies a new resultCallback.
        resultCallback = null
        legacyCallback = null
        hideKeyboard()
    }
}
