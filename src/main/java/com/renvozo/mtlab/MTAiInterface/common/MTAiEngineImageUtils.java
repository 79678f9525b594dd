/*
 * Static helpers linking MTAiEngineImage to native mask drawing and to Android Bitmap output. The
 * draw methods pass the image's native handle and return a new image built by native code.
 * CreateBitmapFromImage copies the image's Java ByteBuffer into a fresh Bitmap.
 */
package com.renvozo.mtlab.MTAiInterface.common;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 图像处理辅助类
 *
 */
public class MTAiEngineImageUtils extends MTAiEngineNativeBase
{
    // 返回的mask是融合了原图与多个MTAiEngineMask
    private static native MTAiEngineImage nativeDrawMaskPathsOnImage(long nativeInstance, ArrayList<ArrayList<PointF>> polygons, long masks, int selectedIndex);
    private static native MTAiEngineImage nativeDrawMaskRectsOnImage(long nativeInstance, ArrayList<RectF> rects, long masks, int selectedIndex);

    /**
     * 用于将MTAiEngineMask和原始图像融合
     * @param originalImage     原始图像
     * @param maskInstanceList  需要传入MTAiEngineMask.NativeInstance
     * @param selectedIndex      表示哪一个Mask被选中, -1表示不选中任何一个
     */
    public static MTAiEngineImage DrawMaskPathsOnImage(MTAiEngineImage originalImage, ArrayList<ArrayList<PointF>> landmarks, long maskInstanceList, int selectedIndex)
    {
        // The image's handle is passed directly, so the image must not have been released; the
        // mask list is itself a native handle carried as a long.
        return nativeDrawMaskPathsOnImage(originalImage.getNativeInstance(), landmarks, maskInstanceList, selectedIndex);
    }

    /**
     * 用于将MTAiEngineMask和原始图像融合
     * @param originalImage     原始图像
     * @param maskInstanceList  需要传入MTAiEngineMask.NativeInstance
     * @param selectedIndex      表示哪一个Mask被选中, -1表示不选中任何一个
     */
    public static MTAiEngineImage DrawMaskRectsOnImage(MTAiEngineImage originalImage, ArrayList<RectF> landmarks, long maskInstanceList, int selectedIndex)
    {
        return nativeDrawMaskRectsOnImage(originalImage.getNativeInstance(), landmarks, maskInstanceList, selectedIndex);
    }

    /**
     * 从MTAiEngineImage构造一个Bitmap
     * @param image          待输出的Image
     * @return 返回图像数据的Bitmap形式
     */
    public static Bitmap CreateBitmapFromImage(MTAiEngineImage image)
    {
        Bitmap bitmap;
        // GRAY gets one byte per pixel through ALPHA_8; every other format, the YUV ones included,
        // is read as four bytes per pixel.
        if(image.getPixelFormat() == MTAiEngineImage.PixelFormat.GRAY)
        {
            bitmap = Bitmap.createBitmap(image.getWidth(),
                                         image.getHeight(),
                                         Bitmap.Config.ALPHA_8);
        }
        else
        {
            bitmap = Bitmap.createBitmap(image.getWidth(),
                                         image.getHeight(),
                                         Bitmap.Config.ARGB_8888);
        }
        // This needs a ByteBuffer, and images from the byte-array or pointer factories or from
        // cloneMTImage hold none. The buffer must hold enough bytes from its current position, for
        // example 1228800 for 640x480 as ARGB_8888 or 307200 as ALPHA_8, and copying advances that
        // position.
        bitmap.copyPixelsFromBuffer(image.getImageByteBuffer());
        return bitmap;
    }
}
