/*
 * Parcelable memory-sampling payload: a launch time, SDK version string and total, plus a list of
 * MemoryRecord samples, each with an optional list of SceneRecord entries. Every class writes its
 * fields in a fixed order, and its Parcel constructor reads them back in that same order, so a
 * field added or moved on one side must be matched on the other. The CREATOR fields use @JvmField
 * so that the Parcel reader finds them as static fields.
 */
package com.renvozo.library.appcia.memory.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class MtMemoryBean : Parcelable {
    var launch_time: Long = 0
    var cia_sdk_version: String = "3.5.0"
    var memory_total: Long = 0
    var memory_info: List<MemoryRecord>? = null

    @Keep
    class SceneRecord : Parcelable {
        var scene: String = ""
        /**
         * null is sent as Long.MIN_VALUE and mapped back by checkDelta, so a real delta of
         * Long.MIN_VALUE also arrives as null.
         */
        var delta: Long? = null
        var type = 0
        var params: Map<String, String>? = null

        constructor() {}

        private fun checkDelta(delta: Long): Long? {
            return if (Long.MIN_VALUE == delta) null else delta
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scene)
            dest.writeLong(if (delta != null) delta!! else Long.MIN_VALUE)
            dest.writeInt(type)
            dest.writeMap(params)
        }

        constructor(`in`: Parcel) {
            scene = `in`.readString() ?: ""
            delta = checkDelta(`in`.readLong())
            type = `in`.readInt()
            // readMap fills an existing map, so a fresh one is created first; params is therefore
            // never null after reading.
            params = HashMap(10)
            `in`.readMap(params as HashMap<String, String>, SceneRecord::class.java.classLoader)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SceneRecord> = SceneRecordCreator()
        }

        class SceneRecordCreator : Parcelable.Creator<SceneRecord> {
            override fun createFromParcel(parcel: Parcel): SceneRecord {
                return SceneRecord(parcel)
            }

            override fun newArray(size: Int): Array<SceneRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    class MemoryRecord : Parcelable {
        var time: Long = 0
        var total_pss: Long = 0
        var java_heap: Long = 0
        var graphics: Long = 0
        var code_size: Long = 0
        var vm_size: Long = 0
        /**
         * isValid accepts only 0 or 1 here; the default is 1.
         */
        var is_background = 1
        var dalvik_pss: Long = 0
        var native_pss: Long = 0
        var java_heap_rate = 0.0
        var scene_info: List<SceneRecord>? = null
        /**
         * Set when the Parcel constructor throws part-way; fields read before the failure keep
         * their values and the rest keep their defaults.
         */
        var isParserError = false

        constructor() {}

        /**
         * A record counts as valid only if parsing finished and is_background is 0 or 1.
         */
        val isValid: Boolean
            get() = (!isParserError && (is_background == 0 || is_background == 1))

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(time)
            dest.writeLong(total_pss)
            dest.writeLong(java_heap)
            dest.writeLong(graphics)
            dest.writeLong(code_size)
            dest.writeLong(vm_size)
            // java_heap_rate is written after vm_size rather than in declaration order; the
            // constructor reads it at the same position.
            dest.writeDouble(java_heap_rate)
            dest.writeLong(dalvik_pss)
            dest.writeLong(native_pss)
            dest.writeInt(is_background)
            // A null list is written as a null marker, and createTypedArrayList returns null for
            // it on the reading side.
            dest.writeTypedList(scene_info)
        }

        constructor(`in`: Parcel) {
            try {
                time = `in`.readLong()
                total_pss = `in`.readLong()
                java_heap = `in`.readLong()
                graphics = `in`.readLong()
                code_size = `in`.readLong()
                vm_size = `in`.readLong()
                java_heap_rate = `in`.readDouble()
                dalvik_pss = `in`.readLong()
                native_pss = `in`.readLong()
                is_background = `in`.readInt()
                scene_info = `in`.createTypedArrayList(SceneRecord.CREATOR)
            } catch (tr: Throwable) {
                isParserError = true
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MemoryRecord> = MemoryRecordCreator()
        }

        class MemoryRecordCreator : Parcelable.Creator<MemoryRecord> {
            override fun createFromParcel(parcel: Parcel): MemoryRecord {
                return MemoryRecord(parcel)
            }

            override fun newArray(size: Int): Array<MemoryRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

    class MtMemoryBeanCreator : Parcelable.Creator<MtMemoryBean> {
        override fun createFromParcel(parcel: Parcel): MtMemoryBean {
            return MtMemoryBean(parcel)
        }

        override fun newArray(size: Int): Array<MtMemoryBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(launch_time)
        dest.writeString(cia_sdk_version)
        dest.writeLong(memory_total)
        dest.writeTypedList(memory_info)
    }

    constructor() {}
    constructor(`in`: Parcel) {
        launch_time = `in`.readLong()
        // A null string read from the parcel becomes empty rather than null.
        cia_sdk_version = `in`.readString() ?: ""
        memory_total = `in`.readLong()
        memory_info = `in`.createTypedArrayList(MemoryRecord.CREATOR)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MtMemoryBean> = MtMemoryBeanCreator()
    }
}
