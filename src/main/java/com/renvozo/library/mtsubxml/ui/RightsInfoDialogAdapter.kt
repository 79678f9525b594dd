/*
 * Shows rights entries as two-line rows: each entry's key is the title, and its value is the
 * content, with the entry's light words highlighted in a color taken from the theme.
 */
package com.renvozo.library.mtsubxml.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.model.UserRightsInfoData
import app.talnenix.ui.util.SubLayoutHelper
import com.renvozo.library.mtsubxml.R

/**
 * The list is fixed at construction, and the item count always equals its size, so an empty list
 * shows no rows.
 */
class RightsInfoDialogAdapter(private var dataSet: List<UserRightsInfoData.ShowItems>) :
    RecyclerView.Adapter<RightsInfoDialogAdapter.RetainDialogViewHolder>() {

    class RetainDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.talnenix_vip__rights_info_item_tv1)
        val contentView: TextView = itemView.findViewById(R.id.talnenix_vip__rights_info_item_tv2)
    }

    var inflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RetainDialogViewHolder {
        // The inflater is created lazily from the first parent's context and cached for reuse by
        // later holders.
        val myInflater = inflater ?: run {
            val myInflater = LayoutInflater.from(parent.context)
            inflater = myInflater
            myInflater
        }
        val layout =
            myInflater.inflate(R.layout.talnenix_vip__item_vip_sub_rights_info_item, parent, false)
        return RetainDialogViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: RetainDialogViewHolder, position: Int) {
        holder.titleView.text = dataSet[position].key
        // Highlighting resolves the color attribute through the content view's own context, so it
        // follows the theme of the screen hosting the list.
        holder.contentView.text = SubLayoutHelper.highlightLinkText(
            dataSet[position].value,
            dataSet[position].lightWords,
            R.attr.talnenix_color_contentDescriptionHighlight,
            holder.contentView.context
        )
    }
}
