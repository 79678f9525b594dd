/*
 * Keeps a list of signal process names persisted in prefs under "tomb_err", cached in memory after
 * the first loadCache. handleTombstone adds a name unless TombstoneFilter marks it filtered, in
 * which case it removes the name. Every add or remove writes the whole bean back.
 */
package app.crash

import app.crash.impl.CrashSettings
import app.file.DeviceInfo2
import app.file.GsonHelper
import app.file.PrefsHelper
import com.renvozo.library.appcia.crash.bean.MtTombstoneErrorBean
import tombstone.TombstoneFilter

object TombstoneStore {
    private var cache: MtTombstoneErrorBean? = null


    fun handleTombstone(sigProcName: String?, isDevUser: Boolean) {
        if (sigProcName.isNullOrEmpty()) return
        // Only dev users with an existing file for the name are handled.
        if (!isDevUser || !DeviceInfo2.fileExists(sigProcName)) return
        if (!TombstoneFilter.isFiltered(sigProcName)) {
            addRecord(sigProcName)
        } else {
            removeRecord(sigProcName)
        }
    }

    fun removeRecord(sigProcName: String?) {
        val bean: MtTombstoneErrorBean = loadCache()

        // This changes the in-memory cache and writes it to prefs.
        if (bean.list.contains(sigProcName)) {
            bean.list.remove(sigProcName)
            PrefsHelper.getInstance(CrashSettings.application)
                .put("tomb_err", GsonHelper.toJson3(bean))
        }
    }

    fun loadCache(): MtTombstoneErrorBean {
        if (cache == null) {
            val jsonCache: String = PrefsHelper.getInstance(CrashSettings.application)
                .get("tomb_err", "").toString()
            // An empty stored value starts a fresh empty bean.
            cache = if (jsonCache.isEmpty()) {
                MtTombstoneErrorBean()
            } else {
                GsonHelper.fromJson2(jsonCache, MtTombstoneErrorBean::class.java)
            }
        }
        // If parsing yields null, a new bean is returned but not cached. The next call therefore
        // reads prefs again, and changes made to that bean are lost unless they are written back.
        return cache ?: MtTombstoneErrorBean()
    }

    fun hasRecord(sigProcName: String): Boolean {
        return loadCache().list.contains(sigProcName)
    }

    fun addRecord(sigProcName: String?) {
        val bean = loadCache()

        // Names already present are skipped, so the list holds no duplicates.
        if (bean.list.contains(sigProcName)) return
        bean.list.push(sigProcName)

        PrefsHelper.getInstance(CrashSettings.application)
            .put("tomb_err", GsonHelper.toJson3(bean))
    }
}
