/*
 * Drives the data side of a subscription tier selection dialog. It fetches the entrance categories
 * that decide whether the dialog fragment is shown at all, then banners, products, VIP status,
 * contract state and virtual currency balance, and pushes the results into the fragment and its
 * product adapter. Payment starts in startPay, which places an order for the adapter's selected
 * product and routes the outcome through tracking, the host callbacks and a chain of
 * error-specific messages or retain dialogs. The fragment reads the public fields written here,
 * and startPay writes into config.pointArgs, so later tracking calls see those values. register
 * attaches the loading listener and release detaches it once.
 */
package app.vip.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.BannersData
import app.billing.model.CategoriesData
import app.billing.model.EntranceCategoryListByGroupReqData
import app.billing.model.GetBannerData
import app.billing.model.PayResultData2
import app.billing.model.PopupConfigData
import app.billing.model.ProductListData
import app.billing.model.ProductListsData
import app.billing.model.ProgressCheckData
import app.billing.model.ValidContractData
import app.billing.model.VipInfoByEntranceData
import app.billing.model.VirtualCurrencyBalanceData
import app.talnenix.ui.util.AppLifecycleRegistry
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.VipSubDialogManager
import app.subscription.bridge.config.AppConfig
import app.subscription.listener.CombinedListener
import app.subscription.listener.FlowListener
import app.subscription.listener.VipSubBanner
import app.vip.util.getFirstItemCount
import app.vip.util.getIcon
import app.vip.util.getStatusCode
import app.vip.util.getType
import app.vip.util.isAccountNotFound
import app.vip.util.isAutoRenewing
import app.vip.util.isAuthRejected
import app.vip.util.isBindAccountError
import app.vip.util.isCancelledError
import app.vip.util.isCode40Or41
import app.vip.util.isCode50
import app.vip.util.isFreeTrial
import app.vip.util.isLoginExpired
import app.vip.util.isNetworkOrAuthError
import app.vip.util.isPayTimeoutError
import app.vip.util.isPhoneVerifyError
import app.vip.util.isRefundError
import app.vip.util.isVip
import app.vip.util.isVipAndCode20003
import app.vip.util.matchesErrorCode
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.renvozo.library.mtsubxml.ui.VipSubMangerActivity
import com.renvozo.library.mtsubxml.ui.VipSubRedeemCodeActivity
import com.renvozo.library.mtsubxml.ui.product.VipSubProductAdapter
import com.renvozo.library.mtsubxml.widget.RetainAlertDialog
import com.renvozo.library.mtsubxml.widget.RetainPopupStyleDialog
import log.core.Logger2
import log.core.PointReporter
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager

/**
 * 选择订阅档位Dialog-数据处理
 */
class VipSubDialogPresenter2(
    private val hostActivity: FragmentActivity,
    private val fragment: VipSubDialogFragment,
    private val config: TalneNixWindowConfigForServe,
    private val viewCallbackWrapper: TalneNixXml.VipWindowCallback?,
    private val viewCallback: FlowListener?) {
    /**
     * Taken from config at construction. Code outside can read it, but only this class may set it,
     * and nothing here reassigns it.
     */
    var appId = config.appId
        private set
    /**
     * Set by loadEntranceCategories to the categoryType of the category marked defaultSelect == 1,
     * so it holds a category type rather than a list position; loadProductBanners compares it with
     * 1. It stays 0 when no category is marked.
     */
    var selectedIndex = 0
    /**
     * Filled from the last category whose categoryType is 1. It remains the empty default object
     * if no category has that type.
     */
    var entranceProducts: ProductListsData = ProductListsData()
    /**
     * Filled from the last category whose type is anything other than 1.
     */
    var productItems: List<ProductListData.ListData> = emptyList()
    /**
     * Never created in this class; the owner assigns it. While it is null, startPay,
     * reloadProductList and updateProductList do nothing through their null-safe calls.
     */
    var productAdapter: VipSubProductAdapter? = null
    var payInProgress = false
    /**
     * Holds the whole category response once it has passed the two-category check.
     */
    var entranceCategories: CategoriesData = CategoriesData()
    private var vipGroupId: String = config.vipGroupId
    var entranceBizCode: String = config.entranceBizCode
        private set
    var headBackgroundImage: String? = config.headBackgroundImageForPayWindows
        private set
    var currentActivity: FragmentActivity = hostActivity
        private set
    /**
     * Cleared by loadEntranceCategories when the first returned category is not of type 1.
     */
    var bannerVisible = true
    /**
     * Banners of categories whose type is not 1. loadProductBanners only appends to this list and
     * nothing in this class clears it, so each call adds to what earlier calls stored.
     */
    val bannerProducts: MutableList<VipSubBanner> = mutableListOf()
    /**
     * Banners of type-1 categories, likewise only appended to.
     */
    val secondaryProductItems: MutableList<VipSubBanner> = mutableListOf()
    /**
     * Guards release so the exit event is tracked and the listener removed once per register call.
     */
    private var released = false
    /**
     * Set once a retain popup is shown and reset only when that popup reports which == -2. While
     * it stays set, further network or auth failures do not open another popup.
     */
    private var retainDialogShown = false

    /** 支付结束后的动作 */
    fun interface PaymentSuccessAction{
        fun execute()
    }
    /**
     * Registered in register and removed in release. The lifecycle registry calls onShow and
     * onDismiss to show or hide the shared loading dialog on currentActivity.
     */
    private val payDialogListener = object : TalneNix.LoadingCallback {
        override fun onDismiss(context: Context?) {
            Logger2.debug("VipSubDialogPresenter", "dismissPayDialog")
            LoadingDialogHelper.instance.hideLoading()
        }

        override fun onShow(context: Context?) {
            Logger2.debug("VipSubDialogPresenter", "showPayDialog")
            showPayDialog()
        }
    }

    /**
     * Decides whether the dialog appears at all. The fragment is shown only from the success path
     * here; a failure or a short response sends the host back through onBack instead.
     */
    fun loadEntranceCategories() {
        TalneNix.getEntranceCategoryListByGroup(
            EntranceCategoryListByGroupReqData(config.entranceBizCodeGroup, config.appId),
            object : TalneNix.ResultCallback<CategoriesData> {
                override fun onSuccess(request: CategoriesData) {
                    // The loading dialog is hidden first on both the success and the failure path.
                    LoadingDialogHelper.instance.hideLoading()
                    // Fewer than two categories counts as a failed show. It is reported with
                    // reason "3", the fragment's progress callback is cancelled and the host is
                    // told to go back, with nothing shown.
                    if (request.categories.isEmpty() || request.categories.size < 2) {
                        PointReporter.reportShowFailed(appId.toString(), config.appScene, config.callerType, "3")
                        fragment.progressCallback?.onCancel()
                        viewCallbackWrapper?.onBack()
                        return
                    }
                    entranceCategories = request
                    // Each category overwrites the matching field. With categories [type 1, type 2
                    // with defaultSelect 1], entranceProducts comes from the first, productItems
                    // from the second, and selectedIndex becomes 2.
                    for (category in request.categories) {
                        if (category.categoryType == 1) {
                            entranceProducts = category.scribeProduct
                        } else {
                            productItems = category.meidouProduct
                        }

                        if (category.defaultSelect == 1) {
                            selectedIndex = category.categoryType
                        }

                    }
                    // Banners stay visible only when the list leads with a type-1 category.
                    if (request.categories[0].categoryType != 1) {
                        bannerVisible = false
                    }
                    // The fragment is shown after the fields above are set, using
                    // currentActivity's fragment manager and a fixed tag.
                    fragment.show(currentActivity.supportFragmentManager, "VipSubMDDialogFragment")
                }

                override fun onFailure(error: ApiError) {
                    LoadingDialogHelper.instance.hideLoading()
                    Logger2.debug("VipSubMDDialogFragment", "show getEntranceSubProductListByBizCode fail:$error")
                    viewCallbackWrapper?.onBack()
                    // In the PRE API environment the raw error message and code are shown; in
                    // every other environment a generic network error message is shown.
                    if (AppConfig.currentApiEnvironment() == TalneNixAppOptions.ApiEnvironment.PRE) {
                        showErrorMessage("errorMsg:" + error.errorMsg + ",errorCode:" + error.errorCode)
                    } else {
                        showErrorToast(R.string.talnenix_vip__vip_sub_network_error)
                    }
                }
            })
    }

    /**
     * Returns true at once when the given product has non-empty meidou rights content. Otherwise
     * it falls back to the adapter's selected product only if the argument is null. It then
     * returns true just when that product is both auto-renewing and a free trial; a null argument
     * with no selection gives false.
     */
    fun isProductValid(product: ProductListData.ListData?): Boolean {
        var item = product
        if (item == null || item.meidouRights.content.length <= 0) {
            if (item == null) item = productAdapter?.findSelectedProduct()
            if (item == null) return false
            return item.isAutoRenewing() && item.isFreeTrial()
        }
        return true
    }

    /**
     * Sorts the banners into the two lists by category type, then picks which list the fragment's
     * banner view shows, or hides the banner area.
     */
    fun loadProductBanners() {
        VipSubApiHelper.instance.getVipSubBanners(config.entranceBizCodeGroup, config.appId, object : CombinedListener<BannersData> {
            override fun onSuccess(request: BannersData) {
                for (category in request.banners) {
                    var products = emptyList<GetBannerData.Banner.BannerMaterial>()
                    // Type-1 categories supply scribeBannerList; every other type supplies
                    // meidouBannerList.
                    products = if (category.categoryType == 1) category.scribeBannerList else category.meidouBannerList
                    for (banner in products) {
                        var coverUrl = banner.coverUrl
                        var fileUrl = banner.fileUrl
                        // 素材类型为1时只使用文件地址作为封面
                        if (banner.bannerMaterialType == 1) {
                            // For material type 1 the file address becomes the cover and the file
                            // field is emptied, so the banner is built from the cover alone.
                            coverUrl = banner.fileUrl
                            fileUrl = ""
                        }
                        if (category.categoryType == 1) {
                            secondaryProductItems.add(VipSubBanner(banner.promoteMaterialId, banner.bannerMaterialType, coverUrl, fileUrl, banner.skipUrl))
                        } else {
                            bannerProducts.add(VipSubBanner(banner.promoteMaterialId, banner.bannerMaterialType, coverUrl, fileUrl, banner.skipUrl))
                        }
                    }
                }

                // Unless both lists hold at least one banner, both banner views are hidden and the
                // protocol row's top margin is set to 16dp.
                if (secondaryProductItems.isEmpty() || bannerProducts.isEmpty()) {
                    fragment.binding.rvVipSubBannerRv.visibility = View.GONE
                    fragment.binding.rvVipSubBanner.visibility = View.GONE
                    val layoutParams = fragment.binding.ivVipProtocolLl.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = DensityUtils.dp(16)
                } else if (fragment.windowType != 0 || selectedIndex == 1) {
                    // Choice of list. windowType 0 with selectedIndex 1 shows the type-1 banners.
                    // windowType 2 or 3 shows the other list. Any other non-zero windowType shows
                    // the type-1 banners. windowType 0 with any other selectedIndex falls to the
                    // final else and shows the other list. Example: windowType 2 with
                    // selectedIndex 1 uses bannerProducts.
                    if (fragment.windowType != 2 && fragment.windowType != 3) {
                        fragment.bannerView?.let {
                            it.reloadBanners(secondaryProductItems)
                        }
                    } else {
                        fragment.bannerView?.let {
                            it.reloadBanners(bannerProducts)
                        }
                    }
                } else {
                    fragment.bannerView?.let {
                        it.reloadBanners(bannerProducts)
                    }
                }
            }

            // A failure leaves both lists as they were and only shows a network error message.
            override fun onError(error: ApiError) {
                showErrorMessage(ResourceHelper.instance.getString(R.string.talnenix_vip__vip_sub_network_error))
            }
        })
    }

    /**
     * The bundle is not read. Resetting released lets a later release run its full body again.
     */
    fun register(bundle: Bundle?) {
        released = false
        AppLifecycleRegistry.register(payDialogListener)
    }

    /**
     * A second call before the next register only logs and returns.
     */
    fun release() {
        if (released) {
            Logger2.infoWithThrowable("VipSubDialogPresenter", null, "already release now!")
            return
        }
        // The exit event is tracked before the flag is set, carrying the config's custom params.
        PointReporter.trackEvent("vip_halfwindow_exit",
               customParams = config.pointArgs.customParams)
        released = true
        AppLifecycleRegistry.unregister(payDialogListener)
        LoadingDialogHelper.instance.hideLoading()
    }

    /**
     * The action runs on both paths; only its timing differs.
     */
    fun onPaymentSuccess(action: PaymentSuccessAction) {
        Logger2.debug("VipSubDialogPresenter", "onVipSubProductPaymentSuccess")
        // When the subscription state manager reports it is available, VIP info is refreshed by
        // group without waiting and the action runs at once.
        if (SubscriptionStateManager.instance.isAvailableForCurrent()) {
            Logger2.debug("VipSubDialogPresenter", "onVipSubProductPaymentSuccess==>onlySyncVipInfo")
            VipSubApiHelper.instance.getVipInfoByGroup(appId, vipGroupId, entranceBizCode)
            action.execute()
        } else {
            Logger2.debug("VipSubDialogPresenter", "onVipSubProductPaymentSuccess==>getVipInfo")

            // Otherwise the loading dialog is shown when the request starts, and the action runs
            // in onFinish after the dialog is hidden, whatever the request's outcome.
            VipSubApiHelper.instance.getVipInfo(appId, vipGroupId, object : CombinedListener<VipInfoByEntranceData> {
                override fun onStart() {
                    showPayDialog()
                }

                override fun onFinish() {
                    LoadingDialogHelper.instance.hideLoading()
                    action.execute()
                }
            }, entranceBizCode)
        }
    }

    fun openRedeemCode() {
        // Passes the theme, the redeem success image, the host callback and the activity id from
        // config to the redeem code screen.
        VipSubRedeemCodeActivity.Companion.start(currentActivity, config.appId, config.themePathInt, config.useRedeemCodeSuccessImage,
                                             viewCallbackWrapper, config.activityId)
    }

    /**
     * Parameters start from a copy of customParams, so keys added here do not go into config.
     * is_retain comes from the fragment's selectedIndex, not from this presenter's field. Level
     * keys are added last and replace same-named custom keys.
     */
    fun trackPayClick(product: ProductListData.ListData) {
        val params = HashMap<String, String>(config.pointArgs.customParams).apply {
            put("is_retain", fragment.selectedIndex.toString())
            putAll(buildLevelParams(product))
        }

        PointReporter.trackEvent(event = "vip_halfwindow_pay_click",
               touchType = config.pointArgs.touch,
               materialId = config.pointArgs.materialId,
               modelId = config.pointArgs.modelId,
               location = config.pointArgs.location,
               functionId = config.pointArgs.functionId,
               subPeriod = product.getStatusCode(),
               productType = product.getType(),
               source = config.pointArgs.source,
               productId = product.productId,
               activity = config.pointArgs.activity,
               customParams = params)
    }

    /**
     * Same shape as the click event plus the error code and message, and without the activity
     * argument. customParams are added again after the error keys, so a custom key named
     * failed_error_code or failed_reason would replace the error values.
     */
    fun trackPayFailed(product: ProductListData.ListData, error: ApiError) {
        val params = HashMap<String, String>(config.pointArgs.customParams).apply {
            put("failed_error_code", error.errorCode)
            put("failed_reason", error.errorMsg)
            put("is_retain", fragment.selectedIndex.toString())
            putAll(config.pointArgs.customParams)
            putAll(buildLevelParams(product))
        }

        PointReporter.trackEvent(event = "vip_halfwindow_pay_failed",
               touchType = config.pointArgs.touch,
               materialId = config.pointArgs.materialId,
               modelId = config.pointArgs.modelId,
               location = config.pointArgs.location,
               functionId = config.pointArgs.functionId,
               subPeriod = product.getStatusCode(),
               productType = product.getType(),
               source = config.pointArgs.source,
               productId = product.productId,
               customParams = params)
    }

    /**
     * Same parameters as trackPayClick, sent under the success event name.
     */
    fun trackPaySuccess(product: ProductListData.ListData) {
        val params = HashMap<String, String>(config.pointArgs.customParams).apply {
            put("is_retain", fragment.selectedIndex.toString())
            putAll(buildLevelParams(product))
        }

        PointReporter.trackEvent(event = "vip_halfwindow_pay_success",
               touchType = config.pointArgs.touch,
               materialId = config.pointArgs.materialId,
               modelId = config.pointArgs.modelId,
               location = config.pointArgs.location,
               functionId = config.pointArgs.functionId,
               subPeriod = product.getStatusCode(),
               productType = product.getType(),
               source = config.pointArgs.source,
               productId = product.productId,
               activity = config.pointArgs.activity,
               customParams = params)
    }

    fun reloadProductList() {
        // Whether the account is a GID account is read when the request is made and passed along
        // with the app, entrance and group ids.
        VipSubApiHelper.instance.getEntranceProductsGroup(appId,entranceBizCode, vipGroupId, AppConfig.isGidAccount(), object : CombinedListener<ProductListsData> {
            override fun onSuccess(request: ProductListsData) {
                // Only the first product list of the response is used. It replaces the adapter's
                // products, and the whole list is redrawn.
                productAdapter?.setProducts(ProductListData(request.productList[0].products))
                productAdapter?.notifyDataSetChanged()
            }

            override fun onError(error: ApiError) {
                if (AppConfig.currentApiEnvironment() == TalneNixAppOptions.ApiEnvironment.PRE) {
                    showErrorMessage("errorMsg:" + error.errorMsg + ",errorCode:" + error.errorCode)
                } else {
                    showErrorToast(R.string.talnenix_vip__vip_sub_network_error)
                }
                Logger2.debug("VipSubDialogPresenter", "reloadProductList getEntranceProductsGroup fail:$error")
            }

            // The loading dialog is hidden here, so it closes after both success and error.
            override fun onFinish() {
                LoadingDialogHelper.instance.hideLoading()
            }
        })
    }

    /**
     * Shows the shared loading dialog on currentActivity with the config theme. payDialogListener
     * and onPaymentSuccess also trigger it.
     */
    fun showPayDialog() {
        LoadingDialogHelper.instance.showLoading(currentActivity, config.themePathInt)
    }

    /**
     * Passes the string resource and the config theme to VipSubDialogManager for display on
     * currentActivity.
     */
    fun showErrorToast(resId: Int) {
        VipSubDialogManager.showLoading(config.themePathInt, resId, currentActivity)
    }

    fun showErrorMessage(msg: String) {
        VipSubDialogManager.showMessage(config.themePathInt, msg, currentActivity)
    }

    /**
     * Does nothing when no product is selected. bindId is forwarded unchanged to the order
     * request.
     */
    fun startPay(bindId: String) {
        val product = productAdapter?.findSelectedProduct() ?: return
        // Captured now, so the order, the retain dialogs and the error messages all use the
        // activity current at the time of the call.
        val activity = currentActivity

        // half_window_type goes into both transferData and customParams: "5" for products with
        // meidou rights content, "4" otherwise. customParams is shared config state, so later
        // tracking events from this presenter also carry the value.
        if (product.meidouRights.content.length > 0) {
            config.pointArgs.transferData["half_window_type"] = "5"
            config.pointArgs.customParams["half_window_type"] = "5"
        } else {
            config.pointArgs.transferData["half_window_type"] = "4"
            config.pointArgs.customParams["half_window_type"] = "4"
        }

        // Copies the point arguments into transferData as strings so they travel with the order.
        if (config.isFillBigData) {
            config.pointArgs.transferData["material_id"] = config.pointArgs.materialId
            config.pointArgs.transferData["model_id"] = config.pointArgs.modelId
            config.pointArgs.transferData["function_id"] = config.pointArgs.functionId
            config.pointArgs.transferData["source"] = config.pointArgs.source.toString()
            config.pointArgs.transferData["touch_type"] = config.pointArgs.touch.toString()
            config.pointArgs.transferData["location"] = config.pointArgs.location.toString()
            config.pointArgs.transferData["activity"] = config.pointArgs.activity
        }

        // Runs after the fixed keys, so a custom param with the same name, such as source,
        // replaces the value written above.
        if (config.isFillBigDataAll) {
            for ((key, value) in config.pointArgs.customParams) {
                config.pointArgs.transferData[key] = value
            }
        }

        // Report map for the order request. It gets eleven fixed keys, then customParams, which
        // replace any fixed key of the same name.
        val map = HashMap<String, String>(8 + config.pointArgs.customParams.size)
        map["touch_type"] = config.pointArgs.touch.toString()
        map["material_id"] = config.pointArgs.materialId
        map["model_id"] = config.pointArgs.modelId
        map["location"] = config.pointArgs.location.toString()
        map["function_id"] = config.pointArgs.functionId
        map["sub_period"] = product.getStatusCode().toString()
        map["product_type"] = product.getType().toString()
        map["source"] = config.pointArgs.source.toString()
        map["product_id"] = product.productId
        map["activity"] = config.pointArgs.activity
        map["is_retain"] = fragment.selectedIndex.toString()
        map.putAll(config.pointArgs.customParams)

        // The order listener starts both outcomes by calling the host's onStart and then
        // onDismiss.
        VipSubApiHelper.instance.createSubProductOrder(activity, product, bindId, config.pointArgs.transferData,
                                                       object : CombinedListener<ProgressCheckData> {
                                                           override fun onSuccess(request: ProgressCheckData){
                                                               viewCallbackWrapper?.onStart()
                                                               viewCallbackWrapper?.onDismiss()
                                                               // Success is tracked with the product captured when
                                                               // startPay began, but onPaySucceed receives
                                                               // whichever product is selected when the VIP refresh
                                                               // finishes.
                                                               trackPaySuccess(product)
                                                               onPaymentSuccess(object : PaymentSuccessAction {
                                                                   override fun execute() {
                                                                       fragment.onPaySucceed(productAdapter?.findSelectedProduct(), viewCallbackWrapper, viewCallback, request)
                                                                   }
                                                               })
                                                           }

                                                           override fun onError(error: ApiError) {
                                                               viewCallbackWrapper?.onStart()
                                                               viewCallbackWrapper?.onDismiss()
                                                               trackPayFailed(product, error)
                                                               // The failure result has both flags false and
                                                               // carries the error. The host receives it only if a
                                                               // product is still selected.
                                                               val payResult = PayResultData2(false, false)
                                                               payResult.errorData = error
                                                               productAdapter?.findSelectedProduct()?.let { selected: ProductListData.ListData ->
                                                                   viewCallbackWrapper?.onPayResult(payResult, selected)
                                                               }

                                                               // Network or auth errors end the flow as complete;
                                                               // every other error ends it as failed.
                                                               if (error.isNetworkOrAuthError) {
                                                                   viewCallback?.onComplete()
                                                               } else {
                                                                   viewCallback?.onFail()
                                                               }

                                                               // Errors matching isVipAndCode20003 show nothing
                                                               // further. For every other error, only the first
                                                               // matching branch below shows its message or dialog.
                                                               if (!error.isVipAndCode20003) {
                                                                   if (error.isAuthRejected) {
                                                                       showErrorToast(R.string.talnenix_vip__dialog_vip_sub_promotion_already)
                                                                   } else if (error.matchesErrorCode("30009")) {
                                                                       showErrorToast(R.string.talnenix_vip__dialog_vip_sub_suspended_error)
                                                                   } else if (error.isLoginExpired) {
                                                                       showErrorToast(R.string.talnenix_vip__dialog_vip_sub_already_owned)
                                                                   } else if (error.isNetworkOrAuthError) {
                                                                       // With retainDialogVisible, a retain alert built
                                                                       // from the configured pictures is shown, and its
                                                                       // click resubmits the selected product with argument
                                                                       // 1. Otherwise a popup config is requested for the
                                                                       // product's popup keys and icon.
                                                                       if (config.retainDialogVisible) {
                                                                           RetainAlertDialog(activity, config.themePathInt, config.retainDialogPics) { _, _ ->
                                                                                   fragment.submitSelectedProduct(1)
                                                                           }.show()
                                                                       } else {
                                                                           VipSubApiHelper.instance.requestRetainPopupIfListed(appId, entranceBizCode, product.popupKeys, product.getIcon(), object : CombinedListener<PopupConfigData> {
                                                                               override fun onSuccess(request: PopupConfigData) {
                                                                                   super.onSuccess(request)
                                                                                   // Skips the popup when one is already flagged as
                                                                                   // shown.
                                                                                   if (retainDialogShown) {
                                                                                       return
                                                                                   }

                                                                                   val dialogActivity = activity
                                                                                   val themePathInt = config.themePathInt
                                                                                   val popupConfig = request.popup_config
                                                                                   val pointArgs = config.pointArgs
                                                                                   val adapter = productAdapter
                                                                                   val selected = adapter?.findSelectedProduct()!!
                                                                                   // -2 is the negative-button value of
                                                                                   // DialogInterface. Only that button clears the flag,
                                                                                   // so another popup may appear on a later failure.
                                                                                   val listener = DialogInterface.OnClickListener { _, which ->
                                                                                       if (which == -2) {
                                                                                           retainDialogShown = false
                                                                                       }
                                                                                   }
                                                                                   // Any click routed to this listener resubmits the
                                                                                   // selected product with argument 1, as in the alert
                                                                                   // branch.
                                                                                   val listener1 = DialogInterface.OnClickListener { _, _ ->
                                                                                           fragment.submitSelectedProduct(1)
                                                                                   }

                                                                                   RetainPopupStyleDialog(dialogActivity, themePathInt, popupConfig, pointArgs, selected, null, listener, listener1).show()
                                                                                   // The flag is set after show, marking the popup as
                                                                                   // on screen.
                                                                                   retainDialogShown = true
                                                                               }
                                                                           })
                                                                       }
                                                                   } else if (error.isCode40Or41) {
                                                                       // These two branches close the pay dialog through
                                                                       // the fragment, with argument 2 for the first check
                                                                       // and 1 for the second.
                                                                       fragment.dismissPayDialog(2)
                                                                   } else if (error.isCode50) {
                                                                       fragment.dismissPayDialog(1)
                                                                   } else if (error.isRefundError || error.isCancelledError) {
                                                                       showErrorToast(R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed)
                                                                   } else if (error.isAccountNotFound) {
                                                                       showErrorToast(R.string.talnenix_vip__vip_sub_network_error)
                                                                   } else if (error.isPayTimeoutError) {
                                                                       showErrorToast(R.string.talnenix_vip__dialog_vip_sub_google_play_rebuy_fail)
                                                                   } else if (error.isBindAccountError) {
                                                                       // Bind-account and phone-verify errors show the
                                                                       // server's own message text.
                                                                       showErrorMessage(error.errorMsg)
                                                                   } else if (error.isPhoneVerifyError) {
                                                                       showErrorMessage(error.errorMsg)
                                                                   } else if (error.needCheckResult) {
                                                                       // When the error asks for a result check, the
                                                                       // fragment checks the product selected at that
                                                                       // moment.
                                                                       fragment.showCheckResult(productAdapter?.findSelectedProduct())
                                                                   } else {
                                                                       // Fallback for any error not matched by the branches
                                                                       // above.
                                                                       showErrorToast(R.string.talnenix_vip__vip_sub_network_error)
                                                                   }
                                                               }
                                                           }

                                                           override fun onStart() {
                                                           }
                                                       }, appId, config.payCheckDelayTime, null, map)
    }

    /**
     * 更新产品列表
     */
    fun updateProductList(productList: ProductListData) {
        // Replaces the adapter's data and redraws the whole list; does nothing without an adapter.
        productAdapter?.setProducts(productList)
        productAdapter?.notifyDataSetChanged()
    }

    /**
     * 非VIP时直接回调空合约，否则查询用户合约，失败时按剩余次数重试
     */
    fun checkValidContract(appId: Long, vipInfoData: VipInfoByEntranceData?, retryCount: Int = 1) {
        // retryCount is the total number of attempts. The default 1 makes a single request; 3
        // allows the first try plus two retries, with each recursion lowering the count by one.
        // The chain ends in onValidContractChanged2 with the contract, or with null for a non-VIP
        // user or after the last failed attempt.
        Logger2.debug("VipSubDialogPresenter", "checkValidContract,retryCount:$retryCount")
        if (!vipInfoData?.vipInfo.isVip()) {
            Logger2.debug("VipSubDialogPresenter", "checkValidContract,is not vip")
            fragment.onValidContractChanged2(null)
            return
        }
        VipSubApiHelper.instance.getUserContract(appId, vipGroupId, "", object : CombinedListener<ValidContractData> {
            override fun onSuccess(request: ValidContractData) {
                fragment.onValidContractChanged2(request)
            }

            override fun onError(error: ApiError) {
                if (retryCount > 1) {
                    Logger2.debug("VipSubDialogPresenter", "checkValidContract==>retry")
                    checkValidContract(appId, vipInfoData, retryCount - 1)
                } else {
                    Logger2.debug("VipSubDialogPresenter", "checkValidContract,onSubRequestFailed")
                    fragment.onValidContractChanged2(null)
                }
            }
        })
    }

    // 获取对话框的布局参数
    fun getDialogLayoutParams(activity: Activity): ViewGroup.LayoutParams {
        // Uses the display's real size. The height is the width divided by the constant and then
        // truncated: a 1080 px wide display gives 1080 / 1.2549019607843137 = 860.625, so 860 px.
        val windowManager = activity.window.windowManager
        val point = Point()
        windowManager.defaultDisplay.getRealSize(point)
        val x1 = point.x
        return ConstraintLayout.LayoutParams(x1, (x1 / 1.2549019607843137).toInt())
    }

    fun createManagerIntent(view: View): Intent {
        // The manager screen reads these extras under these keys. groupId comes straight from
        // config and equals vipGroupId, since this class never changes that field.
        val intent = Intent(view.context, VipSubMangerActivity::class.java)
        intent.putExtra("appId", appId)
        intent.putExtra("managerBg", config.vipManagerImage)
        intent.putExtra("themeId", config.themePathInt)
        intent.putExtra("groupId", config.vipGroupId)
        return intent
    }

    /**
     * Collects the level fields of upLevels entries whose preferred is 1. With several preferred
     * entries the last one's values remain. Null upLevels or no preferred entry yields an empty
     * map.
     */
    fun buildLevelParams(product: ProductListData.ListData): HashMap<String, String> {
        val map = HashMap<String, String>(8)

        product.upLevels?.forEach { level ->
            if (level.preferred == 1) {
                map["level_name"] = level.levelName
                map["level_period"] = level.levelPeriod.toString()
                map["level_quantity"] = level.levelQuantity.toString()
                map["original_price"] = level.originalPrice.toString()
                map["price"] = level.price.toString()
            }
        }

        return map
    }

    /** 点击价格按钮的打点 */
    fun trackPriceClick(product: ProductListData.ListData, position: Int) {
        // position is zero-based, so the first price button (0) is reported as position_id "1".
        // customParams are added after the fixed keys, and level params last, each replacing
        // same-named earlier keys.
        val map = HashMap<String, String>(config.pointArgs.customParams.size)
        map["position_id"] = (position + 1).toString()
        map["sub_type"] = product.getType().toString()
        map["product_id"] = product.productId
        map["offer_type"] = product.getFirstItemCount().toString()
        map.putAll(config.pointArgs.customParams)
        map.putAll(buildLevelParams(product))

        PointReporter.trackEvent("vip_halfwindow_price_click",
               subPeriod = product.getStatusCode(),
               customParams = map)
    }

    /** 价格按钮打点（显示即打） */
    fun trackPriceExposure(product: ProductListData.ListData, position: Int) {
        // Same as the click event but without product_id or level params.
        val map = HashMap<String, String>(config.pointArgs.customParams.size)
        map["position_id"] = (position + 1).toString()
        map["sub_type"] = product.getType().toString()
        map["offer_type"] = product.getFirstItemCount().toString()
        map.putAll(config.pointArgs.customParams)

        PointReporter.trackEvent("vip_halfwindow_price_exp",
               subPeriod = product.getStatusCode(),
               customParams = map)
    }

    /**
     * Starts two independent requests, VIP info and the virtual currency balance, with no ordering
     * between their callbacks.
     */
    fun loadUserInfo(showStatusTip: Boolean = false) {
        VipSubApiHelper.instance.getVipInfo(appId, vipGroupId, object : CombinedListener<VipInfoByEntranceData> {
            // There is no error handler here, so a failed VIP info request updates nothing.
            override fun onSuccess(request: VipInfoByEntranceData) {
                if (showStatusTip) {
                    // With showStatusTip, the status tip is scheduled 100 ms later. The views, the
                    // selected product's price and the contract check then follow in that order,
                    // with the contract check making its default single attempt.
                    fragment.showUserStatusTipDelayed(100L)
                }
                fragment.updateViewsByMember(request)
                productAdapter?.findSelectedProduct()?.let { product -> fragment.bindProductPrice(product) }
                checkValidContract(appId, request)
            }
        }, entranceBizCode)
        TalneNix.getVirtualCurrencyBalance(appId, object : TalneNix.ResultCallback<VirtualCurrencyBalanceData> {
            override fun onSuccess(balanceData: VirtualCurrencyBalanceData) {
                // The balance goes to the fragment and into the count text. A failed balance
                // request is ignored.
                fragment.onDelayElapsed(balanceData.balance)
                fragment.binding.ivVipSubMeidouCount.text = balanceData.balance.toString()
            }

            override fun onFailure(error: ApiError) {
            }
        })
    }
}
