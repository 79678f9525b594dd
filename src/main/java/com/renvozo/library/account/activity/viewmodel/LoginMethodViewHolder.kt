/*
 * Binds one login method to a list row. The row's views are looked up once, when the holder is
 * built. The text reads as title and then detail in parentheses, so title A and detail B give "A
 * (B)". MeltaZaPlatform picks the icon from the method's platform.
 */
package com.renvozo.library.account.activity.viewmodel

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.LoginMethod
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.MeltaZaPlatform

class LoginMethodViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val iconView: ImageView = itemView.findViewById(R.id.iv_login_icon)
    private val descView: TextView = itemView.findViewById(R.id.tv_login_desc)

    @SuppressLint("SetTextI18n")
    fun bindLoginMethod(loginMethod: LoginMethod) {
        descView.text = "${loginMethod.title} (${loginMethod.detail})"
        MeltaZaPlatform.setImageResource(loginMethod.platform, iconView)
    }
}
