/*
 * Lets a tagged component adjust the face option on a worker thread, as the annotation requires.
 */
package ai.face.detector

import androidx.annotation.WorkerThread
import ai.result.AiTag
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption

interface FaceOptionCallback : AiTag {
    @WorkerThread
    fun applyFaceOption(option: MTFaceOption)
}
