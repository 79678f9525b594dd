package com.renvozo.dalvovia.model.splash

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 点击信息
 */
@Parcelize
data class ClickInfo(
    var type: Int = 0,       //点击行为
    var link: String = "",   //跳转地址
) : Parcelable
