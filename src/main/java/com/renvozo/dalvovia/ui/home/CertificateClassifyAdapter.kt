/*
 * Shows one page-loaded list of SelectedInfo rows, each with a name-dependent placeholder icon and
 * an image loaded by Glide. onCreateViewHolder stores the parent's context, and onBindViewHolder
 * then uses it to load images and set text, so the context is only known once at least one holder
 * exists. Each holder keeps its current Glide target so the next bind can clear it before starting
 * a new load. A tap reads the bound item, opens its detail URL and reports the click, unless
 * AppUtil reports a fast click.
 */
package com.renvozo.dalvovia.ui.home

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import app.system.AppUtil
import app.system.DataReport
import app.ui.selection.diff.SelectedInfoDiffCallback
import app.webjump.WebLauncher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.databinding.ListItemCertificateBinding
import com.renvozo.dalvovia.model.SelectedInfo

/**
 * 证件分类数据适配器
 */
class CertificateClassifyAdapter : PagingDataAdapter<SelectedInfo, CertificateClassifyAdapter.CertificateViewHolder>(
    SelectedInfoDiffCallback()
) {
    /**
     * Reassigned from the parent on every onCreateViewHolder; while it is null, onBindViewHolder
     * skips both the buy-label text and the image load.
     */
    private var context: Context? = null
    /** 是否是结婚照 */
    private var marriageRegistration = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificateViewHolder {
        context = parent.context
        val binding: ListItemCertificateBinding =
            ListItemCertificateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CertificateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CertificateViewHolder, position: Int) {
        val info: SelectedInfo? = getItem(position)
        info?.run {
            holder.bind(this)
        }
        val imageView = holder.itemView.findViewById<ImageView>(R.id.image_view_avatar)
        // For example, a name of "结婚登记照" gives true, and any other name, or a null item, gives
        // false.
        marriageRegistration = "结婚登记照" == info?.name
        // The Glide callbacks capture this local copy because they can run after other rows have
        // overwritten the shared field.
        val isMarriage = marriageRegistration
        // Only photoType 4 changes these views: it sets the buy label and hides desc and
        // zhijie_buy.
        if (info?.photoType == 4) {
            holder.itemView.findViewById<TextView>(R.id.diy_buy).text = context?.getString(R.string.buy_goods)
            holder.itemView.findViewById<TextView>(R.id.desc).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.zhijie_buy).visibility = View.INVISIBLE
        }
        context?.apply {
            // Clears the target from this holder's earlier bind first, so a slow load for a
            // previous item cannot later overwrite this row's image.
            holder.imageTarget?.let { Glide.with(this).clear(it) }
            holder.imageTarget = Glide.with(this)
                .asDrawable()
                .load(info?.icon_img)
                .into(object : CustomTarget<Drawable?>() {
                    // The placeholder is chosen here and again on failure by the same rule: the
                    // marriage image for the marriage item, the default icon otherwise.
                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        if (isMarriage) {
                            imageView.setImageResource(R.mipmap.default_marriage_registration)
                        } else {
                            imageView.setImageResource(R.mipmap.default_icon)
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        if (isMarriage) {
                            imageView.setImageResource(R.mipmap.default_marriage_registration)
                        } else {
                            imageView.setImageResource(R.mipmap.default_icon)
                        }
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        imageView.setImageDrawable(resource)
                    }

                    // Left empty, so a cleared request leaves whatever image the view already
                    // shows.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    class CertificateViewHolder(val binding: ListItemCertificateBinding) :
        RecyclerView.ViewHolder(binding!!.root) {
        var imageTarget: CustomTarget<Drawable?>? = null

        /**
         * Set once per holder; at click time the handler reads whichever item the binding holds
         * then, so it follows the holder's later binds.
         */
        init {
            binding!!.setClickListener(View.OnClickListener { view ->
                onClickItem(this@CertificateViewHolder, view)
            })
        }

        private fun onClickItem(certificateViewHolder: CertificateViewHolder, view: View) {
            val info: SelectedInfo? = certificateViewHolder.binding!!.getSelectedInfo()
            // A null item or a click that AppUtil counts as too fast does nothing, and neither
            // opens a page nor reports.
            if (info != null && !AppUtil.isFastClick()) {
                WebLauncher.openUrl(view.context, info.detailUrl)
                DataReport.reportHomeListClick(info.id)
            }
        }

        fun bind(info: SelectedInfo) {
            binding!!.setSelectedInfo(info)
            // Applies the new item to the views now rather than on the next frame, so the row is
            // correct before it is laid out.
            binding!!.executePendingBindings()
        }
    }
}
