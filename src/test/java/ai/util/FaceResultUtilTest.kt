package ai.util

import android.graphics.PointF
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTAge
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * The face results that the detectors hand on to each other
 * are read face by face, and "no face" is null, not an empty array.
 */
class FaceResultUtilTest {

    @Test
    fun facesAreReadInOrderAndNoFaceGivesNull() {
        val points = arrayOf(PointF(1f, 2f))
        val first = MTFace().apply { ID = 7; age = MTAge().apply { value = 30 }; facePoints = points }
        val second = MTFace().apply { ID = 9 }
        val result = MTFaceResult().apply { faces = arrayOf(first, second) }

        assertEquals(2, FaceResultUtil.getFaceCount(result))
        assertArrayEquals(intArrayOf(7, 9), FaceResultUtil.getFaceIds(result))
        // a face without an age reads -1
        assertArrayEquals(intArrayOf(30, -1), FaceResultUtil.getAges(result))
        assertSame(points, FaceResultUtil.getFacePoints(result)!![0])
        assertNull(FaceResultUtil.getFace(result, 2))

        val none = MTFaceResult().apply { faces = arrayOf() }
        assertEquals(0, FaceResultUtil.getFaceCount(null))
        assertNull(FaceResultUtil.getFaceIds(none))
        assertNull(FaceResultUtil.getFacePoints(null))
    }
}
