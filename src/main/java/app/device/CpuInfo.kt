/*
 * Reads CPU details from kernel files: cpu0's frequency range from sysfs and the hardware name
 * from /proc/cpuinfo. Both readers swallow errors, so a failure shows up as zero frequencies or a
 * blank name. The hardware property loads lazily and rereads the file on each access while its
 * value stays blank.
 */
package app.device

import androidx.annotation.WorkerThread
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader

class CpuInfo {

    @WorkerThread
    fun getCpuFreqRange(): Array<Float> {

        var res: Float
        val maxFile = File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
        val minFile = File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")
        var maxBr: BufferedReader? = null
        var minBr: BufferedReader? = null

        var min: Float
        var max: Float
        res = 0.0f
        max = res
        min = max
        try {
            maxBr = BufferedReader(InputStreamReader(FileInputStream(maxFile), Charsets.UTF_8), 8192)
            max = 0.0f
            minBr = BufferedReader(InputStreamReader(FileInputStream(minFile), Charsets.UTF_8), 8192)
            res = maxBr.readLine().toFloat()
            // Divides by 1000 until the value is under 100, so a kHz reading like 2400000 becomes
            // 2.4; if reading fails, min and max keep 0 and the result is [min, max].
            while (res >= 100.0f) {
                res /= 1000.0f
            }
            max = res

            res = minBr.readLine().toFloat()
            while (res >= 100.0f) {
                res /= 1000.0f
            }
            min = res
        } catch (e: Exception) {
        } finally {

            try {
                minBr?.close()
                maxBr?.close()
            } catch (e: IOException) {
            }
        }

        return arrayOf(min, max)
    }

    @get:WorkerThread
    var hardware = ""
        get() {
            // A blank value triggers a fresh scan, so a device whose cpuinfo has no Hardware line
            // pays for a file read on every access.
            if (field.isBlank()) {
                readCpuInfo()
            }
            return field
        }
        private set

    private fun readCpuInfo(): String {

        var ret = ""

        var br: BufferedReader ?= null

        try {

            br = BufferedReader(FileReader("/proc/cpuinfo"))

            var line = br.readLine()
            while (line != null) {
                if (line.contains("Features")) {

                    val features = line.split(":")[1]
                } else if (line.contains("Hardware")) {

                    // Keeps the text after the first colon, leading space included.
                    hardware = line.split(":")[1]
                }

                line = br.readLine()
            }

        } catch (e: Exception) {
            //ignored
        } finally {
            br?.close()
        }

        return ret
    }
}
