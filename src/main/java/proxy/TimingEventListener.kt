/*
 * Records wall-clock timestamps and byte counts for OkHttp calls. As an EventListener, it receives
 * a callback for each phase of a call. Each callback fetches that call's TimingRecord through
 * getTimings and stores System.currentTimeMillis() or a byte count in it. Passing the same Call to
 * getTimings later returns the filled record. For example, fetchStart 1000 and responseEnd 1350
 * mean 350 ms in total. The SerializedName annotations give the JSON names used when Gson
 * serializes a record.
 */
package proxy

import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.WeakHashMap
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request

/**
 * A single shared instance serves every call it is attached to, so all per-call state lives in
 * timingsByCall.
 */
object TimingEventListener : EventListener() {
  /**
   * A field stays null until its event fires. A call that reuses a pooled connection has no
   * connect or DNS times, and a plain HTTP call has no secure-connection times.
   */
  class TimingRecord {
    @SerializedName("fetchStart")
    private var fetchStart: Long? = null

    @SerializedName("connectStart")
    private var connectStart: Long? = null
    @SerializedName("connectEnd")
    private var connectEnd: Long? = null

    @SerializedName("domainLookupStart")
    private var domainLookupStart: Long? = null
    @SerializedName("domainLookupEnd")
    private var domainLookupEnd: Long? = null

    @SerializedName("secureConnectionStart")
    private var secureConnectionStart: Long? = null
    @SerializedName("secureConnectionEnd")
    private var secureConnectionEnd: Long? = null

    @SerializedName("requestStart")
    private var requestStart: Long? = null
    @SerializedName("requestEnd")
    private var requestEnd: Long? = null

    @SerializedName("responseStart")
    private var responseStart: Long? = null
    @SerializedName("responseEnd")
    private var responseEnd: Long? = null

    /**
     * The JSON name is sendBytesCount, while the field is sentBytesCount.
     */
    @SerializedName("sendBytesCount")
    private var sentBytesCount: Long? = null
    @SerializedName("receivedBytesCount")
    private var receivedBytesCount: Long? = null

    fun setConnectEnd(connectEnd: Long?) {
      this.connectEnd = connectEnd
    }

    fun setConnectStart(connectStart: Long?) {
      this.connectStart = connectStart
    }

    fun setDomainLookupEnd(domainLookupEnd: Long?) {
      this.domainLookupEnd = domainLookupEnd
    }

    fun setDomainLookupStart(domainLookupStart: Long?) {
      this.domainLookupStart = domainLookupStart
    }

    fun setFetchStart(fetchStart: Long?) {
      this.fetchStart = fetchStart
    }

    fun setReceivedBytesCount(receivedBytesCount: Long?) {
      this.receivedBytesCount = receivedBytesCount
    }

    fun setRequestEnd(requestEnd: Long?) {
      this.requestEnd = requestEnd
    }

    fun setRequestStart(requestStart: Long?) {
      this.requestStart = requestStart
    }

    fun setResponseEnd(responseEnd: Long?) {
      this.responseEnd = responseEnd
    }

    fun setResponseStart(responseStart: Long?) {
      this.responseStart = responseStart
    }

    fun setSecureConnectionEnd(secureConnectionEnd: Long?) {
      this.secureConnectionEnd = secureConnectionEnd
    }

    fun setSecureConnectionStart(secureConnectionStart: Long?) {
      this.secureConnectionStart = secureConnectionStart
    }

    fun setSentBytesCount(sentBytesCount: Long?) {
      this.sentBytesCount = sentBytesCount
    }

  }

  /**
   * Weak keys let a record drop out once its Call is no longer referenced elsewhere. WeakHashMap
   * is not synchronized, so lookups go through the synchronized getTimings.
   */
  private val timingsByCall = WeakHashMap<Call, TimingRecord>()

  @Synchronized
  fun getTimings(call: Call): TimingRecord {
    var timing = timingsByCall[call]
    if (timing != null) {
      return timing
    }
    timing = TimingRecord()
    timingsByCall[call] = timing
    return timing
  }

  @Synchronized
  override fun callStart(call: Call) {
    super.callStart(call)
    // fetchStart marks the start of the whole call and is the base that the other timestamps are
    // measured against.
    getTimings(call).setFetchStart(System.currentTimeMillis())
  }

  override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
    super.connectEnd(call, inetSocketAddress, proxy, protocol)
    getTimings(call).setConnectEnd(System.currentTimeMillis())

  }

  override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
    super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
    // A failed attempt also sets connectEnd. Each retry overwrites connectStart and connectEnd, so
    // only the last attempt's times remain.
    getTimings(call).setConnectEnd(System.currentTimeMillis())

  }

  override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
    super.connectStart(call, inetSocketAddress, proxy)
    getTimings(call).setConnectStart(System.currentTimeMillis())

  }

  override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
    super.dnsEnd(call, domainName, inetAddressList)
    getTimings(call).setDomainLookupEnd(System.currentTimeMillis())
  }

  override fun dnsStart(call: Call, domainName: String) {
    super.dnsStart(call, domainName)
    getTimings(call).setDomainLookupStart(System.currentTimeMillis())
  }

  override fun requestBodyEnd(call: Call, byteCount: Long) {
    super.requestBodyEnd(call, byteCount)
    // Fires after requestHeadersEnd, so this end time and byte count replace the header-only
    // values for calls that send a body.
    getTimings(call).setRequestEnd(System.currentTimeMillis())
    getTimings(call).setSentBytesCount(byteCount)
  }

  override fun requestHeadersEnd(call: Call, request: Request) {
    super.requestHeadersEnd(call, request)
    // The zero byte count stands unless requestBodyEnd follows, which happens only when the
    // request has a body.
    getTimings(call).setRequestEnd(System.currentTimeMillis())
    getTimings(call).setSentBytesCount(0)
  }

  override fun requestHeadersStart(call: Call) {
    super.requestHeadersStart(call)
    getTimings(call).setRequestStart(System.currentTimeMillis())
  }

  override fun responseBodyEnd(call: Call, byteCount: Long) {
    super.responseBodyEnd(call, byteCount)
    // responseEnd and the received count are set only once the response body has been consumed. A
    // body that is never read leaves them null.
    getTimings(call).setResponseEnd(System.currentTimeMillis())
    getTimings(call).setReceivedBytesCount(byteCount)

  }

  override fun responseHeadersStart(call: Call) {
    super.responseHeadersStart(call)
    // responseStart marks when reading of the response headers begins, not when the body arrives.
    getTimings(call).setResponseStart(System.currentTimeMillis())
  }

  override fun secureConnectEnd(call: Call, handshake: Handshake?) {
    super.secureConnectEnd(call, handshake)
    getTimings(call).setSecureConnectionEnd(System.currentTimeMillis())
  }

  override fun secureConnectStart(call: Call) {
    super.secureConnectStart(call)
    getTimings(call).setSecureConnectionStart(System.currentTimeMillis())
  }

}
