/*
 * Crops the middle of a loaded bitmap to the aspect ratio of the requested width and height, then
 * paints it as a rounded rectangle into a bitmap taken from Glide's pool. transform picks the
 * largest crop of that ratio that fits the source and centres it with a shader translation. It
 * scales the radius from target pixels to crop pixels. Any corner whose flag is false is then
 * squared off by painting a plain rectangle of the same shader over it. Every instance writes the
 * same disk cache key and compares equal to every other.
 */
package app.talnenix.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import java.security.MessageDigest

/**
 * 圆角裁剪效果. 仅用来做切面圆角效果, 如果单纯做边框无法使用该类
 * 这个类会把图片中间水平垂直中间部分抠出来展示
 */
class RoundedCornersTransformation(context: Context, var radius: Float,
                                   topLeft: Boolean = true, topRight: Boolean = true,
                                   bottomLeft: Boolean = true, bottomRight: Boolean = true)
    : Transformation<Bitmap> {
    /**
     * The pool supplies the output bitmap and is also handed to BitmapResource, so the result can
     * go back to the pool when Glide releases it.
     */
    private val bitmapPool: BitmapPool = Glide.get(context).bitmapPool
    private val className: String = RoundedCornersTransformation::class.java.name
    /**
     * These bytes are the only input to the disk cache key, so radius and corner flags do not
     * enter it.
     */
    private val classNameBytes: ByteArray = className.toByteArray()
    /**
     * A true flag keeps that corner rounded; false makes transform paint a square over it.
     */
    private var topLeft = true
    private var topRight = true
    private var bottomLeft = true
    private var bottomRight = true

    /**
     * Copies the constructor arguments into the mutable corner fields, which all start as true.
     */
    init {
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(classNameBytes)
    }

    /**
     * Any two instances compare equal whatever their radius or corners, in line with hashCode and
     * the cache key.
     */
    override fun equals(other: Any?): Boolean {
        return other is RoundedCornersTransformation
    }

    override fun hashCode(): Int = className.hashCode()

    /**
     * Example: source 1000x800 with a 300x150 target gives a 1000x500 crop. The second check
     * catches sources that are too short: for a 1000x300 source the height would be 500, so it
     * becomes 300 and the width becomes 600.
     */
    override fun transform(context: Context, resource: Resource<Bitmap>, width: Int, height: Int): Resource<Bitmap> {
        var source: Bitmap = resource.get()
        var finalWidth: Int
        var finalHeight: Int
        if (width > height){
            finalWidth = source.width
            finalHeight = (source.width * (height.toFloat() / width)).toInt() //获得裁剪最大高度
            if (finalHeight > source.height){//防止不够
                finalHeight = source.height
                finalWidth = (source.height * (width.toFloat() / height)).toInt()
            }
        }else if (width < height){
            finalHeight = source.height
            finalWidth = (source.height * (width.toFloat() / height)).toInt() //获得裁剪最大宽度
            if (finalWidth > source.width){//防止不够
                finalWidth = source.width
                finalHeight = (source.width * (height.toFloat() / width)).toInt()
            }
        }else{
            finalWidth = minOf(source.width, source.height)
            finalHeight = finalWidth
        }

        // The radius is given in target pixels and is rescaled to the crop's size. For example,
        // radius 12 with a 500-pixel crop height and a 150-pixel target height gives 40.
        val radius = this.radius * finalHeight.toFloat() / height

        var result: Bitmap = bitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
        var canvas: Canvas = Canvas(result)
        var paint: Paint = Paint()
        val shader: BitmapShader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // 将原图中间部分平移到输出图片上
        val clipLeft = (source.width - finalWidth) / 2  // 需要移出的坐标
        // Offsets centre the crop: the 1000x300 source with a 600x300 crop gives clipLeft 200 and
        // clipTop 0.
        val clipTop = (source.height - finalHeight) / 2
        val matrix: Matrix
        // The shader maps source pixel (x, y) to canvas (x, y). Without the negative translation,
        // the top-left part of the source would be drawn instead of the middle.
        if (clipLeft != 0 || clipTop != 0){
            matrix = Matrix()
            matrix.setTranslate(-clipLeft.toFloat(), -clipTop.toFloat())
            shader.setLocalMatrix(matrix)
        }

        paint.setShader(shader)
        paint.isAntiAlias = true
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        // CLAMP tiling only matters if the crop overruns the source; here the rectangle fills the
        // whole output bitmap.
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (!topLeft){
            // A radius-by-radius square painted with the same shader fills in the cut-away arc, so
            // this corner shows sharp image pixels.
            canvas.drawRect(0f, 0f, radius, radius, paint)
        }
        if (!topRight){
            canvas.drawRect(canvas.width - radius, 0f, canvas.width.toFloat(), radius, paint)
        }
        if (!bottomLeft){
            canvas.drawRect(0f, canvas.height - radius, radius, canvas.height.toFloat(), paint)
        }
        if (!bottomRight){
            canvas.drawRect(canvas.width - radius, canvas.height - radius, canvas.width.toFloat(),
                canvas.height.toFloat(), paint)
        }
        // The non-null assertion relies on the pool having returned a bitmap.
        return BitmapResource.obtain(result, bitmapPool)!!
    }
}
