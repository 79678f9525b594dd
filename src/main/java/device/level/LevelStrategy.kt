/*
 * Keeps a device level cached in shared preferences and lets subclasses compute it on a background
 * thread. start or startDelayedLoad starts a thread only while level is still 4. That thread reads
 * the stored values and calls detectLevel only when nothing usable is stored. resolveLevel never
 * blocks, so calls made before the thread finishes get the fallback's answer.
 */
package device.level

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.renvozo.library.devicelevellib.utils.CachedSharedPreferences
import org.json.JSONException
import java.io.IOException

abstract class LevelStrategy {
    /**
     * Volatile, so a value written by the loader thread is seen by resolveLevel on other threads;
     * 4 means no level is known yet.
     */
    @Volatile
    private var level: Int = 4
    private var sourceCode: Int = -1 // 表示来源，2 为溢平匹配，0表示officialCode精准匹配，1代表官方码原有等级的兜底逻辑，3代表GPU兜底，4代表CPU频率兜底
    private var failedCode: Int = -1 // 0 表示精准匹配，1表示cpu_info获取值为空，2表示matchLevel失败，表示失败原因，-1代表没有调用过溢平的逻辑

    @Throws(IOException::class, JSONException::class)
    abstract fun detectLevel(context: Context): Int

    @Throws(IOException::class, JSONException::class)
    private fun loadCachedLevel(context: Context) {

        // 通过反射读取版本号，失败时使用 17
        val versionCode = try {
            val clazz = Class.forName("g.p.g.j.e.a")
            clazz.getMethod("versionCode").invoke(clazz.newInstance()) as Int
        } catch (e: Exception) {
            17
        }
        // SDK_INT and versionCode are part of every key, so a change in either reads fresh keys
        // and runs detection again.
        val keyLevel = "device_level_${Build.VERSION.SDK_INT}_${versionCode}"
        val keySource = "device_level_source_code_${Build.VERSION.SDK_INT}_${versionCode}"
        val keyFailed = "cpu_mapping_failed_code_${Build.VERSION.SDK_INT}_${versionCode}"
        val cached = CachedSharedPreferences.InstanceProvider
        level = cached.getInstance(context).getInt(keyLevel, 4)

        sourceCode = cached.getInstance(context).getInt(keySource, -1)
        failedCode = cached.getInstance(context).getInt(keyFailed, -1)

        // detectLevel sets sourceCode and failedCode as side effects, so they can only be written
        // after it returns.
        if (level == 4 || sourceCode == -1) {
            level = detectLevel(context)
            cached.getInstance(context).putInt2(keyLevel, level)
            cached.getInstance(context).putInt2(keySource, sourceCode)
            cached.getInstance(context).putInt2(keyFailed, failedCode)
        }
    }

    fun resolveLevel(context: Context, fallback: LevelFallback?): Int {
        return when {
            // With level still 4, the result comes from the fallback, or is 4 when no fallback is
            // given.
            level == 4 -> fallback?.fallbackLevel(context) ?: 4
            else -> level
        }
    }

    @SuppressLint("WildThread")
    fun startDelayedLoad(context: Context, delayMs: Long = 0L) {
        if (level == 4) {
            val appContext = context.applicationContext
            Thread(
                {
                    if (delayMs > 0L) {
                        Thread.sleep(delayMs)
                    }
                    // IO and JSON failures are dropped, which leaves level at 4, so resolveLevel
                    // keeps asking the fallback.
                    try {
                        loadCachedLevel(appContext)
                    } catch (e: IOException) {
                    } catch (e: JSONException) {
                    }
                },
                "LevelStrategy"
            ).start()
        }
    }

    /**
     * 赋值 sourceCode 字段（用于标记来源：2=溢平匹配，0=精准匹配，1=原有等级兜底，3=GPU兜底，4=CPU频率兜底）
     *
     * @param code 来源编码
     */
    protected fun setSourceCode(code: Int) {
        sourceCode = code
    }

    /**
     * 赋值 failedCode 字段（用于标记失败原因：0=精准匹配，1=cpu_info获取值为空，2=matchLevel失败，-1=未调用）
     *
     * @param code 失败编码
     */
    protected fun setFailedCode(code: Int) {
        failedCode = code
    }

    @SuppressLint("WildThread")
    fun start(context: Context) {
        startDelayedLoad(context)
    }

}
