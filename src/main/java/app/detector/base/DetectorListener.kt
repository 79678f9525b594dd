/*
 * Adds enabled-state and result callbacks to Detector; BaseDetector leaves both empty.
 */
package app.detector.base

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult

interface DetectorListener : Detector {

    fun setEnabled(enabled: Boolean)

    fun onResult(result: MTAiEngineResult)
}
