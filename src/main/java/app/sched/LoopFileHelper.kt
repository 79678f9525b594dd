/*
 * Keeps a rolling set of text files in one directory, each named by its timestamp, with an
 * in-memory list of those timestamps in write order. write stores content and trims the oldest
 * files once the count passes triggerCount; read picks a file by time and returns its content as a
 * StackItem. All three methods are synchronized on the instance.
 */
package app.sched

import android.os.SystemClock
import androidx.annotation.WorkerThread
import app.file.FileUtils2
import app.log.Logger2
import app.stack.StackItem
import java.io.File
import java.util.Date
import java.util.LinkedList

@WorkerThread
class LoopFileHelper(var keepCount : Int, var triggerCount : Int, var parentDirPath : String) {

    /**
     * Wipes whatever sits at the path and recreates it empty, so each new helper starts with no
     * files; if the path is a plain file, a suffixed sibling directory is used.
     */
    @Synchronized private fun ensureDir(): File {
        var parentDir = File(parentDirPath)
        if (parentDir.exists() && !parentDir.isDirectory) {
            parentDirPath+="_LoopFileHelper"
            parentDir = File(parentDirPath)
        }
        if (parentDir.exists()) {
            if (!parentDir.isDirectory) {
                parentDir.delete()
            } else {
                parentDir.deleteRecursively()
            }
        }
        parentDir.mkdirs()
        return parentDir
    }

    private val storedFileNames = LinkedList<Long>()
    private var dir: File? = ensureDir()


    @Synchronized fun read(requireTime : Long, testStartTime : Long,testEndTime:Long) : StackItem? {

        if(dir == null) {
            Logger2.warn("LoopFileHelper", "g c parent dir is not ready!")
            return null
        }
        if(storedFileNames.size<=0) {
            return null
        }

        var fileTime = -1L
        // Takes the first time at or after requireTime, relying on ascending order; if none
        // matches, the last stored time is used, so [100, 200, 300] gives 200 for 150 and 300 for
        // 400.
        for (i in 0 until storedFileNames.size) {
            fileTime=storedFileNames.get(i)
            if (fileTime>=requireTime) {
                break
            }

        }

        if (fileTime < 0) {
            return null
        }


        // The test span shifts both logged times and the returned time label.
        val offsetTime = testEndTime-testStartTime
        val date1 = Date(requireTime + offsetTime).toString()
        val date2 = Date(fileTime + offsetTime).toString()

        Logger2.debug("LoopFileHelper", null, "require at $date1,found at $date2\n")

        return StackItem(FileUtils2.readText(File(dir!!, fileTime.toString()), 1024), (fileTime+offsetTime).toString())
    }


    @Synchronized fun write(content :String,fileTime : Long) {

        if(dir == null) {
            Logger2.warn("LoopFileHelper", "lf parent dir is not ready!")
            return
        }

        var realTime : Long
        if(fileTime <=0) {
            realTime = SystemClock.uptimeMillis()
        } else {
            realTime = fileTime
        }

        if (!FileUtils2.writeText(File(dir, realTime.toString()), content, false)) {
            Logger2.warn("LoopFileHelper", "write fail!")
            return
        }

        storedFileNames.addLast(realTime)

        // Trims in bursts: with keepCount 5 and triggerCount 8, the ninth write deletes the four
        // oldest files.
        if (storedFileNames.size > triggerCount) {
            try {
                while (storedFileNames.size>keepCount) {
                    val deleteFileName = storedFileNames.pollFirst()
                    if (deleteFileName != null) {
                        File(dir, deleteFileName.toString()).delete()
                    }
                }
            } catch (e: Exception) {
                Logger2.error("LoopFileHelper", "loop delete fail!", e)
            }
        }
    }

}
