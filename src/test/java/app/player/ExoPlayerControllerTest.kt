package app.player

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import com.google.android.exoplayer2.Player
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
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Job M104: a video url plays through the ExoPlayer 2 controller with loop, speed and audio focus. */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerControllerTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    /** One second of 16-bit mono PCM in a WAV container: media that needs no hardware decoder. */
    private fun wav(): File {
        val samples = 8000
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) data.putShort((Math.sin(i / 4.0) * 8000).toInt().toShort())
        return File(app.cacheDir, "tone.wav").apply { writeBytes(data.array()) }
    }

    private fun idle(times: Int = 20) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(20)
    }

    @Test
    fun playsWithLoopSpeedProgressAndAudioFocus() {
        val controller = ExoPlayerController(app)
        val positions = mutableListOf<Long>()
        controller.progressListener = { position, _ -> positions += position }
        controller.loopMode = 0
        controller.setPlaybackRate(1.5f)
        controller.setDataSource(wav().toURI().toString())
        controller.prepare()
        controller.start()
        idle()
        assertTrue(controller.isPlaying())
        assertEquals(1.5f, controller.getPlaybackRate())
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        assertNotNull(audio.lastAudioFocusRequest)
        assertTrue(positions.isNotEmpty())

        controller.loopMode = 1
        controller.pause()
        idle(2)
        assertFalse(controller.isPlaying())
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
        var rounds = 0
        while (error == null && rounds++ < 50) idle(1)
        assertNotNull(error)
        assertFalse(controller.isPlaying())
        controller.release()
    }
}
