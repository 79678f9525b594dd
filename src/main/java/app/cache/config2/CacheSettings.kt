/*
 * Supplies fixed byte sizes for files and buffers, and reads the backlog count from the private
 * ServerConfig shared preferences.
 */
package app.cache.config2

import android.content.Context
import android.content.SharedPreferences

object CacheSettings {

    private const val KEY_BACKLOGS = "BackLogs"

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE)

    /** 获取 backlog 配置值 */
    fun getBackLogs(context: Context): Int {
        // The BackLogs key is read on each call, and 8 is returned when nothing is stored.
        return getPrefs(context).getInt(KEY_BACKLOGS, 8)
    }

    /** 最大文件大小: 500 * 1024 = 500 KB */
    fun getMaxFileSize(): Int = 500 * 1024

    /** 缓冲区大小: 8 * 1024 = 8 KB */
    fun getBufferSize(): Int = 8 * 1024
}
