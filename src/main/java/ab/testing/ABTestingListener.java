package ab.testing;

/**
 * The interface of listener of ABTesting results.
 */
public interface ABTestingListener {
    /**
     * Both callbacks hand over their data as a single string.
     */
    void onResult(boolean success, String abResults);

    void onError(String abRsults);
}
