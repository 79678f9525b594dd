/*
 * Receives buffering events: a buffering on/off toggle, buffered milliseconds (callable from any
 * thread) and buffer progress by position.
 */
package app.player.listener;

import androidx.annotation.AnyThread;

public interface BufferListener {
    //  buffer 状态: true - 缓冲中，false - buffer 好了
    void onBufferingChanged(boolean isBuffering);

    @AnyThread
    void onBufferUpdate(int bufferedMs, boolean internal);

    void onBufferProgress(long position, boolean isRealPlaying);
}
