/*
 * Binds BannerListResponse items to a single ImageView page. Default entries show a bundled
 * drawable directly, and no network request is made for them. Other entries are loaded by Glide
 * from imgUrl and center-cropped, covering both static bitmaps and animated WebP. A failed load
 * falls back to the same bundled drawable.
 */
package com.renvozo.dalvovia.widget.banner.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.model.BannerListResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation

/**
 * Desc  Banner的Adapter错误,界面展示,逻辑处理
 */
class ImageAdapter : BaseBannerAdapter<BannerListResponse, ImageAdapter.ViewHolder>() {

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun bindData(holder: ViewHolder, data: BannerListResponse, position: Int, count: Int) {
        if (data.isDefault) {
            // Set synchronously, so a default page needs neither a URL nor Glide.
            holder.imageView.setImageResource(R.drawable.ic_vip_banner_defaut)
        } else {
            // One CenterCrop instance is passed to optionalTransform and, through WebpDrawableTransformation, to the one for
            // WebpDrawable.
            val centerCrop = CenterCrop()
            // The request is bound to the view's context, so Glide ties its lifecycle to the
            // hosting screen. optionalTransform skips resource types it cannot transform instead
            // of failing. The WebpDrawable variant is what crops animated WebP frames.
            Glide.with(holder.imageView.context)
                .load(data.imgUrl)
                .error(R.drawable.ic_vip_banner_defaut)
                .optionalTransform(centerCrop)
                .optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(centerCrop)
                )
                .into(holder.imageView)
        }
    }

    /**
     * viewType is ignored, so every page inflates the same layout.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_vip_banner_image
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout must contain iv_banner, or the !! makes holder creation throw a
         * NullPointerException.
         */
        val imageView: ImageView = itemView.findViewById(R.id.iv_banner)!!
    }
}
