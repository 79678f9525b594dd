/*
 * Keeps one shared Puff client and its upload parameters, and submits files through that client.
 * Calling setParams with non-null parameters builds the client. uploadFile submits a file only
 * once both the client and the parameters exist, then relays the outcome to an UploadCallback,
 * passing the response's data field as a string.
 */
package g.p.g.d.d.upload

import app.file.TaskDispatcher
import app.puff.upload.log.Logger2
import app.crash.impl.CrashSettings
import puff.upload.PuffClient
import app.upload.service.UploadStatistics
import com.renvozo.puff.Puff
import com.renvozo.puff.PuffBean
import com.renvozo.puff.PuffConfig
import com.renvozo.puff.PuffFileType
import org.json.JSONObject

/**
 * Puff 上传类
 */
object PuffUploader {
    /**
     * Reading it before initPuff succeeds throws, so uploadFile checks initialized first.
     */
    lateinit var mPuff: Puff
    private var params: UploadParams? = null
    private var initialized = false

    class UploadParams {
        var bizId = ""

        var fileName = ""

        val appId = ""

        val token = ""
    }

    /**
     * Each non-null call rebuilds the client; null clears the parameters but keeps the client, so
     * uploads are refused until parameters are set again.
     */
    fun setParams(uploadParams: UploadParams?) {
        if (uploadParams != null) {
            initPuff()
        }
        params = uploadParams
    }

    fun initPuff() {
        try {
            val builder = PuffConfig.Builder(CrashSettings.application)
            val puffConfig = builder.build()
            mPuff = Puff.newPuff(puffConfig)
            initialized = true
        } catch (e: Throwable) {
            initialized = false
        }
    }

    interface UploadCallback {
        fun onSuccess(data: String?)
        fun onFailure()
    }

    /**
     * 上传文件
     *
     * @param filePath 文件路径
     * @param callback 回调
     * @return 是否已提交上传
     */
    fun uploadFile(filePath: String, callback: UploadCallback?): Boolean {
        // Returns false without calling the callback when the client or parameters are missing or
        // TaskDispatcher.shouldUpload rejects the path.
        if (!initialized || params == null || !TaskDispatcher.shouldUpload(filePath)) {
            return false
        }

        // The stored business id and file name are used with a fixed "gz" file type.
        val bean = mPuff.newPuffBean(
                params!!.bizId,
                filePath,
                PuffFileType(params!!.fileName, "gz"))
        mPuff.newCall(bean).execute(PuffCallback(callback))
        return true
    }

    /**
     * puff 上传回调
     */
    private class PuffCallback(private val callback: UploadCallback?) : Puff.PuffListener {

        override fun onFileComplete(response: PuffBean?) {}
        override fun onStart(stats: UploadStatistics?) {}
        override fun onProgress(progress: Int) {}

        override fun onUpdate(key: String?, size: Long, speed: Double) {}

        /**
         * Only completion reaches the caller. Success needs a non-null response whose isSuccessful() is true;
         * otherwise onFailure runs.
         */
        override fun onResponse(response: Puff.PuffResponse?, stats: UploadStatistics?) {
            Logger2.d("MtCrashCollector", "puff onComplete,response:$response")
            if (response != null && response.isSuccessful()) {
                callback?.onSuccess(parseData(response.response))
            } else {
                callback?.onFailure()
            }
        }
    }

    /**
     * 解析服务端返回的数据
     */
    private fun parseData(json: JSONObject): String {
        var dataStr = ""
        try {
            // A missing data key makes get throw; the error is logged and an empty string is
            // returned.
            dataStr = json.get("data").toString()
        } catch (e: Exception) {
            Logger2.w("MtCrashCollector", e.toString())
        }
        return dataStr
    }
}
