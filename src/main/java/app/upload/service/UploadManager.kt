/*
 * Keeps one shared manager that lazily builds an ApmInstance uploader from PuffInitializer's
 * context and sends JSON through it. uploadJson calls getUploader each time, so while no context
 * exists, uploads are skipped rather than queued.
 */
package app.upload.service

import android.app.Activity
import android.app.Application
import apm.upload.ApmInstance
import lib.mobile.puff.PuffInitializer
import org.json.JSONObject

class UploadManager private constructor() {

    private var uploader: ApmInstance? = null

    /**
     * Built on first use; stays null and is retried next call while PuffInitializer has no context.
     */
    fun getUploader(): ApmInstance? {
        if (uploader == null) {
            // An Activity context yields its Application, and an Application is used as is.
            PuffInitializer.getContext()?.let { context ->
                val application = when (context) {
                    is Activity -> context.application
                    is Application -> context
                    else -> null
                }
                uploader = ApmInstance.ApmInstanceBuilder(application).build()
            }
        }
        return uploader
    }

    fun uploadJson(json: JSONObject) {
        getUploader()?.upload("upload_file_sdk", json, null, null)
    }

    companion object {
        @Volatile
        private var instance: UploadManager? = null

        @JvmStatic
        val sharedInstance: UploadManager
            get() {
                // Double-checked locking works in two steps. The volatile field lets the unlocked
                // check skip the lock once the instance exists. The second check inside the lock
                // stops two threads from each creating an instance.
                if (instance == null) {
                    synchronized(UploadManager::class.java) {
                        if (instance == null) {
                            instance = UploadManager()
                        }
                    }
                }
                return instance!!
            }
    }
}
