package com.renvozo.lib.videocache3.main

import android.content.Context
import android.util.LruCache
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.dispatch.DispatchControllerV2
import com.renvozo.lib.videocache3.preload.PreloadMode
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import app.cache.config2.VideoCacheConfig
import video.cache.core.HttpGetRequest
import video.cache.core.PreloadTask
import video.cache.core.ProxyHandler
import video.cache.core.ResultCallback
import video.cache.core.VideoCacheLog
import cache.flow.FlowTask
import video.player.proxy.core.request.ProxyUrlParams
import app.cache.preload.PreloadWaiter
import video.cache.flow.UrlUtils
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 视频代理服务
 *
 * 构造：传入 serverBuilder
 * 开启和等待：在 block thread 中等待外部socket访问
 * 调用 accept() 方法等待客户端连接
 */
internal class VideoSocketServer(context: Context, val serverBuilder: VideoCacheConfig) : ProxyHandler,
    ResultCallback {

    /**
     * Null until startServer runs, and read or replaced only under synchronized(this). Once it is
     * closed, isServerAlive turns false and the accept loop exits.
     */
    private var serverSocket: ServerSocket? = null

    //当前ServerSocket对应的port
    private var port = 0

    /**
     * A single thread, so at most one accept loop runs, and it is created only on the first
     * startServer. Inside apply, id is the new Thread's own id.
     */
    private val blockThread: ExecutorService by lazy {
        Executors.newSingleThreadExecutor {
            Thread(it).apply { this.name = "VideoSocketServer-${this.id}" }
        }
    }
    /**
     * Holds at most 5 clients, keyed by fileNameGenerator.map(realPlayUrl). Every read and write
     * synchronizes on this cache, so a lookup and the matching create or shutdown happen as one
     * step.
     */
    private val clientCache = LruCache<String, VideoSocketClient>(5)

    /**
     * Holds up to 20 beans keyed by source URL. A socket request carries only the URL, so this is
     * how the bean is recovered; a missing or evicted entry makes the flow uncacheable.
     */
    private val beanCache = LruCache<String, VideoDataBean>(20)

    private val appContext = context.applicationContext

    private val fileNameGenerator = serverBuilder.strategy

    /**
     * Recomputes the same client key that runIfInNewThreadPool used, from the play URL the
     * dispatcher picks for this source, bean and resolution. This finds the client serving the
     * request, and the key is also used to stop statistics. The client stays in clientCache until
     * its onResult callback removes it.
     */
    override fun finish(request: Request, force: Boolean) {
        val sourceUrl = request.builder.sourceUrl
        val realPlayUrl =
            DispatchControllerV2.pickPlayUrl(sourceUrl, request.builder.videoDataBean, request.builder.resolution)
        val realPlayFileName = fileNameGenerator.map(realPlayUrl)

        //上报realPlayFileName
        StatisticManager.finishStatistic(realPlayFileName)

        //处理预加载统计
        request.builder.preloadConfig?.statistics?.stop()

        //检测是否为最后一个发起的请求，是否关闭Client
        val client: VideoSocketClient?
        synchronized(clientCache) {
            client = clientCache[realPlayFileName]
            // With 2 outstanding requests and force false the client keeps running; with 1 or 0 it
            // is shut down. A missing client counts as 0 and nothing happens.
            if ((client?.getRequestCount() ?: 0) <= 1 || force) {
                client?.shutdown(true)
            }
        }
    }

    /**
     * Only a plain playback request gets a URL through block. A preload request is scheduled in
     * the background and block is never called.
     */
    override fun resolveUrl(request: Request, block: (ProxyUrl: String?) -> Unit) {
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logDebug("--- enqueue new Request ----")
        }
        if (request.builder.preloadConfig == null) {
            handleRequest(request, block)
        } else {
            preload(request)
        }
    }

    /**
     * Called by a client built with this server as its callback. A null name returns from inside
     * the lock without touching the cache.
     */
    override fun onResult(realPlayFileName: String?) {
        synchronized(clientCache) {
            clientCache.remove(realPlayFileName ?: return)
        }
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logWarn("onClientShutDown: $realPlayFileName")
        }
    }

    /**
     * 启动server，生成代理地址并通过block返回
     */
    private fun handleRequest(request: Request, block: (ProxyUrl: String) -> Unit) {
        var proxyUrl: String
        // Preloads take the direct-URL branch below and skip statistics, because they feed the
        // flow in-process rather than through the socket.
        val needPreload = request.builder.preloadConfig != null
        //启动server 多次启动 只算一次
        startServer()

        val sourceUrl = request.builder.sourceUrl
        val realPlayFileName = fileNameGenerator.map(sourceUrl)

        val bean = request.builder.videoDataBean
        // Stored here so that handleSocketRequest and preload can later decide cacheability and
        // the play URL from the source URL alone.
        if (bean != null) {
            beanCache.put(sourceUrl, bean)
        }
        if (!needPreload) {
            //非预加载才进行埋点统计
            request.builder.traceHolder?.let {
                StatisticManager.startStatistic(realPlayFileName, it)
                it.session?.statisticKey = request.builder.statisticKey
                it.traceItems.addItem("-1", sourceUrl)
            }
            try {
                // If building the URL throws, the error is only logged and block is never invoked,
                // so the caller gets no URL.
                val rawUrl = UrlUtils.buildUrl(request, false)
                proxyUrl = toProxyUrl(rawUrl)
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logDebug("proxyUrl: $proxyUrl ")
                }
                block.invoke(proxyUrl)
            } catch (t: Throwable) {
                VideoCacheLog.logException(t)
            }
        } else {
            try {
                // Not passed through toProxyUrl: preload uses this URL to build an HttpGetRequest
                // itself instead of connecting to the socket.
                val directUrl = UrlUtils.buildUrl(request, true)
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logDebug("proxyUrl: $directUrl ")
                }
                block.invoke(directUrl)
            } catch (t: Throwable) {
                VideoCacheLog.logException(t)
            }
        }
    }

    /**
     * 用原始请求数据 拼装数据，进行网络请求
     */
    private fun handleSocketRequest(socket: Socket) {
        //1.将socket转化成request
        val request = HttpGetRequest.parse(socket.getInputStream())

        //需要解码
        val sourceUrl = UrlUtils.decodeUrl(request.url).orEmpty()
        //没有bean则不能缓存
        val bean: VideoDataBean? = beanCache.get(sourceUrl)
        // The data is still served, just without writing it to the cache.
        if (bean == null) {
            request.cacheable = false
        }
        // Falls back to 720 when the incoming request has no proxy params.
        val playUrl = DispatchControllerV2.pickPlayUrl(
            sourceUrl,
            bean,
            request.proxyParams?.resolution ?: VideoResolution.VIDEO_720
        )
        val pathWithQuery = UrlUtils.getPathWithQuery(playUrl)
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logDebug("cacheFlow handleSocketRequest $request")
        }

        // delay true queues the task on the client's socket thread, so the accept loop can move on
        // to the next connection. The socket goes to the client's writer and is not closed here.
        runIfInNewThreadPool(
            socket,
            FlowTask(
                socket.hashCode(),
                sourceUrl,
                bean,
                fileNameGenerator.map(sourceUrl), //flow 对应文件夹路径名
                playUrl, //服务器地址
                pathWithQuery,  //服务器地址加query
                request,        // httprequest
                cacheable = request.cacheable,
                proxyUrlParams = request.proxyParams
            ),
            delay = true
        )
    }

    /**
     * Server是否存活
     */
    private fun isServerAlive(): Boolean {
        // False both before the first start and after the socket is closed. It shares the lock
        // with startServer, which may call it while already holding that lock.
        synchronized(this) {
            return serverSocket?.isClosed == false
        }
    }

    /**
     * 发起请求
     */
    fun newCall(request: Request) {
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logDebug("--- enqueue new Request ----")
        }
        // Same dispatch as resolveUrl, but the proxy URL is only logged, not returned.
        if (request.builder.preloadConfig == null) {
            handleRequest(request) { proxyUrl ->
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logWarn("newCall $request  and proxyUrl=$proxyUrl")
                }
            }
        } else {
            preload(request)
        }
    }

    /**
     * 预加载处理
     */
    private fun preload(request: Request) {
        val preloadConfig = request.builder.preloadConfig
        // A null config passes this check, but then no HttpGetRequest is built below and nothing
        // runs.
        if (preloadConfig != null && preloadConfig.sizeLimit == 0L) {
            //如果无需预加载，直接返回
            return
        }
        GlobalThreadUtils.submitPreloadTask {
            //等待高优先级请求结束，再执行预加载
            if (preloadConfig != null && preloadConfig.enabled) {
                // Blocks the preload-pool thread until higher-priority requests are done.
                PreloadWaiter.waitForPreload()
            }
            //预缓存控制器
            val preloadController = if (preloadConfig?.mode == PreloadMode.PERIOD) {
                // Only PERIOD mode gets a controller; it is given the writer in
                // runIfInNewThreadPool.
                PreloadTask(this, request)
            } else {
                null
            }
            val originalPreloadConfig = request.builder.preloadConfig
            //执行真正的预缓存
            val sourceUrl = request.builder.sourceUrl

            // preloadConfig is non-null here, so handleRequest takes its direct branch and passes
            // the unwrapped URL.
            handleRequest(request) { proxyUrl ->
                originalPreloadConfig?.let {
                    //生成预加载缓存配置
                    val config = HttpGetRequest(
                        proxyUrl,
                        it.timeoutMillis,
                        it.sizeLimit,
                        request.builder.proxyParams
                    )
                    config.proxyParams = ProxyUrlParams(request.builder)

                    //检测bean合法性，设置是否可缓存
                    val bean: VideoDataBean? = beanCache.get(sourceUrl)
                    if (bean == null) {
                        config.cacheable = false
                    }
                    val playUrl = DispatchControllerV2.pickPlayUrl(
                        sourceUrl,
                        bean,
                        request.builder.resolution
                    )

                    //服务器地址加query
                    val pathWithQuery = UrlUtils.getPathWithQuery(playUrl)
                    // No socket and id 0. delay false makes this preload thread wait until the
                    // client's socket thread has processed the task.
                    runIfInNewThreadPool(
                        null,
                        FlowTask(
                            0,
                            sourceUrl,
                            bean,
                            fileNameGenerator.map(sourceUrl),
                            playUrl,
                            pathWithQuery,
                            config,
                            it,
                            request.builder.proxyParams != null,
                            config.proxyParams
                        ), preloadController, false
                    )
                }
            }
        }
    }

    /**
     * 在client的socket线程中处理task，delay为false时同步等待处理完成
     */
    private fun runIfInNewThreadPool(
        socket: Socket?,
        task: FlowTask,
        preloadController: PreloadTask? = null,
        delay: Boolean
    ) {
        // Statistics use the source-URL key, but clients use the play-URL key. Two source URLs
        // that resolve to the same play URL therefore share one client.
        val cacheItem = task.sourceUrlFileName
        val realPlayUrlFileName = fileNameGenerator.map(task.realPlayUrl)
        var client: VideoSocketClient?
        synchronized(clientCache) {
            client = clientCache[realPlayUrlFileName]
            if (client == null) {
                client = VideoSocketClient(
                    appContext,
                    task.sourceUrl,
                    task.sourceUrlFileName,
                    realPlayUrlFileName,
                    serverBuilder,
                    this
                )
                clientCache.put(realPlayUrlFileName, client)
            }
        }
        val trace = StatisticManager.getStatistic(cacheItem)
        trace?.onFlag(false)
        val socketDataWriter = client?.createSocketDataWriter(socket, task)
        preloadController?.attachWriter(socketDataWriter)
        // Asynchronous path, used for socket connections.
        if (delay) {
            client?.runOnSocketThread {
                it.processTask(socketDataWriter!!, task)
            }
        } else {
            //同步预加载
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("preload execute start")
            }
            try {
                // Counted down only after processTask returns on the socket thread, so await below
                // returns after the preload data has been processed.
                val lock = CountDownLatch(1)

                client?.runOnSocketThread {
                    it.processTask(socketDataWriter!!, task)
                    lock.countDown()
                    if (VideoCacheLog.isLoggable()) {
                        VideoCacheLog.logDebug("preload execute complete in thread")
                    }
                }
                // An InterruptedException from here is caught below and printed only when logging
                // is enabled.
                lock.await()  //阻塞执行采取这种方式

                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logDebug("preload execute complete")
                }
            } catch (e: Exception) {
                if (VideoCacheLog.isLoggable()) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Close errors are logged, not thrown; a null socket does nothing.
     */
    private fun closeSocketQuietly(socket: Socket?) {
        return socket?.let {
            try {
                it.close()
            } catch (it: Exception) {
                VideoCacheLog.logException(it)
            }
        } ?: Unit
    }

    /**
     * 启动server，已存活则直接返回当前ServerSocket
     */
    fun startServer(): ServerSocket {
        // Holding this lock ensures that concurrent callers never bind two sockets; a live socket
        // is returned as is.
        synchronized(this) {
            if (isServerAlive()) {
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logDebug("--- startServer, but alive ----")
                }
                return serverSocket!!
            }
            serverSocket = ServerSocket(
                0,
                serverBuilder.backLogs,
                InetAddress.getByName("127.0.0.1")
            )

            // Each connection's HTTP request is parsed on this thread before the task is queued,
            // so a slow client delays the next accept.
            blockThread.execute {
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logDebug("--- Server is running ----")
                }
                do {
                    try {
                        val startTime = System.currentTimeMillis()
                        if (VideoCacheLog.isLoggable()) {
                            VideoCacheLog.logDebug("--- ${Thread.currentThread().name}#${Thread.currentThread().id} ServerSocket wait for newRequest#$startTime ----")
                        }
                        //block wait for socket connect from Other url
                        val client = serverSocket?.accept() //阻塞等待
                        if (VideoCacheLog.isLoggable()) {
                            VideoCacheLog.logDebug("--- ${Thread.currentThread().name}#${Thread.currentThread().id} ServerSocket accept newRequest#$startTime and client:$client ----")
                        }
                        // Only a failure while setting up the flow closes the socket; on success
                        // it stays open for the client's writer.
                        if (client != null) {
                            try {
                                handleSocketRequest(client)  //通过socket去拿
                            } catch (e: Exception) {
                                VideoCacheLog.logException(e)
                                closeSocketQuietly(client)
                            }
                        }
                    } catch (t: Exception) {
                        // Errors from accept, such as after the socket is closed, are logged; the
                        // loop condition then decides whether to go on.
                        VideoCacheLog.logException(t)
                    }
                } while (isServerAlive() && !Thread.currentThread().isInterrupted)
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logVerbose("--- ServerSocket is exit !! isInterrupted?${Thread.currentThread().isInterrupted} ----")
                }
                clearClientCache()
            }

            val ss = serverSocket!!
            // The port is known here because the ServerSocket constructor has already bound it.
            this.port = ss.localPort
            VideoCacheLog.logDebug("--- startServer success. port: $port ----")
            return ss
        }
    }

    /**
     * A plain LruCache's evictAll only drops entries; it does not shut the clients down.
     */
    fun clearClientCache() {
        synchronized(clientCache) {
            clientCache.evictAll() //清除所有
        }
    }

    fun toProxyUrl(rawUrl: String): String {
        if (rawUrl.isEmpty()) {
            return rawUrl
        }
        if (rawUrl.contains("127.0.0.1")) {
            return rawUrl
        }
        val proxyUrl = if (port != 0) {
            "http://127.0.0.1:$port/${URLEncoder.encode(rawUrl, "utf-8")}"
        } else rawUrl
        return proxyUrl
    }
}
