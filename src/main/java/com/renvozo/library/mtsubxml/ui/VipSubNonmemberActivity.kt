/*
 * Shows a half-screen subscription purchase page for non-members and runs the flow from loading
 * products to paying for one. Launcher.launch shows a loading dialog and requests the product
 * groups. On success it stores the first group's products and the window config in companion
 * fields and starts the activity, which has no extras; onCreate reads those fields to build the
 * product list, size views and request banners. Item events reach onEvent, which updates
 * selectedProduct and the price text, and the submit button passes that product to submitOrder and
 * then to payment. Analytics events are reported at exposure, price click, switch change, pay
 * click and close.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.subscription.bridge.config.AppConfig
import app.billing.model.ApiError
import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import app.billing.model.ProductListData.ListData
import app.billing.model.ProductListsData
import app.billing.model.ProgressCheckData
import app.billing.model.VipInfoByEntranceData
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.SubLayoutHelper
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.VipSubDialogManager
import app.talnenix.ui.util.ViewUtils
import app.subscription.listener.CombinedListener
import app.subscription.listener.FlowListener
import app.subscription.listener.VipSubBanner
import app.subscription.listener.VipSubPayApiHelper
import app.vip.horizontal.HorizontalProductItem
import app.vip.util.getCurrency
import app.vip.util.getFirstItem
import app.vip.util.getFirstItemCount
import app.vip.util.getPriceUnit
import app.vip.util.getProductName
import app.vip.util.getStatusCode
import app.vip.util.getType
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewAdapter
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.databinding.TalnenixVipActivityVipSubNonmerberBinding
import com.renvozo.library.mtsubxml.widget.GradientStrokeLayout
import com.renvozo.library.mtsubxml.widget.MarqueeTextView
import log.core.Logger2
import log.core.PointReporter
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil

/**
 * Listens for clicks on its own submit, close and contact views and receives item events from the
 * product adapter through onEvent.
 */
class VipSubNonmemberActivity : BaseCompatActivity(), View.OnClickListener,
    BaseRecyclerViewAdapter.GlobalEventListener {

    /**
     * Set only in initView, which runs only when a config exists, so every view access goes
     * through a safe call and does nothing before inflation.
     */
    private var binding: TalnenixVipActivityVipSubNonmerberBinding? = null

    /**
     * Created only when the marketing request returns a non-empty banner list; the pause, resume
     * and destroy lifecycle calls are forwarded to it.
     */
    private var bannerView: VipSubFragmentPartOfBannerView? = null

    /**
     * The item layout last recorded as selected; it starts null, so the first tap has no earlier
     * layout to reset.
     */
    private var selectedLayout: GradientStrokeLayout? = null

    /**
     * Maps view type 1 to HorizontalProductItem, and every item built in initView uses type 1.
     */
    private var viewTypes = SparseArray<Class<out BaseViewHolderHandler<out Any>>>()
    private var items = ArrayList<RecyclerViewData<*>>(8)

    // 构造全量参数
    private var subParams: ConcurrentHashMap<String, String> = ConcurrentHashMap(16)
    /**
     * Filled from subParams in submitOrder. Neither map is cleared between submits, so a key put
     * by an earlier purchase stays unless a later one overwrites it.
     */
    private var mergedParams: ConcurrentHashMap<String, String> = ConcurrentHashMap(16)

    private var adapter = BaseRecyclerViewAdapter()

    /**
     * An empty ListData until an item event replaces it; a submit before any selection passes this
     * empty instance to submitOrder.
     */
    private var selectedProduct: ListData = ListData()

    /**
     * Holds the state that launch and LaunchCallback set and that the activity instance reads,
     * because the started Intent carries no data.
     */
    companion object Launcher {
        // Assigned only in LaunchCallback.onSuccess, right before startActivity, and never reset
        // in this class, so it keeps the last launched config.
        private var serveConfig: TalneNixWindowConfigForServe? = null
        // Replaced with the products of the first returned group on each successful launch
        // request.
        private var productList: ProductListData = ProductListData()

        // Reassigned on every launch, even to null. It gets onFail on a request or payment error,
        // onResult on payment success and onCancel whenever the activity is destroyed.
        private var dialogCallback: FlowListener? = null

        // 是否购买成功后关闭半屏页：默认支付成功后半屏页关闭
        private var finishAfterPurchase = true

        // Shows a loading dialog themed by themePathInt, then requests the products for the
        // entrance; LaunchCallback.onFinish hides that dialog.
        fun launch(
            activity: FragmentActivity,
            subWindowConfig: TalneNixWindowConfigForServe,
            finishAfterPurchase: Boolean = true,
            callback: FlowListener? = null
        ) {
            // Stored before the request starts so that LaunchCallback.onError and the payment
            // callbacks can reach it through the companion.
            dialogCallback = callback
            VipSubNonmemberActivity.finishAfterPurchase = finishAfterPurchase
            LoadingDialogHelper.showLoading(activity, subWindowConfig.themePathInt)

            VipSubApiHelper.getEntranceProductsGroup(
                subWindowConfig.appId,
                subWindowConfig.entranceBizCode,
                subWindowConfig.vipGroupId,
                AppConfig.isDomestic(),
                LaunchCallback(activity, subWindowConfig)
            )
        }

        // Turns the product request result into either starting the activity or reporting the
        // error.
        private class LaunchCallback(
            private val activity: FragmentActivity,
            private val serve: TalneNixWindowConfigForServe
        ) : CombinedListener<ProductListsData> {
            override fun onFinish() {
                LoadingDialogHelper.hideLoading()
            }

            override fun onSuccess(requestBody: ProductListsData) {
                // Only the first group's products are used. When no group comes back, the activity
                // is not started and a show-failed event is reported instead.
                if(requestBody.productList.isNotEmpty()){
                    productList = ProductListData(requestBody.productList[0].products)
                    val intent = Intent(activity, VipSubNonmemberActivity::class.java)
                    // Must be set before startActivity, because onCreate and onResume read this
                    // field and onResume finishes the page when it is null.
                    serveConfig = serve
                    // Writes into the config's own customParams map, so every later event that
                    // passes or copies that map carries half_window_type.
                    serveConfig?.pointArgs?.customParams?.put("half_window_type", 0.toString())
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.talnenix_activity_open, 0)
                }else{
                    PointReporter.reportShowFailed(serve.appId.toString(), serve.appScene, serve.callerType, "5")
                }
            }

            /**
             * Reports the failure to both callbacks. In the PRE environment it shows the raw
             * message and code; otherwise it shows a network-error dialog for any code except
             * "20014".
             */
            override fun onError(error: ApiError) {
                dialogCallback?.onFail()
                Logger2.debug("VipSubDialogFragment", "show getEntranceSubProductListByBizCode fail:$error")
                serve.vipWindowCallback?.onBack()
                if (AppConfig.currentApiEnvironment() == TalneNixAppOptions.ApiEnvironment.PRE)
                {
                    VipSubDialogManager.showMessage(
                        serve.themePathInt,
                        "errorMsg:" + error.message + ",errorCode:" + error.code,
                        activity
                    )
                }else
                {
                    if (error.code != "20014"){
                        VipSubDialogManager.showLoading(serve.themePathInt, R.string.talnenix_vip__vip_sub_network_error, activity)
                    }
                }
            }
        }

    }

    /**
     * Used by the resume-purchase click: when that call succeeds, VIP info is queried again so
     * PostSubmitCallback can decide whether to close.
     */
    class SubmitCallback(private val serve: TalneNixWindowConfigForServe, private val activity: VipSubNonmemberActivity) :
        VipSubApiHelper.VipSubResultListener {
        override fun onSuccess() {
            VipSubApiHelper.getVipInfo(
                serve.appId,
                serve.vipGroupId,
                PostSubmitCallback(activity),
                serve.entranceBizCode
            )
        }
    }

    /**
     * Closes the page only when the refreshed info says the user is now a VIP.
     */
    class PostSubmitCallback(private val activity: VipSubNonmemberActivity) : CombinedListener<VipInfoByEntranceData> {
        override fun onSuccess(requestBody: VipInfoByEntranceData) {
            super.onSuccess(requestBody)
            if (requestBody.vipInfo.isVip){
                // The delayed runnable reaches the activity only through this weak reference, so
                // if the activity has been collected by then nothing happens. No close is
                // scheduled when binding is null.
                val ref: WeakReference<VipSubNonmemberActivity> = WeakReference(activity)
                activity.binding?.resumeBuyLayout?.postDelayed({
                    val activity: VipSubNonmemberActivity? = ref.get()
                    activity?.finish()
                    activity?.overridePendingTransition(0, R.anim.talnenix_activity_close)
                }, 1000)
            }
        }
    }

    /**
     * Maps the payment outcome onto dialogCallback and vipWindowCallback, keeping the product so
     * both listeners learn which one was bought.
     */
    class PaymentCallback(
        private val product: ListData,
        private val serve: TalneNixWindowConfigForServe,
        private val activity: VipSubNonmemberActivity
    ) : TalneNix.ResultCallback<ProgressCheckData> {
        override fun onSuccess(requestBody: ProgressCheckData) {
            dialogCallback?.onResult(requestBody,product)
            serve.vipWindowCallback?.onPayResult(PayResultData2(true, true), product)
            // When launch was called with finishAfterPurchase false, the page stays open after a
            // successful payment.
            if (finishAfterPurchase){
                activity.finish()
                activity.overridePendingTransition(0, R.anim.talnenix_activity_close)
            }
        }

        override fun onFailure(error: ApiError) {
            dialogCallback?.onFail()
            // The error travels inside the result object as errorData, and the page stays open.
            val agreement = PayResultData2(false, false)
            agreement.errorData = error
            serve.vipWindowCallback?.onPayResult(agreement, product)
        }
    }

    /**
     * The no-title feature is requested before super.onCreate and before initView calls
     * setContentView, since window features cannot be requested once content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val actionBar = supportActionBar
        actionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onCreate(savedInstanceState)
        // The theme is applied before initView inflates the layout so that the themed attributes
        // resolve. Without a config, no view is built and onResume then finishes the page.
        serveConfig?.let {
            setTheme(it.themePathInt)
            initView()
        }
        reportHalfWindowExposure()
    }

    /**
     * Runs on every close path, including after a successful purchase, so dialogCallback always
     * ends with onCancel and vipWindowCallback with onBack.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerView?.onDestroy()
        dialogCallback?.onCancel()
        serveConfig?.let {
            it.vipWindowCallback?.onBack()
            // Passes the config's customParams map itself rather than a copy, so it includes keys
            // that submitOrder added, such as subscription_promotion_type.
            PointReporter.trackEvent("vip_halfwindow_close", customParams = it.pointArgs.customParams)
        }
        VipSubDialogManager.clear()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.onPause()
    }

    /**
     * Finishes when no config was stored, for example when the activity is started without going
     * through launch.
     */
    override fun onResume() {
        super.onResume()
        if (serveConfig == null) {
            finish()
        }
        bannerView?.onResume()
    }

    /**
     * Fills the submit button title with the price unit and the protocol text with the product
     * name. The currency subtitle is posted with a 1 ms delay, so it is set on a later pass of the
     * main loop.
     */
    private fun bindPrice(product: ListData) {
        binding?.submitTitleText?.text = product.getPriceUnit()
        binding?.protocolAgreementText?.text = product.getProductName()
        val submitSubtitleText: MarqueeTextView? = binding?.submitSubtitleText
        submitSubtitleText?.let {
            it.postDelayed({
                bindSubtitle(product, it)
            }, 1)
        }
    }

    /**
     * Builds the product list, sizes the list and protocol text from the product data, binds the
     * footer and requests banners, so it needs serveConfig and productList to be set first.
     */
    private fun initView() {
        binding = TalnenixVipActivityVipSubNonmerberBinding.inflate(layoutInflater)
        binding?.let { setContentView(it.root) }

        viewTypes.put(1, HorizontalProductItem::class.java)
        serveConfig?.themePathInt?.let {
            adapter.viewMode = it
        }
        adapter.holderClasses = viewTypes
        adapter.globalEventListener = this
        var mostWidthByTitle = 0f
        var isActivity = false
        // Each product becomes a type-1 item and reports its exposure. The loop also measures the
        // widest product name at the protocol text's size and sets isActivity if any product has a
        // combinationProduct.
        productList.data.forEachIndexed { index, product ->
            items.add(RecyclerViewData<ListData>(product, 1))
            reportPriceExposure(product,index)

            binding?.let {
                val s: Float = SubLayoutHelper.measureTextWidthWithSize(
                    product.getProductName(),
                    it.protocolAgreementText.textSize
                )

                if (mostWidthByTitle < s) {
                    mostWidthByTitle = s
                }
            }
            if (product.combinationProduct != null) {
                isActivity = true
            }
        }

        binding?.nonmemberRecyclerView?.let { list ->
            //根据商品数量和是否有活动商品确定列表高度
            var listHeight: Int
            // Height follows product count and whether any product has a combination, plus 4dp.
            // For example, 2 plain products give 184+4=188dp, 3 with a combination give
            // 276+8+4=288dp, and 4 or more give 319+4=323dp either way. An empty list takes the
            // first branch.
            if (productList.data.size < 3 && !isActivity) {
                listHeight = DensityUtils.dpToPx(184)
            } else if (productList.data.size < 3 && isActivity) {
                listHeight = DensityUtils.dpToPx(234)
            } else if (productList.data.size == 3 && isActivity) {
                listHeight = DensityUtils.dpToPx(276) + DensityUtils.dpToPx(8)
            } else if (productList.data.size == 3 && !isActivity){
                listHeight = DensityUtils.dpToPx(226) + DensityUtils.dpToPx(8)
            } else {
                listHeight = DensityUtils.dpToPx(319)
            }
            listHeight += DensityUtils.dpToPx(4)
            val layoutParams: LinearLayoutCompat.LayoutParams =
                list.layoutParams as LinearLayoutCompat.LayoutParams
            layoutParams.height = listHeight
        }

        binding?.protocolAgreementText?.let { view->
            //最长的文案
            Logger2.debug(
                "talnenixVipTvVipProtocolAgreement",
                "talnenixVipTvVipProtocolAgreement:: "
                        + ceil((mostWidthByTitle / (getScreenWidth(view) - DensityUtils.dpToPx(40)).toFloat()))
                    .toInt()
            )

            // Estimates the lines needed for the widest name across the screen width less 40dp.
            // For example, 900px of text with a 1080px screen at density 3 (40dp = 120px) gives
            // ceil(900/960) = 1.
            var lineCount: Int =
                ceil((mostWidthByTitle / (getScreenWidth(view) - DensityUtils.dpToPx(40)).toFloat()))
                    .toInt()

            val perHeight = view.lineHeight
            // This equals (2 × lineCount − 1) line heights: 1 line gives one height and 2 lines
            // give three. With no products, lineCount is 0 and the result is minus one line
            // height.
            val allHeight = lineCount * perHeight + (lineCount - 1) * perHeight
            view.height = allHeight + DensityUtils.dpToPx(2)
        }

        // The items are assigned after the loop above has filled them, then the adapter is
        // attached with a vertical layout manager.
        adapter.items = items
        binding?.nonmemberRecyclerView?.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        binding?.nonmemberRecyclerView?.setAdapter(adapter)

        //处理价格区间之间的距离
        binding?.nonmemberRecyclerView?.addItemDecoration(
            VipSubItemHorizontalDecoration(
                DensityUtils.dpToPx(
                    0f
                ), DensityUtils.dpToPx(12f), false
            )
        )

        //设置页脚样式
        binding?.flexBoxLayout?.let {
            // Footer links are bound only when a config exists, and the config's window callback
            // is passed to them.
            serveConfig?.let { config ->
                it.bindFooterLinks(
                    this,
                    it,
                    config,
                    config.vipWindowCallback
                )
            }
        }

        serveConfig?.let {
            // Requests marketing banners for the same entrance, app and group as the product
            // request.
            VipSubApiHelper.getMarketingModuleData(
                it.entranceBizCode,
                it.appId,
                it.vipGroupId,
                3,
                object : CombinedListener<List<VipSubBanner>> {
                    override fun onSuccess(requestBody: List<VipSubBanner>) {
                        super.onSuccess(requestBody)

                        binding?.apply {
                            // This return leaves onSuccess, so an empty list creates no banner
                            // view and bannerView stays null.
                            if (requestBody.isEmpty()){
                                return
                            }
                            bannerView =
                                VipSubFragmentPartOfBannerView(
                                    topBannerRecyclerView,
                                    this@VipSubNonmemberActivity,
                                    AppConfig.isDomestic(),
                                    null,
                                    it.vipWindowCallback,
                                    it.pointArgs,
                                    topBannerIndicator
                                )
                            // The indicator gets one cell per returned banner.
                            topBannerIndicator.setCellCount(requestBody.size)

                            //获取底部的高度信息
                            root.post {
                                // Runs in root.post so that the heights are read after layout. It
                                // adds the list, protocol text, submit button and footer heights
                                // plus 8+24+32 = 64dp of fixed spacing.
                                val allLinks =
                                    nonmemberRecyclerView.height +
                                            protocolAgreementText.height +
                                            submitButtonLayout.height +
                                            flexBoxLayout.height +
                                            DensityUtils.dpToPx(8) +
                                            DensityUtils.dpToPx(24) +
                                            DensityUtils.dpToPx(32)

                                //传递高度
                                bannerView?.showBanners(requestBody, 1, allLinks)
                            }
                        }
                    }
                }
            )
        }

        // Gives the navigation bar the theme's primary page background color.
        window.navigationBarColor = ResourceHelper.resolveColor(
            this@VipSubNonmemberActivity,
            R.attr.talnenix_color_backgroundPagePrimary
        )

        //处理关闭和购买逻辑
        binding?.submitButtonLayout?.setOnClickListener(this)
        binding?.closeIcon?.setOnClickListener(this)
        binding?.contactUsText?.setOnClickListener(this)

    }

    /**
     * Event 1 is an item tap whose payload is the item's GradientStrokeLayout. Event 2 means the
     * item's switch was turned on and event 3 means it was turned off. Any other type is ignored,
     * and every call returns true.
     */
    override fun onEvent(eventType: Int, position: Int, data: RecyclerViewData<*>, payload: Any?): Boolean {
        when (eventType) {
            1 -> {
                if (data.data is ListData) {

                    // The tapped product is selected first; the switch checks below may replace it
                    // with its combinationProduct.
                    selectedProduct = data.data as ListData

                    // When the payload is not a GradientStrokeLayout, the selection changes but no
                    // click is reported and the price is not rebound.
                    if (payload is GradientStrokeLayout) {
                        // When a different item is tapped, the previous layout is reset: stroke
                        // width and model go back to 1, price labels take the unselected color,
                        // its switch container background follows its switch, and its checkbox
                        // text is cleared. The payload then becomes selectedLayout.
                        if (selectedLayout != payload) {
                            selectedLayout?.isSelected = false
                            selectedLayout?.setStrokeWidth(1f)
                            selectedLayout?.setStrokeModel(1)
                            //底部月费文字颜色
                            selectedLayout?.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_product_total_price)
                                ?.let { view ->
                                    view.setTextColor(
                                        ResourceHelper.resolveColor(
                                            view.context,
                                            R.attr.talnenix_color_contentPricePackageLabelUnselected
                                        )
                                    )
                                }

                            //自动续订和复选框
                            val curLayout = selectedLayout?.findViewById<GradientStrokeLayout>(R.id.talnenix_vip__sw_vip_sub_product_b_switch_ll)
                            // This container belongs to the previous item, so its background
                            // reflects that item's switch. The check that follows reads the newly
                            // tapped item's switch: when it is off, the item's combinationProduct
                            // is selected.
                            if (curLayout != null){
                                if (curLayout.findViewById<SwitchCompat>(R.id.talnenix_vip__sw_vip_sub_product_b_switch).isChecked) {
                                    curLayout.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page_s)
                                } else {
                                    curLayout.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page)
                                }
                            }

                            //通过开关设置当前选中的数据
                            if (payload.findViewById<GradientStrokeLayout>(R.id.talnenix_vip__sw_vip_sub_product_b_switch_ll)
                                    ?.findViewById<SwitchCompat>(R.id.talnenix_vip__sw_vip_sub_product_b_switch)?.isChecked == false
                            ) {
                                (data.data as ListData).combinationProduct?.let { product ->
                                    selectedProduct = product
                                }
                            }

                            //活动底部价格文字颜色
                            selectedLayout?.findViewById<TextView>(R.id.talnenix_vip__tv_vip_sub_product_total_price2)?.let { view ->
                                view.setTextColor(
                                    ResourceHelper.resolveColor(
                                        view.context,
                                        R.attr.talnenix_color_contentPricePackageLabelUnselected
                                    )
                                )
                            }

                            //活动复选框
                            selectedLayout?.findViewById<TextView>(R.id.talnenix_md_scart_item_checkbox)?.text = ""

                            //记录新选中的布局
                            selectedLayout = payload

                        } else {

                            //自动续订和复选框
                            (payload as GradientStrokeLayout).findViewById<GradientStrokeLayout>(R.id.talnenix_vip__sw_vip_sub_product_b_switch_ll)
                                ?.let { curLayout ->
                                if (curLayout.findViewById<SwitchCompat>(R.id.talnenix_vip__sw_vip_sub_product_b_switch).isChecked) {
                                    // Tapping the already selected item only refreshes its own
                                    // switch background and checks its switch again to choose
                                    // between the product and its combinationProduct.
                                    curLayout.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page_s)
                                } else {
                                    curLayout.setBackgroundResource(R.drawable.talnenix_vip__bg_item_vip_sub_products_background_sw_page)
                                }
                            }

                            //通过开关设置当前选中的数据
                            if (payload.findViewById<GradientStrokeLayout>(R.id.talnenix_vip__sw_vip_sub_product_b_switch_ll)
                                    ?.findViewById<SwitchCompat>(R.id.talnenix_vip__sw_vip_sub_product_b_switch)?.isChecked == false
                            ) {
                                (data.data as ListData).combinationProduct?.let { product ->
                                    selectedProduct = product
                                }
                            }
                        }

                        // Reports the final selection, after any combination swap, with the tapped
                        // position, and then updates the price text.
                        reportPriceClick(selectedProduct, position)

                        bindPrice(selectedProduct)
                    }
                }
            }

            //通过switch选中需要支付的内容
            2 -> {
                // Turning the switch on selects the item's own product and reports the change as
                // "on".
                if (data.data is ListData) {
                    reportSwitchChange(data.data as ListData, true)
                    selectedProduct = data.data as ListData
                    //埋点
                    reportPriceClick(selectedProduct, position)

                    bindPrice(selectedProduct)
                }
            }

            // Turning the switch off selects the item's combinationProduct. When there is none,
            // only the "off" change is reported and the selection and price stay as they were.
            3 -> {
                if (data.data is ListData) {
                    reportSwitchChange(data.data as ListData, false)
                    (data.data as ListData).combinationProduct?.let { product ->

                        selectedProduct = product

                        reportPriceClick(selectedProduct, position)

                        bindPrice(selectedProduct)
                    }
                }
            }
        }
        return true
    }

    /**
     * Uses the full display width in pixels rather than the view's own width.
     */
    private fun getScreenWidth(view: View): Int {
        return view.resources.displayMetrics.widthPixels
    }

    /**
     * Calls onReload on the window callback and then reports the page exposure with a copy of
     * customParams.
     */
    private fun reportHalfWindowExposure() {
        serveConfig?.let {
            it.vipWindowCallback?.onReload()
            PointReporter.trackEvent(
                "vip_halfwindow_exp",
                touchType = it.pointArgs.touch,
                materialId = it.pointArgs.materialId,
                location = it.pointArgs.location,
                functionId = it.pointArgs.functionId,
                source = it.pointArgs.source,
                customParams = HashMap(it.pointArgs.customParams)
            )
        }
    }

    /**
     * Product fields are written first and customParams are copied over them, so a custom key with
     * the same name wins. Positions are 1-based: index 0 is reported as "1".
     */
    fun reportPriceClick(product: ListData, position: Int) {
        serveConfig?.let {
            val c = HashMap<String, String>(it.pointArgs.customParams.size + 8)
            PointReporter.trackEvent("vip_halfwindow_price_click", customParams = c.apply {
                c["sub_period"] = product.subPeriod.toString()
                c["position_id"] = (position + 1).toString()
                c["product_id"] = product.productId
                c["sub_type"] = product.getType().toString()
                c["offer_type"] = product.getFirstItemCount().toString()
                c.putAll(it.pointArgs.customParams)
            }, subPeriod = product.getStatusCode())
        }
    }

    /**
     * Uses the same key layout as reportPriceClick but without product_id.
     */
    private fun reportPriceExposure(product: ListData, position: Int) {
        serveConfig?.let {
            val c = HashMap<String, String>(it.pointArgs.customParams.size + 8)
            PointReporter.trackEvent("vip_halfwindow_price_exp", customParams = c.apply {
                c["position_id"] = (position + 1).toString()
                c["sub_period"] = product.subPeriod.toString()
                c["sub_type"] = product.getType().toString()
                c["offer_type"] = product.getFirstItemCount().toString()
                c.putAll(it.pointArgs.customParams)
            }, subPeriod = product.getStatusCode())
        }
    }

    /**
     * Adds the first item's promotion type to the shared customParams unless there is no first
     * item (-1). Because reportPayClick copies customParams afterwards, the pay-click event
     * carries that key, as do later events such as the close event.
     */
    private fun submitOrder(product: ListData) {

        serveConfig?.let {
            val promotion = product.getFirstItem()
            val type: Int = promotion?.promotionType ?: -1
            if (type != -1) {
                it.pointArgs.customParams["subscription_promotion_type"] = type.toString()
            }

            reportPayClick(product)

            // Fixed keys go in first, then customParams and then transferData, so later entries
            // replace earlier ones. For example, a transferData entry named "source" replaces the
            // pointArgs source.
            subParams.put("sub_period", product.getStatusCode().toString())
            subParams.put("product_type", product.getType().toString())
            subParams.put("product_id", product.productId)
            subParams.put("touch_type", it.pointArgs.touch.toString())
            subParams.put("function_id", it.pointArgs.functionId)
            subParams.put("material_id", it.pointArgs.materialId)
            subParams.put("location", it.pointArgs.location.toString())
            subParams.put("source", it.pointArgs.source.toString())

            // 收集最终要上报的所有参数
            // 1. 添加 customParams 的所有内容
            for ((key, value) in it.pointArgs.customParams) {
                subParams[key] = value
            }
            // 2. 添加 transferData 的所有内容
            for ((key, value) in it.pointArgs.transferData) {
                subParams[key] = value
            }

            // mergedParams receives every entry of subParams, and both maps are passed to doPay.
            for ((key, value) in subParams) {
                mergedParams[key] = value
            }

            //执行购买
            VipSubPayApiHelper.doPay(VipSubPayApiHelper.PayArgs(this, product, subParams, mergedParams, it),PaymentCallback(product, it, this), true, true)
        }
    }

    /**
     * Hides the subtitle when the product has no currency text, and shows it otherwise.
     */
    private fun bindSubtitle(product: ListData, it: MarqueeTextView) {
        val currency = product.getCurrency()
        ViewUtils.setVisibleOrGone(it, currency.isNotEmpty())
        it.text = currency
    }

    /**
     * Reports the pay click using the product's status code and type, with a copy of customParams.
     */
    fun reportPayClick(product: ListData) {
        serveConfig?.let {
            PointReporter.trackEvent(
                "vip_halfwindow_pay_click",
                touchType = it.pointArgs.touch,
                materialId = it.pointArgs.materialId,
                modelId = it.pointArgs.modelId,
                location = it.pointArgs.location,
                functionId = it.pointArgs.functionId,
                subPeriod = product.getStatusCode(),
                productType = product.getType(),
                source = it.pointArgs.source,
                productId = product.productId,
                customParams = HashMap(it.pointArgs.customParams)
            )
        }
    }

    /**
     * Adds change_value "on" or "off" to a copy of customParams. promotionType is -1 when the
     * product has no first item.
     */
    fun reportSwitchChange(product: ListData, status: Boolean) {
        val promotion = product.getFirstItem()
        val type: Int = promotion?.promotionType ?: -1

        serveConfig?.let {
            val p = HashMap<String, String>(it.pointArgs.customParams)
            p["change_value"] = if (status) {
                "on"
            } else {
                "off"
            }
            PointReporter.trackEvent(
                "vip_promotion_switch_change",
                customParams = p,
                subPeriod = product.getStatusCode(),
                promotionType = type,
                productId = product.productId
            )
        }
    }

    /**
     * Any request code with RESULT_OK hides the FAQ text. Only in the domestic setup are the
     * renewal-management entry also hidden and the footer laid out again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            binding?.faqText?.let { ViewUtils.hideView(it) }
            if (AppConfig.isDomestic()) {
                binding?.subRenewalManagementLayout?.let { ViewUtils.hideView(it) }
                binding?.flexBoxLayout?.requestLayout()
            }
        }
    }

    /**
     * Clicks that come too soon after the last one are ignored before the view id is checked.
     */
    override fun onClick(view: View?) {
        if (ClickThrottle.isFastClick()) return
        when (view?.id) {
            //订阅购买
            R.id.talnenix_vip__ll_vip_sub_product_submit -> {
                // Pays for whatever onEvent last selected, or for the empty default when nothing
                // has been selected yet.
                submitOrder(selectedProduct)
            }

            //关闭
            R.id.talnenix_vip__iv_vip_sub_close -> {
                // Closing triggers onDestroy, which sends the cancel, back and close events.
                finish()
                overridePendingTransition(0, R.anim.talnenix_activity_close)
            }

            /** ===== 恢复购买 ===== */
            R.id.talnenix_vip__tv_footer_resume_buy -> {
                // Resume-purchase is handed to VipSubApiHelper with SubmitCallback, so a success
                // leads to a VIP re-check and possibly a delayed close.
                serveConfig?.let { VipSubApiHelper.onHalfWindowResumeClick(this,it,SubmitCallback(it, this)) }
            }
        }
    }
}
