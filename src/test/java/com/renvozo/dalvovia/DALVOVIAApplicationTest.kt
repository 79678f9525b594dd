/*
 * Checks under Robolectric that the running application is the instance BaseApplication hands out,
 * and that its uuid is a 36-character string of lowercase hex digits and dashes that is also
 * stored in the dalvovia_app preferences.
 */
package com.renvozo.dalvovia

import org.robolectric.RuntimeEnvironment
import com.renvozo.library.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DALVOVIAApplicationTest {

    @Test
    fun onCreateKeepsTheApplicationAndAStableUuid() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        assertSame(app, BaseApplication.getApplication())
        val uuid = DALVOVIAApplication.uuid
        // The pattern only limits the characters and the length, not where the dashes fall.
        assertTrue(uuid.matches(Regex("[0-9a-f-]{36}")))
        // the uuid is kept in the preferences, so a second start reads the same one
        assertEquals(uuid, app.getSharedPreferences("dalvovia_app", 0).getString("uuid", null))
    }
}
