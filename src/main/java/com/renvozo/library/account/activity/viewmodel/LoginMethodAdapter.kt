/*
 * Shows a list of login methods in a RecyclerView, inflating one item layout per method. The first
 * item gets an 8 dp margin above it and the last item an 8 dp margin below it. A null list is
 * treated as empty.
 */
package com.renvozo.library.account.activity.viewmodel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.LoginMethod
import com.renvozo.library.account.R
import app.base.util.view.display.DensityUtils

internal class LoginMethodAdapter(private val loginMethods: List<LoginMethod>?) :
    RecyclerView.Adapter<LoginMethodViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginMethodViewHolder {
        return LoginMethodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.account_sdk_login_method_item, parent, false))
    }

    override fun onBindViewHolder(holder: LoginMethodViewHolder, position: Int) {
        // loginMethods is non-null here, because getItemCount returns 0 for null and then no rows
        // are bound. Both margins are set on every bind because holders are reused, and a holder
        // first bound at position 0 would otherwise keep its top margin. With one item, position 0
        // is also the last item, so it gets both margins.
        holder.bindLoginMethod(loginMethods!![position])
        val layoutParams: ViewGroup.MarginLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (position == 0) {
            layoutParams.topMargin = DensityUtils.dpToPx(8f)
        } else {
            layoutParams.topMargin = 0
        }
        if (position == itemCount - 1) {
            layoutParams.bottomMargin = DensityUtils.dpToPx(8f)
        } else {
            layoutParams.bottomMargin = 0
        }
        holder.itemView.layoutParams = layoutParams
    }

    override fun getItemCount(): Int {
        return loginMethods?.size ?: 0
    }
}
