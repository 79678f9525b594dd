/*
 * Wraps Glide to load either a drawable resource, cropped with rounded corners, or a Uri, fitted
 * inside the view, into an ImageView.
 */
package image.loader

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.renvozo.finance.utils.DeviceUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageLoader {
    
    /**
     * 加载drawable资源图片到ImageView
     */
    fun loadResource(context: Context, resId: Int, imageView: ImageView) {
        // Glide.with ties the request to the lifecycle of the given context. The resource is
        // centre-cropped to fill the view, and then its corners are rounded by 12 dp converted to
        // pixels.
        Glide.with(context)
            .load(resId)
            .apply(RequestOptions().transform(CenterCrop()))
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners(
                        DeviceUtil.dpToPx(12f)
                    )
                )
            )
            .into(imageView)
    }
    
    /**
     * 加载Uri图片到ImageView
     */
    fun loadUri(context: Context, uri: Uri, imageView: ImageView, placeholderResId: Int) {
        // Uses CenterInside with no rounded corners; placeholderResId is passed to both placeholder and error.
        Glide.with(context)
            .load(uri)
            .apply(RequestOptions().transform(CenterInside()))
            .placeholder(placeholderResId)
            .error(placeholderResId)
            .into(imageView)
    }
    
}
