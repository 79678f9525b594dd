package player.videocache

import android.content.Context
import android.os.Looper
import app.cache.config2.CacheFlags
import app.cache.config2.PreloadConfig
import app.cache.config2.VideoCacheConfig
import app.cache.model.Item
import app.cache.callback.Listener
import app.player.DefaultMediaPlayer
import app.player.DegreeListener
import app.player.DispatchProxyPlayer
import app.player.listener.ErrorListener
import app.player.listener.MediaSource2
import app.player.option.PlayerOptions
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import app.player.source.UrlDataSource
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.main.Request
import com.renvozo.lib.videocache3.main.VideoResolution
import com.renvozo.lib.videocache3.preload.PreloadMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer
import stubs.server.PlayerRoutes
import video.cache.core.PreloadListener
import video.cache.core.VideoProxyManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Video played through the caching player is fetched through the local proxy, served again from its cache, and preloaded. */
@RunWith(RobolectricTestRunner::class)
class VideoCacheProxyTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var origin: String
    private lateinit var cacheDir: File

    @Before
    fun setUp() {
        // the proxy takes urls on 127.0.0.1 as its own, so the origin is named by host name
        origin = LocalServer.start().replace("127.0.0.1", "localhost") + "/player/media/"
        PlayerRoutes.REQUESTS.clear()
        // System.nanoTime in the directory name keeps each test's cache apart, so nothing cached
        // by an earlier test is served.
        cacheDir = File(app.cacheDir, "video-" + System.nanoTime())
    }

    /**
     * Each byte is derived from its index: byte 1 is 31, and byte 251 is 7782 mod 256 = 102. The
     * content does not repeat in short cycles, so a wrong offset shows up as a mismatch. The array
     * is also registered with the origin under name.
     */
    private fun clip(name: String, size: Int) = ByteArray(size) { (it * 31 + it / 251).toByte() }.also { PlayerRoutes.MEDIA[name] = it }

    /** The proxy url the player gets for a source with its resolution urls (its video data). */
    private fun proxyUrl(name: String, cacheSize: Long = 64L * 1024 * 1024): String {
        // configure runs on every call with this test's directory and cacheSize; the 64 MiB
        // default is far above any file here, while 100_000 forces eviction.
        val server = VideoCacheManager.getVideoCacheServer(app, null)
        server.configure(cacheDir, cacheSize)
        // The source maps the 720 resolution to the origin URL; this map is the video data that
        // lets the proxy cache the file.
        val source = UrlDataSource(mapOf(VideoResolution.VIDEO_720 to origin + name), origin + name)
        // getResolutionUrls returns proxy URLs keyed by resolution; the 720 entry replaces the
        // origin URL.
        return server.getResolutionUrls(app, Item(source.url, null), source)!![VideoResolution.VIDEO_720]!!
    }

    /**
     * Returns status, headers and body; an optional Range header asks for part of the file, and
     * the 10 s read timeout stops a stalled proxy from blocking the test forever.
     */
    private fun get(url: String, range: String? = null): Triple<Int, Map<String, List<String>>, ByteArray> {
        val connection = URL(url).openConnection() as HttpURLConnection
        if (range != null) connection.setRequestProperty("Range", range)
        connection.readTimeout = 10000
        return connection.run { Triple(responseCode, headerFields, inputStream.use { it.readBytes() }) }
    }

    /**
     * The origin logs each request as GET, the name, a space, then the Range value; the trailing
     * space keeps one name from matching another that merely starts with it.
     */
    private fun originGets(name: String) = PlayerRoutes.REQUESTS.filter { it.startsWith("GET $name ") }

    @Test
    fun playedUrlIsFetchedOnceAndThenServedFromTheCache() {
        // tone.wav must already be registered, since !! throws otherwise; the copy gives this test
        // its own name to count requests under.
        PlayerRoutes.MEDIA["cached.wav"] = PlayerRoutes.MEDIA["tone.wav"]!!
        // the player as its host assembles it: the app's player wrapped by the caching one
        val media = DefaultMediaPlayer(app, null)
        var started = false
        // DefaultMediaPlayer serves as both the data source and its controller; the caching
        // settings come from config, whose getFile points into this test's directory.
        val player = DispatchProxyPlayer().apply {
            dataSource = media
            dataSourceController = media
            context = app
            config = object : MediaSource2 {
                override fun getFile() = cacheDir
                override fun getDuration() = 64L * 1024 * 1024
                override fun attach(item: Item) {}
                override fun getPlayerConfig(): Listener = object : Listener {}
                override fun getPlayerOptions(): PlayerOptions = PlayerOptions.Builder().setHardwareDecode(false).build()
            }
            degreeListener = object : DegreeListener {
                override fun onPositionChanged(position: Long, duration: Long, done: Boolean) {}
                override fun accept(list: MutableList<ErrorListener>?, position: Long, what: Int, extra: Int) = false
                override fun onPrepare(selector: MediaPlayerSelector?) {}
                override fun onPrepared(selector: MediaPlayerSelector?) {}
                override fun onVideoDestroy(position: Long, duration: Long) {}
                override fun onBufferingChanged(isBuffering: Boolean) {}
                override fun onBufferUpdate(bufferedMs: Int, internal: Boolean) {}
                override fun onBufferProgress(position: Long, isRealPlaying: Boolean) {}
                // Only onVideoStart has an effect: it sets started, which the wait loop below
                // needs along with isPlaying.
                override fun onVideoStart(firstTime: Boolean, isExoPlayer: Boolean) { started = true }
                override fun onVideoReady(ready: Boolean) {}
                override fun onVideoStop(position: Long, duration: Long, byUser: Boolean) {}
                override fun onProgress(progress: Int, position: Long, duration: Long) {}
            }
        }
        player.setDataSource2(UrlDataSource(mapOf(VideoResolution.VIDEO_720 to origin + "cached.wav"), origin + "cached.wav"))
        player.start()
        val deadline = System.currentTimeMillis() + 60_000
        // Waits up to 60 s, advancing the main looper's clock 100 ms per round so delayed player
        // callbacks fire.
        while (!(player.isPlaying() && started) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(player.isPlaying())
        // After start the media player holds the proxy URL rather than the origin one, so it must
        // point at 127.0.0.1.
        val url = media.getDataSource().url
        assertTrue(url, url.startsWith("http://127.0.0.1:"))
        player.stop()

        // A read after stop must return the whole file while the origin still shows one GET, so
        // this read came from the cache.
        val (code, _, body) = get(url)
        assertEquals(200, code)
        assertArrayEquals(PlayerRoutes.MEDIA["cached.wav"], body)
        assertEquals(1, originGets("cached.wav").size)
    }

    @Test
    fun rangeRequestIsAnsweredWithPartialContentFromTheCache() {
        // The first read of all 300_000 bytes caches the file, so the range request after it needs
        // nothing from the origin.
        val data = clip("range.bin", 300_000)
        val url = proxyUrl("range.bin")
        assertArrayEquals(data, get(url).third)

        val (code, headers, body) = get(url, "bytes=200000-")
        assertEquals(206, code)
        // The Content-Range end is inclusive: 200000 to 299999 is 100000 bytes of a 300000-byte
        // file.
        assertEquals("bytes 200000-299999/300000", headers["Content-Range"]!!.single())
        assertArrayEquals(data.copyOfRange(200000, 300000), body)
        assertEquals(1, originGets("range.bin").size)
    }

    @Test
    fun rangeFarPastTheCachedBytesStartsItsOwnPiece() {
        // Reading from 2_500_000 first makes the proxy fetch only that tail from the origin, not
        // everything before it.
        val data = clip("seek.bin", 3_000_000)
        val url = proxyUrl("seek.bin")
        val (code, _, tail) = get(url, "bytes=2500000-")
        assertEquals(206, code)
        assertArrayEquals(data.copyOfRange(2_500_000, 3_000_000), tail)
        // the whole file then needs only the bytes before that piece
        assertArrayEquals(data, get(url).third)
        // The order matters: first the tail 2500000-2999999, then only 0-2499999 to fill the gap
        // when the whole file is read.
        assertEquals(listOf("GET seek.bin bytes=2500000-2999999", "GET seek.bin bytes=0-2499999"), originGets("seek.bin"))
    }

    @Test
    fun preloadFillsTheCacheAndPlaybackFetchesOnlyTheRest() {
        val data = clip("preload.bin", 200_000)
        // The resolution map keyed "720" is what makes this URL cacheable for the preload.
        val bean = VideoDataBean(origin + "preload.bin", mapOf("720" to origin + "preload.bin"))
        val config = VideoCacheConfig.Builder(app).setCacheDir(cacheDir).setMaxSize(64L * 1024 * 1024).build()
        val done = CountDownLatch(1)
        var progress = 0L
        // The preload asks for 50_000 bytes; the listener keeps the latest completed count and
        // releases the latch on completion.
        val preload = PreloadConfig(50_000).apply {
            listener = object : PreloadListener {
                override fun onStart() {}
                override fun onProgress(delta: Int, completed: Long, total: Long, start: Long, end: Long) {
                    progress = completed
                }
                override fun onComplete() = done.countDown()
            }
        }
        // resolveUrl gets an empty callback, so the test waits on the latch rather than on the
        // resolved URL.
        VideoProxyManager.getVideoServer(config).resolveUrl(Request.Builder(bean.sourceUrl, bean).withConfig(preload).build()) {}
        assertTrue(done.await(60, TimeUnit.SECONDS))
        assertTrue(progress >= 50_000)
        // A single origin request covers bytes 0 to 49999, exactly 50_000 bytes.
        assertEquals(listOf("GET preload.bin bytes=0-49999"), originGets("preload.bin"))

        assertArrayEquals(data, get(proxyUrl("preload.bin")).third)
        // Playback then asks the origin only for 50000-199999, the part that was not preloaded.
        assertEquals("GET preload.bin bytes=50000-199999", originGets("preload.bin").last())
    }

    @Test
    fun cacheOverItsSizeDropsTheLeastRecentlyUsedVideosButKeepsThree() {
        // Five 60_000-byte videos go against a 100_000-byte limit; the 50 ms sleep gives each a
        // later last-use time, so the order of use sets the eviction order.
        for (i in 1..5) {
            val data = clip("evict$i.bin", 60_000)
            assertArrayEquals(data, get(proxyUrl("evict$i.bin", 100_000)).third)
            Thread.sleep(50)
        }
        // a cleanup runs when a video's flow starts; this one sees every entry on disk
        get(proxyUrl("evict5.bin", 100_000))
        // Eviction finishes off the test thread, so the loop polls up to 300 times at 100 ms until
        // the two oldest files are gone.
        var rounds = 0
        while ((File(cacheDir, "evict1.bin").exists() || File(cacheDir, "evict2.bin").exists()) && rounds++ < 300) Thread.sleep(100)
        // The 180_000 bytes left are still over 100_000, yet the three most recently used videos
        // stay and only evict1 and evict2 are removed.
        assertEquals(listOf("evict3.bin", "evict4.bin", "evict5.bin"), cacheDir.list()!!.sorted())
        // a dropped video is fetched again
        get(proxyUrl("evict1.bin", 100_000))
        // A count of 2 is the first read plus this one, showing evict1.bin was not served from the
        // cache.
        assertEquals(2, originGets("evict1.bin").size)
    }

    @Test
    fun urlWithoutVideoDataIsProxiedButNotCached() {
        val data = clip("plain.bin", 100_000)
        val server = VideoCacheManager.getVideoCacheServer(app, null)
        server.configure(cacheDir, 64L * 1024 * 1024)
        // Both arguments are plain URLs with no resolution map, so the proxy forwards the request
        // without storing it.
        val source = UrlDataSource(origin + "plain.bin", origin + "plain.bin")
        val url = server.getResolutionUrls(app, Item(source.url, null), source)!![VideoResolution.VIDEO_720]!!
        assertTrue(url, url.startsWith("http://127.0.0.1:"))
        assertArrayEquals(data, get(url).third)
        assertArrayEquals(data, get(url).third)
        // Two reads and two origin GETs: nothing was cached.
        assertEquals(2, originGets("plain.bin").size)
    }

    /** An MP4 with its header first: one track of [samples] half-second samples of [size] bytes. */
    private fun mp4(samples: Int, size: Int): Pair<ByteArray, Long> {
        // Writes an MP4 box: a 4-byte big-endian size that includes the 8-byte header, the
        // 4-character type, then the concatenated parts.
        fun box(type: String, vararg parts: ByteArray): ByteArray {
            val body = parts.fold(ByteArray(0)) { a, b -> a + b }
            return java.nio.ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
        }
        fun ints(vararg v: Int) = java.nio.ByteBuffer.allocate(v.size * 4).apply { v.forEach { putInt(it) } }.array()
        // The track has timescale 1000 and duration samples*500, so each 500-unit sample lasts
        // half a second. stts holds one run of samples with delta 500, and stsc puts one sample in
        // each chunk. stsz lists size for every sample, and stco lists chunk offsets from
        // firstOffset in steps of size.
        fun moov(firstOffset: Int) = box("moov", box("trak", box("mdia",
            box("mdhd", ints(0, 0, 0, 1000, samples * 500, 0)),
            box("minf", box("stbl",
                box("stts", ints(0, 1, samples, 500)),
                box("stsc", ints(0, 1, 1, 1, 1)),
                box("stsz", ints(0, 0, samples, *IntArray(samples) { size })),
                box("stco", ints(0, samples, *IntArray(samples) { firstOffset + it * size })))))))
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0))
        // The header is ftyp plus moov plus the 8-byte mdat header; moov(0) is as long as
        // moov(header) because offsets are fixed 4-byte ints, so the first sample starts at
        // header.
        val header = ftyp.size + moov(0).size + 8
        val mdat = box("mdat", ByteArray(samples * size) { (it % 251).toByte() })
        val file = ftyp + moov(header) + mdat
        // the samples of the first two seconds (0, 0.5, 1, 1.5 and 2 s) end here
        return file to (header + 5L * size)
    }

    @Test
    fun dynamicPreloadStopsOnceTheHeaderAndFirstSecondsAreCached() {
        // 20 samples of 10_000 bytes are 10 s of media; needed is the header plus 5 samples, that
        // is 50_000 payload bytes.
        val (file, needed) = mp4(samples = 20, size = 10_000)
        PlayerRoutes.MEDIA["dynamic.mp4"] = file
        val bean = VideoDataBean(origin + "dynamic.mp4", mapOf("720" to origin + "dynamic.mp4"))
        val config = VideoCacheConfig.Builder(app).setCacheDir(cacheDir).setMaxSize(64L * 1024 * 1024).build()
        val done = CountDownLatch(1)
        var progress = 0L
        // The 150_000-byte target is well above needed, so a stop near needed shows the dynamic
        // mode cut the preload short.
        val preload = PreloadConfig(150_000).apply {
            mode = PreloadMode.DYNAMIC
            listener = object : PreloadListener {
                override fun onStart() {}
                override fun onProgress(delta: Int, completed: Long, total: Long, start: Long, end: Long) {
                    progress = completed
                }
                override fun onComplete() = done.countDown()
            }
        }
        // Flags are set to 2 only for this preload and reset to 0 in finally, even when the wait
        // fails.
        CacheFlags.setFlags(2)
        try {
            VideoProxyManager.getVideoServer(config).resolveUrl(Request.Builder(bean.sourceUrl, bean).withConfig(preload).build()) {}
            assertTrue(done.await(60, TimeUnit.SECONDS))
        } finally {
            CacheFlags.setFlags(0)
        }
        assertTrue("$progress < $needed", progress >= needed)
        // The upper bound allows at most two 8192-byte reads past needed.
        assertTrue("$progress read past $needed", progress < needed + 2 * 8192)
    }
}
