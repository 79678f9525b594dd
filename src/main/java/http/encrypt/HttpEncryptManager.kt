/*
 * Holds process-wide switches for request encryption and builds the encrypted parts of a request.
 * init must run first: it sets initialized and prepares the URL encrypt list that
 * loadEncryptApiList and packRequest then consult.
 */
@file:JvmName("HttpEncryptManager")

package http.encrypt

import android.content.Context
import android.util.Log
import com.renvozo.library.httpencrypt.encrypt.EncryptProcessor
import com.renvozo.library.httpencrypt.list.UrlEncryptListResponsibility

var encryptEnabled = false

var debugLog = false

var configString: String? = null

var initialized = false

fun init(context: Context) {
    initialized = true
    UrlEncryptListResponsibility.initialize(context)
}

fun loadEncryptApiList() {
    if (!initialized) {
        if (debugLog) {
            Log.d("HttpEnc", "loadEncryptApiList isInitialized = false")
        }
        return
    }
    UrlEncryptListResponsibility.ensureLoaded()
}

fun packRequest(
    method: String,
    url: String,
    bs: ByteArray?,
    headersMap: Map<String, String>
): EncryptResult? {

    UrlEncryptListResponsibility.refreshIfStale()

    var requestUrl: String? = null
    var postBody: ByteArray? = null
    var headers: MutableMap<String, String>? = null

    // With no matching path, headers stays null, so the function returns null and the request goes
    // out unencrypted.
    val urlEncryptPath = UrlEncryptListResponsibility.findEncryptPath(method, url)
    if (urlEncryptPath != null) {
        headers = mutableMapOf<String, String>()

        if (urlEncryptPath.fields.query) {
            getEncodedQuery(url)?.let {
                // Any encryption step returning null makes the whole function return null rather
                // than a partly encrypted result.
                requestUrl = EncryptProcessor.encryptToBase64(it) ?: return null
            }
        }

        if (urlEncryptPath.fields.body && bs != null) {
            postBody = EncryptProcessor.aesEncrypt(bs) ?: return null
        }

        // Only listed headers present on the request are encrypted; listed names missing from
        // headersMap are skipped.
        urlEncryptPath.fields.headers?.forEach {
            headersMap[it]?.let { v ->
                EncryptProcessor.encryptToBase64(v)?.let { value ->
                    headers[it] = value
                } ?: return null
            }
        }


        // The X-Cipher-Suite header carries the path's encryption info and tells
        // EncryptInterceptor the request is already handled.
        EncryptProcessor.toEncryptInfoJson(urlEncryptPath)?.let {
            headers["X-Cipher-Suite"] = it
            if (debugLog) {
                Log.d("HttpEnc", "pack info ${headers["X-Cipher-Suite"]}")
            }
        } ?: return null
    }

    return headers?.let {
        EncryptResult(requestUrl, postBody, headers)
    }
}
