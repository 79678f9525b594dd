/*
 * RecyclerView adapter that shows a list of MDDayNum entries, one row each. Each row puts the
 * entry's day into the talnenix_md_expires_in_days format string and shows its num as plain text.
 * The layout inflater comes from the first parent view's context and is cached, so later rows
 * reuse it.
 */
package com.renvozo.library.mtsubxml.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.model.AccountBalanceData
import app.talnenix.ui.util.ResourceHelper
import com.renvozo.library.mtsubxml.R

class MDInfoDialogAdapter(private var dataSet: List<AccountBalanceData.MDDayNum>) :
    RecyclerView.Adapter<MDInfoDialogAdapter.RetainDialogViewHolder>() {

    /**
     * Null until the first onCreateViewHolder call fills it or setInflater supplies one. After
     * that, every new row uses this inflater.
     */
    private var inflater: LayoutInflater? = null

    class RetainDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 定义ViewHolder中的视图组件
        val firstText: TextView = itemView.findViewById(R.id.talnenix_vip__rights_info_item_tv1)
        val secondText: TextView = itemView.findViewById(R.id.talnenix_vip__rights_info_item_tv2)
    }

    override fun onBindViewHolder(holder: RetainDialogViewHolder, position: Int) {
        // 将数据绑定到ViewHolder中的视图组件
        holder.firstText.text = String.format(ResourceHelper.getString(R.string.talnenix_md_expires_in_days),dataSet[position].day.toString())
        // num is shown with toString only; only day goes through the localized format string.
        // Positions stay within range because getItemCount reports dataSet.size.
        holder.secondText.text = dataSet[position].num.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RetainDialogViewHolder {
        // 创建ViewHolder并返回
        val inflater = inflater ?: LayoutInflater.from(parent.context).also { setInflater(it) }
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = inflater.inflate(R.layout.talnenix_vip__item_vip_sub_rights_info_item, parent, false)
        return RetainDialogViewHolder(view)
    }

    /**
     * Passing null clears the cache, so the next onCreateViewHolder takes a new inflater from its
     * parent's context.
     */
    fun setInflater(inflater: LayoutInflater?) {
        this.inflater = inflater
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
