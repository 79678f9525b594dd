/*
 * Feeds a small list of image resource ids to a RecyclerView as a looping strip, reporting a huge
 * item count and wrapping every position back into the list.
 */
package com.renvozo.library.mtsubxml.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.widget.RoundedImageView

class RetainDialogAdapter(private var dataSet: List<Int>) :
    RecyclerView.Adapter<RetainDialogAdapter.RetainDialogViewHolder>() {

    class RetainDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: RoundedImageView = itemView.findViewById(R.id.retain_item_iv)
    }

    var inflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RetainDialogViewHolder {
        // The inflater is taken from the first parent's context and reused for all later view
        // holders.
        val myInflater = inflater ?: run {
            val myInflater = LayoutInflater.from(parent.context)
            inflater = myInflater
            myInflater
        }
        val layout =
            myInflater.inflate(R.layout.talnenix_vip__item_vip_sub_retain_item, parent, false)
        return RetainDialogViewHolder(layout)
    }

    // Practically endless list; items repeat through the modulo in onBindViewHolder.
    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }

    override fun onBindViewHolder(holder: RetainDialogViewHolder, position: Int) {
        // Example: with three images, position 7 shows dataSet[7 % 3] = dataSet[1]; an empty list
        // throws ArithmeticException from the modulo by zero.
        Glide.with(holder.imageView.context)
            .load(dataSet[position % dataSet.size])
            .into(holder.imageView)
    }

}
