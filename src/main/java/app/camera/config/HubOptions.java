package app.camera.config;

/**
 * How a camera hub starts: start mode, synchronous or asynchronous init, low latency, and the
 * camera options it opens with.
 */
public class HubOptions {
    private int startMode;
    private boolean asyncInit;
    private boolean lowLatency;
    private CameraOptions previewOptions;
    private TechnicalOptions technicalOptions;

    public int getStartMode() {
        return startMode;
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public boolean isAsyncInit() {
        return asyncInit;
    }

    public void setAsyncInit(boolean asyncInit) {
        this.asyncInit = asyncInit;
    }

    public boolean isLowLatency() {
        return lowLatency;
    }

    public void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }

    /** Null until setCameraOptions. */
    public CameraOptions getPreviewOptions() {
        return previewOptions;
    }

    public void setCameraOptions(CameraOptions options) {
        this.previewOptions = options;
    }

    public TechnicalOptions getTechnicalOptions() {
        return technicalOptions;
    }

    public void setTechnicalOptions(TechnicalOptions technicalOptions) {
        this.technicalOptions = technicalOptions;
    }
}
