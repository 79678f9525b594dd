package app.camera.strategy;

/**
 * 比例比较工具。
 */
public class RatioUtils {
    
    /**
     * 判断两个比例是否近似相等（差值小于 0.05）。
     *
     * @param currentRatio
     * @param targetRatio
     * @return
     */
    public static boolean isSameRatio(float currentRatio, float targetRatio) {
        // Strict less-than, so a gap of exactly 0.05 is not the same ratio.
        return Math.abs(currentRatio - targetRatio) < 0.05f;
    }
    
}
