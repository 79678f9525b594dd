/*
 * Runs a half-screen purchase dialog for one function code, offering either a subscription product
 * list beside a single meidou product (response style 3) or a meidou product alone (style 4). The
 * secondary constructor stores the config and host activity, and loadAndShow requests the entrance
 * products. The fragment shows itself only after that request succeeds, and onViewCreated then
 * binds the layout from the stored entranceResponse. Purchase buttons go through
 * handlePurchaseClick for the agreement and login checks, then startPurchase, which sends prepaid
 * scenes to a balance check, recharge or submitOrder and all other scenes to startPayment.
 * selectedProduct, entranceResponse and the balance fields are shared state that click handlers
 * and asynchronous callbacks both read and overwrite.
 */
package com.renvozo.library.mtsubxml.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.StandardHandleSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManager
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManagerWithInitPosition
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.databinding.TalnenixVipDialogFragmentVipSubMdBinding
import com.renvozo.library.mtsubxml.ui.product.VipSubProductAdapter
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.TalneNixToast
import com.renvozo.library.mtsubxml.widget.RetainAlertDialog
import com.renvozo.library.mtsubxml.widget.ServiceAgreementDialog
import app.subscription.bridge.config.AppConfig
import app.subscribe.request.TransferDataRequest
import log.core.Logger2
import log.core.PointReporter
import app.sdk.lib.subscription.core.util.NetworkUtil
import app.subscription.util.SystemUtils
import app.billing.model.ApiError
import app.billing.model.ConsumeData
import app.billing.model.GetEntranceProductsByFunctionData
import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import app.billing.model.ProductListData.ListData
import app.billing.model.ProgressCheckData
import app.billing.model.PopupConfigData
import app.billing.model.TransferData
import app.billing.model.TransferIdData
import app.billing.model.VipInfoByEntranceData
import app.billing.model.VirtualCurrencyBalanceData
import app.subscription.listener.CombinedListener
import app.subscription.listener.FlowListener
import app.vip.util.*
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager
import app.talnenix.ui.util.AppLifecycleRegistry
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.EntranceHelper
import app.talnenix.ui.util.LinkSpanHelper
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.SubDialogHelper
import app.talnenix.ui.util.SubLayoutHelper
import app.talnenix.ui.util.ViewUtils
import app.talnenix.ui.util.VipSubDialogManager
import app.talnenix.ui.util.VipSubTextFormatter
import app.talnenix.ui.util.getActivityIfAlive
import app.talnenix.ui.util.isFragmentAlive
import app.vip.dialog.DialogAnimationHelper
import app.ui.countdown.SubProductListener
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class MDSubDialogFragment : StandardHandleSubDialogFragment, View.OnClickListener, SubProductListener {
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; on that
     * path windowConfig, callback and hostActivity keep their field defaults.
     */
    constructor()

    /**
     * Set only in createContentView; the binding getter below dereferences it with !!, so any view
     * access before inflation throws.
     */
    private var _binding: TalnenixVipDialogFragmentVipSubMdBinding? = null


    /**
     * True for response style 4. It chooses which agreement checkbox (3 or 4) handlePurchaseClick
     * checks and showAgreementTip anchors to.
     */
    var isSpecialLayout = false

    private val binding: TalnenixVipDialogFragmentVipSubMdBinding
        get() {
            return _binding!!
        }

    /**
     * Created in bindProductList only when the response has sub_info, so every use goes through a
     * null-safe call.
     */
    var productAdapter: VipSubProductAdapter? = null
    private var layoutManager: CenterLayoutManager? = null
    var entranceResponse: GetEntranceProductsByFunctionData? = null
    private var loaded = false
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TalnenixVipDialogFragmentVipSubMdBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    /**
     * Replaced by the constructor argument. Its pointArgs maps are mutated in place by this class,
     * so the caller's config object sees those changes.
     */
    private var windowConfig: TalneNixWindowConfigForServe = TalneNixWindowConfigForServe()
    /**
     * Overwritten by the secondary constructor. Every call that goes through hostActivity?.let
     * does nothing while it is null.
     */
    var hostActivity: FragmentActivity? = getActivity()
    /**
     * Filled from EntranceHelper.findDefaultProduct in updateSelectedProduct; selectedProduct is
     * reset to it on first bind and on every refresh.
     */
    var defaultProduct: ListData = ListData()
    /**
     * The product that the purchase buttons, price views, agreement tip and login flow all act on.
     */
    var selectedProduct: ListData = ListData()
    /**
     * Subscription products from sub_info; startPayment uses their order to build position_id.
     */
    var productList: List<ListData> = emptyList()
    /**
     * The first purchase_info product, which is the meidou option. selectedProduct falls back to
     * it when the subscription check mark is cleared.
     */
    var firstProduct: ListData = ListData()

    /**
     * Filled by refreshUserInfo. startPurchase compares prepaid prices against these values, so
     * while they are still 0 any positive prepaid price goes to recharge.
     */
    var balanceAmount = 0L
    var balanceBonus = 0L

    /**
     * Stops creation only when all three identifiers are unset. Example: appId -1 with empty biz
     * code and function code gives true; setting any one of them gives false.
     */
    override fun shouldStopCreate(): Boolean {
        return windowConfig.appId < 0 && windowConfig.entranceBizCode.isEmpty() && windowConfig.functionModel.functionCode.isEmpty()
    }

    /**
     * Stops the product countdown and notifies both listeners, then drops vipWindowCallback so
     * later calls on it do nothing; onDestroy calls this as well.
     */
    override fun onStopCreate() {
        productAdapter?.resetCountdown()
        windowConfig.vipWindowCallback?.onBack()
        callback?.onCancel()
        windowConfig.vipWindowCallback = null
    }

    /**
     * Passed to functionUserConsume when consumeMode is on.
     */
    private var messageId = ""
    private var consumeMode = false
    private var forceEmpty = false
    /**
     * Guards startPayment against re-entry: set in the order listener's onStart and cleared in
     * onFinish.
     */
    private val payInProgress = AtomicBoolean(false)

    /**
     * Registered for the duration of a payment so TalneNix loading shows over the host activity.
     */
    private val payDialogListener = object : TalneNix.LoadingCallback {
        // Uses hostActivity rather than the context argument, so nothing is shown once
        // hostActivity is null.
        override fun onShow(context: Context?) {
            Logger2.debug("MDSubDialogFragment", "showPayDialog")
            hostActivity?.let { LoadingDialogHelper.showLoading(it, windowConfig.themePathInt) }
        }

        override fun onDismiss(context: Context?) {
            Logger2.debug("MDSubDialogFragment", "dismissPayDialog")
            LoadingDialogHelper.hideLoading()
        }
    }

    /**
     * Receives the flow events: onRetry when loading fails, onCancel on stop, onResult after a
     * confirmed purchase, and onComplete or onFail on payment errors.
     */
    var callback: FlowListener? = null

    /**
     * consumeMode calls functionUserConsume after a purchase. forceEmpty drops purchaseInfo from
     * the fetched response. The theme is also stored in
     * arguments so the base dialog can read it from there.
     */
    constructor(
        activity: FragmentActivity,
        inputConfig: TalneNixWindowConfigForServe,
        messageId: String,
        consumeMode: Boolean,
        forceEmpty: Boolean,
        callback: FlowListener?
    ) {
        // The loading callback and access token are set before any TalneNix request this dialog
        // makes.
        TalneNix.setCustomLoadingCallback(AppLifecycleRegistry.loadingCallback)
        TalneNix.setUserIdAccessToken(AccountsBaseUtil.accessToken)
        this.hostActivity = activity
        windowConfig = inputConfig
        this.messageId = messageId

        this.consumeMode = consumeMode
        this.forceEmpty = forceEmpty

        this.callback = callback
        // Version and half_window_type "1" go into both the transfer data sent with orders and the
        // tracking params. fetchEntranceProducts changes the type to "2" when the response has no
        // sub_info.
        windowConfig.pointArgs.transferData["version"] = SystemUtils.getAppVersionName(activity)
        windowConfig.pointArgs.customParams["version"] = SystemUtils.getAppVersionName(activity)
        windowConfig.pointArgs.transferData["half_window_type"] = "1"
        windowConfig.pointArgs.customParams["half_window_type"] = "1"
        arguments = Bundle().apply {
            putInt("key_theme", inputConfig.themePathInt)
        }
    }

    /**
     * Entry point for callers. Loading is shown here and hidden in either fetch callback, and the
     * fragment is shown only on a successful fetch that has product data.
     */
    fun loadAndShow() {
        hostActivity?.let { LoadingDialogHelper.showLoading(it, windowConfig.themePathInt) }
        fetchEntranceProducts()
    }

    /**
     * Places the tip relative to the active agreement checkbox using window coordinates, offset by
     * -17dp horizontally and -35dp vertically. The text comes from selectedProduct, and the tip
     * starts fading 2000 ms later.
     */
    private fun showAgreementTip() {
        val agreementView = if (isSpecialLayout) binding.talnenixVip_IvVipProtocolAgreement4 else binding.talnenixVip_IvVipProtocolAgreement3
        val location = IntArray(2)
        agreementView.getLocationInWindow(location)
        val tipView = binding.protocolAgreementTips
        tipView.x = location[0].toFloat() - DensityUtils.dp(17)
        tipView.y = location[1].toFloat() - DensityUtils.dp(35)
        binding.protocolAgreementTipsText.text = selectedProduct.checkBox.checkTips
        // Resets alpha because the previous fade-out left it at 0.
        tipView.alpha = 1f
        ViewUtils.showView(tipView)
        tipView.postDelayed({ fadeOutTipLayout() }, 2000)
    }

    /**
     * The delayed runnable can fire after the dialog has closed, so the alive and visibility
     * checks come first. The view is hidden when the 200 ms fade ends.
     */
    private fun fadeOutTipLayout() {
        if (isFragmentAlive() && binding.protocolAgreementTips.visibility == View.VISIBLE) {
            binding.protocolAgreementTips?.animate()
                ?.alpha(0f)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.protocolAgreementTips?.let { ViewUtils.hideView(it) }
                    }
                })
                ?.setDuration(200)
                ?.start()
        }
    }

    /**
     * Makes the same request as fetchEntranceProducts but shows no loading and does not show the
     * fragment. triggerTracking=true resets selectedProduct to the new default. Used after a
     * recharge, after login and on onReset.
     */
    private fun fetchProductsForRefresh() {
        TalneNix.getEntranceProductsByFunction(
            windowConfig.appId,
            windowConfig.functionModel.functionCode,
            windowConfig.functionModel.functionCount,
            object : TalneNix.ResultCallback<GetEntranceProductsByFunctionData> {
                override fun onFailure(error: ApiError) {
                    Logger2.debug("MDSubDialogFragment", error.message)
                }

                override fun onSuccess(requestBody: GetEntranceProductsByFunctionData) {
                    entranceResponse = requestBody
                    updateSelectedProduct(triggerTracking = true)
                }
            })
    }

    /**
     * Switches between two mutually exclusive marks. true selects the subscription side and leaves
     * selectedProduct to the caller. false selects the meidou side, clears the adapter selection,
     * makes firstProduct the selection, refreshes prices and tracks a click.
     */
    fun setCheckboxSelected(selected: Boolean) {
        binding.subCheckMark.isSelected = selected
        if (binding.subCheckMark.isSelected) {
            binding.meidouCheckMark.isSelected = false
            binding.subCheckMark.setText(R.string.talnenix_checkMarkBold)
            binding.meidouCheckMark.text = ""
            binding.subSelectedBg.visibility = View.VISIBLE
            binding.subSelectedTag.visibility = View.VISIBLE
            binding.meidouSelectedBg.visibility = View.INVISIBLE
            binding.meidouSelectedTag.visibility = View.INVISIBLE
        } else {
            productAdapter?.clearSelection()
            selectedProduct = firstProduct
            binding.meidouCheckMark.isSelected = true
            binding.subCheckMark.text = ""
            binding.meidouCheckMark.setText(R.string.talnenix_checkMarkBold)
            binding.subSelectedBg.visibility = View.INVISIBLE
            binding.subSelectedTag.visibility = View.INVISIBLE
            binding.meidouSelectedBg.visibility = View.VISIBLE
            binding.meidouSelectedTag.visibility = View.VISIBLE
            updatePriceViews(forMeidou = false)
            val params = HashMap(windowConfig.pointArgs.customParams)
            PointReporter.trackEvent(
                "vip_halfwindow_beauty_beans_price_click",
                productId = selectedProduct.productId,
                customParams = params
            )
        }
    }

    /**
     * Joins the product ids from purchase_info and then sub_info, each followed by a comma.
     * Example: purchase [a] and sub [b, c] give "a,b,c,". With no response the result is an empty
     * string.
     */
    private fun buildSubIds(): String {
        val subId = StringBuilder()
        entranceResponse?.purchase_info?.let { info ->
            for (item in info.products) {
                subId.append(item.productId).append(",")
            }
        }
        entranceResponse?.sub_info?.let { info ->
            for (item in info.products) {
                subId.append(item.productId).append(",")
            }
        }
        return subId.toString()
    }

    /**
     * Binds the style-4 single-product header from products[0], so the list must not be empty. A
     * banner narrows the title to 186dp and the explanation to 220dp; without one the limits are
     * 300dp and 320dp.
     */
    private fun bindHeaderInfo(b1: GetEntranceProductsByFunctionData.PurchaseInfo?) {
        if (b1 == null) return
        val firstProduct = b1.products[0]
        if (firstProduct.promotionBanner.isNotEmpty()) {
            binding.singleMeidouBannerLayout.setVisibility(View.VISIBLE)
            binding.singleMeidouBanner?.let { it.text = firstProduct.promotionBanner }
            val lp = (binding.singleMeidouTitleLayout.layoutParams as ConstraintLayout.LayoutParams)
            lp.marginEnd = DensityUtils.dp(24)
            binding.singleMeidouTitle.maxWidth = DensityUtils.dp(186)
            binding.singleMeidouExplain?.maxWidth = DensityUtils.dp(220)
        } else {
            binding.singleMeidouBannerLayout?.setVisibility(View.GONE)
            binding.singleMeidouTitle?.maxWidth = DensityUtils.dp(300)
            binding.singleMeidouExplain?.maxWidth = DensityUtils.dp(320)
        }
        // A null or empty explanation hides the line. Otherwise it is shown, with strike-through
        // when explainLine is set.
        if (firstProduct.explain == null || firstProduct.explain.length == 0) {
            binding.singleMeidouExplain?.visibility = View.GONE
        } else {
            binding.singleMeidouExplain?.visibility = View.VISIBLE
            binding.singleMeidouExplain?.text = firstProduct.explain
            if (firstProduct.explainLine) {
                binding.singleMeidouExplain?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
        binding.singleMeidouAgreement.setText(firstProduct.explain)

        binding.singleMeidouTitle.setText(firstProduct.title)
        // The title is measured at a 20dp text size against the max width chosen above. If it
        // overflows, the text drops to 15 and the icon to 20dp; otherwise the text is 20 and the
        // icon 24dp.
        val titleWidth = SubLayoutHelper.measureTextWidthWithSize(firstProduct.title, DensityUtils.dpFloat(20f))
        if (titleWidth > binding.singleMeidouTitle.maxWidth) {
            binding.singleMeidouTitle.textSize = 15f
            binding.meidouIcon.layoutParams.height = DensityUtils.dp(20)
            binding.meidouIcon.layoutParams.width = DensityUtils.dp(20)
        } else {
            binding.singleMeidouTitle.textSize = 20f
            binding.meidouIcon.layoutParams.height = DensityUtils.dp(24)
            binding.meidouIcon.layoutParams.width = DensityUtils.dp(24)
        }
        // Fills the single-layout price and agreement views from selectedProduct, which
        // updateSelectedProduct has already set.
        updatePriceViews(forMeidou = true)


        val params = HashMap(windowConfig.pointArgs.customParams)
        PointReporter.trackEvent(
            "vip_halfwindow_beauty_beans_price_exp",
            productId = firstProduct.productId,
            customParams = params
        )
    }

    /**
     * Needs entranceResponse to be set. If no default product is found, nothing is bound.
     * selectedProduct is replaced only while its id is empty or when a refresh passes
     * triggerTracking. Styles other than 3 and 4 bind nothing.
     */
    private fun updateSelectedProduct(triggerTracking: Boolean = false) {
        entranceResponse?.let { resp ->
            val default = EntranceHelper.findDefaultProduct(resp) ?: return@let
            defaultProduct = default
            if (selectedProduct.productId.isEmpty() || triggerTracking) selectedProduct = defaultProduct

            // style 3: subscription list with meidou option; style 4: meidou-only layout
            when (resp.style) {
                3 -> {
                    isSpecialLayout = false
                    bindProductList(resp)
                }
                4 -> {
                    isSpecialLayout = true
                    // Style 4 hides every list-mode section and the list submit buttons, then
                    // shows only the single meidou layout.
                    binding.subProductsLayout.setVisibility(View.GONE)
                    binding.meidouProductLayout.setVisibility(View.GONE)
                    binding.freeTrialTip.setVisibility(View.GONE)
                    binding.submitLayout?.setVisibility(View.GONE)
                    binding.submitMeidouLayout?.setVisibility(View.GONE)
                    binding.singleMeidouLayout.setVisibility(View.VISIBLE)
                    bindHeaderInfo(resp.purchase_info)
                }
            }
        }
    }

    /**
     * Binds style 3. The meidou row comes from purchase_info.products[0], and the subscription row
     * and its RecyclerView come from sub_info. Either section is hidden or skipped when its info
     * is absent.
     */
    private fun bindProductList(v2: GetEntranceProductsByFunctionData) {
        val b1 = v2.purchase_info
        if (b1 != null) {
            binding.meidouTitle.text = b1.products[0].title
            // A non-empty explanation grows the meidou row to 73dp so the extra line fits.
            if (b1.products[0].explain.length > 0) {
                binding.meidouProductLayout.getLayoutParams().height = DensityUtils.dp(73)
                binding.meidouExplain.visibility = View.VISIBLE
                binding.meidouExplain.setText(b1.products[0].explain)
                if (b1.products[0].explainLine) {
                    binding.meidouExplain.getPaint()
                        .setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                }
            }
            // With a banner, adjustTextWidths may shrink the title or banner so both fit on one
            // row.
            if (b1.products[0].promotionBanner.length > 0) {
                binding.meidouBannerLayout.visibility = View.VISIBLE
                binding.meidouBanner?.setText(b1.products[0].promotionBanner)
                adjustTextWidths(b1.products[0].title, b1.products[0].promotionBanner)
            } else binding.meidouBannerLayout.visibility = View.GONE
            this.firstProduct = b1.products[0]

            val params = HashMap(windowConfig.pointArgs.customParams)
            PointReporter.trackEvent(
                "vip_halfwindow_beauty_beans_price_exp",
                productId = this.firstProduct.productId,
                customParams = params
            )
        }

        if (v2.purchase_info == null) {
            binding.meidouProductLayout.setVisibility(View.GONE)
        }

        v2.sub_info?.let { c1 ->
            setCheckboxSelected(c1.select == 1)
            binding.subTitle.text = c1.title
            // A title explanation pushes the product list down to 56dp and adds an item
            // decoration; without one the top margin is 47dp.
            if (c1.title_explain != null) {
                binding.subTitleExplain.visibility = View.VISIBLE
                binding.subTitleExplain.setText(c1.title_explain)
                if (c1.explain_line) {
                    binding.subTitleExplain.getPaint()
                        .setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                }
                (binding.talnenixVip_RvVipVipProducts.getLayoutParams() as FrameLayout.LayoutParams).topMargin =
                    DensityUtils.dp(56)

                binding.talnenixVip_RvVipVipProducts.addItemDecoration(
                    VipSubItemDecoration(
                        DensityUtils.dpFloat(16f),
                        DensityUtils.dpFloat(2f), true
                    )
                )
            } else {
                binding.subTitleExplain.visibility = View.GONE
                (binding.talnenixVip_RvVipVipProducts.getLayoutParams() as FrameLayout.LayoutParams).topMargin =
                    DensityUtils.dp(47)
            }
            val mtVipSubRv: RecyclerView = binding.talnenixVip_RvVipVipProducts
            val adapter = VipSubProductAdapter(
                this,
                binding.talnenixVip_RvVipVipProducts, false
            )
            val manager = CenterLayoutManagerWithInitPosition(
                mtVipSubRv.context,
                RecyclerView.HORIZONTAL
            )
            // Positions above 0 get a pending scroll that centers the card: offset = (screen width
            // - 107dp) / 2. Example: a 1080 px screen at density 3 gives (1080 - 321) / 2 = 379.5,
            // passed as 379.
            val selectedPosition = adapter.getSelectedPosition()
            if (-1 != selectedPosition
                && selectedPosition > 0
            ) {
                val restWidth =
                    (getScreenWidth(mtVipSubRv) - DensityUtils.dpFloat(107f)) / 2f
                manager.setPendingScroll(adapter.getSelectedPosition(), restWidth.toInt())
            }

            layoutManager = manager
            mtVipSubRv.layoutManager = manager
            mtVipSubRv.adapter = adapter
            productAdapter = adapter

            productList = c1.products
            // Products are handed over only when present; notifyDataSetChanged runs either way.
            if (productList.isNotEmpty()) {
                productAdapter?.setProducts(ProductListData(productList))
            }
            productAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Width in pixels of the display the view's resources describe.
     */
    fun getScreenWidth(view: View): Int {
        val displayMetrics = view.resources.displayMetrics
        return displayMetrics.widthPixels
    }

    override fun onSubProductClicked(product: ListData, position: Int) {
    }

    /**
     * Tapping a product's details is tracked with the same exposure event the meidou row uses.
     */
    override fun onSubProductDetailClicked(product: ListData, position: Int) {
        val params = HashMap(windowConfig.pointArgs.customParams)
        PointReporter.trackEvent(
            "vip_halfwindow_beauty_beans_price_exp",
            productId = product.productId,
            customParams = params
        )
    }

    /**
     * Tracks the click and switches to the subscription side before storing the product, because
     * setCheckboxSelected(true) does not touch selectedProduct. The list scrolls only once laid
     * out (width > 0) and for a valid position. Prices refresh last so they read the new
     * selection.
     */
    override fun onSubProductSelected(product: ListData, position: Int, isSelected: Boolean) {
        val params = HashMap(windowConfig.pointArgs.customParams)
        PointReporter.trackEvent(
            "vip_halfwindow_beauty_beans_price_click",
            productId = product.productId,
            customParams = params
        )

        setCheckboxSelected(true)
        selectedProduct = product
        val rv = binding.talnenixVip_RvVipVipProducts
        if (rv.getWidth() > 0) {
            if (-1 != position) {
                layoutManager?.smoothScrollToPosition(rv, null, position)
            }
        }
        updatePriceViews(forMeidou = false)
    }

    /**
     * Fast repeat taps are dropped. Taps on the user area start login when logged out and
     * otherwise do nothing.
     */
    override fun onClick(v: View?) {
        if (ClickThrottle.isFastClick()) return
        val viewId = v?.id

        val isUserArea = viewId == R.id.talnenix_vip__tv_vip_sub_vip_info ||
            viewId == R.id.talnenix_vip__tv_vip_sub_user_name ||
            viewId == R.id.talnenix_vip__iv_vip_sub_avatar

        if (isUserArea) {
            if (!AccountsBaseUtil.isLoggedIn()) requestLogin()
            return
        }

        when (viewId) {
            // Moves the selection to the meidou side only if the subscription side is currently
            // checked.
            R.id.talnenix_vip__iv_vip_ll2 -> {
                if (binding.subCheckMark.isSelected()) {
                    setCheckboxSelected(false)
                }
            }
            R.id.talnenix_vip__iv_vip_sub_meidou_ll -> {
                // Needs the recharge target taken from purchase_info.meidou_entrance. After a
                // successful recharge the products are fetched again.
                if (targetName.isEmpty() || targetId == -1L) return
                val fragment = MYRechargeFragment()
                hostActivity?.let {
                    fragment.showRechargeDialog(
                        it,
                        windowConfig,
                        object : MYRechargeFragment.RechargeCallback {
                            override fun onPaySuccess(result: ProgressCheckData) {
                                fetchProductsForRefresh()
                            }
                        },
                        targetName,
                        targetId,
                        "",
                        balanceAmount.toInt(),
                        null
                    )
                }
            }
            // Tapping this area while the meidou side is active asks the adapter to select its
            // pending product and moves the check to the subscription side.
            R.id.talnenix_vip__iv_vip_protocol_agreement_wrap -> {
                if (!binding.subCheckMark.isSelected()) {
                    productAdapter?.selectPendingProduct()
                    setCheckboxSelected(true)
                }
            }
            // Toggles the selection state of the list-mode agreement checkbox; the check mark text
            // is applied when it becomes selected.
            R.id.talnenix_vip__iv_vip_protocol_agreement_wrap3 -> {
                binding.talnenixVip_IvVipProtocolAgreement3.setSelected(!binding.talnenixVip_IvVipProtocolAgreement3.isSelected())
                if (binding.talnenixVip_IvVipProtocolAgreement3.isSelected()) {
                    binding.talnenixVip_IvVipProtocolAgreement3.setText(R.string.talnenix_checkMarkBold)
                }
            }
            // Does the same for the style-4 agreement checkbox that handlePurchaseClick checks
            // when isSpecialLayout is true.
            R.id.talnenix_vip__iv_vip_protocol_agreement_wrap4 -> {
                binding.talnenixVip_IvVipProtocolAgreement4.setSelected(!binding.talnenixVip_IvVipProtocolAgreement4.isSelected())
                if (binding.talnenixVip_IvVipProtocolAgreement4.isSelected()) {
                    binding.talnenixVip_IvVipProtocolAgreement4.setText(R.string.talnenix_checkMarkBold)
                }
            }
            R.id.talnenix_vip__ll_vip_sub_product_submit_meidou -> {
                handlePurchaseClick(selectedProduct)
                // onFetchSuccess fires right after handlePurchaseClick returns, whether or not
                // that call started a purchase.
                windowConfig.vipWindowCallback?.onFetchSuccess(selectedProduct)
            }
            R.id.talnenix_vip__v_sub_background -> {
                DialogAnimationHelper.animateDismiss(binding.backgroundView, binding.backgroundView2, this)
            }
            R.id.talnenix_vip__ll_vip_sub_product_submit2,
            R.id.talnenix_vip__ll_vip_sub_product_submit -> {
                handlePurchaseClick(selectedProduct)
                windowConfig.vipWindowCallback?.onFetchSuccess(selectedProduct)
            }
        }
    }

    /**
     * Recharge target, set from purchase_info.meidou_entrance in fetchEntranceProducts and passed
     * to both recharge dialog calls.
     */
    var targetId: Long = 0
    var targetName: String = ""

    override fun onDestroy() {
        super.onDestroy()
        // Runs the stop path on destroy so the countdown stops and listeners hear onBack and
        // onCancel when the dialog goes away.
        onStopCreate()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so user info and balance refresh after returning from login or
        // recharge screens.
        refreshUserInfo()
    }

    /**
     * All clickable views route to onClick. The layout is bound from the entranceResponse stored
     * before show, then the exposure event is sent with the comma-joined product ids as sub_id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.loginTip?.setOnClickListener(this)
        binding.avatar?.setOnClickListener(this)

        binding.vipInfo?.setOnClickListener(this)
        binding.userName?.setOnClickListener(this)
        binding.subCheckWrap?.setOnClickListener(this)

        binding.meidouProductLayout?.setOnClickListener(this)
        binding.meidouBalanceLayout?.setOnClickListener(this)
        binding.submit2Layout?.setOnClickListener(this)
        binding.submitLayout?.setOnClickListener(this)
        binding.submitMeidouLayout?.setOnClickListener(this)

        binding.agreementWrap3?.setOnClickListener(this)
        binding.backgroundView?.setOnClickListener(this)

        binding.agreementWrap4?.setOnClickListener(this)
        updateSelectedProduct()
        if (windowConfig.meidouIcon.isNotEmpty()) {
            Glide.with(binding.meidouIcon).load(windowConfig.meidouIcon).into(binding.meidouIcon)
        }

        windowConfig.vipWindowCallback?.onLoginRequired()

        val params = HashMap(windowConfig.pointArgs.customParams)
        params["sub_id"] = buildSubIds()

        PointReporter.trackEvent(
            "vip_halfwindow_exp",
            windowConfig.pointArgs.touch,
            windowConfig.pointArgs.materialId,
            windowConfig.pointArgs.modelId,
            windowConfig.pointArgs.location,
            windowConfig.pointArgs.functionId,
            source = windowConfig.pointArgs.source,
            customParams = params
        )
    }

    /**
     * When logged out, it shows the default user view and hides the balance. When logged in, it
     * starts two independent requests: VIP info for the header, and the virtual balance, which
     * fills balanceAmount and balanceBonus and shows the total. Failed requests leave the old
     * values in place.
     */
    private fun refreshUserInfo() {
        if (!AccountsBaseUtil.isLoggedIn()) {
            updateUserView()
            binding.meidouBalanceLayout.visibility = View.INVISIBLE
            return
        }

        binding.meidouBalanceLayout.visibility = View.VISIBLE
        VipSubApiHelper.getVipInfo(windowConfig.appId, windowConfig.vipGroupId, object : CombinedListener<VipInfoByEntranceData> {
            override fun onSuccess(request: VipInfoByEntranceData) {
                updateUserView(request)
            }
        }, windowConfig.entranceBizCode)

        TalneNix.getVirtualCurrencyBalance(windowConfig.appId, object : TalneNix.ResultCallback<VirtualCurrencyBalanceData> {
            override fun onSuccess(requestBody: VirtualCurrencyBalanceData) {
                balanceAmount = requestBody.balance
                balanceBonus = requestBody.giftBalance
                binding.meidouBalance.text = requestBody.totalBalance.toString()
            }

            override fun onFailure(error: ApiError) {}
        })
    }

    private fun openServiceAgreement() {
        // One protocol type opens the in-app agreement page; every other type is passed to
        // vipWindowCallback. requireActivity throws if the fragment is detached.
        if (selectedProduct.checkBox.protocolType == DECIMAL_DIGITS) {
            hostActivity?.let {
                SubSimpleWebActivity.launch(it, windowConfig.themePathInt, "https://agreements.example/subscription/agreements/recharge-service.html", false, getString(R.string.talnenix_vip__vip_sub_vip_join_dialog_service))
            }
        } else {
            windowConfig.vipWindowCallback?.onResultCode(requireActivity(), selectedProduct.checkBox.protocolType)
        }
    }

    /**
     * On failure it shows the server message for error code B3203 and a generic message for any
     * other code, then calls onRetry and hides loading. The fragment is never shown on this path.
     */
    private fun fetchEntranceProducts() {
        TalneNix.getEntranceProductsByFunction(windowConfig.appId, windowConfig.functionModel.functionCode, windowConfig.functionModel.functionCount, object : TalneNix.ResultCallback<GetEntranceProductsByFunctionData> {
            override fun onFailure(error: ApiError) {
                if (error.code == "B3203") {
                    showToastMessage(error.message)
                } else {
                    showToastMessage(ResourceHelper.getString(R.string.talnenix_md_data_error))
                }
                callback?.onRetry()
                LoadingDialogHelper.hideLoading()
                Logger2.debug("MDSubDialogFragment", error.message)
            }

            override fun onSuccess(requestBody: GetEntranceProductsByFunctionData) {
                LoadingDialogHelper.hideLoading()
                entranceResponse = requestBody
                entranceResponse?.let { resp ->
                    if (forceEmpty) {
                        resp.purchase_info = null
                    }

                    if (resp.purchase_info != null || resp.sub_info != null) {
                        // A purchase-only response marks half_window_type as "2" in both maps
                        // before the dialog is shown.
                        if (resp.sub_info == null) {
                            windowConfig.pointArgs.transferData["half_window_type"] = "2"
                            windowConfig.pointArgs.customParams["half_window_type"] = "2"
                        }
                        resp.purchase_info?.let {
                            targetId = it.meidou_entrance.app_id
                            targetName = it.meidou_entrance.entrance_biz_code
                        }
                        hostActivity?.let { show(it.supportFragmentManager, "MDSubDialogFragment") }
                    } else {
                        PointReporter.reportShowFailed(windowConfig.appId.toString(), windowConfig.appScene, windowConfig.callerType, "1")
                        showToastMessage(ResourceHelper.getString(R.string.talnenix_md_data_error))
                        callback?.onRetry()
                    }
                }
            }
        })
    }

    /**
     * In consumeMode it shows loading and consumes the function usage, and PurchaseCallback
     * finishes the flow. Otherwise it hides loading and, unless the window is already being
     * closed, dismisses with a success toast. startPayment passes true because its success dialog
     * handles dismissal itself.
     */
    fun consumeFunction(isWindowClosed: Boolean = false) {
        if (consumeMode) {
            hostActivity?.let { LoadingDialogHelper.showLoading(it, windowConfig.themePathInt) }
            TalneNix.functionUserConsume(windowConfig.appId, windowConfig.functionModel.functionCode, windowConfig.functionModel.functionCount, messageId, PurchaseCallback(isWindowClosed, this@MDSubDialogFragment))
        } else {
            LoadingDialogHelper.hideLoading()
            if (!isWindowClosed) {
                DialogAnimationHelper.animateDismiss(binding.backgroundView, binding.backgroundView2, this)
                TalneNixToast.show("购买成功")
            }
        }
    }

    /**
     * A nested (not inner) class, so it holds the dialog only through the explicit reference. On
     * success it either dismisses with a toast, or reports onHide and onCancel when the window is
     * already closing. A failure only hides loading.
     */
    internal class PurchaseCallback(private val isWindowClosed: Boolean, private val dialog: MDSubDialogFragment?) : TalneNix.ResultCallback<ConsumeData> {
        override fun onSuccess(data: ConsumeData) {
            LoadingDialogHelper.hideLoading()
            if (dialog == null) return
            if (!isWindowClosed) {
                DialogAnimationHelper.animateDismiss(dialog.binding.backgroundView, dialog.binding.backgroundView2,
                    dialog
                )
                TalneNixToast.show("购买成功")
            } else {
                dialog.callback?.onHide()
                dialog.windowConfig.vipWindowCallback?.onCancel()
            }
        }

        override fun onFailure(error: ApiError) {
            LoadingDialogHelper.hideLoading()
        }
    }

    /**
     * Checks the network first. Pay scenes 1, 2 and 3 are prepaid: scene 1 compares price ×
     * quantity with balanceAmount, scene 3 with balanceBonus + balanceAmount, and scene 2 always
     * opens recharge. Example: price 100 × 2 with balance 150 gives recharge in scene 1; adding a
     * bonus of 60 gives 200 ≤ 210 in scene 3, so submitOrder. A null productPrice does nothing.
     */
    fun startPurchase(e: ListData) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToastResource(R.string.talnenix_vip__vip_sub_network_error)
            return
        }
        if (e.payScene == 1 || e.payScene == 3 || e.payScene == 2) {
            e.productPrice?.let { price ->
                if (
                    (e.payScene == 1 && (price.price * e.quantity) > balanceAmount) ||
                    (e.payScene == 3 && (price.price * e.quantity) > (balanceBonus + balanceAmount)) ||
                    (e.payScene == 2)
                ) {
                    val fragment = MYRechargeFragment()
                    hostActivity?.let {
                        fragment.showRechargeDialog(
                            it,
                            windowConfig,
                            object : MYRechargeFragment.RechargeCallback {
                                override fun onPaySuccess(result: ProgressCheckData) {
                                    fetchProductsForRefresh()
                                    // After a recharge, the products and the displayed balance are
                                    // both fetched again.
                                    TalneNix.getVirtualCurrencyBalance(windowConfig.appId, QueryCallback(this@MDSubDialogFragment))
                                }
                            },
                            targetName,
                            targetId,
                            "",
                            balanceAmount.toInt(),
                            null
                        )
                    }
                } else {
                    submitOrder(e)
                }
            }
        } else {
            startPayment(e)
        }
    }

    /**
     * Refreshes the price views and the shown total balance after a recharge; failures are
     * ignored.
     */
    internal class QueryCallback(private val dialog: MDSubDialogFragment?) : TalneNix.ResultCallback<VirtualCurrencyBalanceData> {
        override fun onSuccess(data: VirtualCurrencyBalanceData) {
            dialog?.let {
                it.updatePriceViews(false)
                it.binding.meidouBalance.text = data.totalBalance.toString()
            }
        }

        override fun onFailure(error: ApiError) {}
    }

    /**
     * When the retain popup config arrives and the activity is still alive, a retain dialog is
     * shown, and confirming it runs the full purchase checks again for the same product.
     */
    internal class PayRetainCallback(private val dialog: MDSubDialogFragment, private val e: ListData) : CombinedListener<PopupConfigData> {
        override fun onSuccess(request: PopupConfigData) {
            val activity = dialog.getActivityIfAlive() ?: return
            RetainAlertDialog(activity, dialog.windowConfig.themePathInt, dialog.windowConfig.retainDialogPics) { _, _ ->
                dialog.handlePurchaseClick(e)
            }.show()
        }
    }

    /**
     * Completes submitOrder. On success it reports a non-final pay result and calls
     * consumeFunction(false), which consumes or dismisses. On failure it shows the server message.
     */
    internal class TransferIdCallback(private val product: ListData, private val dialog: MDSubDialogFragment) : TalneNix.ResultCallback<TransferIdData> {
        override fun onSuccess(data: TransferIdData) {
            LoadingDialogHelper.hideLoading()
            dialog.windowConfig.vipWindowCallback?.onPayResult(PayResultData2(true, false), product)
            dialog.consumeFunction(false)
        }

        override fun onFailure(error: ApiError) {
            LoadingDialogHelper.hideLoading()
            dialog.showToastMessage(error.message)
        }
    }

    internal class LoginRedirectCallback(private val activity: FragmentActivity, private val type: Int) : SubDialogHelper.ButtonClick {
        override fun onClick() {}
    }

    /**
     * Shows loading, which TransferIdCallback hides. Function fields go into the JSON only when
     * function_info exists; otherwise it stays an empty object. The transfer data map is
     * serialized separately and both strings are sent in one TransferData request.
     */
    private fun submitOrder(product: ListData) {
        hostActivity?.let { LoadingDialogHelper.showLoading(it, windowConfig.themePathInt) }
        val jsonObject = JSONObject()
        entranceResponse?.function_info?.let { info ->
            jsonObject.put("function_code", info.function_code)
            jsonObject.put("function_name", info.function_name)
            jsonObject.put("function_type", info.function_type)
            jsonObject.put("free_limit", info.free_limit)
            jsonObject.put("device_type", 1)
            jsonObject.put("oper_system", SystemUtils.getScreenSizeType(AppConfig.getApplicationContext()))
        }
        val transferDataObj = JSONObject()
        for ((key, value) in windowConfig.pointArgs.transferData) {
            transferDataObj.put(key, value)
        }
        val transferData = TransferData(jsonObject.toString(), "", transferDataObj.toString())
        TransferDataRequest(transferData).executeWithOption(TransferIdCallback(product, this), TransferIdData::class.java, false)
    }

    /**
     * Returns at once while an order is in flight. payDialogListener is registered here and
     * unregistered in onFinish, so TalneNix loading shows over the host activity only during the
     * order.
     */
    fun startPayment(c: ListData) {
        if (payInProgress.get()) return

        TalneNix.setCustomLoadingCallback(AppLifecycleRegistry.loadingCallback)
        AppLifecycleRegistry.register(payDialogListener)
        val params = HashMap(windowConfig.pointArgs.customParams)
        params["product_type"] = c.productType.toString()
        params["product_id"] = c.productId
        params["price"] = c.formatAmountCent(2)
        params["money_unit"] = c.promoteProductPrice?.moneySymbol ?: ""
        // 1-based position in productList. A product not in the list, such as the meidou
        // firstProduct, gives -1 + 1 = "0"; the third product gives "3".
        params["position_id"] = (productList.indexOf(c) + 1).toString()
        params["sub_period"] = c.getStatusCode().toString()
        PointReporter.trackEvent("vip_halfwindow_pay_click", customParams = params)

        // isFillBigData copies the point fields into transferData. isFillBigDataAll then copies
        // every custom param, overwriting any keys they share.
        if (windowConfig.isFillBigData) {
            windowConfig.pointArgs.transferData["material_id"] = windowConfig.pointArgs.materialId
            windowConfig.pointArgs.transferData["model_id"] = windowConfig.pointArgs.modelId
            windowConfig.pointArgs.transferData["function_id"] = windowConfig.pointArgs.functionId
            windowConfig.pointArgs.transferData["source"] = windowConfig.pointArgs.source.toString()
            windowConfig.pointArgs.transferData["touch_type"] = windowConfig.pointArgs.touch.toString()
            windowConfig.pointArgs.transferData["location"] = windowConfig.pointArgs.location.toString()
            windowConfig.pointArgs.transferData["activity"] = windowConfig.pointArgs.activity
        }
        if (windowConfig.isFillBigDataAll) {
            for ((key, value) in windowConfig.pointArgs.customParams) windowConfig.pointArgs.transferData[key] = value
        }

        VipSubApiHelper.createSubProductOrder(getActivity(), c, AccountsBaseUtil.getUserIdOrGid(), windowConfig.pointArgs.transferData, object : CombinedListener<ProgressCheckData> {
            override fun onStart() { payInProgress.set(true) }
            override fun onFinish() {
                payInProgress.set(false)
                windowConfig.vipWindowCallback?.onStart()
                windowConfig.vipWindowCallback?.onDismiss()
                LoadingDialogHelper.hideLoading()
                AppLifecycleRegistry.unregister(payDialogListener)
            }

            // Reports a non-final success, shows the success dialog, then consumes with
            // isWindowClosed=true so consumeFunction neither dismisses nor toasts.
            override fun onSuccess(request: ProgressCheckData) {
                params["order_id"] = request.transactionId.toString()
                PointReporter.trackEvent("vip_halfwindow_pay_success", customParams = params)
                windowConfig.vipWindowCallback?.onPayResult(PayResultData2(true, false), c)
                showSubscribeSuccess(c, request)
                consumeFunction(isWindowClosed = true)
            }

            // Reports the failure first, then picks at most one UI reaction: the first matching
            // error branch wins, and isVipAndCode20003 stops with no UI at all. Network or auth
            // errors lead to a retain dialog, shown directly when retainDialogVisible is set and
            // otherwise after a popup-config request.
            override fun onError(error: ApiError) {
                PointReporter.trackEvent("vip_halfwindow_pay_failed", customParams = params)
                val payResult = PayResultData2(false, false)
                payResult.errorData = error
                windowConfig.vipWindowCallback?.onPayResult(payResult, c)
                if (error.isNetworkOrAuthError) callback?.onComplete() else callback?.onFail()
                if (error.isVipAndCode20003) return
                if (error.isAuthRejected) showToastResource(R.string.talnenix_vip__dialog_vip_sub_promotion_already)
                else if (error.matchesErrorCode("30009")) showToastResource(R.string.talnenix_vip__dialog_vip_sub_suspended_error)
                else if (error.isLoginExpired) showToastResource(R.string.talnenix_vip__dialog_vip_sub_already_owned)
                else if (error.isNetworkOrAuthError) {
                    if (windowConfig.retainDialogVisible) {
                        this@MDSubDialogFragment.getActivityIfAlive()?.let { RetainAlertDialog(it, windowConfig.themePathInt, windowConfig.retainDialogPics) { _, _ -> handlePurchaseClick(c) }.show() }
                    } else {
                        VipSubApiHelper.requestRetainPopupIfListed(windowConfig.appId, windowConfig.entranceBizCode, c.popupKeys, c.getIcon(), PayRetainCallback(this@MDSubDialogFragment, c))
                    }
                } else if (error.isCode40Or41) {
                    showRechargeDialog(2)
                } else if (error.isCode50) {
                    showRechargeDialog(1)
                } else if (error.isRefundError || error.isCancelledError) {
                    showToastResource(R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed)
                } else if (error.isAccountNotFound) {
                    showToastResource(R.string.talnenix_vip__vip_sub_network_error)
                } else if (error.isPayTimeoutError) {
                    showToastResource(R.string.talnenix_vip__dialog_vip_sub_google_play_rebuy_fail)
                } else if (error.isBindAccountError || error.isPhoneVerifyError || error.isB0205Error) {
                    showToastMessage(error.message)
                } else if (error.isRetryable) {
                    showRetryDialog(c)
                } else {
                    showToastResource(R.string.talnenix_vip__vip_sub_network_error)
                }
            }
        }, windowConfig.appId, windowConfig.payCheckDelayTime, null, params)
    }

    /**
     * The TalneNix pay dialog is closed after the prompt has been requested.
     */
    private fun showRechargeDialog(type: Int) {
        hostActivity?.let {
            SubDialogHelper.showShareUninstalledDialog(
                it,
                windowConfig.themePathInt,
                LoginRedirectCallback(it, type)
            )
        }
        TalneNix.closePayDialog()
    }

    /**
     * The retry button calls handlePurchaseClick again, so the agreement and login checks run once
     * more before paying.
     */
    private fun showRetryDialog(b: ListData) {
        getActivityIfAlive()?.let {
            SubDialogHelper.showPaymentFailedDialog(it, windowConfig.themePathInt, b, windowConfig.vipWindowCallback, object : SubDialogHelper.ButtonClick {
                override fun onClick() { handlePurchaseClick(b) }
            })
        }
    }

    /**
     * Shown only while the fragment's activity is alive; showToastMessage below uses hostActivity
     * instead.
     */
    private fun showToastResource(messageResId: Int) {
        getActivityIfAlive()?.let { VipSubDialogManager.showLoading(windowConfig.themePathInt, messageResId, it) }
    }

    private fun showToastMessage(msg: String) {
        hostActivity?.let { VipSubDialogManager.showMessage(windowConfig.themePathInt, msg, it) }
    }

    /**
     * The success dialog runs onResult and the final pay result (true, true) only when its button
     * is pressed, then animates the dismissal.
     */
    private fun showSubscribeSuccess(c: ListData, b: ProgressCheckData) {
        getActivityIfAlive()?.let { SubDialogHelper.showPaymentSuccessDialog(it, windowConfig.themePathInt, null, c, windowConfig.payDialogOkCountDown, windowConfig.alertBackgroundImage, object : SubDialogHelper.ButtonClick {
            override fun onClick() {
                callback?.onResult(b, c)
                windowConfig.vipWindowCallback?.onPayResult(PayResultData2(true, true), c)
                windowConfig.vipWindowCallback?.onPaySuccess(c)
                DialogAnimationHelper.animateDismiss(binding.backgroundView, binding.backgroundView2, this@MDSubDialogFragment)
            }
        }) }
    }

    /**
     * The free-trial tip shows only in list mode for a free-trial product, while the tag follows
     * the free-trial flag alone. isPrepay (scenes 1 to 3) switches the list submit button and the
     * agreement checkbox background to their meidou variants. forMeidou writes the style-4 price
     * views instead.
     */
    fun updatePriceViews(forMeidou: Boolean) {
        if (forMeidou || !selectedProduct.isFreeTrial()) {
            binding.freeTrialTip.visibility = View.GONE
        } else {
            binding.freeTrialTip.visibility = View.VISIBLE
        }
        if (selectedProduct.isFreeTrial()) {
            binding.freeTrialTag.visibility = View.VISIBLE
        } else binding.freeTrialTag.visibility = View.GONE

        val subPriceText = if (forMeidou) binding.singleMeidouAgreement else binding.agreementText
        val isPrepay = selectedProduct.payScene == 1 || selectedProduct.payScene == 2 || selectedProduct.payScene == 3
        hostActivity?.let { LinkSpanHelper.applyProductText(it, windowConfig.themePathInt, selectedProduct, subPriceText, object : LinkSpanHelper.Callback { override fun onClick() { openServiceAgreement() } }, isPrepay) }
        if (forMeidou) {
            binding.singleMeidouPrice.text = selectedProduct.getPriceUnit()
            val tipView = binding.singleMeidouPriceTip
            val currency = selectedProduct.getCurrency()
            tipView.text = currency
            ViewUtils.setVisible(tipView, currency.length > 0)
        } else {
            if (isPrepay) {
                binding.submitMeidouLayout.visibility = View.VISIBLE; binding.submitLayout.visibility = View.GONE
                binding.submitMeidouPrice?.text = selectedProduct.getPriceUnit()
                val tipView = binding.submitMeidouPriceTip
                val currency = selectedProduct.getCurrency()
                tipView.text = currency
                ViewUtils.setVisible(tipView, currency.length > 0)
                binding.talnenixVip_IvVipProtocolAgreement3.setBackgroundResource(R.drawable.talnenix_vip__bg_vip_sub_agreement_check_meidou)
            } else {
                binding.submitMeidouLayout.visibility = View.GONE; binding.submitLayout.visibility = View.VISIBLE
                binding.submitPrice.text = selectedProduct.getPriceUnit()
                val tipView = binding.submitPriceTip
                val currency = selectedProduct.getCurrency()
                tipView.text = currency
                ViewUtils.setVisible(tipView, currency.length > 0)
                binding.talnenixVip_IvVipProtocolAgreement3.setBackgroundResource(R.drawable.talnenix_vip__bg_vip_sub_agreement_check)
            }
        }
    }

    /**
     * Available width = screenWidthDp minus fixed margins totalling 141dp. The title is measured
     * at 16dp and the banner at 11dp, and nothing changes when both fit. Otherwise the budget
     * splits 60/40. Example: 360dp at density 3 gives 657 px and budgets of 394.2 and 262.8; title
     * 450 with banner 300 gives 394/262; title 300 with banner 400 gives the banner 357.
     */
    private fun adjustTextWidths(s: String, s1: String) {
        val activity = getActivity() ?: return
        val screenWidthDp = activity.getResources().getConfiguration().screenWidthDp
        val textContainerWidth = (screenWidthDp - 16 - 16 - 12 - 16 - 30 - 2 - 2 - 6 - 16 - 20 - 5)
        if (textContainerWidth <= 0) {
            Logger2.debug("MDSubDialogFragment", "auto width failure ${textContainerWidth}")
            return
        }
        val density = activity.getResources().getDisplayMetrics().density
        val totalAvailableWidth = (textContainerWidth * density)
        val paint = Paint()
        paint.textSize = (16 * density)
        val rawWidth = paint.measureText(s)
        paint.textSize = (density * 11)
        val discountWidth = paint.measureText(s1)
        if ((rawWidth + discountWidth) <= totalAvailableWidth) return
        Logger2.debug("MDSubDialogFragment", "size ${totalAvailableWidth} $rawWidth $discountWidth")
        val rawTitleBudget = 6f * totalAvailableWidth / 10f
        val discountBudget = 4f * totalAvailableWidth / 10f
        if (rawWidth > rawTitleBudget && discountWidth > discountBudget) {
            binding.meidouTitle.layoutParams.width = rawTitleBudget.toInt()
            binding.meidouBanner.layoutParams.width = discountBudget.toInt()
        } else if (rawWidth <= rawTitleBudget) {
            binding.meidouBanner.layoutParams.width = (totalAvailableWidth - rawWidth).toInt()
        } else {
            binding.meidouTitle.layoutParams.width = (totalAvailableWidth - discountWidth).toInt()
        }
    }

    /**
     * Clears the product countdown timers before fetching again, so the refreshed list starts with
     * fresh timers.
     */
    override fun onReset() {
        productAdapter?.timeCollector?.clearAll()
        fetchProductsForRefresh()
    }

    /**
     * List mode with the agreement unticked and mustCheck set: an auto-renewing product with
     * productType not 4, given an agreement URL, gets the agreement dialog, whose onAgree ticks
     * the box and calls this method again so the check then passes. Otherwise the tip is shown.
     * Style 4 only shows the tip. After the checks it buys when logged in and starts login
     * otherwise.
     */
    fun handlePurchaseClick(b: ListData) {
        if (!isSpecialLayout && !binding.talnenixVip_IvVipProtocolAgreement3.isSelected() && b.checkBox.mustCheck) {
            if (windowConfig.vipAgreementUrl.isNotEmpty() && b.isAutoRenewing() && b.productType != 4) {
                getActivity()?.let {
                    ServiceAgreementDialog(it, windowConfig.themePathInt, windowConfig.vipAgreementUrl, windowConfig.pointArgs.customParams, object : ServiceAgreementDialog.Callback {
                        override fun onAgree() {
                            binding.talnenixVip_IvVipProtocolAgreement3.setSelected(!binding.talnenixVip_IvVipProtocolAgreement3.isSelected())
                            if (binding.talnenixVip_IvVipProtocolAgreement3.isSelected()) binding.talnenixVip_IvVipProtocolAgreement3.setText(R.string.talnenix_checkMarkBold) else binding.talnenixVip_IvVipProtocolAgreement3.text = ""
                            handlePurchaseClick(b)
                        }
                        override fun onDismiss() { Logger2.debug("", "") }
                    }).show()
                }
            } else { showAgreementTip() }
            return
        }
        if (isSpecialLayout && !binding.talnenixVip_IvVipProtocolAgreement4.isSelected() && b.checkBox.mustCheck) {
            showAgreementTip()
            return
        }
        if (AccountsBaseUtil.isLoggedIn()) startPurchase(b) else requestLogin()
    }

    /**
     * Only when the login flow reports that a refresh is needed does it refetch products, notify
     * listeners and check whether the function is already usable.
     */
    private fun requestLogin() {
        getActivityIfAlive()?.let { activity -> AccountsBaseUtil.loginIfNeed(selectedProduct, windowConfig.vipWindowCallback, activity) { shouldRefresh -> if (shouldRefresh) {
            fetchProductsForRefresh(); callback?.onShow(); windowConfig.vipWindowCallback?.onPayFinished(selectedProduct); checkUserFunction()
        } } }
    }

    /**
     * A true result means the function can now be used, so the dialog dismisses and reports onHide
     * and onCancel; failures are ignored.
     */
    private fun checkUserFunction() {
        windowConfig.vipWindowCallback?.onPayFinished(selectedProduct)
        TalneNix.functionUserCheck(windowConfig.appId, windowConfig.functionModel.functionCode, windowConfig.functionModel.functionCount, object : TalneNix.ResultCallback<ConsumeData> {
            override fun onFailure(error: ApiError) {}
            override fun onSuccess(requestBody: ConsumeData) {
                if (requestBody.result) { DialogAnimationHelper.animateDismiss(binding.backgroundView, binding.backgroundView2, this@MDSubDialogFragment); callback?.onHide(); windowConfig.vipWindowCallback?.onCancel() }
            }
        })
    }

    /**
     * The default argument is read from SubscriptionStateManager at each call. Logged in shows a
     * circle-cropped avatar; logged out shows the login tip and hides the avatar parts. An empty
     * or null screen name falls back to the click-to-login string.
     */
    fun updateUserView(vipInfo: VipInfoByEntranceData? = SubscriptionStateManager.vip) {
        val isLoggedIn = AccountsBaseUtil.isLoggedIn()
        if (isLoggedIn) {
            ViewUtils.showView(binding.avatar)
            Glide.with(binding.avatar).load(AccountsBaseUtil.getAvatar()).transform(MultiTransformation(CenterCrop(), CircleCrop())).into(binding.avatar)
            ViewUtils.hideView(binding.loginTip); ViewUtils.hideView(binding.loginTipIcon)
        } else {
            ViewUtils.showView(binding.loginTip); ViewUtils.hideView(binding.avatar); ViewUtils.hideView(binding.avatarFrame); ViewUtils.hideView(binding.avatarBadge)
        }
        var name: CharSequence? = AccountsBaseUtil.getScreenName()
        if (name.isNullOrEmpty()) name = ResourceHelper.getString(R.string.talnenix_vip__dialog_click_login)
        binding.userName.text = name; binding.userName.requestLayout()
        binding.vipInfo.text = VipSubTextFormatter.getVipStatusText(vipInfo)
    }
}
