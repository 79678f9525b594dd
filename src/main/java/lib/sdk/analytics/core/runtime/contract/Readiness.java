package lib.sdk.analytics.core.runtime.contract;

/**
 * Provides the readiness for the class.
 */
public interface Readiness {
    /**
     * @return true if the component is ready, or false otherwise.
     */
    boolean isReady();

    /**
     * Counterpart to isReady; the implementation decides what is cleared.
     */
    void reset();
}
