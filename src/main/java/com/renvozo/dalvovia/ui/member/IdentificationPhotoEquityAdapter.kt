/*
 * Shows IdentificationPhotoEquityInfo rows in a RecyclerView through data binding.
 * onCreateViewHolder inflates one item binding per holder, and onBindViewHolder pushes the row's
 * item and index into that binding. updateList replaces the contents and redraws every row.
 */
package com.renvozo.dalvovia.ui.member

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.dalvovia.databinding.ItemIdentificationPhotoEquityBinding
import com.renvozo.dalvovia.model.IdentificationPhotoEquityInfo

class IdentificationPhotoEquityAdapter(mlist: MutableList<IdentificationPhotoEquityInfo>) :
    RecyclerView.Adapter<IdentificationPhotoEquityAdapter.IdentificationPhotoEquityViewHolder>() {

    /**
     * This holds the constructor's list itself rather than a copy, so updateList changes the
     * caller's list in place.
     */
    private var equityList: MutableList<IdentificationPhotoEquityInfo> = mlist

    override fun onBindViewHolder(holder: IdentificationPhotoEquityViewHolder, position: Int) {
        holder.binding.setEquityInfo(equityList[position])
        holder.binding.setPosition(position)
        // Applies the bound values now instead of on the next frame, so a recycled row never shows
        // the previous item's data.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): IdentificationPhotoEquityAdapter.IdentificationPhotoEquityViewHolder {
        return IdentificationPhotoEquityViewHolder(
            ItemIdentificationPhotoEquityBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }

    class IdentificationPhotoEquityViewHolder(val binding: ItemIdentificationPhotoEquityBinding) :
        RecyclerView.ViewHolder(binding.root)

    fun updateList(list: MutableList<IdentificationPhotoEquityInfo>) {
        equityList.clear()
        equityList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return equityList.size
    }

}
