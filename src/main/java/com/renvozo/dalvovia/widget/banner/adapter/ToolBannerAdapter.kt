package com.renvozo.dalvovia.widget.banner.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.model.ToolBannerInfo
import g.d.a.b
import g.d.a.k.b.b.m_2

class ToolBannerAdapter : BaseBannerAdapter<ToolBannerInfo, ToolBannerAdapter.ViewHolder>() {

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun bindData(holder: ViewHolder, data: ToolBannerInfo, position: Int, count: Int) {
        // Default entries show the bundled ic_vip_tool_banner_default drawable and never load
        // imgUrl.
        if (data.isDefault) {
            holder.imageView.setImageResource(R.drawable.ic_vip_tool_banner_default)
        } else {
            // One CenterCrop instance is passed to X and, through m_2, to the Z call for
            // WebpDrawable.
            val centerCrop = CenterCrop()
            b.t(holder.imageView.context)
                    .t(data.imgUrl)
                    .b0(R.drawable.shape_tool_banner_bg_placeholder)
                    .m(R.drawable.ic_vip_tool_banner_default)
                    .X(centerCrop)
                    .Z<WebpDrawable>(
                            WebpDrawable::class.java,
                            m_2(centerCrop)
                    )
                    .C0(holder.imageView)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_tool_banner
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * item_tool_banner must contain iv_tool_banner, or holder creation throws on the null
         * view.
         */
        val imageView: ImageView = itemView.findViewById(R.id.iv_tool_banner)
    }
}
