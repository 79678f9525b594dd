/*
 * Runs the membership center screen. onResume resets the title bar to its opaque look, shows the
 * loading view and asks MemberCenterModel for data. The observer set up in initView then switches
 * the page among its success, empty and error layouts and fills the three equity adapters. Resume,
 * each data state and scrolling all set the title bar colours and status bar style, so whichever
 * ran last wins. Any of the three pay buttons opens the subscribe window, and a successful payment
 * reloads the data and posts an account event that this activity's own subscriber receives to
 * refresh the name and avatar.
 */
package com.renvozo.dalvovia.ui.member

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.base.DataState
import com.renvozo.dalvovia.databinding.ActivityMemberCenterBinding
import com.renvozo.dalvovia.init.account.AccountHelper
import com.renvozo.dalvovia.model.IdentificationPhotoEquityInfo
import com.renvozo.dalvovia.model.MemberEquityInfo
import com.renvozo.dalvovia.model.activity.MemberCenterModel
import com.renvozo.dalvovia.widget.AppLoadingView
import com.sdk.app.subscribe.SubscribeConfig
import app.dalvovia.subscribe.SubscribeHelper
import app.system.AppUtil
import app.system.DataReport
import app.system.StatusBarHelper
import app.system.log.AppLogger
import account.event.AccountLiveEvent
import app.billing.model.PayResultData2
import lib.modules.base.util.display.DensityUtils
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberCenterActivity: BaseBindingActivity<ActivityMemberCenterBinding>(){
    private lateinit var viewModel: MemberCenterModel
    /**
     * Assigned in initView and read by the data observer's updateList calls.
     */
    lateinit var identificationPhotoAdapter:IdentificationPhotoEquityAdapter
    lateinit var memberAdapter:MemberEquityAdapter
    lateinit var member88Adapter:Member88EquityAdapter
    /**
     * The same object is handed to MemberEquityAdapter, whose updateList clears and refills it in
     * place.
     */
    private val memberEquityList = mutableListOf<MemberEquityInfo>()
    private val member88List = mutableListOf<MemberEquityInfo>()
    private val identificationPhotoList = mutableListOf<IdentificationPhotoEquityInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_member_center
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        // Scoped to this activity, so the same MemberCenterModel instance is returned across
        // configuration changes.
        viewModel = ViewModelProvider(this)[MemberCenterModel::class.java]
        refreshUserInfo()
        viewModel.data.observe(this) {
            when(it.dataState) {
                DataState.STATE_SUCCESS -> {
                    binding.scrollView.visibility = View.VISIBLE
                    binding.loadingView.setState(1)
                    // Alpha 0 makes the bar fully transparent, the same look the scroll listener
                    // uses when scrollY is at the top.
                    binding.titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255))
                    binding.backButton.setColorFilter(Color.WHITE)
                    binding.titleText.setTextColor(Color.WHITE)
                    StatusBarHelper.setTranslucentStatusBar(this)
                    val data = it.data
                    // Only isVip == 1 takes the 84dp margin; null data or any other value gets
                    // 34dp.
                    if (data?.isVip == 1) {
                        (binding.memberCardLayout.layoutParams as ConstraintLayout.LayoutParams).topMargin = DensityUtils.dp2px(84f)
                    } else {
                        (binding.memberCardLayout.layoutParams as ConstraintLayout.LayoutParams).topMargin = DensityUtils.dp2px(34f)
                    }

                    // Both texts use integer toInt() values. The price divides as integers, so
                    // 2899 shows "¥28". The daily line divides by 700f and keeps two decimals, so
                    // 2800 shows "4.00".
                    data?.subAmount?.let { subAmount ->
                        subAmount.toInt().let {
                            binding.priceText.text = "¥${subAmount.toInt()/100}"
                        }
                        String.format("%.2f", subAmount.toInt()/700f).let {
                            binding.dailyPriceText.text = "低至${it}/天，自动续期可随时取消"
                        }
                    }
                    // Hands the possibly null data to the layout's data binding variable.
                    binding.setVipCenterInfo(data)
                    // Each list is passed on only when it is non-null; a null list leaves that
                    // adapter's earlier contents on screen.
                    data?.vipFree?.let {
                        memberAdapter.updateList(it)
                    }
                    data?.eightyDiscount?.let {
                        member88Adapter.updateList(it.toMutableList())
                    }
                    data?.activityInfo?.list?.let {
                        identificationPhotoAdapter.updateList(it.toMutableList())
                    }
                }
                // Empty and error differ only in the loading view state; both hide the content and
                // extra layout and restore the opaque bar with a light status bar.
                DataState.STATE_EMPTY -> {
                    binding.scrollView.visibility = View.GONE
                    binding.extraLayout.visibility = View.GONE
                    binding.loadingView.setState(2)
                    binding.titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255))
                    binding.backButton.setColorFilter(Color.parseColor("#161719"))
                    binding.titleText.setTextColor(Color.parseColor("#161719"))
                    StatusBarHelper.setLightStatusBar(this)
                }
                DataState.STATE_ERROR -> {
                    binding.scrollView.visibility = View.GONE
                    binding.loadingView.setState(3)
                    binding.extraLayout.visibility = View.GONE
                    binding.titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255))
                    binding.backButton.setColorFilter(Color.parseColor("#161719"))
                    binding.titleText.setTextColor(Color.parseColor("#161719"))
                    StatusBarHelper.setLightStatusBar(this)
                }
                else -> {}
            }
        }

        binding.loadingView.setLoadingHandler(object : AppLoadingView.LoadingHandler {
            // Re-requests the data and returns the loading view to state 0, the same state
            // onResume sets before its own request.
            override fun onRetry() {
                viewModel.requestData()
                binding?.loadingView?.setState(0)
            }
        })

        binding.titleBar.apply {
            // Padding and height both grow by the status bar height, so the bar's content sits
            // below the status bar while its background reaches under the translucent status bar.
            setPadding(paddingLeft, paddingTop + StatusBarHelper.getStatusBarHeight(), paddingRight, paddingBottom)
            layoutParams.height =  layoutParams.height + StatusBarHelper.getStatusBarHeight()
        }

        binding.backButton.setOnClickListener {
            finish()
        }

        // At the top, the bar is transparent with white icons over the header. Once scrolled, it
        // turns opaque white with dark icons and a light status bar.
        binding.scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= 0) {
                binding.titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255))
                binding.backButton.setColorFilter(Color.WHITE)
                binding.titleText.setTextColor(Color.WHITE)
                StatusBarHelper.setTranslucentStatusBar(this)
            } else {
                binding.titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255))
                binding.backButton.setColorFilter(Color.parseColor("#161719"))
                binding.titleText.setTextColor(Color.parseColor("#161719"))
                StatusBarHelper.setLightStatusBar(this)
            }
        }

        binding.memberEquityRecyclerView.apply {
            // With nested scrolling off, these grids move with the outer scrollView instead of
            // scrolling on their own. Making them non-focusable stops them from taking focus from
            // the scroll view.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            isFocusable = false
        }

        binding.identificationPhotoRecyclerView.apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            isFocusable = false
        }
        binding.member88RecyclerView.apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            isFocusable = false
        }

        memberAdapter = MemberEquityAdapter(memberEquityList)
        binding.memberEquityRecyclerView.apply {
            // The 343 spans per row equal 132 + 115 + 96, so every three items fill exactly one
            // row with unequal widths. For example, position 4 gives 4 % 3 = 1 and takes 115 spans
            // in the middle column.
            layoutManager = GridLayoutManager(this@MemberCenterActivity, 343).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (position % 3) {
                            0 -> 132 // 第一列
                            1 -> 115 // 第二列
                            2 -> 96  // 第三列
                            else -> 132
                        }
                    }
                }
            }
            adapter = memberAdapter
        }

        identificationPhotoAdapter = IdentificationPhotoEquityAdapter(identificationPhotoList)
        binding.identificationPhotoRecyclerView.apply {
            layoutManager = GridLayoutManager(this@MemberCenterActivity, 2)
            adapter = identificationPhotoAdapter
        }

        member88Adapter = Member88EquityAdapter(member88List)
        binding.member88RecyclerView.apply {
            layoutManager = GridLayoutManager(this@MemberCenterActivity, 3)
            adapter = member88Adapter
        }

        // All three buttons open the same subscribe flow.
        binding.payButton.setOnClickListener {
            startPayment()
        }
        binding.bottomPayButton.setOnClickListener {
            startPayment()
        }
        binding.cardPayButton.setOnClickListener {
            startPayment()
        }

        // 光效横向循环移动
        val animator = ObjectAnimator.ofFloat(binding.shimmerView, "translationX", -DensityUtils.dp2pxFloat(80f),DensityUtils.dp2pxFloat(240f))
        // Each sweep moves the shimmer view from -80dp to 240dp over 3200 ms, then restarts from
        // -80dp, for 99999 repeats.
        animator.duration = 1600 * 2
        animator.repeatCount = 99999
        animator.repeatMode = ObjectAnimator.RESTART
        animator.start()
    }

    override fun onDestroy() {
        // Pairs with the register call at the start of initView; EventBus otherwise keeps a
        // reference to the finished activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on every return to the screen, so the data is requested again each time. The content
     * stays hidden behind the loading view until the observer reports a state.
     */
    override fun onResume() {
        super.onResume()
        DataReport.reportPageExpose("6", DALVOVIAApplication.uuid)
        binding.extraLayout.visibility = View.GONE
        binding.scrollView.visibility = View.GONE
        binding.titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255))
        binding.backButton.setColorFilter(Color.parseColor("#161719"))
        binding.titleText.setTextColor(Color.parseColor("#161719"))
        StatusBarHelper.setLightStatusBar(this)
        viewModel.requestData()
        binding.loadingView.visibility = View.VISIBLE
        binding.loadingView.setState(0)
    }

    private fun startPayment() {
        // The source tag joins a fixed prefix with the channel from AppUtil. An empty extras map
        // is passed, and cancelling does nothing.
        SubscribeHelper.showSubscribeWindow(
            this,
            SubscribeConfig.getConfigKey(),
            SubscribeConfig.getAppKey(),
            "meituzjz-" + AppUtil.getChannel(this) + "-app-me",
            null,
            hashMapOf<String, Any>(),
            object : SubscribeHelper.PayCallback {
                override fun onPaySuccess(data: PayResultData2) {
                    viewModel.requestData()
                    binding?.loadingView?.setState(0)
                    // Code 5000 is the same value subscribeEvent treats as a user info update, so
                    // this activity also refreshes its own name and avatar.
                    EventBus.getDefault().post(AccountLiveEvent("5000".toInt(),"更新用户信息"))
                }

                override fun onCancel() {}
            })
    }

    /**
     * When not logged in, the name is cleared and the default avatar is shown. Name and avatar are
     * only written for a logged-in account.
     */
    fun refreshUserInfo() {
        if (AccountHelper.isLoggedIn()) {
            binding.userNameText.text = AccountHelper.screenName
            binding.avatarImage.let {
                // The placeholder shows while the avatar loads; the stroke is styled only in this
                // logged-in branch.
                Glide.with(this).load(AccountHelper.avatar).placeholder(R.drawable.avatar_default).into(it)
                it.setStrokeColorResource(R.color.color_bg_white_alpha_10)
                it.strokeWidth =DensityUtils.dp2pxFloat(0.5f)
            }
        } else {
            binding.userNameText.text = ""
            binding.avatarImage.let {
                // Clearing first cancels any avatar load still running, so it cannot replace the
                // default image later.
                Glide.with(this).clear(it)
                it.setImageResource(R.drawable.avatar_default)
            }
        }
    }

    /**
     * Delivered on the main thread, so refreshUserInfo can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeEvent(event: AccountLiveEvent) {
        val any = event.any
        // Every listed code runs the same refresh and differs only in the log text; unlisted codes
        // are ignored.
        when (any) {
            0,
            1 -> {
                refreshUserInfo()
                AppLogger.log("MemberCenterActivity","登录成功 刷新接口")
            }
            13 -> {
                refreshUserInfo()
                AppLogger.log("MemberCenterActivity","退出成功 刷新接口")
            }
            "5000".toInt() -> {// 更新用户信息
                refreshUserInfo()
                AppLogger.log("MemberCenterActivity","更新用户信息 刷新接口")
            }
            "5004".toInt() -> { // 注销用户信息
                refreshUserInfo()
                AppLogger.log("MemberCenterActivity","注销用户信息 刷新接口")
            }
            6 -> { // 切换账号成功
                refreshUserInfo()
                AppLogger.log("MemberCenterActivity","切换账号成功 刷新接口")
            }
        }
    }
}
