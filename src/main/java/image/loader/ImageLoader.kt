package image.loader

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.renvozo.finance.utils.DeviceUtil
import g.d.a.b
import g.d.a.p.g_2

object ImageLoader {
    
    /**
     * 加载drawable资源图片到ImageView
     */
    fun loadResource(context: Context, resId: Int, imageView: ImageView) {
        // Uses CenterCrop and a 12 dp RoundedCorners radius converted to pixels; no placeholder is
        // set, unlike loadUri.
        b.t(context)
            .r(resId)
            .a(g_2().l0(CenterCrop()))
            .a(
                g_2.r0(
                    RoundedCorners(
                        DeviceUtil.dpToPx(12f)
                    )
                )
            )
            .C0(imageView)
    }
    
    /**
     * 加载Uri图片到ImageView
     */
    fun loadUri(context: Context, uri: Uri, imageView: ImageView, placeholderResId: Int) {
        // Uses CenterInside with no rounded corners; placeholderResId is passed to both b0 and m.
        b.t(context)
            .p(uri)
            .a(g_2().l0(CenterInside()))
            .b0(placeholderResId)
            .m(placeholderResId)
            .C0(imageView)
    }
    
}
