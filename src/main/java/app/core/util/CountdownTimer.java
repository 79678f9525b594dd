/*
 * Counts down once per second and reports each remaining value to listeners that are held weakly.
 * start sets the count and runs tick. tick notifies the listeners, posts itself again after 1000
 * ms through the handler, and then decrements the count. The chain ends when the count drops below
 * zero, or when stop clears running and removes pending messages. The handler delivers ticks on
 * the Looper of the thread that creates the timer.
 */
package app.core.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CountdownTimer {
    public int remaining; // this value will be from current to zero
    public boolean running;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tick();
            }
        }
    };

    /**
     * Weak references let listeners be garbage-collected without removing themselves; cleared
     * entries stay in the list and are skipped when notifying.
     */
    public List<WeakReference<Listener>> listeners = new ArrayList<>();

    public int indexOfListener(Listener l) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).get() == l) {
                return i;
            }
        }
        return -1;
    }

    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).get() != null) {
                listeners.get(i).get().onTick(remaining);
            }
        }
    }

    /**
     * Listeners are notified before the decrement, so start(3) reports 3, 2, 1, 0; the next tick
     * sees -1, clears running and schedules nothing.
     */
    public final void tick() {
        if (remaining < 0) {
            running = false;
        }
        if (!running) {
            return;
        }
        notifyListeners();
        handler.sendEmptyMessageDelayed(1, 1000);
        --remaining;
    }

    public void addListener(Listener l) {
        if (indexOfListener(l) == -1) {
            listeners.add(new WeakReference<>(l));
        }
    }

    public void removeListener(@NonNull Listener l) {
        // A null argument clears every listener.
        if (l == null) {
            listeners.clear();
            return;
        }
        int i = indexOfListener(l);
        if (i > -1 && i < listeners.size()) {
            listeners.remove(i);
        }
    }

    public void start(int countdown) {
        // A second start while counting is ignored, so it can neither restart nor double the tick
        // chain.
        if (running) {
            return;
        }

        running = true;
        remaining = countdown;
        try {
            CountdownTimer.this.tick();
        } catch (Exception e) {
            running = false;
            e.printStackTrace();
        }
    }

    /**
     * With notifyListene true, listeners receive 0 once before the timer halts.
     */
    public void stop(boolean notifyListene) {
        if (notifyListene) {
            remaining = 0;
            notifyListeners();
        }
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public interface Listener {
        /**
         * 返回剩余的时间(单位秒)，toZero后不再回调
         */
        void onTick(int remaining);
    }
}
