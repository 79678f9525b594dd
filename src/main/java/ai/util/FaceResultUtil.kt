/*
 * Pulls per-face attributes out of an MTFaceResult into arrays or lists indexed in the same order
 * as faces. Every plural getter returns null both for a null result and for an empty faces array,
 * so callers cannot tell the two apart. A missing age or gender becomes -1 in the int arrays.
 * getFaceBounds and getGenders go through getFace and getGenderTop, and getMaskImages wraps each
 * face's lip mask through createMaskImage.
 */
package ai.util

import android.graphics.PointF
import android.graphics.RectF
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage

/**
 * [MTFaceResult] 取属性的辅助方法
 */
object FaceResultUtil {

    fun getAges(faceResult: MTFaceResult?): IntArray? {
        val faces = faceResult?.faces
        // isNullOrEmpty also smart-casts faces to non-null for the loop below.
        if (faces.isNullOrEmpty())
            return null

        val ages = IntArray(faces.size)
        for ((i, face) in faces.withIndex()) {
            // A face with no age object stores -1; for example, the result is [23, -1] when only
            // the second face lacks an age.
            ages[i] = face.age?.value ?: -1
        }

        return ages
    }

    fun getFaceBounds(faceResult: MTFaceResult?): Array<RectF?>? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val boundsArray = arrayOfNulls<RectF>(faces.size)
        for (i in boundsArray.indices) {
            // The indices come from boundsArray, which is sized to faces, so getFace's bound check
            // passes for each of them.
            val face = getFace(faceResult, i)
            boundsArray[i] = face?.faceBounds
        }

        return boundsArray
    }

    fun getFace(faceResult: MTFaceResult?, index: Int): MTFace? {
        val faces = faceResult?.faces
        // Only the upper bound is checked, so callers must pass a non-negative index because
        // faces[index] throws for negative values.
        if (faces != null && index < getFaceCount(faceResult)) {
            return faces[index]
        }

        return null
    }

    fun getFaceCount(faceResult: MTFaceResult?): Int {
        // The count is 0 for a null result or null faces, which makes getFace return null in both
        // cases.
        return faceResult?.faces?.size ?: 0
    }

    fun getFaceIds(faceResult: MTFaceResult?): IntArray? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val ids = IntArray(faces.size)
        for ((i, face) in faces.withIndex()) {
            ids[i] = face.ID
        }

        return ids
    }

    fun getFacePoints(faceResult: MTFaceResult?): ArrayList<Array<PointF>>? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val facePoints = ArrayList<Array<PointF>>()
        for (face in faces) {
            // There is one entry per face in face order, so entry i lines up with getFaceIds()[i].
            facePoints.add(face.facePoints)
        }
        return facePoints
    }

    fun getFaceVisibility(faceResult: MTFaceResult?): ArrayList<FloatArray>? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val visibilities = ArrayList<FloatArray>()
        for (face in faces) {
            visibilities.add(face.visibility)
        }

        return visibilities
    }

    fun getGenderTop(face: MTFace?): Int {
        // Returns -1 when the face or its gender is missing, and otherwise gender.top as the
        // engine reports it.
        return face?.gender?.top ?: -1
    }

    fun getGenders(faceResult: MTFaceResult?): IntArray? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val genders = IntArray(faces.size)
        for ((i, face) in faces.withIndex()) {
            genders[i] = getGenderTop(face)
        }
        return genders
    }

    fun getMaskMatrices(faceResult: MTFaceResult?): ArrayList<FloatArray>? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val maskMatrices = ArrayList<FloatArray>()
        for (face in faces) {
            maskMatrices.add(face.maskMatrix)
        }

        return maskMatrices
    }

    fun createMaskImage(face: MTFace?): MTAiEngineImage? {
        // The row stride equals maskWidth, so a 64x64 lip mask is read as 64 rows of stride 64.
        // The same 0 and 1 arguments are passed here as in SegmentImageUtil.
        val face = face ?: return null
        val faceMaskWidth = face.maskWidth
        val faceMaskHeight = face.maskHeight
        return MTAiEngineImage.createImageFromFormatByteBuffer(
            faceMaskWidth,
            faceMaskHeight,
            face.lipMaskData,
            0,
            1,
            faceMaskWidth
        )
    }

    fun getMaskImages(faceResult: MTFaceResult?): Array<MTAiEngineImage?>? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val result = arrayOfNulls<MTAiEngineImage>(faces.size)
        for ((i, face) in faces.withIndex()) {
            result[i] = createMaskImage(face)
        }
        return result
    }

    fun getPitchAngles(faceResult: MTFaceResult?): FloatArray? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val pitchAngles = FloatArray(faces.size)
        for ((i, face) in faces.withIndex()) {
            pitchAngles[i] = face.pitchAngle
        }
        return pitchAngles
    }

    fun getYawAngles(faceResult: MTFaceResult?): FloatArray? {
        val faces = faceResult?.faces
        if (faces.isNullOrEmpty())
            return null

        val yawAngles = FloatArray(faces.size)
        for ((i, face) in faces.withIndex()) {
            yawAngles[i] = face.yawAngle
        }
        return yawAngles
    }
}
