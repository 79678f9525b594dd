package render.util;

import androidx.annotation.RestrictTo;

import com.renvozo.library.camera.yuvutil.YuvUtils;

/**
 * 对 YuvUtils 转换接口的封装
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class YuvConverter {

    /**
     * Passes every argument straight to YuvUtils.nv21ToRgbaRotateScale in the same order; cache is handed over as
     * given.
     */
    public static void convertYuv(byte[] input, byte[] output, int inputWidth, int inputHeight,
                                  int outputWidth, int outputHeight, int rotation, boolean mirror, boolean flip,
                                  byte[] cache) {
        YuvUtils.nv21ToRgbaRotateScale(input, output, inputWidth, inputHeight, outputWidth,
                outputHeight, rotation, mirror, flip, cache);
    }

}
