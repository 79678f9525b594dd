/*
 * Plays short sounds through a SoundPool that is built on the first play, mapping caller ids to
 * loaded sample ids. A request made before loading finishes is kept in playPending and pendingId
 * and replayed by the load-complete callback.
 */
package app.prefs

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import com.renvozo.camera.R
import com.renvozo.library.application.BaseApplication

class SoundPlayer {
    var soundPool: SoundPool? = null
    private var soundIds: MutableMap<Int, Int>? = null
    private var loaded: Boolean = false
    private var playPending: Boolean = false
    private var pendingId: Int = 0
    private var audioManager: AudioManager? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Does nothing until init has created the id map; a later call with the same id replaces the
     * earlier sample id.
     */
    fun loadSound(id: Int, resId: Int) {
        if (soundIds != null) {
            soundIds!!.put(id, soundPool!!.load(BaseApplication.getApplication(), resId, 1))
        }
    }

    fun init() {
        soundPool = SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build())
                .build()
        soundPool?.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
            override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
                // Only the sample with id 1 marks the pool as loaded; completions for other
                // samples leave the flag unchanged.
                if (sampleId == 1) {
                    loaded = true
                    if (playPending) {
                        play(pendingId)
                    }
                }
            }
        })
        soundIds = HashMap(16)
        audioManager = BaseApplication.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        loadSound(0, R.raw.mtz_timing)
    }

    fun play(id: Int) {
        if (soundPool == null) {
            init()
        }
        pendingId = id
        playPending = true
        // volume in range 0..1
        val volume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (loaded) {
            val tmpId = soundPool!!.play(soundIds!![id]!!, volume, volume, 1, 0, 1.0f)
            // SoundPool returns 0 when playback fails, so the request is retried after 50 ms on
            // the main thread with the latest pendingId.
            if (tmpId == 0) {
                mainHandler.postDelayed(Runnable { play(pendingId) }, 50)
            }
            playPending = false
        }
    }
}
