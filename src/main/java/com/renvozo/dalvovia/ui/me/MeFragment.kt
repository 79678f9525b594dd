/*
 * Drives the personal-center screen from three sources: the order result that MeViewModel
 * publishes through orderLiveData, VIP status queried through SubscribeHelper, and account events
 * from EventBus. initView registers for events, wires scroll and app-bar effects, installs one
 * shared click listener and draws the login header. Each onResume reloads the order list, and
 * handleOrderResponse with bindOrder decides which of the wallet, coupon and feedback cards or the
 * order group is visible. refreshLoginUI always ends in refreshSubStatus, which re-arms the
 * tvVersion click handler with a code chosen from the VIP result. onDestroyView undoes the
 * EventBus registration and cancels any pending update-check job.
 */
package com.renvozo.dalvovia.ui.me

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.renvozo.library.account.open.UI
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseFragment
import com.renvozo.dalvovia.base.BaseResp
import com.renvozo.dalvovia.base.DataState
import com.renvozo.dalvovia.databinding.FragmentMeBinding
import com.renvozo.dalvovia.init.account.AccountHelper
import com.renvozo.dalvovia.model.OrderSelectedInfo
import com.renvozo.dalvovia.model.OrderSelectedResponse
import com.renvozo.dalvovia.ui.about.AboutActivity
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.dalvovia.ui.member.MemberCenterActivity
import com.renvozo.dalvovia.ui.serviceItems.ServiceItemsActivity
import app.sign.config.UrlConfig
import app.stub.EmptyStub
import app.dalvovia.subscribe.SubscribeHelper
import app.dialog.LoadingDialog2
import lib.common.app.update.ProgressHelper
import app.system.AppUtil
import app.system.DataReport
import app.system.StatusBarHelper
import app.system.log.AppLogger
import app.webjump.WebLauncher
import account.api.MeltaZa
import account.event.AccountLiveEvent
import app.billing.model.ApiError
import app.billing.model.VipInfoData
import lib.modules.base.util.display.DensityUtils
import app.toast.ToastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import com.bumptech.glide.Glide

/**
 * 描述：个人中心
 */
class MeFragment : BaseFragment<FragmentMeBinding>() {

    /**
     * 上次订单的交易号
     */
    private var lastOutPayId: String? = null
    /**
     * Assigned in loadData; onResume and the reload click dereference it, so loadData must have
     * run before either.
     */
    private lateinit var meViewModel: MeViewModel
    /**
     * State of the last order response actually applied to the cards; null until the first one.
     * handleOrderResponse reads it so that a later error or empty result cannot replace a shown
     * success.
     */
    private var dataState: DataState? = null
    /**
     * True while the latest success carried an empty list, so repeated empty successes call
     * showEmptyView only once in a row; a non-empty success resets it.
     */
    private var emptyShown: Boolean = false
    /**
     * Holds the latest update-check coroutine so onDestroyView can cancel it; each new click
     * overwrites it without cancelling the earlier one.
     */
    private var updateJob: Job? = null

    override fun loadData() {
        meViewModel = ViewModelProvider(this)[MeViewModel::class.java]
        meViewModel.orderLiveData.observe(this) { baseResp -> handleOrderResponse(baseResp) }
    }

    private fun handleOrderResponse(resp: BaseResp<OrderSelectedResponse>) {
        when (resp.dataState) {
            DataState.STATE_SUCCESS -> {
                // A success is always bound, even after errors; bindOrder itself handles an empty
                // list.
                bindOrder(resp.data as OrderSelectedResponse)
                dataState = resp.dataState
            }
            DataState.STATE_ERROR -> {
                // An error only switches to the error card if no success has been applied yet. A
                // failed reload after a success keeps the order on screen.
                if (dataState == null || dataState != DataState.STATE_SUCCESS) {
                    dataState = resp.dataState
                    binding.layoutWallet.visibility = View.GONE
                    binding.layoutCoupon.visibility = View.VISIBLE
                    binding.layoutFeedback.visibility = View.GONE
                }
            }
            DataState.STATE_EMPTY -> {
                // Shows the empty card only for the first empty result and never over a success.
                // Since && binds tighter than ||, this reads null or (neither EMPTY nor SUCCESS),
                // so ERROR followed by EMPTY switches cards.
                if (dataState == null || dataState != DataState.STATE_EMPTY && dataState != DataState.STATE_SUCCESS) {
                    showEmptyView()
                    dataState = resp.dataState
                }
            }
            else -> {
            }
        }
    }

    /**
     * Leaves only the wallet card visible; bindOrder calls this as well when a success holds no
     * orders.
     */
    private fun showEmptyView() {
        binding.layoutWallet.visibility = View.VISIBLE
        binding.layoutFeedback.visibility = View.GONE
        binding.layoutCoupon.visibility = View.GONE
    }

    override fun initView() {
        // Adds the status bar height to the header's top padding; because it adds to the current
        // padding, running initView twice on the same view would add it twice.
        binding.layoutHeader.setPadding(
            binding.layoutHeader.paddingLeft,
            binding.layoutHeader.paddingTop + StatusBarHelper.getStatusBarHeight(),
            binding.layoutHeader.paddingRight,
            binding.layoutHeader.paddingBottom
        )
        EventBus.getDefault().register(this)
        activity?.let {
            StatusBarHelper.setLightStatusBar(it)
        }
        context?.let { context ->
            val channelName = AppUtil.getChannel(context)
            // The binding flag is true only when the channel name contains this fixed substring;
            // onUserClick reads it to decide whether a login check comes before opening the order
            // list.
            binding.isLoggedIn = channelName.contains("vivo")

            val userProtocolTxt = context.getString(R.string.text_user_agreement)
            val stringBuilder = SpannableString(userProtocolTxt)

            val themeColor = ContextCompat.getColor(context, R.color.blue)
            val userAgreementSpan = object : ClickableSpan() {

                override fun onClick(widget: View) {
                    WebLauncher.openUrl(
                        this@MeFragment.context,
                        UrlConfig.userServerUrl(),
                        false
                    )
                }


                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = themeColor
                    ds.drawableState = null
                    ds.bgColor = 0 //设置背景色透明
                }
            }

            stringBuilder.setSpan(
                userAgreementSpan,
                userProtocolTxt.indexOf(context.getString(R.string.text_service_protocol)),
                userProtocolTxt.indexOf(context.getString(R.string.text_service_protocol)) + context.getString(
                    R.string.text_service_protocol
                ).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val privacySpan = object : ClickableSpan() {

                override fun onClick(widget: View) {
                    WebLauncher.openUrl(
                        this@MeFragment.context,
                        UrlConfig.privacyPolicyUrl(),
                        false
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = themeColor
                    ds.drawableState = null
                    ds.bgColor = 0 //设置背景色透明
                }
            }

            stringBuilder.setSpan(
                privacySpan,
                userProtocolTxt.indexOf(context.getString(R.string.text_privacy_policy)),
                userProtocolTxt.indexOf(context.getString(R.string.text_privacy_policy)) + context.getString(
                    R.string.text_privacy_policy
                ).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        //header的高度
        val headerHeight = DensityUtils.dp2px(44F)
        var alpha = 1F
        // Fades the header in over the first headerHeight pixels of scroll, with the pay-method
        // text and divider taking the same alpha.
        binding.scrollContent.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= 0) {
                binding.layoutHeader.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF))
                binding.tvPayMethod.alpha = 0F
                binding.dividerView.alpha = 0F
            } else if (scrollY in 1 until headerHeight) {
                //滑动距离小于header的高度时，设置背景和字体颜色透明度渐变
                alpha = scrollY * 1.0f / headerHeight
                // Example: if headerHeight is 132 px and scrollY is 66, alpha is 0.5 and the white
                // background gets alpha (0.5 * 255).toInt() = 127.
                binding.tvPayMethod.alpha = alpha
                binding.dividerView.alpha = alpha
                binding.layoutHeader.setBackgroundColor(Color.argb((alpha * 255).toInt(), 0xFF, 0xFF, 0xFF))
            } else {
                //滑动超过header的高度时设置不透明背景
                binding.layoutHeader.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF))
                binding.tvPayMethod.alpha = 1F
                binding.dividerView.alpha = 1F
            }
        }

        // fraction is 1 when the app bar is fully expanded and 0 when fully collapsed. Example:
        // totalScrollRange 300 and verticalOffset -150 give 0.5, so the avatar is drawn at half
        // scale.
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val fraction = 1 - (abs(verticalOffset).toFloat()) / appBarLayout.totalScrollRange
            // Below 0.1 (offset -280 of 300 gives about 0.067) the avatar and subtitle are hidden
            // and the toolbar title is set instead.
            if (fraction >= 0.1) {
                binding.dividerView.visibility = View.GONE
                binding.imgVip.visibility = View.VISIBLE
                binding.imgVip.scaleX = fraction
                binding.imgVip.scaleY = fraction
                // Login state is read on every offset change, so the header text follows login
                // changes while the bar moves.
                if (!AccountHelper.isLoggedIn()) {
                    binding.tvPrice.text = getString(R.string.login_text)
                    binding.tvPayCount.visibility = View.GONE
                } else {
                    binding.tvPrice.text = AccountHelper.screenName
                    binding.tvPayCount.visibility = View.VISIBLE
                    binding.tvPayCount.alpha = fraction
                }
            } else {
                binding.dividerView.visibility = View.VISIBLE
                binding.imgVip.visibility = View.INVISIBLE
                binding.tvPayCount.visibility = View.INVISIBLE
                // This sets the fixed label even when logged in, so the title that refreshLoginUI
                // set to the screen name is replaced once the bar collapses.
                binding.collapsingToolbar.title = getString(R.string.mine)
            }
        })

        refreshLoginUI()

        // One listener serves every clickable view in the layout and dispatches on view id.
        binding.setClickListener(View.OnClickListener { view ->
            when (view.id) {
                //订单
                R.id.tv_order_detail -> {
                    // Reads the order last passed to setSelectedOrder; with none bound the URL
                    // passed on is null.
                    val selectedOrder: OrderSelectedInfo? =
                        binding.getSelectedOrder()
                    WebLauncher.openUrl(context, selectedOrder?.detailUrl)
                }
                //重新加载订单
                R.id.tv_feedback -> {
                    // Shows only the feedback card until handleOrderResponse applies the new
                    // result, which may hide it again or, after an earlier success, leave it as it
                    // is.
                    meViewModel.loadOrderList()
                    binding.layoutWallet.visibility = View.GONE
                    binding.layoutCoupon.visibility = View.GONE
                    binding.layoutFeedback.visibility = View.VISIBLE
                }
                //去首页
                R.id.tv_go_home -> {
                    (activity as MainActivity).reset()
                }
                //订单列表
                R.id.layout_wallet,
                R.id.layout_coupon -> {
                    onUserClick()
                }
                //登录
                R.id.tv_login -> {
                    // Login success is not handled here; it arrives later as an AccountLiveEvent
                    // and runs refreshLoginUI.
                    AccountHelper.showLoginScreen(UI.HALF_SCREEN)
                }
                //我的订单
                R.id.img_arrow -> {
                    onUserClick()
                }

                //账号信息
                R.id.img_vip -> {
                    AccountHelper.openAccountPage(activity)
                }

                R.id.tv_strategies -> {
                    WebLauncher.openUrl(context, UrlConfig.strategiesUrl(), false)
                }

                R.id.layout_service_items -> {
                    startActivity(Intent(requireActivity(), ServiceItemsActivity::class.java))
                }

                //跳转应用市场
                R.id.tv_rate_app -> {
                    AppUtil.openMarket(context)
                }

                //检查更新
                R.id.tv_score -> {
                    // The dialog is shown with its loading indicator hidden and is dismissed only
                    // from the coroutine below.
                    val loadingDialog = LoadingDialog2(requireActivity()).apply {
                        show()
                        setLoadingVisible(View.GONE)
                    }
                    // ProgressHelper.show runs on the Default dispatcher, and the dialog dismissal
                    // and toast switch back to Main once it returns.
                    updateJob = CoroutineScope(Dispatchers.Default).launch {
                        ProgressHelper.show(context)
                        withContext(Dispatchers.Main) {
                            loadingDialog.dismiss()
                            ToastHelper.showResource(R.string.the_latest_version)
                        }
                    }
                }
                //关于我们
                R.id.tv_about -> {
                    startActivity(Intent(requireActivity(), AboutActivity::class.java))
                }

                R.id.tv_service_center -> {
                    WebLauncher.openUrl(context, UrlConfig.serviceCenterUrl(), false)
                }
            }
        })
    }

    /**
     * When the binding flag is set, the order list opens only for a logged-in account and the
     * half-screen login is offered otherwise; when it is clear, the list opens without any login
     * check.
     */
    private fun onUserClick() {
        if (binding.isLoggedIn) {
            if (AccountHelper.isLoggedIn()) {
                WebLauncher.openUrl(context, UrlConfig.orderListUrl())
            } else {
                AccountHelper.showLoginScreen(UI.HALF_SCREEN)
            }
        } else {
            WebLauncher.openUrl(context, UrlConfig.orderListUrl())
        }
    }


    /**
     * Binds only the first order of the list, changing its status in place before it reaches the
     * binding.
     */
    private fun bindOrder(response: OrderSelectedResponse) {
        if (response.list.isNullOrEmpty()) {
            binding.setIsGroupVisible(false)
            if (!emptyShown) {
                showEmptyView()
            }
            emptyShown = true
        } else {
            //隐藏默认卡片视图
            binding.layoutWallet.visibility = View.GONE
            binding.layoutFeedback.visibility = View.GONE
            binding.layoutCoupon.visibility = View.GONE
            emptyShown = false
            // list[0] is safe here because isNullOrEmpty was checked above.
            val orderInfo: OrderSelectedInfo = response.list[0]
            val refund = orderInfo.refund
            if (refund != null && !TextUtils.isEmpty(
                    refund.merchantOrder
                )
            ) {
                // Only refunds with a non-empty merchantOrder remap the order status: refund 2 or
                // 4 sets status 3, refund 3 sets status 4, and any other refund status leaves it
                // unchanged.
                when (refund.status) {
                    2 -> {
                        orderInfo.status = 3
                    }
                    3 -> {
                        orderInfo.status = 4
                    }
                    4 -> {
                        orderInfo.status = 3
                    }
                }
            }
            binding.setIsGroupVisible(true)
            // Example: the first load binds outPayId "A" with the order visible and stores "A"; a
            // later reload returning "A" again binds it with the order hidden, while "B" shows it
            // and stores "B".
            if (lastOutPayId != null && lastOutPayId == orderInfo.outPayId) {
                binding.setIsOrderVisible(false)
            } else {
                binding.setIsOrderVisible(true)
                lastOutPayId = orderInfo.outPayId
            }
            binding.setSelectedOrder(orderInfo)
        }
    }

    /**
     * Rebuilds the header for the current login state and then always refreshes VIP status; it
     * runs from initView and from both EventBus handlers.
     */
    private fun refreshLoginUI() {
        //如果已登录并且有头像信息,ui头像上的昵称显示为登录用户名,有头像就显示登录头像
        AppLogger.log("MeFragment", "refreshLoginUI")
        if (AccountHelper.isLoggedIn()) {
            // The expanded title sits 70 dp down when logged in and 85 dp when logged out.
            binding.collapsingToolbar.expandedTitleMarginTop = DensityUtils.dp2px(70F)
            binding.collapsingToolbar.title = AccountHelper.screenName
            binding.tvPrice.text = AccountHelper.screenName
            binding.tvPayCount.visibility = View.VISIBLE
            binding.imgAvatarBg.visibility = View.GONE
            binding.tvPayCount.text = String.format(getString(R.string.text_user_id), AccountHelper.userId)
            context?.let {
                binding.imgVip.apply {
                    Glide.with(it)
                        .load(AccountHelper.avatar)
                        .placeholder(R.drawable.account_profile_default_icon_big)
                        .into(this)
                    setStrokeColorResource(R.color.stroke_color)
                    setStrokeWidth(DensityUtils.dp2pxFloat(0.5F))
                }
            }
        } else {
            binding.collapsingToolbar.expandedTitleMarginTop = DensityUtils.dp2px(85F)
            binding.collapsingToolbar.title = getString(R.string.login_text)
            binding.tvPrice.text = getString(R.string.login_text)
            // The VIP badge is hidden only here; in the logged-in branch it is left for
            // refreshSubStatus to set.
            binding.imgBadge.visibility = View.GONE
            binding.tvPayCount.visibility = View.GONE
            binding.imgAvatarBg.visibility = View.VISIBLE
            binding.imgVip.setImageResource(R.drawable.account_profile_default_icon_big)
            binding.imgVip.setStrokeWidth(0F)
        }
        refreshSubStatus()
    }

    /**
     * 获取会员信息
     */
    private fun refreshSubStatus() {
        AppLogger.log("MeFragment", "refreshSubStatus")
        // While the query runs, tvVersion is disabled and blank; both callbacks enable it again
        // and call setRefreshClick, so the click action always matches the last result.
        if (AccountHelper.isLoggedIn()) {
            binding.tvPayPrice.text = getString(R.string.loading_vip_info)
            binding.tvVersion.setEnabled(false)
            binding.tvVersion.setText("")
            // The first argument 1 and the uid from MeltaZa go straight to
            // SubscribeHelper.queryVipInfo, whose handling of them is not visible here.
            SubscribeHelper.queryVipInfo(
                1, MeltaZa.getUid(),
                object : SubscribeHelper.VipInfoCallback {
                    override fun onSuccess(vipInfoData: VipInfoData) {
                        binding.tvVersion.setEnabled(true)
                        if (vipInfoData.is_vip) {
                            binding.imgBadge.visibility = View.VISIBLE
                            // The pattern is formatted with the default locale and time zone, and
                            // invalid_time is taken as milliseconds since the epoch by Date(long).
                            val sdf = SimpleDateFormat("yyyy年MM月dd日")
                            val date = Date(vipInfoData.invalid_time)
                            val vipExpireTimeStr = sdf.format(date)
                            binding.tvPayPrice.text =
                                getString(R.string.vip_time_text) + vipExpireTimeStr + getString(
                                    R.string.vip_expire_text
                                )
                            binding.tvVersion.text = getString(R.string.sub_renew)
                            if (vipInfoData.show_renew_flag) {
                                //展示续费标签
                                setRefreshClick(3)
                            } else {
                                //不展示续费标签
                                setRefreshClick(4)
                            }
                        } else {
                            binding.imgBadge.visibility = View.GONE
                            binding.tvPayPrice.text = getString(R.string.pay_vip)
                            binding.tvVersion.text = getString(R.string.sub_renew)
                            setRefreshClick(2)
                        }
                    }

                    override fun onError(errorData: ApiError) {
                        binding.tvVersion.setEnabled(true)
                        binding.tvPayPrice.text = getString(R.string.vip_title)
                        binding.tvVersion.text = getString(R.string.check_refresh)
                        // Code 5 makes the next tvVersion click run refreshSubStatus again as a
                        // retry.
                        setRefreshClick(5)
                    }
                }
            )
        } else {
            binding.tvPayPrice.text = getString(R.string.pay_vip)
            binding.tvVersion.text = getString(R.string.sub_renew)
            // Logged out needs no query: the label asks to subscribe and a click opens the login
            // screen.
            setRefreshClick(1)
        }
    }

    /**
     * 点击事件逻辑
     */
    private fun setRefreshClick(vipRefreshType: Int) {
        // Replaces any earlier tvVersion listener, so only the code from the latest status refresh
        // takes effect.
        AppLogger.log("MeFragment", "refreshClick")
        binding.tvVersion.setOnClickListener { v ->
            when (vipRefreshType) {
                //未登录去登录
                1 -> {
                    AccountHelper.showLoginScreen(UI.HALF_SCREEN)
                }

                //非会员跳会员中心
                2 -> startActivity(Intent(context, MemberCenterActivity::class.java))
                //会员，展示续费标签
                3 -> startActivity(Intent(context, MemberCenterActivity::class.java))
                //会员，不展示续费标签
                4 -> startActivity(Intent(context, MemberCenterActivity::class.java))
                //刷新接口,校验会员信息是否有效
                5 -> refreshSubStatus()

            }
            // Reported after whichever branch ran; login state is read at click time, so "1" means
            // logged in then and "2" means logged out.
            DataReport.reportMeVipClick(
                if (AccountHelper.isLoggedIn()) "1" else "2"
            )
        }
    }

    override fun onDestroyView() {
        // Pairs with the register call in initView, so events stop reaching this fragment once its
        // view is gone.
        EventBus.getDefault().unregister(this)
        updateJob?.cancel()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    override fun onResume() {
        super.onResume()
        // Reloads orders on every resume, which is what lets the outPayId comparison in bindOrder
        // see the same order again.
        meViewModel.loadOrderList()
    }

    /**
     * Any EmptyStub posted on the default bus redraws the login header and re-queries VIP status
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(stub: EmptyStub) {
        refreshLoginUI()
    }

    //监听登录状态变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeEvent(accountLiveEvent: AccountLiveEvent) {
        // Only the listed codes trigger a refresh; any other value, or a value that is not an Int,
        // falls through and is ignored.
        val `object` = accountLiveEvent.any
        if (`object` == 0 || `object` == 1) {
            //登录成功刷新数据
            refreshLoginUI()
            AppLogger.log("MeFragment", "登录成功 刷新接口")
        } else if (`object` == 13) {
            //退出登录
            refreshLoginUI()
            AppLogger.log("MeFragment", "退出成功 刷新接口")
        } else if (`object` == "5000".toInt()) {
            //更新用户信息
            refreshLoginUI()
            AppLogger.log("MeFragment", "更新用户信息 刷新接口")
        } else if (`object` == "5004".toInt()) {
            //注销
            refreshLoginUI()
            AppLogger.log("MeFragment", "注销用户信息 刷新接口")
        } else if (`object` == 6) {
            //切换账号
            refreshLoginUI()
            AppLogger.log("MeFragment", "切换账号成功 刷新接口")
        }
    }
}
