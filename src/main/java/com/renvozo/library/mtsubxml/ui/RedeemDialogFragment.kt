/*
 * Shows a dialog where the user enters a redemption code, which may be prefilled, and redeems it
 * for the signed-in account. A caller builds it with the argument constructor and calls
 * showRedeemDialog. That method can cancel through the callback instead of showing, or it reports
 * a show event, removes any instance under the same tag, then shows this one. onViewCreated routes
 * clicks to onClick and loads the header image, and onResume fills in the signed-in user. The
 * redeem button checks the code and login, then calls redeem(), whose listener either toasts the
 * error or swaps this dialog for a success alert, forwarding both results to the callback.
 */
package com.renvozo.library.mtsubxml.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.subscription.bridge.config.AppConfig
import log.core.PointReporter
import app.billing.model.ApiError
import app.billing.model.UseRedeemCodeData
import app.subscription.listener.CombinedListener
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.RoundedCornersTransformation
import app.talnenix.ui.util.VipSubHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import com.renvozo.library.mtsubxml.databinding.TalnenixVipRedeemDialogAlertBinding
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.RedeemAlertDialog
import java.lang.ref.WeakReference

class RedeemDialogFragment : BaseVipSubDialogFragment, View.OnClickListener {

    /**
     * One fixed tag is used both to show the dialog and to look it up, so at most one instance can
     * be found through these helpers.
     */
    companion object {
        const val TAG = "RedeemDialogFragment"

        fun getTagName(): String {
            return TAG
        }

        fun isShowing(fm: FragmentManager): Boolean {
            // The plain let runs even when no fragment is found, and the null check makes that
            // case return false; the fragment must also be currently added to count as showing.
            fm.findFragmentByTag(getTagName()).let {
                return it != null && it is RedeemDialogFragment && it.isAdded
            }
        }

        fun dismissExisting(activity: FragmentActivity) {
            activity.supportFragmentManager.findFragmentByTag(getTagName())?.let {
                (it as? RedeemDialogFragment)?.dismiss()
            }
        }
    }

    private var binding: TalnenixVipRedeemDialogAlertBinding? = null

    /**
     * Initial text for the input field; an empty value also skips the rule check in
     * showRedeemDialog.
     */
    private var redeemCode: String = ""

    /**
     * Holds either a number read as a drawable resource id or an image location string;
     * onViewCreated decides which by parsing it.
     */
    private var redeemCodeUserBackgroundImg: String = ""

    var useRedeemCodeSuccessImg: String = ""
        private set

    var activity_id: String = ""

    private var userId: Long = 0

    var themeId: Int = 0
        private set

    var callback: TalneNixXml.PayCallback? = null
        private set

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TalnenixVipRedeemDialogAlertBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    fun getBinding(): TalnenixVipRedeemDialogAlertBinding {
        // Only valid after createContentView has inflated the binding; calling it earlier throws
        // NullPointerException.
        return binding!!
    }

    /**
     * A fragment the framework recreates goes through this constructor, so only the theme stored
     * in arguments is restored and every other field keeps its default.
     */
    constructor() : super()

    constructor(
        userId: Long,
        redeemCode: String,
        redeemCodeUserBackgroundImg: String,
        useRedeemCodeSuccessImg: String,
        themeId: Int,
        callback: TalneNixXml.PayCallback?,
        activity_id: String
    ) : super() {
        val bundle = Bundle()
        // Only the theme id goes into arguments; the other values live just in fields.
        bundle.putInt("key_theme", themeId)
        this.arguments = bundle

        this.userId = userId
        this.redeemCode = redeemCode
        this.redeemCodeUserBackgroundImg = redeemCodeUserBackgroundImg
        this.useRedeemCodeSuccessImg = useRedeemCodeSuccessImg
        this.themeId = themeId
        this.callback = callback
        this.activity_id = activity_id
    }

    fun createBackgroundDrawable(rootView: View): Drawable {
        // The window background is a solid color read from a theme attribute, so the overlay
        // follows the active theme.
        val attrBgColor = ResourceHelper.getAttrColor(
            rootView.context, R.attr.talnenix_color_backgroundMaskOverlay
        )
        return ColorDrawable(attrBgColor)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.talnenix_vip__iv_vip_sub_close -> {
                // Each button reports its own click code: close "0", redeem "1", code text "2".
                PointReporter.reportClick(activity_id, "0")
                dismiss()
            }
            R.id.talnenix_vip__iv_vip_sub_redeem_user_layout -> {
                // Tapping the user area does nothing once logged in; it only starts the login flow
                // for a guest.
                if (AccountsBaseUtil.isLoggedIn()) {
                    return
                }
                AccountsBaseUtil.startAccountLogin(activity, null)
            }
            R.id.talnenix_vip__tv_vip_sub_redeem_code_tv -> {
                PointReporter.reportClick(activity_id, "2")
                AccountsBaseUtil.initMeltaZa(requireContext())
            }
            R.id.talnenix_vip__tv_vip_sub_redeem_code_bt -> {
                PointReporter.reportClick(activity_id, "1")
                // The code is read from the input at click time, so edits the user made to a
                // prefilled code are what get checked and redeemed.
                if (VipSubHelper.isValidRedeemCode(getBinding().redeemCodeInput.text.toString())) {
                    if (AccountsBaseUtil.isLoggedIn()) {
                        redeem()
                    } else {
                        AccountsBaseUtil.startAccountLogin(activity, null)
                    }
                } else {
                    activity?.let {
                        VipSubToastDialog(
                            themeId, getString(R.string.talnenix_vip__dialog_vip_sub_redeem_error)
                        ).showToast(it)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(STYLE_NORMAL, R.style.talnenix_ModularVip__Dialog)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume so the header can pick up a login that finished while the dialog
        // was in the background; when logged out the layout's default views stay as they are.
        if (AccountsBaseUtil.isLoggedIn()) {
            getBinding().avatarIcon.visibility = View.GONE
            getBinding().userAvatar.visibility = View.VISIBLE
            getBinding().userName.visibility = View.VISIBLE
            // Avatar is center-cropped and then clipped to a circle.
            Glide.with(getBinding().userAvatar).load(AccountsBaseUtil.getAvatar())
                .transform(CenterCrop(), CircleCrop())
                .into(getBinding().userAvatar)
            getBinding().userName.text = AccountsBaseUtil.getScreenName()
            getBinding().redeemCodeText.visibility = View.VISIBLE
        }
    }

    fun showRedeemDialog(activity: FragmentActivity) {
        // Example: an empty code skips both checks and the dialog shows; a non-empty code that
        // fails the rules, or any code while AppConfig reports restricted, calls onCancel and the
        // dialog is never shown.
        if (redeemCode.isNotEmpty() && (!VipSubHelper.matchesRedeemRules(
                redeemCode
            )
                || AppConfig.isRestricted())
        ) {
            callback?.onCancel()
            return
        }

        PointReporter.reportEvent("vip_exchangewindow_show", activity_id = activity_id)

        (activity.supportFragmentManager.findFragmentByTag(getTagName())
            ?.let { (it as? RedeemDialogFragment)?.dismiss() })

        // onClose is sent to the callback every time the dialog is about to be shown, before
        // show() runs.
        callback?.onClose()

        // This second lookup removes an instance that is still added after the dismiss above, so
        // show() does not leave two dialogs under one tag.
        if (isShowing(activity.supportFragmentManager)) {
            dismissExisting(activity)
        }

        show(activity.supportFragmentManager, getTagName())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(createBackgroundDrawable(view))

        getBinding().closeIcon.setOnClickListener(this)
        getBinding().redeemCodeText.setOnClickListener(this)
        getBinding().redeemUserLayout.setOnClickListener(this)
        getBinding().redeemCodeButton.setOnClickListener(this)
        // The background is either a drawable resource id or an image URL.
        try {
            // toInt throws NumberFormatException for any non-numeric text, which sends that value
            // to the catch branch to be loaded as a string instead of a resource id.
            var userBkId = redeemCodeUserBackgroundImg.toInt()
            Glide.with(getBinding().redeemUserIcon)
                .load(userBkId)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCornersTransformation(
                            requireContext(),
                            VipSubHelper.getRadius(getBinding().redeemUserIcon),
                            true, true, false, false
                        )
                    )
                )
                .into(getBinding().redeemUserIcon)
        } catch (e: Throwable) {
            Glide.with(getBinding().redeemUserIcon)
                .load(redeemCodeUserBackgroundImg)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCornersTransformation(
                            requireContext(),
                            VipSubHelper.getRadius(getBinding().redeemUserIcon),
                            true, true, false, false
                        )
                    )
                )
                .into(getBinding().redeemUserIcon)
        }
        // Prefills the code and places the cursor after its last character.
        getBinding().redeemCodeInput.setText(redeemCode)
        getBinding().redeemCodeInput.setSelection(redeemCode.length)
    }

    fun redeem() {
        // Sends whatever is in the input now, not the stored redeemCode field.
        VipSubApiHelper.useRedeemCode(userId,
            getBinding().redeemCodeInput.text.toString(), object :
                CombinedListener<UseRedeemCodeData> {
                override fun onError(error: ApiError) {
                    super.onError(error)
                    activity?.let {
                        VipSubToastDialog(
                            themeId,
                            VipSubHelper.getErrorMessage(error)
                        ).showToast(it)
                    }
                    // The error toast needs a live activity, but the callback is notified whether
                    // or not one exists.
                    callback?.onError(error)
                }

                override fun onSuccess(request: UseRedeemCodeData) {
                    super.onSuccess(request)
                    // An id passed in by the caller wins; the server's activityId is used only
                    // when none was given, so the success report is still tagged.
                    if (activity_id.isEmpty()) {
                        activity_id = request.activityId
                    }
                    PointReporter.reportRedeemSuccess(activity_id, request.redeemDuration)
                    // The alert dismisses this dialog before callback.onSuccess runs.
                    showSuccessAlert()
                    callback?.onSuccess()
                }
            })
    }

    fun showSuccessAlert() {
        // This dialog closes first so the success alert takes its place; the alert is built only
        // if the activity is still attached.
        dismiss()
        activity?.let {
            // The builder receives only a weak reference to the activity.
            RedeemAlertDialog.Builder(WeakReference(it)).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setTitle(getString(R.string.talnenix_vip__dialog_vip_sub_redeem_success_message))
                setImageUrl(useRedeemCodeSuccessImg)
                setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_payment_success_confirm) { _, _ ->
                    dismiss()
                }
            }.create(themeId).show()
        }
    }
}
