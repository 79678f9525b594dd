/*
 * Shows a shopping-cart dialog of materials that are paid for from two virtual-currency balances,
 * a primary and a secondary one. openDialog fetches the material list and then the balance, and
 * only shows the fragment once both succeed. onViewCreated wires the list, and rebuildItems fills
 * it and treats every item with rightsType 1 as selected. Checkbox events in onEvent and
 * toggleAllSelection keep selectedCount, totalPrice and totalSecondaryPrice current, and
 * updateSummary redraws the button and cost views from those fields. onPayClick compares the
 * balances with the totals to settle, recharge or warn, and it flags a balance refetch for the
 * next onResume.
 */
package com.renvozo.library.mtsubxml.ui

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.collection.ArraySet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewAdapter
import com.renvozo.library.mtsubxml.databinding.TalnenixMdShoppingCartBinding
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import app.subscription.base.coroutine.CoroutineDispatchers
import log.core.Logger2
import log.core.PointReporter
import app.billing.model.ApiError
import app.billing.model.MYPayReqData
import app.billing.model.MaterialListData
import app.billing.model.MaterialReqData
import app.billing.model.PayMethod
import app.billing.model.VirtualCurrencyBalanceData as VirtualCurrencyBalance
import app.subscription.listener.CartDialogCallback
import app.vip.util.isB2101Error
import app.vip.util.isB2102Error
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.PriceUtil
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.VipSubDialogManager
import app.vip.dialog.DialogAnimationHelper
import app.vip.horizontal.CartItemData
import app.vip.horizontal.CartItemHolder
import java.util.HashMap
import java.util.LinkedList

/**
 * Acts as its own click listener and as the adapter's global event listener, so checkbox taps from
 * the rows come back through onEvent.
 */
class MDSCartDialogFragment : BaseVipSubDialogFragment(), View.OnClickListener,
    CoroutineScope, BaseRecyclerViewAdapter.GlobalEventListener {
    var cartListener: CartDialogCallback? = null
    /**
     * Primary-currency balance, compared against totalPrice. It is written by the balance fetch in
     * openDialog and by refreshBalance.
     */
    private var balance = 0L
    private var secondaryBalance = 0L
    /**
     * Sum of primaryPrice over selected items whose currencyType is 1. totalSecondaryPrice does
     * the same for currencyType 2, and items with any other currency type add to neither.
     */
    private var totalPrice = 0L
    private var totalSecondaryPrice = 0L

    private var selectedCount = 0  // 选中总数
    private var effectiveCount = 0 // 全部的有效数

    private var _binding: TalnenixMdShoppingCartBinding? = null
    /**
     * checkNotNull throws if this is read before createContentView has inflated the layout.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * Format strings that take selectedCount as their argument. They are filled once in init, for
     * the save button and the recharge button.
     */
    private val saveFormat: String
    private val rechargeFormat: String

    /**
     * -1 marks an instance on which openDialog has not run, and onCreate dismisses such an
     * instance.
     */
    private var appId = -1L
    private var accountId: String = ""
    private var statParams: Map<String, String> = emptyMap()

    /**
     * Kept so refreshCartList can repeat the same material query after a settlement error.
     */
    private var requestParams: MaterialReqData = MaterialReqData(arrayOf(), "")
    /**
     * Nothing shown here changes this field. When it is false, the select-all row and the total
     * text are hidden and each CartItemData is built with isExpanded false.
     */
    private var showCheckbox: Boolean = true

    private var cartData: MaterialListData = MaterialListData()
    private var adapter = BaseRecyclerViewAdapter()
    private var cartItems: ArrayList<RecyclerViewData<*>> = ArrayList(16)
    private var viewTypes: SparseArray<Class<out BaseViewHolderHandler<out Any>>> = SparseArray()
    /**
     * Comma-joined material ids of the checked items, recorded when the user is sent to recharge
     * or told the secondary balance is short.
     */
    private var selectedIds: String = ""
    /**
     * Set when the user leaves to recharge or sees the not-enough alert, so the next onResume
     * fetches the balances again.
     */
    private var pendingBalanceRefresh = false
    private var firstResume = true

    /**
     * Reports collected exposures each time scrolling comes to rest, which batches ids instead of
     * sending one event per row.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportExposure()
            }
        }
    }

    /**
     * Records the material id of every row that attaches. exposedIds is a set, so a row that
     * scrolls in repeatedly is counted once until reportExposure clears it.
     */
    private val childAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            val position = binding.materialList.getChildAdapterPosition(view)
            (cartItems[position].data as? CartItemData)?.let { data ->
                exposedIds.add(data.item.material.id)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
        }
    }


    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = TalnenixMdShoppingCartBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Runs at construction, before any lifecycle callback, so ResourceHelper must already resolve
     * strings when the fragment is created.
     */
    init {
        ResourceHelper.run {
            saveFormat = getString(R.string.talnenix_md_save)
            rechargeFormat = getString(R.string.talnenix_md_to_recharge)
            getString(R.string.talnenix_md_product_num_tip)
        }
    }

    /**
     * Entry point that loads data and then shows the dialog. Only themeId goes into arguments, and
     * the other values live in fields. A recreated instance therefore has appId -1, and onCreate
     * dismisses it.
     */
    fun openDialog(
        activity: FragmentActivity,
        appId: Long,
        accountId: String,
        themeId: Int,
        requestParams: MaterialReqData,
        cartListener: CartDialogCallback?,
        statParams: Map<String, String>? = null,
    ) {
        this.appId = appId
        this.accountId = accountId
        this.requestParams = requestParams
        this.cartListener = cartListener
        this.statParams = statParams ?: emptyMap()

        Bundle().apply {
            this.putInt("key_theme", themeId)
            arguments = this
        }

        // The two requests are chained: materials first, then balance. A failure in either reports
        // code 2 to onCheckoutError and hides the loading dialog. cartData and the balances are
        // assigned, and the dialog shown, only after both succeed.
        TalneNix.getMeiYeMaterials(appId, requestParams, object : TalneNix.ResultCallback<MaterialListData> {
            override fun onFailure(error: ApiError) {
                Logger2.debug("", "open dialog fail:$error")
                cartListener?.onCheckoutError(activity, 2, error)
                LoadingDialogHelper.hideLoading()
            }

            override fun onSuccess(data: MaterialListData) {
                TalneNix.getVirtualCurrencyBalance(appId, object : TalneNix.ResultCallback<VirtualCurrencyBalance> {
                    override fun onFailure(error: ApiError) {
                        Logger2.debug("", "open dialog fail:$error")
                        cartListener?.onCheckoutError(activity, 2, error)
                        LoadingDialogHelper.hideLoading()
                    }

                    override fun onSuccess(balanceData: VirtualCurrencyBalance) {
                        this@MDSCartDialogFragment.cartData = data
                        balance = balanceData.amount
                        secondaryBalance = balanceData.secondaryAmount
                        LoadingDialogHelper.hideLoading()

                        this@MDSCartDialogFragment.show(activity.supportFragmentManager, "")
                    }
                })
            }
        })
    }

    /**
     * Event type 1 is a checkbox toggle from a row. The item's isChecked already holds its new
     * state, so a checked item adds its price and an unchecked one subtracts it. Example:
     * totalPrice 500 and a currencyType 1 item at 300 that is checked gives 800, and unchecking it
     * gives 500 again. Returning true marks the event as handled, and other types are only logged.
     */
    override fun onEvent(eventType: Int, extra: Int, data: RecyclerViewData<*>, payload: Any?): Boolean {
        if (eventType == 1) {
            (data.data as? CartItemData)?.let { itemData ->
                if (itemData.isChecked) {
                    selectedCount++
                    itemData.item.run {
                        if (product.currencyType == 1) {
                            totalPrice += product.primaryPrice.amount
                        } else if (product.currencyType == 2) {
                            totalSecondaryPrice += product.secondaryPrice.amount
                        }
                    }

                } else {
                    selectedCount--
                    itemData.item.run {
                        if (product.currencyType == 1) {
                            totalPrice -= product.primaryPrice.amount
                        } else if (product.currencyType == 2) {
                            totalSecondaryPrice -= product.secondaryPrice.amount
                        }
                    }
                }

                updateSummary()
                // The listener receives a list holding just the toggled material id, plus the ids
                // of every cart item.
                activity?.runOnUiThread {
                    val selectedIds = LinkedList<String>()
                    val allIds = LinkedList<String>()
                    selectedIds.add(itemData.item.material.id)
                    cartItems.forEach { item ->
                        (item.data as? CartItemData)?.let {
                            allIds.add(it.item.material.id)
                        }
                    }
                    cartListener?.onSkuSelected(this, selectedIds, allIds)
                }
            }
            return true
        }

        Logger2.debug("", "$eventType$extra")
        return false
    }

    /**
     * Snapshots both balances and totals and picks one of three paths. If both balances cover
     * their totals, it settles. If the primary balance is short, it opens recharge, whatever the
     * secondary balance is. Otherwise the secondary balance is short and an alert is shown.
     * Example: balance 1000, totalPrice 800, secondaryBalance 0, totalSecondaryPrice 50 takes the
     * third path.
     */
    private fun onPayClick(d: View) {
        val c = activity ?: run {
            Logger2.debug("", "")
            return
        }

        val balanceNow = balance
        val priceNow = totalPrice
        val secondBalanceNow = secondaryBalance
        val secondPriceNow = totalSecondaryPrice

        if ((balanceNow >= priceNow) && (secondBalanceNow >= secondPriceNow)) {
            LoadingDialogHelper.showLoading(c, themeResId)

            val productIdList = LinkedList<String>()
            val materialIds = LinkedList<String>()
            cartItems.forEach { item ->
                (item.data as? CartItemData)?.let {
                    if (it.isChecked) {
                        productIdList.add(it.item.product.id)
                        materialIds.add(it.item.material.id)
                    }
                }
            }

            // With nothing checked, it hides the loading dialog it just showed and shows the
            // none-selected message instead of sending a request.
            if (productIdList.size <= 0) {
                LoadingDialogHelper.hideLoading()
                VipSubDialogManager.showLoading(
                    themeResId,
                    R.string.talnenix_md_none_select_material,
                    c
                )

                return
            }

            // MYPayReqData takes an array, so the linked list is copied into one of the same size.
            val productArrays = Array(productIdList.size) { "" }
            val productIds = productIdList.toArray(productArrays)
            val params = MYPayReqData(
                appId,
                productIds,
                requestParams.bizClientId,
            )
            // One comma-joined id string is shared by the save, success and fail tracking events
            // of this attempt.
            val sb = materialIds.joinToString(",")
            TalneNix.getVCSettlementRequest(params, object : TalneNix.ResultCallback<PayMethod> {
                override fun onFailure(error: ApiError) {
                    LoadingDialogHelper.hideLoading()
                    cartListener?.onPaymentResult(this@MDSCartDialogFragment, false, null, error)

                    // The error code is put first and the caller's statParams after it, so a
                    // caller key named failed_error_code would replace the server code.
                    val statParams = HashMap<String, String>(2)
                    statParams["failed_error_code"] = error.code
                    statParams.putAll(this@MDSCartDialogFragment.statParams)
                    PointReporter.trackEvent(
                        "vip_shopping_cart_save_fail",
                        materialIds = sb,
                        statParams = statParams
                    )

                    // For the two owned-or-invalid product errors, OK reloads the cart from the
                    // server. refreshCartList then rebuilds the items and resets totals and
                    // counts. Any other error offers a retry that runs onPayClick again and
                    // rechecks the balances.
                    if (error.isB2101Error) {
                        CommonAlertDialog2.Builder(c).run {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            setTitle(R.string.talnenix_md_save_product_owned)
                            setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_ok) { _, _ ->
                                refreshCartList()
                            }

                            create(themeResId).show()
                        }

                    } else if (error.isB2102Error) {
                        CommonAlertDialog2.Builder(c).run {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            setTitle(R.string.talnenix_md_save_product_invalid)
                            setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_ok) { _, _ ->
                                refreshCartList()
                            }

                            create(themeResId).show()
                        }

                    } else {
                        CommonAlertDialog2.Builder(c).run {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            setTitle(R.string.talnenix_network_not_work)
                            setNegativeButton(R.string.talnenix_vip__dialog_vip_sub_payment_failed_cancel) { _, _ -> }
                            setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_payment_failed_retry) { _, _ ->
                                onPayClick(d)
                            }
                            create(themeResId).show()
                        }
                    }
                }

                override fun onSuccess(data: PayMethod) {
                    LoadingDialogHelper.hideLoading()
                    cartListener?.onPaymentResult(this@MDSCartDialogFragment, true, data, null)

                    PointReporter.trackEvent(
                        "vip_shopping_cart_save_success",
                        materialIds = sb,
                        statParams = this@MDSCartDialogFragment.statParams,
                    )
                }
            })

            // Sent as soon as the request is dispatched, before its result arrives.
            PointReporter.trackEvent(
                "vip_shopping_cart_save",
                materialIds = sb,
                statParams = this.statParams,
            )

        } else if (balanceNow < priceNow) {
            // Set before leaving for the recharge page so that onResume on return refetches the
            // balance and redraws the button.
            pendingBalanceRefresh = true

            val materialIds = LinkedList<String>()
            cartItems.forEach { item ->
                (item.data as? CartItemData)?.let {
                    if (it.isChecked) {
                        materialIds.add(it.item.material.id)
                    }
                }
            }
            this.selectedIds = materialIds.joinToString(",")
            PointReporter.trackEvent(
                "vip_shopping_cart_recharge",
                materialIds = selectedIds,
                statParams = this.statParams,
            )
            TalneNixXml.openSubWebPage(c, appId, accountId, 6, 1)
        } else {
            val materialIds = LinkedList<String>()
            cartItems.forEach { item ->
                (item.data as? CartItemData)?.let {
                    if (it.isChecked) {
                        materialIds.add(it.item.material.id)
                    }
                }
            }
            this.selectedIds = materialIds.joinToString(",")
            val sb = materialIds.joinToString(",")
            val statParams = HashMap<String, String>(2)
            // This shortfall is found locally, so the event carries the fixed code 10000 instead
            // of a server error code.
            statParams["failed_error_code"] = "10000"
            statParams.putAll(this@MDSCartDialogFragment.statParams)
            PointReporter.trackEvent(
                "vip_shopping_cart_save_fail",
                materialIds = sb,
                statParams = statParams
            )
            // Also refetch on the next resume, so a balance topped up elsewhere is picked up.
            pendingBalanceRefresh = true

            CommonAlertDialog2.Builder(c).run {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setTitle(R.string.talnenix_md_meiye_not_enough)
                setImageRes(R.drawable.talnenix_vip__bg_vip_sub_my_background)
                setPositiveButton(R.string.talnenix_vip__dialog_vip_sub_payment_success_confirm) { p0, p1 -> }
                create(themeResId).show()
            }
        }
    }

    /**
     * Coroutines started on this scope use the lifecycle's job, so they are cancelled with the
     * fragment, and they run on the library dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext + CoroutineDispatchers.dispatcher()

    /**
     * Called from both onDismiss and onDestroy. Because cartListener is nulled after its first
     * onDismiss call, the listener's onDismiss runs at most once per assigned listener.
     */
    private fun releaseResources() {
        if (AccountsBaseUtil.loginCallback != null) {
            AccountsBaseUtil.setLoginCallback(null)
        }

        cartListener?.run {
            onDismiss(this@MDSCartDialogFragment)
            cartListener = null
        }
        VipSubDialogManager.clear()
    }

    /**
     * The close icon and the mask both route here. DialogAnimationHelper receives this fragment
     * along with the mask and the content view.
     */
    private fun closeDialog() {
        val mask = binding.container
        val dialog = binding.mainContainer
        DialogAnimationHelper.animateDismiss(mask, dialog, this)
    }

    /**
     * Maps the four clickable views wired in onViewCreated to close, select-all and
     * pay-or-recharge.
     */
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }

        if (view.id == R.id.talnenix_md_scart_close) {
            closeDialog()
        } else if (view.id == R.id.talnenix_md_scart_mask) {
            closeDialog()
        } else if (view.id == R.id.talnenix_md_scart_all_checkbox_container) {
            toggleAllSelection()
        } else if (view.id == R.id.talnenix_md_scart_pay_or_recharge) {
            onPayClick(view)
        } else {
            Logger2.debug("", "unknown view ${view.id}")
        }
    }

    /**
     * A negative appId means openDialog never ran on this instance. The dialog is dismissed, and
     * neither the exposure event nor onCartShown is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (appId < 0) {
            dismiss()
            Logger2.infoWithThrowable("", null, "on-create fail! a=$appId")
            return
        }

        PointReporter.trackEvent(
            "vip_shopping_cart_exp",
            statParams = this@MDSCartDialogFragment.statParams,
        )

        cartListener?.onCartShown(this)
    }

    /**
     * Flushes any exposure ids still pending before the close event, so they are not lost with the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
        reportExposure()
        PointReporter.trackEvent(
            "vip_shopping_cart_close",
            statParams = this@MDSCartDialogFragment.statParams,
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        releaseResources()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * A pending refresh is cleared before fetching, so one return from recharge triggers one
     * fetch. On the first resume only, exposures are reported 800 ms later, after the initial rows
     * have attached.
     */
    override fun onResume() {
        super.onResume()
        if (pendingBalanceRefresh) {
            pendingBalanceRefresh = false
            refreshBalance(true)
        }

        if (firstResume) {
            firstResume = false
            binding.materialList.postDelayed({
                reportExposure()
            }, 800)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return

        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ResourceHelper.getAttrColor(
                    activity, R.attr.talnenix_color_backgroundMaskOverlay
                )
            )
        )
        binding.run {
            closeIcon.setOnClickListener(this@MDSCartDialogFragment)
            container.setOnClickListener(this@MDSCartDialogFragment)
            payOrRechargeLayout.setOnClickListener(this@MDSCartDialogFragment)
            allCheckboxContainer.setOnClickListener(this@MDSCartDialogFragment)

            // INVISIBLE rather than GONE, so the hidden views keep their space in the layout.
            if (!showCheckbox) {
                allCheckboxContainer.visibility = View.INVISIBLE
                totalText.visibility = View.INVISIBLE
            }

            materialList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            materialList.addOnScrollListener(scrollListener)
            materialList.addOnChildAttachStateChangeListener(childAttachListener)
        }

        // Key 1 matches the view type that rebuildItems gives every RecyclerViewData.
        viewTypes.put(1, CartItemHolder::class.java)
        adapter.run {
            viewMode = themeResId
            holderClasses = viewTypes
            globalEventListener = this@MDSCartDialogFragment
            // The adapter holds the same cartItems list object. rebuildItems clears and refills it
            // in place and then calls notifyDataSetChanged, with no need to reassign it.
            items = cartItems
        }
        binding.materialList.adapter = adapter
        // Builds the rows from the cartData that openDialog loaded before showing.
        rebuildItems()

        val mask = binding.container
        val dialog = binding.mainContainer
        DialogAnimationHelper.animateShow(view, mask, dialog)
    }

    /**
     * On success it replaces both balances and redraws. On failure it only logs, so the old
     * balances stay in use.
     */
    private fun refreshBalance(force: Boolean) {
        TalneNix.getVirtualCurrencyBalance(appId, object : TalneNix.ResultCallback<VirtualCurrencyBalance> {
            override fun onFailure(error: ApiError) {
                Logger2.debug("", null, "recheck md failure: $error")
            }

            override fun onSuccess(balanceData: VirtualCurrencyBalance) {
                this@MDSCartDialogFragment.balance = balanceData.amount
                this@MDSCartDialogFragment.secondaryBalance = balanceData.secondaryAmount

                if (this@MDSCartDialogFragment.balance >= this@MDSCartDialogFragment.totalPrice) {
                    binding.payOrRechargeText.text =
                        String.format(saveFormat, this@MDSCartDialogFragment.selectedCount)
                } else {
                    binding.payOrRechargeText.text =
                        String.format(rechargeFormat, this@MDSCartDialogFragment.selectedCount)
                }
                updateSummary()
            }
        })
    }

    /**
     * Reloads the materials with the stored requestParams. On success rebuildItems resets the
     * selection to all effective items.
     */
    private fun refreshCartList() {
        val c = activity ?: run {
            Logger2.debug("", "")
            return
        }

        LoadingDialogHelper.showLoading(c, themeResId)
        TalneNix.getMeiYeMaterials(appId, requestParams, object : TalneNix.ResultCallback<MaterialListData> {
            override fun onFailure(error: ApiError) {
                Logger2.warnWithThrowable("", null, "refresh scart list fail:$error")
                LoadingDialogHelper.hideLoading()
            }

            override fun onSuccess(data: MaterialListData) {
                cartData = data
                rebuildItems()
                LoadingDialogHelper.hideLoading()
            }
        })
    }

    /**
     * The primary balance decides the button text, and whether totalCost or totalCostLayout shows.
     * The later zero-total checks then override the layouts, so totalPrice 0 always hides
     * totalCostLayout. The ?. calls skip views that this layout does not contain.
     */
    @MainThread
    private fun updateSummary() {
        if (balance >= totalPrice) {
            binding.payOrRechargeText.text = String.format(saveFormat, selectedCount)
            binding.totalCost?.visibility = View.VISIBLE
            binding.totalCostLayout?.visibility = View.GONE
        } else {
            binding.payOrRechargeText.text = String.format(rechargeFormat, selectedCount)
            binding.totalCost?.visibility = View.GONE
            binding.totalCostLayout?.visibility = View.VISIBLE
        }

        if (secondaryBalance >= totalSecondaryPrice) {
            binding.myTotalCost?.visibility = View.VISIBLE
            binding.myTotalCostLayout?.visibility = View.GONE
        } else {
            binding.myTotalCost?.visibility = View.GONE
            binding.myTotalCostLayout?.visibility = View.VISIBLE
        }
        binding.totalCost?.text = PriceUtil.format(totalPrice)
        binding.cost?.text = PriceUtil.format(totalPrice)
        binding.myTotalCost?.text = PriceUtil.format(totalSecondaryPrice)
        binding.myCost?.text = PriceUtil.format(totalSecondaryPrice)

        if (totalPrice == 0L) {
            binding.totalCostLayout?.visibility = View.GONE
        } else {
            binding.totalCostLayout?.visibility = View.VISIBLE
        }

        if (totalSecondaryPrice == 0L) {
            binding.myTotalCostLayout?.visibility = View.GONE
        } else {
            binding.myTotalCostLayout?.visibility = View.VISIBLE
        }

        // Select-all shows as selected only when there are effective items and all of them are
        // selected. Example: 3 effective with 2 selected shows it cleared with no check mark.
        if (effectiveCount == 0 || selectedCount < effectiveCount) {
            binding.allCheckbox.isSelected = false
            binding.allCheckbox.text = null
        } else {
            binding.allCheckbox.isSelected = true
            binding.allCheckbox.setText(R.string.talnenix_checkMarkBold)
        }
    }

    /**
     * Resets the counts and totals and rebuilds the rows from cartData, skipping entries with a
     * null item, product or material. Only rightsType 1 entries count toward effectiveCount and
     * the totals. Example: A (rightsType 1, currency 1, 100), B (rightsType 1, currency 2, 40) and
     * C (rightsType 2) give totals 100 and 40 and an effectiveCount and selectedCount of 2. C is
     * still listed.
     */
    @MainThread
    private fun rebuildItems() {
        effectiveCount = 0
        totalPrice = 0L
        totalSecondaryPrice = 0L
        cartItems.clear()
        cartData.data.forEach {
            if (it == null || it.product == null || it.material == null) {
                return@forEach
            }

            val h = CartItemData(it)
            h.isExpanded = showCheckbox
            cartItems.add(RecyclerViewData(h, 1))

            if (it.rightsType == 1) {
                if (it.product.currencyType == 1) {
                    totalPrice += it.product.primaryPrice.amount
                } else if (it.product.currencyType == 2) {
                    totalSecondaryPrice += it.product.secondaryPrice.amount
                }
                effectiveCount++
            }
        }

        selectedCount = effectiveCount
        adapter.notifyDataSetChanged()
        updateSummary()
    }

    private val exposedIds = ArraySet<String>(16)
    /**
     * Sends one event with all collected ids comma-joined and then clears them. Nothing is sent
     * when the set is empty.
     */
    private fun reportExposure() {
        if (exposedIds.isEmpty()) {
            return
        }

        PointReporter.trackEvent(
            "vip_shopping_cart_items_exp",
            materialIds = exposedIds.joinToString(","),
            statParams = this@MDSCartDialogFragment.statParams,
        )
        exposedIds.clear()
    }

    /**
     * If not all items are selected, it checks every rightsType-1 item and recomputes the totals
     * from scratch. Otherwise it unchecks them all, which leaves both totals and selectedCount at
     * 0. fastSelectedIds collects the ids whose state changed. Example: 3 effective with 1 checked
     * gives 2 changed ids, 3 ids in selectedIds and a selectedCount of 3.
     */
    @MainThread
    private fun toggleAllSelection() {
        if (effectiveCount <= 0) {
            Logger2.debug("", "not any effect items! $effectiveCount")
            return
        }

        val fastSelectedIds = LinkedList<String>()
        val selectedIds = LinkedList<String>()
        var count = 0
        var newSelectedCount = 0
        var price = 0L
        var secondaryPrice = 0L

        if (selectedCount < effectiveCount) {
            cartItems.forEach {
                (it.data as? CartItemData)?.let { cd ->
                    if (cd.item.rightsType != 1) {
                        return@let
                    }

                    if (!cd.isChecked) {
                        fastSelectedIds.add(cd.item.material.id)
                    }

                    cd.isChecked = true
                    count++
                    if (cd.item.product.currencyType == 1) {
                        price += cd.item.product.primaryPrice.amount
                    } else if (cd.item.product.currencyType == 2) {
                        secondaryPrice += cd.item.product.secondaryPrice.amount
                    }

                    selectedIds.add(cd.item.material.id)
                }
            }
            newSelectedCount = count

        } else {
            cartItems.forEach {
                (it.data as? CartItemData)?.let { cd ->
                    if (cd.item.rightsType != 1) {
                        return@let
                    }

                    if (cd.isChecked) {
                        fastSelectedIds.add(cd.item.material.id)
                    }

                    cd.isChecked = false
                    count++
                }
            }
        }

        // effectiveCount is recounted from the rows that are actually in the list.
        effectiveCount = count
        selectedCount = newSelectedCount
        totalPrice = price
        totalSecondaryPrice = secondaryPrice
        updateSummary()
        adapter.notifyDataSetChanged()
        // The listener receives the ids that changed, then every id now checked, which is empty
        // after clearing all.
        cartListener?.onSkuSelected(this, fastSelectedIds, selectedIds)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }


}
