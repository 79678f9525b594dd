package app.talnenix.ui.util

import android.content.Context
import android.widget.ImageView
import app.subscription.util.SystemUtils
import g.d.a.b
import g.d.a.q.d

object FrameCache {
    fun loadImage(context: Context, imageStr: String, image: ImageView) {
        try {
            // Numeric strings are used as resource ids. Otherwise toInt throws
            // NumberFormatException and the string itself is loaded instead.
            val resId = imageStr.toInt()
            b.t(context).r(resId)
                .i0(d(SystemUtils.getLanguageTag()))
                .C0(image)  //自带缓存下载，解码等功能。
        } catch (ex: Exception) {
            b.t(context).t(imageStr).C0(image)
        }
    }

    fun loadImageFromView(imageStr: String, image: ImageView) {
        loadImage(image.context, imageStr, image)
    }
}
