/*
 * Loads an image string into an ImageView with Glide, as a resource id when the string parses as
 * an integer and otherwise by handing the string to Glide directly.
 */
package app.talnenix.ui.util

import android.content.Context
import android.widget.ImageView
import app.subscription.util.SystemUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey

object FrameCache {
    fun loadImage(context: Context, imageStr: String, image: ImageView) {
        try {
            val resId = imageStr.toInt()
            // The language tag in the signature becomes part of the cache key, so a localized
            // resource is decoded again after the language changes.
            Glide.with(context).load(resId)
                .signature(ObjectKey(SystemUtils.getLanguageTag()))
                .into(image)  //自带缓存下载，解码等功能。
        } catch (ex: Exception) {
            // Reached when toInt throws NumberFormatException, and also for any other exception
            // from the first Glide call.
            Glide.with(context).load(imageStr).into(image)
        }
    }

    fun loadImageFromView(imageStr: String, image: ImageView) {
        loadImage(image.context, imageStr, image)
    }
}
