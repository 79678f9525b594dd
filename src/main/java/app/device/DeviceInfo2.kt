/*
 * Wraps a context to expose device facts; the default display is looked up once at construction,
 * and the board name comes straight from the build properties.
 */
package app.device

import android.content.Context
import android.os.Build
import android.view.Display
import android.view.WindowManager
import java.io.File

class DeviceInfo2 {

    constructor(context: Context) {
        this.context = context
        this.display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    }

    private val context: Context
    private val display: Display

    val board: String
        get() {
            return Build.BOARD
        }

    companion object EnvLocator {

        init {
            // Resolves the data directory when the class loads; the result is not kept.
            resolveEnv("ANDROID_DATA", "/data")
        }

        /**
         * Uses the environment variable's path when it is set, else the fallback path.
         */
        private fun resolveEnv(envKey:String, path:String): File {
            return System.getenv(envKey)?.let{ File(it)} ?: File(path)
        }

    }

}
