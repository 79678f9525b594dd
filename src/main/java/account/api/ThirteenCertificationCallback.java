package account.api;

/**
 * Callback for MeltaZa.requestThirteenCertification. Subclasses must handle all four outcomes.
 */
public abstract class ThirteenCertificationCallback {
    public abstract void onStatusChanged(boolean result);

    public abstract void onSuccess();

    public abstract void onCancel();

    public abstract void onError(Exception exception);
}
