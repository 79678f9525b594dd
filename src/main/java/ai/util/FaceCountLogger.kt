/*
 * Logs the face count to DebugLog only when debug logging is on and the count differs from the
 * last one logged, with the caller's message appended after it.
 */
package ai.util

import app.camera.util2.DebugLog
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult

class FaceCountLogger {

    companion object {
        const val NEW_LINE = "\n"
    }

    /**
     * -1 means nothing has been logged yet, so the first result that has a faceResult is logged
     * even with zero faces. A null faceResult logs nothing and keeps the stored count.
     */
    private var lastFaceCount = -1

    fun logFaceCount(tag: String, msg: String, aiResult: MTAiEngineResult?) {
        if (!DebugLog.isEnabled()) {
            return
        }
        val tips = StringBuilder()
        val faceResult = aiResult?.faceResult
        if (faceResult != null) {
            val faceSize = faceResult.faces?.size ?: 0
            if (lastFaceCount != faceSize) {
                lastFaceCount = faceSize
                tips.append("MTFaceSize:$faceSize")
                tips.append(NEW_LINE)
            }
        }

        if (tips.isEmpty()) {
            return
        }

        tips.append(msg)
        DebugLog.log(tag, tips.toString())
    }
}
