/*
 * Image parameters: flip flag, pixel and mask sizes, a filter option and a strength. copyFrom
 * copies a non-null source into this instance.
 */
package g.p.g.p.t.buffer.state;

import camera.params.AspectRatioOption;
import camera.params.CameraSize;

public class ImageParams extends BaseParams<ImageParams> {

    public boolean flipped;
    public final CameraSize pixelBuffer = new CameraSize();
    public final CameraSize maskBuffer = new CameraSize();
    public AspectRatioOption filter;
    public float strength;

    public void reset() {

    }

    public void copyFrom(ImageParams params) {
        flipped = params.flipped;
        // The two sizes are final, so their values are copied into the existing objects; filter is
        // shared by reference.
        pixelBuffer.copyFrom(params.pixelBuffer);
        maskBuffer.copyFrom(params.maskBuffer);
        filter = params.filter;
        strength = params.strength;
    }

}
