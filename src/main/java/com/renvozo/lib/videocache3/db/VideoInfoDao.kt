/*
 * Room access to the video info table: look up a row by id, insert (replacing on a key clash), or
 * update.
 */
package com.renvozo.lib.videocache3.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/** Rows of the video info table. */
@Dao
interface VideoInfoDao {
    @Query("SELECT * FROM video_cache_info WHERE id = :id LIMIT 1")
    fun getOne(id: String): VideoInfoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: VideoInfoEntity)

    /**
     * Rows are matched by primary key.
     */
    @Update
    fun update(entity: VideoInfoEntity)
}
