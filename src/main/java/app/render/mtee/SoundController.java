/*
 * Tracks whether this owner started the shared MTEE sound service and delegates to a process-wide
 * singleton that counts acquisitions. The first acquire starts the service, and the release that
 * brings the count to zero stops it. attach and detach set or clear the owner flag and call
 * acquire or release, passing the tag for logging.
 */
package app.render.mtee;

import com.renvozo.mtee.MTEEGlobalSetting;

import app.camera.util2.CameraLog;

public class SoundController {

    public boolean soundStarted;

    public boolean isSoundServiceStopped() {
        // Reports stopped if this owner has not attached, or has detached since, even while the
        // global service runs for other owners.
        return !soundStarted || SoundServiceHolder.getInstance().isSoundServiceStopped();
    }

    public void attach(String tag) {
        // Each attach acquires once, so every call needs its own detach to balance the count.
        soundStarted = true;
        final SoundServiceHolder holder = SoundServiceHolder.getInstance();
        holder.acquire(tag);
    }

    public void detach(String tag) {
        soundStarted = false;
        final SoundServiceHolder holder = SoundServiceHolder.getInstance();
        holder.release(tag);
    }

    // process-wide reference count for the shared MTEE sound service
    public static class SoundServiceHolder {

        /**
         * Volatile so the double-checked lock in getInstance publishes a fully built holder to
         * other threads.
         */
        public static volatile SoundServiceHolder instance;

        public int refCount;

        public static SoundServiceHolder getInstance() {
            if (instance == null) {
                synchronized (SoundServiceHolder.class) {
                    if (instance == null) {
                        instance = new SoundServiceHolder();
                    }
                }
            }
            return instance;
        }

        public boolean isSoundServiceStopped() {
            return MTEEGlobalSetting.isStoppedSoundService();
        }

        public synchronized void acquire(String tag) {
            // The service starts only on the 0 to 1 transition; for example, two attaches start it
            // once and leave refCount at 2.
            if (refCount == 0) {
                MTEEGlobalSetting.startSoundService();
            }
            refCount++;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEESoundServiceDevice", tag + " start soundService count:" + refCount);
            }
        }

        public synchronized void release(String tag) {
            // With refCount at 2, one release leaves 1 and the service running; the next reaches 0
            // and stops it.
            refCount--;
            if (refCount == 0) {
                MTEEGlobalSetting.stopSoundService();
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTEESoundServiceDevice", tag + " stop soundService count:" + refCount);
            }
        }

    }
}
