package com.renvozo.dalvovia.widget.banner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import app.pager.ProgressListener

/**
 * Desc  Banner 基类Adapter
 */
abstract class BaseBannerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private var bannerClickListener: ProgressListener? = null
    private var items: ArrayList<T> = arrayListOf()

    //是否循环播放
    var infiniteLoop = false

    /**
     * 真实地址
     */
    fun getRealPosition(position: Int): Int {
        val pageSize = items.size
        // With no items every position maps to 0.
        if (pageSize == 0) return 0
        // When looping, adapter positions wrap onto items; e.g. with 3 items, position 7 gives (7
        // + 3) % 3 = 1.
        return if (infiniteLoop) {
            (position + pageSize) % pageSize
        } else {
            position
        }
    }

    fun replaceItems(list: List<T>) {
        this.items.clear()
        this.items.addAll(list)
    }

    /**
     * 获取layoutId
     */
    abstract fun getLayoutId(@IdRes viewType: Int): Int

    abstract fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): VH

    abstract fun bindData(holder: VH, item: T, position: Int, count: Int)

    override fun getItemCount(): Int {
        // A single item never loops: Int.MAX_VALUE pages are reported only when looping with more
        // than one item.
        return if (infiniteLoop && items.size > 1) {
            Int.MAX_VALUE
        } else {
            items.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        return createViewHolder(parent, view, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Clicks and bindData receive the wrapped item index, not the adapter position.
        val realPosition = getRealPosition(position)
        // 处理点击事件
        holder.itemView.setOnClickListener { bannerClickListener?.onProgress(realPosition) }
        bindData(holder, items[realPosition], realPosition, items.size)
    }

    fun setOnBannerClickClickListener(bannerClickListener: ProgressListener?) {
        this.bannerClickListener = bannerClickListener
    }

    fun setOnBannerClickListener(onBannerClickListener: ProgressListener) {
        this.bannerClickListener = onBannerClickListener
    }
}
