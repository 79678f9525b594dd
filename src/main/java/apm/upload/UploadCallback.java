package apm.upload;

import app.upload.task.UploadItem;

import java.util.List;

/** Progress of one APM upload: start, files ready, files sent, and the collector's answer. */
public interface UploadCallback {
    void onStart();

    void onFilesReady(List<UploadItem> files);

    void onFileUploadComplete(int fileSize, int successSize);

    void onComplete(boolean success, UploadResponse response);
}
