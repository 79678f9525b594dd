/*
 * Shows member benefit rows in a RecyclerView, binds each item's data, loads its icon with Glide,
 * and on tap reports the click and opens the item's target URL. onCreateViewHolder stores the
 * parent's context, which the click handler later passes to WebLauncher. updateList replaces the
 * rows in place and redraws all of them.
 */
package com.renvozo.dalvovia.ui.member

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.databinding.ItemMember88EquityBinding
import com.renvozo.dalvovia.model.MemberEquityInfo
import app.system.DataReport
import app.webjump.WebLauncher

class Member88EquityAdapter(mlist: MutableList<MemberEquityInfo>) :
    RecyclerView.Adapter<Member88EquityAdapter.Member88EquityViewHolder>() {

    /**
     * This is set on each onCreateViewHolder call and stays null until the first holder is
     * created.
     */
    var context: Context? = null
    private var equityList: MutableList<MemberEquityInfo> = mlist
    override fun onBindViewHolder(holder: Member88EquityViewHolder, position: Int) {
        holder.binding.setEquityInfo(equityList[position])
        // On tap, the item's flag is reported under the click event name before its target URL is
        // opened with the stored context.
        holder.itemView.setOnClickListener {
            DataReport.reportWithParams("dalvovia_vip_center_vip_only_click",
                mutableMapOf<String, Any>("flag" to equityList[position].flag))
            WebLauncher.openUrl(context, equityList[position].targetUrl)
        }

        // The same crop is applied to static images and animated WebP frames
        val crop = CenterCrop()
        // The placeholder icon shows while the image loads. optionalTransform crops only the
        // decoded types it supports and skips other types instead of failing.
        val webpnDrawable=Glide.with(holder.binding.iconImage.context)
            .load(equityList[position].icon)
            .placeholder(R.mipmap.dalvovia_icon)
            .optionalTransform(crop)
            .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(crop))
        webpnDrawable.into(holder.binding.iconImage)
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Member88EquityAdapter.Member88EquityViewHolder {
        context = parent.context
        return Member88EquityViewHolder(
            ItemMember88EquityBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }

    class Member88EquityViewHolder(val binding: ItemMember88EquityBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return equityList.size
    }

    /**
     * Clears and then refills the same list the adapter was built with, so the caller's list
     * changes too.
     */
    fun updateList(list: MutableList<MemberEquityInfo>) {
        equityList.clear()
        equityList.addAll(list)
        notifyDataSetChanged()
    }
}
