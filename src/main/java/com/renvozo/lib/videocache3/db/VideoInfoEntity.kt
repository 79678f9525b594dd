/*
 * Room entity for the video_cache_info table, keyed by string id, holding content length, a
 * nullable MIME type and a cache file name that defaults to an empty string.
 */
package com.renvozo.lib.videocache3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "video_cache_info")
data class VideoInfoEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "content_length")
    var length: Int,
    @ColumnInfo(name = "mime")
    var mime: String?,
    @ColumnInfo(name = "cache_file_name")
    var cacheFileName: String = ""
)
