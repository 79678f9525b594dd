/*
 * Room entity for the dispatch_result table, holding one nullable JSON string per string id;
 * toString prints both columns in a fixed id/bean_json layout.
 */
package com.renvozo.lib.videocache3.db

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "dispatch_result")
data class DispatchResultEntity(@PrimaryKey val id: String,
                                @ColumnInfo(name = "bean_json") var json: String?) {

    override fun toString(): String {
        return "id:$id,bean_json:$json"
    }
}
