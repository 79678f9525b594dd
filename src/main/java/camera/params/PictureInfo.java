/*
 * Carries one captured picture's data with its crop, EXIF, rotation, orientation, mirroring and
 * facing values. It can be turned into PictureOptions for a later capture.
 */
package camera.params;

import android.graphics.RectF;

public class PictureInfo {

    public AspectRatioOption aspectRatio;
    public RectF cropRect;
    public int exif;
    public int exifRotation;
    public int rotation;
    public int deviceOrientation;
    public boolean needMirror;

    public byte[] jpegData;
    public int displayRotation;
    public String facing;

    /**
     * rotation comes from displayRotation, not from the rotation field. backFacing is true only
     * when facing equals "BACK_FACING", so a null facing gives false.
     */
    public PictureOptions toPictureOptions() {
        PictureOptions options = new PictureOptions();
        options.rotation = displayRotation;
        options.aspectRatio = aspectRatio;
        options.backFacing = "BACK_FACING".equals(facing);
        return options;
    }

    @Override
    public String toString() {
        // Lists the crop, EXIF, rotation, orientation and mirror fields only; jpegData,
        // displayRotation and facing are left out.
        final StringBuilder sb = new StringBuilder("PictureInfo{");
        sb.append("aspectRatio=").append(aspectRatio);
        sb.append(", cropRect=").append(cropRect);
        sb.append(", exif=").append(exif);
        sb.append(", exifRotation=").append(exifRotation);
        sb.append(", rotation=").append(rotation);
        sb.append(", deviceOrientation=").append(deviceOrientation);
        sb.append(", needMirror=").append(needMirror);
        sb.append('}');
        return sb.toString();
    }

}
