package com.renvozo.library.mtsubxml.ui

import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.model.ProductListData
import app.talnenix.ui.util.AppLifecycleRegistry
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.ResourceHelper
import app.subscription.util.MoneyFormatter
import app.vip.horizontal.LevelUpItemViewHolder
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewAdapter
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.databinding.TalnenixVipLevelUpBinding
import com.renvozo.library.mtsubxml.ui.product.TalneNixCustomItemDecoration
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.UplevelInfoDialog
import log.core.DirectController
import com.renvozo.library.mtsubxml.base.rv.BaseViewHolderHandler
import com.renvozo.library.mtsubxml.base.rv.RecyclerViewData

/**
 * Dialog listing upgrade levels; the chosen index is reported through OnLevelClickListener and the
 * dialog closes.
 */
class VipSubLevelUpFragment : BaseVipSubDialogFragment(), View.OnClickListener, BaseRecyclerViewAdapter.GlobalEventListener {

    private val fragmentTag = "VipSubLevelUpFragment"

    private lateinit var binding: TalnenixVipLevelUpBinding
    private val viewTypes = SparseArray<Class<out BaseViewHolderHandler<*>?>>()
    /**
     * onEvent checks the same value 0x1; keep the two equal.
     */
    private val viewType = 0x01
    private val adapter = BaseRecyclerViewAdapter()
    private val items = ArrayList<RecyclerViewData<*>>(8)
    private var config = TalneNixWindowConfigForServe()
    private var upLevels: List<ProductListData.UpLevel>? = null
    private var selectedPosition = 0
    private var productId = ""
    private var listener: OnLevelClickListener? = null

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TalnenixVipLevelUpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an activity nothing is bound and the dialog stays empty.
        val context = activity ?: return
        dialog?.run {
            window?.run {
                val maskColor =
                    ResourceHelper.sResource.getColor(
                        context, R.attr.talnenix_color_backgroundMaskOverlay
                    )
                val colorDrawable = ColorDrawable(maskColor)
                setBackgroundDrawable(colorDrawable)
            }

        }

        binding.closeIcon.setOnClickListener(this)
        binding.openLayout.setOnClickListener(this)
        binding.infoIcon.setOnClickListener(this)
        binding.itemLayout.setOnClickListener(this)


        viewTypes.put(viewType, LevelUpItemViewHolder::class.java)
        val decoration = TalneNixCustomItemDecoration(
            view.context,
            topHeight = DensityUtils.dpToPx(32),
            bottomHeight = DensityUtils.dpToPx(0),
            dividerHeight1 = DensityUtils.dpToPx(1)
        )
        binding.upLevelRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.upLevelRecyclerView.addItemDecoration(decoration)

        adapter.apply {
            setViewMode(themeResId)
            setHolderClasses(viewTypes)
            setGlobalEventListener(this@VipSubLevelUpFragment)
            setItems(items)
        }
        //默认展开
        binding.upLevelRecyclerView.visibility = View.VISIBLE
        binding.itemLayout.visibility = View.GONE
        binding.openLayout.visibility = View.GONE
        binding.upLevelLine.visibility = View.GONE
        // Items are added in list order, so an adapter position equals the index in upLevels.
        upLevels?.let { ups ->
            for ((index,it) in ups.withIndex()) {
                items.add(RecyclerViewData(it, viewType))

                //用first主要是预防有多个
                if (it.preferred == 1 && index==0) {
                    binding.productNameText.text = it.levelName
                    binding.productPriceText.run {
                        text = it.moneySymbol + MoneyFormatter.formatMoney(2, it.originalPrice)
                        // The original price is shown struck through next to the current price.
                        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    binding.totalPriceText.text = MoneyFormatter.formatMoney(2, it.price)
                    binding.totalPriceSmallText.text = it.moneySymbol
                    binding.checkboxIcon.isSelected = true
                    binding.checkboxIcon.setText(R.string.talnenix_checkMarkBold)
                    //默认不展开
                    binding.upLevelRecyclerView.visibility = View.GONE
                    binding.itemLayout.visibility = View.VISIBLE
                    binding.openLayout.visibility = View.VISIBLE
                    binding.upLevelLine.visibility = View.VISIBLE
                } 
                
                // Ends as the last preferred index; stays 0 when none is preferred.
                if (it.preferred == 1) {
                    selectedPosition = index
                }
            }
        }

        // 如果只有1条数据，不用显示“展开全部”
        if (upLevels?.size == 1) {
            binding.openLayout.visibility = View.GONE
            binding.upLevelLine.visibility = View.GONE
        }
        // The adapter is attached only after items has been filled.
        binding.upLevelRecyclerView.adapter = adapter
    }

    override fun onClick(v: View?) {
        if (v == null)
            return
        when (v.id) {
            // Closing also reports selectedPosition, so dismissing keeps the preferred level
            // chosen.
            R.id.talnenix_item_layout, R.id.talnenix_vip__iv_vip_sub_close -> {
                listener?.onLevelSelected(selectedPosition)
                val map: HashMap<String, String?> = hashMapOf(
                    "product_id" to productId,
                )
                DirectController.trackEvent("vip_upgrade_membership_halfwindow_close", map = map)
                dismiss()
            }
            R.id.talnenix_uplevel_open -> {
                binding.upLevelRecyclerView.visibility = View.VISIBLE
                binding.itemLayout.visibility = View.GONE
                binding.openLayout.visibility = View.GONE
                binding.upLevelLine.visibility = View.GONE
            }
            R.id.talnenix_vip__iv_vip_sub_info -> {
                UplevelInfoDialog(
                    requireActivity(),
                    config.themePathInt,
                    productId
                ).show()
            }
        }
    }

    /**
     * Always returns true, but only an UpLevel item of view type 0x1 reports a selection and
     * closes.
     */
    override fun onEvent(viewType: Int, position: Int, data: RecyclerViewData<*>, params: Any?): Boolean {
        if (viewType == 0x1 && data.data is ProductListData.UpLevel) {
            val upLevel = data.data as ProductListData.UpLevel
            val map: HashMap<String, String?> = hashMapOf(
                "product_id" to productId, "level_name" to upLevel.levelName,
                "level_period" to upLevel.levelPeriod.toString(), "level_quantity" to upLevel.levelQuantity.toString(),
                "original_price" to upLevel.originalPrice.toString(), "price" to upLevel.price.toString(),
            )
            DirectController.trackEvent("vip_upgrade_membership_level_subitem_click", map = map)

            listener?.onLevelSelected(position)
            dismiss()
        }
        return true
    }

    interface OnLevelClickListener {
        //选择产品
        fun onLevelSelected(position: Int)
    }

    /**
     * Only the theme goes into arguments; listener, config, levels and productId live in fields
     * and must be set before show.
     */
    fun showLevelUp(
        activity: FragmentActivity,
        config: TalneNixWindowConfigForServe,
        upLevels: List<ProductListData.UpLevel>,
        productId: String,
        listener: OnLevelClickListener?,
    ) {
        // Sets the loading callback and the user token on TalneNix globally, before the dialog opens.
        TalneNix.setCustomLoadingCallback(AppLifecycleRegistry.createLoadingCallback())
        TalneNix.setUserIdAccessToken(AccountsBaseUtil.accessToken)
        arguments = Bundle().apply { putInt("key_theme", config.themePathInt) }
        this.listener = listener
        this.config = config
        this.upLevels = upLevels
        this.productId = productId
        show(activity.supportFragmentManager, fragmentTag)
    }
}
