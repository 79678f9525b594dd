/*
 * Keeps a private item list and feeds it to a RecyclerView. onCreateViewHolder inflates the
 * subclass's layout and hands the view to createViewHolder, and onBindViewHolder passes each item
 * with its position and the total count to bindData. replaceItems swaps the whole list and rebinds
 * everything, and a tap on a page reports that page's current position to the listener set through
 * setOnBannerClickListener.
 */
package com.renvozo.dalvovia.widget.banner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.pager.ProgressListener

/**
 * The pages of a BannerView: each item is inflated from getLayoutId(viewType) and bound by
 * bindData; a tap on a page reports its position to the banner click listener.
 */
abstract class BaseBannerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private val items = ArrayList<T>()
    private var clickListener: ProgressListener? = null

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): VH

    abstract fun bindData(holder: VH, data: T, position: Int, count: Int)

    /**
     * A null list leaves the adapter empty. notifyDataSetChanged rebinds every page because no
     * per-item diff is computed.
     */
    fun replaceItems(list: List<T>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnBannerClickListener(listener: ProgressListener?) {
        clickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        return createViewHolder(parent, itemView, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        bindData(holder, items[position], position, items.size)
        // The listener is read at tap time, so one set after binding still fires.
        // bindingAdapterPosition gives the page's current position, not the one captured here, and
        // can be NO_POSITION while the holder is being removed.
        holder.itemView.setOnClickListener { clickListener?.onProgress(holder.bindingAdapterPosition) }
    }
}
