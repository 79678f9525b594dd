package app.datafinder;

/**
 * The case handler that DataFinder.reportCaseFailure hands its cases to: each case is uploaded
 * on the finder thread (SoloUploadTask keeps it in the database when the collector fails).
 */
public final class CaseUploadCallback extends CloudRequestCallback {
    @Override
    public void handle(CloudRequest task) {
        FinderThread.INSTANCE.post(new SoloUploadTask(task));
    }
}
