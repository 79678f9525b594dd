/*
 * Carries the aspect ratio, facing and rotation for a capture, defaulting to back-facing with
 * rotation 90.
 */
package camera.params;

/**
 * 拍照参数
 */
public class PictureOptions {
    public AspectRatioOption aspectRatio;
    public boolean backFacing = true;
    public int rotation = 90;
}
