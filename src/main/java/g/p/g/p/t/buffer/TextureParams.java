/*
 * Collects picture settings in public fields and turns them into a new PictureOptions through
 * build, one fresh options object per call.
 */
package g.p.g.p.t.buffer;

import camera.params.AspectRatioOption;
import camera.params.PictureOptions;

public class TextureParams {

    public int format;
    public AspectRatioOption aspectRatio;
    public boolean backFacing;

    // The argument is not stored.
    public TextureParams(int unused) {
    }

    public PictureOptions build() {
        PictureOptions option = new PictureOptions();
        // The format field lands in the options' rotation slot; only rotation, aspectRatio and
        // backFacing are set on the result.
        option.rotation = format;
        option.aspectRatio = aspectRatio;
        option.backFacing = backFacing;
        return option;
    }
}
