/*
 * Converts a camera FrameInfo2 into the engine's MTAiEngineFrame by building an MTAiEngineImage
 * and setting the frame's capture flag. fillColorFrame picks one of three image sources, depending
 * on whether the frame is enabled and whether its buffer is direct. It uses toExifOrientation to
 * turn the buffer's pixelOffset degrees into an EXIF orientation. The aiFrame passed in is changed
 * in place, and nothing is returned.
 */
package ai.util

import androidx.exifinterface.media.ExifInterface
import app.camera.util2.CameraLog
import g.p.g.p.t.buffer.state.FrameInfo2
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage

object DetectorFrameUtil {

    const val TAG = "MTDetectorFrameUtil"

    /**
     * 把相机的帧数据填充到 [MTAiEngineFrame] 中
     */
    fun fillColorFrame(
        frameInfo: FrameInfo2?,
        aiFrame: MTAiEngineFrame?,
        captureFrame: Boolean
    ) {
        // If either argument is null the call does nothing, so aiFrame keeps its previous
        // colorImage and captureFrame values.
        if (frameInfo == null || aiFrame == null) {
            return
        }

        val bufferInfo = frameInfo.bufferInfo

        // A disabled frameInfo reads from dataBuffer and passes 4, a normal orientation and the
        // stride. The other branches pass 1, an EXIF orientation and the stride.
        val image = if (!frameInfo.enabled) {
            val buffer = frameInfo.dataBuffer
            val width = buffer.width
            MTAiEngineImage.createImageFromFormatByteArray(
                width,
                buffer.height,
                buffer.data,
                4,
                ExifInterface.ORIENTATION_NORMAL,
                buffer.rowStride
            )
        } else if (bufferInfo.buffer.isDirect) {
            MTAiEngineImage.createImageFromFormatByteBuffer(
                bufferInfo.width,
                bufferInfo.height,
                bufferInfo.buffer,
                1,
                toExifOrientation(bufferInfo.pixelOffset),
                bufferInfo.rowStride
            )
        } else {
            MTAiEngineImage.createImageFromFormatByteArray(
                bufferInfo.width, bufferInfo.height,
                bufferInfo.buffer.array(),
                1,
                toExifOrientation(bufferInfo.pixelOffset),
                bufferInfo.rowStride
            )
        }

        aiFrame.colorImage = image
        // captureFrame copies the mirrored flag only when the caller asks for a capture frame.
        // Otherwise it is forced to false, and a mirrored frame is merely logged when logging is
        // on.
        if (captureFrame) {
            aiFrame.captureFrame = frameInfo.mirrored
        } else {
            if (frameInfo.mirrored) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "curr is a capture frame, but don't use this flag")
                }
            }

            aiFrame.captureFrame = false
        }
    }

    /**
     * 把相机的角度旋转换成对应的exif的数值
     *
     * @param orientation 相机的旋转角度
     *
     * @return exif的orientation的数值
     */
    fun toExifOrientation(orientation: Int): Int {
        // Only exactly 0, 90, 180 and 270 map to rotations; for example, -90 or 360 fall through
        // to ORIENTATION_NORMAL.
        return when (orientation) {
            0 -> ExifInterface.ORIENTATION_NORMAL
            90 -> ExifInterface.ORIENTATION_ROTATE_90
            180 -> ExifInterface.ORIENTATION_ROTATE_180
            270 -> ExifInterface.ORIENTATION_ROTATE_270
            else -> ExifInterface.ORIENTATION_NORMAL
        }
    }
}
