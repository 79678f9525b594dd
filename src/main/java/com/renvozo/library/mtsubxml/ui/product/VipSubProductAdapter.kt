/*
 * Shows subscription products in a RecyclerView and keeps one of them selected. Items whose
 * meidouRights.text is non-empty use view type 2 and their own layout; all other items use the
 * horizontal or vertical layout picked by the constructor flag. setProducts copies the data, works
 * out countdown end times and the widest text width used to size vertical cards, then selects the
 * default product. The selection is held as a getIcon() id; the click listener,
 * selectPendingProduct and clearSelection change it and redraw rows through the SELECT payload,
 * which only reruns updateSelection. Layout and scroll listeners report each fully visible
 * position once, and CountDownTracker refreshes countdown text for the positions registered while
 * binding.
 */
package com.renvozo.library.mtsubxml.ui.product

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.GradientStrokeLayout
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout
import app.device.DeviceTier
import app.billing.model.ProductListData
import app.billing.model.ProductListData.ListData
import log.core.PointReporter
import app.subscription.bridge.config.AppConfig
import app.subscription.util.SystemUtils
import app.talnenix.ui.util.ClickThrottle
import app.talnenix.ui.util.DensityUtils
import app.talnenix.ui.util.FrameCache
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.VipSubTextFormatter
import app.talnenix.ui.util.ViewUtils
import app.ui.countdown.CountDownTracker
import app.ui.countdown.SubProductListener
import app.vip.util.formatAmountCent
import app.vip.util.formatPriceCent
import app.vip.util.getDisplayName
import app.vip.util.getDuration
import app.vip.util.getIcon
import app.vip.util.getName
import app.vip.util.getSubtitle
import app.vip.util.getType
import app.vip.util.indexOfDefaultSku
import kotlin.math.roundToInt

/**
 * 会员订阅商品列表适配器
 */
class VipSubProductAdapter(private val listener: SubProductListener,
									private val recyclerView: RecyclerView,
									private val horizontal: Boolean,
									private val meidouIcon: String = "",
									private val uplevelIcon: String = "") : RecyclerView.Adapter<VipSubProductAdapter.ProductViewHolder>() {

	/**
	 * Created lazily in onCreateViewHolder from the first parent's context and reused after that.
	 */
	private var inflater: LayoutInflater? = null
	/**
	 * Adapter positions index both this list and countdownEndTimes, so the two must stay the same
	 * length; only setProducts rebuilds both together.
	 */
	private val products = mutableListOf<ListData>()

	/**
	 * Matched against product.getIcon(), not against a position, so the selection follows the
	 * product when the list is replaced; clearSelection sets it to an empty string.
	 */
	private var selectedProductId: String = ""
	/**
	 * Id that selectPendingProduct restores: clearSelection moves the current selection here, and
	 * setProducts makes it equal to the default product.
	 */
	private var pendingProductId: String = ""

	//每个商品的结束时间
	private var countdownEndTimes = mutableListOf<Long>()

	/**
	 * Adapter positions already reported by exposeItem; nothing in this class removes entries, so
	 * each position is reported at most once.
	 */
	private val exposedPositions = mutableListOf<Int>()
	/**
	 * Its callback gives a holder and a position and rewrites that row's countdown; it only serves
	 * positions passed to addPosition during binding.
	 */
	var timeCollector: CountDownTracker? = null

	/**
	 * Makes the global layout listener run exposure once, on the first layout pass that has
	 * children.
	 */
	private var pendingExposure = true
	/**
	 * Last state given by onScrollStateChanged; onScrolled reads it to skip exposure checks during
	 * flings.
	 */
	private var scrollState: Int = 0
	/**
	 * Reused buffer for getGlobalVisibleRect, so each exposure pass creates no Rect objects.
	 */
	private val visibleRect: Rect = Rect()

	init {
		// The global layout listener fires on every layout pass, but it acts only until the first
		// pass that has children, because it then clears pendingExposure.
		recyclerView.viewTreeObserver.addOnGlobalLayoutListener {
			if (recyclerView.childCount != 0 && pendingExposure) {
				this@VipSubProductAdapter.exposeVisibleItems()
				pendingExposure = false
			}
		}
		this.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				super.onScrollStateChanged(recyclerView, newState)
				scrollState = newState
			}

			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				// While settling with a vertical step above 50 px, exposure is skipped: dy = 80
				// skips the check and dy = 30 runs it. dx is never tested, so horizontal flings
				// are always checked.
				if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && Math.abs(dy) > 50) {
					return
				}
				this@VipSubProductAdapter.exposeVisibleItems()
			}
		})
		timeCollector = CountDownTracker(this, recyclerView)
		timeCollector?.setOnTimeCollectListener { holder, position ->
			val holder = holder as ProductViewHolder
			val currentTime = SystemClock.elapsedRealtime()
			// Throws if the position lies outside the list that setProducts built, because only
			// setProducts sizes countdownEndTimes.
			val time = countdownEndTimes[position]
			val diff = time - currentTime
			holder.timeView.text = formatCountdown(diff)
			// The check runs on every tick, so onReset is called on each tick after the end time
			// passes, until the tracker stops or is reset.
			if (diff < 0) {
				listener.onReset()
			}
		}
		pendingExposure = true
	}

	@SuppressLint("SetTextI18n")
	override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
		// A stale position past the end of the list binds nothing instead of throwing.
		val product = products.getOrNull(position) ?: return
		if (hasTagAt(position)) {
			// Tagged items show the currency symbol followed by the two-decimal price; the banner
			// shows getDuration() and is made invisible when that text is empty.
			holder.totalPriceView.text = "${product.productPrice?.moneySymbol}${product.formatPriceCent(2)}"
			ViewUtils.setVisibleOrInvisible(holder.promotionBannerLayout, product.getDuration().isNotEmpty())
			holder.promotionBannerView.text = product.getDuration()
			holder.promotionBannerView.requestLayout()
			holder.meidouIcon?.let {
				if (meidouIcon.isNotEmpty()) {
					Glide.with(it).load(meidouIcon).into(it)
				}
			}
			// Card width follows maxItemWidth: above 88dp, the background is min(maxItemWidth,
			// 120dp) + 16dp and the item is 8dp wider. For example, 100dp gives 116/124dp and
			// 150dp gives 136/144dp; at or below 88dp the widths are a fixed 104/112dp.
			if (maxItemWidth > DensityUtils.dpInt(88)) {
				val layoutParams = holder.backgroundLayout.layoutParams
				val params = holder.itemView.layoutParams
				if (maxItemWidth > DensityUtils.dp(120f)) {
					layoutParams.width = DensityUtils.dp(120f + 16f).toInt()
					params.width = DensityUtils.dp(120f + 16f + 8f).toInt()
				} else {
					layoutParams.width = (maxItemWidth + DensityUtils.dp(16f)).toInt()
					params.width = (maxItemWidth + DensityUtils.dp(24f)).toInt()
				}
				layoutParams.height = DensityUtils.dp(115f).toInt()

				params.height = DensityUtils.dp(126f).toInt()

				holder.itemView.layoutParams = layoutParams
				holder.itemLayout.layoutParams = params
			} else {
				val layoutParams = holder.backgroundLayout.layoutParams
				val params = holder.itemView.layoutParams
				layoutParams.width = DensityUtils.dpInt(104)
				params.width = DensityUtils.dpInt(104 + 8)
				holder.itemView.layoutParams = layoutParams
				holder.itemLayout.layoutParams = params
			}
		} else {
			if (!horizontal) {
				// Widths are measured at 13sp plus 4dp; past 240dp the name drops from 13sp to
				// 11sp and the description from 12sp to 10sp.
				var productNameWidth = measureText(product.productName)
				productNameWidth += DensityUtils.dp(4f)
				var productDesWidth = measureText(product.getDisplayName())
				productDesWidth += DensityUtils.dp(4f)

				if (productNameWidth > DensityUtils.dpInt(240)) {
					holder.nameView?.textSize = 11f
				} else {
					holder.nameView?.textSize = 13f
				}
				if (productDesWidth > DensityUtils.dpInt(240)) {
					holder.unitPriceView.textSize = 10f
				} else {
					holder.unitPriceView.textSize = 12f
				}
				// Widest upgrade level name measured at 11sp; past 62dp the upgrade button text
				// shrinks to 10sp.
				var uplevelNameSize = 0F
				product.upLevels?.forEach {
					uplevelNameSize =
						Math.max(uplevelNameSize, measureText(it.levelName, DensityUtils.sp(11f)))
				}
				if (uplevelNameSize > DensityUtils.dpInt(62)) {
					holder.upButtonText?.textSize = 10f
				} else {
					holder.upButtonText?.textSize = 11f
				}
				// Cleared and shown again because recycled holders may still carry text or the
				// GONE state set by the upLevels branch below.
				holder.unitPriceView.text = ""
				holder.unitPriceView.visibility = View.VISIBLE
				// Same width rule as tagged items, except that with no else branch a card at or
				// below 88dp keeps the widths it already has.
				if (maxItemWidth > DensityUtils.dpInt(88)) {
					val layoutParams = holder.backgroundLayout.layoutParams
					val params = holder.itemView.layoutParams
					if (maxItemWidth > DensityUtils.dp(120f)) {
						layoutParams.width = DensityUtils.dp(120f + 16f).toInt()
						params.width = DensityUtils.dp(120f + 16f + 8f).toInt()
					} else {
						layoutParams.width = (maxItemWidth + DensityUtils.dp(16f)).toInt()
						params.width = (maxItemWidth + DensityUtils.dp(24f)).toInt()
					}

					layoutParams.height = DensityUtils.dp(115f).toInt()

					params.height = DensityUtils.dp(126f).toInt()

					holder.itemView.layoutParams = layoutParams
					holder.itemLayout.layoutParams = params
				}
				// Runs after the rule above, so it overrides it when the upgrade label needs more
				// room; for example, a 50dp label gives 106dp, a 122dp background and a 130dp
				// item.
				if (uplevelNameSize + DensityUtils.dpInt(56) > DensityUtils.dpInt(88)) {
					val layoutParams = holder.backgroundLayout.layoutParams
					val params = holder.itemView.layoutParams
					if (uplevelNameSize + DensityUtils.dpInt(56) > DensityUtils.dp(120f)) {
						layoutParams.width = DensityUtils.dp(120f + 16f).toInt()
						params.width = DensityUtils.dp(120f + 16f + 8f).toInt()
					} else {
						layoutParams.width = (uplevelNameSize + DensityUtils.dpInt(56) + DensityUtils.dp(16f)).toInt()
						params.width = (uplevelNameSize + DensityUtils.dpInt(56) + DensityUtils.dp(24f)).toInt()
					}
					layoutParams.height = DensityUtils.dp(115f).toInt()

					params.height = DensityUtils.dp(126f).toInt()
					holder.itemView.layoutParams = layoutParams
					holder.itemLayout.layoutParams = params
				}
				// Countdown items show a single-line description, or the struck-through price when
				// there is no description. The row registers with the tracker and writes its
				// remaining time right away, so text shows before the first tick.
				if (product.countdownFlag == 1) {
					holder.unitPriceView.maxLines = 1
					holder.timeLayout?.visibility = View.VISIBLE
					holder.unitPriceView.text = product.getDisplayName()
					if (product.getDisplayName().isEmpty() && product.priceShowText.isNotEmpty()) {
						holder.unitPriceView.text = buildStrikePrice("", product)
					}
					holder.unitPriceView.gravity = Gravity.CENTER_HORIZONTAL
					timeCollector?.addPosition(position)
					val currentTime = SystemClock.elapsedRealtime()
					val time = countdownEndTimes[position]
					val diff = time - currentTime
					holder.timeView.text = formatCountdown(diff)
				} else {
					// Three cases depend on which of the description and priceShowText are
					// present. When both are empty, the text stays "" from above and the gravity
					// is left as it was.
					if (product.getDisplayName().isNotEmpty() && product.priceShowText.isNotEmpty()) {
						holder.unitPriceView.text = buildStrikePrice(product.getDisplayName(), product)
						holder.unitPriceView.gravity = Gravity.CENTER_HORIZONTAL
					} else if (product.getDisplayName().isEmpty() && product.priceShowText.isNotEmpty()) {
						holder.unitPriceView.text = buildStrikePrice("", product)
						holder.unitPriceView.gravity = Gravity.CENTER
					} else if (product.getDisplayName().isNotEmpty() && product.priceShowText.isEmpty()) {
						holder.unitPriceView.text = product.getDisplayName()
						holder.unitPriceView.gravity = Gravity.CENTER
					}
					holder.timeLayout?.visibility = View.GONE
				}
				if (SystemUtils.isSamsungOrSony()) {
					// On the devices this helper detects, line spacing is set to a multiplier of
					// 0.8 with no extra spacing.
					holder.unitPriceView.setLineSpacing(0f,0.8f)
					holder.nameView?.setLineSpacing(0f,0.8f)
				}
				// When upgrade levels exist, the upgrade button replaces the unit price line. Its
				// text comes from the last level with preferred == 1, because forEach keeps
				// overwriting it.
				if (!product.upLevels.isNullOrEmpty()) {
					holder.upButtonLayout?.visibility = View.VISIBLE
					holder.upButtonIcon?.let {
						FrameCache.loadImageFromView(uplevelIcon, it)
					}
					product.upLevels?.forEach {
						if (it.preferred == 1) {
							holder.upButtonText?.text = it.levelName
						}
					}
					holder.unitPriceView.visibility = View.GONE
				} else {
					holder.upButtonLayout?.visibility = View.GONE
				}
				// Set even when the button is hidden. It reports the click with product_id set to
				// getIcon(), tells the listener, then calls performClick so clickListener also
				// selects the row.
				holder.upButtonLayout?.setOnClickListener {
					val map = HashMap<String, String>()
					map["product_id"] = product.getIcon()
					PointReporter.trackEvent("vip_upgrade_membership_click", customParams = map)
					listener.onSubProductClicked(product, position)
					holder.itemView.performClick()
				}
				// requestLayout follows because the spanned text can change the view's width
				// inside the constrained card.
				holder.totalPriceView.text = buildPriceSpan(product)
				holder.totalPriceView.requestLayout()
				ViewUtils.setVisibleOrInvisible(holder.promotionBannerLayout, product.getDuration().isNotEmpty())
				holder.promotionBannerView.text = product.getDuration()
				ViewUtils.setVisibleOrInvisible(holder.promotionBannerView, product.getDuration().isNotEmpty())
				holder.promotionBannerView.requestLayout()
			} else {
				//水平排版
				if (product.getDisplayName().isNotEmpty()) {
					// Wraps the description in full-width parentheses, or clears the text so a
					// recycled row shows nothing.
					holder.unitPriceView.text = "（${product.getDisplayName()}）"
				} else {
					holder.unitPriceView.text = ""
				}
				val layoutParams = holder.backgroundLayout.layoutParams
				val params = holder.itemView.layoutParams
				// The card is 54dp tall when both priceShowText and getName() are empty, and 74dp
				// otherwise; the outer height adds 8 in pixels, not dp.
				if (product.priceShowText.isNullOrEmpty() && product.getName().isNullOrEmpty()) {
					layoutParams.height = DensityUtils.dp(54f).toInt()
				} else {
					layoutParams.height = DensityUtils.dp(74f).toInt()
				}
				params.height = layoutParams.height + 8
				holder.backgroundLayout.layoutParams = layoutParams
				holder.itemLayout.layoutParams = params
				// In horizontal countdown rows, the banner container holds the timer instead of
				// the duration text, so the banner label is hidden and the clock icon is shown.
				if (product.countdownFlag == 1) {
					holder.promotionBannerLayout.visibility = View.VISIBLE
					holder.promotionBannerView.visibility = View.GONE
					holder.timeView.visibility = View.VISIBLE
					timeCollector?.addPosition(position)
					val currentTime = SystemClock.elapsedRealtime()
					val time = countdownEndTimes[position]
					val diff = time - currentTime
					holder.timeView.text = formatCountdown(diff)
					holder.timeFontIcon.visibility = View.VISIBLE
				} else {
					ViewUtils.setVisibleOrInvisible(holder.promotionBannerLayout, product.getDuration().isNotEmpty())
					holder.promotionBannerView.text = product.getDuration()
					ViewUtils.setVisibleOrInvisible(holder.promotionBannerView, product.getDuration().isNotEmpty())
					holder.promotionBannerView.requestLayout()
					holder.timeView.visibility = View.GONE
					holder.timeFontIcon.visibility = View.GONE
				}
				// Shows getName() when present, otherwise priceShowText with its struck-through
				// part.
				if (!product.getName().isNullOrEmpty()) {
					holder.originalPriceView?.text = product.getName()
					holder.originalPriceView?.visibility = View.VISIBLE
				} else {
					holder.originalPriceView?.visibility = View.VISIBLE
					holder.originalPriceView?.text = buildStrikePrice("", product)
				}
				val promotionProduct = product.promoteProductPrice
				// A non-empty productPriceExplain replaces the computed price text entirely.
				val outOfSale = !promotionProduct?.productPriceExplain.isNullOrEmpty()
				if (outOfSale) {
					holder.totalPriceView.text = promotionProduct?.productPriceExplain.toString()
				} else {
					holder.totalPriceView.text = buildPriceText(product)
				}
				// Sets the row height back to WRAP_CONTENT after the fixed heights above.
				val params4 = holder.itemView.layoutParams
				params4.height = ViewGroup.LayoutParams.WRAP_CONTENT
				holder.itemView.requestLayout()
			}
		}
		// clickListener reads this tag to find the product of the tapped row.
		holder.itemView.setTag(R.id.talnenix_tag_item_data, product)

		// Tagged items show their rights text where other items show the product name.
		if (hasTagAt(position)) {
			holder.nameView?.text = product.meidouRights.text
		} else {
			holder.nameView?.text = product.productName
		}

		// Runs last so the selection colors override the colors set during binding.
		updateSelection(holder, product)
	}

	override fun onBindViewHolder(holder: ProductViewHolder, position: Int, payloads: MutableList<Any>) {
		// The fast path is taken only for a payload list holding exactly one SELECT. Coalesced or
		// other payloads go to super, which performs a full bind.
		if (hasSinglePayload(payloads, DiffPayload.SELECT)) {
			val product = products.getOrNull(position)
			if (product != null) {
				updateSelection(holder, product)
				return
			}
		}
		super.onBindViewHolder(holder, position, payloads)
	}

	/**
	 * Needs exactly one entry that is an Int equal to value; an empty list, several entries or
	 * other types give false.
	 */
	private fun hasSinglePayload(payloads: MutableList<Any>, value: Int): Boolean {
		if (payloads.size != 1) {
			return false
		}
		val firstPayload = payloads.getOrNull(0)
		return firstPayload is Int && value == firstPayload
	}

	/**
	 * Type 2 marks tagged items; all others share the default type and are told apart by the
	 * horizontal flag, which is fixed for the adapter's life.
	 */
	override fun getItemViewType(position: Int): Int {
		return if (hasTagAt(position)) {
			2
		} else {
			super.getItemViewType(position)
		}
	}

	/**
	 * All three layouts share clickListener. The tagged holder is built with horizontal = false
	 * and meidou = true, so its vertical-only views are looked up in the recharge layout.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
		val inflater = inflater ?: LayoutInflater.from(parent.context).also {
			inflater = it
		}
		if (viewType == 2) {
			val v = inflater.inflate(R.layout.talnenix_md_recharge_item2, parent, false)
			val holder = ProductViewHolder(v, false, true)
			holder.itemView.setOnClickListener(clickListener)
			return holder
		} else if (horizontal) {
			val v = inflater.inflate(R.layout.talnenix_vip__item_vip_sub_horizontal_product, parent, false)
			val holder = ProductViewHolder(v, true)
			holder.itemView.setOnClickListener(clickListener)
			return holder
		} else {
			val v = inflater.inflate(R.layout.talnenix_vip__item_vip_sub_product, parent, false)
			val holder = ProductViewHolder(v, false)
			holder.itemView.setOnClickListener(clickListener)
			return holder
		}
	}

	override fun onViewDetachedFromWindow(holder: ProductViewHolder) {
		super.onViewDetachedFromWindow(holder)
		// Detaching hands the holder its release call.
		holder.release()
	}


	/**
	 * Pixel width of the widest text among product name, description and subtitle+amount, plus
	 * 4dp; setProducts sets it and vertical binding reads it.
	 */
	private var maxItemWidth = 0f

	/**
	 * Selection compares product.getIcon() with selectedProductId. The unselected branch resets
	 * stroke, border, marquee and colors, because recycled holders otherwise keep the selected
	 * look.
	 */
	fun updateSelection(holder: ProductViewHolder, product: ListData) {
		// Selected rows get a 1.5dp stroke, stroke model 0 and an endless marquee on the total
		// price. Tagged rows color the total price, while other rows color only the unit price,
		// and only in the vertical layout.
		if (hasTag(product) && product.getIcon() == selectedProductId) { //美豆商品
			holder.backgroundLayout.isSelected = true
			holder.backgroundLayout.setStrokeWidth(DensityUtils.dp(1.5f))
			holder.itemBorder?.visibility = View.VISIBLE
			holder.backgroundLayout.setStrokeModel(0)
			holder.totalPriceView.marqueeRepeatLimit = -1
			holder.totalPriceView.ellipsize = TextUtils.TruncateAt.MARQUEE
			val textColor = ResourceHelper.getThemeColor(holder.totalPriceView.context, R.attr.talnenix_color_contentMeidouPricePackageSelected)
			holder.totalPriceView.setTextColor(textColor)
		} else if (product.getIcon() == selectedProductId && !hasTag(product)) {// 非美豆
			holder.backgroundLayout.isSelected = true
			holder.upBackground?.isSelected = true
			holder.backgroundLayout.setStrokeWidth(DensityUtils.dp(1.5f))
			holder.upBackground?.setStrokeWidth(DensityUtils.dp(1f))
			holder.itemBorder?.visibility = View.VISIBLE
			holder.backgroundLayout.setStrokeModel(0)
			holder.totalPriceView.marqueeRepeatLimit = -1
			holder.totalPriceView.ellipsize = TextUtils.TruncateAt.MARQUEE
			val textColor = ResourceHelper.getThemeColor(holder.unitPriceView.context, R.attr.talnenix_color_contentPricePackageSelected)
			if (!horizontal) {
				holder.unitPriceView.setTextColor(textColor)
			}
		} else {
			holder.backgroundLayout.isSelected = false
			holder.upBackground?.isSelected = false
			holder.itemBorder?.visibility = View.INVISIBLE
			holder.upBackground?.setStrokeWidth(DensityUtils.dp(0f))
			holder.backgroundLayout.setStrokeWidth(DensityUtils.dp(1f))
			holder.backgroundLayout.setStrokeModel(1)
			holder.totalPriceView.ellipsize = null
			val textColor = ResourceHelper.getThemeColor(holder.totalPriceView.context, R.attr.talnenix_color_contentPricePackageSecondary)
			if (!horizontal && !hasTag(product)) {
				holder.unitPriceView.setTextColor(textColor)
			}
			if (hasTag(product)) {
				holder.totalPriceView.setTextColor(textColor)
			}
		}
	}

	/**
	 * Linear scan that returns the first index whose getIcon() equals productId, or -1.
	 */
	fun indexOfProduct(productId: String): Int {
		var index = 0
		products.forEach {
			if (it.getIcon() == productId) {
				return index
			}
			index++
		}
		return -1
	}

	/**
	 * Meant to follow clearSelection: only the new row is redrawn here, because clearSelection
	 * already redrew the old one. Equal ids return early without notifying the listener.
	 */
	fun selectPendingProduct() {
		if (selectedProductId == pendingProductId) {
			return
		}
		val index = indexOfProduct(pendingProductId)
		selectedProductId = pendingProductId
		if (index != -1) {
			notifyItemChanged(index, DiffPayload.SELECT)
		}

		val targetProduct = products.firstOrNull { it.getIcon() == selectedProductId }
		if (targetProduct != null) {
			listener.onSubProductSelected(targetProduct, index)
		}
	}

	/**
	 * Stashes the current id so selectPendingProduct can restore it, and redraws the row that
	 * loses its selection.
	 */
	fun clearSelection() {
		val index = indexOfProduct(selectedProductId)
		pendingProductId = selectedProductId
		selectedProductId = ""
		if (index != -1) {
			notifyItemChanged(index, DiffPayload.SELECT)
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	fun setProducts(data: ProductListData) {
		// Uses list equality by element, so the copy is skipped when the contents match. The
		// countdowns, width and selection below are still recomputed on every call.
		if (data.data != products) {
			products.clear()
			products.addAll(data.data)
		}
		// End times are rebuilt from the current time on every call, so calling again restarts
		// every countdown; for example, countdownTime = 90000 gives now + 90 s, shown as 00:01:30.
		val countdownEndTimes = MutableList(products.size) { 0L }
		this.countdownEndTimes = countdownEndTimes
		countdownEndTimes.let {
			for (i in it.indices) {
				it[i] = SystemClock.elapsedRealtime() + products[i].countdownTime
			}
		}
		maxItemWidth = 0f
		// Widths are measured before binding so that every vertical card in the list gets the same
		// width.
		products.forEach {
			var maxTextWidth = measureText(it.productName)
			var desWidth = measureText(it.getDisplayName())
			if (desWidth > maxTextWidth) {
				maxTextWidth = desWidth
			}
			val amountWidth = measureText(it.getSubtitle() + it.formatAmountCent(2))
			if (amountWidth > maxTextWidth) {
				maxTextWidth = amountWidth
			}
			maxTextWidth += DensityUtils.dp(4f)
			if (maxTextWidth > maxItemWidth) {
				maxItemWidth = maxTextWidth
			}
		}
		// getOrNull turns a missing or out-of-range default index into no selection; the listener
		// is told with false as its third argument.
		val productsPos = data.indexOfDefaultSku()
		val defaultProduct = data.data.getOrNull(productsPos)
		val newProductId = defaultProduct?.let { it.getIcon() } ?: ""
		selectedProductId = newProductId
		pendingProductId = selectedProductId
		if (defaultProduct != null) {
			listener.onSubProductSelected(defaultProduct, productsPos, false)
		}
		notifyDataSetChanged()
	}

	fun startCountdown() {
		// Starting and stopping are left to the owner of the adapter; binding only registers
		// positions.
		timeCollector?.startCountDown()
	}

	fun stopCountdown() {
		timeCollector?.stopCountDown()
	}

	fun resetCountdown() {
		// Clears the registered positions before releasing the tracker.
		timeCollector?.clearAll()
		timeCollector?.release()
	}

	/**
	 * Replaces the contents without notifying the RecyclerView. Countdown end times, maxItemWidth
	 * and the selection are left unchanged.
	 */
	fun replaceProductsSilently(data: ProductListData) {
		if (data.data != products) {
			products.clear()
			products.addAll(data.data)
		}
	}

	override fun getItemCount(): Int {
		return products.size
	}

	/**
	 * A child counts as exposed only when its visible width equals its full width and its left
	 * edge lies before the RecyclerView's right edge; partly clipped items wait for a later
	 * scroll.
	 */
	fun exposeVisibleItems() {
		val childCount = recyclerView.childCount
		if (childCount == 0) {
			return
		}

		for (i in 0 until childCount) {
			val child = recyclerView.getChildAt(i) ?: continue
			child.getGlobalVisibleRect(visibleRect)
			if (visibleRect.width() >= child.width && visibleRect.left < recyclerView.right) {//可见区域 是自身的宽度
				this.exposeItem(child)
			}
		}
	}

	/**
	 * Rejects NO_POSITION (negative) and positions already reported, then reports exposure through
	 * onSubProductDetailClicked. The returned flag is not read by exposeVisibleItems.
	 */
	private fun exposeItem(view: View): Boolean {
		val adapterPos = recyclerView.getChildAdapterPosition(view)
		if (adapterPos < 0 || exposedPositions.contains(adapterPos)) {
			return false
		}

		exposedPositions.add(adapterPos)
		listener.onSubProductDetailClicked(products[adapterPos], adapterPos)
		return true
	}

	/**
	 * 格式化倒计时
	 */
	private fun formatCountdown(millis: Long): String {
		// Rounds to the nearest second. Days are split off only from two days upward, so 100000 ms
		// gives 00:01:40 and 100000 s gives 27:46:40. 200000 s gives 2 days plus 07:33:20, and
		// negative input falls through every branch to 00:00:00.
		var totalSeconds = (millis.toDouble() / 1000).roundToInt()
		var day = 0
		// 剩余不少于两天时才单独显示天数
		if (totalSeconds >= 2 * (60 * 60 * 24)) {
			day = totalSeconds / (60 * 60 * 24)
			totalSeconds -= day * (60 * 60 * 24)
		}
		var hour = 0
		if (totalSeconds >= 60 * 60) {
			hour = totalSeconds / (60 * 60)
			totalSeconds -= hour * (60 * 60)
		}
		var minutes = 0
		if (totalSeconds >= 60) {
			minutes = totalSeconds / 60
			totalSeconds -= minutes * 60
		}
		val seconds = totalSeconds.coerceAtLeast(0)
		val builder = StringBuilder()
		if (day != 0) {
			builder.append(day).append(ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_period_days)).append(" ")
		}
		if (hour < 10) {
			builder.append("0").append(hour).append(":")
		} else {
			builder.append(hour).append(":")
		}
		if (minutes < 10) {
			builder.append("0").append(minutes).append(":")
		} else {
			builder.append(minutes).append(":")
		}
		if (seconds < 10) {
			builder.append("0").append(seconds)
		} else {
			builder.append(seconds)
		}
		return builder.toString()
	}

	private fun hasTagAt(position: Int): Boolean {
		// Indexes products directly, so it throws for a position outside the list; getItemViewType
		// and onBindViewHolder rely on valid positions.
		return products[position].meidouRights.text.isNotEmpty()
	}

	private fun hasTag(product: ListData): Boolean {
		return product.meidouRights.text.isNotEmpty()
	}

	/**
	 * Ignores throttled taps, untagged views and taps on the row already selected. Otherwise it
	 * redraws the old and new rows with the SELECT payload, then tells the listener the new index.
	 */
	private val clickListener = View.OnClickListener {
		if (ClickThrottle.isFastClick()) {
			return@OnClickListener
		}
		val product = it.getTag(R.id.talnenix_tag_item_data) as? ListData ?: return@OnClickListener
		if (product.getIcon() == selectedProductId) {
			return@OnClickListener
		}
		val oldIndex = indexOfProduct(selectedProductId)
		selectedProductId = product.getIcon()
		val newIndex = indexOfProduct(selectedProductId)
		if (oldIndex != -1) {
			notifyItemChanged(oldIndex, DiffPayload.SELECT)
		}
		if (newIndex != -1) {
			notifyItemChanged(newIndex, DiffPayload.SELECT)
		}
		listener.onSubProductSelected(product, newIndex)
	}

	fun getSelectedPosition(): Int {
		// Returns -1 when nothing is selected or the selected id is no longer in the list.
		return indexOfProduct(selectedProductId)
	}

	fun findSelectedProduct(): ListData? {
		return products.firstOrNull {
			it.getIcon() == selectedProductId
		}
	}


	/**
	 * Uses a fresh Paint with the default typeface, so widths approximate what the TextViews draw;
	 * empty text measures 0 without building a Paint.
	 */
	private fun measureText(text: String, size: Float = DensityUtils.sp(13f)): Float {
		if (TextUtils.isEmpty(text)) {
			return 0f
		}
		val testPaint = Paint()
		testPaint.textSize = size
		return testPaint.measureText(text)
	}

	/**
	 * The size flag is true, so the sizes are in dip: 24 for the amount, 16 for the subtitle and
	 * 13 for the suffix.
	 */
	private val primarySizeSpan = AbsoluteSizeSpan(24, true)

	private val secondarySizeSpan = AbsoluteSizeSpan(16, true)

	private val tertiarySizeSpan = AbsoluteSizeSpan(13, true)

	private fun buildPriceSpan(product: ListData): CharSequence {
		// This type and style combination shows productDesc as is, with no price styling.
		if (product.getType() == 4 && product.productStyle == 1) {
			return product.productDesc
		}
		val promotionProduct = product.promoteProductPrice
		// For subtitle length 1 and amount length 4, the spans cover 16dip on [0,1), 24dip on
		// [1,5) and 13dip from 5 to the end. The suffix is "/" plus the period text when upLevels
		// is non-null, and priceExplain otherwise.
		if (promotionProduct?.priceShowFlag == true) {
			val subtitle = product.getSubtitle()
			val amount = product.formatAmountCent(2)
			val newText = subtitle + amount
			val value = SpannableStringBuilder(newText)
			value.setSpan(secondarySizeSpan, 0, subtitle.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
			value.setSpan(primarySizeSpan, subtitle.length, subtitle.length + amount.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
			if (product.upLevels != null) {
				value.append("/${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}")
				value.setSpan(tertiarySizeSpan, subtitle.length + amount.length, value.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
			} else {
				if (promotionProduct.priceExplain.isNotEmpty()) {
					value.append(promotionProduct.priceExplain)
				}
				value.setSpan(tertiarySizeSpan, subtitle.length + amount.length, value.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
			}
			return value
		} else {
			// With no flag, or no promotion price at all, only priceExplain is shown, or an empty
			// string.
			return promotionProduct?.priceExplain ?: ""
		}
	}


	private fun buildPriceText(product: ListData): String {
		val subtitle = product.getSubtitle()
		var amount = product.formatAmountCent(2)
		// For "es" a space goes before the amount; for "tr" the amount comes before the subtitle.
		if ("es" == AppConfig.LanguageConfig.language) {
			amount = " $amount"
		}
		// A duration of 1 uses the product's period text with no count, for example subtitle +
		// amount + "/" + period.
		if (product.subPeriodDuration == 1) {
			return if ("tr" == AppConfig.LanguageConfig.language) {
				"$amount$subtitle/${VipSubTextFormatter.getProductPeriodText(product)}"
			} else {
				"$subtitle$amount/${VipSubTextFormatter.getProductPeriodText(product)}"
			}
		}
		if ("tr" == AppConfig.LanguageConfig.language) {
			return ("$amount$subtitle/${product.subPeriodDuration}${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}")
		}
		return when (DeviceTier.getLanguageType()) {
			// In these language groups the count and the period word are always separated by a
			// space, whatever subPeriod is.
			3, 12, 13 -> {
				if (product.subPeriod == 1) {
					"$subtitle$amount/${product.subPeriodDuration} ${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}"
				} else {
					"$subtitle$amount/${product.subPeriodDuration} ${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}"
				}
			}

			6, 7, 8, 9 -> {
				if (product.subPeriod == 1) {
					"$subtitle$amount/${product.subPeriodDuration} ${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}"
				} else {
					"$subtitle$amount/${product.subPeriodDuration} ${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}"
				}
			}

			else -> {
				// Elsewhere a subPeriod of 1 inserts the talnenix_vip__dialog_vip_sub_period_ge
				// string between the count and the period word.
				if (product.subPeriod == 1) {
					"$subtitle$amount/${product.subPeriodDuration}${ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_period_ge)}${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}"
				} else {
					"$subtitle$amount/${product.subPeriodDuration}${VipSubTextFormatter.getPeriodCountText(product.subPeriod)}"
				}
			}
		}
	}

	/**
	 * priceDeleteLineText must occur in the built text: if it is missing, indexOf returns -1 and
	 * setSpan rejects the negative start. Only its first occurrence is struck through.
	 */
	private fun buildStrikePrice(subText: String, product: ListData): SpannableStringBuilder {
		val value = when {
			subText.isEmpty() -> SpannableStringBuilder(product.priceShowText)
			else -> {
				SpannableStringBuilder(product.priceShowText + "\n" + subText)
			}
		}
		val stSpan = StrikethroughSpan()
		val start = value.indexOf(product.priceDeleteLineText)
		value.setSpan(stSpan, start, start + product.priceDeleteLineText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		return value
	}

	private object DiffPayload {
		/**
		 * Payload value that limits a rebind to updateSelection.
		 */
		const val SELECT = 1
	}

	/**
	 * The first five views are looked up once and must exist in all three layouts. The other
	 * members call findViewById on each access, and the nullable ones return null for the layouts
	 * given by the horizontal and meidou flags.
	 */
	public class ProductViewHolder(itemView: View, val horizontal: Boolean, val meidou: Boolean = false) : RecyclerView.ViewHolder(itemView) {
		val itemLayout: ConstraintLayout = itemView.findViewById(R.id.talnenix_item_layout)
		val totalPriceView: TextView = itemView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_total_price)
		val promotionBannerView: TextView = itemView.findViewById(R.id.talnenix_vip__v_vip_sub_product_promotion_banner)
		val promotionBannerLayout: TalneNixGradientBackgroundLayout = itemView.findViewById(R.id.talnenix_vip__v_vip_sub_product_promotion_banner_layout)
		val backgroundLayout: GradientStrokeLayout = itemView.findViewById(R.id.talnenix_vip__gsl_vip_sub_product_background)
		public val timeFontIcon: FontIconView
			get() = itemView.findViewById(R.id.talnenix_vip__v_vip_sub_product_time_font)
		val itemBorder: GradientStrokeLayout?
			get() = if (!horizontal) {
				itemView.findViewById(R.id.talnenix_vip__v_vip_sub_product_layout_layout)
			} else null
		val meidouIcon: ImageView?
			get() = if (meidou) {
				itemView.findViewById(R.id.talnenix_meidou_icon)
			} else null
		public val originalPriceView: TextView?
			get() = if (horizontal) {
				itemView.findViewById(R.id.talnenix_vip__v_vip_sub_product_original_price)
			} else null
		public val upBackground: GradientStrokeLayout?
			get() = if (!horizontal) {
				itemView.findViewById(R.id.talnenix_vip__gsl_vip_sub_product_up_background)
			} else null
		val timeLayout: TalneNixGradientBackgroundLayout?
			get() = if (!horizontal) {
				itemView.findViewById(R.id.talnenix_vip__v_vip_sub_product_time_layout)
			} else null
		public val nameView: TextView?
			get() = if (!horizontal) {
				itemView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_name)
			} else null
		val timeView: TextView
			get() = itemView.findViewById(R.id.talnenix_vip__v_vip_sub_product_time_tv)
		val unitPriceView: TextView
			get() = itemView.findViewById(R.id.talnenix_vip__tv_vip_sub_product_unit_price)
		val upButtonLayout: ConstraintLayout?
			get() = if (!horizontal) {
				itemView.findViewById(R.id.talnenix_vip__gsl_vip_sub_product_up_background)
			} else null
		val upButtonIcon: ImageView?
			get() = if (!horizontal) {
				itemView.findViewById(R.id.talnenix_vip__vip_sub_product_up_button_background_iv)
			} else null
		val upButtonText: TextView?
			get() = if (!horizontal) {
				itemView.findViewById(R.id.talnenix_vip__vip_sub_product_up_button_background_tv)
			} else null

		fun release() {

		}
	}
}
