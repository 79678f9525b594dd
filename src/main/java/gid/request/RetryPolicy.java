/*
 * Process-wide retry state made of three parts: a stage counter that maps to a delay, the last
 * error code that decides whether to retry, and a fast mode that flattens all delays.
 */
package gid.request;

public class RetryPolicy {

    public static RetryPolicy instance;

    /**
     * Lazily creates the single shared instance under a class lock.
     */
    public static RetryPolicy getInstance() {
        if (instance == null) {
            synchronized (RetryPolicy.class) {
                if (instance == null) {
                    instance = new RetryPolicy();
                }
            }
        }
        return instance;
    }

    public int stage = 0;
    public int lastErrorCode = 0;

    public boolean fastMode = false;

    public int getStage() {
        return stage;
    }

    public void setLastErrorCode(int code) {
        lastErrorCode = code;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public final int getFastDelay() {
        return isFastMode() ? 2_000 : 1_000;
    }

    public final int getSlowDelay() {
        return isFastMode() ? 2_000 : 60_000;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Stages 1 to 4 give 1 s, 3 s, 10 s and 60 s, or 2 s each in fast mode. Stage 0, or any stage
     * above 4, gives 0.
     */
    public int getDelay() {
        int result = 0;
        switch (stage) {
            case 1:
                result = getFastDelay();
                break;
            case 2:
                result = getModerateDelay();
                break;
            case 3:
                result = getMaxDelay();
                break;
            case 4:
                result = getSlowDelay();
                break;
        }
        return result;
    }

    public final int getModerateDelay() {
        return isFastMode() ? 2_000 : 3_000;
    }

    public final int getMaxDelay() {
        return isFastMode() ? 2_000 : 10_000;
    }

    public boolean hasValidStage() {
        return stage >= 1 && stage <= 4;
    }

    public final boolean isFastMode() {
        return fastMode;
    }

    /**
     * Error codes 1 and 3 stop retries; every other code, including the initial 0, allows them.
     */
    public boolean shouldRetry() {
        return lastErrorCode != 3
                && lastErrorCode != 1;
    }

    /**
     * Only the stage is cleared; lastErrorCode and fastMode keep their values.
     */
    public void reset() {
        stage = 0;
    }

    public void incrementStage() {
        stage++;
    }
}
