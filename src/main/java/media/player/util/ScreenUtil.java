/*
 * Screen-size helpers and the video layout math for a render view. getScreenSize uses real display
 * metrics on API 17 and later, else a reflection-based raw size with a metrics fallback.
 * computeVideoLayout uses that screen size when no area size is given, corrects the video aspect
 * for rotation and sample aspect ratio, and returns the target width and height for the chosen
 * layout mode.
 */
package media.player.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtil {

    public static final String tag = "d";

    /**
     * API 17 起通过 getRealMetrics 获取屏幕真实宽高
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Pair<Integer, Integer> getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }

    public static Pair<Integer, Integer> getRawScreenSize(Context context) {
        Pair<Integer, Integer> screen;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Called by reflection; any exception, including a missing method or failed invoke,
            // falls back to the resource display metrics below.
            Method getResolutionWidthMethod = Display.class.getMethod("getRawWidth");
            Method getResolutionHeightMethod = Display.class.getMethod("getRawHeight");
            Integer rawWidth = (Integer) getResolutionWidthMethod.invoke(display);
            Integer rawHeight = (Integer) getResolutionHeightMethod.invoke(display);
            screen = new Pair<Integer, Integer>(rawWidth, rawHeight);
        } catch (Exception e) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screen = new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
        }
        return screen;
    }

    /**
     * 返回屏幕的宽高。
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getRealScreenSize(context);
        } else {
            return getRawScreenSize(context);
        }
    }

    /**
     * int[]的0位置为videoWidth，1位置为videoHeight
     */
    public static int[] computeVideoLayout(Context context, int videoLayout, int lp_width, int lp_height,
                                           int video_width, int video_height, int video_sar_num, int video_sar_den,
                                           int videoRotate) {

        // A quarter turn swaps the displayed axes, so both pixel size and sample aspect ratio are
        // swapped; e.g. 1920x1080 at 90 degrees is laid out as 1080x1920.
        if ((Math.abs(videoRotate) == 90) || (Math.abs(videoRotate) == 270)) {
            int tmp = video_width;
            video_width = video_height;
            video_height = tmp;

            tmp = video_sar_num;
            video_sar_num = video_sar_den;
            video_sar_den = tmp;
        }

        // A negative width or height is replaced by the full screen size.
        if ((lp_width < 0) || (lp_height < 0)) {
            Pair<Integer, Integer> screen = getScreenSize(context);
            lp_width = screen.first;
            lp_height = screen.second;
        }

        float window_ratio = ((float) lp_width) / lp_height;
        float videoRatio = ((float) video_width) / video_height;

        // Returns null for a non-positive video size; the ratios above are then unused.
        if ((video_width <= 0) || (video_height <= 0)) {
            return null;
        }

        // The display ratio is the pixel ratio times the sample aspect ratio: 720x576 with SAR
        // 16:15 gives 1.25 * 16 / 15 ≈ 1.333. Non-positive SAR values leave the pixel ratio as is.
        if (video_sar_num > 0 && video_sar_den > 0) {
            videoRatio = videoRatio * video_sar_num / video_sar_den;
        }

        int width;
        int height;

        // 0: 原始尺寸，3: 缩放，其他: 拉伸
        if (videoLayout == 0 &&
                video_width < lp_width && video_height < lp_height) {
            // Mode 0 keeps the native height only when the video fits inside the area on both
            // axes; a larger video falls through to the fit branch below.
            width = (int) (video_height * videoRatio);
            height = video_height;

            // setVideoLayout to VIDEO_LAYOUT_ORIGIN
            DebugLog.debug(tag, "setVideoLayout to VIDEO_LAYOUT_ORIGIN");
        } else if (videoLayout == 3) {
            // Mode 3 fills the area and lets the other axis overflow: a 1920x1080 area (ratio
            // 1.778) with video ratio 1.333 gives width 1920 and height 1920 / 1.333 = 1440.
            if (window_ratio > videoRatio)
                width = lp_width;
            else
                width = (int) (lp_height * videoRatio);

            if (window_ratio < videoRatio)
                height = lp_height;
            else
                height = (int) (lp_width / videoRatio);

            // setVideoLayout to VIDEO_LAYOUT_ZOOM
            DebugLog.debug(tag, "setVideoLayout to VIDEO_LAYOUT_ZOOM");
        } else {
            // 2 时直接铺满布局区域
            boolean full = videoLayout == 2;
            // Otherwise the video fits inside the area: the same area and ratio give 1440x1080,
            // while mode 2 takes the area size, 1920x1080, ignoring the ratio.
            width = (full || window_ratio < videoRatio) ? lp_width : (int) (lp_height * videoRatio);
            height = (full || window_ratio > videoRatio) ? lp_height : (int) (lp_width / videoRatio);

            // setVideoLayout to VIDEO_LAYOUT_STRETCH
            DebugLog.debug(tag, "setVideoLayout to VIDEO_LAYOUT_STRETCH");
        }

        // The arguments are boxed on every call, though the text is logged only when DebugLog is
        // enabled.
        DebugLog.debugFormat(tag, "VIDEO: %dx%dx%f[SAR:%d:%d], LP: %dx%d, Window: %dx%dx%f, Rotation:%d",
                video_width, video_height, videoRatio, video_sar_num, video_sar_den,
                width, height,
                lp_width, lp_height, window_ratio, videoRotate);

        return new int[]{width, height};
    }
}
