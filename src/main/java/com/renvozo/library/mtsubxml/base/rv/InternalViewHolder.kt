/*
 * Pairs an item view with the handler that created and binds it.
 */
package com.renvozo.library.mtsubxml.base.rv

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class InternalViewHolder(itemView: View, val handler : BaseViewHolderHandler<*>) : RecyclerView.ViewHolder(itemView)
