/*
 * Describes the splash screen as a Gson-mapped Parcelable model, and isValid decides whether an
 * instance is complete enough to display.
 */
package com.renvozo.dalvovia.model.splash

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * 启动页基础信息
 */
@Parcelize
data class SplashInfo(
    var show: Boolean = false,                   //是否展示
    @SerializedName("splash_id") var splashId: String = "",            //启动页ID
    var type: Int = 0,                       //冷/热启动类型
    var duration: Int = 0,                   //倒计时时间
    var interval: Int = 0,                   //展示间隔
    var image: String = "",                  //启动图地址
    var click: ClickInfo?                        //点击信息
): Parcelable {

    companion object {
        /**
         * Returns true only if every check passes, tested left to right: e.g. show=true, non-empty
         * splashId and image, type 2, click type 3 with a link, and duration 5 passes; a null
         * input, type 0 or duration 0 fails.
         */
        fun isValid(splashInfo: SplashInfo?): Boolean {
            return splashInfo != null
                    && splashInfo.show
                    && !TextUtils.isEmpty(splashInfo.splashId)
                    && splashInfo.type in 1..2
                    && splashInfo.click != null
                    && splashInfo.click?.type in 1..3
                    && !TextUtils.isEmpty(splashInfo.click?.link)
                    && !TextUtils.isEmpty(splashInfo.image) && splashInfo.duration > 0
        }
    }
}
