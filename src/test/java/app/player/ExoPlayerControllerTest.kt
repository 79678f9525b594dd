/*
 * Plays a clip from LocalServer, and a junk file, through ExoPlayerController under Robolectric.
 * idle advances the main looper in 100 ms steps and sleeps 20 ms per step, so the player's
 * background thread keeps moving. idleUntil repeats single steps up to 1000 times and never fails
 * on its own. The first test sets loop mode, speed and a progress listener before prepare and
 * start, then checks the speed, the audio focus request, progress, seeking and pausing. The second
 * test checks that a PlaybackException reaches the error listener and that playback stops.
 */
package app.player

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import com.google.android.exoplayer2.PlaybackException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import stubs.server.LocalServer

/** A video url plays through the ExoPlayer 2 controller with loop, speed and audio focus. */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerControllerTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    private fun idle(times: Int = 20) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun idleUntil(done: () -> Boolean) {
        var rounds = 0
        while (!done() && rounds++ < 1000) idle(1)
    }

    @Test
    fun playsWithLoopSpeedProgressAndAudioFocus() {
        val controller = ExoPlayerController(app)
        val positions = mutableListOf<Long>()
        // Each progress callback adds its position here, so a non-empty list shows that progress
        // reports are arriving.
        controller.progressListener = { position, _ -> positions += position }
        controller.loopMode = 0
        controller.setPlaybackRate(1.5f)
        // the clip comes from the replacement CDN (PlayerRoutes)
        controller.setDataSource(LocalServer.start() + "/player/media/tone.wav")
        controller.prepare()
        controller.start()
        idleUntil { controller.isPlaying() && positions.isNotEmpty() }
        assertTrue(controller.isPlaying())
        assertEquals(1.5f, controller.getPlaybackRate())
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // ShadowAudioManager keeps the last focus request, so a non-null value shows that starting
        // playback asked for audio focus.
        assertNotNull(audio.lastAudioFocusRequest)
        assertTrue(positions.isNotEmpty())
        controller.seekTo(1000)
        idleUntil { controller.getCurrentPosition() >= 1000 }
        assertTrue(controller.getCurrentPosition() >= 1000)

        controller.loopMode = 1
        controller.pause()
        idleUntil { !controller.isPlaying() }
        assertFalse(controller.isPlaying())
        // Each test makes its own controller and releases it at the end.
        controller.release()
    }

    @Test
    fun unreadableMediaReportsAnErrorAndStops() {
        val controller = ExoPlayerController(app)
        var error: PlaybackException? = null
        controller.errorListener = { error = it }
        val junk = File(app.cacheDir, "junk.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        controller.setDataSource(junk.toURI().toString())
        controller.prepare()
        controller.start()
        idleUntil { error != null }
        assertNotNull(error)
        assertFalse(controller.isPlaying())
        controller.release()
    }
}
