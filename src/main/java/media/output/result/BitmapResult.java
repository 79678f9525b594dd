/*
 * Output result carrying a rendered Bitmap, tagged with type 0.
 */
package media.output.result;

import android.graphics.Bitmap;

/**
 * 渲染输出的一个结果，是Bitmap
 */
public class BitmapResult extends OutputResult<Bitmap> {
    public BitmapResult() {
        super(0);
    }

    public BitmapResult(Bitmap data) {
        super(0);
        setData(data);
    }
}
