/*
 * Tests the cache handlers that prepare the next frame's detector option from a cached engine
 * result. postProcess ORs extra bits into an option that is enabled, when the result holds faces
 * or a skin segment. prepareOption clears the option when a cached result already exists.
 */
package app.ai.engine.detector.merge

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandResult
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** How cached AI results feed the next frame's detector options. */
class CacheHandlersTest {

    /**
     * A single default face is enough for the result to count as having faces.
     */
    private fun withFaces(): MTAiEngineResult = MTAiEngineResult().apply {
        faceResult = MTFaceResult().apply { faces = arrayOf(MTFace()) }
    }

    private fun option(bits: Long) = MTSegmentOption().apply { option = bits }

    @Test
    fun faceDependentBitsAreAddedOnlyWithFacesAndAnEnabledOption() {
        val segment = option(0x1L)
        SegmentCacheHandler().postProcess(segment, withFaces())
        // 0x1 with faces becomes 0x100001, so the segment handler adds 0x100000; the eyelid
        // handler below adds 0x4 instead.
        assertEquals(0x100001L, segment.option)

        val eyelid = option(0x1L)
        EyelidCacheHandler().postProcess(eyelid, withFaces())
        assertEquals(0x5L, eyelid.option)

        // no face in the frame: the option stays as it was
        val noFace = option(0x1L)
        SkinCacheHandler().postProcess(noFace, MTAiEngineResult())
        assertEquals(0x1L, noFace.option)

        // a disabled detector stays disabled
        val disabled = option(0L)
        SegmentCacheHandler().postProcess(disabled, withFaces())
        assertEquals(0L, disabled.option)
    }

    @Test
    fun wrinklesNeedFacesAndSkinSegmentIndependently() {
        val both = option(0x1L)
        WrinkleCacheHandler().postProcess(both, withFaces().apply {
            segmentResult = MTSegmentResult().apply { skinSegment = MTSegment() }
        })
        // Faces and a skin segment together turn 0x1 into 0x31, while the skin segment alone gives
        // 0x21. So 0x20 follows the skin segment and 0x10 follows the faces.
        assertEquals(0x31L, both.option)

        val skinOnly = option(0x1L)
        WrinkleCacheHandler().postProcess(skinOnly, MTAiEngineResult().apply {
            segmentResult = MTSegmentResult().apply { skinSegment = MTSegment() }
        })
        assertEquals(0x21L, skinOnly.option)
    }

    @Test
    fun aCachedResultSwitchesTheDetectorOffAndIsKept() {
        val hand = option(0x7L)
        val cached = MTHandResult()
        val handler = HandCacheHandler()
        handler.prepareOption(cached, hand)
        // The mask 0x7 is cleared to 0, and merge hands back the cached result rather than the new
        // one.
        assertEquals(0L, hand.option)
        assertSame(cached, handler.merge(cached, MTHandResult()))
        assertEquals(MTHandResult::class.java.canonicalName, handler.getType())
        assertEquals("custom", GenericCacheHandler("custom").getType())
    }
}
