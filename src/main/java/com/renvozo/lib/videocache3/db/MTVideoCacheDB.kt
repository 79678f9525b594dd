package com.renvozo.lib.videocache3.db

import androidx.room.Database
import androidx.room.RoomDatabase

/** The video cache's database: what is known of each cached video, and dispatch results. */
@Database(entities = [VideoInfoEntity::class, DispatchResultEntity::class], version = 1, exportSchema = false)
abstract class MTVideoCacheDB : RoomDatabase() {
    abstract fun getVideoBaseInfoDao(): VideoInfoDao
}
