/*
 * Maps the device's screen height and the value from getTotalMemoryMb to a level from 0 to 3.
 * Shorter screens use stricter memory thresholds and a lower top level.
 */
package app.crash

import android.content.Context
import app.file.DeviceInfo3
import app.log.Logger

object CrashLevelPolicy {
    // Larger screens with more memory get a higher level
    fun chooseLevel(context: Context): Int {
        Logger.info("MtCrashCollector", "apply custom LevelStrategy")
        val memory = DeviceInfo3.getTotalMemoryMb()
        val screenHeight = DeviceInfo3.getScreenHeight(context)
        // Example: with height 1080 and memory 4096, the value fails 5 * 1024 but passes 3 * 1024,
        // giving 2. At height 720 the same memory gives 2, and below 720 it gives 1.
        if (screenHeight >= 1080) {
            return if (memory >= 5 * 1024) {
                3
            } else if (memory >= 3 * 1024) {
                2
            } else if (memory >= 2 * 1024) {
                1
            } else {
                0
            }
        } else if (screenHeight >= 720) {
            return if (memory >= 4 * 1024) {
                2
            } else if (memory >= 2 * 1024) {
                1
            } else {
                0
            }
        } else {
            return if (memory >= 2 * 1024) {
                1
            } else {
                0
            }
        }
    }
}
