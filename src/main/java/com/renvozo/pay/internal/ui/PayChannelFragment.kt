/*
 * Shows a bottom dialog where the user picks a payment channel for an order and starts payment.
 * Arguments built by newInstance are read in onCreate. onCreateView then sizes the window, fills
 * the order texts and builds one row per supported channel from channelInfo, folding the list
 * behind a tappable mask when fewer channels should be shown. Rows share selection state through
 * checkBoxItems and selectedPlatform, which startPay hands to the payment core when the pay button
 * is tapped. The fragment listens on the EventBus from onCreate to onDestroy: it closes on inner
 * event type 259 and clears the in-progress flag after payment results.
 */
package com.renvozo.pay.internal.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import pay.analytics.CashierAnalytics
import pay.core.PayManager.Builder as PayManagerBuilder
import app.pay.errors.EventPoster
import app.pay.errors.InnerEventPoster
import app.pay.errors.PayLog
import app.pay.sdk.common.errors.ScreenUtils
import com.renvozo.pay.IAPConstans.PayMode
import com.renvozo.pay.IAPConstans.PayPlatform
import com.renvozo.pay.R
import com.renvozo.pay.event.PayChannelEvent
import com.renvozo.pay.event.PayInnerEvent
import com.renvozo.pay.event.PayResultEvent
import com.renvozo.pay.event.PayStateEvent
import com.renvozo.pay.internal.network.bean.PayChannelInfo
import com.renvozo.pay.internal.network.bean.PayItemInfo
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayChannelFragment : BaseDialogFragment(), View.OnClickListener {
    companion object {
        @JvmField
        val TAG: String = PayChannelFragment::class.java.simpleName

        /**
         * The bundle keys written here must match the ones readArguments reads; channelInfo and
         * payMode travel as Serializable values.
         */
        @JvmStatic
        fun newInstance(
            orderInfo: String?, channelInfo: PayChannelInfo?,
            uriMode: Boolean, payMode: PayMode?
        ): PayChannelFragment {
            val fragment = PayChannelFragment()
            val bundle = Bundle()
            bundle.putString("order_info", orderInfo)
            bundle.putSerializable("channel_info", channelInfo)
            bundle.putBoolean("uri", uriMode)
            bundle.putSerializable("pay_mode", payMode)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * 下落调整区
     */
    private var adjustableContainer: FrameLayout? = null
    /**
     * 支付平台集合面板
     */
    private var channelPanel: LinearLayout? = null

    /**
     * app 传递的order信息
     */
    private var orderInfo: String? = null

    /**
     * app 传递的 channel 信息
     */
    private var channelInfo: PayChannelInfo? = null

    /**
     * 是否为 uri 唤醒方式
     */
    private var uriMode: Boolean = false

    /**
     * 接入方的支付模式
     */
    var payMode: PayMode? = null

    /**
     * 支付中标志
     */
    @Volatile
    private var payInProgress = false

    /**
     * 选中的支付方式
     */
    private var selectedPlatform = PayPlatform.ALI

    /**
     * 支付项集合
     */
    private val payItems = ArrayList<PayItemInfo>()

    /**
     * 选择框与支付项的对应关系
     */
    private val checkBoxItems = HashMap<ImageView, PayItemInfo>(8)

    /**
     * 启动支付
     */
    private fun startPay() {
        // 记录用户选择支付渠道的步骤
        if (PayLog.isEnabled()) {
            PayLog.logDebug("---------------step2 选择渠道支付---------------")
        }
        // 抛出 选择支付渠道 的事件
        EventPoster.postEvent(PayChannelEvent(selectedPlatform, payMode))
        CashierAnalytics.setPayPlatform(selectedPlatform)
        //step 2 上报选择支付方式
        CashierAnalytics.reportSelectChannel()
        // selectedPlatform is the row checked most recently, or ALI if no row was ever checked;
        // the builder takes the fragment's activity and the order string unpacked from the
        // arguments.
        val builder = PayManagerBuilder(activity)

        // 设置付款用的 app 订单信息
        builder.setOrderId(orderInfo)

        // 直接调用核心模块的支付
        builder.build().pay(selectedPlatform, payMode)
    }

    /**
     * 创建渠道展示的 view
     */
    private fun createChannelView(payItemInfo: PayItemInfo?): LinearLayout {
        // Inflated without a parent, so the row gets explicit MATCH_PARENT by 52 dp layout params
        // below instead of any from its XML root.
        val llChannelItem = LayoutInflater.from(activity)
            .inflate(
                R.layout.item_pay_channel,
                null, false
            ) as LinearLayout

        // 渠道 logo
        val ivChannelLogo = llChannelItem.findViewById<ImageView>(R.id.ivChannelLogo)!!
        // 渠道名字
        val tvChannelName = llChannelItem.findViewById<TextView>(R.id.tvChannelName)!!
        // 营销提示
        val marketingTip = llChannelItem.findViewById<TextView>(R.id.pay_hint_tv)!!
        // 选择框
        val payCheckBox = llChannelItem.findViewById<ImageView>(R.id.pay_checkbox)!!

        llChannelItem.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(activity, 52f)
            )
        )

        // A null item still yields a bare row, so the panel keeps one entry per payItems element.
        if (payItemInfo == null) {
            PayLog.logWarning("payItemInfo is null")
            return llChannelItem
        }

        //logo
        ivChannelLogo.setImageResource(payItemInfo.getResId())
        //渠道名称
        tvChannelName.setText(payItemInfo.getTitle())
        //营销语言
        val tip = payItemInfo.getMarketingTip()
        bindMarketingTip(marketingTip, tip)
        //分割线
        val viewDivide = llChannelItem.findViewById<View>(R.id.vItemDivide)!!
        // Every row shows its divider here; bindPaymentChannels hides it again on the last row
        // after all rows are added.
        viewDivide!!.setVisibility(View.VISIBLE)

        // 支付渠道的选择框
        updateCheckBox(payCheckBox, payItemInfo.isChecked())
        // A pre-checked item, the one matching the default payment channel, becomes the initial
        // selection; if none is checked selectedPlatform keeps ALI.
        if (payItemInfo.isChecked()) {
            selectedPlatform = payItemInfo.getPlat()
        }
        // The map lets onItemClicked find and uncheck every other row's box and item.
        checkBoxItems.put(payCheckBox, payItemInfo)


        val finalPayCheckBox = payCheckBox
        llChannelItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // 已选中的不切换，因为不可以不选择渠道
                if (payItemInfo.isChecked()) {
                    return
                }
                onItemClicked(payItemInfo, finalPayCheckBox!!)
            }
        })
        return llChannelItem
    }

    /**
     * 解包参数
     */
    private fun readArguments() {
        // Without arguments every field keeps its default: null order and channel info, uriMode
        // false and payMode null.
        val dlgArguments = arguments
        if (dlgArguments != null) {
            orderInfo = dlgArguments.getString("order_info")
            channelInfo =
                dlgArguments.getSerializable("channel_info") as PayChannelInfo?
            uriMode = dlgArguments.getBoolean("uri")
            payMode = dlgArguments.getSerializable("pay_mode") as PayMode?
        }
    }

    /**
     * 抛出当前界面的状态事件
     */
    private fun postStateEvent() {
        // Posts state code 10 each time the view is created.
        EventPoster.postEvent(PayStateEvent(10))
    }

    /**
     * 设置支付宝支付项
     */
    protected fun addAlipayItem(payType: String?) {
        val alipayItem = PayItemInfo()
        alipayItem!!.setTitle(R.string.mtpay_alipay)
        alipayItem.setResId(R.drawable.ic_alipay_logo)
        alipayItem.setPlat(PayPlatform.ALI)
        alipayItem.setMarketingTip(channelInfo?.getAlipayMarketingTip())
        // Checked only when payType equals the channel info's default payment channel; with no
        // channelInfo the comparison is against null and the item stays unchecked.
        alipayItem!!.setChecked(payType == channelInfo?.getDefaultPayChannel())
        payItems.add(alipayItem)
    }

    /**
     * 设置营销语言
     */
    protected fun bindMarketingTip(tvMarketingTip: TextView, tip: String?) {
        // A null or empty tip hides the view with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(tip)) {
            tvMarketingTip.setVisibility(View.VISIBLE)
            tvMarketingTip.setText(tip)
        } else {
            tvMarketingTip.setVisibility(View.GONE)
        }
    }

    /**
     * Mirrors addAlipayItem for the WeChat channel: checked only when payType matches the default
     * payment channel.
     */
    protected fun addWeixinItem(payType: String?) {
        val wechatItem = PayItemInfo()
        wechatItem!!.setTitle(R.string.mtpay_wxpay)
        wechatItem!!.setResId(R.drawable.ic_wxpay_logo)
        wechatItem.setPlat(PayPlatform.WECHAT)
        wechatItem!!.setMarketingTip(channelInfo?.getWeixinMarketingTip())
        wechatItem!!.setChecked(payType == channelInfo?.getDefaultPayChannel())
        payItems.add(wechatItem)
    }

    /**
     * 根据后台的支持显示具体的支付渠道
     */
    protected fun bindPaymentChannels(payments: List<String>?, paymentShow: List<String>?) {
        //未获取activity
        val atv = activity
        if (atv == null) {
            PayLog.logWarning("ui activity is null")
            return
        }

        //没有返回支付渠道
        if (payments == null || payments.isEmpty()) {
            PayLog.logWarning("ui can't get payments info")
            return
        }

        val platPanel: LinearLayout? = channelPanel
        val havingFlexibleSpace = adjustableContainer
        if (platPanel == null || havingFlexibleSpace == null) {
            PayLog.logWarning("can't get the layout! channel set fail!")
            return
        }

        // 根据后台返回的可以支付渠道依次展示支付渠道
        val paymentSize = payments!!.size
        var i = 0
        // Names other than "weixin" and "alipay" are skipped, payItems follows the order of
        // payments, and a repeated name adds a repeated item.
        while (i < paymentSize) {
            val pay = payments!![i]
            when (pay) {
                "weixin" -> addWeixinItem(pay)
                "alipay" -> addAlipayItem(pay)
            }
            i++
        }

        // The panel is cleared before the rows are added, so it shows only the rows built from
        // payItems.
        platPanel!!.removeAllViews()

        var payItem: LinearLayout? = null
        for (info in payItems) {
            payItem = createChannelView(info)
            platPanel!!.addView(payItem)
        }
        // payItem holds the last row created; its divider is hidden so the list ends without a
        // line.
        if (payItem != null) {
            val view_divide = payItem!!.findViewById<View>(R.id.vItemDivide)!!
            view_divide.setVisibility(View.GONE)
        }
        val llChannelFoldedMask = havingFlexibleSpace!!.findViewById<LinearLayout>(R.id.llChannelFoldedMask)!!


        // 根据处理后营销标记信息，再更新支付渠道界面
        if (paymentShow == null || paymentShow!!.isEmpty()) {
            if (PayLog.isEnabled()) {
                PayLog.logDebug("payment show is null, not need other handle")
            }
            // 处理完毕，并且没有渠道需要减少
            llChannelFoldedMask.setVisibility(View.GONE)
            return
        }

        val showList = LinkedList<String>()
        // 传入的过滤后的条目
        val paymentShowLen = paymentShow!!.size
        var j = 0
        // Only known names in paymentShow are collected, and they are not matched against
        // payItems; only their count is used below.
        while (j < paymentShowLen) {
            val pay = paymentShow!!.get(j)
            when (pay) {
                "weixin" -> showList.add(pay)
                "alipay" -> showList.add(pay)
            }
            j++
        }
        // 如果传入应展示的项目集合比显示的项目集合大或相等，则可以直接退出
        if (showList.size >= payItems.size) {
            if (PayLog.isEnabled()) {
                PayLog.logDebug("payment show size is the same or error, not need other handle show=" + showList.size + " vs " + payItems.size)
            }
            llChannelFoldedMask.setVisibility(View.GONE)
            return
        }

        val llScrollView = havingFlexibleSpace!!.findViewById<ConditionallyScrollableScrollView>(R.id.svChannelPanelScrollView)!!
        // 面板的基准高度
        val baseHeight = ScreenUtils.dpToPx(atv, 52f * payItems.size)
        // 面板的最大高度（动画高度）
        var animatedHeight = baseHeight

        // 判断是否超出半屏
        val maxHeight = ScreenUtils.getScreenWidth(atv) * 0.5f
        val cellHeight = ScreenUtils.dpToPx(activity, 52f)
        // Caps the expanded height at a whole number of rows plus half a row, so a partly visible
        // row hints at scrolling; e.g. cellHeight 150 px and maxHeight 540f give (540 / 150 = 3.6
        // → 3) * 150 + 75 = 525 px.
        if (animatedHeight > maxHeight) {
            animatedHeight = (maxHeight / cellHeight).toInt() * cellHeight + cellHeight / 2
        }
        // Folded height is 52 dp per shown entry plus 40 dp, e.g. one entry gives 92 dp;
        // FoldClickListener animates from this value up to animatedHeight.
        val targetHeight = ScreenUtils.dpToPx(atv, 52f * showList.size + 40F)
        havingFlexibleSpace.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetHeight))

        // Scrolling stays off while folded, so the hidden rows cannot be scrolled into view;
        // FoldClickListener turns it back on after expanding.
        llScrollView!!.setScrollingEnabled(false)

        llChannelFoldedMask.setVisibility(View.VISIBLE)
        // The mask's click listener is what expands the panel; nothing else in this fragment
        // resizes the container afterwards.
        llChannelFoldedMask.setOnClickListener(FoldClickListener(animatedHeight, targetHeight, havingFlexibleSpace, llChannelFoldedMask, llScrollView))
    }

    /**
     * Marks the tapped item checked and makes it the selected platform, then unchecks every other
     * box in checkBoxItems along with its item, leaving one selected row.
     */
    private fun onItemClicked(payItemInfo: PayItemInfo?, payCheckBox: ImageView) {
        // 更新状态到选择
        payItemInfo!!.setChecked(true)
        selectedPlatform = payItemInfo!!.getPlat()
        updateCheckBox(payCheckBox, true)

        // 遍历其他选择框
        val keys = checkBoxItems!!.keys
        val iterator = keys.iterator()
        while (iterator.hasNext()) {
            val checkBox = iterator.next()
            // Identity comparison: the tapped box was set to selected above and must not be reset
            // in this loop.
            if (payCheckBox === checkBox) {
                continue
            }

            // 更新为非选，并且去掉具体的状态
            updateCheckBox(checkBox, false)
            val item = checkBoxItems!!.get(checkBox)
            item!!.setChecked(false)
        }
    }

    /**
     * Swaps between the selected and normal drawables; without a context only the visibility
     * changes.
     */
    private fun updateCheckBox(payCheckBox: ImageView, selected: Boolean) {
        payCheckBox.setVisibility(View.VISIBLE)
        val activity = context
        if (activity != null) {
            val resources = activity!!.getResources()
            if (resources != null) {
                payCheckBox!!.setImageDrawable(if (selected) ResourcesCompat.getDrawable(resources!!, R.drawable.ic_checkbox_selected, null) else ResourcesCompat.getDrawable(resources!!, R.drawable.ic_checkbox_normal, null))
            }
        }
    }

    /**
     * 初始化界面
     */
    private fun initView(fragmentView: View?) {
        // 整体可伸缩部分
        adjustableContainer = fragmentView!!.findViewById(R.id.flAdjustableContainer)

        // 渠道面板
        channelPanel = fragmentView!!.findViewById(R.id.llChannelPanel)

        // 订单主题
        val tvOrderSubject = fragmentView!!.findViewById<TextView>(R.id.tvOrderSubject)!!
        // 应付金额
        val tvOrderAmount = fragmentView!!.findViewById<TextView>(R.id.tvOrderAmount)!!
        // 订单的货币符号
        val tvOrderSymbol = fragmentView!!.findViewById<TextView>(R.id.tvOrderSymbol)!!
        // 支付按钮
        val btnPay = fragmentView!!.findViewById<TextView>(R.id.btn_pay)!!
        // Both the pay and close buttons route to this fragment's onClick, which tells them apart
        // by view id.
        btnPay!!.setOnClickListener(this)
        // 关闭面板提供退出渠道选择
        val ivDlgClose = fragmentView!!.findViewById<View>(R.id.ivDlgClose)!!
        ivDlgClose!!.setOnClickListener(this)

        if (channelInfo != null) {
            tvOrderSubject.setText(channelInfo!!.getSubject())
            tvOrderAmount.setText(channelInfo!!.getPrice())
            tvOrderSymbol.setText(channelInfo!!.getSymbol())
            // With no currency symbol the amount is drawn at 24 sp.
            if (channelInfo!!.getSymbol().length == 0) {
                tvOrderAmount.setTextSize(24f)
            }
            // Channel rows are built only when channelInfo lists at least one payment; a null or
            // empty paymentShow leaves the list unfolded.
            if (channelInfo!!.getPayment() != null && !channelInfo!!.getPayment()!!.isEmpty()) {
                bindPaymentChannels(channelInfo!!.getPayment(), channelInfo!!.getPaymentShow())
            }
        }
    }

    /**
     * 初始化要显示的面板的窗口属性
     */
    private fun initWindowAttr() {
        // 透明背景、无内边距、底部全屏显示
        val window: Window? = dialog?.window
        // A transparent background and zero decor padding let the layout draw the sheet itself,
        // anchored to the bottom at full width and height.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning the attributes back makes the window apply the edited layout params.
        window?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration here pairs with unregister in onDestroy, so events reach the fragment even
        // while it has no view; the result handler checks channelPanel for that case.
        super.onCreate(savedInstanceState)
        // 注册当前的 fragment，接受支付运行中的事件
        EventBus.getDefault().register(this)
        // 去除dialog的标题栏
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mtpay_PayChannelDialogTheme)
        // Together with the dialog settings in onCreateDialog, this makes back presses and outside
        // taps leave the dialog open.
        setCancelable(false)
        // 解包参数
        readArguments()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 返回键不可取消
        dialog!!.setCancelable(false)
        // 外部点击不可取消
        dialog!!.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(
            R.layout.mtpay_fragment_pay_channel, container,
            false
        )
        // Runs here because the DialogFragment has already created its dialog in onCreateDialog
        // before onCreateView.
        initWindowAttr()
        initView(contentView)
        // 记录当前界面状态
        postStateEvent()
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销事件通知
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // uri 唤醒方式下关闭时需要额外通知
        if (uriMode) {
            InnerEventPoster.postClosePayScreens()
        }
    }

    /**
     * 内部事件通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayInnerEvent) {
        // 收到对应类型的内部事件时关闭渠道界面
        if (event.getType() == 259) {
            dismiss()
        }
    }

    /**
     * 支付过程中的动作监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayResultEvent?) {
        // Any result event, whatever its content, clears payInProgress after 500 ms, so pay taps
        // stay ignored for a short time after a result arrives.
        if (event == null) {
            return
        }
        // The reset is posted on channelPanel, so nothing is scheduled before initView has found
        // the panel.
        if (channelPanel == null) {
            return
        }
        channelPanel!!.postDelayed(object : Runnable {
            override fun run() {
                payInProgress = false
            }
        }, 500L)
    }

    override fun onClick(view: View) {
        val viewId = view.getId()
        // Closing posts result code 22 with a tag that includes payMode and then reports the close
        // tap to analytics.
        if (viewId == R.id.ivDlgClose) {
            this.dismiss()
            // 主动取消支付界面关闭流程，提供问题跟踪标签
            EventPoster.postEvent(PayResultEvent(22, "PayChannelFragment_cancel_" + payMode))
            CashierAnalytics.reportTapClose()

        } else if (viewId == R.id.btn_pay) {
            // Ignores taps while a payment started here has not yet been followed by a result
            // event, so a second payment cannot start in parallel.
            if (payInProgress) {
                return
            }
            payInProgress = true
            startPay()
        }
    }
}
