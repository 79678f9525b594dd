/*
 * Adapts a DownloadCallback to SuccessCallback, passing success straight through and turning
 * onError into onFailure.
 */
package app.image.download

import app.callback2.SuccessCallback

class ForwardingCallback(private val callback: DownloadCallback) : SuccessCallback {
    override fun onSuccess() {
        callback.onSuccess()
    }

    override fun onError() {
        callback.onFailure()
    }
}
