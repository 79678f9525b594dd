/*
 * Binds a controller layout's views to a PlayerControl. initViews looks up optional widgets and
 * installs listeners; show and showFor make the control group visible and schedule an auto-hide. A
 * Handler runs the periodic progress refresh (message 2) and the hide (message 1). Progress uses a
 * 0–1000 scale shared by the bar, updateProgress and the seek listener, and the controllerShown
 * and dragging flags decide whether the refresh loop keeps rescheduling itself. A player must be
 * set before show, togglePlayPause or taps reach it, since those paths call it without a null
 * check.
 */
package media.player.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.mtplayer.R;

import java.util.Formatter;
import java.util.Locale;

public class MediaController implements ControllerView {

    /**
     * Delay in milliseconds before show() and a resumed setControllerShown(true) hide the controls
     * again.
     */
    public int timeoutMillis = 3000;

    public StringBuilder formatBuilder;
    public Formatter formatter;

    /**
     * Only ACTION_UP acts: the external listener is asked first, and if it returns true the
     * visibility is left alone; otherwise the tap toggles hide and show. Every other action
     * returns true, consuming it.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (externalTouchListener != null && externalTouchListener.onTouch(v, event)) {
                    return false;
                } else {
                    if (isControllerVisible()) {
                        hide();
                    } else {
                        show();
                    }
                }
            }
            return true;
        }
    };
    /**
     * Shared by the play and pause buttons; which one is visible is decided by
     * setPlayPauseVisible.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
        }
    };
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the controls up for the whole drag; onStopTrackingTouch
            // restores the normal 3 s hide.
            showFor(3600000);
            dragging = true;

            // Remove pending progress messages so that the progress
            // isn't updated while the user adjusts the seekbar.
            handler.removeMessages(2);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }

            // Maps the 0–1000 bar value to milliseconds, e.g. duration 200000 and progress 250
            // give 50000, shown as 00:50; the player is only sought when the drag ends.
            long newposition = (playerControl.getDuration() * progress) / 1000;

            // 更新当前的播放进度。
            if (currentTimeText != null) {
                currentTimeText.setText(formatTimeText((int) newposition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before updateProgress, which returns early while dragging.
            dragging = false;

            long pos = (playerControl.getDuration() * bar.getProgress()) / 1000;
            playerControl.seekTo((int) pos);

            updateProgress();
            updatePlayPauseState();

            showFor(3000);

            // Now that the user has stopped dragging the thumb we can
            // queue up one update message to check if a new progress
            // bar position has to be propagated.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Optional listener consulted first on ACTION_UP; see touchListener.
     */
    public View.OnTouchListener externalTouchListener;
    public PlayerControl playerControl;

    public boolean controllerShown;
    /**
     * True while the seek thumb is held; blocks progress updates and the refresh loop.
     */
    public boolean dragging;
    /**
     * Set only when updateProgress disables the bar for a non-positive duration, so the bar is
     * re-enabled once a duration appears but not after an outside setEnabled(false).
     */
    private boolean disabledForDuration;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates this controller.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            // 1: 自动隐藏，2: 刷新进度
            switch (msg.what) {
                case 1:
                    hide();
                    break;
                case 2:
                    pos = updateProgress();
                    if (!dragging && controllerShown && playerControl.isPlaying()) {
                        msg = obtainMessage(2);
                        // Reschedules at the next whole second of playback: at position 2350 the
                        // delay is 1000 - 350 = 650 ms. The loop stops when dragging, hidden or
                        // paused, and showFor, setControllerShown or the seek listener restart it.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    public View controlGroup;
    public View pauseButton;
    public View playButton;
    public TextView durationText;
    public TextView currentTimeText;
    public ProgressBar playProgress;
    public ProgressBar bufferingProgress;
    public TextView progressText;

    public MediaController(View root) {
        initViews(root);
    }

    @Override
    public void setControllerShown(boolean shown) {
        if (!shown) {
            // Not playing: a timeout of -1 cancels any pending hide, so the controls stay until
            // hidden.
            showFor(-1);
        } else if (isControllerVisible()) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 500);
            scheduleHide(timeoutMillis);
        }
        // The buttons follow the argument, not the player's own isPlaying.
        setPlayPauseVisible(shown);
    }

    /**
     * 隐藏缓冲的进度信息。
     */
    @Override
    public void hideBuffering() {
        if (bufferingProgress != null && bufferingProgress.getVisibility() == View.VISIBLE) {
            bufferingProgress.setVisibility(View.GONE);
        }

        if (progressText != null) {
            progressText.setText("");
        }
    }

    @Override
    public void setPlayer(PlayerControl player) {
        this.playerControl = player;
        updatePlayPauseState();
    }

    /**
     * 缓冲进度更新情况。
     */
    @Override
    public void setBufferPercent(int percent) {
        if (bufferingProgress != null && bufferingProgress.getVisibility() != View.VISIBLE) {
            bufferingProgress.setVisibility(View.VISIBLE);
        }

        // A percent of 0 or less leaves the previous text in place.
        if (progressText != null && percent > 0) {
            progressText.setText(percent + "%");
        }
    }

    @Override
    public void setPlayPauseVisible(boolean playing) {
        if (playing) {
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }

            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }

            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }

            // Leaving the playing state also clears the buffering indicator.
            this.hideBuffering();
        }
    }

    /**
     * 用户点击播放暂停的按钮，依据播放器状态进行切换。
     */
    @Override
    public void togglePlayPause() {
        if (playerControl.isPlaying()) {
            playerControl.pause();
        } else {
            playerControl.start();
        }
    }

    @Override
    public void hide() {
        if (controllerShown) {
            // Only the refresh loop is cancelled; a pending hide message later finds
            // controllerShown false and does nothing.
            handler.removeMessages(2);
            controllerShown = false;

            // 隐藏所有的ui。
            if (controlGroup != null) {
                controlGroup.setVisibility(View.GONE);
            }
        }
    }

    public void initViews(View root) {
        // Any of the views below may be absent from the layout, so each lookup is null-checked.
        root.setOnTouchListener(touchListener);
        //下面两个按钮的点击事件
        pauseButton = root.findViewById(R.id.media_controller_pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(clickListener);
        }

        playButton = root.findViewById(R.id.media_controller_play);
        if (playButton != null) {
            playButton.setOnClickListener(clickListener);
        }

        playProgress = root.findViewById(R.id.media_controller_play_progress);
        if (playProgress != null) {
            if (playProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) playProgress;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // Every progress conversion in this class divides by this 1000-step scale.
            playProgress.setMax(1000);
        }

        bufferingProgress = root.findViewById(R.id.media_controller_buffering_progress);
        progressText = root.findViewById(R.id.media_controller_progress_text);
        // Needs bufferingProgress and progressText looked up first so buffering starts hidden.
        hideBuffering();
        durationText = root.findViewById(R.id.media_controller_duration);
        currentTimeText = root.findViewById(R.id.media_controller_time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        controlGroup = root.findViewById(R.id.media_controller_group);
        if (controlGroup != null) {
            // Starts hidden to match controllerShown being false.
            controlGroup.setVisibility(View.GONE);
        }
    }

    public boolean isControllerVisible() {
        return controllerShown;
    }

    public final void scheduleHide(int duration) {
        // The earlier hide is cancelled first, so a new call replaces the timer instead of adding
        // one; a duration of zero or less leaves no hide pending.
        handler.removeMessages(1);

        if (duration > 0) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, duration);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (playProgress != null) {
            playProgress.setEnabled(enabled);
        }
    }

    /**
     * 外部触摸监听，抬起时优先交给它处理。
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener externalTouchListener) {
        this.externalTouchListener = externalTouchListener;
    }

    @Override
    public void show() {
        showFor(timeoutMillis);
    }

    /**
     * 更新进度条。
     */
    public final long updateProgress() {
        if (playerControl == null || dragging) {
            // No player or an active drag returns 0 without touching the views.
            return 0;
        }

        long position = playerControl.getCurrentPosition();
        long duration = playerControl.getDuration();
        if (playProgress != null) {
            if (duration > 0) {
                // Example: position 45000 and duration 180000 give 250.
                int pos = (int) (1000L * position / duration);
                playProgress.setProgress(pos);
                if (disabledForDuration) {
                    disabledForDuration = false;
                    setEnabled(true);
                }
            } else {
                // A zero or unknown duration cannot be mapped to the bar, so seeking is turned off
                // until a positive duration returns.
                disabledForDuration = true;
                setEnabled(false);
            }
        }

        if (durationText != null) {
            durationText.setText(formatTimeText(duration));
        }

        if (currentTimeText != null) {
            currentTimeText.setText(formatTimeText(position));
        }

        return position;
    }

    public void showFor(int timeout) {
        // Views are made visible and filled only on the hidden-to-shown change; later calls just
        // refresh button state and the timer.
        if (!controllerShown) {
            if (controlGroup != null) {
                controlGroup.setVisibility(View.VISIBLE);
            }
            updateProgress();
            controllerShown = true;
        }
        updatePlayPauseState();

        // cause the progress bar to be updated even if controllerShown
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        handler.sendEmptyMessage(2);

        scheduleHide(timeout);
    }

    /**
     * 格式化时间。
     */
    public final String formatTimeText(long timeMs) {
        // Truncates to whole seconds: 3725000 ms gives 1:02:05 and 65000 ms gives 01:05; hours
        // appear only when nonzero.
        int totalSeconds = (int) (timeMs / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // formatter appends to the shared formatBuilder, so it is emptied first; toString returns
        // a new String that later calls do not change.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public final void updatePlayPauseState() {
        // Requires playerControl to be set.
        setPlayPauseVisible(playerControl.isPlaying());
    }
}
