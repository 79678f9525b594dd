/*
 * Shows a grid of tool icons from a list of BannerItem, loading each image with Glide into a
 * per-holder DrawableTarget and opening the item's target URL on tap. onCreateViewHolder stores
 * the parent's context, which openIcon later passes to WebLauncher together with the item's
 * targetUrl before reporting the click by its flag. Each ViewHolder keeps its last Glide target so
 * that a rebind can cancel the old request before starting a new one. The list is replaced as a
 * whole through icons, and the adapter itself never calls a notify method.
 */
package com.renvozo.dalvovia.ui.tool

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.banner.BannerItem
import app.system.DataReport
import app.system.log.AppLogger
import app.webjump.WebLauncher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvozo.dalvovia.R

class IconAdapter : RecyclerView.Adapter<IconAdapter.ViewHolder>() {

    /**
     * Captured in onCreateViewHolder, so it stays null until the first holder is created, and
     * openIcon relies on it being set by then.
     */
    private var context: Context? = null

    var icons: List<BannerItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_icon_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = icons.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = icons[position]
        // Clearing the previous target first stops a late result for an earlier position from
        // landing in this recycled holder's image view.
        holder.target?.let { Glide.with(holder.imageIcon.context).clear(it) }
        holder.target = Glide.with(holder.imageIcon.context).asDrawable().error(R.mipmap.ic_default)
            .load(item.imageUrl)
            .into(
                DrawableTarget(
                    holder
                )
            )

        // Only typeId 1 shows the hot badge; any other value hides it, so a recycled holder never
        // keeps a stale badge.
        if (item.typeId == 1) {
            holder.imageHot.visibility = View.VISIBLE
        } else {
            holder.imageHot.visibility = View.GONE
        }

        holder.textIcon.text = item.desc
        holder.imageIcon.setOnClickListener {
            openIcon(icons[position])
        }
        holder.textIcon.setOnClickListener {
            openIcon(icons[position])
        }
    }

    private fun openIcon(info: BannerItem) {
        WebLauncher.openUrl(context, info.targetUrl)

        DataReport.reportMiniToolClick(info.flag)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIcon: ImageView = itemView.findViewById(R.id.image_view_icon)

        val imageHot: ImageView = itemView.findViewById(R.id.image_view_hot)

        val textIcon: TextView = itemView.findViewById(R.id.text_view_icon)

        /**
         * The target of the most recent load, kept so onBindViewHolder can clear it on the next
         * bind.
         */
        var target: DrawableTarget? = null

    }

    /**
     * Puts the default icon in place while loading and on failure, and the loaded drawable on
     * success; onLoadCleared leaves whatever image is showing.
     */
    class DrawableTarget(private val holder: ViewHolder) : CustomTarget<Drawable>() {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            AppLogger.log("IconAdapter", "onLoadFailed: ")
            super.onLoadFailed(errorDrawable)
            holder.imageIcon.setImageResource(R.mipmap.ic_default)
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            AppLogger.log("IconAdapter", "onLoadStarted: ")
            super.onLoadStarted(placeholder)
            holder.imageIcon.setImageResource(R.mipmap.ic_default)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            AppLogger.log("IconAdapter", "onLoadCleared: ")
        }

        override fun onResourceReady(
            resource: Drawable, transition: Transition<in Drawable>?
        ) {
            AppLogger.log("IconAdapter", "onResourceReady: ")
            holder.imageIcon.setImageDrawable(resource)
        }

    }
}
