package ab.testing

import android.util.SparseBooleanArray
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the AB code cache that ABTestingManager answers lookups and joins from. */
@RunWith(RobolectricTestRunner::class)
class AbCodeCacheTest {

    private fun cache(): AbRemoteCache {
        val cache = AbRemoteCache(Long.MAX_VALUE)
        cache.loadFromJson(
            JSONObject(
                "{\"ab_codes\":[{\"code\":1,\"type\":1,\"status\":1}," +
                    "{\"code\":2,\"type\":3,\"status\":0,\"sticky\":true}," +
                    "{\"code\":3,\"type\":1,\"excluded\":true}]}"
            ),
            System.currentTimeMillis()
        )
        return cache
    }

    @Test
    fun lookupTriesTheKeysFirstAndHonoursExclusionAndDryRuns() {
        val cache = cache()
        val ret = IntArray(1)
        // key 2 matches before the code 1: not joined (status 0) but sticky
        assertArrayEquals(booleanArrayOf(true, false, true, true), cache.lookupCode(intArrayOf(2), 1, ret, false))
        assertEquals(2, ret[0])
        // an excluded code is found but never entered
        assertArrayEquals(booleanArrayOf(true, false, true, false), cache.lookupCode(intArrayOf(), 3, ret, false))
        // a dry run only reports that it exists
        assertArrayEquals(booleanArrayOf(true, false, false, false), cache.lookupCode(intArrayOf(), 1, ret, true))
        assertArrayEquals(booleanArrayOf(false, false, false, false), cache.lookupCode(intArrayOf(), 9, ret, false))
    }

    @Test
    fun joinsEnterKnownCodesAndAppendNewOnes() {
        val cache = cache()
        val joins = SparseBooleanArray().apply { put(1, true); put(3, true); put(7, true); put(8, false) }
        val monthly = ArrayList<Int>()
        val sticky = ArrayList<Int>()
        assertTrue(cache.mergeCodes(joins, 1, monthly, sticky))
        // 3 is excluded, 8 is not joined; 7 is new and goes at the end
        assertEquals(listOf(1, 7), monthly)
        assertEquals(4, cache.codes.size)
        assertEquals(7, cache.codes[3].id)
        // the caller's map is left as it was
        assertEquals(4, joins.size())
        assertFalse(cache.mergeCodes(SparseBooleanArray(), 1, null, null))
    }

    @Test
    fun payloadsSplitAllReportedAndTypeThreeCodes() {
        val p = cache().payloads
        assertTrue(p[0].contains("\"code\":3"))
        assertFalse(p[1].contains("\"code\":3"))
        assertTrue(p[2].contains("\"code\":2") && !p[2].contains("\"code\":1,"))
        // what is saved reads back as the same codes
        val again = AbRemoteCache.fromBytes(cache().serialize())!!
        assertEquals(3, again.codes.size)
        assertTrue(again.codes[2].isExcluded)
        assertEquals(null, AbRemoteCache.fromBytes("not json".toByteArray()))
    }

    @Test
    fun binaryEncodingFailsOnAValueItHasNoFormForInsteadOfLeavingItOut() {
        // a big integer in a list has no binary form: the encoding fails rather than drop it
        val json = JSONObject().put("ids", JSONArray().put(1).put(java.math.BigInteger.TEN))
        assertThrows(JSONException::class.java) { abtesting.BinaryJsonWriter.encode(json) }
        assertTrue(abtesting.BinaryJsonWriter.encode(JSONObject().put("ids", JSONArray().put(1))).isNotEmpty())
    }
}
