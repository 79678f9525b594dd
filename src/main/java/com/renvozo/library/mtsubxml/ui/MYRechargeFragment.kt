package com.renvozo.library.mtsubxml.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.util.set
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.model.ApiError
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import app.vip.lib.core.model.VirtualCurrencyBalance
import log.core.PointReporter
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData
import app.subscription.listener.VipSubPayApiHelper
import app.vip.util.getCurrency
import app.vip.util.getOriginalPrice
import app.vip.util.getPriceUnit
import app.text.span.ScrollAwareLinkMovementMethod
import app.talnenix.ui.util.AppLifecycleRegistry
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.FrameCache
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.SubDialogHelper
import app.talnenix.ui.util.SubLayoutHelper
import app.talnenix.ui.util.VipSubTextFormatter
import app.talnenix.ui.util.ViewUtils
import app.talnenix.ui.util.getActivityIfAlive
import app.vip.horizontal.IabRechargeItemHolder
import app.vip.horizontal.RechargeItemViewHolder
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewAdapter
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.databinding.TalnenixMyRechargeBinding
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.GradientStrokeLayout
import java.util.concurrent.ConcurrentHashMap

class MYRechargeFragment : BaseVipSubDialogFragment(), View.OnClickListener,
    BaseRecyclerViewAdapter.GlobalEventListener {

    private var binding: TalnenixMyRechargeBinding? = null
    private var linkMovementMethod: ScrollAwareLinkMovementMethod? = null

    private var rechargeCallback: RechargeCallback? = null
    private var payListener: PayListener? = null

    private val fragmentTag = "MYRechargeFragment"
    private var viewHolderClasses: SparseArray<Class<out BaseViewHolderHandler<out Any>>> =
        SparseArray()

    private val viewType = 1
    private var adapter: BaseRecyclerViewAdapter = BaseRecyclerViewAdapter()
    private val rechargeItems = ArrayList<RecyclerViewData<out Any>>(8)
    private var windowConfig: TalneNixWindowConfigForServe = TalneNixWindowConfigForServe()
    private var meidouBalance: Int = 0
    var productList: ProductListData = ProductListData()
    private var userId: Long = -1
    private var rechargeTitle: String = ""
    private var bizCode: String = ""
    private var transferData = ConcurrentHashMap<String, String>(16)
    private var staticsParams = ConcurrentHashMap<String, String>(16)

    var selectedPayLayout: LinearLayoutCompat? = null
    var selectedPriceLayout: GradientStrokeLayout? = null

    /** 当前选择的商品项*/
    private var selectedProduct: ProductListData.ListData = ProductListData.ListData()

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = TalnenixMyRechargeBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    // 封装打点参数
    private fun fillPointArgs() {
        staticsParams["half_window_type"] = "3"
        staticsParams["material_id"] = windowConfig.pointArgs.materialId
        staticsParams["model_id"] = windowConfig.pointArgs.modelId
        staticsParams["function_id"] = windowConfig.pointArgs.functionId
        staticsParams["source"] = windowConfig.pointArgs.source.toString()
        staticsParams["touch_type"] = windowConfig.pointArgs.touch.toString()
        staticsParams["location"] = windowConfig.pointArgs.location.toString()
        staticsParams["activity"] = windowConfig.pointArgs.activity
        windowConfig.pointArgs.customParams.forEach {
            staticsParams[it.key] = it.value
        }
    }


    /**
     * Throws outside the view's lifetime, between createContentView and view destruction.
     */
    private val requireBinding get() = binding!!

    /**
     * 获取带滚动支持的链接移动方式。
     */
    private fun getLinkMovementMethod(): LinkMovementMethod {
        // Created once and reused on each text update.
        return linkMovementMethod ?: ScrollAwareLinkMovementMethod().also {
            linkMovementMethod = it
        }
    }

    /**
     * 创建服务链接 Span。
     */
    private fun createServiceLinkSpan(
        context: Context,
        product: ProductListData.ListData,
    ): ClickableSpan {
        return ServiceLinkSpan(context, this, product)
    }

    /**
     * 创建高亮 Span。
     */
    private fun createHighlightSpan(context: Context): ForegroundColorSpan {
        val highlightColor = ResourceHelper.resolveColor(
            context,
            R.attr.talnenix_color_contentMeidouLink,
        )
        return ForegroundColorSpan(highlightColor)
    }

    // 更新协议文本
    private fun updateAgreementText(product: ProductListData.ListData) {
        // Overseas shows the price text with the original price as a link. Domestic shows only
        // assistDesc.
        if (!AppConfig.isDomestic()) {
            val originPrice = product.getOriginalPrice()
            // A non-empty assistDesc is joined to the price text after a comma.
            val assistDesc = if (product.assistDesc.length > 0) {
                ",${product.assistDesc}"
            } else {
                ""
            }
            val fullText = VipSubTextFormatter.getProductPriceText(product) + assistDesc
            val targetWord = originPrice
            val spannableString = SpannableStringBuilder(fullText)
            // indexOf gives -1 when the original price is not in the text. The check below then
            // skips both spans and the plain text is still shown.
            val start: Int = fullText.indexOf(targetWord, startIndex = 0, ignoreCase = false)
            binding!!.tvAgreement.apply {
                // 避免越界崩溃
                if (start >= 0 && start + targetWord.length <= spannableString.length) {
                    // Both spans cover the same range, so the link text has the highlight color.
                    // With EXCLUSIVE_INCLUSIVE, text inserted at the end of the range also takes
                    // the spans.
                    spannableString.setSpan(
                        createHighlightSpan(context),
                        start,
                        start + targetWord.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                    )
                    spannableString.setSpan(
                        createServiceLinkSpan(context, product),
                        start,
                        start + targetWord.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                    )
                }
                text = spannableString
                // The view keeps its scroll offset when the text changes on a new selection, so it
                // is moved back to the top.
                scrollTo(0, 0)
                // The movement method is needed for the ClickableSpan to get taps.
                movementMethod = getLinkMovementMethod()
                ViewUtils.showView(this)
            }
        } else {
            requireBinding.tvAgreement.let {
                if (product.assistDesc.isEmpty()) {
                    // INVISIBLE keeps the row's space, so the layout does not jump between
                    // products with and without assistDesc.
                    it.visibility = View.INVISIBLE
                } else {
                    it.visibility = View.VISIBLE
                    it.text = product.assistDesc
                }
            }
        }
    }

    /**
     * 更新价格信息和协议文本。
     */
    private fun updatePriceInfo(product: ProductListData.ListData) {
        binding!!.tvPriceUnit.text = product.getPriceUnit()

        binding!!.tvCurrency.apply {
            val currency = product.getCurrency()
            text = currency
            // The currency view is gone when the currency is null or empty.
            ViewUtils.setVisibleOrGone(this, !currency.isNullOrEmpty())
        }

        updateAgreementText(product)
    }

    /**
     * 拉取美豆商品，有商品时显示兑换弹窗。
     */
    fun showRechargeDialog(
        activity: FragmentActivity,
        config: TalneNixWindowConfigForServe,
        callback: RechargeCallback,
        bizCode: String,
        userId: Long,
        rechargeTitle: String,
        meidouBalance: Int,
        payListener: PayListener?,
    ) {
        TalneNix.apply {
            setCustomLoadingCallback(AppLifecycleRegistry.getLoadingCallback())
            setUserIdAccessToken(AccountsBaseUtil.accessToken)
        }
        // The theme id goes into the arguments before show() so it is there when the dialog is
        // created.
        val dialogArguments = Bundle().apply {
            putInt("key_theme", config.themePathInt)
        }
        arguments = dialogArguments
        // These fields are set before the product request, because onViewCreated reads them once
        // the dialog is shown.
        this.rechargeCallback = callback
        this.payListener = payListener
        this.windowConfig = config
        this.userId = userId
        this.bizCode = bizCode
        this.rechargeTitle = rechargeTitle
        this.meidouBalance = meidouBalance
        // Only a non-empty list shows the dialog. An empty list only reports event "4", and a
        // failed request does nothing, so in both cases the callbacks never get onShown or
        // onDismissed.
        TalneNix.getMeiDouEntranceProducts(
            userId,
            bizCode,
            object : TalneNix.ResultCallback<ProductListData> {
                override fun onSuccess(body: ProductListData) {

                    productList = body
                    if (productList.products.isEmpty()) {
                        PointReporter.reportShowFailed(
                            userId.toString(),
                            config.appScene,
                            config.callerType,
                            "4"
                        )
                    } else {
                        show(activity.supportFragmentManager, fragmentTag)
                    }
                }

                override fun onFailure(error: ApiError) {
                }
            },
            true
        )
    }

    /**
     * 点击支付：上报打点并发起支付。
     */
    private fun onPayClick(listData: ProductListData.ListData) {
        // product_type and product_id stay in staticsParams after the click. The later price-click
        // and pay events carry the last paid product.
        staticsParams["product_type"] = "4"
        staticsParams["product_id"] = listData.productId
        // Merges the point params into transferData, so the pay request carries the same keys as
        // the reported event.
        transferData.putAll(staticsParams)
        PointReporter.trackEvent(
            "vip_halfwindow_pay_click",
            customParams = staticsParams
        )
        // Pay is skipped when the activity is gone. The success path checks again because the
        // result arrives later.
        getActivityIfAlive()?.let { activity ->
            VipSubPayApiHelper.doPay(
                VipSubPayApiHelper.PayArgs(
                    activity,
                    listData,
                    staticsParams,
                    transferData,
                    windowConfig,
                ), object : TalneNix.ResultCallback<ProgressCheckData> {
                    // A pay failure reaches both listeners but leaves the dialog open.
                    override fun onFailure(error: ApiError) {
                        rechargeCallback?.onError(error)
                        payListener?.onError(error)
                    }

                    override fun onSuccess(result: ProgressCheckData) {
                        getActivityIfAlive()?.let {
                            SubDialogHelper.showRedeemSuccessDialog(
                                it,
                                windowConfig.themePathInt,
                                windowConfig.payDialogOkCountDown,
                                windowConfig.alertBackgroundImage,
                                windowConfig.mdBackgroundImage,
                                getString(R.string.talnenix_vip__fragment_md_recharge_ok),
                                PayResultCallback(
                                    this@MYRechargeFragment,
                                    result
                                )
                            )
                        }
                    }
                },
                hasCertificationPer = false,
                autoRetry = true
            )
        }
    }

    /**
     * 处理全局事件。
     */
    override fun onEvent(
        type: Int,
        position: Int,
        holder: RecyclerViewData<out Any>,
        payload: Any?,
    ): Boolean {
        // Only event type 1 whose data is a ListData is handled. Every event, handled or not,
        // returns true.
        if (type == 1 && holder.getData<Any?>() is ProductListData.ListData
        ) {
            val productInfo = holder.getData<ProductListData.ListData?>()!!
            selectedProduct = productInfo
            PointReporter.trackEvent(
                "vip_recharge_halfwindow_price_click",
                productId = selectedProduct.productId,
                customParams = staticsParams
            )
            // Price, currency and agreement text follow the tapped product before the highlight
            // moves.
            updatePriceInfo(selectedProduct)
            //处理商品选中
            if (payload is GradientStrokeLayout) {
                // The previous price card loses its selected look and secondary price color, then
                // the new card becomes the one to reset next time.
                selectedPriceLayout?.apply {
                    isSelected = false
                    setStrokeWidth(DensityUtils.dpToPx(1.toFloat()))
                    setStrokeModel(1)
                    findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_product_total_price)?.let {
                        it.setTextColor(
                            ResourceHelper.resolveColor(
                                it.context,
                                R.attr.talnenix_color_contentPricePackageSecondary
                            )
                        )
                    }
                }
                selectedPriceLayout = payload
            }
            //处理带勾选框的条目选中
            if (payload is LinearLayoutCompat) {
                // The previous checkbox row is unticked by clearing its icon text and selected
                // state.
                selectedPayLayout?.apply {
                    isSelected = false
                    findViewById<FontIconView>(R.id.talnenix_md_scart_item_checkbox)?.let {
                        it.text = null
                        it.isSelected = false
                    }
                }
                selectedPayLayout = payload
            }


        }
        return true
    }

    override fun onClick(view: View?) {
        view ?: return
        when (view.id) {
            // The close button and the mask outside the content both dismiss.
            R.id.talnenix_vip__iv_vip_sub_close -> dismiss()

            R.id.talnenix_vip__ll_vip_sub_product_submit -> {
                onPayClick(selectedProduct)
            }

            R.id.talnenix_md_scart_main_container_rl -> {
                dismiss()
            }
        }
    }

    /**
     * Both listeners are told on every destroy, whether the dialog was closed, paid or dismissed
     * by the system.
     */
    override fun onDestroy() {
        super.onDestroy()
        rechargeCallback?.onDismissed()
        payListener?.onDismissed()
    }


    /**
     * 初始化视图和数据格式化。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ResourceHelper.resolveColor(
                    activity,
                    R.attr.talnenix_color_backgroundMaskOverlay
                )
            )
        )
        val isDomestic = AppConfig.isDomestic()

        binding!!.submitButton.setOnClickListener(this)
        binding!!.closeButton.setOnClickListener(this)
        binding!!.maskContainer.setOnClickListener(this)
        var maxContentWidth = 0F
        var maxExplainWidth = 0F
        if (!isDomestic) {
            // The holder class is registered under viewType, the same type given to every item
            // below. Overseas uses a horizontal list with 16dp item spacing, domestic a vertical
            // one.
            viewHolderClasses[viewType] =
                RechargeItemViewHolder::class.java as Class<out BaseViewHolderHandler<out Any>>?
            binding!!.domesticLayout.visibility = View.GONE
            binding!!.overseasLayout.visibility = View.VISIBLE
            binding!!.domesticExtraLayout.visibility = View.GONE
            binding!!.rvProducts.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            binding!!.rvProducts.addItemDecoration(
                VipSubItemDecoration(
                    DensityUtils.dpToPx(16f),
                    DensityUtils.dpToPx(0f),
                    true
                )
            )
        } else {
            binding!!.overseasLayout.visibility = View.GONE
            binding!!.domesticLayout.visibility = View.VISIBLE
            viewHolderClasses[viewType] =
                IabRechargeItemHolder::class.java as Class<out BaseViewHolderHandler<out Any>>?
            binding!!.rvProducts.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            binding!!.domesticExtraLayout.visibility = View.VISIBLE
            binding!!.contentLayout.apply {
                setBackgroundResource(R.drawable.talnenix_md_bg_sub)
            }
        }
        adapter.apply {
            setViewMode(
                themeResId
            )

            setIcon(windowConfig.meidouIcon)
            setHolderClasses(viewHolderClasses)
            setGlobalEventListener(this@MYRechargeFragment)
            setItems(rechargeItems)
        }
        // The copies replace the maps on every view creation. fillPointArgs then overwrites the
        // fixed keys on top of the caller's custom params. ConcurrentHashMap rejects null keys and
        // values, so a null in these maps throws.
        transferData = ConcurrentHashMap(windowConfig.pointArgs.transferData)
        staticsParams = ConcurrentHashMap(windowConfig.pointArgs.customParams)
        fillPointArgs()
        rechargeCallback?.onShown()

        PointReporter.trackEvent(
            "vip_halfwindow_exp",
            customParams = staticsParams
        )

        // Each product reports its own exposure event and is added as one item. rechargeItems is
        // the list handed to the adapter above.
        productList.products.forEachIndexed { index, i ->
            PointReporter.trackEvent(
                "vip_recharge_halfwindow_price_exp",
                productId = i.productId,
                customParams = staticsParams
            )
            rechargeItems.add(
                RecyclerViewData(
                    i,
                    viewType
                )
            )
        }
        // More than 6 domestic products fix the list height at 390dp, so the list scrolls instead
        // of growing.
        if (productList.products.size > 6 && AppConfig.isDomestic()) {
            val params: ViewGroup.LayoutParams =
                binding!!.rvProducts.layoutParams as ViewGroup.LayoutParams
            params.height = DensityUtils.dpToPxInt(390)
        }
        binding!!.rvProducts.adapter = adapter

        binding!!.tvMeidouCount.text = meidouBalance.toString()

        binding!!.tvTitle.text = rechargeTitle
        FrameCache.loadImageFromView(windowConfig.headBackgroundImageForMYWindows, binding!!.talnenixMdScartMainHeadBg)
        //处理美豆余额
        TalneNix.getVirtualCurrencyBalance(userId, object :
            TalneNix.ResultCallback<VirtualCurrencyBalance> {
            override fun onSuccess(result: VirtualCurrencyBalance) {
                // The format string takes the balance as its argument. If the request fails, the
                // view keeps its previous text.
                binding!!.tvCreditsLeft.text = String.format(
                    ResourceHelper.getString(R.string.talnenix_credits_left),
                    result.balance
                )
            }

            override fun onFailure(error: ApiError) {
            }
        })
        for ((index, i) in productList.products.withIndex()) {
            val explain = i.bottomExplain?.explain

            if (!explain.isNullOrEmpty()) {
                val width = SubLayoutHelper.measureTextWidth(explain)
                if (maxExplainWidth < width) {
                    maxExplainWidth = width
                }
            }

            val content = i.checkBox.content

            if (!content.isEmpty()) {
                val width = SubLayoutHelper.measureTextWidth(content)
                if (maxContentWidth < width) {
                    maxContentWidth = width
                }
            }
        }
    }

    class PayResultCallback(
        private val fragment: MYRechargeFragment,
        private val payResult: ProgressCheckData
    ) : SubDialogHelper.ButtonClick {
        /**
         * The confirm button of the success dialog dismisses this fragment first, then reports the
         * result to both listeners, then asks the window callback to retry.
         */
        override fun onClick() {
            fragment.apply {
                dismiss()
                rechargeCallback?.onPaySuccess(payResult)
                payListener?.onPaySuccess(payResult)
                windowConfig.vipWindowCallback?.onRetry()
            }
        }
    }

    class ServiceLinkSpan(
        private val context: Context,
        private val fragment: MYRechargeFragment,
        private val product: ProductListData.ListData,
    ) : ClickableSpan() {
        override fun onClick(view: View) {
            // Fast repeat taps are dropped, so the page opens once.
            if (!ClickThrottle.isFastClick()) {
                // Opens the product's checkBox url with the service title.
                SubSimpleWebActivity.launch(
                    context,
                    fragment.windowConfig.themePathInt,
                    product.checkBox.url,
                    false,
                    fragment.getString(R.string.talnenix_vip__vip_sub_vip_join_dialog_service),
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Turns off the default link underline. The color comes from the highlight span.
            ds.isUnderlineText = false
        }
    }

    /**
     * Every method must be implemented, unlike RechargeCallback.
     */
    interface PayListener {
        /**
         * 支付成功时调用。
         */
        fun onPaySuccess(result: ProgressCheckData)

        /**
         * 弹窗销毁时调用。
         */
        fun onDismissed()

        fun onError(error: ApiError)
    }

    /**
     * All methods have empty defaults, so callers override only what they need.
     */
    interface RechargeCallback {
        /**
         * 弹窗显示时调用。
         */
        fun onShown() {
        }

        /**
         * 支付成功时调用。
         */
        fun onPaySuccess(result: ProgressCheckData) {
        }

        /**
         * 弹窗销毁时调用。
         */
        fun onDismissed() {
        }

        fun onError(error: ApiError) {
        }
    }
}
