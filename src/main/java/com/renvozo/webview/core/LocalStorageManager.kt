/*
 * Stores string values by scope and key in a SQLite table, with optional expiry and a per-scope
 * size cap. Each public call runs on Dispatchers.IO under the lock of this object. It first
 * deletes rows whose positive expiredDate has passed, then reads or writes, then closes the
 * database. One helper is created lazily and shared by all calls. Writes go through
 * setValueInternal, which checks the value's byte size before taking the lock and checks the scope
 * total inside it.
 */
package com.renvozo.webview.core

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.webview.util.log.WebViewLog
import com.renvozo.webview.protocol.exception.ProtocolException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
object LocalStorageManager {
    /**
     * Per-scope cap, 10 * 1024 * 1024 = 10485760, measured as the sum of the SQL LENGTH of all
     * columns of a scope's rows; getStorageInfo also reports it as limitScopeSize.
     */
    private var scopeSizeLimit = 1024 * 1024 * 10
    /**
     * Set by init so that the expiry sweep is launched only on the first call.
     */
    private var check = false
    private var databaseHelper: DatabaseHelper? = null

    /**
     * Locks the same monitor as the synchronized(LocalStorageManager) blocks that call it, which
     * is allowed because the lock is reentrant. Only the context from the first call is kept for
     * the helper.
     */
    @Synchronized
    private fun obtainHelper(context: Context): DatabaseHelper {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper(context)
        }
        return databaseHelper!!
    }

    suspend fun getStorageInfo(context: Context, scope: String?): Map<String, Any> = withContext(Dispatchers.IO) {
        synchronized(LocalStorageManager) {
            val database = obtainHelper(context).writableDatabase
            // Expired rows are removed before summing, so sizes and key lists leave them out; an
            // expiredDate of 0 or less means the row never expires.
            database.delete(
                "LocalStorage",
                "(expiredDate > 0 AND expiredDate < ?)",
                arrayOf(System.currentTimeMillis().toString())
            )
            // A null or empty scope drops the filter and reports every scope.
            val selection = if (scope.isNullOrEmpty()) {
                null
            } else {
                "scope = ?"
            }
            val selectionArgs = if (scope.isNullOrEmpty()) {
                null
            } else {
                arrayOf(scope)
            }
            // The first column is the stored size of each row.
            val cursor = database.query(
                "LocalStorage",
                arrayOf(
                    "LENGTH(scope) + LENGTH(_key) + LENGTH(value) + LENGTH(updateBy) + LENGTH(createdDate) + LENGTH(expiredDate) + LENGTH(updatedDate) size",
                    "scope",
                    "_key"
                ),
                selection,
                selectionArgs,
                null,
                null,
                "scope, _key"
            )
            // The query orders by scope and then _key, so each scope's rows arrive together, and a
            // change of scope starts a new group map in list.
            val list = ArrayList<Any>()
            var scope = ""
            var map: MutableMap<String, Any> = HashMap()
            var keys: MutableList<String> = ArrayList()
            var totalSize = 0
            if (cursor != null) {
                var scopeSize = 0
                while (cursor.moveToNext()) {
                    val scopeItem = cursor.getString(1)
                    val key = cursor.getString(2)
                    if (scope.isEmpty()) {
                        scope = scopeItem
                        map["scope"] = scope
                        map["keys"] = keys
                        list.add(map)
                    } else if (scope != scopeItem) {
                        scope = scopeItem
                        scopeSize = 0
                        keys = ArrayList()
                        map = HashMap()
                        map["keys"] = keys
                        map["scope"] = scope
                        list.add(map)
                    }
                    val length = cursor.getInt(0)
                    scopeSize += length
                    totalSize += length
                    keys.add(key)
                    // The value is rewritten on every row, so after a group's last row it holds
                    // that group's total.
                    map["scopeSize"] = scopeSize
                }
                cursor.close()
            }
            // The database is closed after each call; the next writableDatabase call opens it
            // again.
            database.close()
            mapOf(
                "totalSize" to totalSize,
                "limitScopeSize" to scopeSizeLimit,
                "list" to list
            )
        }
    }

    suspend fun getValue(context: Context, scope: String, key: String): LocalStorage? = withContext(Dispatchers.IO) {
        synchronized(LocalStorageManager) {
            val database = obtainHelper(context).writableDatabase
            database.delete(
                "LocalStorage",
                "expiredDate > 0 AND expiredDate < ?",
                arrayOf(System.currentTimeMillis().toString())
            )
            val cursor = database.query(
                "LocalStorage", arrayOf(
                    "value", "updateBy", "createdDate",
                    "expiredDate", "updatedDate"
                ), "scope = ? AND _key = ?", arrayOf(scope, key), null, null, null
            )
            var result: LocalStorage? = null
            if (cursor != null) {
                // Each matching row replaces result, so if there are several rows the last one
                // wins; with no match the result stays null.
                while (cursor.moveToNext()) {
                    result = LocalStorage()
                    result.scope = scope
                    result.key = key
                    result.value = cursor.getString(0)
                    result.updateBy = cursor.getString(1)
                    result.createdDate = cursor.getLong(2)
                    result.expiredDate = cursor.getLong(3)
                    result.updatedDate = cursor.getLong(4)
                }
                cursor.close()
            }
            result
        }
    }

    /**
     * Returns null when the key is missing or its row has expired.
     */
    suspend fun getValueAsString(context: Context, scope: String, key: String): String? {
        val storage = getValue(context, scope, key)
        return storage?.value
    }

    fun init(context: Context) {
        if (check) return
        check = true
        // The sweep is fire-and-forget: init returns before the delete runs.
        GlobalScope.launch(Dispatchers.IO) {
            synchronized(LocalStorageManager) {
                val database = obtainHelper(context).writableDatabase
                database.delete(
                    "LocalStorage",
                    "expiredDate > 0 AND expiredDate < ?",
                    arrayOf(System.currentTimeMillis().toString())
                )
                database.close()
            }
        }
    }

    suspend fun remove(context: Context, scope: String, key: String) = withContext(Dispatchers.IO) {
        synchronized(LocalStorageManager) {
            val database = obtainHelper(context).writableDatabase
            // A single delete both sweeps expired rows and removes the given key; a missing key is
            // not an error.
            database.delete(
                "LocalStorage",
                "(expiredDate > 0 AND expiredDate < ? )  OR (scope = ? AND _key = ?)",
                arrayOf(System.currentTimeMillis().toString(), scope, key)
            )
            database.close()
        }
    }

    /**
     * Marks the entry as written by "android". Any failure, including the 422 and 431
     * ProtocolExceptions, is logged and turned into false.
     */
    suspend fun setValue(context: Context, storage: LocalStorage): Boolean = try {
        storage.updateBy = "android"
        setValueInternal(context, storage)
        true
    } catch (e: Exception) {
        WebViewLog.error("MTWebView_LocalStorage", e.toString(), e)
        false
    }

    @Throws(ProtocolException::class)
    internal suspend fun setValueInternal(context: Context, storage: LocalStorage) {
        // The 1 MiB limit counts the bytes of the encoded value, while the scope budget below
        // counts characters.
        val bytes = storage.value.toByteArray()
        if (bytes.size > 1024 * 1024) {
            throw ProtocolException(422, "value 大于1M")
        }
        withContext(Dispatchers.IO) {
            synchronized(LocalStorageManager) {
                val database = obtainHelper(context).writableDatabase
                database.delete(
                    "LocalStorage",
                    "expiredDate > 0 AND expiredDate < " + System.currentTimeMillis(),
                    null
                )
                // Fetches every row of the target scope, with its stored size, to work out the
                // scope total after this write.
                val cursor = database.query(
                    "LocalStorage",
                    arrayOf(
                        "LENGTH(scope) + LENGTH(_key) + LENGTH(value) + LENGTH(updateBy) + LENGTH(createdDate) + LENGTH(expiredDate) + LENGTH(updatedDate) size",
                        "_key",
                        "value"
                    ),
                    "scope = ?", arrayOf(storage.scope), null, null, null
                )
                var scopeSize = 0
                var insert = true
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        scopeSize += cursor.getInt(0)
                        if (cursor.getString(1) == storage.key) {
                            // The existing value of this key is replaced, so it does not count.
                            scopeSize -= cursor.getString(2)?.length ?: 0
                            insert = false
                        }
                    }
                    cursor.close()
                }
                // Example: the scope holds 10,000,000 and includes this key with a
                // 600,000-character value. 10,000,000 - 600,000 + 1,000,000 = 10,400,000, which is
                // at most 10485760, so the write goes ahead.
                scopeSize += storage.value.length
                if (scopeSize > scopeSizeLimit) {
                    // Closed here because the throw skips the close at the end of the block.
                    database.close()
                    throw ProtocolException(431, "Storage Data Too Large")
                }
                // age is in seconds and becomes an absolute time in milliseconds. For example, age
                // 60 sets the expiry to now + 60000. An age of 0 or less keeps the caller's
                // expiredDate.
                if (storage.age > 0) {
                    storage.expiredDate = System.currentTimeMillis() + storage.age * 1000L
                }

                // No row in the scope had this key, so a new row is inserted with all fields.
                if (insert) {
                    val values = ContentValues()
                    values.put("scope", storage.scope)
                    values.put("_key", storage.key)
                    values.put("value", storage.value)
                    values.put("createdDate", storage.createdDate)
                    values.put("expiredDate", storage.expiredDate)
                    values.put("updatedDate", storage.updatedDate)
                    values.put("updateBy", storage.updateBy)
                    database.insert("LocalStorage", null, values)
                } else {
                    // An update keeps the row's original createdDate and changes only value,
                    // expiry, updatedDate and updateBy.
                    val values = ContentValues()
                    values.put("value", storage.value)
                    values.put("expiredDate", storage.expiredDate)
                    values.put("updatedDate", storage.updatedDate)
                    values.put("updateBy", storage.updateBy)
                    database.update(
                        "LocalStorage", values, "scope = ? and _key = ?", arrayOf(storage.scope, storage.key)
                    )
                }
                database.close()
            }
        }
    }

    /**
     * Opens MTWebView_LocalStorage.db at schema version 1.
     */
    private class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "MTWebView_LocalStorage.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // The key column is named _key. Dates are epoch milliseconds in columns declared LONG.
            db.execSQL(
                "CREATE TABLE LocalStorage(_id INTEGER PRIMARY KEY autoincrement, scope TEXT,\n" +
                        "                                     _key TEXT, value TEXT, updateBy TEXT, createdDate LONG, expiredDate LONG, \n" +
                        "                                     updatedDate LONG)"
            )
        }

        /**
         * An empty onDowngrade replaces the framework default, which would throw when the file's
         * version is newer than 1.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
