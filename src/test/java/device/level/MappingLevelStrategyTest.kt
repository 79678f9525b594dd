package device.level

import android.os.Build
import com.renvozo.library.devicelevellib.utils.CachedSharedPreferences
import cpu.info.Cpu
import cpu.loader.parseCpuInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/** The device's grade is loaded off the main thread and read by the camera's settings. */
@RunWith(RobolectricTestRunner::class)
class MappingLevelStrategyTest {

    @Test
    fun theFallbackAnswersUntilTheGradeIsLoadedThenTheStoredGradeIsKept() {
        val context = RuntimeEnvironment.getApplication()
        // no grade known yet: the caller's fallback answers, and without one the grade is unknown
        assertEquals(1, MappingLevelStrategy.resolveLevel(context) { 1 })
        assertEquals(4, MappingLevelStrategy.resolveLevel(context, null))

        // a grade found on an earlier start (keyed by OS level and app version) is loaded as it is
        val prefs = CachedSharedPreferences.getInstance(context)
        prefs.putInt2("device_level_${Build.VERSION.SDK_INT}_17", 2)
        prefs.putInt2("device_level_source_code_${Build.VERSION.SDK_INT}_17", 0)
        MappingLevelStrategy.start(context)
        val deadline = System.currentTimeMillis() + 30000
        while (MappingLevelStrategy.resolveLevel(context, null) == 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertEquals(2, MappingLevelStrategy.resolveLevel(context) { 1 })
    }

    @Test
    fun aListedSocGetsItsLevelFromTheShippedMappingTable() {
        ShadowBuild.setBoard("sdm845")
        assertEquals(3, MappingLevelStrategy.detectLevel(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun aMappingEntryLackingAFieldOrHoldingANullTakesTheDefaults() {
        val cpus = parseCpuInfo("""[{"brand":"sdm","major":"845","minor":null,"level":3},{"brand":"mt","major":"6765"}]""")
        assertEquals(listOf(Cpu("sdm", "845", "", "", 3), Cpu("mt", "6765", "", "", 4)), cpus)
    }
}
