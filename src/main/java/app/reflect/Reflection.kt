package app.reflect

import android.content.Context
import android.os.Build

/**
 * Lifts the hidden API restriction for this process (API 28+), so that hidden framework members
 * such as Looper.setObserver can be reached by reflection. It asks dalvik's VMRuntime to exempt
 * every signature, calling it through Class's own reflective methods.
 */
object Reflection {

    @JvmStatic
    fun unseal(context: Context?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true
        }
        return try {
            val forName = Class::class.java.getDeclaredMethod("forName", String::class.java)
            val getDeclaredMethod = Class::class.java.getDeclaredMethod(
                "getDeclaredMethod", String::class.java, arrayOf<Class<*>>()::class.java
            )
            val runtimeClass = forName.invoke(null, "dalvik.system.VMRuntime") as Class<*>
            val getRuntime = getDeclaredMethod.invoke(runtimeClass, "getRuntime", null) as java.lang.reflect.Method
            val setExemptions = getDeclaredMethod.invoke(
                runtimeClass, "setHiddenApiExemptions", arrayOf<Class<*>>(Array<String>::class.java)
            ) as java.lang.reflect.Method
            setExemptions.invoke(getRuntime.invoke(null), arrayOf("L") as Any)
            true
        } catch (t: Throwable) {
            false
        }
    }
}
