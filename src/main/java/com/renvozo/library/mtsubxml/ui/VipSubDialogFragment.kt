package com.renvozo.library.mtsubxml.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import app.billing.model.ValidContractData
import app.billing.model.VipInfoByEntranceData
import app.subscription.bridge.config.AppConfig
import app.subscription.listener.FlowListener
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.VipSubTextFormatter
import app.ui.countdown.SubProductListener
import app.vip.dialog.DialogAnimationHelper
import app.vip.dialog.VipSubDialogPresenter2
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.base.StandardHandleSubDialogFragment
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.databinding.TalnenixVipDialogFragmentVipSubMd2Binding
import com.renvozo.library.mtsubxml.ui.product.VipSubProductAdapter
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.TalneNixToast
import kotlin.jvm.internal.Ref

/**
 * The VIP subscription window: the products of the config's entrance, the user's VIP state and the
 * buy button. VipSubDialogPresenter2 loads the categories (and shows the window once they are
 * there), the banners, the user info and runs the payment; this fragment binds what it loads.
 */
class VipSubDialogFragment : StandardHandleSubDialogFragment, SubProductListener {

    constructor()

    constructor(
        activity: FragmentActivity,
        config: TalneNixWindowConfigForServe,
        listener: FlowListener? = null,
        themeId: Int = config.themePathInt
    ) {
        this.hostActivity = activity
        this.windowConfig = config
        this.progressCallback = listener
        this.windowType = config.subPayDialogStyleType
        arguments = Bundle().apply { putInt("key_theme", themeId) }
        presenter = VipSubDialogPresenter2(activity, this, config, config.vipWindowCallback, listener)
    }

    private var hostActivity: FragmentActivity? = null
    private var windowConfig: TalneNixWindowConfigForServe = TalneNixWindowConfigForServe()
    private var presenter: VipSubDialogPresenter2? = null
    private var _binding: TalnenixVipDialogFragmentVipSubMd2Binding? = null
    private val handler = Handler(Looper.getMainLooper())

    /** The caller's flow listener (shown, result, cancel). */
    @get:JvmName("progressCallbackField")
    var progressCallback: FlowListener? = null
        private set

    /** The window style of the config (0 plain; 2 and 3 show the meidou banners). */
    var windowType = 0
        private set

    var bannerView: VipSubFragmentPartOfBannerView? = null
        private set

    @get:JvmName("bindingField")
    val binding: TalnenixVipDialogFragmentVipSubMd2Binding
        get() = _binding!!

    fun getBinding(): TalnenixVipDialogFragmentVipSubMd2Binding = binding

    /** The category the window opened on (1 subscription); reported with each order. */
    val selectedIndex: Int
        get() = presenter?.selectedIndex ?: 0

    fun getPresenter(): VipSubDialogPresenter2? = presenter

    fun getVipWindowCallback(): TalneNixXml.VipWindowCallback? = windowConfig.vipWindowCallback

    fun getProgressCallback(): FlowListener? = progressCallback

    fun getEntranceCode(): String = windowConfig.entranceBizCode

    /** Loads the entrance's categories; the presenter shows the window when they are there. */
    fun showDialog() {
        hostActivity?.let { LoadingDialogHelper.showLoading(it, windowConfig.themePathInt) }
        presenter?.loadEntranceCategories()
    }

    override fun shouldStopCreate(): Boolean = presenter == null || windowConfig.appId < 0

    override fun onStopCreate() {
        windowConfig.vipWindowCallback?.onBack()
        progressCallback?.onCancel()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = TalnenixVipDialogFragmentVipSubMd2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = presenter ?: return
        presenter.register(savedInstanceState)
        val list = binding.rvVipSubVipProducts
        list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = VipSubProductAdapter(this, list, true, windowConfig.meidouIcon, windowConfig.upLevelImage)
        list.adapter = adapter
        presenter.productAdapter = adapter
        presenter.updateProductList(ProductListData(presenter.entranceProducts.productList.firstOrNull()?.products ?: emptyList()))
        bannerView = VipSubFragmentPartOfBannerView(
            binding.rvVipSubBannerRv,
            hostActivity ?: requireActivity(),
            false,
            null,
            windowConfig.vipWindowCallback,
            windowConfig.pointArgs
        )
        binding.ivVipSubClose.setOnClickListener { dismissPayDialog(0) }
        binding.llVipSubProductSubmit.setOnClickListener {
            if (!ClickThrottle.isFastClick()) submitSelectedProduct(0)
        }
        binding.tvFooterRedeemCode.setOnClickListener { presenter.openRedeemCode() }
        presenter.loadProductBanners()
        presenter.loadUserInfo()
        windowConfig.vipWindowCallback?.onWindowShow()
        progressCallback?.onShow()
    }

    override fun onDestroyView() {
        presenter?.release()
        bannerView?.onDestroy()
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        _binding = null
    }

    /**
     * Buys the selected product: a logged-in user (or a gid buyer) goes straight to the order;
     * anyone else logs in first and then the order starts (LoginStateBlock, ProductSubmitBlock).
     */
    fun submitSelectedProduct(retain: Int) {
        val product = presenter?.productAdapter?.findSelectedProduct() ?: return
        val activity = hostActivity ?: return
        presenter?.trackPayClick(product)
        val isUserLogin = Ref.BooleanRef().apply { element = AccountsBaseUtil.isLoggedIn() }
        val loginBlock = LoginStateBlock(isUserLogin, this, ProductSubmitBlock(this, product, retain == 1))
        if (isUserLogin.element || AppConfig.isGidAccount()) {
            loginBlock(true)
            return
        }
        windowConfig.vipWindowCallback?.onLoginRequired()
        AccountsBaseUtil.startAccountLogin(activity, object : AccountsBaseUtil.OnLoginCallback() {
            override fun onLoginSuccess() = loginBlock(true)

            override fun onLoginFailed() = loginBlock(false)
        })
    }

    fun prepareSubmit() {
        hostActivity?.let { LoadingDialogHelper.showLoading(it, windowConfig.themePathInt) }
    }

    /** Starts the order for the product as the buyer bindId (the account, gid or Google id). */
    fun submitProduct(product: ProductListData.ListData, entranceCode: String, bindId: String, isSwitch: Boolean) {
        presenter?.startPay(bindId)
    }

    /** Closes the window: 0 by the user, 1 and 2 when the pay SDK ends the payment. */
    fun dismissPayDialog(type: Int) {
        LoadingDialogHelper.hideLoading()
        if (type == 0) {
            windowConfig.vipWindowCallback?.onClose()
            progressCallback?.onCancel()
        }
        val b = _binding
        if (b != null && isAdded) {
            DialogAnimationHelper.animateDismiss(b.vSubBackground, b.clVipSubDialogCard, this)
        } else if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /** The order is placed but not settled yet: the user is told it is being checked. */
    fun showCheckResult(product: ProductListData.ListData?) {
        LoadingDialogHelper.hideLoading()
        TalneNixToast.show(getString(com.renvozo.library.mtsubxml.R.string.talnenix_vip__pay_checking))
        presenter?.loadUserInfo()
    }

    fun onPaySucceed(
        product: ProductListData.ListData?,
        windowCallback: TalneNixXml.VipWindowCallback?,
        flowListener: FlowListener?,
        progress: ProgressCheckData
    ) {
        LoadingDialogHelper.hideLoading()
        if (product != null) {
            windowCallback?.onPaySuccess(product)
        }
        flowListener?.onResult(progress, product)
        dismissPayDialog(1)
    }

    /** Shows the user's VIP state after the login or VIP info changed. */
    fun updateViewsByMember(vipInfo: VipInfoByEntranceData) {
        val b = _binding ?: return
        b.tvVipSubUserName.text = AccountsBaseUtil.getScreenName()
        b.tvVipSubVipInfo.text = VipSubTextFormatter.getVipStatusText(vipInfo)
    }

    /** The submit bar keeps its word (its title); the subtitle shows the selected price per period. */
    fun bindProductPrice(product: ProductListData.ListData) {
        val b = _binding ?: return
        b.tvVipSubProductSubmitSubtitle.text =
            VipSubTextFormatter.getProductPriceText(product) + "/" + VipSubTextFormatter.getProductPeriodText(product)
    }

    /** The meidou balance arrived: its row shows only when there is any. */
    fun onDelayElapsed(balance: Long) {
        _binding?.ivVipSubMeidouLl?.visibility = if (balance > 0) View.VISIBLE else View.GONE
    }

    fun onValidContractChanged2(contract: ValidContractData?) {
        _binding?.subRenewalManagementLayout?.visibility =
            if (contract?.data.isNullOrEmpty() || !windowConfig.renewalManagementVisible) View.GONE else View.VISIBLE
    }

    /** Refreshes the user's state shortly after a login (the account needs a moment). */
    fun showUserStatusTipDelayed(delayMillis: Long) {
        handler.postDelayed({ if (isAdded) presenter?.loadUserInfo() }, delayMillis)
    }

    override fun onSubProductClicked(product: ProductListData.ListData, position: Int) {}

    override fun onSubProductDetailClicked(product: ProductListData.ListData, position: Int) {
        presenter?.trackPriceExposure(product, position)
    }

    override fun onSubProductSelected(product: ProductListData.ListData, position: Int, isSelected: Boolean) {
        presenter?.trackPriceClick(product, position)
        bindProductPrice(product)
    }

    companion object {
        /** Opens the window for the config registered for appId (its vip group set to vipGroupId). */
        @JvmStatic
        fun showVipDialog(activity: FragmentActivity, themeId: Int, appId: Long, vipGroupId: String) {
            val config = com.renvozo.library.mtsubxml.config.WindowConfigHelper.getServeConfig("", appId.toString())
                ?: return
            config.vipGroupId = vipGroupId
            VipSubDialogFragment(activity, config, themeId = themeId).showDialog()
        }
    }
}
