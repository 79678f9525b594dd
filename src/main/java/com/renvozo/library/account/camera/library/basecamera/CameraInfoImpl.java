/*
 * Holds one camera's fixed capabilities and its current selections for the android.hardware.Camera
 * API. The constructor takes the id, sensor orientation and facing from Camera.CameraInfo. The
 * first setParameters call reads from Camera.Parameters the supported preview sizes, picture
 * sizes, focus and flash modes, the focus and metering area limits, the exposure range, zoom
 * support and the current focus mode, and from these sets the focus, metering and flash support
 * flags. Current selections (preview and picture size, aspect ratio, flash and focus mode, zoom)
 * change through setters and are cleared by reset, while the collected lists stay. Facing must be
 * known before flash and focus modes are collected, because it picks which filter applies.
 */
package com.renvozo.library.account.camera.library.basecamera;

import android.hardware.Camera;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.library.account.camera.library.MTCamera;

import app.camera.controller.FlashModeMapper;
import app.camera.controller.FocusModeMapper;
import app.camera.core.library.support.base.filter.FlashModeFilter;
import app.camera.core.library.support.base.filter.FocusModeFilter;
import app.camera.core.library.support.base.filter.PictureSizeFilter;
import app.camera.core.library.support.base.filter.PreviewSizeFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraInfoImpl implements MTCamera.CameraInfo {
    public String cameraId;
    public int orientation;
    /**
     * Changed only through setDisplayOrientation; unlike orientation, it is not read from the
     * camera.
     */
    public int displayOrientation;
    public MTCamera.PreviewSize previewSize;
    public MTCamera.PictureSize pictureSize;
    public List<MTCamera.PreviewSize> previewSizes = new ArrayList<>();
    public List<MTCamera.PictureSize> pictureSizes = new ArrayList<>();
    public List<MTCamera.FocusMode> focusModes = new ArrayList<>();
    public List<MTCamera.FlashMode> flashModes = new ArrayList<>();
    public MTCamera.Facing facing;
    public MTCamera.FlashMode flashMode;
    public MTCamera.FocusMode focusMode;
    /**
     * Null until the first setParameters call, which uses that null to decide whether to collect
     * capabilities.
     */
    public Camera.Parameters parameters;
    public MTCamera.AspectRatio aspectRatio;

    public boolean focusSupported;
    public boolean meteringSupported;
    public boolean flashSupported;
    public boolean zoomSupported;
    public int maxFocusAreas;
    public int maxMeteringAreas;
    public int minExposureCompensation;
    public int maxExposureCompensation;
    public int zoom;
    public int rotation;

    /**
     * The id is stored as its decimal string, e.g. 1 becomes "1". Facing is read here so that
     * getFacing already works when setParameters later filters flash and focus modes.
     */
    public CameraInfoImpl(int id, Camera.CameraInfo cameraInfo) {
        cameraId = String.valueOf(id);
        readOrientation(cameraInfo);
        readFacing(cameraInfo);
    }

    public final void readOrientation(Camera.CameraInfo cameraInfo) {
        orientation = cameraInfo.orientation;
    }

    /**
     * Runs only while the list is empty, so sizes are collected once; if no size passed the
     * filter, the list stays empty and a later call collects again. Sizes that PreviewSizeFilter
     * rejects are left out, and the rest are sorted by area, smallest first.
     */
    public final void collectPreviewSizes(Camera.Parameters parameters) {
        if (previewSizes.isEmpty()) {
            final List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : supportedSizes) {
                MTCamera.PreviewSize previewSize = new MTCamera.PreviewSize(size.width, size.height);
                if (PreviewSizeFilter.isValid(previewSize)) {
                    previewSizes.add(previewSize);
                }
            }
            Collections.sort(previewSizes, new SizeComparator());
        }
    }

    /**
     * Names for which the mapper returns null are skipped. A FRONT or BACK camera keeps only the
     * modes its facing filter accepts; an EXTERNAL camera matches neither check and keeps every
     * mapped mode. A null list from the parameters leaves the list empty and open to a later
     * retry.
     */
    public final void collectFlashModes(Camera.Parameters parameters) {
        if (flashModes.isEmpty()) {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null) {
                for (String supportedFlashMode : supportedFlashModes) {
                    final MTCamera.FlashMode flashMode = FlashModeMapper.fromName(supportedFlashMode);
                    if (flashMode != null) {
                        if (getFacing() == MTCamera.Facing.FRONT && !FlashModeFilter.isSupportedOnFront(flashMode)) {
                            continue;
                        }
                        if (getFacing() == MTCamera.Facing.BACK && !FlashModeFilter.isSupportedOnBack(flashMode)) {
                            continue;
                        }
                        flashModes.add(flashMode);
                    }
                }
            }
        }
    }

    /**
     * Works like collectFlashModes, but with the focus mapper and the focus filters, including the
     * same empty-list guard and the EXTERNAL pass-through.
     */
    public final void collectFocusModes(Camera.Parameters parameters) {
        if (focusModes.isEmpty()) {
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes != null) {
                for (String supportedFocusMode : supportedFocusModes) {
                    final MTCamera.FocusMode focusMode = FocusModeMapper.fromName(supportedFocusMode);
                    if (focusMode != null) {
                        if (getFacing() == MTCamera.Facing.FRONT && !FocusModeFilter.isSupportedOnFront(focusMode)) {
                            continue;
                        }
                        if (getFacing() == MTCamera.Facing.BACK && !FocusModeFilter.isSupportedOnBack(focusMode)) {
                            continue;
                        }
                        focusModes.add(focusMode);
                    }
                }
            }
        }
    }

    /**
     * Works like collectPreviewSizes, but with PictureSizeFilter and the picture size type; it is
     * sorted by area ascending as well.
     */
    public final void collectPictureSizes(Camera.Parameters parameters) {
        if (pictureSizes.isEmpty()) {
            List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : supportedSizes) {
                MTCamera.PictureSize pictureSize = new MTCamera.PictureSize(size.width, size.height);
                if (PictureSizeFilter.isValid(pictureSize)) {
                    pictureSizes.add(pictureSize);
                }
            }

            Collections.sort(pictureSizes, new SizeComparator());
        }
    }

    public final void checkVideoStabilization(Camera.Parameters parameters) {
        parameters.isVideoStabilizationSupported();
    }

    public final void readZoom(Camera.Parameters parameters) {
        zoomSupported = parameters.isZoomSupported();
        if (zoomSupported) {
            parameters.getMaxZoom();
        }
    }

    /**
     * A null or empty current mode leaves focusMode as it was; otherwise the mapper's result is
     * stored as is, so a name the mapper doesn't know sets it to null.
     */
    public final void readFocusMode(Camera.Parameters parameters) {
        final String focusMode = parameters.getFocusMode();
        if (!TextUtils.isEmpty(focusMode)) {
            this.focusMode = FocusModeMapper.fromName(focusMode);
        }
    }

    /**
     * Any facing value other than the two Camera constants maps to EXTERNAL.
     */
    public final void readFacing(Camera.CameraInfo cameraInfo) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.facing = MTCamera.Facing.FRONT;
        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            this.facing = MTCamera.Facing.BACK;
        } else {
            this.facing = MTCamera.Facing.EXTERNAL;
        }
    }

    @Override
    public MTCamera.Facing getFacing() {
        return facing;
    }

    @Override
    @Nullable
    public MTCamera.FlashMode getFlashMode() {
        return flashMode;
    }

    @Override
    public MTCamera.PictureSize getPictureSize() {
        return pictureSize;
    }

    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public MTCamera.PreviewSize getPreviewSize() {
        return previewSize;
    }

    @Override
    public List<MTCamera.PreviewSize> getPreviewSizes() {
        return previewSizes;
    }

    @Override
    public List<MTCamera.PictureSize> getPictureSizes() {
        return pictureSizes;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public Camera.Parameters getParameters() {
        return parameters;
    }

    public MTCamera.AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public MTCamera.FocusMode getFocusMode() {
        return focusMode;
    }

    public List<MTCamera.FlashMode> getFlashModes() {
        return flashModes;
    }

    public List<MTCamera.FocusMode> getFocusModes() {
        return focusModes;
    }

    /**
     * Clears only the current selections. The supported lists, the support flags and the stored
     * parameters stay, so a later setParameters call does not collect them again.
     */
    public void reset() {
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        flashMode = null;
        focusMode = null;
        zoom = 0;
    }

    public void setAspectRatio(@NonNull MTCamera.AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFlashMode(@NonNull MTCamera.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setFocusMode(@NonNull MTCamera.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setPictureSize(@NonNull MTCamera.PictureSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setPreviewSize(@NonNull MTCamera.PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public boolean isFocusSupported() {
        return focusSupported;
    }

    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    /**
     * Flash counts as supported when at least one mode survived collectFlashModes, so this must
     * run after that method.
     */
    public final void updateFlashSupported() {
        flashSupported = !flashModes.isEmpty();
    }

    public final void readMaxFocusAreas(Camera.Parameters parameters) {
        maxFocusAreas = parameters.getMaxNumFocusAreas();
    }

    public final void readMaxMeteringAreas(Camera.Parameters parameters) {
        maxMeteringAreas = parameters.getMaxNumMeteringAreas();
    }

    public final void readExposureRange(Camera.Parameters parameters) {
        maxExposureCompensation = parameters.getMaxExposureCompensation();
        minExposureCompensation = parameters.getMinExposureCompensation();
    }

    public final void adjustExposure() {
        if (maxExposureCompensation == 0) {
            int exposureCompensation = minExposureCompensation;
        }
    }

    /**
     * Needs at least one focus area and AUTO among the collected modes. For example, maxFocusAreas
     * 1 with AUTO collected gives true, and maxFocusAreas 0 gives false whatever the modes are.
     */
    public final void updateFocusSupported() {
        focusSupported = maxFocusAreas > 0 && focusModes.contains(MTCamera.FocusMode.AUTO);
    }

    /**
     * Any positive limit counts, e.g. 1 gives true and 0 gives false.
     */
    public final void updateMeteringSupported() {
        meteringSupported = maxMeteringAreas > 0;
    }

    /**
     * Capabilities are collected only on the first call, while the stored parameters are still
     * null; later calls only replace the stored object. The order matters: focus modes and the
     * focus area limit are read before updateFocusSupported, the metering limit before
     * updateMeteringSupported, and flash modes before updateFlashSupported, because each update
     * reads what the earlier steps stored.
     */
    public void setParameters(Camera.Parameters parameters) {
        if (this.parameters == null) {
            collectPreviewSizes(parameters);
            collectPictureSizes(parameters);
            collectFocusModes(parameters);
            readMaxFocusAreas(parameters);
            readMaxMeteringAreas(parameters);
            updateFocusSupported();
            updateMeteringSupported();
            collectFlashModes(parameters);
            updateFlashSupported();
            readExposureRange(parameters);
            adjustExposure();
            readZoom(parameters);
            readFocusMode(parameters);
            checkVideoStabilization(parameters);
        }

        this.parameters = parameters;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    /**
     * A front camera's preview comes mirrored, as Android shows it.
     */
    @Override
    public boolean isMirror() {
        return facing == MTCamera.Facing.FRONT;
    }

    @Override
    public String toString() {
        return "\n{\n" +
                "   Camera ID: " + cameraId + "\n" +
                "   Orientation: " + orientation + "\n" +
                "   Facing: " + facing + "\n" +
                "   Is focus supported: " + focusSupported + "\n" +
                "   Is flash supported: " + flashSupported + "\n" +
                "   Supported flash modes: " + flashModes + "\n" +
                "   Current flash mode: " + flashMode + "\n" +
                "   Supported focus modes: " + focusModes + "\n" +
                "   Current focus mode: " + focusMode + "\n" +
                "   Supported picture sizes: " + pictureSizes + "\n" +
                "   Current picture size: " + pictureSize + "\n" +
                "   Supported preview sizes: " + previewSizes + "\n" +
                "   Current preview size: " + previewSize + "\n" +
                '}';
    }

    /**
     * Orders sizes by pixel area, ascending. For example, 1280x720 (921600) against 1920x1080
     * (2073600) gives -1152000, so the smaller size sorts first. Equal areas such as 1600x900 and
     * 1200x1200 (both 1440000) compare as 0 and keep their input order, since Collections.sort is
     * stable.
     */
    public static class SizeComparator implements Comparator<MTCamera.Size>, Serializable {
        /**
         * Private, so only code inside CameraInfoImpl can create an instance.
         */
        private SizeComparator() {}

        @Override
        public int compare(MTCamera.Size lhs, MTCamera.Size rhs) {
            return lhs.width * lhs.height - rhs.width * rhs.height;
        }
    }
}
