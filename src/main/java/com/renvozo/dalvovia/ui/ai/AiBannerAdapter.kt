/*
 * Supplies banner pages to BaseBannerAdapter. It names the page layout, wraps the inflated view in
 * a holder, and fills the image either with the bundled default drawable or with a remote image
 * loaded through Glide.
 */
package com.renvozo.dalvovia.ui.ai

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.model.AiBannerInfo
import com.renvozo.dalvovia.widget.banner.adapter.BaseBannerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation

/**
 * Ai Banner适配器
 */
class AiBannerAdapter : BaseBannerAdapter<AiBannerInfo, AiBannerAdapter.ViewHolder>() {
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_ai_banner
    }

    override fun createViewHolder(
        parent: ViewGroup,
        itemView: View,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun bindData(
        holder: ViewHolder,
        data: AiBannerInfo,
        position: Int,
        pageSize: Int
    ) {
        // Default entries, which AiFragment adds when no banners arrive, skip the network load
        // entirely.
        if (data.isDefault) {
            holder.imageView.setImageResource(R.drawable.ic_ai_banner_default)
        } else {
            // One CenterCrop serves both still images and animated WebP drawables.
            // optionalTransform lets Glide skip the crop for resource types it cannot transform
            // instead of failing. The placeholder shows while loading and the default banner shows
            // on error.
            val centerCrop = CenterCrop()
            Glide.with(holder.imageView.context)
                .load(data.imgUrl)
                .placeholder(R.drawable.ic_ai_banner_default_placeholder)
                .error(R.drawable.ic_ai_banner_default)
                .optionalTransform(centerCrop)
                .optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(centerCrop)
                )
                .into(holder.imageView)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_ai_banner)!!
    }
}
