package app.player;

/**
 * The flags, as DefaultMediaPlayer sets them: 0x1 preparing, 0x2 prepared, 0x4 playing, 0x8 paused,
 * 0x10 complete, 0x20 buffering, 0x40 released, 0x80 after an error (seeks wait), 0x100 first
 * frame not rendered yet, 0x200 pause requested, 0x400 start requested, 0x800 prepare waiting for
 * a surface, 0x1000 rendering started.
 */
public class DefaultStateMachine implements StateMachine {
    private static final String[] NAMES = {"PREPARING", "PREPARED", "PLAYING", "PAUSED", "COMPLETE",
            "BUFFERING", "RELEASED", "ERROR", "RENDER_PENDING", "PAUSE_REQUESTED", "START_REQUESTED",
            "WAIT_SURFACE", "RENDERING"};

    private volatile int state;

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public synchronized void addFlag(int flag) {
        state |= flag;
    }

    @Override
    public synchronized void clearFlag(int flag) {
        state &= ~flag;
    }

    @Override
    public int getPendingState() {
        return state & 0x400;
    }

    @Override
    public String getStateName() {
        if (state == 0) {
            return "STOPPED";
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            if ((state & (1 << i)) != 0) {
                name.append(name.length() == 0 ? "" : "|").append(NAMES[i]);
            }
        }
        return name.toString();
    }

    @Override
    public boolean isStopped() {
        return state == 0;
    }

    @Override
    public boolean isPreparing() {
        return (state & 0x1) != 0;
    }

    @Override
    public boolean isPrepared() {
        return (state & 0x2) != 0;
    }

    @Override
    public boolean isPlaying() {
        return (state & 0x4) != 0;
    }

    @Override
    public boolean isPaused() {
        return (state & 0x8) != 0;
    }

    @Override
    public boolean isComplete() {
        return (state & 0x10) != 0;
    }

    @Override
    public boolean isBuffering() {
        return (state & 0x20) != 0;
    }

    @Override
    public boolean isDestroying() {
        return (state & 0x40) != 0;
    }

    @Override
    public boolean isSeekRequested() {
        return (state & 0x80) != 0;
    }

    @Override
    public boolean isPauseRequested() {
        return (state & 0x200) != 0;
    }

    @Override
    public String toString() {
        return getStateName();
    }
}
