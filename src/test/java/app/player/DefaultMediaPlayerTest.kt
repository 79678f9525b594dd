/*
 * Plays a clip served by LocalServer through DefaultMediaPlayer under Robolectric and checks both
 * the player's state and the notifier events it fires. Each listener appends a short string to the
 * shared events list, and the asserts read that list afterwards. idleUntil moves the main looper
 * forward and also sleeps in real time, so the player's own threads keep making progress between
 * checks. The tests cover the play, pause, seek and stop cycle, waiting for a view's surface, the
 * three loop modes, an unplayable source, and the decoder options set when the portrait flag is
 * on.
 */
package app.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Looper
import app.player.listener.CompleteListener
import app.player.listener.ErrorListener
import app.player.listener.PausedListener
import app.player.listener.PrepareListener
import app.player.listener.VideoStartListener
import app.player.listener.VideoStopListener
import app.player.option.PlayerOptions
import app.player.progress.PlayerFlags
import app.player.progress.TextureViewPlayer
import app.player.source.UrlSource
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import com.renvozo.meipaimv.mediaplayer.view.VideoTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer
import java.io.File

/** The app's player plays a url with prepare, start, pause, seek, loop and stop events. */
@RunWith(RobolectricTestRunner::class)
class DefaultMediaPlayerTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    /**
     * Each round advances the main looper by 100 ms and sleeps 20 ms; the loop ends when done() is
     * true or after the given number of rounds. It never fails on its own, so the asserts that
     * follow must check the outcome.
     */
    private fun idleUntil(rounds: Int = 1000, done: () -> Boolean) {
        var n = 0
        // Because of the short-circuit, a round is only counted while done() is still false, so
        // done() runs at most rounds + 1 times.
        while (!done() && n++ < rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The listeners are added before start, so the prepare and start events of the first play are
     * recorded; JUnit 4 creates a new instance for each test, so events starts empty every time.
     */
    private fun player(url: String): DefaultMediaPlayer {
        // without a view the player plays in its audio mode, as a banner's sound does
        val player = DefaultMediaPlayer(app, null)
        player.setDecodeOptions(PlayerOptions.Builder().setHardwareDecode(false).build())
        player.setDataSource2(UrlSource { url })
        player.getNotifierCallbacks().apply {
            addOnPrepareListener(object : PrepareListener {
                override fun onPrepare(selector: MediaPlayerSelector?) { events += "prepare" }
                override fun onPrepared(selector: MediaPlayerSelector?) { events += "prepared" }
            })
            addOnVideoStartListener(object : VideoStartListener {
                override fun onVideoStart(firstTime: Boolean, isExoPlayer: Boolean) { events += "start" }
                override fun onVideoReady(ready: Boolean) {}
            })
            addOnPausedListener(PausedListener { events += "paused" })
            addOnCompleteListener(CompleteListener { events += "complete" })
            addOnVideoStopListener(VideoStopListener { _, _, _ -> events += "stop" })
            // The error code is appended after "error", which lets tests match any error by that
            // prefix.
            addOnErrorListener(ErrorListener { _, what, _ -> events += "error $what" })
        }
        return player
    }

    @Test
    fun playsPausesSeeksAndStops() {
        val player = player(LocalServer.start() + "/player/media/tone.wav")
        // Robolectric's AudioTrack plays the 2 s clip as fast as it decodes: replaying keeps it playing
        // until the pause, which loop mode 1 (pause at the end) would race
        player.setLoopMode(0)
        player.start()
        var playing = false
        // The lambda saves the last polled state, so the assert checks the same value that ended
        // the wait, and the message prints the events.
        idleUntil { playing = player.isPlaying(); playing }
        assertTrue(events.toString(), playing)
        assertTrue(events.toString(), events.containsAll(listOf("prepare", "prepared", "start")))
        var position = 0L

        assertTrue(player.pause())
        idleUntil { player.isPaused() }
        assertTrue(player.isPaused())
        assertTrue("paused" in events)

        player.seekTo(1500, false)
        player.start()
        // This wait allows up to 2000 rounds, since a position of 1500 ms or more must first be
        // played through after the seek.
        idleUntil(2000) { position = player.getCurrentPosition(); position >= 1500 }
        assertTrue(position >= 1500)

        assertTrue(player.stop())
        assertTrue(player.isStopped())
        assertTrue("stop" in events)
    }

    @Test
    fun withAViewPlaybackWaitsForTheViewsSurface() {
        // as the VIP banner builds it: a texture view player
        val view = VideoTextureView(app)
        val player = DefaultMediaPlayer(app, TextureViewPlayer(app, view))
        player.setDecodeOptions(PlayerOptions.Builder().setHardwareDecode(false).build())
        player.setDataSource2(UrlSource { LocalServer.start() + "/player/media/tone.wav" })
        player.start()
        // Only about 10 rounds: a short window in which the player, which has no surface yet, must
        // neither play nor still be preparing.
        idleUntil(10) { player.isPlaying() }
        assertFalse(player.isPlaying())
        assertFalse(player.isPreparing())

        // Calling the view's listener directly gives the player a 320 x 240 surface, and playback
        // then starts.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240)
        idleUntil { player.isPlaying() }
        assertTrue(player.isPlaying())
        player.stop()
    }

    @Test
    fun loopModeZeroRestartsAtTheEndOtherModesPause() {
        val player = player(LocalServer.start() + "/player/media/tone.wav")
        player.setLoopMode(0)
        player.start()
        idleUntil { player.isPlaying() }
        player.seekTo(1900, false)
        // From 1900 ms of the 2 s clip the end comes quickly; in mode 0 playCount rises to 1 and
        // playback keeps going.
        idleUntil(1000) { player.playCount.get() > 0 && player.isPlaying() }
        assertEquals(1, player.playCount.get())
        assertTrue(player.isPlaying())

        player.setLoopMode(1)
        player.seekTo(1900, false)
        // playCount above 1 means the end was reached again in mode 1, which then leaves the
        // player paused and fires complete.
        idleUntil(1000) { player.playCount.get() > 1 }
        idleUntil { player.isPaused() }
        assertTrue(player.isPaused())
        assertTrue("complete" in events)

        // mode 2 pauses where the video ended
        player.setLoopMode(2)
        player.start()
        idleUntil(1000) { player.playCount.get() > 2 }
        idleUntil { player.isPaused() }
        assertTrue(player.isPaused())
        // After the end in mode 2, the position equals the duration, and the next line rules out
        // both being 0.
        assertEquals(player.getDuration(), player.getCurrentPosition())
        assertTrue(player.getDuration() > 0)
        player.stop()
    }

    @Test
    fun unplayableSourceReportsAnErrorAndStops() {
        // Each of the 4096 bytes is its index cut down to a byte; the player must report an error
        // on this file and be stopped.
        val junk = File(app.cacheDir, "junk.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val player = player(junk.toURI().toString())
        player.start()
        idleUntil { events.any { it.startsWith("error") } }
        assertTrue(events.toString(), events.any { it.startsWith("error") })
        assertFalse(player.isPlaying())
        assertTrue(player.isStopped())
    }

    @Test
    fun hardwareDecodeWithThePortraitFlagSetTurnsOnTheAvcDecoderAndLeavesHevcOff() {
        // PlayerFlags is global state, so the finally block sets it back to -1 to keep it from
        // leaking into other tests.
        PlayerFlags.portraitMode = 1
        try {
            val options = PlayerOptions.Builder().setHardwareDecode(true).build().longOptions.get(4)!!
            assertEquals(1L, options["mediacodec-avc"])
            assertEquals(0L, options["mediacodec-hevc"])
        } finally {
            PlayerFlags.portraitMode = -1
        }
    }
}
