/*
 * Binds member benefit items into a three-column grid. Each cell shows its item through data
 * binding, adds a badge for the first two positions only, and rebuilds the icon's horizontal
 * constraints to match its column. A tap reports the item's flag and opens its targetUrl with the
 * context captured in onCreateViewHolder. The constructor's list is kept as the same object, and
 * updateList clears and refills it, so the caller's list and the adapter hold the same contents.
 */
package com.renvozo.dalvovia.ui.member

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.databinding.ItemMemberEquityBinding
import com.renvozo.dalvovia.model.MemberEquityInfo
import app.system.DataReport
import app.webjump.WebLauncher
import lib.modules.base.util.display.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation

class MemberEquityAdapter(mlist: MutableList<MemberEquityInfo>) : RecyclerView.Adapter<MemberEquityAdapter.MemberEquityViewHolder>() {
    /**
     * Null until the first view holder is created, which comes before any cell can be tapped.
     */
    private var context: Context? = null
    /**
     * Same list object the caller passed, not a copy.
     */
    private val items = mlist

    override fun onBindViewHolder(holder: MemberEquityViewHolder, position: Int) {
        holder.binding.setEquityInfo(items[position])
        holder.itemView.setOnClickListener {
            DataReport.reportWithParams("dalvovia_vip_center_free_item_click",
                mutableMapOf<String, Any>("flag" to items[position].flag
                )
            )
            WebLauncher.openUrl(context,items[position].targetUrl)
        }
        // Badges follow the absolute position, not the column: only positions 0 and 1 get one.
        // Every other position hides the badge explicitly, so a recycled view does not keep an old
        // one.
        when(position){
            0-> {
                holder.binding.badgeImage.visibility = View.VISIBLE
                holder.binding.badgeImage.setImageResource(R.drawable.ic_vip_green_bg)
            }
            1->{
                holder.binding.badgeImage.visibility = View.VISIBLE
                holder.binding.badgeImage.setImageResource(R.drawable.ic_vip_red_bg)            }
            else -> {
                holder.binding.badgeImage.visibility = View.GONE
            }
        }
        holder.binding.iconImage.run {
            // 在Java中，要访问这个常量可以使用 ConstraintSet.UNSET
            val layoutParams = holder.binding.iconImage.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.reset() //清除约束
            // The layout's start/end anchors win over left/right, so they are cleared here too.
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
            layoutParams.topMargin  = DensityUtils.dp2px(20f) // 确保topMargin始终被设置
            // Matches the span lookup in MemberCenterActivity: column 0 pins left with 32dp,
            // column 1 pins left with 16dp, and column 2 pins right with 32dp. For example,
            // position 5 gives 5 % 3 = 2 and is right-aligned. The opposite anchor is unset so a
            // recycled view is not left with both sides pinned.
            when (position % 3) {
                0 -> { // 第一列
                    layoutParams.apply {
                        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        rightToRight = ConstraintLayout.LayoutParams.UNSET
                        leftMargin = DensityUtils.dp2px(32f)
                    }                }
                1 -> { // 第二列
                    layoutParams.apply {
                        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        rightToRight = ConstraintLayout.LayoutParams.UNSET
                        leftMargin = DensityUtils.dp2px(16f)
                    }
                }
                2 -> { // 第三列
                    layoutParams.apply {
                        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        leftToLeft = ConstraintLayout.LayoutParams.UNSET
                        rightMargin = DensityUtils.dp2px(32f)
                    }
                }
            }

            // Setting the params back requests a new layout with the changed constraints.
            holder.binding.iconImage.layoutParams = layoutParams
            // One CenterCrop covers static images, and WebpDrawableTransformation applies it to
            // animated WebP. A failed load shows ic_member_bg_empty.
            val crop = CenterCrop()
            Glide.with(holder.binding.iconImage.context)
                .load(items[position].icon)
                .error(R.drawable.ic_member_bg_empty)
                .optionalTransform(crop)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(crop))
                .into(holder.binding.iconImage)
            // Applies the pending binding values in this bind pass instead of the next frame, so a
            // recycled cell does not briefly show the previous item.
            holder.binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberEquityViewHolder {
        context = parent.context
        return MemberEquityViewHolder(
            ItemMemberEquityBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces every item and redraws all rows; an empty list clears the grid.
     */
    fun updateList(list: List<MemberEquityInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    class MemberEquityViewHolder(val binding: ItemMemberEquityBinding) : RecyclerView.ViewHolder(binding.root)
}
