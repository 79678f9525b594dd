/*
 * Wraps engine segmentation masks as MTAiEngineImage objects and returns null when there is no
 * mask to wrap.
 */
package ai.util

import com.renvozo.mtlab.MTAiInterface.MTInstanceSegmentModule.MTInstanceSegmentResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage

object SegmentImageUtil {

    fun getInstanceSegmentImage(aiResult: MTInstanceSegmentResult?): MTAiEngineImage? {
        val segments = aiResult?.segments
        if (segments == null || segments.isEmpty()) {
            return null
        }

        // Only the first instance segment is used, and any further segments are ignored.
        val segment = segments[0]
        return MTAiEngineImage.createImageFromFormatByteArray(
            segment.width, segment.height,
            segment.segMask,
            0,
            1, segment.width
        )
    }

    fun getSegmentImage(aiResult: MTSegment?): MTAiEngineImage? {
        // A missing maskDataBuffer is treated the same as a missing segment. The stride passed is
        // the mask width, as for instance masks.
        if (aiResult == null || aiResult.maskDataBuffer == null) {
            return null
        }

        val maskWidth = aiResult.width
        val maskHeight = aiResult.height
        return MTAiEngineImage.createImageFromFormatByteBuffer(
            maskWidth, maskHeight,
            aiResult.maskDataBuffer,
            0,
            1, maskWidth
        )
    }
}
