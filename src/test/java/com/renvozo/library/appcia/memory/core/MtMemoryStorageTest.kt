package com.renvozo.library.appcia.memory.core

import android.os.Bundle
import app.file.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The bound of the memory record file: a record that would pass the 512 KB cap makes the
 * storage upload (and so empty) the file first, and is then kept, never dropped.
 */
@RunWith(RobolectricTestRunner::class)
class MtMemoryStorageTest {

    @Test
    fun aRecordOverTheCapUploadsTheFileFirstAndIsKept() {
        val app = RuntimeEnvironment.getApplication()
        val storage = MtMemoryStorage(app)
        val file = File(app.filesDir, "memory_record")
        storage.clearFile()
        val record = Bundle().apply { putByteArray("samples", ByteArray(150_000)) }
        var uploads = 0
        val upload = { uploads++; storage.clearFile() }

        storage.append(record, upload)
        val one = FileUtils.size(file, 512000)
        assertTrue(one > 150_000)
        val fit = (512000 - 4) / one // records that fit after the file's 4-byte length
        repeat(fit - 1) { storage.append(record, upload) }
        assertEquals(0, uploads)
        assertEquals(fit * one, FileUtils.size(file, 512000))

        storage.append(record, upload)
        assertEquals(1, uploads)
        assertEquals(one, FileUtils.size(file, 512000))
    }
}
